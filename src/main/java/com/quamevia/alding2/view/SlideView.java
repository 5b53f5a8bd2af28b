/*
 * Handles the whole touch gesture itself. A mainly horizontal drag scrolls the row left, up to the
 * holder's width, and release snaps it fully open or closed. A tap on a closed row is forwarded to
 * the parent list as an item click. The listener hears when dragging begins and where the row
 * settles.
 */
package com.quamevia.alding2.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.quamevia.alding2.R;

// A list row (layout slide_view_merge) that slides left to show its delete button R.id.holder.
// A tap on a closed row is passed on as the list's item click.
public class SlideView extends LinearLayout {

    // status: 0 closed, 1 sliding started, 2 slid open.
    public interface SlideListener {
        void onSlide(View row, int status);
    }

    private final ViewGroup content;
    private final View holder;
    /**
     * Distance in pixels a finger must move before a drag begins.
     */
    private final int touchSlop;
    private SlideListener listener;
    private float downX, downY, lastX;
    private boolean dragging;

    public SlideView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.slide_view_merge, this);
        content = (ViewGroup) findViewById(R.id.view_content);
        holder = findViewById(R.id.holder);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContentView(View view) {
        content.addView(view);
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    // Closes the row.
    public void reset() {
        scrollTo(0, 0);
    }

    private void settle() {
        // Opens only past half the holder width: with a 120 px holder, a scroll of 61 opens and a
        // scroll of 60 closes.
        boolean open = getScrollX() > holder.getWidth() / 2;
        scrollTo(open ? holder.getWidth() : 0, 0);
        if (listener != null) {
            listener.onSlide(this, open ? 2 : 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getRawX();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = x;
            downY = ev.getRawY();
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Sideways movement must both exceed the slop and beat the vertical movement, so
            // vertical swipes still reach the list.
            if (!dragging && Math.abs(x - downX) > touchSlop && Math.abs(x - downX) > Math.abs(ev.getRawY() - downY)) {
                dragging = true;
                // Stops the parent list from taking the gesture for its own scrolling while the
                // row slides.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onSlide(this, 1);
                }
            }
            if (dragging) {
                // Moves by the finger's step since the last event, clamped from 0 to the holder
                // width; moving the finger left raises the scroll.
                scrollTo((int) Math.max(0, Math.min(holder.getWidth(), getScrollX() + lastX - x)), 0);
            }
            lastX = x;
            break;
        case MotionEvent.ACTION_UP:
            if (dragging) {
                settle();
            } else if (getScrollX() != 0) {
                reset();
            } else if (getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) getParent();
                int position = list.getPositionForView(this);
                if (position != AdapterView.INVALID_POSITION) {
                    list.performItemClick(this, position, list.getItemIdAtPosition(position));
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                settle();
            }
            break;
        }
        // Always consumed, so this view receives the rest of every gesture.
        return true;
    }
}
