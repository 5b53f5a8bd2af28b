/*
 * Maps seven check boxes to and from two encodings: a bit mask, and a period number whose decimal
 * digits name days.
 */
package com.quamevia.alding2.view;

import android.view.View;
import android.widget.CompoundButton;

import com.quamevia.alding2.R;

// Controller over a week-day picker block (layout dialog_week_view: monday ... sunday). Day i
// (0 = Monday) is bit i of a week-day mask and digit i+1 of a period number such as 135.
public class WeekPickerView {

    private static final int[] DAY_IDS = {R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday,
            R.id.friday, R.id.saturday, R.id.sunday};
    /**
     * Indexed like DAY_IDS, Monday first; filled once in the constructor.
     */
    private final CompoundButton[] days = new CompoundButton[7];

    public WeekPickerView(View root) {
        for (int i = 0; i < 7; i++) {
            days[i] = (CompoundButton) root.findViewById(DAY_IDS[i]);
        }
    }

    public void setPeriod(int period) {
        setWeekDays(0);
        // Digits 1 to 7 check their day, other digits such as 0, 8 and 9 are skipped, and repeats
        // are harmless: 135 checks Monday, Wednesday and Friday.
        for (char c : String.valueOf(period).toCharArray()) {
            if (c >= '1' && c <= '7') {
                days[c - '1'].setChecked(true);
            }
        }
    }

    public boolean[] getSelectedDays() {
        boolean[] selected = new boolean[7];
        for (int i = 0; i < 7; i++) {
            selected[i] = days[i].isChecked();
        }
        return selected;
    }

    /**
     * Only bits 0 to 6 are read; 0x15 checks Monday, Wednesday and Friday.
     */
    public void setWeekDays(int weekDays) {
        for (int i = 0; i < 7; i++) {
            days[i].setChecked((weekDays & (1 << i)) != 0);
        }
    }

    /**
     * Inverse of setWeekDays: Monday and Sunday checked give 0x41.
     */
    public int getWeekDays() {
        int weekDays = 0;
        for (int i = 0; i < 7; i++) {
            if (days[i].isChecked()) {
                weekDays |= 1 << i;
            }
        }
        return weekDays;
    }

    // 0 clears every day, any other value checks them all.
    public void setCheckedState(int state) {
        setWeekDays(state == 0 ? 0 : 0x7f);
    }
}
