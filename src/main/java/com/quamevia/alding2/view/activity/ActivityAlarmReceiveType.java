/*
 * Lets the user choose how alarm messages are received: network plus SMS (type 1), network (type
 * 2) or SMS (type 3). The screen opens on the type passed in the intent and returns that type at
 * once as an OK result. Tapping an unselected icon posts the new type to the settings service.
 * Only a response with state 1 moves the selection, replaces the returned result, marks alarms as
 * changed and updates the cached app config; every failure shows a toast instead.
 */
package com.quamevia.alding2.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.request.AlarmReceiveTypeRequest;
import com.quamevia.alding2.entity.GalbsAllData;
import com.quamevia.alding2.entity.OnlyMsgIdResp;
import com.quamevia.alding2.utils.AppSettings;
import com.quamevia.alding2.utils.GAlHttp;
import com.quamevia.alding2.utils.HealthRequestBuilder;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.commons.util.JsonParser;

import org.apache.http.Header;

/**
 * 消息接受类型设置
 *
 */
public class ActivityAlarmReceiveType extends BaseSwipeBackActivity {
    
    private Context context = null;
    private RelativeLayout netSmsLayout = null;
    private RelativeLayout netLayout = null;
    private ImageView netSmsIcon = null;
    private ImageView netIcon = null;
    private ImageView smsIcon = null;
    /**
     * One flag per type, indices 0..2 for types 1..3. A tap on the icon whose flag is already true
     * sends nothing.
     */
    private Boolean[] selectedStates = new Boolean[]{false, false, false};

    /** 保存消息接受类型到服务器 **/
    private void saveReceiveType(final int receiveType) {

        RequestHeader requestHeader = new RequestHeader(context,
                RequestType.Module.SETTING,
                RequestType.Action.SETTING_NOTIFICATION_TYPE_SET);
        AlarmReceiveTypeRequest request = new AlarmReceiveTypeRequest(receiveType, requestHeader);

        GAlHttp http = new GAlHttp(getString(R.string.url_setting_manager), request);
        // The posted body is built from receiveType alone.
        String json = HealthRequestBuilder.buildNotificationTypeParams(receiveType);
        http.post(context, json, new GAlHttp.RequestCallBack() {
            @Override
            public void onRequestSucceeded(String data) {
                try {
                    OnlyMsgIdResp respData = JsonParser.fromJson(data,
                            OnlyMsgIdResp.class);
                    int statusCode = respData.getState();
                    // State 1 means success. The result is replaced first, so the caller later
                    // receives the confirmed type rather than the one the screen opened with.
                    if (1 == statusCode) {
                        returnResult(receiveType);
                        updateSelection(receiveType);
                        AppSettings.getInstance().setAlarmChanged(true);
                        // The cached config is updated only when it has been loaded; otherwise
                        // only the flag in AppSettings records the change.
                        if (null != GalbsAllData.getAppConfig()) {
                            GalbsAllData.getAppConfig().msgRecType = receiveType;
                        }
                    } else {
                        ToastUtils.show(context, context.getString(R.string.switch_failure));
                        // Any state other than 1 leaves the selection untouched, and the error
                        // handler gets the screen name and the state code.
                        StateErrorHandler.showStateError(
                                context,
                                "ActivityAlarmReceiveType",
                                statusCode);
                    }
                } catch (Exception e) {
                    // Covers a response that fails to parse, or a null result from the parser,
                    // without changing the selection.
                    ToastUtils.show(context, context.getString(R.string.switch_failure));
                }
            }

            @Override
            public void onRequestFailed(int statusCode, Header[] headers,
                                        String responseString, Throwable throwable) {
                ToastUtils.show(context, context.getString(R.string.switch_failure));
            }
        });
    }

    /**
     * Clears all flags and icons, then marks one. For type 3, for example, only smsIcon is
     * selected and only selectedStates[2] is true. A value outside 1..3 leaves everything
     * unselected, so every icon will send a request.
     */
    private void updateSelection(int alarmType) {
        for (int i = 0; i < selectedStates.length; i++) {
            selectedStates[i] = false;
        }
        netSmsIcon.setImageResource(R.drawable.unselected);
        netIcon.setImageResource(R.drawable.unselected);
        smsIcon.setImageResource(R.drawable.unselected);

		/*
         * 1.网络短信,2.网络,3.短信,
		 */
        if (1 == alarmType) {
            netSmsIcon.setImageResource(R.drawable.selected);
            selectedStates[0] = true;
        }

        if (2 == alarmType) {
            netIcon.setImageResource(R.drawable.selected);
            selectedStates[1] = true;

        }

        if (3 == alarmType) {
            smsIcon.setImageResource(R.drawable.selected);
            selectedStates[2] = true;
        }
    }

    /**
     * Each call replaces the pending result, so the caller sees the most recent confirmed type
     * when the screen closes.
     */
    private void returnResult(int alarmType) {
        Intent intent = new Intent();
        intent.putExtra("ALARM_RECEIVE_TYPE_SET", alarmType);
        setResult(Activity.RESULT_OK, intent);
    }

    private void initViews() {
        Intent intent = getIntent();
        // Type 2 is used when the caller passes no extra.
        int alarmType = intent.getIntExtra("ALARM_RECEIVE_TYPE_SET", 2);

        netSmsIcon = (ImageView) this.findViewById(R.id.net_sms_selected);
        netSmsIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!selectedStates[0]) {
                    saveReceiveType(1);
                }

            }
        });

        netIcon = (ImageView) this.findViewById(R.id.net_selected);
        netIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!selectedStates[1]) {
                    saveReceiveType(2);
                }
            }
        });

        smsIcon = (ImageView) this.findViewById(R.id.sms_selected);
        smsIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!selectedStates[2]) {
                    saveReceiveType(3);
                }
            }
        });

        updateSelection(alarmType);
        // Setting the result up front means the caller receives RESULT_OK with the incoming type
        // even when the user leaves without changing anything.
        returnResult(alarmType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_alarm_type_set);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
