/*
 * Checks the level-to-icon bands at every edge. Levels of 0 and below give battery0. The bands
 * 1–20, 21–40, 41–60, 61–80 and 81–100 give battery1 to battery5, and levels above 100 stay at
 * battery5. A null first argument is enough for these lookups.
 */
package com.quamevia.alding2.utils;

import static org.junit.Assert.assertEquals;

import com.quamevia.alding2.R;

import org.junit.Test;

public class BatteryIconsTest {
    @Test
    public void eachLevelFallsInItsBand() {
        int[] levels = {-5, 0, 1, 20, 21, 40, 41, 60, 61, 80, 81, 100, 120};
        int[] icons = {R.drawable.battery0, R.drawable.battery0, R.drawable.battery1, R.drawable.battery1,
                R.drawable.battery2, R.drawable.battery2, R.drawable.battery3, R.drawable.battery3, R.drawable.battery4,
                R.drawable.battery4, R.drawable.battery5, R.drawable.battery5, R.drawable.battery5};
        for (int i = 0; i < levels.length; i++) {
            assertEquals(levels[i] + "%", icons[i], BatteryIcons.getBatteryIcon(null, levels[i]));
        }
    }
}
