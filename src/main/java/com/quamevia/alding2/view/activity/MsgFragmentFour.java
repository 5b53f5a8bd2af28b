/*
 * Passes the low battery and fall actions to MsgFragment, whose reload merges both into one
 * date-sorted list.
 */
package com.quamevia.alding2.view.activity;

import com.quamevia.alding2.request.RequestType;

// ActivityMsg tab: low battery and fall alarms.
public class MsgFragmentFour extends MsgFragment {
    public MsgFragmentFour() {
        super(RequestType.Action.CARE_LOWER_BATTERY_ALARM, RequestType.Action.CARE_AGAINST_FALL_ALARM);
    }
}
