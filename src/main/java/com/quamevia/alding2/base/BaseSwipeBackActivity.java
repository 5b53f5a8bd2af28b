/*
 * Activity base whose setContentView wraps the given layout in a vertical LinearLayout, adding the
 * shared top bar above it unless the layout carries its own headBar_title. It then wires the
 * title, the back button and ButterKnife. dispatchTouchEvent watches each gesture and finishes the
 * activity on a wide rightward swipe that began at the left edge, while still passing every event
 * on. Subclasses must call setContentView(int) before using titleText, rightButton, setTitleText
 * or setHomeAsUpEnabled.
 */
package com.quamevia.alding2.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevia.alding2.R;

import butterknife.ButterKnife;
import pub.devrel.easypermissions.EasyPermissions;

// Base of the app's screens: puts the head bar (back, title, right button) above the screen's
// layout, finishes on a rightward fling from the left edge, and binds the @Bind fields.
public class BaseSwipeBackActivity extends FragmentActivity {

    protected Context context;
    protected TextView titleText;
    protected TextView rightButton;
    private View backButton;
    /**
     * swipeStartX is -1 whenever the current gesture did not start at the left edge; swipeStartY
     * holds the Y of the last down.
     */
    private float swipeStartX = -1, swipeStartY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Inflated with root as parent only to get its layout params, not attached yet, so that
        // the bar can be added above it first.
        View content = inflater.inflate(layoutResID, root, false);
        // Either way the final tree must hold headBar_title and headBar_back, or the lines below
        // throw; rightButton is null if there is no headBar_operation.
        if (content.findViewById(R.id.headBar_title) == null) {
            inflater.inflate(R.layout.top_action_bar, root, true);
        }
        // Zero height with weight 1 gives the content all the space left below the bar.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
        titleText = (TextView) findViewById(R.id.headBar_title);
        rightButton = (TextView) findViewById(R.id.headBar_operation);
        backButton = findViewById(R.id.headBar_back);
        // Starts as the activity's title; setTitleText replaces it later.
        titleText.setText(getTitle());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Bound after the whole tree is set, so fields in both the content and the bar resolve.
        ButterKnife.bind(this);
    }

    public void setTitleText(int resId) {
        titleText.setText(resId);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setHomeAsUpEnabled(boolean enabled) {
        backButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    // Runs just before onStop.
    protected void onPreStop() {
    }

    @Override
    protected void onStop() {
        // The subclass hook runs while the activity is still started, before super.onStop.
        onPreStop();
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Density turns dp into pixels, so at density 3 the 24 dp edge below is 72 px.
        float density = getResources().getDisplayMetrics().density;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only a down within 24 dp of the left edge arms the swipe; any other down disarms it.
            swipeStartX = ev.getX() < 24 * density ? ev.getX() : -1;
            swipeStartY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && swipeStartX >= 0) {
            float dx = ev.getX() - swipeStartX;
            // Disarmed first, so a later up without a new edge down does nothing.
            swipeStartX = -1;
            // On a 1080 px wide screen the finger must move more than 360 px right and more than
            // twice its vertical drift: 400 px with 150 px drift finishes the activity, 400 px
            // with 250 px drift does not.
            if (dx > getResources().getDisplayMetrics().widthPixels / 3 && dx > 2 * Math.abs(ev.getY() - swipeStartY)) {
                finish();
            }
        }
        // Every event is still passed on, so a swipe does not stop the views from handling it too.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
