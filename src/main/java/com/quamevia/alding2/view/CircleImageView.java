/*
 * Changes only the corner radius that RoundedImageView uses for its clip.
 */
package com.quamevia.alding2.view;

import android.content.Context;
import android.util.AttributeSet;

// An ImageView drawn as a circle.
public class CircleImageView extends RoundedImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float cornerRadius(int width, int height) {
        // Half the shorter side: a 100x60 view gets radius 30 and becomes a pill shape, and a
        // square view becomes a full circle.
        return Math.min(width, height) / 2f;
    }
}
