/*
 * Draws BARS evenly spaced bars over a background colour. While running, each frame gives every
 * bar a random height and schedules the next frame; when stopped, all bars are drawn at their
 * minimum height.
 */
package com.quamevia.alding2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

// Audio-level bars that jump while playing (startEnergy) and lie flat when stopped (stopEnergy).
public class MusicEnergy extends View {

    private static final int BARS = 12;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private int energyColor = 0xff3f9ae0, baseColor = Color.WHITE;
    private boolean running;

    public MusicEnergy(Context context) {
        super(context);
    }

    public MusicEnergy(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnergyColor(int color) {
        energyColor = color;
        invalidate();
    }

    public void setBaseColor(int color) {
        baseColor = color;
        invalidate();
    }

    public void startEnergy() {
        running = true;
        invalidate();
    }

    public void stopEnergy() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(baseColor);
        paint.setColor(energyColor);
        // Each bar owns a slot of width/12; min is the flat bar height, 5 px for a 100 px tall
        // view.
        float slot = getWidth() / (float) BARS, h = getHeight(), min = h / 20;
        for (int i = 0; i < BARS; i++) {
            // While running, a bar's top lies anywhere from the flat height up to 0, which fills
            // the view.
            float top = running ? h - min - random.nextFloat() * (h - min) : h - min;
            // A quarter slot is left empty on each side, so bars are half a slot wide.
            canvas.drawRect(i * slot + slot / 4, top, (i + 1) * slot - slot / 4, h, paint);
        }
        if (running) {
            // Redraws about every 120 ms; once stopEnergy clears running, the next draw does not
            // repost and the loop ends.
            postInvalidateDelayed(120);
        }
    }
}
