/*
 * Builds a form for adding one blood-pressure reading with a date, a time, two pressure values and
 * a heart rate. The date and time text views open dialogs that wrap pickers created once in
 * initPickers. The picker callbacks store formatted text and retitle the open dialog, and the
 * dialog's confirm button copies that text into the form. The title-bar button parses the three
 * numbers, passes them with the pickers themselves to HealthDataFragment.add, and closes the
 * screen.
 */
package com.quamevia.alding2.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.effects.dialog.NiftyDialogBuilder;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.alding2.view.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityBloodAddData extends BaseSwipeBackActivity implements OnDateChangedListener, OnTimeChangedListener {
    private Context context = null;
    private View datePickerView = null;
    private View timePickerView = null;
    private NiftyDialogBuilder datePickerDialog = null;
    private NiftyDialogBuilder timePickerDialog = null;
    private DatePicker datePicker = null;
    private TimePicker timePicker = null;
    private TextView dateText = null;
    private TextView timeText = null;
    private EditText sbpEdit = null;
    private EditText bdpEdit = null;
    private EditText heartRateEdit = null;

    /**
     * Both stay empty until a picker changes. Because setDateText and setTimeText ignore empty
     * text, confirming a dialog without moving its picker keeps the current label.
     */
    private String selectedDate = "";
    private String selectedTime = "";

    private void setDateText(String date) {
        if (date.length() > 0) {
            dateText.setText(date);
        }
    }

    private void setTimeText(String time) {
        if (time.length() > 0) {
            timeText.setText(time);
        }
    }

    /**
     * The picker starts at today's date and reports changes to this activity's onDateChanged.
     */
    private void initDatePicker() {
        datePickerView = View.inflate(this, R.layout.dialog_date_picker, null);
        datePicker = (DatePicker) datePickerView.findViewById(R.id.datepicker);
        datePicker.init(Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH), this);
    }

    /**
     * A 24-hour picker set to the current hour and minute that reports to onTimeChanged.
     */
    private void initTimePicker() {
        timePickerView = View.inflate(this, R.layout.dialog_time_picker, null);
        timePicker = (TimePicker) timePickerView.findViewById(R.id.timepicker);
        timePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(Calendar.getInstance().get(Calendar.MINUTE));
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(this);
    }

    private void showDateDialog() {
        // The dialog opens titled with currentDate(). The builder is kept so that onDateChanged
        // can retitle it while it is open.
        datePickerDialog = DialogHelper.showDialog(this, currentDate(), datePickerView,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.dismiss();
                        setDateText(selectedDate);
                    }
                });
    }

    private void showTimeDialog() {
        timePickerDialog = DialogHelper.showDialog(this, currentTime(), timePickerView, new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.dismiss();
                setTimeText(selectedTime);
            }
        });
    }

    private void initViews() {
        // Called first so the title-bar button and both pickers exist before any click or dialog
        // needs them.
        initPickers();
        dateText = (TextView) findViewById(R.id.TV_date);
        timeText = (TextView) findViewById(R.id.TV_time);
        sbpEdit = (EditText) findViewById(R.id.ET_sbp);
        bdpEdit = (EditText) findViewById(R.id.ET_bdp);
        heartRateEdit = (EditText) findViewById(R.id.ET_hr);
        setDateText(currentDate());
        setTimeText(currentTime());

        dateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });

        timeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog();
            }
        });
    }

    /**
     * Formats now with the pattern "yyyy-MM-dd HH:mm" and keeps the part before the space. It then
     * joins year, month and day with slashes and appends the localized day string.
     */
    private String currentDate() {
        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String currentDate = sdf.format(dt).split(" ")[0];
        return currentDate.split("-")[0] + "/" + currentDate.split("-")[1] + "/" + currentDate.split("-")[2] + context.getString(R.string.day);
    }

    /**
     * Uses the same pattern but keeps the part after the space, so a time of 9:05 comes back as
     * "09:05".
     */
    private String currentTime() {
        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = sdf.format(dt).split(" ")[1];
        return time.split(":")[0] + ":" + time.split(":")[1];
    }

    private void initTitleBar() {
        rightButton.setBackgroundResource(R.color.transparent);
        rightButton.setText(context.getString(R.string.add));
        rightButton.setTextColor(context.getResources().getColor(R.color.white));
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields must parse as integers. An empty or non-numeric field throws
                // NumberFormatException, shows one toast and sends nothing.
                int sbp, bdp, hr;
                try {
                    sbp = Integer.parseInt(sbpEdit.getText().toString().trim());
                    bdp = Integer.parseInt(bdpEdit.getText().toString().trim());
                    hr = Integer.parseInt(heartRateEdit.getText().toString().trim());
                } catch (NumberFormatException e) {
                    ToastUtils.show(context, R.string.input_text_not_empty);
                    return;
                }
                // The pickers themselves are passed, so the stored moment is their current state
                // whether or not a dialog was confirmed.
                HealthDataFragment.add(context, RequestType.Action.HEALTH_BLOOD_DATA_ADD, datePicker, timePicker, sbp, bdp,
                        hr, 0, R.string.upload_blood_failure);
                // The screen closes right after the call, without waiting for any upload outcome.
                finish();
            }
        });
    }

    private void initPickers() {
        initTitleBar();
        initDatePicker();
        initTimePicker();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_add_blood_pressure);
        initViews();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // The date is read back from datePicker rather than from the callback arguments.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        // The pattern ends with a space after the day, so the title keeps that trailing space.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 ");
        selectedDate = sdf.format(calendar.getTime());
        datePickerDialog.withTitle(selectedDate);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Combines the picker date with the picker time, formats the whole value, then keeps the
        // part after the space, leaving only hours and minutes.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        selectedTime = sdf.format(calendar.getTime()).split(" ")[1];
        timePickerDialog.withTitle(selectedTime);
    }

}
