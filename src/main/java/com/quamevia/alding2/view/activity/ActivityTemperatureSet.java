/*
 * A settings screen for the thermometer: an on/off switch in the title bar and three interval
 * choices, 10, 30 and 60. The starting switch state comes from the config passed in the intent
 * under "temperature_set"; the interval comes from the local record for the current pupil's phone,
 * else the app config, else 10. While the switch is on, choosing an interval is sent to the server
 * and applied only when the reply's state is 1; while it is off, the choice is applied and saved
 * locally at once. Switch taps send on or off with the current interval, and a successful reply
 * flips the switch and saves the interval.
 */
package com.quamevia.alding2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.dao.HardWareInterval;
import com.quamevia.alding2.dao.impl.HardWareIntervalDaoImpl;
import com.quamevia.alding2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.alding2.entity.GalbsAllData;
import com.quamevia.alding2.entity.InquirTemperatureCfgRsp;
import com.quamevia.alding2.entity.SwitchBloodResp;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.request.SwitchRequest;
import com.quamevia.alding2.utils.AppSettings;
import com.quamevia.alding2.utils.GAlHttp;
import com.quamevia.alding2.utils.HealthRequestBuilder;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.commons.util.JsonParser;

import org.apache.http.Header;

/**
 * 体温计设置界面
 */
public class ActivityTemperatureSet extends BaseSwipeBackActivity {

    private Context context = null;

    private RelativeLayout optionLayoutFirst = null;

    private RelativeLayout optionLayoutSecond = null;

    private RelativeLayout optionLayoutThird = null;

    private ImageView icon10 = null;

    private ImageView icon30 = null;

    private ImageView icon60 = null;

    /**
     * One flag per icon in the order 10, 30, 60; after updateIconStates exactly one is true, and
     * the click handlers use it to ignore taps on the option already chosen.
     */
    private Boolean[] optionSelected = new Boolean[]{false, false, false};

    /**
     * Comes from the intent; initSwitch reads its switch value, so it has to be set before
     * initOptions runs.
     */
    private InquirTemperatureCfgRsp config = null;

    /**
     * 1 means on; any other value is handled as off.
     */
    private int switchState = 0;

    /**
     * Current interval value; it is sent with every switch request and saved locally after each
     * successful reply.
     */
    private int interval = 0;

    private HardWareIntervalDaoImpl intervalDao = HardWareIntervalDaoImpl.getInstance();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * type 1 turns the thermometer on, 2 turns it off and 3 changes the interval, with value as
     * the interval; only the main guardian may send, and anyone else gets a hint toast with
     * nothing changed.
     */
    private void sendSwitchRequest(final int type, final int value) {
        //判断当前登录人是否是主监护人
        if (!AppSettings.getInstance().isMainGuardian()) {
            ToastUtils.show(context,R.string.not_main_guaridan_hint);
        } else {
            RequestHeader header = new RequestHeader(context, RequestType.Module.HEALTH,
                    RequestType.Action.HEALTH_THERMOMETER_SWITCH);

            SwitchRequest request = new SwitchRequest(type, value, header);

            GAlHttp gAlHttp = new GAlHttp(getString(R.string.url_health_manager), request);
            String param = "";

            // The on and interval bodies carry the same two bounds plus the interval as text; a
            // type other than 1 to 3 posts an empty body.
            if (3 == type) {
                param = HealthRequestBuilder.buildThermometerInterval(36d, 37.3d, String.valueOf(value));
            } else if (2 == type) {
                param = HealthRequestBuilder.buildThermometerOff();
            } else if (1 == type) {
                param = HealthRequestBuilder.buildThermometerOn(36d, 37.3d, String.valueOf(value));
            }

            gAlHttp.post(context, param, new GAlHttp.RequestCallBack() {
                @Override
                public void onRequestFailed(int statusCode, Header[] headers,
                                            String responseString, Throwable throwable) {
                    // A failed request only shows a toast; the switch and interval stay as they
                    // were.
                    ToastUtils.show(context, context.getString(R.string.switch_failure));
                }

                @Override
                public void onRequestSucceeded(String result) {
                    try {
                        int state = 0;
                        SwitchBloodResp switchResp = JsonParser.fromJson(result, SwitchBloodResp.class);
                        state = switchResp.getState();
                        // State 1 means the server accepted; any other state shows the failure
                        // toast and passes the state to StateErrorHandler.
                        if (1 == state) {
                            if (1 == type || 2 == type) {
                                // Toggles only into the state the request asked for, so the
                                // second reply of a double tap changes nothing.
                                if ((1 == type) != (1 == switchState)) {
                                    toggleSwitch();
                                }
                            } else if (3 == type) {
                                // The icon handler sends the new interval without setting it; it
                                // is taken only now that the server accepted it.
                                interval = value;
                                updateIconStates(interval);
                            }
                            // Runs after every accepted request, including on and off, which save
                            // the unchanged current interval.
                            saveInterval(interval);
                        } else {
                            ToastUtils.show(context, context.getString(R.string.switch_failure));
                            StateErrorHandler.showStateError(context, "ActivityTemperatureSet", state);
                        }
                    } catch (Exception e) {
                        // Any exception while parsing or applying the reply ends here with the
                        // same failure toast.
                        ToastUtils.show(context, context.getString(R.string.switch_failure));
                    }
                }
            });
        }
    }

    /**
     * Clears all flags and icons, then selects one; any value other than 30 or 60 selects the 10
     * icon, so a stored 15 shows as 10 while interval keeps 15.
     */
    private void updateIconStates(int interval) {
        for (int i = 0; i < optionSelected.length; i++) {
            optionSelected[i] = false;
        }

        icon60.setImageResource(R.drawable.unselected);
        icon30.setImageResource(R.drawable.unselected);
        icon10.setImageResource(R.drawable.unselected);

        if (10 == interval) {
            icon10.setImageResource(R.drawable.selected);
            optionSelected[0] = true;
        } else if (30 == interval) {
            icon30.setImageResource(R.drawable.selected);
            optionSelected[1] = true;
        } else if (60 == interval) {
            icon60.setImageResource(R.drawable.selected);
            optionSelected[2] = true;
        } else {
            icon10.setImageResource(R.drawable.selected);
            optionSelected[0] = true;
        }
    }

    /**
     * Keyed by the current pupil's phone: an existing record gets only its TP interval updated,
     * otherwise a new record is created.
     */
    private void saveInterval(int newInterval) {
        String phone = PupilInfoDaoImpl.getInstance().getCurrPupil().getPhone();
        HardWareInterval entity = intervalDao.findHardWareByPhoneNum(phone);
        if (entity != null) {
            entity.setTPInterval(newInterval);
            intervalDao.modifyHardWarenterval(entity);
        } else {
            // The new interval goes in the third argument and the other two numbers start at 0.
            HardWareInterval hardWareInterval = new HardWareInterval(phone, 0, newInterval, 0);
            intervalDao.addHardWareInterval(hardWareInterval);
        }
    }

    private void initSwitch() {
        // Needs config from the intent; the switch state is taken from it and not from local
        // storage.
        switchState = config.getSwitch();

        interval = loadInterval();

        // With no local record loadInterval gives 0, so the app config value is used; if that is
        // also 0, the interval becomes 10.
        if (interval == 0) {
            interval = GalbsAllData.getAppConfig().bodyTemp_Interval;
        }

        if(interval == 0){
            interval = 10;
        }

        if (1 == switchState) {
            rightButton.setBackgroundResource(R.drawable.switch_on);
        } else {
            rightButton.setBackgroundResource(R.drawable.switch_off);
        }

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the opposite of the current state; the switch image changes only when a
                // successful reply arrives.
                if (1 == switchState) {
                    sendSwitchRequest(2, interval);
                } else {
                    sendSwitchRequest(1, interval);
                }
            }
        });
    }

    /**
     * Flips both the image and switchState; the reply callback calls it only when they differ from
     * the requested state.
     */
    private void toggleSwitch() {
        if (1 == switchState) {
            rightButton.setBackgroundResource(R.drawable.switch_off);
            switchState = 0;
        } else {
            rightButton.setBackgroundResource(R.drawable.switch_on);
            switchState = 1;
        }
    }

    private void initOptions() {

        icon10 = (ImageView) findViewById(R.id.selected1);
        icon10.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!optionSelected[0]) {
                    // While the switch is on, the choice goes to the server, and interval and
                    // icons change only in the reply callback.
                    if (1 == switchState) {
                        sendSwitchRequest(3, 10);
                    } else {
                        // While off, nothing is sent: the interval is set, saved and shown at
                        // once.
                        interval = 10;
                        saveInterval(interval);
                        updateIconStates(interval);
                    }
                }
            }
        });

        icon30 = (ImageView) findViewById(R.id.selected2);
        icon30.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!optionSelected[1]) {
                    if (1 == switchState) {
                        sendSwitchRequest(3, 30);
                    } else {
                        interval = 30;
                        saveInterval(interval);
                        updateIconStates(interval);
                    }
                }
            }
        });

        icon60 = (ImageView) findViewById(R.id.selected3);
        icon60.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!optionSelected[2]) {
                    if (1 == switchState) {
                        sendSwitchRequest(3, 60);
                    } else {
                        interval = 60;
                        saveInterval(interval);
                        updateIconStates(interval);
                    }
                }
            }
        });

        // Comes after the three icons are found, because the updateIconStates call that follows
        // uses all of them and relies on the interval initSwitch loads.
        initSwitch();

        updateIconStates(interval);
    }

    /**
     * Returns 0 when the current phone has no record, which initSwitch treats as unset.
     */
    private int loadInterval() {
        String phone = PupilInfoDaoImpl.getInstance().getCurrPupil().getPhone();
        HardWareInterval hardWareInterval = intervalDao.findHardWareByPhoneNum(phone);
        return hardWareInterval != null ? hardWareInterval.getTPInterval() : 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_temperature_set);
        Intent intent = getIntent();
        // config stays null when the intent has no "temperature_set" extra.
        if (null != intent) {
            config = (InquirTemperatureCfgRsp) intent.getSerializableExtra("temperature_set");
        }
        initOptions();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
