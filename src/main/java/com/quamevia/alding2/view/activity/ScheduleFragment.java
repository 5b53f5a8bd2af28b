package com.quamevia.alding2.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.alding2.R;
import com.quamevia.alding2.entity.InquirySDDataResp;
import com.quamevia.alding2.entity.InquirySDDataResp.SDInfo;
import com.quamevia.alding2.request.PositionRequest;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.request.ScheduleRequest;
import com.quamevia.alding2.utils.HealthRequestBuilder;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.alding2.view.adapter.RowAdapter;
import com.quamevia.commons.DateFormats;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.JsonParser;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

// The care tab's schedule page: lists the device's schedules and adds one; a repeating one (type 1) opens
// ActivityPeriodScheduleEdit, a one-time one (type 2) ActivityOnceScheduleEdit.
public class ScheduleFragment extends Fragment {
    // '#' separates the fields of the schedule command SMS, so a name may not hold it.
    public static final InputFilter NAME_FILTER = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String text = source.subSequence(start, end).toString();
            return text.indexOf('#') < 0 ? null : text.replace("#", "");
        }
    };
    public static Handler handler;
    private final List<SDInfo> schedules = new ArrayList<SDInfo>();
    private BaseAdapter adapter;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.schedule, container, false);
        ListView list = (ListView) view.findViewById(R.id.schedule_list);
        adapter = new RowAdapter<SDInfo>(activity, schedules, R.layout.schedule_list_item) {
            protected void bind(View convertView, SDInfo info, int position) {
                ((TextView) convertView.findViewById(R.id.name)).setText(info.getTitle() + "  " + info.getTime());
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                SDInfo info = schedules.get(position);
                Intent intent = new Intent(activity,
                        info.getType() == 1 ? ActivityPeriodScheduleEdit.class : ActivityOnceScheduleEdit.class);
                intent.putExtra("ScheduleData", info);
                startActivityForResult(intent, 1);
            }
        });
        view.findViewById(R.id.BT_schedule_add).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showAddDialog();
            }
        });
        handler = new Handler() { // Accounts switched to another device (through PupilInfoPage): read its list
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 8) {
                    loadSchedules();
                }
            }
        };
        loadSchedules();
        return view;
    }

    private void showAddDialog() {
        if (schedules.size() >= 6) {
            ToastUtils.show(activity, R.string.schedule_not_outnumber_6);
            return;
        }
        final EditText name = (EditText) LayoutInflater.from(activity).inflate(R.layout.view_add_period_schedule, null);
        name.setFilters(new InputFilter[] { NAME_FILTER });
        DialogInterface.OnClickListener add = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                addSchedule(name.getText().toString().trim(), which == DialogInterface.BUTTON_POSITIVE ? 1 : 2);
            }
        };
        new AlertDialog.Builder(activity).setTitle(R.string.peroid_schedule_hint).setView(name)
                .setPositiveButton(R.string.schedule_daily, add).setNegativeButton(R.string.schedule_temp, add).show();
    }

    // A new schedule at the current time, daily on every day or one-time today; its editor then changes it.
    private void addSchedule(String title, final int type) {
        if (title.length() == 0) {
            ToastUtils.show(activity, R.string.input_schedule_error);
            return;
        }
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY), minute = now.get(Calendar.MINUTE), period = type == 1 ? 1234567 : 0;
        String date = type == 1 ? "" : DateFormats.validDateFormat.format(now.getTime());
        ScheduleRequest request = new ScheduleRequest(1, title, "", type, date, hour, minute, period,
                new RequestHeader(activity, RequestType.Module.CARE, RequestType.Action.CARE_CALENdAR_OPEN));
        String healthData = HealthRequestBuilder.buildScheduleParams(title, "", type, hour + ":" + minute,
                type == 1 ? String.valueOf(period) : "", date);
        ActivityOnceScheduleEdit.modifySchedule(activity, request, healthData, new ActivityOnceScheduleEdit.ResultCallback() {
            public void onResult(boolean result) {
                if (result) {
                    loadSchedules();
                } else {
                    ToastUtils.show(activity, type == 1 ? R.string.add_schedule_daily_failure : R.string.add_schedule_temp_failure);
                }
            }
        });
    }

    private void loadSchedules() {
        PositionRequest request = new PositionRequest(new RequestHeader(activity, RequestType.Module.CARE,
                RequestType.Action.CARE_CALENDAR_QUERY));
        HttpClient.post(activity, getString(R.string.url_care_manager), new ByteArrayEntity(request.build().toByteArray()),
                null, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        try {
                            InquirySDDataResp resp = JsonParser.fromJson(content, InquirySDDataResp.class);
                            if (resp.getState() == 1 && resp.getItems() != null) {
                                schedules.clear();
                                schedules.addAll(resp.getItems());
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            ToastUtils.show(activity, R.string.server_data_abnormal);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                        ToastUtils.show(activity, R.string.network_exception);
                    }
                });
    }

    // The edit screens report a change (RESULT_OK) once the platform took it: read the list back.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            loadSchedules();
        }
    }
}
