/*
 * Drives the logged-in home screen end to end under Robolectric against a local platform: the menu
 * tabs, the battery and head indicators, the no-network bar, update checks, the accounts page with
 * device switching and renaming, and the about and help screens. Every test starts from
 * LoginJobTest's fresh platform and reuses its helpers to log in, type, open accounts and check
 * dialogs. After each test, any kernel service a test started is destroyed before the platform
 * stops, so its pushes and broadcasts cannot reach the next test.
 */
package com.quamevia.alding2.view.activity;

import static com.quamevia.alding2.view.activity.LoginJobTest.accounts;
import static com.quamevia.alding2.view.activity.LoginJobTest.assertDialog;
import static com.quamevia.alding2.view.activity.LoginJobTest.newPassword;
import static com.quamevia.alding2.view.activity.LoginJobTest.text;
import static com.quamevia.alding2.view.activity.LoginJobTest.type;
import static com.quamevia.alding2.view.activity.LoginJobTest.typeIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevia.alding2.JobTestSupport;
import com.quamevia.alding2.R;
import com.quamevia.alding2.service.KernelService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainJobTest {
    /**
     * Only tests that need pushes or connectivity changes set this; it stays null otherwise, which
     * is why stop checks it before destroying.
     */
    private ServiceController<KernelService> kernel;

    @Before
    public void platform() throws Exception {
        // Resets the platform so every test logs in against the same default seed.
        LoginJobTest.freshPlatform();
    }

    @After
    public void stop() throws Exception {
        // The service is destroyed first so it is no longer running when the platform it talks to
        // goes away.
        if (kernel != null) kernel.destroy();
        JobTestSupport.stopPlatform();
    }

    /**
     * Polls until the view is shown and its text equals the expected string exactly, because the
     * screens fill these fields only after asynchronous replies. The id must resolve to a TextView
     * in the given activity; a missing view makes the condition throw instead of returning false.
     */
    private static void waitText(final Activity screen, final int id, final String text) throws Exception {
        JobTestSupport.waitFor(text, new Callable<Boolean>() {
            public Boolean call() {
                View view = screen.findViewById(id);
                return view.isShown() && text.equals(((TextView) view).getText().toString());
            }
        });
    }

    @Test
    public void tabsSwitchScreenAndTitle() throws Exception {
        Main main = JobTestSupport.login();
        AdapterView<?> tabs = (AdapterView<?>) main.findViewById(R.id.menu_grid);
        String[] names = main.getResources().getStringArray(R.array.main_menu_names);
        // Visiting tabs 1, 2 and 3 and then 0 means every tab is entered from a different one, and
        // the final switch back to the first tab is checked too.
        for (int tab : new int[]{1, 2, 3, 0}) {
            tabs.performItemClick(tabs.getChildAt(tab), tab, tab);
            waitText(main, R.id.main_title_tv, names[tab]);
            // The fragment fields are re-read on every pass because a fragment may not exist until
            // its tab is first chosen; a null fragment counts as not visible.
            Fragment[] screens = {main.positionFragment, main.loveFragment, main.healthFragment, main.settingFragment};
            for (int i = 0; i < screens.length; i++) {
                // Exactly one fragment may be visible, the one whose index equals the tapped tab;
                // for example, after tapping tab 2 only healthFragment may pass.
                assertEquals("tab " + tab + " screen " + i, i == tab, screens[i] != null && screens[i].isVisible());
            }
        }
    }

    @Test
    public void homeShowsBatteryHeadAndNoNetworkBar() throws Exception {
        final Main main = JobTestSupport.login();
        waitText(main, R.id.map_mark_battery_vol, "76%"); // as the position tab fetched it
        ImageView battery = (ImageView) main.findViewById(R.id.image_battery_vol);
        // The level shown above must choose the battery4 background, and the head falls back to
        // the launcher icon.
        assertEquals(R.drawable.battery4, shadowOf(battery.getBackground()).getCreatedFromResId());
        ImageView head = (ImageView) main.findViewById(R.id.pupil_head_img); // the device has no head image
        assertEquals(R.drawable.ic_launcher, shadowOf(head.getDrawable()).getCreatedFromResId());

        // The service is started with flags 0 and start id 1, as Android would deliver a start
        // command, before the network drops, so the app is fully running when the connectivity
        // broadcast arrives.
        kernel = Robolectric.buildService(KernelService.class).create().startCommand(0, 1);
        Application app = RuntimeEnvironment.getApplication();
        // With no active network info, the connectivity manager reports no connection; the
        // broadcast that follows announces the change to registered receivers.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        JobTestSupport.waitFor("no-network bar", new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.no_network_warn_layout).getVisibility() == View.VISIBLE;
            }
        });
        // Tapping the bar must open the system settings screen; getNextStartedActivity consumes
        // the recorded intent.
        main.findViewById(R.id.no_network_warn_layout).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    private static void checkForUpdates(Main main) throws Exception {
        // Each call starts a new version check against whichever platform is running at that
        // moment.
        accounts(main).findViewById(R.id.activity_check_version).performClick();
    }

    @Test
    public void updateCheck() throws Exception {
        Main main = JobTestSupport.login();
        checkForUpdates(main);
        // The default platform reports no newer release.
        assertDialog(R.string.newest);
        // With the platform stopped, the check request fails and the failure dialog appears
        // instead.
        JobTestSupport.stopPlatform();
        checkForUpdates(main);
        assertDialog(R.string.get_version_failed);

        // A seed that offers a newer release makes the check show the offer dialog, with its info
        // text and download address taken from that seed.
        JobTestSupport.startPlatform("src/test/resources/update-seed.json");
        checkForUpdates(main);
        assertDialog(R.string.find_new_version);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("2.0: a lighter map", ((TextView) offer.findViewById(R.id.update_info_text)).getText().toString());
        // Confirming the offer enqueues a download; it is request 0 because it is the first one in
        // this test.
        offer.findViewById(R.id.sure_button).performClick();
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("http://127.0.0.1:18080/files/alding2-2.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        // The second seed serves its file over https; its download is request 1, so the earlier
        // request still sits at index 0 in the shadow DownloadManager.
        JobTestSupport.startPlatform("src/test/resources/update-https-seed.json");
        checkForUpdates(main);
        assertDialog(R.string.find_new_version);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_button).performClick();
        assertEquals("https://127.0.0.1:18443/files/alding2-2.apk", shadowOf(shadowOf(downloads).getRequest(1)).getUri().toString());
    }

    @Test
    public void accountsListSwitchAndRenameDevices() throws Exception {
        // The first device's product name and validity line come from the default seed.
        Accounts accounts = accounts(JobTestSupport.login());
        waitText(accounts, R.id.product_name_textview, "Care Watch W2");
        waitText(accounts, R.id.end_valid_time_textview, text(R.string.period_of_validity) + "2099-12-31");
        AdapterView<?> heads = (AdapterView<?>) accounts.findViewById(R.id.GY_headimg_list);
        // The second device logs in with its initial password, is sent to the password change
        // screen and, once a new password is set, returns to Main.
        heads.performItemClick(null, 1, 1); // "+" after the one device: log in to another one
        activity_mod_pwd modPwd = JobTestSupport.next(typeIn(JobTestSupport.next(accounts, Activity_login.class),
                "13800138002", "888888"), activity_mod_pwd.class);
        accounts = accounts(JobTestSupport.next(newPassword(modPwd, "24680a", "24680a"), Main.class));
        // This device's validity line also ends with the end_of_time text, unlike the first
        // device's line.
        waitText(accounts, R.id.end_valid_time_textview,
                text(R.string.period_of_validity) + "2024-03-01" + text(R.string.end_of_time));
        waitText(accounts, R.id.nickname_txt, "Grandma Li");

        heads = (AdapterView<?>) accounts.findViewById(R.id.GY_headimg_list);
        // Two logged-in devices plus the trailing add entry.
        assertEquals(3, heads.getAdapter().getCount());
        // Switching back and forth checks that each tap reloads that device's own nickname and
        // product data, not a cached copy.
        heads.performItemClick(null, 0, 0);
        waitText(accounts, R.id.nickname_txt, "Grandpa Zhang");
        waitText(accounts, R.id.product_name_textview, "Care Watch W2");
        heads.performItemClick(null, 1, 1); // back to the device whose password was set anew
        waitText(accounts, R.id.nickname_txt, "Grandma Li");
        heads.performItemClick(null, 0, 0);
        waitText(accounts, R.id.nickname_txt, "Grandpa Zhang");

        accounts.findViewById(R.id.activity_set_nickname).performClick();
        SetNicknameActivity nickname = JobTestSupport.next(accounts, SetNicknameActivity.class);
        // An empty nickname is refused with a toast and the screen stays open for another try.
        type(nickname, R.id.activity_set_nickname_edit, "");
        nickname.findViewById(R.id.headBar_operation).performClick();
        assertEquals(text(R.string.input_nickname_not_empty), ShadowToast.getTextOfLatestToast());
        // A valid name is saved, and the accounts page must show it once the nickname screen
        // closes.
        type(nickname, R.id.activity_set_nickname_edit, "Grandpa Z.");
        nickname.findViewById(R.id.headBar_operation).performClick();
        waitText(accounts, R.id.nickname_txt, "Grandpa Z.");
    }

    @Test
    public void switchingDeviceBehindTheCareTabShowsTheNewDevicesWeatherAndSchedules() throws Exception {
        Accounts accounts = accounts(JobTestSupport.login());
        ((AdapterView<?>) accounts.findViewById(R.id.GY_headimg_list)).performItemClick(null, 1, 1);
        // Adds the second device as in the test above, but this time the test keeps the password
        // screen to catch the Main it starts.
        final activity_mod_pwd modPwd = newPassword(JobTestSupport.next(typeIn(JobTestSupport.next(accounts,
                Activity_login.class), "13800138002", "888888"), activity_mod_pwd.class), "24680a", "24680a");
        // Main is built by hand from the started intent so the test owns its controller and can
        // drive its lifecycle below.
        JobTestSupport.waitFor("Main", () -> shadowOf(modPwd).peekNextStartedActivity() != null);
        ActivityController<Main> main = Robolectric.buildActivity(Main.class, shadowOf(modPwd).getNextStartedActivity()).setup();
        // The care tab is opened while the offline second device is selected, so it starts with no
        // schedules and no weather.
        CareJobTest.schedules(CareJobTest.careTab(main.get())); // the offline device has none, and no weather
        // The service must be running so the new device's pushes reach the app after the switch.
        kernel = Robolectric.buildService(KernelService.class).create().startCommand(0, 1);

        accounts = accounts(main.get());
        main.pause().stop().saveInstanceState(new Bundle()); // behind Accounts, as Android does
        ((AdapterView<?>) accounts.findViewById(R.id.GY_headimg_list)).performItemClick(null, 0, 0);
        waitText(accounts, R.id.nickname_txt, "Grandpa Zhang");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // Accounts refreshes the pages half a second later
        final TextView city = (TextView) main.get().findViewById(R.id.today_weather);
        // The weather field of the stopped Main must still be updated by the push, before Main
        // comes back to the front.
        JobTestSupport.waitFor("the weather push", () -> "北京".equals(city.getText().toString()));
        // After Main resumes, the care tab must list the first device's two schedules; the
        // expected strings match the tab's formatting exactly, including the unpadded minute in
        // 8:0.
        main.restart().start().resume();
        CareJobTest.schedules(main.get(), "Medicine  8:0", "Walk  16:30");
    }

    @Test
    public void aboutAndHelp() throws Exception {
        Accounts accounts = accounts(JobTestSupport.login());
        // The about screen's guide button and the accounts page's help item must both reach
        // UseHelpActivity; only the first path checks the full help text.
        accounts.findViewById(R.id.activity_set_aboutme).performClick();
        AboutActivity about = JobTestSupport.next(accounts, AboutActivity.class);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.version_info)).getText().toString());
        about.findViewById(R.id.userguide_button).performClick();
        waitText(JobTestSupport.next(about, UseHelpActivity.class), R.id.help_txt, text(R.string.use_help_txt));
        accounts.findViewById(R.id.activity_set_usehelp).performClick();
        JobTestSupport.next(accounts, UseHelpActivity.class);
    }
}
