/*
 * Passes only the SOS action to MsgFragment, which loads those messages and marks them read.
 */
package com.quamevia.alding2.view.activity;

import com.quamevia.alding2.request.RequestType;

// ActivityMsg tab: SOS calls.
public class MsgFragmentOne extends MsgFragment {
    public MsgFragmentOne() {
        super(RequestType.Action.CARE_SOS);
    }
}
