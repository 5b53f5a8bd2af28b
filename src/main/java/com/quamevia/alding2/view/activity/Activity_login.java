/*
 * Runs the login screen and every step from typed credentials to the next screen. onCreate checks
 * phone permissions, which can record the SIM state and start KernelService. It then builds the
 * static messageHandler, shows the login layout or jumps to Main, and registers two SMS status
 * receivers. A login tap is validated, then a worker thread waits two seconds and posts code 1 to
 * messageHandler, which stores the credentials in pendingUser/pendingPassword for
 * checkCallPermissionAndLogin. The server's reply leads to an SMS dialog, a data-reset dialog, an
 * error, or saved settings plus a stored pupil record and a move to the password-change screen or
 * Main.
 */
package com.quamevia.alding2.view.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.hugo.android.scanner.CaptureActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quamevia.alding2.R;
import com.quamevia.alding2.dao.PupilInfo;
import com.quamevia.alding2.dao.impl.MsgDaoImpl;
import com.quamevia.alding2.dao.impl.MsgGroupDaoImpl;
import com.quamevia.alding2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.alding2.entity.AppConfigration;
import com.quamevia.alding2.entity.GalbsAllData;
import com.quamevia.alding2.entity.GeneralResponse;
import com.quamevia.alding2.entity.LoginResponseInfo;
import com.quamevia.alding2.receive.SMSStateReceiver;
import com.quamevia.alding2.request.LoginRequest;
import com.quamevia.alding2.request.PositionRequest;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.service.KernelService;
import com.quamevia.alding2.utils.AppSettings;
import com.quamevia.alding2.utils.BatteryIcons;
import com.quamevia.alding2.utils.ConnectionUtil;
import com.quamevia.alding2.utils.HealthRequestBuilder;
import com.quamevia.alding2.utils.PhoneNumberValidator;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.alding2.view.DialogHelper;
import com.quamevia.cloud.push.PushManager;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.DeviceInfo;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.commons.util.NetworkChecker;
import com.quamevia.commons.util.SimInfo;
import com.quamevia.commons.util.SmsSettings;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class Activity_login extends Activity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    //日志标识
    private static final String logTag = Activity_login.class.getSimpleName();
    //应用设置中心
    private AppSettings appSettings = AppSettings.getInstance();
    //被监护人数据访问中心
    private PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();
    //启动本活动的标志，默认为2
    private int fromFlag = 2;
    /**
     * Public and static so the login worker thread and delayed tasks can post to it. It is
     * replaced every time onCreate runs, and onDestroy clears everything still queued on it.
     */
    public static Handler messageHandler; //UI线程消息处理器
    private EditText accountInput; //账号编辑框
    private EditText passwordInput;//密码编辑框
    private ImageView scanButton; //扫描二维码以获取登入账号的按钮
    private ImageView helpButton; //帮助提示按钮
    private Button loginButton; //登入按钮
    private TextView forgotPasswordText;//忘记密码文字
    private ImageView loadingImage; //动画显示框
    private AnimationDrawable loadingAnimation; //动画引用
    private Intent launchIntent; //启动意图
    /**
     * Reset to an empty string in onCreate and overwritten with the raw text returned by the scan
     * screen in onActivityResult.
     */
    private String scanResult; //用户扫描二维码得到的缓冲场
    /**
     * Target number for sendSmsMessage. prepareSmsVerification or sendEncryptedSms sets it just
     * before sending, so a resend after a permission grant reuses the last value.
     */
    private String phoneNumber; //待发送短信的目标号码
    /**
     * Message body for sendSmsMessage, set together with phoneNumber by the same two methods.
     */
    private String smsContent; //待发送短信的内容
    /**
     * Holds the typed account between the handler receiving code 1 and checkCallPermissionAndLogin
     * sending it. This lets the request still go out after a permission dialog delays it. It is
     * set to null once the request is sent.
     */
    private String pendingUser; //待登入用户的用户名缓存
    /**
     * Holds the typed password alongside pendingUser, with the same lifetime: set by the handler
     * and set to null after sendLoginRequest is called.
     */
    private String pendingPassword; //待登入用户的密码缓存
    // 加载当前被监护人头像的任务
    private Runnable hdUrlTask = new Runnable() {
        public void run() {
            // Reads the current pupil when the task runs, not when it is posted. It is posted 3
            // seconds after setCurrPupil, so it loads the head image of the account that just
            // logged in.
            BatteryIcons.loadHeadImage(getApplicationContext(),pupilDao.getCurrPupil().getHdUrl());
        }
    };
    // 登录成功后，通知各界面刷新的任务
    private Runnable refreshTask = new Runnable() {
        // Sends code 8 to each fragment whose static handler is not null, so fragments that have
        // not been created are skipped.
        public void run() {
            // 健康界面的刷新
            if (HealthFragment.handler != null) {
                // A new Message is obtained for each fragment because one Message object cannot be
                // queued on two handlers.
                Message message = Message.obtain();
                message.what = 8;
                HealthFragment.handler.sendMessage(message);
            }
            // 贴心功能界面的刷新
            if (LoveFragment.handler != null) {
                Message message = Message.obtain();
                message.what = 8;
                LoveFragment.handler.sendMessage(message);
            }
            // 位置查询界面的刷新
            if (PositionHistoryFragment.handler != null) {
                Message message = Message.obtain();
                message.what = 8;
                PositionHistoryFragment.handler.sendMessage(message);
            }
        }
    };
    //短信发送状态监听
    private SMSStateReceiver sendStateReceiver;
    //短信传递状态监听
    private SMSStateReceiver deliveryStateReceiver;
    /**
     * 启动一个新的活动，并结束自己
     * @param targetCls 目标活动类对象
     */
    private void startActivityAndFinish(Class<?> targetCls)
    {
        // setFlags replaces any existing flags with CLEAR_TOP, then addFlags ORs in NEW_TASK, so
        // both are set when the target starts.
        Intent intent = new Intent(this, targetCls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//结束掉目标活动之上的活动
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//以新的task方式启动一个活动
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so Back on the target does not
        // return here.
        finish();
    }
    /**
     * 显示初始化被监护人数据的对话框
     * @param user 待初始化数据的用户名
     */
    private void showInitMonitoredDialog(final String user)
    {
        //确认初始化数据
        View.OnClickListener okListener = new View.OnClickListener()
        {
            // The request is asynchronous, so the dialog closes at once and the result is handled
            // later in requestInitMonitoredInfo's callbacks.
            public void onClick(View v)
            {
                //异步执行http请求
                requestInitMonitoredInfo(user);
                DialogHelper.dismiss();
            }
        };
        //取消初始化数据
        View.OnClickListener cancelListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                DialogHelper.dismiss();
            }
        };
        //调用初始化对话框
        DialogHelper.showDialog(this, getResources().getString(R.string.do_sale), R.string.init_monitored_info, okListener, cancelListener);

    }
    /**
     * 发送登入请求
     * @param username 用户名
     * @param pwd 密码
     */
    private void sendLoginRequest(final String username, final String pwd)
    {
        // 判断当前是否连接上网络。获取网络服务类的实例
        NetworkChecker nc = new NetworkChecker(Activity_login.this);
        // With neither Wi-Fi nor mobile data, no request is built; the else branch shows a network
        // toast and stops the animation.
        if (nc.isWifiConnected() || nc.isMobileConnected()) {
            // 网络可用，则向服务器发送登入请求
            // 创建请求头对象
            RequestHeader requestHeader = new RequestHeader(Activity_login.this,RequestType.Module.USER_MANAGER,RequestType.Action.LOGIN);
            // 创建请求体对象
            LoginRequest loginRequest = new LoginRequest(username,pwd, requestHeader);
            // 将请求体对象转为字节流
            byte[] body = loginRequest.build().toByteArray();
            // 创建字节流请求实体
            ByteArrayEntity entity = new ByteArrayEntity(body);
            // 提交登入请求
            HttpClient.post(this,getResources().getString(R.string.url_user_manager), entity, null, new AsyncHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers,byte[] body)
                {
                    // Runs on the thread that delivers the HTTP callback. hideLoading is called
                    // first, so the animation stops whichever branch follows.
                    Log.d(logTag, "login onSuccess ");
                    hideLoading();
                    try {
                        // 将字节流转为字符串
                        String msg = new String(body, "UTF-8");
                        Log.d(logTag, msg);
                        // An empty body shows no message at all; the user only sees the animation
                        // stop.
                        if (!TextUtils.isEmpty(msg)) {
                            // 将字符串反序列化为Javabean
                            LoginResponseInfo loginResponseInfo = JsonParser.fromJson(msg, LoginResponseInfo.class);
                            // The state selects the branch: 1 continues the login, -1010106 opens
                            // the SMS dialog built from the account, -1010108 offers to reset
                            // data, and any other value goes to StateErrorHandler.
                            final int state = loginResponseInfo.getState();
                            if (state == 1)//正常运行
                            {
                                // A value of 1 marks the overseas case, per the comment; it
                                // decides both the unregistered-user dialog and the connection
                                // check below.
                                int localization = loginResponseInfo.getLocalization();//1--国外
                                // With exist equal to 0 nothing is saved and no screen changes;
                                // only an SMS dialog is offered. For example, localization 0 with
                                // softVersion "2200" leads through checkSoftVersion to
                                // showSoftUpdateDialog.
                                if (loginResponseInfo.getExist() == 0) { // 未注册用户
                                    if(localization == 1){//国外
                                        showSoftUpdateDialog();
                                    }else{
                                        // Passed on unparsed; checkSoftVersion handles null, empty
                                        // and non-numeric strings.
                                        String softVersion = loginResponseInfo.getSoftVersion();
                                        checkSoftVersion(softVersion);
                                    }
                                }else{//已注册用户,启动Push服务
                                    // 启动Push服务
                                    Intent pushService = new Intent(
                                            "com.quamevia.cloud.push.START_PUSH_LISTENER_ACTION");
                                    pushService.setFlags(4097);
                                    // Setting the package means this implicit action can only
                                    // reach a service inside this app.
                                    pushService.setPackage(getPackageName());
                                    startService(pushService);
                                    // Combined with localization: only the overseas case with no
                                    // connection is stopped here. Every other registered user goes
                                    // on to the save-and-navigate path.
                                    boolean isConnected = ConnectionUtil.isConnected(getApplicationContext());
                                    if ((localization==1)&&(!isConnected)) { // 海外地区且未连接
                                        Toast.makeText(Activity_login.this,getString(R.string.outside_order_tip),Toast.LENGTH_LONG).show();
                                        // In this branch the logged-in flag is cleared and
                                        // KernelService gets code 1, but the user stays on the
                                        // login screen.
                                        appSettings.setLoggedIn(false).save();
                                        if (KernelService.handler != null) {
                                            Message message = new Message();
                                            message.what = 1;
                                            KernelService.handler.sendMessage(message);
                                        }
                                    } else {
                                        // 本地化
                                        appSettings.setLocalization(localization).save();
                                        // 将登录成功的号码、密码存入首选项
                                        appSettings.setPhone(username)
                                                .setPassword(pwd)
                                                .setEmail(loginResponseInfo.getEmail())
                                                .setEditable(loginResponseInfo.getIsEdit() == 1 ? true : false) //服务器端返回是否需要修改界面
                                                .setRegistered(loginResponseInfo.getExist() == 1 ? true : false)//服务器端返回是否注册用户
                                                .setGuardianPhone(loginResponseInfo.getgPhone())
                                                .save();
                                        // The group id is saved in its own save call after the
                                        // account fields.
                                        appSettings.setGroupId(loginResponseInfo.getGroupId())
                                                .save();
                                        // The saved nickname is reset to an empty string for the
                                        // newly logged-in account.
                                        appSettings.setSavedNickName("").save();
                                        // 延时通知各界面刷新
                                        messageHandler.postDelayed(refreshTask, 1000);
                                        // 登录成功
                                        boolean isOnline = loginResponseInfo.getOnline() == 1 ? true : false;
                                        // This fresh record is used only when no stored pupil has
                                        // the returned phone number. It has no id and fixed values
                                        // in the positions that the stored-record branch copies
                                        // from the database.
                                        PupilInfo pupilInfo = new PupilInfo(loginResponseInfo.getPhone(), // 设备号码
                                                loginResponseInfo.getNickName(), // 设备名称
                                                loginResponseInfo.getHdUrl(), // 头像地址
                                                loginResponseInfo.getEmail(), // 邮箱
                                                true,
                                                isOnline, // 设备是否在线
                                                pwd, // 设备密码
                                                false,
                                                loginResponseInfo.getIsValidity(), // 监护设备是否过期
                                                2,
                                                loginResponseInfo.getEndValidTime(), // 有效期截止时间
                                                "", // logo
                                                "",// 产品名称
                                                loginResponseInfo.getLocalization() // 国内\国外
                                        );
                                        // 将登录用户作为被监护人添加到数据库
                                        PupilInfo storedPupil = pupilDao.findPupilByPhoneNum(loginResponseInfo.getPhone());
                                        // For a known phone number the stored id, tracking flag,
                                        // authorization, logo and product name are kept, while the
                                        // fields the server returns are refreshed. The record is
                                        // then updated in place rather than added again.
                                        if (storedPupil != null) {
                                            PupilInfo newPupilInfo = new PupilInfo(storedPupil.getId(), // id
                                                    loginResponseInfo.getPhone(), // 设备号码
                                                    loginResponseInfo.getNickName(), // 设备名称
                                                    loginResponseInfo.getHdUrl(), // 头像地址
                                                    loginResponseInfo.getEmail(), // 邮箱
                                                    true,
                                                    isOnline, // 设备是否在线
                                                    pwd, // 设备密码
                                                    storedPupil.getIsTrack(), // 跟踪or监护
                                                    loginResponseInfo.getIsValidity(), // 监护设备是否过期
                                                    storedPupil.getAuthorization(), // 监护权限
                                                    loginResponseInfo.getEndValidTime(), // 有效期截止时间
                                                    storedPupil.getLogoUrl(), // logo
                                                    storedPupil.getProductName(), // 产品名称
                                                    loginResponseInfo.getLocalization() // 国内\国外
                                            );
                                            // The record is updated before it becomes current, so
                                            // the current pupil and the database hold the same
                                            // values.
                                            pupilDao.modifyPupil(newPupilInfo);
                                            // 设置登录用户为当前被监护人
                                            pupilDao.setCurrPupil(newPupilInfo);
                                        } else {
                                            // 保存登录用户
                                            pupilDao.addPupil(pupilInfo);
                                            // 设置登录用户为当前被监护人
                                            pupilDao.setCurrPupil(pupilInfo);
                                        }
                                        // Posted only after setCurrPupil has run on both branches,
                                        // so hdUrlTask never runs before a current pupil is set on
                                        // this path.
                                        messageHandler.postDelayed(hdUrlTask, 3000);
                                        // The three cached configurations are cleared so that the
                                        // getAppConfig call below fetches data for the new account
                                        // instead of reusing another account's cache.
                                        GalbsAllData.setHdConfigNull();
                                        GalbsAllData.setAppConfigNull();
                                        GalbsAllData.setNoOperationCfgNull();
                                        // With isEdit equal to 0 the app config is fetched and the
                                        // user is sent to the password-change screen; the
                                        // logged-in flag is not set on this path. Any other value
                                        // sets the flag and goes to Main.
                                        if (loginResponseInfo.getIsEdit() == 0) {

                                            GalbsAllData.getAppConfig(Activity_login.this, new GalbsAllData.GetGalbsAllDataCallBack() {
                                                @Override
                                                public void onSuccess(boolean isSuccess) {
                                                    if (isSuccess) {
                                                        AppConfigration appConfigration = GalbsAllData.getAppConfig();
                                                        // Zero values from the server are replaced with
                                                        // defaults before saving. For example, interval 0,
                                                        // start 8 and end 0 are saved as 15, 8 and 24, and a
                                                        // nonzero track value turns tracking on.
                                                        if (appConfigration.track_Interval == 0) {
                                                            appConfigration.track_Interval = 15;
                                                        }
                                                        if (appConfigration.track_End == 0) {
                                                            appConfigration.track_End = 24;
                                                        }
                                                        appSettings.setTrackInterval(appConfigration.track_Interval).setTrackStart(appConfigration.track_Start)
                                                                .setTrackEnd(appConfigration.track_End).setTrackOn(appConfigration.track == 0 ? false : true).save();
                                                        // Main-guardian status is compared against the phone
                                                        // number saved by finishLoginSetup, not against the
                                                        // typed account.
                                                        updateMainGuardian(appConfigration.guardianItems);
                                                        startActivityAndFinish(activity_mod_pwd.class);

                                                    } else {
                                                        // On a failed config fetch the user stays on the
                                                        // login screen with a toast; the settings saved
                                                        // above are kept.
                                                        Toast.makeText(Activity_login.this, getString(R.string.data_error_and_contact_customer_service), Toast.LENGTH_LONG).show();
                                                    }
                                                }

                                                @Override
                                                public void onFailue(int errorCode, Throwable error) {
                                                    // Transport failures of the config fetch use the
                                                    // same -555 error display as login failures.
                                                    StateErrorHandler.showStateError(Activity_login.this, logTag, -555);
                                                }
                                            });

                                        } else {
                                            // 本地化,已注册
                                            appSettings.setLoggedIn(true).save();
                                            // 通知内核服务并中转到首页
                                            if (KernelService.handler != null) {
                                                // A new Message with code 1 is sent to KernelService
                                                // only if its static handler exists; if the service
                                                // has not created it, no notice is sent.
                                                Message message = new Message();
                                                message.what = 1;
                                                KernelService.handler.sendMessage(message);
                                            }
                                            // Leaves login for Main; the refresh and head-image
                                            // tasks posted above are still queued on
                                            // messageHandler at this point.
                                            startActivityAndFinish(Main.class);
                                        }
                                    }
                                }
                            }
                            else if (state == -1010106)
                            {
                                // Opens the same SMS dialog as an overseas unregistered user, with
                                // content built from the typed account.
                                showSoftUpdateDialog();
                            }
                            else if (state == -1010108)//需要初始化被监护人数据
                            {
                                // Passes the typed account on, so a confirmed reset deletes the
                                // stored pupil with that number.
                                showInitMonitoredDialog(username);
                            }
                            else
                                StateErrorHandler.showStateError(Activity_login.this, logTag, state);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // Parse or decode errors are routed to onFailure, so the user sees the
                        // same -555 error as a network failure. hideLoading simply runs a second
                        // time.
                        onFailure(statusCode, headers, body, e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,byte[] response,Throwable e)
                {
                    Log.d(logTag, "login onFailure ");
                    hideLoading();
                    // The HTTP status and response are ignored; every failure shows the fixed -555
                    // error.
                    StateErrorHandler.showStateError(Activity_login.this, logTag, -555);
                }
            });
        } else {
            // This toast is the only feedback when there is no network, since no request is made.
            ToastUtils.show(Activity_login.this,
                    getString(R.string.network_exception),
                    Toast.LENGTH_SHORT);
            hideLoading();
        }
    }
    /**
     * 更新是否主监护人状态
     * @param guardians 监护人列表
     */
    public static void updateMainGuardian(List<AppConfigration.JsonGuardian> guardians) {
        // Saves false unless an entry's guardian equals the saved user phone and has isMain 1. The
        // loop does not stop early, so any matching main entry counts. A null or empty list saves
        // false.
        boolean isMain = false;
        if (guardians != null && guardians.size() > 0) {
            // The number saved by finishLoginSetup from the SIM, not the account typed on this
            // screen.
            String login_account = AppSettings.getInstance().getUserPhone();
            for (int i = 0; i < guardians.size(); i++) {
                if (TextUtils.equals(login_account, guardians.get(i).guardian)) {
                    if (guardians.get(i).isMain == 1) {
                        isMain = true;
                    }
                }
            }
        }
        AppSettings.getInstance().setMainGuardian(isMain).save();
    }
    /**
     * 初始化被监护人数据
     * @param user 待初始化数据的用户名
     */
    private void requestInitMonitoredInfo(final String user)
    {
        // The request carries only the header; PositionRequest adds no fields of its own here. It
        // goes to the same user-manager URL as login.
        RequestHeader requestHeader = new RequestHeader(Activity_login.this, RequestType.Module.USER_MANAGER,
                RequestType.Action.INIT_MONITORED_INFO);
        PositionRequest positionRequest = new PositionRequest(requestHeader);
        byte[] body = positionRequest.build().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(body);
        HttpClient.post(Activity_login.this,
                getResources().getString(R.string.url_user_manager), entity,
                null, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] body)
            {
                try
                {
                    String msg = new String(body, "UTF-8");
                    Log.d(logTag, msg);
                    // An empty body, or any state other than 1 below, leaves local data untouched
                    // and shows nothing.
                    if (!TextUtils.isEmpty(msg))
                    {
                        GeneralResponse generalResponse = JsonParser.fromJson(msg, GeneralResponse.class);
                        int state = generalResponse.getState();
                        // Local data is cleared only after the server confirms with state 1.
                        if (state == 1)
                        {
                            //清空账号信息和好友信息
                            clearLocalData(user);
                        }
                    }
                }
                catch (Exception e)
                {
                    // Decode or parse errors are reported through onFailure as a -555 error.
                    onFailure(statusCode, headers, body, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] response, Throwable e)
            {
                // 显示服务器错误
                StateErrorHandler.showStateError(Activity_login.this, logTag,
                        -555);
            }
        });
    }
    /**
     * 判断当前账号是否在监护人列表中
     * @param guardians 监护人列表
     * @return 当前账号是否在监护人列表中
     */
    public static boolean containsCurrentGuardian(List<AppConfigration.JsonGuardian> guardians) {
        // Unlike updateMainGuardian this ignores isMain and returns on the first match. A null or
        // empty list gives false.
        boolean ret = false;
        if (guardians != null && guardians.size() > 0) {
            String login_account = AppSettings.getInstance().getUserPhone();
            for (int i = 0; i < guardians.size(); i++) {
                if (TextUtils.equals(login_account, guardians.get(i).guardian)) {
                    return true;
                }
            }
        }
        return ret;
    }
    /**
     * 清空账号信息和好友信息
     * @param phone 待清除信息的手机号码
     */
    private void clearLocalData(String phone)
    {
        // 更新配置信息
        appSettings.setLoginState(0).save();
        // 清空聊天内容
        MsgGroupDaoImpl.getInstance().clearMsgs();
        // Both message stores are emptied: group messages first, then single messages.
        MsgDaoImpl.getInstance().clearMsgs();
        // 删除被监护人
        pupilDao.deleteByPhoneNum(phone);
        // A second delete uses the SIM's own number, so a pupil stored under either the typed
        // account or the SIM number is removed.
        String simPhone = SimInfo.getPhoneNumber(this);
        pupilDao.deleteByPhoneNum(simPhone);
    }
    /**
     * 根据软件版本选择要显示的对话框
     * @param softVerString 版本串
     */
    private void checkSoftVersion(String softVerString)
    {
        // Missing version data falls back to the device-code SMS dialog rather than the
        // account-based one.
        if(softVerString == null||TextUtils.isEmpty(softVerString))
        {
            showSmsConfirmDialog();
            return;
        }
        try{
            int softVersion = Integer.valueOf(softVerString);
            // Numeric comparison after parsing: "2200" opens the account-based SMS dialog and
            // "2100" the device-code dialog. "abc" throws NumberFormatException and also gets the
            // device-code dialog.
            if(softVersion >= 2179)
            {
                showSoftUpdateDialog();
            } else
            {
                showSmsConfirmDialog();
            }
        }catch(NumberFormatException e){
            e.printStackTrace();
            showSmsConfirmDialog();
        }
    }
    /**
     * 初始化界面
     */
    private void initViews()
    {
        accountInput = (EditText) findViewById(R.id.ET_lg_number);
        // Prefills the last successful login number and puts the cursor at its end so the user can
        // type on directly.
        String savedLoginNumber = appSettings.getPhone();
        if (!TextUtils.isEmpty(savedLoginNumber)) {
            accountInput.setText(savedLoginNumber);
            Editable edtext = accountInput.getText();
            Selection.setSelection(edtext, edtext.length());
        }
        passwordInput = (EditText) findViewById(R.id.ET_lg_pwd);
        loginButton = (Button) findViewById(R.id.BT_lg_login);
        forgotPasswordText = (TextView) findViewById(R.id.how_get_pwd_text);
        loadingImage = (ImageView) findViewById(R.id.loading_img);
        // The loading view's background must be an AnimationDrawable, or this cast throws
        // ClassCastException during initViews.
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        scanButton = (ImageView) findViewById(R.id.ET_scan_number);
        scanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 初始化Intent 并启动
                Intent openCameraIntent = new Intent(Activity_login.this, CaptureActivity.class);
                // Request code 999 is the only one onActivityResult handles.
                Activity_login.this.startActivityForResult(openCameraIntent, 999);

            }
        });

        helpButton = (ImageView) findViewById(R.id.ET_help);
        // The help icon uses the activity's own onClick, which switches on the view id.
        helpButton.setOnClickListener(this);
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Login is refused while the stored IMSI equals the empty string; no other check
                // runs in that case.
                if (TextUtils.equals(appSettings.getImsi(), "")) {
                    Toast.makeText(Activity_login.this, getString(R.string.imsi_invalid), Toast.LENGTH_SHORT).show();
                } else {

                    // Read on the UI thread and kept in final locals so the worker thread sends
                    // the values as they were at tap time.
                    final String account = accountInput.getText().toString(); // 获取输入账号
                    final String password = passwordInput.getText().toString(); //获取输入密码
                    if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) //帐号密码都不为空
                    {
                        // 手机帐号是否正确
                        if(PhoneNumberValidator.getInstance().isValid(account))
                        {
                            //显示加载动画
                            showLoading();
                            //新线程执行
                            new Thread(new Runnable()
                            {
                                // Sleeps 2000 ms so the animation stays visible, then hands the
                                // credentials to messageHandler. The login itself then continues
                                // on the UI thread. If the thread is interrupted no message is
                                // sent and the animation keeps running.
                                public void run()
                                {
                                    try
                                    {
                                        //等待加载动画
                                        Thread.sleep(2000);
                                        //执行登入流程
                                        Message message = new Message();
                                        // Code 1 is the only case messageHandler handles.
                                        message.what = 1;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("user", account);
                                        bundle.putString("password", password);
                                        message.setData(bundle);
                                        messageHandler.sendMessage(message);
                                    }
                                    catch (InterruptedException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                        else {//手机帐号不对
                            // A number rejected by PhoneNumberValidator never starts the animation
                            // or the worker thread.
                            Toast.makeText(Activity_login.this, getString(R.string.input_account_format_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        // 账号为空
                        if (TextUtils.isEmpty(account))
                            Toast.makeText(Activity_login.this, getString(R.string.input_account_name_not_empty), Toast.LENGTH_SHORT).show();
                            // 密码为空
                        else if (TextUtils.isEmpty(password))
                            Toast.makeText(Activity_login.this, getString(R.string.input_password_not_empty), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        // Opens password reset without finishing, so Back returns to this screen.
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重设密码
                Intent resetPwdIntent = new Intent(Activity_login.this, ActivityResetPassword.class);
                startActivity(resetPwdIntent);
            }
        });
    }
    /**
     * 显示登入动画
     */
    private void showLoading()
    {
        loadingImage.setVisibility(View.VISIBLE);
        // Stopping a running animation first makes start() replay it from its first frame.
        if (loadingAnimation.isRunning())
            loadingAnimation.stop();
        loadingAnimation.start();
    }
    /**
     * 隐藏登入动画
     */
    private void hideLoading()
    {
        // loadingImage is only set by initViews, so this guard covers paths where the layout was
        // never set up.
        if (loadingImage != null) {
            loadingImage.setVisibility(View.GONE);
            if (loadingAnimation.isRunning())
                loadingAnimation.stop();
        }
    }
    /**
     * 显示确认发送短信的对话框
     */
    private void showSmsConfirmDialog()
    {
        View.OnClickListener okListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Fills phoneNumber and smsContent and sends at once, before the dialog closes.
                prepareSmsVerification();
                DialogHelper.dismiss();
            }
        };
        View.OnClickListener cancelListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                DialogHelper.dismiss();
            }
        };
        DialogHelper.showDialog(Activity_login.this, getResources().getString(R.string.do_sale), R.string.do_sale_content, okListener, cancelListener);
    }
    /**
     * 准备短信号码及内容
     */
    private void prepareSmsVerification()
    {
        // Target number and body both come from DeviceInfo; nothing typed by the user is used.
        String phone= DeviceInfo.getSmsNumber();
        String realPhone = DeviceInfo.getDeviceCode(this);
        phoneNumber=phone;
        // Both fields must be set before sendSmsMessage, which reads them rather than taking
        // parameters.
        smsContent=realPhone;
        //开始启动短信发送
        sendSmsMessage();
    }
    /**
     * 显示确认发送短信的对话框（短信内容由账号生成）
     */
    private void showSoftUpdateDialog()
    {
        View.OnClickListener okListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                //发送短信
                sendEncryptedSms();
                // The SMS is started before the dialog closes; if permission is missing, the
                // permission prompt appears over it.
                DialogHelper.dismiss();
            }
        };
        View.OnClickListener cancelListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                DialogHelper.dismiss();
            }
        };
        DialogHelper.showDialog(Activity_login.this, getResources().getString(R.string.do_sale), R.string.do_sale_content, okListener,
                cancelListener);

    }
    /**
     * 以输入的账号为目标号码发送短信
     */
    private void sendEncryptedSms()
    {
        // Here the typed account is both the target number and the input used to build the message
        // body.
        String phone=accountInput.getText().toString();//用户手机号码
        // The body comes from HealthRequestBuilder using the account and the device code.
        String realPhone=HealthRequestBuilder.buildSmsContent(phone, DeviceInfo.getDeviceCode(this));//由号码生成的短信内容
        phoneNumber=phone;
        smsContent=realPhone;
        sendSmsMessage();
    }
    /**
     * 显示帮助提示，3秒后关闭
     */
    private void showHelpDialog()
    {
        // The tip is closed after 3000 ms by a runnable on messageHandler; if the activity is
        // destroyed first, onDestroy drops it.
        DialogHelper.showHelpTip(Activity_login.this);
        messageHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                DialogHelper.dismiss();
            }
        }, 3000);
    }
    /**
     * 根据SIM卡状态初始化登录状态并启动内核服务
     */
    private void finishLoginSetup()
    {
        // Only SIM state 6 saves the numbers and starts KernelService. State 2 stores login state
        // -1 and any other value stores -2, and both leave the service unstarted.
        int simState = SimInfo.getInstance(this).getSimState();
        switch(simState) {
            case 2:
                appSettings.setLoginState(-1).save();
                break;
            case 6:
                // The stored IMSI value is compared with the SIM's first number. An empty stored
                // value or a match gives login state 0, and a different number gives 1.
                String lastPhone = appSettings.getImsi();
                String phone1 = SimInfo.getPhoneNumber(this);
                String phone2 = SimInfo.getSecondPhone(this);
                if (TextUtils.isEmpty(lastPhone) || lastPhone.equals(phone1)) {// 复位或者同一个号码
                    appSettings.setLoginState(0).save();
                } else {//不同的SIM卡
                    appSettings.setLoginState(1).save();
                }
                // The SIM state and numbers are written to AppSettings, PushManager and
                // SmsSettings, so later reads in updateMainGuardian and elsewhere see this SIM.
                appSettings.setUserPhone(phone1).save();
                appSettings.setSimState(simState).save();
                PushManager.getInstance().bindFirstPhone(phone1);
                PushManager.getInstance().bindSecondPhone(phone2);
                SmsSettings.getInstance(getApplication()).setPhoneNumber(phone1);
                SmsSettings.getInstance(getApplication()).setPhone2(phone2);
                SmsSettings.getInstance(getApplication()).setSimState(simState);
                //启动内核服务
                Intent kernelService = new Intent(this, KernelService.class);
                // Started on every pass through state 6, which can happen both at onCreate and
                // before each login request.
                startService(kernelService);
                break;
            default:
                appSettings.setLoginState(-2).save();
                break;
        }
    }
    /**
     * 发送短信
     */
    @AfterPermissionGranted(127)
    public void sendSmsMessage()
    {
        // Both permissions must be held. If either is missing, request code 127 is used, and the
        // annotation reruns this method after a grant with the same phoneNumber and smsContent.
        String[] perms = {"android.permission.SEND_SMS", "android.permission.READ_SMS"};
        if (EasyPermissions.hasPermissions(this, perms))
        {
            SmsManager smsManager = SmsManager.getDefault();
            try
            {
                // These actions match the filters registered in onCreate, so the two
                // SMSStateReceiver instances get the sent and delivered results.
                Intent stateSentIntent = new Intent("SMS_SEND_ACTION");
                Intent stateDeliveredIntent = new Intent("SMS_DELIVERED_ACTION");
                // Request code 0 and flags 0 are used for both PendingIntents; they differ only by
                // action.
                PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, stateSentIntent, 0);
                PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, stateDeliveredIntent, 0);
                // A null service-center address uses the default. Delivery status arrives through
                // deliveredPI and sending status through sentPI.
                smsManager.sendTextMessage(phoneNumber, null, smsContent, sentPI, deliveredPI);
            }
            catch (SecurityException se)
            {
                se.printStackTrace();
                // A SecurityException is only logged; the user sees nothing.
                System.out.println(getString(R.string.system_permission_refuse));
            }
        }
        else
        {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_sms), 127,perms);
        }
    }
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Granted permissions are only logged here; the annotated methods do the follow-up work.
        Log.d(logTag, "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }
    /**
     * 检查打电话权限
     */
    @AfterPermissionGranted(124)
    public void checkCallPermission()
    {
        // Called from onCreate with request code 124. If permissions are already held,
        // finishLoginSetup runs right away, before any layout is set.
        String[] perms = {"android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE"};
        if (EasyPermissions.hasPermissions(this, perms))
            finishLoginSetup();
        else
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_call), 124, perms);
    }
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d(logTag, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        // Any denial, for any request code, offers the settings dialog for the denied permissions.
        EasyPermissions.showSettingsDialogForDenied(this, getString(R.string.rationale_ask_again),
                R.string.setting, R.string.cancel, perms);
    }
    /**
     * 校验打电话权限后登录
     */
    @AfterPermissionGranted(122)
    public void checkCallPermissionAndLogin()
    {
        // Uses request code 122 so that, after a grant, this method reruns with the pending
        // credentials rather than the onCreate-only check.
        String[] perms = {"android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE"};
        if (EasyPermissions.hasPermissions(this, perms))
        {
            // Runs before the request so the SIM-based settings and KernelService are in place for
            // the login response handling.
            finishLoginSetup();
            // 登录请求
            sendLoginRequest(pendingUser, pendingPassword);
            // Credentials are cleared only after the request is handed to the HTTP client; a
            // denied permission keeps them until a later grant.
            pendingUser = null;
            pendingPassword = null;
        }
        else
        {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_call), 122, perms);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a scan-screen result with result code 1 is processed; cancelled or other results
        // are ignored.
        if (requestCode == 999 && resultCode == 1) {
            scanResult = data.getStringExtra("webLoginCode");
            String iPhone;
            try {
                JSONObject j = new JSONObject(scanResult);
                // Bad JSON or a missing "IPhone" key throws JSONException and ends with a
                // scan-error toast.
                iPhone = j.getString("IPhone");
                // 成功获取IPhone节点数据
            }
            catch (JSONException e) { // 二维码解析失败
                e.printStackTrace();
                Toast.makeText(Activity_login.this, getString(R.string.scan_error), Toast.LENGTH_LONG).show();
                return;
            }
            // Whitespace is trimmed before both the check and the insert, so a value of only
            // spaces counts as empty.
            if ("".equals(iPhone.trim())) {
                Toast.makeText(Activity_login.this, getString(R.string.scan_result_emtpy), Toast.LENGTH_LONG).show();
            } else {
                accountInput.setText(iPhone.trim());
            }
            Log.i(logTag, "goto Activity_login");
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.ET_help://帮助
                // Only the help icon is routed here; other views have their own listeners.
                showHelpDialog();
                break;
        }
    }
    /**
     * 创建活动并初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 检查是否获取对应的权限,如果没，则申请
        checkCallPermission();

        // 初始化处理程序
        messageHandler = new Handler()
        {
            // Created on the main thread, so handleMessage runs on the UI thread even when the
            // worker thread sent the message.
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                if (msg == null)
                    return;
                switch (msg.what)
                {
                    case 1: //登入请求
                        pendingUser = msg.getData().getString("user");
                        pendingPassword = msg.getData().getString("password");
                        // Goes through the permission check instead of calling sendLoginRequest
                        // directly, so the request can wait for a grant.
                        checkCallPermissionAndLogin();
                        break;
                }
            }
        };
        // 初始化变量
        scanResult = "";

        //读取启动意图
        launchIntent = getIntent();
        // A launch without the extra keeps fromFlag at 2, the default set at the field.
        if(launchIntent != null)//有启动意图
            fromFlag = launchIntent.getIntExtra("from_flag", 2);

        // With fromFlag 1 the login layout is always shown, even if already logged in. Otherwise a
        // logged-in user goes straight to Main and only a logged-out user sees the form with login
        // state reset to 0.
        if(fromFlag == 1)
        {
            setContentView(R.layout.activity_login);
            initViews();
            showHelpDialog();
        }
        else
        {
            //未登录
            if (!appSettings.hasLoggedIn())
            {
                setContentView(R.layout.activity_login);
                initViews();
                appSettings.setLoginState(0).save();
                showHelpDialog();
            } else//已登录
            {
                // finish does not stop onCreate, so the lines below still run and the receivers
                // are registered before onDestroy unregisters them.
                startActivityAndFinish(Main.class);
            }
        }
        // Set on every creation, including the path that goes straight to Main.
        appSettings.setLoginPageOpened(true).save();
        // 对短信状态进行监听
        IntentFilter filter_send_state = new IntentFilter("SMS_SEND_ACTION");
        sendStateReceiver = new SMSStateReceiver();
        // Both receivers are registered on every creation, so onDestroy can always unregister
        // them.
        registerReceiver(sendStateReceiver, filter_send_state);

        IntentFilter filter_delivered_state = new IntentFilter("SMS_DELIVERED_ACTION");
        deliveryStateReceiver = new SMSStateReceiver();
        // A separate instance for the delivered action, matching the PendingIntent built in
        // sendSmsMessage.
        registerReceiver(deliveryStateReceiver, filter_delivered_state);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭处理器
        messageHandler.removeCallbacksAndMessages(null);
        // 注销短信状态监听
        unregisterReceiver(sendStateReceiver);
        // Unregistering both matches the two registerReceiver calls made on every onCreate.
        unregisterReceiver(deliveryStateReceiver);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN && fromFlag == 2) {
            // With fromFlag 2 Back sends the whole task to the background instead of finishing, so
            // the screen is kept. With fromFlag 1 Back behaves normally.
            this.moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied and
        // rerun the annotated method that matches the request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
