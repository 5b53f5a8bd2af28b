/*
 * Snapshots the stored device number when built, so a later login change does not alter headers
 * already made.
 */
package com.quamevia.alding2.request;

import android.content.Context;

import com.quamevia.alding2.utils.AppSettings;

// Names a request's module and action, and the device account it is about.
public class RequestHeader {
    private final RequestType.Module module;
    private final RequestType.Action request;
    private final String account;

    public RequestHeader(Context context, RequestType.Module module, RequestType.Action request) {
        this.module = module;
        this.request = request;
        String phone = AppSettings.getInstance().getPhone();
        // A null phone becomes "", so account is never null in the JSON.
        this.account = phone == null ? "" : phone;
    }

    public RequestType.Action getRequest() {
        return request;
    }
}
