/*
 * A form for adding one temperature reading with its date and time. Tapping the date or time label
 * opens a dialog holding a picker that was inflated once in initViews; the picker listeners keep
 * selectedDate or selectedTime and the dialog title current, and the dialog's button copies that
 * text into the label. The title-bar button parses the typed temperature, passes it with the two
 * picker objects to HealthDataFragment.add, and closes the screen. The labels only display; the
 * stored moment is read from the pickers.
 */
package com.quamevia.alding2.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.effects.dialog.NiftyDialogBuilder;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.alding2.view.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 添加历史数据
 */
public class ActivityTemperatureAddData extends BaseSwipeBackActivity implements
        DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

    private Context context = null;

    private View datePickerView = null;

    private View timePickerView = null;

    private NiftyDialogBuilder datePickerDialog = null;

    private NiftyDialogBuilder timePickerDialog = null;

    private DatePicker datePicker = null;

    private TimePicker timePicker = null;

    private TextView dateText = null;

    private TextView timeText = null;

    private EditText temperatureInput = null;

    /**
     * Both stay empty until a picker changes; setDateText and setTimeText skip empty text, so
     * confirming an untouched dialog keeps the label's current value.
     */
    private String selectedDate = "";
    private String selectedTime = "";

    /**
     * Empty text is ignored so the label keeps what it already shows.
     */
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

    private void initDatePicker() {
        datePickerView = View.inflate(this, R.layout.dialog_date_picker, null);

        datePicker = (DatePicker) datePickerView.findViewById(R.id.datepicker);
        // Calendar.MONTH is zero-based, which DatePicker.init also expects; the activity is
        // registered here as the date listener.
        datePicker
                .init(Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH), this);
    }

    private void initTimePicker() {
        timePickerView = View.inflate(this, R.layout.dialog_time_picker, null);

        timePicker = (TimePicker) timePickerView.findViewById(R.id.timepicker);
        // Starts at the current hour and minute in 24-hour view, matching the HH format used in
        // the labels.
        timePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(Calendar.getInstance().get(Calendar.MINUTE));
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(this);
    }

    private void showDatePickerDialog() {
        // The returned builder is kept so onDateChanged can retitle it while the dialog is open;
        // currentDate() is passed in when it opens.
        datePickerDialog = DialogHelper.showDialog(this, this.currentDate(), datePickerView, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses through DialogHelper, then copies the last picked date into the label.
                DialogHelper.dismiss();
                setDateText(selectedDate);
            }
        });

    }

    private void showTimePickerDialog() {
        timePickerDialog = DialogHelper.showDialog(this, this.currentTime(), timePickerView, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogHelper.dismiss();
                setTimeText(selectedTime);
            }
        });

    }

    private void initViews() {
        // Sets up the title bar and builds both picker views once; every later dialog reuses these
        // views.
        this.initPickers();

        dateText = (TextView) findViewById(R.id.TV_date);
        timeText = (TextView) findViewById(R.id.TV_time);
        temperatureInput = (EditText) findViewById(R.id.ET_temparature);

        // The labels start at the same moment the pickers were set to.
        setDateText(currentDate());
        setTimeText(currentTime());

        dateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });

        timeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTimePickerDialog();
            }
        });
    }

    /**
     * Formats now as "yyyy-MM-dd HH:mm", keeps the part before the space, splits it on "-" and
     * rejoins year, month and day with "/" followed by the day string resource.
     */
    private String currentDate() {
        Date currentDate = new Date();
        String strYear = "";
        String strMonth = "";
        String strDay = "";

        strYear = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(currentDate).split(" ")[0];
        strMonth = strYear.split("-")[1];
        strDay = strYear.split("-")[2];
        strYear = strYear.split("-")[0];

        // Uses context, so it works only after onCreate has set that field.
        return strYear + "/" + strMonth + "/" + strDay + context.getString(R.string.day);
    }

    private String currentTime() {
        Date currentTime = new Date();
        String strHour = "";
        String strMin = "";

        // Keeps the part after the space and splits it on ":"; for "14:05" that gives "14" and
        // "05", rejoined as "14:05".
        strHour = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(currentTime).split(" ")[1];
        strMin = strHour.split(":")[1];
        strHour = strHour.split(":")[0];

        return strHour + ":" + strMin;
    }

    private void initTitleBar() {
        // Restyles rightButton as a transparent text button labelled with the add string.
        rightButton.setBackgroundResource(R.color.transparent);
        rightButton.setText(context.getString(R.string.add));
        rightButton.setTextColor(context.getResources().getColor(R.color.white));

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitData();
                finish();
            }
        });
    }

    private void initPickers() {
        initTitleBar();
        initDatePicker();
        initTimePicker();
    }

    private void submitData() {
        double temperature;
        try {
            // Input is trimmed before parsing; empty or non-numeric text throws
            // NumberFormatException, shows the not-empty toast and sends nothing.
            temperature = Double.parseDouble(temperatureInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            ToastUtils.show(context, R.string.input_text_not_empty);
            return;
        }
        // The pickers themselves are passed, so the reading's date and time come from their
        // current values, not from the label text.
        HealthDataFragment.add(context, RequestType.Action.HEALTH_THERMOMETER_DATA_ADD, datePicker, timePicker, 0, 0, 0,
                temperature, R.string.send_failure_and_resend);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_add_temparature);

        this.initViews();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        Calendar calendar = Calendar.getInstance();
        // Reads the datePicker field rather than the callback arguments; both describe the same
        // picker.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        // The pattern ends with a space, and the resulting text becomes both selectedDate and the
        // dialog title.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 ");
        String date = dateFormat.format(calendar.getTime());

        selectedDate = date;
        // This picker lives only inside the date dialog, so datePickerDialog has been set before
        // any change reaches here.
        datePickerDialog.withTitle(date);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        // The date picker's values are combined with the time so the full pattern can be
        // formatted; split(" ")[1] keeps just "HH:mm", so 9 and 5 become "09:05".
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        String newTime = dateFormat.format(calendar.getTime()).split(" ")[1];

        selectedTime = newTime;
        // Like the date listener, this fires only from the open time dialog, so timePickerDialog
        // is already set.
        timePickerDialog.withTitle(newTime);
    }
}
