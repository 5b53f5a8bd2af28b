/*
 * Passes the blood and thermometer alarm actions to MsgFragment, which merges them into one list
 * sorted by date.
 */
package com.quamevia.alding2.view.activity;

import com.quamevia.alding2.request.RequestType;

// ActivityMsg tab: blood pressure and temperature alarms.
public class MsgFragmentThree extends MsgFragment {
    public MsgFragmentThree() {
        super(RequestType.Action.HEALTH_BLOOD_ALARM, RequestType.Action.HEALTH_THERMOMETER_ALARM);
    }
}
