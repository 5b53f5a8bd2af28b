/*
 * Drives the call-center screens and the message center end to end under Robolectric. Most tests
 * log in through JobTestSupport, click from Main into the call-center menu and assert on the
 * activity each click starts, on list rows, dialogs and toasts. Pushes are POSTed as JSON to the
 * local platform's push hook, and the KernelService that login() builds is what delivers them to
 * the screens. The static IMManagerActivity.guardianAdapter and GuardianFragment.selectedPhone
 * outlive a test in the same process, so they are cleared before each one, and the platform is
 * started before and stopped after each test.
 */
package com.quamevia.alding2.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.quamevia.alding2.JobTestSupport;
import com.quamevia.alding2.R;
import com.quamevia.alding2.dao.PupilInfo;
import com.quamevia.alding2.dao.Recording;
import com.quamevia.alding2.dao.impl.AlarmMsgDaoImpl;
import com.quamevia.alding2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.service.KernelService;
import com.quamevia.alding2.view.gmap.ShareLocationGMapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

// The call center's parts (chat, recordings, anti-harassment numbers) and the message center, from the launcher
// against the platform stand-in and its default seed.
@RunWith(RobolectricTestRunner.class)
public class CallCenterJobsTest {
    /**
     * The device's number: every push is addressed to it, voice dialing calls it, and recording
     * files carry it in their names.
     */
    private static final String DEVICE = "13800138001";
    /**
     * Set only by login(), so it stays null in tests that build screens directly.
     */
    private ServiceController<KernelService> kernel;

    @Before
    public void platform() throws Exception {
        // Passing null selects the default seed; CareJobTest passes a seed file's path instead.
        JobTestSupport.startPlatform(null);
        // Tests wait for guardianAdapter to turn non-null as the sign that the guardian list
        // arrived, so a value left by an earlier test would end that wait too early.
        IMManagerActivity.guardianAdapter = null;
        GuardianFragment.selectedPhone = null;
    }

    @After
    public void stop() throws Exception {
        // Guarded because only tests that went through login() have a service to destroy.
        if (kernel != null) kernel.destroy();
        JobTestSupport.stopPlatform();
    }

    // Logs in and runs the service Main starts, so that the platform's pushes arrive.
    private Main login() throws Exception {
        Main main = JobTestSupport.login();
        // Robolectric records a started service without running it, so the intent Main started is
        // taken from the application shadow and the service is built and created from it by hand.
        kernel = Robolectric.buildService(KernelService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
        return main;
    }

    /**
     * Clicks the entry view and returns the activity that click started, as JobTestSupport.next
     * hands it over.
     */
    private static <T extends Activity> T open(Activity from, int entry, Class<T> screen) throws Exception {
        from.findViewById(entry).performClick();
        return JobTestSupport.next(from, screen);
    }

    private <T extends Activity> T callCenter(int entry, Class<T> screen) throws Exception {
        // Each call logs in afresh, then goes Main, call-center image, then the given entry.
        return open(open(login(), R.id.call_center_img, CallCenterActivity.class), entry, screen);
    }

    // The stand-in's hook: queues a push for the device, as the platform does for a guardian's message or an alarm.
    private static void push(String action, String data) throws Exception {
        // One POST per push.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/push").openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        // The body is {"account":DEVICE,"action":action,"data":data}; data is spliced in raw, so
        // callers must pass JSON text such as an object, not a quoted string.
        out.write(("{\"account\":\"" + DEVICE + "\",\"action\":\"" + action + "\",\"data\":" + data + "}").getBytes("UTF-8"));
        out.close();
        // A refused push fails here at once instead of later as a timeout in waitShown.
        assertEquals(200, c.getResponseCode());
    }

    // A visible view under root showing the text, or null.
    private static View shown(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // TextView matches case-insensitively on a contained substring, and ViewGroup searches
        // only VISIBLE children, so text on a hidden tab is not found; the first match is
        // returned.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void waitShown(View root, String text) throws Exception {
        // Polls through JobTestSupport.waitFor, since the platform answers asynchronously.
        JobTestSupport.waitFor(text, () -> shown(root, text) != null);
    }

    private static void waitCount(ListView list, int count) throws Exception {
        JobTestSupport.waitFor(count + " rows", () -> list.getCount() == count);
    }

    // The chat tab on show in IMManagerActivity.
    private static View chatTab(Activity im) {
        // Returns the first VISIBLE child of the tab container, or null when none is, in which
        // case rows and send fail with a NullPointerException.
        ViewGroup tabs = (ViewGroup) im.findViewById(R.id.track_fragment);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (tabs.getChildAt(i).getVisibility() == View.VISIBLE) return tabs.getChildAt(i);
        }
        return null;
    }

    private static View rows(Activity im) {
        return chatTab(im).findViewById(R.id.mb_list);
    }

    private static void send(Activity im, String text) {
        ((EditText) chatTab(im).findViewById(R.id.msg_chat_edit)).setText(text);
        chatTab(im).findViewById(R.id.msg_send_view).performClick();
    }

    private static int side(View rows, String text) {
        // The mask keeps only the relative horizontal bits, so END with CENTER_VERTICAL yields
        // END; a plain LEFT or RIGHT gravity would equal neither START nor END.
        return ((LinearLayout) shown(rows, text).getParent()).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
    }

    private static void tab(Activity screen, int grid, int index) {
        GridView tabs = (GridView) screen.findViewById(grid);
        // getChildAt returns only laid-out children, so the index must be a cell on screen;
        // position and id are both passed as the index.
        tabs.performItemClick(tabs.getChildAt(index), index, index);
        // Runs the work the click posted, so the caller sees the switched tab.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void callCenterOpensEachPart() throws Exception {
        CallCenterActivity center = open(login(), R.id.call_center_img, CallCenterActivity.class);
        // entries and screens are parallel arrays: the i-th entry must start the i-th screen.
        int[] entries = { R.id.center_menu_voice_intercom, R.id.center_menu_recording_monitor, R.id.center_menu_anti_harassment };
        Class<?>[] screens = { IMManagerActivity.class, RecordingMonitorActivity.class, GroupsSetActivity.class };
        for (int i = 0; i < entries.length; i++) {
            center.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass checks exactly
            // the activity its own click started.
            assertEquals(screens[i].getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        }
        // Voice dialing starts no screen of the app but an ACTION_CALL intent for the device's
        // number.
        center.findViewById(R.id.center_menu_voice_dialing).performClick();
        Intent call = shadowOf(center).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + DEVICE, call.getDataString());
    }

    @Test
    public void chatWithAGuardianSendsReceivesAndOpensASharedLocation() throws Exception {
        IMManagerActivity im = callCenter(R.id.center_menu_voice_intercom, IMManagerActivity.class);
        // Chat needs the guardian list loaded before the tab is opened.
        JobTestSupport.waitFor("guardians", () -> IMManagerActivity.guardianAdapter != null);
        // Grid cell 1 is the chat tab.
        tab(im, R.id.track_menu_grid, 1);
        // The head bar's operation button opens the guardian picker dialog.
        im.findViewById(R.id.headBar_operation).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView guardians = (ListView) picker.findViewById(R.id.activity_guardian_list);
        assertEquals(1, guardians.getCount()); // the seed's two guardians less this handset's own number
        // Selects the only row and confirms; the title then changes once the pair is chosen.
        guardians.performItemClick(null, 0, 0);
        picker.findViewById(R.id.dialog_button_sure).performClick();
        TextView title = (TextView) im.findViewById(R.id.headBar_title);
        JobTestSupport.waitFor("title", () -> title.getText().toString().equals("Son and Daughter"));

        send(im, "See you at six");
        // The sent text shows only after it appears in the visible tab's rows.
        waitShown(rows(im), "See you at six");
        // The voicePath of this push carries a latitude and longitude separated by a comma, which
        // the row's share-location button later opens on the map.
        push("CHAT_GUARDIAN_MSG", "{\"phone\":\"13900139002\",\"text\":\"I am here\",\"voicePath\":\"39.9163,116.4102\"}");
        waitShown(rows(im), "I am here");
        // Sent messages sit at the end of the row, received ones at the start.
        assertEquals(Gravity.END, side(rows(im), "See you at six")); // ours
        assertEquals(Gravity.START, side(rows(im), "I am here"));

        ((View) shown(rows(im), "I am here").getParent()).findViewById(R.id.share_location).performClick();
        // googleMap is private, so it is read by reflection from the screen JobTestSupport.next
        // hands over.
        GoogleMap map = ReflectionHelpers.getField(JobTestSupport.next(im, ShareLocationGMapActivity.class), "googleMap");
        // A tolerance of 0.01 degrees leaves room for rounding of the pushed coordinates.
        assertEquals(39.9163, map.cameraTarget.latitude, 0.01);
        assertEquals(116.4102, map.cameraTarget.longitude, 0.01);
    }

    @Test
    public void aMessageFromANonGuardianOpensItsChatButThePlatformRefusesTheReply() throws Exception {
        IMManagerActivity im = callCenter(R.id.center_menu_voice_intercom, IMManagerActivity.class);
        JobTestSupport.waitFor("guardians", () -> IMManagerActivity.guardianAdapter != null);
        tab(im, R.id.track_menu_grid, 1);
        // A message from a number that is not a guardian still opens the chat, and the title names
        // that number.
        push("CHAT_GUARDIAN_MSG", "{\"phone\":\"13900139009\",\"text\":\"Call me back\"}");
        waitShown(rows(im), "Call me back");
        assertEquals("Son and 13900139009", ((TextView) im.findViewById(R.id.headBar_title)).getText().toString());

        send(im, "Who is this?"); // 13900139009 is none of the device's guardians
        // The platform's refusal surfaces as an alert dialog, which can only appear after the
        // round trip.
        JobTestSupport.waitFor("refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Operation failed.", shadowOf(refusal).getMessage().toString());
        // A refused message is never added to the rows.
        assertNull(shown(rows(im), "Who is this?"));
    }

    @Test
    public void aRecordingIsMadeListedAndPlayed() throws Exception {
        RecordingMonitorActivity monitor = callCenter(R.id.center_menu_recording_monitor, RecordingMonitorActivity.class);
        // One tap on the record button makes a recording, which the list then shows under a
        // generated name.
        monitor.findViewById(R.id.recording_img_bt).performClick();
        ListView recordings = (ListView) monitor.findViewById(R.id.recording_list_view);
        waitCount(recordings, 1);
        assertEquals("New recording1", recordings.getAdapter().getItem(0));

        // The shadow's performItemClick fires the list's item listener for position 0.
        shadowOf(recordings).performItemClick(0);
        RecordingPlayActivity play = JobTestSupport.next(monitor, RecordingPlayActivity.class);
        String file = play.recording.getFileUri();
        // Recording files are served by the platform under a name that starts with the device's
        // number.
        assertTrue(file, file.startsWith("http://127.0.0.1:18080/files/recordings-" + DEVICE));
        // ShadowMediaPlayer needs media info registered for a data source before it is prepared;
        // this gives a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(3000, 0));
        play.findViewById(R.id.recoding_play_control_img).performClick();
        // player is a private field, read by reflection to check the shadow's state.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ReflectionHelpers.<android.media.MediaPlayer>getField(play, "player")).getState());
    }

    /**
     * Builds the play screen directly from an intent carrying a Recording, with no login or
     * platform; setup() runs it through create, start and resume.
     */
    private static ActivityController<RecordingPlayActivity> play(String file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordingPlayActivity.class);
        intent.putExtra("PLAY_RECORDING_KEY", new Recording("New recording1", file));
        return Robolectric.buildActivity(RecordingPlayActivity.class, intent).setup();
    }

    @Test
    public void aRecordingPlaysAgainAfterLeavingPlayingOrPaused() {
        String file = "http://127.0.0.1:18080/files/recording.amr";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ActivityController<RecordingPlayActivity> screen = play(file);
        android.media.MediaPlayer player = ReflectionHelpers.getField(screen.get(), "player");
        View control = screen.get().findViewById(R.id.recoding_play_control_img);
        for (int taps : new int[] {1, 2}) { // leaving while it plays, then while it is paused
            // One tap leaves it playing, two leave it paused.
            for (int i = 0; i < taps; i++) control.performClick();
            // A full leave-and-return lifecycle, as pressing Home and coming back would run.
            screen.pause().stop().restart().start().resume();
            // After returning, a single tap must start playback again from either state.
            control.performClick();
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        }
    }

    @Test
    public void aRecordingThatCannotBeReadSaysSoAndStaysStopped() {
        String file = "http://127.0.0.1:18080/files/missing.amr";
        // Makes preparing this data source throw an IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(file), new IOException("not found"));
        RecordingPlayActivity screen = play(file).get();
        screen.findViewById(R.id.recoding_play_control_img).performClick();
        assertEquals(screen.getString(R.string.recording_download_failure), ShadowToast.getTextOfLatestToast());
        // playState stays at 0 after the failed attempt.
        assertEquals(0, screen.playState);
    }

    @Test
    public void antiHarassmentNumbersAreListedAddedChangedAndRemovedButNotTwice() throws Exception {
        GroupsSetActivity groups = callCenter(R.id.center_menu_anti_harassment, GroupsSetActivity.class);
        ListView groupList = (ListView) groups.findViewById(R.id.group_list);
        // The seed holds two groups; each list item shows the group's name with its phone count.
        waitCount(groupList, 2);
        assertEquals("Family (2)", groupList.getAdapter().getItem(0));
        shadowOf(groupList).performItemClick(0);
        GroupsPhonesActivity family = JobTestSupport.next(groups, GroupsPhonesActivity.class);
        ListView phones = (ListView) family.findViewById(R.id.phone_list);

        ActivityAddAntiHarassmentGroupPhone add = open(family, R.id.headBar_operation, ActivityAddAntiHarassmentGroupPhone.class);
        ((EditText) add.findViewById(R.id.ET_name)).setText("Nurse");
        ((EditText) add.findViewById(R.id.ET_phone)).setText("01065288888"); // already in the Doctor group
        add.findViewById(R.id.phone_add_btn).performClick();
        // The duplicate check spans all groups, not only the open one.
        assertEquals("This phone number is already in the list.", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.ET_phone)).setText("13700137000");
        add.findViewById(R.id.phone_add_btn).performClick();
        // Three rows once the platform has accepted the new number.
        waitCount(phones, 3);

        // Position 2 is the number just added.
        shadowOf(phones).performItemClick(2);
        ActivityModifyAntiHarassmentGroupPhone change = JobTestSupport.next(family, ActivityModifyAntiHarassmentGroupPhone.class);
        // Saving with no field changed is refused with a toast and sends nothing.
        change.findViewById(R.id.phone_modify_btn).performClick();
        assertEquals("Nothing was changed.", ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.ET_name)).setText("Nurse Wang");
        change.findViewById(R.id.phone_modify_btn).performClick();
        // Rows read as name, two spaces, then phone.
        waitShown(phones, "Nurse Wang  13700137000");

        phones.getOnItemLongClickListener().onItemLongClick(phones, null, 0, 0); // Son
        // Confirms the deletion dialog the long press opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_sure).performClick();
        waitCount(phones, 2);

        // A fresh activity reloads from the platform, so the checks below see what was saved there
        // rather than the open screen's state.
        GroupsSetActivity again = Robolectric.buildActivity(GroupsSetActivity.class).setup().get(); // what the platform holds
        ListView reloaded = (ListView) again.findViewById(R.id.group_list);
        waitCount(reloaded, 2);
        shadowOf(reloaded).performItemClick(0);
        ListView held = (ListView) JobTestSupport.next(again, GroupsPhonesActivity.class).findViewById(R.id.phone_list);
        assertEquals(2, held.getCount());
        // The original second entry remains, followed by the changed new one; the first was
        // removed.
        assertEquals("Daughter  13900139002", held.getAdapter().getItem(0));
        assertEquals("Nurse Wang  13700137000", held.getAdapter().getItem(1));
    }

    @Test
    public void alarmsShowByKindAndReadingThemClearsTheBadge() throws Exception {
        Main main = login();
        // Two alarms of different kinds for the device.
        push("CARE_SOS", "{\"phone\":\"" + DEVICE + "\",\"text\":\"SOS button pressed\"}");
        push("HEALTH_BLOOD_ALARM", "{\"phone\":\"" + DEVICE + "\",\"text\":\"blood pressure 152/96 mmHg\"}");
        TextView badge = (TextView) main.findViewById(R.id.alarm_count_text);
        // The badge counts unread alarms, so both pushes must arrive before it reads 2.
        JobTestSupport.waitFor("badge", () -> badge.getText().toString().equals("2"));

        // The message center opens on the tab holding the SOS alarm.
        ActivityMsg messages = open(main, R.id.main_system_info_img, ActivityMsg.class);
        View content = messages.findViewById(R.id.pedometer_fragment);
        assertNotNull(shown(content, "SOS button pressed"));
        assertNull(shown(content, "blood pressure 152/96 mmHg"));
        // Showing a tab marks its alarms read, taking the badge from 2 to 1.
        assertEquals("1", badge.getText().toString());
        // Grid cell 2 holds the blood-pressure alarm; reading it leaves nothing unread.
        tab(messages, R.id.pedometer_menu_grid, 2);
        assertNull(shown(content, "SOS button pressed"));
        assertNotNull(shown(content, "blood pressure 152/96 mmHg"));
        // With no unread alarm the badge is hidden rather than showing 0.
        assertEquals(View.GONE, badge.getVisibility());
    }

    // The message center of the current device.
    private static ActivityController<ActivityMsg> messageCenter() {
        // Registers the device locally as the current one, so ActivityMsg opens without logging in
        // or a platform.
        PupilInfo pupil = new PupilInfo(DEVICE, "Grandpa", "", "", true, true, "pw", false, 1, 1, "", "", "", 0);
        PupilInfoDaoImpl.getInstance().addPupil(pupil);
        PupilInfoDaoImpl.getInstance().setCurrPupil(pupil);
        return Robolectric.buildActivity(ActivityMsg.class).setup();
    }

    @Test
    public void aRecreatedMessageCenterShowsOnePage() {
        // recreate() rebuilds the activity as a configuration change would.
        ActivityMsg messages = messageCenter().recreate().get(); // a rotation
        ShadowLooper.idleMainLooper();
        ViewGroup pages = (ViewGroup) messages.findViewById(R.id.pedometer_fragment);
        int shown = 0;
        // Counts the VISIBLE pages; more than one means the rebuilt screen stacked pages.
        for (int i = 0; i < pages.getChildCount(); i++) if (pages.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
        assertEquals(1, shown);
    }

    @Test
    public void theChosenMessageTabStaysAfterStopAndStart() {
        // Alarms written straight to the local store, one of each kind, so no push is needed.
        AlarmMsgDaoImpl.getInstance().addAlarm(DEVICE, RequestType.Action.CARE_SOS.getId(), "SOS button pressed");
        AlarmMsgDaoImpl.getInstance().addAlarm(DEVICE, RequestType.Action.ELETRONIC_FENCE_ALARM.getId(), "left the fences");
        ActivityController<ActivityMsg> controller = messageCenter();
        // Grid cell 1 is the tab holding fence alarms.
        tab(controller.get(), R.id.pedometer_menu_grid, 1);
        controller.pause().stop().restart().start().resume(); // Home and back
        // Runs work the restart posted before the content is read.
        ShadowLooper.idleMainLooper();
        View content = controller.get().findViewById(R.id.pedometer_fragment);
        assertNotNull(shown(content, "left the fences"));
        assertNull(shown(content, "SOS button pressed"));
    }

    @Test
    public void theTabsStillSwitchAfterThePickerIsClosedWithBack() throws Exception {
        JobTestSupport.handset("13700137000"); // none of the device's guardians: the picker lists both
        Main main = JobTestSupport.next(JobTestSupport.typeLogin(DEVICE, "123456"), Main.class);
        IMManagerActivity im = open(open(main, R.id.call_center_img, CallCenterActivity.class),
                R.id.center_menu_voice_intercom, IMManagerActivity.class);
        // The guardian list must arrive before the chat tab is opened.
        JobTestSupport.waitFor("guardians", () -> IMManagerActivity.guardianAdapter != null);
        tab(im, R.id.track_menu_grid, 1);
        TextView title = (TextView) im.findViewById(R.id.headBar_title);
        // With this handset matching no guardian, the chat title shows the handset's number paired
        // with a guardian.
        assertEquals("13700137000 and Son", title.getText().toString());
        im.findViewById(R.id.headBar_operation).performClick();
        // Closes the picker with Back rather than its buttons.
        ShadowDialog.getLatestDialog().onBackPressed();
        tab(im, R.id.track_menu_grid, 0);
        // Switching back to tab 0 must restore that tab's title from the resource array.
        assertEquals(im.getResources().getStringArray(R.array.im_talk_titles)[0], title.getText().toString());
    }
}
