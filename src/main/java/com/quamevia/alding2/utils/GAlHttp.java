/*
 * Delivers one prepared message to the server URL, to the stored phone number by SMS, or both,
 * choosing the route from a send mode read from the app config at construction. post() is the
 * entry point: it checks the guardian list, stores the context, command and callback, then
 * branches. SMS mode may first check the pupil's validity. Net mode posts at once. Mixed mode asks
 * the server whether the user is online and posts if so, otherwise goes through sendMsg. sendMsg
 * either shows a confirmation dialog, whose buttons return through onClick and save the user's
 * choice in AppSettings, or applies the saved settings directly. Because context, command,
 * callback and checkbox state live in fields, post must run before any handler or dialog path.
 */
package com.quamevia.alding2.utils;

import android.content.Context;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cengalabs.flatui.views.FlatCheckBox;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.alding2.R;
import com.quamevia.alding2.request.GalbsMessage;
import com.quamevia.alding2.request.PupilInfoRequest;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.alding2.entity.AppConfigration;
import com.quamevia.alding2.entity.GalbsAllData;
import com.quamevia.alding2.entity.PupilInfoCfg;
import com.quamevia.alding2.view.DialogHelper;
import com.quamevia.alding2.view.activity.Activity_login;
import com.quamevia.alding2.view.activity.SetGuardianActivity;
import com.quamevia.commons.DateFormats;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.commons.util.NetworkChecker;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * @类功能描述 该类的功能：<br>
 * 1.发送http消息来让服务端处理 <br>
 * 2.根据配置表确定是否发送该指令的短信 <br>
 * 3.显示发送短信提示界面并根据选择发送相应拷贝 <br>
 * 4.设置短信发送监听 <br>
 * 5.如果用户选择不再提示则根据配置表执行发送短信还是直接post消息 <br>
 * 6.根据服务端的配置表直接通知来执行选择发送短信还是post消息 <br>
 */
public class GAlHttp implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * 业务发送模式：混合模式，网络方式，短信方式。
     */
    public enum SendMode {
        MODE_MIXED(0x01),//在线则走网络，不在线走短信
        MODE_NET(0x02),//只发送网络
        MODE_SMS(0x03);//只发送短信

        private int code;

        private SendMode(int code) {
            this.code = code;
        }

        /**
         * Maps the config's msgRecType to a mode. Any code other than 1, 2 or 3, such as 0 or 4,
         * falls back to MODE_NET, not to the MIXED default the field keeps when no config exists.
         */
        public static SendMode fromCode(int code) {
            SendMode mode;
            switch (code) {
                case 0x01:
                    mode = MODE_MIXED;
                    break;
                case 0x02:
                    mode = MODE_NET;
                    break;
                case 0x03:
                    mode = MODE_SMS;
                    break;
                default:
                    mode = MODE_NET;
                    break;//默认情况下是网络方式
            }
            return mode;
        }

    }

    /**
     * Shared message whose online flag postMsg rewrites before every build.
     */
    private GalbsMessage galbsMsg;//消息类
    private String postUrl;//url地址，由其他方指定
    private boolean isShowDialog;
    private SendMode mode = SendMode.MODE_MIXED;//发送模式，默认使用混合模式
    private String smsCmd;//发送的指令
    private AppSettings prefs = AppSettings.getInstance();
    private PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();
    /**
     * Set by post and used by every request, dialog and toast; it stays null until post runs.
     */
    private Context mContext;
    /**
     * Every handler calls this without a null check; post replaces it with its own required
     * argument.
     */
    private RequestCallBack callBack;
    /**
     * View of the current confirmation dialog, reassigned each time sendMsg inflates one.
     */
    private FlatCheckBox checkBox;
    private TextView contentView;
    /**
     * Last state of the dialog checkbox, false until it changes. onClick saves its negation as the
     * remind-SMS setting.
     */
    private boolean isChecked;
    private SmsListener onSmsListener;//短信回调接口

    public void setCallBack(RequestCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 设置短信监听
     *
     * @param onSmsListener 短信监听器
     */
    public void setOnSmsListener(SmsListener onSmsListener) {
        // May stay null; sendCmdSms checks it before each call.
        this.onSmsListener = onSmsListener;
    }

    /**
     * 构造函数（保证业务可以发送）
     *
     * @param postUrl   JSON消息的url地址
     * @param galbsMsg 业务消息对象
     */
    public GAlHttp(String postUrl, GalbsMessage galbsMsg) {
        if (TextUtils.isEmpty(postUrl) || galbsMsg == null)
            throw new IllegalArgumentException("postUrl or protocol msg can not be null!");
        AppConfigration config = GalbsAllData.getAppConfig();
        if (config != null) {//获得配置表配置的短信发送策略，如果得不到则使用默认的混合模式
            mode = SendMode.fromCode(config.msgRecType);
        }
        // Only a snapshot: sendMsg reloads this preference before using it, so later changes to
        // the setting are seen.
        isShowDialog = AppSettings.getInstance().isShowDialog();
        this.postUrl = postUrl;
        this.galbsMsg = galbsMsg;
    }

    /**
     * 发送http请求（保证有守护人才可以发送）
     *
     * @param context 应用程序上下文
     * @param smsCmd  短信指令
     */
    public void post(Context context, String smsCmd, RequestCallBack callBack) {
        // The guardian check runs first and is skipped without config. When it fails, the method
        // toasts and returns before the argument check, so no callback ever fires.
        if (GalbsAllData.getAppConfig() != null) {
            List<AppConfigration.JsonGuardian> listGs = GalbsAllData.getAppConfig().guardianItems;
            // The class is compared exactly, so only SetGuardianActivity itself, not a subclass of
            // it, is exempt from the guardian requirement.
            if (context.getClass() != SetGuardianActivity.class && !Activity_login.containsCurrentGuardian(listGs)) {
                Toast.makeText(context, R.string.no_guardian_warning, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // smsCmd is required even in MODE_NET, whose path never reads the command text.
        if (callBack == null || TextUtils.isEmpty(smsCmd))
            throw new IllegalArgumentException("callBack or smsCmd can not be null!");
        // These must be set before the switch because every branch and every async handler reads
        // them.
        this.smsCmd = smsCmd;
        this.mContext = context;
        this.callBack = callBack;

        switch (mode) {//根据本地或者配置表的发送模式发送
            case MODE_SMS:// 3-只发送短信
                if (isNoOperationRequestId()) {//是的话先进行有效性过期判断
                    isValidityCheck();
                } else {//不是的话就直接发送短信
                    sendMsg();
                }
                break;
            case MODE_NET:// 2-只发送网络
                // Net mode posts with online=true without asking the server for the user's state.
                postMsg(true);
                break;
            case MODE_MIXED:// 1-混合模式
                // The answer arrives asynchronously in onlineResp.
                onlineCheck();
                break;
            default:
                break;
        }
    }

    /**
     * Uses the phone stored in AppSettings, whereas isValidityCheck uses the current pupil's phone
     * from the DAO.
     */
    private void onlineCheck() {//实时查询该用户是否在线
        RequestHeader header = new RequestHeader(mContext, RequestType.Module.USER_MANAGER,
                RequestType.Action.ONLINE_STATE_QUERY);
        String phone = prefs.getPhone();
        PupilInfoRequest req = new PupilInfoRequest(phone, header);
        byte[] buff = req.build().toByteArray();

        ByteArrayEntity entity = new ByteArrayEntity(buff);
        String url = mContext.getString(R.string.url_user_manager);
        HttpClient.post(mContext, url, entity, null, onlineResp);
    }

    /**
     * 是否在线回复的异步请求类
     */
    private TextHttpResponseHandler onlineResp = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {
            try {
                // A parse error, or any exception thrown by postMsg or sendMsg inside this try, is
                // reported through onRequestFailed together with the exception.
                OnlineResp resp = JsonParser.fromJson(response, OnlineResp.class);
                // With state 1, online 1 posts with online=true. Any other online value goes
                // through sendMsg, which may still post. Any other state is reported as a failure.
                if (resp.state == 1) {
                    if (resp.online == 1) {
                        postMsg(true);
                    } else {
                        sendMsg();
                    }
                } else {
                    callBack.onRequestFailed(statusCode, headers, response, null);
                }
            } catch (Exception e) {
                callBack.onRequestFailed(statusCode, headers, response, e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable error) {
            // A transport failure ends the flow here; no SMS fallback is tried.
            callBack.onRequestFailed(statusCode, headers, responseString, error);
        }
    };

    /**
     * 发送短信时的回调接口
     */
    public interface SmsListener {
        /**
         * Called once sendTextMessage returns without throwing. No sent or delivery intents are
         * passed, so this does not confirm delivery.
         */
        void onSmsSent();

        /**
         * Receives any exception raised while getting the SmsManager or sending.
         */
        void onSmsError(Throwable error);
    }

    /**
     * 回复是否在线的json对象
     */
    private class OnlineResp {
        /**
         * In onSuccess, state 1 is the only success value and online 1 the only online value.
         */
        private int state;
        private int online;
    }

    /**
     * 请求结果回调
     */
    public interface RequestCallBack {
        /**
         * Only postMsg's handler calls this, passing the raw response text.
         */
        void onRequestSucceeded(String response);

        /**
         * Called by the online query, the validity query and the post. After a validity-query
         * failure, checkOverTime can still send, so a failure may be followed by
         * onRequestSucceeded.
         */
        void onRequestFailed(int statusCode, Header[] headers, String responseString, Throwable error);
    }

    /**
     * 发布普通消息
     *
     * @param online true在线，false离线
     */
    private void postMsg(boolean online) {
        // This sets the flag on the shared galbsMsg, so it must happen before build().
        galbsMsg.setOnline(online);
        byte[] buff = galbsMsg.build().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(buff);
        // A fresh handler per call relays the outcome to callBack unchanged, using the context and
        // URL set by the latest post.
        HttpClient.post(mContext, postUrl, entity, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String response) {
                callBack.onRequestSucceeded(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseBody, Throwable error) {
                callBack.onRequestFailed(statusCode, headers, responseBody, error);
            }
        });
    }

    /**
     * 发送控制指令短信
     */
    private void sendCmdSms() {
        try {
            String phoneNumber = AppSettings.getInstance().getPhone();
            SmsManager sm = SmsManager.getDefault();
            // An exception is caught below and reaches only the listener. Callers such as sendMsg
            // and onClick still go on to postMsg afterwards.
            sm.sendTextMessage(phoneNumber, "", smsCmd, null, null);
            if (onSmsListener != null)
                onSmsListener.onSmsSent();
        } catch (Exception e) {
            if (onSmsListener != null)
                onSmsListener.onSmsError(e);
        }
    }

    /**
     * Either asks the user through a dialog, whose buttons are handled in onClick, or applies the
     * saved settings directly.
     */
    private void sendMsg() {
        // Reloading here lets a choice saved by an earlier dialog's cancel button take effect on
        // the very next send.
        isShowDialog = prefs.isShowDialog();
        if (isShowDialog) {
            View view = View.inflate(mContext,
                    R.layout.dialog_send_msg,
                    null);
            checkBox = (FlatCheckBox) view.findViewById(R.id.dialog_send_sms_fcb);
            checkBox.setOnCheckedChangeListener(this);
            contentView = (TextView) view.findViewById(R.id.sms_content_tv);

            // 为短信模式提供一个特殊的提示语句
            if (mode == SendMode.MODE_SMS) {
                contentView.setText(R.string.send_cmd_sms_info_for_sms_mode);
            } else {
                contentView.setText(R.string.send_cmd_sms_info);
            }

            // onClick below handles the dialog_button_sure and dialog_button_cancel ids; nothing
            // is sent until one is pressed.
            DialogHelper.showDialog(mContext, mContext.getString(R.string.send_sms), view, this,
                    this);
        } else {
            // SMS mode sends the SMS whatever the remind setting. Example: mixed mode, user
            // offline, remind off, dialog off gives postMsg(true) and no SMS.
            if (prefs.isRemindSms() || mode == SendMode.MODE_SMS) {
                sendCmdSms();
                // With cmdType -1 only the SMS goes out; any other value also posts with
                // online=false.
                if (galbsMsg.getCmdType() != -1)
                    postMsg(false);
            } else
                postMsg(true);
        }
    }

    /**
     * @方法功能 获得该Request_id是否为无需操作的ID
     * @return 如果是，返回true,否则返回false
     */
    private boolean isNoOperationRequestId() {
        // Compares the request id's decimal string with each comma-separated entry. For example,
        // the list "12,34" with id 34 gives true, but an entry " 34" would not match because
        // entries are not trimmed. A missing config or list yields false.
        boolean result = false;
        if (GalbsAllData.getNoOperationCfg() == null
                || GalbsAllData.getNoOperationCfg().getNoOperation() == null)
            return result;
        String[] ops = GalbsAllData.getNoOperationCfg().getNoOperation().split(",");
        int requetId = galbsMsg.getHeader().getRequest().getId();
        for (int i = 0; i < ops.length; i++) {
            if (ops[i].compareTo(String.valueOf(requetId)) == 0)
                return true;
        }
        return result;
    }

    /**
     * 对用户的有效性进行判断
     */
    private void isValidityCheck() {
        // With Wi-Fi or mobile data connected the server decides; otherwise only the locally
        // stored end date is checked.
        NetworkChecker checker = new NetworkChecker(mContext);
        if (checker.isWifiConnected() || checker.isMobileConnected()) {// 有网络连接
            RequestHeader header = new RequestHeader(mContext, RequestType.Module.USER_MANAGER,
                    RequestType.Action.PUPIL_INFO_QUERY);
            String phone = pupilDao.getCurrPupil().getPhone();
            PupilInfoRequest request = new PupilInfoRequest(phone, header);
            byte[] buff = request.build().toByteArray();

            ByteArrayEntity entity = new ByteArrayEntity(buff);
            String url = mContext.getResources().getString(R.string.url_user_manager);
            HttpClient.post(mContext, url, entity, null, isValidityResp);
        } else {// 本地判断
            checkOverTime();
        }
    }

    /**
     * 在线短信时判断是否在有效时间内
     */
    private void checkOverTime() {
        // Authorization 1 skips the date check and sends at once.
        if (pupilDao.getCurrPupil().getAuthorization() == 1) {
            sendMsg();
        } else {
            Date curDate = new Date();
            try {
                // 24 * 3600 * 1000 = 86,400,000 ms. If the end date parses to the start of day D,
                // the limit is the start of D+1. A check at 23:59 on D compares to -1 and sends;
                // one at 00:01 on D+1 compares to 1 and is refused.
                long endTimes = DateFormats.validDateFormat.parse(pupilDao.getCurrPupil().getEndValidTime()).getTime()
                        + 24 * 3600 * 1000;//设置到期时间为到期当天的24:00
                Date endDate = new Date(endTimes);
                int endValidTime = curDate.compareTo(endDate);
                if (endValidTime <= 0) {// 判断assist终端有效期通过
                    sendMsg();
                } else if (endValidTime > 0) {// assist终端超过有效时间不允许上传数据
                    // Refusal closes open dialogs and shows the message; nothing is sent and
                    // callBack is not called.
                    DialogHelper.dismissAll();
                    Toast.makeText(mContext, R.string.state_minus23,
                            Toast.LENGTH_LONG).show();
                }
            } catch (ParseException e) {
                // An end date that fails to parse ends the flow here: nothing is sent and no
                // callback runs.
                e.printStackTrace();
            }
        }
    }

    /**
     * 回复注册校验是否有效的异步请求类
     */
    private TextHttpResponseHandler isValidityResp = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {
            try {
                PupilInfoCfg ruesult = JsonParser.fromJson(response, PupilInfoCfg.class);
                // Only state 1 is acted on. Any other state, or a bIsValidity other than 0 or 1,
                // ends without sending or calling back.
                if (ruesult.getState() == 1) {
                    // An empty items list throws here and lands in the catch, which falls back to
                    // the local date check.
                    int bIsValidity = ruesult.getItems().get(0).getBIsValidity();
                    if (bIsValidity == 0) {
                        DialogHelper.dismissAll();
                        Toast.makeText(mContext, R.string.state_minus23,
                                Toast.LENGTH_LONG).show();
                    } else if (bIsValidity == 1) {
                        sendMsg();
                    }
                }
            } catch (Exception e) {
                // The failure is reported first, and then the local check may still send.
                callBack.onRequestFailed(statusCode, headers, response, e);
                checkOverTime();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable error) {
            callBack.onRequestFailed(statusCode, headers, responseString, error);
            checkOverTime();
        }
    };

    @Override
    public void onClick(View v) {
        // Both buttons save remindSms as the opposite of the checkbox, so leaving it unticked
        // saves true.
        switch (v.getId()) {
            case R.id.dialog_button_sure:
                // Sure keeps the dialog enabled for later sends, then sends the SMS and posts
                // offline unless cmdType is -1.
                prefs.setRemindSms(!isChecked).setShowDialog(true).save();
                sendCmdSms();
                if (galbsMsg.getCmdType() != -1)
                    postMsg(false);
                break;
            case R.id.dialog_button_cancel:
                // Cancel turns the dialog off, so the next sendMsg follows the saved remind
                // setting. Ticked then cancelled saves remind false, and later sends post online
                // without SMS unless the mode is MODE_SMS.
                prefs.setRemindSms(!isChecked).setShowDialog(false).save();
                postMsg(true);
                prefs.setShowDialog(false);
                break;
            default:
                break;
        }
        // Runs for every click, including ids neither case handles.
        DialogHelper.dismiss();
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Only records the state; it is read when a dialog button is pressed.
        isChecked = checked;
    }
}
