/*
 * Drives pushes end to end. The test POSTs an action to PlatformServer's /push hook, the app's
 * push channel picks it up, the services started at login hand it on, and the test waits until a
 * screen, badge, toast or notification shows it. Robolectric does not run started services by
 * itself, so login() creates and starts each service the app asked for and keeps the controllers
 * to destroy afterwards. The PushManager singleton is stopped before and after each test, and the
 * server is drained, so no push leaks into the next test. The last test checks the registration
 * SMS's sent and delivery results instead.
 */
package com.quamevia.alding2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.quamevia.alding2.JobTestSupport;
import com.quamevia.alding2.R;
import com.quamevia.alding2.view.activity.Accounts;
import com.quamevia.alding2.view.activity.ActivityMsg;
import com.quamevia.alding2.view.activity.ActivityPhoto;
import com.quamevia.alding2.view.activity.Activity_login;
import com.quamevia.alding2.view.activity.CallCenterActivity;
import com.quamevia.alding2.view.activity.IMManagerActivity;
import com.quamevia.alding2.view.activity.LockScreenNotification;
import com.quamevia.alding2.view.activity.Main;
import com.quamevia.cloud.push.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

// Pushes from the platform stand-in through the push channel and KernelService to the screens; the SMS states.
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    /**
     * The account pushes are addressed to; it is also the account JobTestSupport.login types.
     */
    private static final String DEVICE = "13800138001";
    /**
     * Keyed by service class name in start order, with one controller per class, so a repeated
     * start reaches the existing instance only through startCommand, as on a device.
     */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void platform() throws Exception {
        // Stopped before the server starts in case an earlier test left the push singleton
        // running.
        PushManager.getInstance().stop();
        JobTestSupport.startPlatform(null);
    }

    @After
    public void stop() throws Exception {
        // Services are destroyed first, then the push channel is stopped, then stopPlatform waits
        // out the requests still running.
        for (ServiceController<? extends Service> s : services.values()) s.destroy();
        PushManager.getInstance().stop();
        JobTestSupport.stopPlatform();
    }

    // Logs in, then runs the services the app started, in its order, as Android would.
    private Main login() throws Exception {
        Main main = JobTestSupport.login();
        // Pops every service start the app queued. An intent without an explicit component is
        // resolved through the package manager to its class name.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String name = i.getComponent() != null ? i.getComponent().getClassName()
                    : app.getPackageManager().resolveService(i, 0).serviceInfo.name;
            if (!services.containsKey(name)) {
                // The service is created (onCreate) only the first time its class is seen; later
                // intents only start a command.
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create());
            }
            // Every start uses flags 0 and start id 1.
            services.get(name).withIntent(i).startCommand(0, 1);
        }
        return main;
    }

    // POST /push (the stand-in's test hook) or, without an action, GET what is still queued for the device.
    private static String platform(String action, String data) throws Exception {
        // Without an action this is a GET with ?account=DEVICE that lists what the server still
        // holds for the device; with an action it is a POST to /push.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/push"
                + (action == null ? "?account=" + DEVICE : "")).openConnection();
        if (action != null) {
            c.setDoOutput(true);
            // The JSON is joined by hand and data is spliced in raw, so it must already be a JSON
            // value. For example, alarm("x") with CARE_SOS gives
            // {"account":"13800138001","action":"CARE_SOS","data":{"phone":"13800138001","text":"x"}}.
            c.getOutputStream().write(("{\"account\":\"" + DEVICE + "\",\"action\":\"" + action + "\",\"data\":" + data + "}").getBytes("UTF-8"));
        }
        // The \A delimiter makes next() return the whole response body as one token.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private static String alarm(String text) {
        return "{\"phone\":\"" + DEVICE + "\",\"text\":\"" + text + "\"}";
    }

    /**
     * isShown also requires every ancestor to be visible, so text inside a hidden tab or view does
     * not match.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static void waitShown(final Activity a, final String text) throws Exception {
        JobTestSupport.waitFor(text, new Callable<Boolean>() {
            public Boolean call() {
                return shows(a.getWindow().getDecorView(), text);
            }
        });
    }

    /**
     * Looks only inside the alarm count view, so the count must appear there and not just anywhere
     * on the screen.
     */
    private static void waitBadge(final Main main, final String count) throws Exception {
        JobTestSupport.waitFor("badge " + count, new Callable<Boolean>() {
            public Boolean call() {
                return shows(main.findViewById(R.id.alarm_count_text), count);
            }
        });
    }

    @Test
    public void kernelServiceRelaysPushesAfterLoginAndStopsAfterLogout() throws Exception {
        Main main = login();
        // One SOS push raising the badge to 1 shows that the services relay pushes after login.
        platform("CARE_SOS", alarm("SOS pressed"));
        waitBadge(main, "1");
        main.findViewById(R.id.pupil_head_img).performClick();
        Accounts accounts = JobTestSupport.next(main, Accounts.class);
        // Logging out from Accounts leads back to the login screen. assertStopped then shows that
        // nothing takes pushes any more.
        accounts.findViewById(R.id.BT_exit_login).performClick();
        JobTestSupport.next(accounts, Activity_login.class);
        assertStopped();
    }

    private static void assertStopped() throws Exception {
        // If the channel were still polling, it would take this alarm off the server's queue.
        platform("CARE_SOS", alarm("after logout"));
        Thread.sleep(4500); // two poll periods
        // The alarm is still queued for the device, so nothing fetched it during the wait.
        assertTrue(platform(null, null).contains("after logout"));
    }

    @Test
    public void removedSimEndsTheLoginAndStopsThePushes() throws Exception {
        Main main = login();
        // The SIM is marked absent on the shadow, and the system broadcast is sent by hand so the
        // app's receiver sees the change.
        shadowOf((TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        JobTestSupport.next(main, Activity_login.class);
        // On its way back to login, the app must show the no_sim_tips toast.
        assertEquals(app.getString(R.string.no_sim_tips), ShadowToast.getTextOfLatestToast());
        assertStopped();
    }

    @Test
    public void everyAlarmKindRaisesTheBadgeAndShowsInTheMessages() throws Exception {
        Main main = login();
        platform("NO_SUCH_ACTION", "{}"); // skipped, and the channel goes on
        // One push for each of six alarm kinds. The badge reaching 6 shows that every kind counts
        // once.
        for (String kind : new String[] {"CARE_SOS", "CARE_LOWER_BATTERY_ALARM", "CARE_AGAINST_FALL_ALARM",
                "ELETRONIC_FENCE_ALARM", "HEALTH_BLOOD_ALARM", "HEALTH_THERMOMETER_ALARM"}) {
            platform(kind, alarm("alarm " + kind));
        }
        waitBadge(main, "6");
        main.findViewById(R.id.main_system_info_img).performClick();
        // Opening the messages screen shows the SOS alarm, and the badge drops from 6 to 5. Only
        // the SOS kind is marked read, matching the per-kind rule in DaoRulesTest.
        waitShown(JobTestSupport.next(main, ActivityMsg.class), "alarm CARE_SOS");
        waitBadge(main, "5");
    }

    @Test
    public void pushedResultsReachTheOpenScreens() throws Exception {
        final Main main = login();
        // A location push with battery 42 must appear on the home screen as 42%.
        platform("LOCATION", "{\"battery\":42,\"opStatus\":1,\"locationType\":\"1\",\"datas\":[{\"lat\":30.1,\"lon\":120.2,"
                + "\"location\":\"Test Road 9\",\"formatDate\":\"2024-05-01 10:00:00\"}]}");
        waitShown(main, "42%");
        GridView tabs = (GridView) main.findViewById(R.id.menu_grid);
        // Tab 1 of the menu grid, clicked with position and id both 1.
        tabs.performItemClick(tabs.getChildAt(1), 1, 1);
        waitShown(main, "北京"); // the stand-in pushes the seed's weather when the care tab asks for it
        tabs.performItemClick(tabs.getChildAt(3), 3, 3);
        // The settings tab's views are added after the click, so the test waits until RL_photo
        // exists before clicking it.
        JobTestSupport.waitFor("settings", new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.RL_photo) != null;
            }
        });
        main.findViewById(R.id.RL_photo).performClick();
        ActivityPhoto photo = JobTestSupport.next(main, ActivityPhoto.class);
        // A photo push with a download URL must show the new_photo text on the open photo screen.
        platform("LOCATION_PHOTO_MINTOR", "{\"downFile\":\"http://127.0.0.1:18080/files/p.png\",\"serverTime\":\"2024-05-01 10:00:00\"}");
        waitShown(photo, app.getString(R.string.new_photo));
        // An empty downFile is the failure case, and the app must answer it with the untake_photo
        // toast.
        platform("LOCATION_PHOTO_MINTOR", "{\"downFile\":\"\"}");
        JobTestSupport.waitFor("photo failed", new Callable<Boolean>() {
            public Boolean call() {
                return app.getString(R.string.untake_photo).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Voice intercom in the call center opens the chat, where a group chat push must show as
        // nickName, a colon and the text.
        main.findViewById(R.id.call_center_img).performClick();
        CallCenterActivity center = JobTestSupport.next(main, CallCenterActivity.class);
        center.findViewById(R.id.center_menu_voice_intercom).performClick();
        IMManagerActivity chat = JobTestSupport.next(center, IMManagerActivity.class);
        platform("CHAT_GROUP_MSG", "{\"phone\":\"13900139002\",\"nickName\":\"Daughter\",\"text\":\"lunch at noon\"}");
        waitShown(chat, "Daughter: lunch at noon");
    }

    @Test
    public void alarmOnTheLockedScreenShowsLockScreenNotification() throws Exception {
        Main main = login();
        // Restricted input mode makes the shadow keyguard report a locked screen, so the fall
        // alarm must start LockScreenNotification.
        shadowOf((KeyguardManager) app.getSystemService(Application.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        platform("CARE_AGAINST_FALL_ALARM", alarm("fell in the kitchen"));
        LockScreenNotification lock = JobTestSupport.next(main, LockScreenNotification.class);
        // The name field shows the sender's phone and the message field the alarm text.
        assertEquals(DEVICE, ((TextView) lock.findViewById(R.id.ls_name)).getText().toString());
        assertEquals("fell in the kitchen", ((TextView) lock.findViewById(R.id.ls_noti_msg)).getText().toString());
        View layout = lock.findViewById(R.id.lock_screen_layout);
        // Two ACTION_DOWN touches in a row on the layout must finish the screen.
        for (int i = 0; i < 2; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        }
        assertTrue(lock.isFinishing());
    }

    @Test
    public void chatNotificationClickOpensTheChat() throws Exception {
        Main main = login();
        // A guardian chat push with no chat open must post exactly one notification, and sending
        // its content intent must open the chat showing the message.
        platform("CHAT_GUARDIAN_MSG", "{\"phone\":\"13900139002\",\"nickName\":\"Daughter\",\"text\":\"call me back\"}");
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        JobTestSupport.waitFor("notification", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(notifications).size() == 1;
            }
        });
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        waitShown(JobTestSupport.next(main, IMManagerActivity.class), "call me back");
    }

    @Test
    public void registrationSmsSendAndDeliveryStatesAreShown() throws Exception {
        // Uses a seed of its own, in which the account typed below is not registered.
        JobTestSupport.startPlatform(new File(getClass().getResource("/sms-seed.json").toURI()).getPath());
        JobTestSupport.handset(JobTestSupport.GUARDIAN);
        JobTestSupport.typeLogin("13800000009", "654321"); // not yet registered: the app offers the registration SMS
        JobTestSupport.waitFor("SMS dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null
                        && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.do_sale_content));
            }
        });
        // Confirming the dialog sends the SMS through SmsManager, and the shadow keeps its sent
        // and delivery intents.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_sure).performClick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertNotNull(sms);
        // Each row holds a result code, 0 for the sent intent or 1 for the delivery intent, and
        // the string the toast must show. For example, {RESULT_CANCELED, 1, sms_delivered_fail}
        // fires the delivery intent with RESULT_CANCELED and expects the sms_delivered_fail toast.
        int[][] cases = {{Activity.RESULT_OK, 0, R.string.sms_send_ok}, {SmsManager.RESULT_ERROR_GENERIC_FAILURE, 0, R.string.sms_send_fail},
                {Activity.RESULT_OK, 1, R.string.sms_delivered_ok}, {Activity.RESULT_CANCELED, 1, R.string.sms_delivered_fail}};
        for (int[] c : cases) {
            (c[1] == 0 ? sms.getSentIntent() : sms.getDeliveryIntent()).send(app, c[0], null);
            ShadowLooper.idleMainLooper();
            assertEquals(app.getString(c[2]), ShadowToast.getTextOfLatestToast());
        }
    }
}
