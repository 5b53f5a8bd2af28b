package com.quamevia.alding2.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.alding2.R;
import com.quamevia.alding2.entity.InquirySDDataResp;
import com.quamevia.alding2.entity.InquirySDDataResp.SDInfo;
import com.quamevia.alding2.request.PositionRequest;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.JsonParser;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import java.util.ArrayList;
import java.util.List;

// The care tab's schedule page: lists the device's schedules; a repeating one opens ActivityPeriodScheduleEdit, a one-time one ActivityOnceScheduleEdit.
public class ScheduleFragment extends Fragment {
    // '#' separates the fields of the schedule command SMS, so a name may not hold it.
    public static final InputFilter NAME_FILTER = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String text = source.subSequence(start, end).toString();
            return text.indexOf('#') < 0 ? null : text.replace("#", "");
        }
    };
    private final List<SDInfo> schedules = new ArrayList<SDInfo>();
    private BaseAdapter adapter;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.schedule, container, false);
        ListView list = (ListView) view.findViewById(R.id.schedule_list);
        adapter = new BaseAdapter() {
            public int getCount() {
                return schedules.size();
            }

            public Object getItem(int position) {
                return schedules.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.schedule_list_item, parent, false);
                }
                SDInfo info = schedules.get(position);
                ((TextView) convertView.findViewById(R.id.name)).setText(info.getTitle() + "  " + info.getTime());
                return convertView;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                SDInfo info = schedules.get(position);
                Intent intent = new Intent(activity,
                        info.getPeriod() > 0 ? ActivityPeriodScheduleEdit.class : ActivityOnceScheduleEdit.class);
                intent.putExtra("ScheduleData", info);
                startActivityForResult(intent, 1);
            }
        });
        loadSchedules();
        return view;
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

    // The edit screens report 2 (modified; SCHEDULE_NAME = the old title) or 3 (deleted) with the schedule as it now is.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        int op = data.getIntExtra("SCHEDULE_OPERATION_TYPE", 0);
        SDInfo content = (SDInfo) data.getSerializableExtra("SCHEDULE_CONTENT");
        if (content == null) {
            return;
        }
        String title = op == 2 ? data.getStringExtra("SCHEDULE_NAME") : content.getTitle();
        for (int i = 0; i < schedules.size(); i++) {
            if (schedules.get(i).getTitle().equals(title)) {
                if (op == 2) {
                    schedules.set(i, content);
                } else if (op == 3) {
                    schedules.remove(i);
                }
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }
}
