/*
 * Highlights the current mode's title and keeps the activity result set to that mode. Tapping
 * another mode's row asks the platform to switch; on success the stored app config and the display
 * are updated. Tapping an arrow fetches that mode's configuration and opens ActivityPowerMode with
 * it. Platform state errors go to StateErrorHandler, and other failures show a toast.
 */
package com.quamevia.alding2.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.entity.CommonResponse;
import com.quamevia.alding2.entity.GalbsAllData;
import com.quamevia.alding2.entity.OnlyMsgIdResp;
import com.quamevia.alding2.entity.PowerModeCfg;
import com.quamevia.alding2.request.PowerModeRequest;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.utils.GAlHttp;
import com.quamevia.alding2.utils.HealthRequestBuilder;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.JsonParser;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

// The power modes (0 save, 1 balance, 2 performance, 3 custom): a row sets the mode, an arrow shows
// what that mode keeps on. The result always carries POWER_MODE_SET, the mode now set.
public class ActivityPowerModeSet extends BaseSwipeBackActivity implements View.OnClickListener {
    private static final String TAG = "ActivityPowerModeSet";
    /**
     * ROWS and TITLES are indexed by mode number, 0 to 3.
     */
    private static final int[] ROWS = { R.id.RL_SaveMode, R.id.RL_banalnceMode, R.id.RL_performanceMode, R.id.RL_customMode };
    private static final int[] TITLES = { R.id.title, R.id.banalnce_title, R.id.performance_title, R.id.custom_title };
    /**
     * Only modes 0 to 2 have an arrow, so the custom mode has no configuration screen here.
     */
    private static final int[] ARROWS = { R.id.save_enter, R.id.banalnce_enter, R.id.performance_enter };
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_mode_set);
        for (int id : ROWS) {
            findViewById(id).setOnClickListener(this);
        }
        for (int id : ARROWS) {
            findViewById(id).setOnClickListener(this);
        }
        // Starts from the caller's mode, or 0 when none is passed.
        showMode(getIntent().getIntExtra("POWER_MODE_SET", 0));
    }

    private void showMode(int newMode) {
        mode = newMode;
        for (int i = 0; i < TITLES.length; i++) {
            ((TextView) findViewById(TITLES[i])).setTextColor(getResources().getColor(i == mode ? R.color.app_main_color : R.color.set_title_color));
        }
        // Rewritten on each change, so the returned mode is always the last one the platform
        // confirmed.
        setResult(Activity.RESULT_OK, new Intent().putExtra("POWER_MODE_SET", mode));
    }

    @Override
    public void onClick(View v) {
        // Each index is checked against both arrays. A tap on the current mode's row sends
        // nothing, and i < ARROWS.length keeps the custom index out of the arrow array.
        for (int i = 0; i < ROWS.length; i++) {
            if (v.getId() == ROWS[i] && i != mode) {
                setMode(i);
            } else if (i < ARROWS.length && v.getId() == ARROWS[i]) {
                showModeConfig(i);
            }
        }
    }

    /**
     * The mode and the highlight change only after the platform answers with state 1; until then
     * the old mode stays shown.
     */
    private void setMode(final int newMode) {
        RequestHeader header = new RequestHeader(this, RequestType.Module.SETTING, RequestType.Action.SETTING_POWER_MODE_SET);
        GAlHttp http = new GAlHttp(getString(R.string.url_setting_manager), new PowerModeRequest(newMode, header));
        http.post(this, HealthRequestBuilder.buildPowerModeParams(newMode), new GAlHttp.RequestCallBack() {
            @Override
            public void onRequestSucceeded(String response) {
                try {
                    int state = JsonParser.fromJson(response, OnlyMsgIdResp.class).getState();
                    if (state == 1) {
                        // The shared config may not be loaded yet; in that case only this screen
                        // changes.
                        if (GalbsAllData.getAppConfig() != null) {
                            GalbsAllData.getAppConfig().batPat = newMode;
                        }
                        showMode(newMode);
                    } else {
                        StateErrorHandler.showStateError(context, TAG, state);
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed counts as a failed switch.
                    ToastUtils.show(context, R.string.switch_failure);
                }
            }

            @Override
            public void onRequestFailed(int statusCode, Header[] headers, String response, Throwable error) {
                ToastUtils.show(context, R.string.switch_failure);
            }
        });
    }

    // Asks the platform what the mode keeps on and shows it.
    private void showModeConfig(final int powerType) {
        // Sent through HttpClient rather than GAlHttp, with only the serialized request bytes as
        // the body.
        RequestHeader header = new RequestHeader(this, RequestType.Module.SETTING, RequestType.Action.SETTING_POWER_MODE_CFG_INQUIRE);
        PowerModeRequest request = new PowerModeRequest(powerType, header);
        HttpClient.post(this, getString(R.string.url_setting_manager), new ByteArrayEntity(request.build().toByteArray()), null,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        try {
                            // The reply is read twice: first as CommonResponse for its state,
                            // then, only when the state is 1, as PowerModeCfg for the settings
                            // passed on.
                            int state = JsonParser.fromJson(response, CommonResponse.class).getState();
                            if (state != 1) {
                                StateErrorHandler.showStateError(context, TAG, state);
                                return;
                            }
                            Intent intent = new Intent(context, ActivityPowerMode.class);
                            // ActivityPowerMode receives the mode index as POWER_TYPE.
                            intent.putExtra("POWER_TYPE", powerType);
                            intent.putExtra("PowerModeCfg", JsonParser.fromJson(response, PowerModeCfg.class));
                            startActivity(intent);
                        } catch (Exception e) {
                            // Parse errors and HTTP failures both show the same message.
                            ToastUtils.show(context, R.string.get_data_failure);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                        ToastUtils.show(context, R.string.get_data_failure);
                    }
                });
    }
}
