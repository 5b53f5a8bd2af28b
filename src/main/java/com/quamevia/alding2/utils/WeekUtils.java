/*
 * Turns a seven-bit week-day mask into display text: one word for all seven days, another for
 * Monday to Friday, and otherwise the chosen day names in Monday-first order, separated by spaces.
 */
package com.quamevia.alding2.utils;

import android.content.Context;

import com.quamevia.alding2.R;

// Text of a week-day mask: bit 0 = Monday ... bit 6 = Sunday (the encoding WeekPickerView uses).
public class WeekUtils {

    private static final int[] DAY_NAMES = {R.string.monday, R.string.tuesday, R.string.wednesday,
            R.string.thursday, R.string.friday, R.string.saturday, R.string.sunday};

    // "0" when no day is set.
    public static String getWeekText(Context context, int weekDays) {
        // Bits above bit 6 are dropped first, so 0x80 alone counts as no day and gives "0".
        weekDays &= 0x7f;
        if (weekDays == 0) {
            return "0";
        } else if (weekDays == 0x7f) {
            return context.getString(R.string.every_day);
        } else if (weekDays == 0x1f) {
            return context.getString(R.string.workday);
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if ((weekDays & (1 << i)) != 0) {
                text.append(text.length() == 0 ? "" : " ").append(context.getString(DAY_NAMES[i]));
            }
        }
        return text.toString();
    }
}
