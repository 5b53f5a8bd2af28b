/*
 * Holds the shared steps of the job tests, meant to run in order: startPlatform, handset and a
 * login, then waitFor and next to follow the app from screen to screen, then stopPlatform. waitFor
 * is the core of it. Replies arrive on HTTP threads and only reach the screens once the main
 * looper runs, so every wait pumps that looper. State that outlives a test sits in static fields
 * of app classes, which is why startPlatform clears handlers and stopPlatform drains the HTTP
 * pool.
 */
package com.quamevia.alding2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.quamevia.alding2.entity.GalbsAllData;
import com.quamevia.alding2.view.activity.Activity_login;
import com.quamevia.alding2.view.activity.Main;
import com.quamevia.alding2.view.activity.PositionFragment;
import com.quamevia.alding2.view.gmap.PositionGMapFragment;
import com.quamevia.commons.http.HttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import server.PlatformServer;

// What the job tests share: the platform stand-in, this handset, waiting for replies, and logging in as a user does.
public final class JobTestSupport {
    /** The main guardian of the default seed's first device (stubs/seed.json). */
    public static final String GUARDIAN = "13900139001";

    private JobTestSupport() {
    }

    /** Starts the stand-in at the address the url_* strings name, with a seed (null: stubs/seed.json). */
    public static void startPlatform(String seed) throws Exception {
        // a head image an earlier test still loads would post to the map tab that test left behind
        PositionFragment.positionHandler = null;
        PositionGMapFragment.messageHandler = null;
        PlatformServer.start(18080, seed);
    }

    /** Stops the stand-in, then lets the requests under way end and hands their replies to the screens, so none lands in the next test. */
    public static void stopPlatform() throws Exception {
        PlatformServer.stop();
        // Reads HttpClient's private static client field by reflection to reach the
        // AsyncHttpClient thread pool. A renamed field would make this throw NoSuchFieldException.
        Field client = HttpClient.class.getDeclaredField("client");
        client.setAccessible(true);
        final ThreadPoolExecutor requests = (ThreadPoolExecutor) ((AsyncHttpClient) client.get(null)).getThreadPool();
        waitFor("the requests under way", new Callable<Boolean>() {
            public Boolean call() {
                // getActiveCount counts pool threads still running a task. Because waitFor idles
                // the looper while it polls, the callbacks those requests post are delivered here
                // and not in the next test.
                return requests.getActiveCount() == 0;
            }
        });
    }

    /** This handset: every permission the app asks for granted, a ready SIM with the given number. */
    public static void handset(String ownNumber) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest requests, so no runtime permission check stops the
        // flow.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE);
        // From here on the shadow telephony reports a ready SIM whose line number is ownNumber.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setLine1Number(ownNumber);
    }

    /** Runs the main looper until the condition holds (replies come from the platform on other threads). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 10 s from now. The condition is checked before each idle, so a condition
        // that is already true returns after one final idle without sleeping.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Fails as an AssertionError that names what was awaited, instead of hanging the
            // build.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One more idle after the condition holds, so work posted by the change that satisfied it
        // also runs.
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the activity starts another one of the given class, and opens it as Android would. */
    public static <T extends Activity> T next(final Activity from, final Class<T> expected) throws Exception {
        // Uses a one-element array because the anonymous Callable can only capture final locals,
        // and the match must survive from one poll to the next.
        final Intent[] started = new Intent[1];
        waitFor(expected.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes each started intent as it returns it, so intents
                // for other classes are dropped. For example, if from starts X and then Main, X is
                // discarded and Main is built.
                Intent intent = shadowOf(from).getNextStartedActivity();
                if (intent != null && expected.getName().equals(intent.getComponent().getClassName())) started[0] = intent;
                return started[0] != null;
            }
        });
        // Builds the activity with the intent the app actually started, so its extras reach it,
        // and runs it through setup.
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** Opens the launcher's login screen, types the account and password and logs in. */
    public static Activity_login typeLogin(String account, String password) {
        Activity_login login = Robolectric.buildActivity(Activity_login.class).setup().get();
        ((EditText) login.findViewById(R.id.ET_lg_number)).setText(account);
        ((EditText) login.findViewById(R.id.ET_lg_pwd)).setText(password);
        // The click only sends the login request. The reply comes later, so callers wait through
        // next or waitFor.
        login.findViewById(R.id.BT_lg_login).performClick();
        return login;
    }

    /** Logs in as the guardian of the default seed's first device and returns the home screen once it has loaded the configurations. */
    public static Main login() throws Exception {
        // The handset's own line is GUARDIAN, while the account typed below is a different number,
        // the one PushJobTest uses as the device.
        handset(GUARDIAN);
        Main main = next(typeLogin("13800138001", "123456"), Main.class);
        // Main is returned only once all three GalbsAllData configurations are non-null, that is,
        // once the replies that fill them have been handled on the main thread.
        waitFor("the device's configurations", new Callable<Boolean>() {
            public Boolean call() {
                return GalbsAllData.getHdConfig() != null && GalbsAllData.getNoOperationCfg() != null
                        && GalbsAllData.getAppConfig() != null;
            }
        });
        return main;
    }
}
