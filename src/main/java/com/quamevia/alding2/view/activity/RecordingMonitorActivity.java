package com.quamevia.alding2.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.dao.Recording;
import com.quamevia.alding2.dao.impl.RecordingDaoImpl;
import com.quamevia.alding2.effects.dialog.CustomProgressDialog;
import com.quamevia.alding2.entity.CommonResponse;
import com.quamevia.alding2.entity.RecordingMonitorResp;
import com.quamevia.alding2.request.PositionRequest;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.utils.GAlHttp;
import com.quamevia.alding2.utils.HealthRequestBuilder;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.alding2.view.DialogHelper;
import com.quamevia.commons.util.JsonParser;

import org.apache.http.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

// Recording monitor: asks the device to record, waits for the pushed file and lists the recordings;
// a row plays one. handler: 2 wait for the file, 3 the file arrived (RecordingMonitorResp), 5 reload, 6 no file.
public class RecordingMonitorActivity extends BaseSwipeBackActivity implements AdapterView.OnItemClickListener,
        CustomProgressDialog.OnTimeoutListener, GAlHttp.SmsListener {
    public static Handler handler;
    private final List<Recording> recordings = new ArrayList<Recording>();
    private final List<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recording_monitor);
        adapter = new ArrayAdapter<String>(this, R.layout.recording_list_item, R.id.recording_title_tv, names);
        ListView list = (ListView) findViewById(R.id.recording_list_view);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        findViewById(R.id.recording_img_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRecording();
            }
        });
        handler = new RecordingHandler(this);
        reload();
    }

    private void reload() {
        recordings.clear();
        recordings.addAll(RecordingDaoImpl.getInstance().findAll());
        names.clear();
        for (Recording recording : recordings) {
            names.add(recording.getName());
        }
        adapter.notifyDataSetChanged();
    }

    private void requestRecording() {
        RequestHeader header = new RequestHeader(this, RequestType.Module.LOCATION, RequestType.Action.LOCATION_RECORDING_MINTOR);
        GAlHttp http = new GAlHttp(getString(R.string.url_position), new PositionRequest(header));
        http.setOnSmsListener(this);
        http.post(this, HealthRequestBuilder.buildRecordingMonitorParams(), new GAlHttp.RequestCallBack() {
            @Override
            public void onRequestSucceeded(String response) {
                try {
                    int state = JsonParser.fromJson(response, CommonResponse.class).getState();
                    if (state == 1) {
                        handler.sendEmptyMessage(2);
                    } else {
                        StateErrorHandler.showStateError(context, "RecordingMonitorActivity", state);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFailed(int statusCode, Header[] headers, String response, Throwable error) {
                StateErrorHandler.showStateError(context, "RecordingMonitorActivity", -555);
            }
        });
    }

    private void saveRecording(RecordingMonitorResp resp) {
        DialogHelper.dismissProgress();
        Recording recording = new Recording(getString(R.string.new_recording), resp.getDownFile());
        long id = RecordingDaoImpl.getInstance().add(recording);
        recording.setName(getString(R.string.new_recording) + id);
        RecordingDaoImpl.getInstance().update(recording);
        reload();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(this, RecordingPlayActivity.class).putExtra("PLAY_RECORDING_KEY", recordings.get(position)));
    }

    @Override
    public void onTimeout() {
        if (!isFinishing()) {
            DialogHelper.showMessageDialog(this, getString(R.string.recording_timeout), R.string.recording_time_out,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogHelper.dismiss();
                        }
                    });
        }
    }

    @Override
    public void onSmsSent() {
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onSmsError(Throwable error) {
        ToastUtils.show(this, R.string.send_sms_failure_please_permission);
    }

    static final class RecordingHandler extends Handler {
        private final WeakReference<RecordingMonitorActivity> activityRef;

        RecordingHandler(RecordingMonitorActivity activity) {
            activityRef = new WeakReference<RecordingMonitorActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordingMonitorActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
            case 2:
                DialogHelper.showProgress(activity, activity.getString(R.string.recording_file_generating), 90000, activity);
                break;
            case 3:
                RecordingMonitorResp resp = (RecordingMonitorResp) msg.obj;
                if (!TextUtils.isEmpty(resp.getDownFile())) {
                    activity.saveRecording(resp);
                }
                break;
            case 5:
                activity.reload();
                break;
            case 6:
                DialogHelper.dismissProgress();
                ToastUtils.show(activity, R.string.recording_download_failure);
                break;
            }
        }
    }
}
