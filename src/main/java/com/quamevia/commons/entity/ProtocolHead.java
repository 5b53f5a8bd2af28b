/*
 * Captures the request identity and this handset's device code from DeviceInfo when built; both
 * fields are final.
 */
package com.quamevia.commons.entity;

import android.content.Context;

import com.quamevia.commons.util.DeviceInfo;

// Header of a commons protocol request: what is asked, and by which handset.
public class ProtocolHead {
    private final ProtocolConst.RequestIdentity request;
    private final String device;

    public ProtocolHead(Context context, ProtocolConst.RequestIdentity request) {
        this.request = request;
        this.device = DeviceInfo.getDeviceCode(context);
    }
}
