/*
 * Keeps one static cache slot per configuration type and fills it from an asynchronous POST to the
 * system-manager URL. The three public loaders differ only in the action and target class they
 * pass to load. The class of the parsed object decides which slot receives it. The static getters
 * just read the slots, so they return null until a load succeeds, and again after the matching
 * set...Null call.
 */
package com.quamevia.alding2.entity;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.alding2.R;
import com.quamevia.alding2.request.PositionRequest;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.JsonParser;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

// Loads and caches the platform's three configurations of the current device.
public class GalbsAllData {
    private static AppConfigration appConfig;
    private static HdConfig hdConfig;
    private static NoOperationCfg noOperationCfg;

    public interface GetGalbsAllDataCallBack {
        void onSuccess(boolean haveConfig);

        void onFailue(int statusCode, Throwable error);
    }

    public static AppConfigration getAppConfig() {
        return appConfig;
    }

    public static HdConfig getHdConfig() {
        return hdConfig;
    }

    public static NoOperationCfg getNoOperationCfg() {
        return noOperationCfg;
    }

    public static void setAppConfigNull() {
        appConfig = null;
    }

    public static void setHdConfigNull() {
        hdConfig = null;
    }

    public static void setNoOperationCfgNull() {
        noOperationCfg = null;
    }

    public static void getAppConfig(Context context, GetGalbsAllDataCallBack callBack) {
        load(context, RequestType.Action.APP_CONFIG, AppConfigration.class, callBack);
    }

    public static void getHardwardConfig(Context context, GetGalbsAllDataCallBack callBack) {
        load(context, RequestType.Action.HD_CONFIG, HdConfig.class, callBack);
    }

    public static void getNoOperationCfg(Context context, GetGalbsAllDataCallBack callBack) {
        load(context, RequestType.Action.NO_OPERATION_CFG, NoOperationCfg.class, callBack);
    }

    // Posts a header-only request for the configuration; a reply with state 1 is parsed and cached.
    private static void load(Context context, RequestType.Action action, final Class<?> type,
                             final GetGalbsAllDataCallBack callBack) {
        // The body is only a RequestHeader wrapped in a PositionRequest, and the action is the one
        // thing that differs between the three loads.
        RequestHeader header = new RequestHeader(context, RequestType.Module.SYSTEM_MANAGER, action);
        ByteArrayEntity entity = new ByteArrayEntity(new PositionRequest(header).build().toByteArray());
        HttpClient.post(context, context.getString(R.string.url_sys_manager), entity, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Object config = null;
                try {
                    // The reply is parsed twice: first as CommonResponse just to read state, then
                    // as the requested type.
                    if (JsonParser.fromJson(response, CommonResponse.class).getState() == 1) {
                        config = JsonParser.fromJson(response, type);
                    }
                } catch (Exception e) {
                    // no usable config: config stays null
                }
                // A failed parse or a state other than 1 leaves config null, so no branch runs and
                // the previously cached value stays.
                if (config instanceof AppConfigration) appConfig = (AppConfigration) config;
                else if (config instanceof HdConfig) hdConfig = (HdConfig) config;
                else if (config instanceof NoOperationCfg) noOperationCfg = (NoOperationCfg) config;
                // Reported as success whenever HTTP succeeded; haveConfig is false when state was
                // not 1 or parsing threw.
                callBack.onSuccess(config != null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                // Transport failures arrive here with the status code and error, and no cache slot
                // is touched.
                callBack.onFailue(statusCode, error);
            }
        });
    }
}
