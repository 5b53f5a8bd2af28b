/*
 * Starts or stops the push channel to match the stored login flag: on create, on each start
 * command, and when what 1 reaches handler. Chat pushes go to onChat; the rest are parsed into
 * RequestType.Action, and their JSON goes as an entity to the static screen handlers. Alarms and
 * chats are stored, notified and shown over the keyguard. systemReceiver reports network changes
 * to Main and passes SIM changes to onSimChanged. send skips null handlers, so a closed screen
 * gets nothing.
 */
package com.quamevia.alding2.service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.quamevia.alding2.R;
import com.quamevia.alding2.dao.MsgBean;
import com.quamevia.alding2.dao.MsgBeanGroup;
import com.quamevia.alding2.dao.impl.AlarmMsgDaoImpl;
import com.quamevia.alding2.dao.impl.MsgDaoImpl;
import com.quamevia.alding2.dao.impl.MsgGroupDaoImpl;
import com.quamevia.alding2.entity.LocationPushResp;
import com.quamevia.alding2.entity.RecordingMonitorResp;
import com.quamevia.alding2.entity.WeatherPushResp;
import com.quamevia.alding2.receive.NotificationClickReceiver;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.utils.AppSettings;
import com.quamevia.alding2.utils.ConnectionUtil;
import com.quamevia.alding2.view.activity.ActivityMsg;
import com.quamevia.alding2.view.activity.ActivityPhoto;
import com.quamevia.alding2.view.activity.ChatFragment;
import com.quamevia.alding2.view.activity.IMManagerActivity;
import com.quamevia.alding2.view.activity.LockScreenNotification;
import com.quamevia.alding2.view.activity.Main;
import com.quamevia.alding2.view.activity.PositionActivity;
import com.quamevia.alding2.view.activity.PositionFragment;
import com.quamevia.alding2.view.activity.RecordingMonitorActivity;
import com.quamevia.alding2.view.activity.WeatherFragment;
import com.quamevia.alding2.view.gmap.PositionGMapActivity;
import com.quamevia.alding2.view.gmap.PositionGMapFragment;
import com.quamevia.cloud.push.PushManager;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.commons.util.SimInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// The app's background core: runs the push channel while logged in, hands every push to the screen
// handlers that wait for it, and reports network and SIM changes to Main.
public class KernelService extends Service implements PushManager.OnPushListener {
    /**
     * Null whenever the service is not running; posting what 1 rechecks the login flag, and any
     * other what is ignored.
     */
    public static Handler handler;

    /**
     * Registered in onCreate and unregistered in onDestroy; any action other than connectivity is
     * taken as a SIM change.
     */
    private final BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // Main.weakHandler gets what 2 when connected and what 1 when not.
                send(Main.weakHandler, ConnectionUtil.isConnected(context) ? 2 : 1, null);
            } else {
                onSimChanged();
            }
        }
    };

    // A pushed alarm or chat message: who sent it, its text and, for a shared location, "lat,lon".
    private static class TextPush {
        /**
         * Empty for device alarms, where onAlarm uses the current device number instead.
         */
        String phone;
        String nickName;
        String text;
        String voicePath;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    updatePushState();
                }
            }
        };
        PushManager.getInstance().setOnPushListener(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("android.intent.action.SIM_STATE_CHANGED");
        registerReceiver(systemReceiver, filter);
        updatePushState();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updatePushState();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler = null;
        unregisterReceiver(systemReceiver);
        PushManager.getInstance().setOnPushListener(null);
        PushManager.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Gets the application context rather than the service, since it lives as long as the process.
     */
    private void updatePushState() {
        if (AppSettings.getInstance().hasLoggedIn()) {
            PushManager.getInstance().start(getApplicationContext());
        } else {
            PushManager.getInstance().stop();
        }
    }

    // A missing SIM (-1) or another SIM (1) ends the login: Main shows why and returns to the login page.
    private void onSimChanged() {
        AppSettings settings = AppSettings.getInstance();
        // Example: simState 6 with stored user phone A and SIM number B gives 1. Either number
        // empty, or both A, gives 0, and so does any simState other than 2 or 6.
        int simState = SimInfo.getInstance(this).getSimState();
        int loginState = 0;
        if (simState == 2) {
            loginState = -1;
        } else if (simState == 6) {
            String last = settings.getUserPhone();
            String phone = SimInfo.getPhoneNumber(this);
            loginState = TextUtils.isEmpty(last) || TextUtils.isEmpty(phone) || last.equals(phone) ? 0 : 1;
        }
        // Main.updateHandler always gets the raw state as what 3 with arg1, whether or not the
        // login ends.
        Message state = Message.obtain();
        state.what = 3;
        state.arg1 = simState;
        send(Main.updateHandler, state);
        // The state is saved before Main.weakHandler gets what 3, so Main can read it.
        if (loginState != 0 && settings.hasLoggedIn()) {
            settings.setLoginState(loginState).save();
            PushManager.getInstance().stop();
            send(Main.weakHandler, 3, null);
        }
    }

    /**
     * A bad name in valueOf, a null action or a parse failure is caught below, and that push is
     * dropped.
     */
    @Override
    public void onPush(String action, String data) {
        try {
            // Chat actions are routed by prefix before valueOf, which accepts only
            // RequestType.Action names.
            if (action.startsWith("CHAT_")) {
                onChat(action, data);
                return;
            }
            RequestType.Action type = RequestType.Action.valueOf(action);
            switch (type) {
            case LOCATION:
                // send obtains a new Message for each screen, since one Message cannot be queued
                // twice; activities take what 1, fragments what 4.
                LocationPushResp location = JsonParser.fromJson(data, LocationPushResp.class);
                send(PositionActivity.handler, 1, location);
                send(PositionGMapActivity.messageHandler, 1, location);
                send(PositionFragment.positionHandler, 4, location);
                send(PositionGMapFragment.messageHandler, 4, location);
                break;
            case LOCATION_WEATHER:
                send(WeatherFragment.handler, 1, JsonParser.fromJson(data, WeatherPushResp.class));
                break;
            case LOCATION_PHOTO_MINTOR:
                RecordingMonitorResp photo = JsonParser.fromJson(data, RecordingMonitorResp.class);
                // An empty file address gives what 6, otherwise what 3; recordings follow the same
                // rule.
                send(ActivityPhoto.handler, TextUtils.isEmpty(photo.getDownFile()) ? 6 : 3, photo);
                break;
            case LOCATION_RECORDING_MINTOR:
                RecordingMonitorResp recording = JsonParser.fromJson(data, RecordingMonitorResp.class);
                send(RecordingMonitorActivity.handler, TextUtils.isEmpty(recording.getDownFile()) ? 6 : 3, recording);
                break;
            case CARE_SOS:
            case CARE_LOWER_BATTERY_ALARM:
            case CARE_AGAINST_FALL_ALARM:
            case ELETRONIC_FENCE_ALARM:
            case HEALTH_BLOOD_ALARM:
            case HEALTH_THERMOMETER_ALARM:
                onAlarm(type, JsonParser.fromJson(data, TextPush.class));
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace(); // an action or data this app does not know
        }
    }

    /**
     * The action's id is the stored alarm type, Main's what, the notification id and the request
     * code, so a new alarm replaces its own type's notification while different types stack.
     */
    private void onAlarm(RequestType.Action type, TextPush alarm) {
        // With no phone in the push, the current device number stands in.
        String sender = TextUtils.isEmpty(alarm.phone) ? AppSettings.getInstance().getPhone() : alarm.phone;
        AlarmMsgDaoImpl.getInstance().addAlarm(sender, type.getId(), alarm.text);
        send(Main.alarmHandler, type.getId(), null);
        Intent open = new Intent(this, ActivityMsg.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notify(type.getId(), getString(R.string.alarm_new_alarmmsg), alarm.text,
                PendingIntent.getActivity(this, type.getId(), open, 0));
        showOnLockScreen(sender, alarm.text);
    }

    // Chat pushes: CHAT_GROUP_MSG, CHAT_GUARDIAN_MSG, CHAT_DEVICE_MSG (the chat screen's tabs 0, 1, 2).
    private void onChat(String action, String data) {
        int tab = "CHAT_GROUP_MSG".equals(action) ? 0 : "CHAT_GUARDIAN_MSG".equals(action) ? 1
                : "CHAT_DEVICE_MSG".equals(action) ? 2 : -1;
        if (tab < 0) {
            return;
        }
        TextPush chat = JsonParser.fromJson(data, TextPush.class);
        // Stamped at arrival on this handset; Locale.US keeps the digits ASCII.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        if (tab == 0) {
            // Group messages are filed under the nickname, or under the phone when the nickname is
            // empty.
            String name = TextUtils.isEmpty(chat.nickName) ? chat.phone : chat.nickName;
            MsgGroupDaoImpl.getInstance().addMsg(new MsgBeanGroup(name, chat.text, date, chat.voicePath));
        } else {
            // Device messages are filed under the current device number and guardian messages
            // under the sender; only the latter reach IMManagerActivity.
            String phone = tab == 2 ? AppSettings.getInstance().getPhone() : chat.phone;
            MsgDaoImpl.getInstance().addMsg(new MsgBean(phone, chat.text, date, chat.voicePath));
            if (tab == 1) {
                send(IMManagerActivity.messageHandler, 2, chat.phone);
            }
        }
        // Reloading after the store shows the new message at once in an open chat.
        if (ChatFragment.shown != null) {
            ChatFragment.shown.reload();
        }
        int title = tab == 0 ? R.string.chat_receive_group_msg
                : tab == 1 ? R.string.chat_receive_guardian_msg : R.string.chat_receive_eq_msg;
        Intent tap = new Intent(this, NotificationClickReceiver.class)
                .putExtra(NotificationClickReceiver.EXTRA_TAB, tab)
                .putExtra(NotificationClickReceiver.EXTRA_PHONE, tab == 1 ? chat.phone : null);
        // Ids 1000 to 1002 keep one notification per tab; request code tab keeps the three
        // broadcast intents apart.
        notify(1000 + tab, getString(title), chat.text, PendingIntent.getBroadcast(this, tab, tap, 0));
        showOnLockScreen(TextUtils.isEmpty(chat.nickName) ? chat.phone : chat.nickName, chat.text);
    }

    /**
     * Auto-cancel removes the notification when it is tapped, and the same id replaces it.
     */
    private void notify(int id, String title, String text, PendingIntent tap) {
        Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title).setContentText(text).setAutoCancel(true).setContentIntent(tap).getNotification();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(id, notification);
    }

    /**
     * Acts only while the keyguard is up; a service needs FLAG_ACTIVITY_NEW_TASK to start an
     * activity.
     */
    private void showOnLockScreen(String name, String text) {
        KeyguardManager keyguard = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (keyguard != null && keyguard.inKeyguardRestrictedInputMode()) {
            startActivity(new Intent(this, LockScreenNotification.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("name", name).putExtra("msg", text));
        }
    }

    /**
     * Message.obtain reuses a pooled message; the overload below drops it when the target is null.
     */
    private static void send(Handler target, int what, Object obj) {
        send(target, Message.obtain(null, what, obj));
    }

    private static void send(Handler target, Message msg) {
        if (target != null) {
            target.sendMessage(msg);
        }
    }
}
