/*
 * Rounds dp times screen density to the nearest pixel: 5 dp at density 1.5 gives 7.5 + 0.5 = 8.
 */
package com.quamevia.alding2.utils;

import android.content.Context;

// dp to pixel conversion.
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
