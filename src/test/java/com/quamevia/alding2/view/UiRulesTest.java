/*
 * Checks three shared UI rules in Robolectric. It tests which strings PhoneNumberValidator
 * accepts, that DialogHelper's progress dialog calls its timeout listener exactly once after the
 * delay unless dismissed first, and how WeekPickerView and WeekUtils turn picked days into a bit
 * mask and a text. The dialog test moves the main looper's virtual clock, so timings are exact and
 * take no real time.
 */
package com.quamevia.alding2.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.LayoutInflater;

import com.quamevia.alding2.R;
import com.quamevia.alding2.effects.dialog.CustomProgressDialog;
import com.quamevia.alding2.utils.PhoneNumberValidator;
import com.quamevia.alding2.utils.WeekUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

// The rules the shared UI pieces rest on: phone numbers, the progress timeout, week picking.
@RunWith(RobolectricTestRunner.class)
public class UiRulesTest {
    /**
     * A bare activity, built for each test instance, that serves as the context for inflation and
     * the window for dialogs.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Counts listener calls. JUnit creates a new instance for every test, so the count starts at
     * 0.
     */
    private int timeouts;

    @Test
    public void phoneNumbersAreElevenDigitsFrom13To19() {
        PhoneNumberValidator validator = PhoneNumberValidator.getInstance();
        assertTrue(validator.isValid("13800138000"));
        // Surrounding spaces are tolerated. The rejected cases are a null, an empty string, a
        // second digit of 2, ten digits, twelve digits and a letter.
        assertTrue(validator.isValid(" 19912345678 "));
        for (String bad : new String[] { null, "", "12800138000", "1380013800", "138001380001", "1380013800a" }) {
            assertFalse(bad, validator.isValid(bad));
        }
    }

    @Test
    public void progressTimesOutOnceUnlessDismissedFirst() {
        CustomProgressDialog.OnTimeoutListener listener = new CustomProgressDialog.OnTimeoutListener() {
            @Override
            public void onTimeout() {
                timeouts++;
            }
        };
        DialogHelper.showProgress(activity, "wait", 1000, listener);
        Dialog shown = ShadowDialog.getLatestDialog();
        // Nothing fires at 999 ms. One more millisecond reaches 1000, where the listener runs once
        // and the dialog closes.
        idle(999);
        assertEquals(0, timeouts);
        assertTrue(shown.isShowing());
        idle(1);
        assertEquals(1, timeouts);
        assertFalse(shown.isShowing());
        // Another 5 s adds no call, because the timeout fires only once.
        idle(5000);
        assertEquals(1, timeouts);

        DialogHelper.showProgress(activity, "wait", 1000, listener);
        idle(500);
        // Dismissing at 500 ms cancels the pending timeout, so the count stays at 1.
        DialogHelper.dismissProgress();
        idle(5000);
        assertEquals(1, timeouts);
    }

    private static void idle(long ms) {
        // idleFor advances the paused main looper's clock and runs whatever falls due, without
        // sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void pickedDaysBecomeMaskPeriodAndText() {
        WeekPickerView picker = new WeekPickerView(LayoutInflater.from(activity).inflate(R.layout.dialog_week_view, null));
        // As asserted, 135 selects days 1, 3 and 5, giving mask 0x15 (binary 10101, bits 0, 2 and
        // 4), so day n is bit n−1 and day 1 reads as monday.
        picker.setPeriod(135);
        assertArrayEquals(new boolean[] { true, false, true, false, true, false, false }, picker.getSelectedDays());
        assertEquals(0x15, picker.getWeekDays());
        assertEquals(day(R.string.monday) + " " + day(R.string.wednesday) + " " + day(R.string.friday),
                WeekUtils.getWeekText(activity, picker.getWeekDays()));
        picker.setPeriod(807);
        // 807 leaves only bit 6 (0x40), that is, day 7.
        assertEquals(0x40, picker.getWeekDays());

        picker.setCheckedState(1);
        assertEquals(day(R.string.every_day), WeekUtils.getWeekText(activity, picker.getWeekDays()));
        // 0x9f is binary 10011111. setWeekDays drops the top bit and keeps 0x1f, Monday to Friday,
        // which WeekUtils names workday. WeekUtils gives workday for the raw 0x9f as well.
        picker.setWeekDays(0x9f);
        assertEquals(0x1f, picker.getWeekDays());
        assertEquals(day(R.string.workday), WeekUtils.getWeekText(activity, 0x9f));
        picker.setCheckedState(0);
        assertEquals("0", WeekUtils.getWeekText(activity, picker.getWeekDays()));
    }

    private String day(int id) {
        return activity.getString(id);
    }
}
