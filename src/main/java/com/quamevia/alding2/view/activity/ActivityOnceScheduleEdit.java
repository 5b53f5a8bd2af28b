/*
 * Loads the schedule from the intent into the name, date, hour and minute fields and checks the
 * edits. It then sends a modify (2) or delete (3) request through modifySchedule. Each request
 * goes to GAlHttp as a ScheduleRequest, together with a parameter string that HealthRequestBuilder
 * builds from the same values. Only when the platform reports success does the screen return the
 * schedule and finish; failures leave it open with a toast.
 */
package com.quamevia.alding2.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.entity.CommonResponse;
import com.quamevia.alding2.entity.InquirySDDataResp.SDInfo;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.request.ScheduleRequest;
import com.quamevia.alding2.utils.GAlHttp;
import com.quamevia.alding2.utils.HealthRequestBuilder;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.commons.util.JsonParser;

import org.apache.http.Header;

// Edits a one-time schedule ("ScheduleData"): name, date and time; returns the change as the
// periodic editor does (SCHEDULE_OPERATION_TYPE 2 modify / 3 delete, SCHEDULE_NAME, SCHEDULE_CONTENT).
// Its static helpers send any schedule change to the platform.
public class ActivityOnceScheduleEdit extends BaseSwipeBackActivity {
    /**
     * Taken from the intent, updated in place after a successful modify, and returned to the
     * caller.
     */
    private SDInfo schedule;
    private EditText nameEdit, dayEdit, hourEdit, minuteEdit;

    /**
     * Called once per request, with true only when the platform accepted the change.
     */
    public interface ResultCallback {
        void onResult(boolean result);
    }

    /**
     * Posts to the care manager URL. The callback gets true only if the reply parses as a
     * CommonResponse with state 1, and false on a parse error or an HTTP failure.
     */
    public static void modifySchedule(Context context, ScheduleRequest request, String healthData, final ResultCallback callback) {
        new GAlHttp(context.getString(R.string.url_care_manager), request).post(context, healthData, new GAlHttp.RequestCallBack() {
            @Override
            public void onRequestSucceeded(String response) {
                boolean ok = false;
                try {
                    ok = JsonParser.fromJson(response, CommonResponse.class).getState() == 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onResult(ok);
            }

            @Override
            public void onRequestFailed(int statusCode, Header[] headers, String response, Throwable error) {
                callback.onResult(false);
            }
        });
    }

    public static void deleteSchedule(Context context, SDInfo schedule, ResultCallback callback) {
        // Time is expected as "hour:minute"; if it is absent or does not split into exactly two
        // parts, 0:00 is sent.
        String[] time = schedule.getTime() == null ? new String[0] : schedule.getTime().split(":");
        int hour = time.length == 2 ? Integer.parseInt(time[0].trim()) : 0;
        int minute = time.length == 2 ? Integer.parseInt(time[1].trim()) : 0;
        RequestHeader header = new RequestHeader(context, RequestType.Module.CARE, RequestType.Action.CARE_CALENdAR_OPEN);
        // Operation 3 with an empty new name and empty date; the title, type and period describe
        // the schedule to remove.
        ScheduleRequest request = new ScheduleRequest(3, schedule.getTitle(), "", schedule.getType(), "", hour, minute,
                schedule.getPeriod(), header);
        String healthData = HealthRequestBuilder.buildScheduleParams(schedule.getTitle(), "", schedule.getType(),
                schedule.getTime(), String.valueOf(schedule.getPeriod()), "");
        modifySchedule(context, request, healthData, callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_once_schedule_edit);
        // The caller must supply "ScheduleData", since every field below is filled from it.
        schedule = (SDInfo) getIntent().getSerializableExtra("ScheduleData");
        nameEdit = (EditText) findViewById(R.id.ET_schedule_name);
        dayEdit = (EditText) findViewById(R.id.ET_alarm_day);
        hourEdit = (EditText) findViewById(R.id.ET_hour);
        minuteEdit = (EditText) findViewById(R.id.ET_minute);
        nameEdit.setText(schedule.getTitle());
        dayEdit.setText(schedule.getDate());
        String[] time = schedule.getTime() == null ? new String[0] : schedule.getTime().split(":");
        // The hour and minute fields keep the layout's values when the stored time is not in that
        // two-part form.
        if (time.length == 2) {
            hourEdit.setText(time[0]);
            minuteEdit.setText(time[1]);
        }
        findViewById(R.id.BT_modfiy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modify();
            }
        });
        // rightButton comes from the base activity; here it becomes the delete action.
        rightButton.setText(R.string.delete);
        rightButton.setTextColor(getResources().getColor(R.color.white));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSchedule(context, schedule, new ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            // A delete reports operation 3 and an empty old name.
                            finishWith(3, "");
                        } else {
                            ToastUtils.show(context, R.string.del_schedule_temp_failure);
                        }
                    }
                });
            }
        });
    }

    /**
     * Checks run in this order and stop at the first problem: hour and minute as numbers, name,
     * date, hour 0 to 23, minute 0 to 59. Only then is the modify request sent.
     */
    private void modify() {
        final String name = nameEdit.getText().toString().trim();
        final String day = dayEdit.getText().toString().trim();
        int hour, minute;
        try {
            hour = Integer.parseInt(hourEdit.getText().toString().trim());
            minute = Integer.parseInt(minuteEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            ToastUtils.show(context, R.string.please_choice_time);
            return;
        }
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(context, R.string.input_schedule_error);
        } else if (TextUtils.isEmpty(day)) {
            ToastUtils.show(context, R.string.please_choice_date);
        } else if (hour < 0 || hour > 23) {
            ToastUtils.show(context, R.string.hourage_23_enough);
        } else if (minute < 0 || minute > 59) {
            ToastUtils.show(context, R.string.minute_59_enough);
        } else {
            // Empty when the name is unchanged; the old title is always sent alongside it.
            final String newName = name.equals(schedule.getTitle()) ? "" : name;
            // Not zero padded: hour 9 and minute 5 give "9:5".
            final String time = hour + ":" + minute;
            RequestHeader header = new RequestHeader(this, RequestType.Module.CARE, RequestType.Action.CARE_CALENdAR_OPEN);
            // Period 0 here, while a delete sends the schedule's own period.
            ScheduleRequest request = new ScheduleRequest(2, schedule.getTitle(), newName, schedule.getType(), day, hour, minute, 0, header);
            String healthData = HealthRequestBuilder.buildScheduleParams(schedule.getTitle(), newName, schedule.getType(), time, "", day);
            modifySchedule(this, request, healthData, new ResultCallback() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        // The title before the change is saved for SCHEDULE_NAME, because the
                        // schedule's title is overwritten next.
                        String oldName = schedule.getTitle();
                        schedule.setTitle(name);
                        schedule.setTime(time);
                        finishWith(2, oldName);
                    } else {
                        ToastUtils.show(context, R.string.modify_schedule_temp_failure);
                    }
                }
            });
        }
    }

    /**
     * Sets RESULT_OK with the operation, the given name and the schedule object, then closes the
     * screen.
     */
    private void finishWith(int op, String oldName) {
        Intent result = new Intent();
        result.putExtra("SCHEDULE_OPERATION_TYPE", op);
        result.putExtra("SCHEDULE_NAME", oldName);
        result.putExtra("SCHEDULE_CONTENT", schedule);
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
