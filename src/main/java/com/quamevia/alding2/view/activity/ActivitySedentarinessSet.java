/*
 * Reads a whole number of minutes from the field. If the user is the main guardian and the value
 * is within 30 to 120, it sends it through GAlHttp as a SedentarinessRequest together with the
 * parameter string from HealthRequestBuilder. Success shows a toast and closes the screen. Each
 * rejected input or failure shows its own message and keeps the screen open.
 */
package com.quamevia.alding2.view.activity;

import android.os.Bundle;
import android.view.View;

import com.cengalabs.flatui.views.FlatEditText;
import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.entity.OnlyMsgIdResp;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.request.SedentarinessRequest;
import com.quamevia.alding2.utils.AppSettings;
import com.quamevia.alding2.utils.GAlHttp;
import com.quamevia.alding2.utils.HealthRequestBuilder;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.commons.util.JsonParser;

import org.apache.http.Header;

// The sedentary reminder: after how many minutes (30-120) without moving the device reminds its wearer.
public class ActivitySedentarinessSet extends BaseSwipeBackActivity implements View.OnClickListener {
    private static final String TAG = "ActivitySedentarinessSet";
    /**
     * Both limits are inclusive.
     */
    private static final int MIN_MINUTES = 30, MAX_MINUTES = 120;
    private FlatEditText timeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sedentariness_set);
        timeEdit = (FlatEditText) findViewById(R.id.FET_time);
        findViewById(R.id.sure_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The guardian check comes first, so a user who is not the main guardian gets this message
        // even when the field is empty.
        if (!AppSettings.getInstance().isMainGuardian()) {
            ToastUtils.show(context, R.string.not_main_guaridan_hint);
            return;
        }
        int minutes;
        try {
            // Empty or non-numeric text is rejected here; "45 " is accepted because the text is
            // trimmed.
            minutes = Integer.parseInt(timeEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            ToastUtils.show(context, R.string.set_sedentariness_time_hint);
            return;
        }
        // For example, 25 is too short, 30 and 120 are sent, and 121 is too long.
        if (minutes < MIN_MINUTES) {
            ToastUtils.show(context, R.string.time_too_short);
        } else if (minutes > MAX_MINUTES) {
            ToastUtils.show(context, R.string.time_too_long);
        } else {
            RequestHeader header = new RequestHeader(this, RequestType.Module.HEALTH, RequestType.Action.HEALTH_SEDENTARINESS_SET);
            GAlHttp http = new GAlHttp(getString(R.string.url_health_manager), new SedentarinessRequest(minutes, header));
            http.post(this, HealthRequestBuilder.buildSedentarinessParams(minutes), new GAlHttp.RequestCallBack() {
                @Override
                public void onRequestSucceeded(String response) {
                    try {
                        int state = JsonParser.fromJson(response, OnlyMsgIdResp.class).getState();
                        // Only state 1 counts as success; other states go to StateErrorHandler
                        // with this screen's tag.
                        if (state == 1) {
                            ToastUtils.show(context, R.string.set_success);
                            finish();
                        } else {
                            StateErrorHandler.showStateError(context, TAG, state);
                        }
                    } catch (Exception e) {
                        // An unparsable reply shows the switch-failure message.
                        ToastUtils.show(context, R.string.switch_failure);
                    }
                }

                @Override
                public void onRequestFailed(int statusCode, Header[] headers, String response, Throwable error) {
                    // HTTP failures are reported with state -555.
                    StateErrorHandler.showStateError(context, TAG, -555);
                }
            });
        }
    }
}
