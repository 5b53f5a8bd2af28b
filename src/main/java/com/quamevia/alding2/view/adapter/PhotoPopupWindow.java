/*
 * A full-width, focusable popup over the inflated layout. Any of its three buttons dismisses it,
 * and only camera and gallery send a message to the handler given at construction.
 */
package com.quamevia.alding2.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quamevia.alding2.R;

// Offers "take photo" / "from gallery" (layout image_source_pop_window) and sends the handler
// what 1 with arg1 1 (camera) or 2 (gallery).
public class PhotoPopupWindow extends PopupWindow implements View.OnClickListener {

    private final Handler handler;

    public PhotoPopupWindow(Context context, Handler handler) {
        super(View.inflate(context, R.layout.image_source_pop_window, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.handler = handler;
        // A non-null background together with outside touch lets a tap outside the popup dismiss
        // it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        View root = getContentView();
        root.findViewById(R.id.image_source_camera).setOnClickListener(this);
        root.findViewById(R.id.image_source_lib).setOnClickListener(this);
        root.findViewById(R.id.image_source_cancel).setOnClickListener(this);
    }

    // Shows the choice at the bottom of parent's window.
    public void show(View anchor, View parent) {
        // The anchor argument is not used; the popup always sits at the bottom of parent's window
        // with no offset.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        int id = v.getId();
        if (id == R.id.image_source_camera || id == R.id.image_source_lib) {
            // Cancel only dismisses; arg2 is always 0.
            handler.obtainMessage(1, id == R.id.image_source_camera ? 1 : 2, 0).sendToTarget();
        }
    }
}
