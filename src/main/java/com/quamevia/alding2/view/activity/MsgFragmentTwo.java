/*
 * Passes only the fence alarm action to MsgFragment, which loads those messages and marks them
 * read.
 */
package com.quamevia.alding2.view.activity;

import com.quamevia.alding2.request.RequestType;

// ActivityMsg tab: fence alarms.
public class MsgFragmentTwo extends MsgFragment {
    public MsgFragmentTwo() {
        super(RequestType.Action.ELETRONIC_FENCE_ALARM);
    }
}
