/*
 * Wraps an Android Dialog that holds two 24-hour TimePickers, and sends both buttons through
 * onClick. showPicker seeds the pickers and stores step. After either button, the listener's
 * return value decides whether the dialog is dismissed.
 */
package com.quamevia.alding2.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TimePicker;

import com.quamevia.alding2.R;

// Picks a start and an end time (layout dialog_wheel_select_time) and reports them to its listener.
public class TimePickerDialog implements View.OnClickListener {

    public interface TimePickerListener {
        // Return true to keep the dialog open.
        boolean onTimeSelected(int startHour, int startMinutes, int endHour, int endMinute, int framePeriodTime);

        boolean onCancel();
    }

    private final Dialog dialog;
    private final TimePickerListener listener;
    private final TimePicker startPicker, endPicker;
    /**
     * Holds the value from the last showPicker call and is passed back unchanged on confirm; it
     * stays 0 until showPicker runs.
     */
    private int step;

    public TimePickerDialog(Context context, TimePickerListener listener) {
        this.listener = listener;
        dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_wheel_select_time);
        startPicker = (TimePicker) dialog.findViewById(R.id.select_time_wheel_left);
        endPicker = (TimePicker) dialog.findViewById(R.id.select_time_wheel_right);
        startPicker.setIs24HourView(true);
        endPicker.setIs24HourView(true);
        // Both buttons share this object as their listener, and onClick tells them apart by view
        // id.
        dialog.findViewById(R.id.select_time_sure_btn).setOnClickListener(this);
        dialog.findViewById(R.id.select_time_cancel_btn).setOnClickListener(this);
    }

    // step is handed back to the listener as framePeriodTime.
    public void showPicker(int startHour, int startMinute, int endHour, int endMinute, int step) {
        this.step = step;
        startPicker.setCurrentHour(startHour);
        startPicker.setCurrentMinute(startMinute);
        endPicker.setCurrentHour(endHour);
        endPicker.setCurrentMinute(endMinute);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        boolean keepOpen;
        if (v.getId() == R.id.select_time_sure_btn) {
            // Clearing focus makes a picker commit a value still being typed, so the getters below
            // read what the user entered.
            startPicker.clearFocus();
            endPicker.clearFocus();
            keepOpen = listener.onTimeSelected(startPicker.getCurrentHour(), startPicker.getCurrentMinute(),
                    endPicker.getCurrentHour(), endPicker.getCurrentMinute(), step);
        } else {
            // Any view other than the sure button, which here is the cancel button, counts as a
            // cancel.
            keepOpen = listener.onCancel();
        }
        if (!keepOpen) {
            dialog.dismiss();
        }
    }
}
