package com.quamevia.alding2.view.activity;

import static com.quamevia.alding2.JobTestSupport.GUARDIAN;
import static com.quamevia.alding2.JobTestSupport.next;
import static com.quamevia.alding2.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quamevia.alding2.JobTestSupport;
import com.quamevia.alding2.R;
import com.quamevia.alding2.entity.GalbsAllData;
import com.quamevia.alding2.service.KernelService;
import com.quamevia.alding2.view.DialogHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;

// The settings tab and its screens, run from the launcher against the platform stand-in.
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
    /**
     * The device account most tests log in for; the SMS-mode tests use 13800138003 from
     * settings-seed.json instead.
     */
    private static final String DEVICE = "13800138001";
    /**
     * Set by openTab, or directly by the refresh test; the tab helpers read it, so they fail until
     * it is set.
     */
    private Main main;
    /**
     * Root view of the settings fragment, taken once in openTab; later showTab calls do not
     * reassign it.
     */
    private View tab;
    /**
     * Only the photo test starts the service; it stays null elsewhere, which is why stop() checks
     * it.
     */
    private ServiceController<KernelService> kernel;

    @Before
    public void platform() throws Exception {
        DialogHelper.dismissAll();
        // Clears the last SMS so that sms() returns null until this test sends one; the
        // assertNull(sms()) checks rely on it.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // Null means no seed file, unlike the tests that pass settings-seed.json or
        // update-seed.json.
        JobTestSupport.startPlatform(null);
    }

    @After
    public void stop() throws Exception {
        if (kernel != null) kernel.destroy();
        JobTestSupport.stopPlatform();
    }

    // Logs in from this handset as the device's guardian and opens the settings tab.
    private void openTab(String handset, String device) throws Exception {
        // Set before the login is typed; onlyTheMainGuardianChangesSettings passes 13900139002
        // here, and the tab then refuses changes for a guardian who is not the main one.
        JobTestSupport.handset(handset);
        // Every login uses password 123456; next gets the screen typeLogin returns and the class
        // of the screen expected after it.
        main = next(JobTestSupport.typeLogin(device, "123456"), Main.class);
        // The tab is shown only once GalbsAllData has an app config; the factory-reset test waits
        // on the same condition again before it reopens the tab.
        waitFor("configs", () -> GalbsAllData.getAppConfig() != null);
        // Position 3 of the menu grid is the settings tab; the reset test moves to position 0 and
        // back to 3 so the tab reads the device again.
        showTab(3);
        tab = main.settingFragment.getView();
    }

    private void showTab(int i) throws Exception {
        GridView grid = (GridView) main.findViewById(R.id.menu_grid);
        // Passes i as both the position and the id of the clicked grid child.
        grid.performItemClick(grid.getChildAt(i), i, i);
        waitFor("tab", () -> true);
    }

    /**
     * Clicks a row of the tab and returns the screen of the given class started from main; every
     * child screen here is opened from main this way, never from another child.
     */
    private <T extends Activity> T open(int row, Class<T> screen) throws Exception {
        click(row);
        return next(main, screen);
    }

    private void click(int row) {
        // The row is looked up in the tab's root, so an id outside the settings layout throws
        // NullPointerException.
        tab.findViewById(row).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String s(int id) {
        return main.getString(id);
    }

    private static String text(View root, int id) {
        // A missing view gives "" rather than an exception, so a text check against it fails as
        // unequal; a view that is not a TextView throws ClassCastException.
        View view = root.findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    private static int background(View view) {
        // Gives the resource id the background was made from, such as R.drawable.switch_on or
        // R.drawable.switch_off, which is how the tests read a switch's state.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static boolean selected(Activity screen, int id) {
        // True when the ImageView's drawable was made from R.drawable.selected; the choice screens
        // mark the picked option this way.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.selected;
    }

    private void waitDialog(int view, int message) throws Exception {
        // Waits until the latest dialog is showing and its view with the given id shows the given
        // string, which also serves as the wait's label. R.id.message carries result dialogs, and
        // R.id.sms_content_tv the confirmation shown before a text message is sent.
        waitFor(s(message), () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && s(message).equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), view)));
    }

    private static void sure() {
        // Presses confirm on the latest dialog, so a dialog must be up by then. Tests call
        // waitDialog first where the dialog comes later, and call this at once where a click opens
        // its dialog directly, as for remote shutdown.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_sure).performClick();
    }

    // The child screen closes and the tab gets its result, as on back.
    private void back(Activity child) {
        // Finishing the child and then handing main its result code and Intent is what lets the
        // tab update its power-mode and alarm-type hints. The request Intent is rebuilt from main
        // and the child's class so that Robolectric can match it to the request main made.
        child.finish();
        shadowOf(main).receiveResult(new Intent(main, child.getClass()), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    private static ShadowSmsManager.TextSmsParams sms() {
        // Null when nothing was sent since platform() ran or the test last cleared it.
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    // Sends the stand-in a request directly: what it holds for the device now.
    private static JsonObject platform(String device, String action, String fields) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/setting").openConnection();
        // setDoOutput makes the request a POST.
        c.setDoOutput(true);
        // The body is {"header":{"request":action,"account":device}} with fields added after the
        // header, so fields must be empty or start with a comma: ",\"powerMode\":3" gives
        // {"header":{...},"powerMode":3}. action and device go in unescaped, so they must not
        // contain quotes.
        c.getOutputStream().write(("{\"header\":{\"request\":\"" + action + "\",\"account\":\"" + device + "\"}" + fields + "}").getBytes("UTF-8"));
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
    }

    private static int held(String device, String action, String key) throws Exception {
        // Reads one int from an inquiry that has no fields; for example, held(DEVICE,
        // "SETTING_POWER_MODE_INQUIRE", "powerMode") gives 2 after performance mode is picked. A
        // key missing from the reply throws NullPointerException.
        return platform(device, action, "").get(key).getAsInt();
    }

    @Test
    public void rowsFollowTheHardwareAndSmsModeSendsTheSwitchBySms() throws Exception {
        // Starts the platform again from settings-seed.json, whose device 13800138003 the tab
        // shows in power-save mode with alerts by SMS only.
        JobTestSupport.startPlatform(new File(getClass().getResource("/settings-seed.json").toURI()).getPath());
        openTab(GUARDIAN, "13800138003");
        assertEquals(s(R.string.mode_power_save), text(tab, R.id.hint));
        assertEquals(s(R.string.ony_sms), text(tab, R.id.Alarmhint));
        // For this device these five rows are hidden.
        for (int row : new int[] { R.id.RL_temperature, R.id.RL_blood, R.id.RL_photo, R.id.RL_sedentariness, R.id.RL_time_quantum }) {
            assertEquals(View.GONE, tab.findViewById(row).getVisibility());
        }
        View sleep = tab.findViewById(R.id.set_sleep);
        // The sleep switch appears only once its state is known, so its background is read after
        // it becomes visible.
        waitFor("sleep state", () -> sleep.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.switch_off, background(sleep));

        // In SMS-only mode the switch asks for confirmation, then texts HEALTH_SLEEP_SWITCH#1 to
        // the device's own number; the switch turns on and the platform also holds isSleep 1.
        sleep.performClick();
        waitDialog(R.id.sms_content_tv, R.string.send_cmd_sms_info_for_sms_mode);
        sure();
        assertEquals("13800138003", sms().getDestinationAddress());
        assertEquals("HEALTH_SLEEP_SWITCH#1", sms().getText());
        waitFor("switch on", () -> background(sleep) == R.drawable.switch_on);
        assertEquals(1, held("13800138003", "HEALTH_SLEEP_SETTINT_INQUIRE", "isSleep"));

        ActivityPowerModeSet modes = open(R.id.RL_power, ActivityPowerModeSet.class);
        // The save button opens the mode's detail screen for power-save mode: temperature is
        // disabled, blood is off, pedometer is on, and the disabled row is drawn in another text
        // colour.
        modes.findViewById(R.id.save_enter).performClick();
        View mode = next(modes, ActivityPowerMode.class).getWindow().getDecorView();
        assertEquals(s(R.string.mode_power_save), text(mode, R.id.headBar_title));
        assertFalse(mode.findViewById(R.id.RL_guard_temperature).isEnabled());
        assertEquals(s(R.string.off), text(mode, R.id.guard_blood_switch));
        assertEquals(s(R.string.on), text(mode, R.id.sport_pedemoter_switch));
        assertNotEquals(((TextView) mode.findViewById(R.id.TV_sport_pedemoter)).getCurrentTextColor(),
                ((TextView) mode.findViewById(R.id.TV_guard_temperature)).getCurrentTextColor());
    }

    @Test
    public void powerModeIsReadSetAndReadBack() throws Exception {
        openTab(GUARDIAN, DEVICE);
        // DEVICE starts in balance mode.
        assertEquals(s(R.string.mode_power_balance), text(tab, R.id.hint));
        ActivityPowerModeSet modes = open(R.id.RL_power, ActivityPowerModeSet.class);
        modes.findViewById(R.id.RL_performanceMode).performClick();
        // The tab learns the choice only through the result, so the wait is on the result Intent;
        // 2 is performance mode, as held reads back below.
        waitFor("mode set", () -> shadowOf(modes).getResultIntent().getIntExtra("POWER_MODE_SET", 0) == 2);
        back(modes);
        assertEquals(s(R.string.mode_power_performance), text(tab, R.id.hint));
        assertEquals(2, held(DEVICE, "SETTING_POWER_MODE_INQUIRE", "powerMode"));
        // The change went over the network, so no text message was sent.
        assertNull(sms());
    }

    @Test
    public void shutdownFindDeviceAndAlarmTypeFollowTheSendMode() throws Exception {
        openTab(GUARDIAN, DEVICE);
        // While the device is on, finding it and shutting it down go over the network: each shows
        // its success dialog, and assertNull below confirms nothing was texted.
        click(R.id.RL_find_device);
        waitDialog(R.id.message, R.string.confirm_find_device);
        sure();
        waitDialog(R.id.message, R.string.find_device_sucess);
        click(R.id.RL_remote_close_device);
        sure();
        waitDialog(R.id.message, R.string.close_device_sucess);
        // Once the device is shut down, a second shutdown is refused with a toast.
        click(R.id.RL_remote_close_device);
        assertEquals(s(R.string.op_deny), toast());

        assertNull(sms());
        // With the device off and alerts by network and SMS, finding it now asks to confirm an
        // SMS, texts SETTING_DEVICES_FIND to DEVICE and then reports the device offline.
        click(R.id.RL_find_device);
        sure();
        waitDialog(R.id.sms_content_tv, R.string.send_cmd_sms_info);
        sure();
        assertEquals(DEVICE, sms().getDestinationAddress());
        assertEquals("SETTING_DEVICES_FIND", sms().getText());
        waitDialog(R.id.message, R.string.device_ont_online);

        assertEquals(s(R.string.network_sms), text(tab, R.id.Alarmhint));
        ActivityAlarmReceiveType types = open(R.id.RL_Alarm, ActivityAlarmReceiveType.class);
        assertTrue(selected(types, R.id.net_sms_selected));
        // Switching alerts to network only also asks to confirm an SMS; afterwards the hint and
        // the platform's alarmType 2 agree.
        types.findViewById(R.id.net_selected).performClick();
        waitDialog(R.id.sms_content_tv, R.string.send_cmd_sms_info);
        sure();
        waitFor("type set", () -> selected(types, R.id.net_selected));
        back(types);
        assertEquals(s(R.string.only_network), text(tab, R.id.Alarmhint));
        assertEquals(2, held(DEVICE, "SETTING_NOTIFICATION_TYPE_INQUIRE", "alarmType"));
        // Clears the SMS from the alarm-type change so that the assertNull below checks only the
        // next find.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // In network-only mode, the find for the offline device texts nothing and only reports it
        // offline.
        click(R.id.RL_find_device);
        sure();
        waitDialog(R.id.message, R.string.device_ont_online);
        assertNull(sms());
    }

    @Test
    public void healthMonitorSwitchesAreReadChangedAndReadBack() throws Exception {
        openTab(GUARDIAN, DEVICE);
        // Each screen is opened from the tab while the earlier ones stay open, and each change is
        // checked on the platform by its own inquiry.
        View pedometer = open(R.id.RL_pedemoter, ActivityPedemoterSet.class).findViewById(R.id.headBar_operation);
        assertEquals(R.drawable.switch_on, background(pedometer));
        pedometer.performClick();
        waitFor("pedometer off", () -> background(pedometer) == R.drawable.switch_off);
        assertEquals(0, held(DEVICE, "HEALTH_PEDOMETER_SETTING_INQUIRE", "switch"));

        ActivityBloodSet blood = open(R.id.RL_blood, ActivityBloodSet.class);
        assertEquals(R.drawable.switch_on, background(blood.findViewById(R.id.headBar_operation)));
        // On the blood screen, selected3 is the 15-minute interval.
        blood.findViewById(R.id.selected3).performClick();
        waitFor("15 minutes", () -> selected(blood, R.id.selected3));
        assertEquals(15, held(DEVICE, "HEALTH_BLOOD_SETTING_INQUIRE", "interval"));

        View thermometer = open(R.id.RL_temperature, ActivityTemperatureSet.class).findViewById(R.id.headBar_operation);
        assertEquals(R.drawable.switch_off, background(thermometer));
        thermometer.performClick();
        waitFor("temperature on", () -> background(thermometer) == R.drawable.switch_on);

        // A new pedometer screen reads its state again and shows it still off.
        assertEquals(R.drawable.switch_off, background(open(R.id.RL_pedemoter, ActivityPedemoterSet.class)
                .findViewById(R.id.headBar_operation)));
    }

    // An interval change that fails is not taken: the next tap on the switch sends the interval the screen still shows.
    @Test
    public void aFailedIntervalChangeIsNotSentByTheNextSwitch() throws Exception {
        openTab(GUARDIAN, DEVICE);
        ActivityTemperatureSet thermometer = open(R.id.RL_temperature, ActivityTemperatureSet.class);
        View on = thermometer.findViewById(R.id.headBar_operation);
        on.performClick();
        waitFor("temperature on", () -> background(on) == R.drawable.switch_on);
        // With the platform stopped, the interval tap fails and shows switch_failure.
        JobTestSupport.stopPlatform();
        thermometer.findViewById(R.id.selected3).performClick();
        waitFor("the change fails", () -> ShadowToast.showedToast(s(R.string.switch_failure)));
        // Restarted before the switch tap, so that request succeeds.
        JobTestSupport.startPlatform(null);
        on.performClick();
        waitFor("off", () -> background(on) == R.drawable.switch_off);
        // 30 is the interval the switch tap carried, not the failed selected3 choice.
        assertEquals(30, held(DEVICE, "HEALTH_THERMOMETER_SETTING_INQUIRE", "interval"));
    }

    @Test
    public void sedentaryReminderTakes30To120Minutes() throws Exception {
        openTab(GUARDIAN, DEVICE);
        ActivitySedentarinessSet sedentary = open(R.id.RL_sedentariness, ActivitySedentarinessSet.class);
        EditText minutes = (EditText) sedentary.findViewById(R.id.FET_time);
        // 29 and 121 lie just outside the 30 to 120 range, and each is refused with a toast while
        // the screen stays open; 45 is saved, the screen finishes and the platform holds 45.
        minutes.setText("29");
        sedentary.findViewById(R.id.sure_btn).performClick();
        assertEquals(s(R.string.time_too_short), toast());
        minutes.setText("121");
        sedentary.findViewById(R.id.sure_btn).performClick();
        assertEquals(s(R.string.time_too_long), toast());
        minutes.setText("45");
        sedentary.findViewById(R.id.sure_btn).performClick();
        waitFor("saved", sedentary::isFinishing);
        assertEquals(s(R.string.set_success), toast());
        assertEquals(45, held(DEVICE, "HEALTH_SEDENTARINESS_INQUIRE", "minutes"));
    }

    private static void pickTimes(int startHour, int endHour) {
        // Sets only the hours, the left wheel for the start and the right wheel for the end, on
        // the latest dialog, then confirms.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TimePicker) picker.findViewById(R.id.select_time_wheel_left)).setHour(startHour);
        ((TimePicker) picker.findViewById(R.id.select_time_wheel_right)).setHour(endHour);
        picker.findViewById(R.id.select_time_sure_btn).performClick();
    }

    @Test
    public void disabledTimesAreEditedAndSaved() throws Exception {
        openTab(GUARDIAN, DEVICE);
        TimeQuantumActivity times = open(R.id.RL_time_quantum, TimeQuantumActivity.class);
        ListView list = (ListView) times.findViewById(R.id.time_quantum_list);
        // The device starts with a workday week and two ranges, 08:00-11:30 and 14:00-17:00, as
        // the retry test's saved value shows.
        assertEquals(s(R.string.workday), text(times.getWindow().getDecorView(), R.id.TV_time_quantum_week_text));
        assertEquals(2, list.getAdapter().getCount());
        // Ticking Saturday changes the week label away from workday.
        times.findViewById(R.id.IV_time_quantum_week).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.saturday).performClick();
        sure();
        waitFor("week", () -> !s(R.string.workday).equals(text(times.getWindow().getDecorView(), R.id.TV_time_quantum_week_text)));

        times.findViewById(R.id.set_time_quantum_time_add).performClick();
        // An end before the start, 20 to 18, is refused; 14 to 17 repeats an existing range and is
        // refused too; 18 to 20 is added as a third row.
        pickTimes(20, 18);
        assertEquals(s(R.string.set_time_quantum_fail), toast());
        times.findViewById(R.id.set_time_quantum_time_add).performClick();
        pickTimes(14, 17);
        assertEquals(s(R.string.add_time_quantum_repeated_fail), toast());
        times.findViewById(R.id.set_time_quantum_time_add).performClick();
        pickTimes(18, 20);
        waitFor("added", () -> list.getAdapter().getCount() == 3);
        // getView inflates a fresh view for position 0; tapping its holder leaves 08:00-11:30 out
        // of the saved value.
        list.getAdapter().getView(0, null, list).findViewById(R.id.holder).performClick();
        times.findViewById(R.id.headBar_operation).performClick();
        waitFor("saved", times::isFinishing);
        // Compared with the retry test's 31#08:00-11:30#..., the week value is 63 with Saturday
        // ticked, and only the two remaining ranges are saved.
        assertEquals("63#14:00-17:00#18:00-20:00",
                platform(DEVICE, "SETTING_TIMEQUANTUM_TYPE_INQUIRE", "").get("disableTime").getAsString());
    }

    @Test
    public void disabledTimesStayOpenForARetryWhenTheSaveIsRefused() throws Exception {
        // Set on the platform before login, so the app loads network-only alerts for this device.
        platform(DEVICE, "SETTING_NOTIFICATION_TYPE_SET", ",\"receiveType\":2"); // network only
        openTab(GUARDIAN, DEVICE);
        TimeQuantumActivity times = open(R.id.RL_time_quantum, TimeQuantumActivity.class);
        ListView list = (ListView) times.findViewById(R.id.time_quantum_list);
        times.findViewById(R.id.set_time_quantum_time_add).performClick();
        pickTimes(18, 20);
        waitFor("added", () -> list.getAdapter().getCount() == 3);

        // a platform that does not know the device refuses the save
        JobTestSupport.startPlatform(new File(getClass().getResource("/settings-seed.json").toURI()).getPath());
        times.findViewById(R.id.headBar_operation).performClick();
        // The refusal is found as any showing dialog whose context wraps this screen, since a
        // dialog's context is a ContextWrapper around the activity it belongs to.
        waitFor("the refusal", () -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == times));
        // After the refusal the screen stays open with its three rows, so the same save can be
        // tapped again.
        assertFalse(times.isFinishing());
        // Without the seed the platform knows DEVICE again, and the retried save goes through with
        // all three ranges and the unchanged week value 31.
        JobTestSupport.startPlatform(null);
        times.findViewById(R.id.headBar_operation).performClick();
        waitFor("saved", times::isFinishing);
        assertEquals("31#08:00-11:30#14:00-17:00#18:00-20:00",
                platform(DEVICE, "SETTING_TIMEQUANTUM_TYPE_INQUIRE", "").get("disableTime").getAsString());
    }

    @Test
    public void closingTheHomeScreenEndsTheSettingsRefresh() throws Exception {
        JobTestSupport.handset(GUARDIAN);
        Activity login = JobTestSupport.typeLogin(DEVICE, "123456");
        waitFor("Main", () -> shadowOf(login).peekNextStartedActivity() != null);
        // The controller is built here from the Intent the login started, not with next, so the
        // test can pause, stop and destroy the home screen itself.
        ActivityController<Main> home = Robolectric.buildActivity(Main.class, shadowOf(login).getNextStartedActivity()).setup();
        main = home.get();
        waitFor("configs", () -> GalbsAllData.getAppConfig() != null);
        // Threads are listed before the tab opens so the new one can be told apart; a
        // java.util.Timer names its thread starting with "Timer", and findFirst().get() throws if
        // the tab starts none.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        showTab(3);
        Thread refresh = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer") && !before.contains(t)).findFirst().get();
        home.pause().stop().destroy();
        // Destroying the home screen must end that thread within ten seconds.
        refresh.join(10000);
        assertFalse(refresh.isAlive());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoTakenByTheDeviceIsPushedShownRenamedAndDeleted() throws Exception {
        openTab(GUARDIAN, DEVICE);
        // The service is built from the last Intent started on the application, created, and given
        // one start command with flags 0 and start id 1; stop() destroys it.
        kernel = Robolectric.buildService(KernelService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        ActivityPhoto photos = open(R.id.RL_photo, ActivityPhoto.class);
        ListView list = (ListView) photos.findViewById(R.id.photo_list_view);
        // The photo button brings one pushed photo into the list, titled new_photo followed by 1.
        photos.findViewById(R.id.photo_img_bt).performClick();
        waitFor("pushed photo", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(s(R.string.new_photo) + "1", text(row, R.id.photo_title_tv));

        list.performItemClick(row, 0, 0);
        ActivityDisplayPhoto shown = next(photos, ActivityDisplayPhoto.class);
        ImageView image = (ImageView) shown.findViewById(R.id.photo);
        // Native graphics mode gives the bitmap real pixels, so the shown photo is checked by the
        // colour of pixel (10, 10).
        waitFor("the seed's photo colour", () -> ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(10, 10) == 0xff4a7fb5);
        // Renaming from the display screen changes both the list row and that screen's title.
        shown.findViewById(R.id.headBar_operation).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg_inpute_flt)).setText("Garden");
        sure();
        waitFor("renamed", () -> "Garden".equals(text(list.getAdapter().getView(0, null, list), R.id.photo_title_tv)));
        assertEquals("Garden", text(shown.getWindow().getDecorView(), R.id.headBar_title));

        // A fresh row's delete icon and one confirmation remove the photo; the count is checked at
        // once, without a wait.
        list.getAdapter().getView(0, null, list).findViewById(R.id.photo_del_img).performClick();
        sure();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void factoryResetFromTheTabRestoresTheDeviceSettings() throws Exception {
        openTab(GUARDIAN, DEVICE);
        // Power mode is set to 3 directly on the platform, so the reset has a value to undo.
        platform(DEVICE, "SETTING_POWER_MODE_SET", ",\"powerMode\":3");
        tab.findViewWithTag("reset_device").performClick();
        ResetActivity reset = next(main, ResetActivity.class);
        ((EditText) reset.findViewById(R.id.reset_check_fet)).setText("123456");
        reset.findViewById(R.id.reset_chekc_fbt).performClick();
        waitDialog(R.id.message, R.string.reset_device_success);
        // The reset puts power mode back to 1, which the tab shows as balance mode, as for DEVICE
        // at the start of the power-mode test.
        assertEquals(1, held(DEVICE, "SETTING_POWER_MODE_INQUIRE", "powerMode"));
        sure();
        waitFor("configs reloaded", () -> GalbsAllData.getAppConfig() != null);
        // Moving to another tab and back makes the settings tab read the device again; the hint is
        // then waited on in the tab view taken in openTab.
        showTab(0);
        showTab(3);
        waitFor("read back", () -> s(R.string.mode_power_balance).equals(text(tab, R.id.hint)));
    }

    @Test
    public void smsModeResetKeepsItsScreenUntilTheResultIsConfirmed() throws Exception {
        // settings-seed.json's device 13800138003 is in SMS-only mode, so after its SMS
        // confirmation the reset is texted as DEVICES_RESET_FACTRORY_DEFALTS.
        JobTestSupport.startPlatform(new File(getClass().getResource("/settings-seed.json").toURI()).getPath());
        openTab(GUARDIAN, "13800138003");
        tab.findViewWithTag("reset_device").performClick();
        ResetActivity reset = next(main, ResetActivity.class);
        ((EditText) reset.findViewById(R.id.reset_check_fet)).setText("123456");
        reset.findViewById(R.id.reset_chekc_fbt).performClick();
        waitDialog(R.id.sms_content_tv, R.string.send_cmd_sms_info_for_sms_mode);
        sure();
        assertEquals("DEVICES_RESET_FACTRORY_DEFALTS", sms().getText());
        waitDialog(R.id.message, R.string.reset_device_success);
        // The success dialog is left unconfirmed, and the reset screen stays open meanwhile.
        assertFalse(reset.isFinishing());
    }

    @Test
    public void aCommandForADeviceThePlatformNoLongerKnowsFails() throws Exception {
        openTab(GUARDIAN, DEVICE);
        JobTestSupport.stopPlatform();
        // Restarted from update-seed.json, the platform holds no devices, so the find confirmed
        // below ends in the failure dialog.
        JobTestSupport.startPlatform(new File(getClass().getResource("/update-seed.json").toURI()).getPath()); // no devices
        click(R.id.RL_find_device);
        sure();
        waitDialog(R.id.message, R.string.find_device_fail);
    }

    @Test
    public void onlyTheMainGuardianChangesSettings() throws Exception {
        // 13900139002 logs in for DEVICE but is not its main guardian: the sleep switch and the
        // reset are both refused with the same toast.
        openTab("13900139002", DEVICE);
        click(R.id.set_sleep);
        assertEquals(s(R.string.not_main_guaridan_hint), toast());
        tab.findViewWithTag("reset_device").performClick();
        ResetActivity reset = next(main, ResetActivity.class);
        // Clears the sleep switch's toast so the check after the reset cannot pass on it.
        ShadowToast.reset();
        ((EditText) reset.findViewById(R.id.reset_check_fet)).setText("123456");
        reset.findViewById(R.id.reset_chekc_fbt).performClick();
        assertEquals(s(R.string.not_main_guaridan_hint), toast());
        // After both refused attempts, the platform still holds isSleep 1.
        assertEquals(1, held(DEVICE, "HEALTH_SLEEP_SETTINT_INQUIRE", "isSleep"));
    }
}
