// Stand-in for the WeChat SDK: its API answers unpaid (WeChat not installed, nothing sent); only a test's own call may set it available.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    private static boolean available;

    // For tests only.
    public static void setAvailableForTest(boolean value) {
        available = value;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            public boolean isWXAppInstalled() {
                return available;
            }

            public boolean isWXAppSupportAPI() {
                return available;
            }

            public boolean registerApp(String id) {
                return available;
            }

            public boolean sendReq(BaseReq req) {
                return available;
            }
        };
    }
}
