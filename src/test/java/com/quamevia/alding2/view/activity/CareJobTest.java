/*
 * Exercises Main's care tab, its weather, the container at cell 1 and the schedule list, through
 * tab taps, the add dialog and the two schedule editors. The fields editing, edited and list are
 * shared by open() and save(): open() remembers the intent Main started, the item it handed over
 * and the list, and save() uses them to feed the editor's result back to Main and to wait for a
 * rebuilt list, so save() must follow open() on the same instance. Each test deletes the weather
 * file and starts the platform afresh; the service is destroyed, when one was built, before the
 * platform stops.
 */
package com.quamevia.alding2.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevia.alding2.JobTestSupport;
import com.quamevia.alding2.R;
import com.quamevia.alding2.entity.GalbsAllData;
import com.quamevia.alding2.service.KernelService;
import com.quamevia.commons.DateFormats;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;
import java.util.concurrent.Callable;

// The care tab (Main's tab 1) against the default seed (stubs/seed.json: the first device, in Beijing, has the
// schedules Medicine 8:0 and Walk 16:30 on days 1, 3 and 5) and, offline, offline-seed.json.
@RunWith(RobolectricTestRunner.class)
public class CareJobTest {
    /**
     * The intent open() saw Main start, handed back to Main with the editor's result in save().
     */
    private Intent editing;
    /**
     * Compared by identity in save() to tell when the list has been rebuilt.
     */
    private Object edited;
    /**
     * The list open() used, which save() polls.
     */
    private ListView list;
    private ServiceController<KernelService> service;

    @Before
    public void platform() throws Exception {
        // Deleted before the platform starts, so weather left by an earlier test cannot appear
        // before the push.
        RuntimeEnvironment.getApplication().deleteFile("weather_data.xml");
        JobTestSupport.startPlatform(null);
    }

    @After
    public void stop() throws Exception {
        if (service != null) service.destroy();
        JobTestSupport.stopPlatform();
    }

    static Main careTab(Main main) {
        // Main's grid cell 1 is the care tab; the tap comes from HealthJobTest.
        HealthJobTest.tap(main, R.id.menu_grid, 1);
        return main;
    }

    // The schedule page once it lists the given rows ("title  time", as the platform now holds them).
    static ListView schedules(Main main, final String... rows) throws Exception {
        // Cell 2 of the care grid is the schedule page.
        HealthJobTest.tap(main, R.id.care_menu_grid, 2);
        final ListView list = (ListView) main.findViewById(R.id.schedule_list);
        JobTestSupport.waitFor(rows.length + " schedules", new Callable<Boolean>() {
            public Boolean call() {
                // A row given as null accepts any text, so only the count is fixed: three nulls
                // wait for any three rows.
                boolean same = list.getAdapter().getCount() == rows.length;
                for (int i = 0; same && i < rows.length; i++) {
                    // getView with no view to reuse builds the row afresh from the adapter's
                    // current data; rows must be TextViews for the cast.
                    same = rows[i] == null || rows[i].equals(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
                }
                return same;
            }
        });
        return list;
    }

    // The add button's dialog: a name, then BUTTON_POSITIVE (daily) or BUTTON_NEGATIVE (one-time).
    private static void add(Main main, String name, int kind) {
        // The add button opens an alert dialog whose title field takes the name.
        main.findViewById(R.id.BT_schedule_add).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.ET_title)).setText(name);
        dialog.getButton(kind).performClick();
    }

    private <T extends Activity> T open(Main main, ListView list, int row, Class<T> editor) throws Exception {
        this.list = list;
        // Kept as the exact object so save() can tell when it has been replaced.
        edited = list.getAdapter().getItem(row);
        list.performItemClick(list.getChildAt(row), row, row);
        // peek leaves the intent queued, so JobTestSupport.next can still take it.
        editing = shadowOf(main).peekNextStartedActivity();
        return JobTestSupport.next(main, editor);
    }

    // Taps the editor's button and, once the platform took the change, hands its result back as Android would and
    // waits for the list read back (the editor changed the very item it was handed, which Android would have copied).
    private void save(Main main, final Activity editor, int button) throws Exception {
        editor.findViewById(button).performClick();
        JobTestSupport.waitFor("the change", new Callable<Boolean>() {
            public Boolean call() {
                // The editor finishes only after the platform took the change.
                return editor.isFinishing();
            }
        });
        // receiveResult delivers the editor's result code and intent to Main's onActivityResult
        // under the intent Main started with.
        shadowOf(main).receiveResult(editing, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        JobTestSupport.waitFor("the list read back", new Callable<Boolean>() {
            public Boolean call() {
                // Done once no item is the same object as the one handed to the editor; identity,
                // not equals, so a rebuilt list with equal contents still counts.
                for (int i = 0; i < list.getAdapter().getCount(); i++) if (list.getAdapter().getItem(i) == edited) return false;
                return true;
            }
        });
    }

    private static boolean day(Activity editor, int id) {
        // Each weekday is a checkable button in the editor.
        return ((CompoundButton) editor.findViewById(id)).isChecked();
    }

    private static void toast(final int text) throws Exception {
        JobTestSupport.waitFor("toast", new Callable<Boolean>() {
            public Boolean call() {
                // showedToast looks at every toast shown so far, not only the latest.
                return ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(text));
            }
        });
    }

    @Test
    public void careTabSwitchesWeatherStockAndSchedule() throws Exception {
        Main main = careTab(JobTestSupport.login());
        assertTrue(main.findViewById(R.id.today_weather).isShown());
        // Cell 1 shows the fragment container and hides the weather.
        HealthJobTest.tap(main, R.id.care_menu_grid, 1);
        assertTrue(main.findViewById(R.id.fragmentContainer).isShown());
        assertFalse(main.findViewById(R.id.today_weather).isShown());
        // Cell 2 swaps the container for the schedule list once the seed's two schedules load.
        schedules(main, "Medicine  8:0", "Walk  16:30");
        assertTrue(main.findViewById(R.id.schedule_list).isShown());
        assertFalse(main.findViewById(R.id.fragmentContainer).isShown());
    }

    @Test
    public void weatherOfTheDevicesPlaceIsPushedShownAndCachedForTheNextVisit() throws Exception {
        Main main = JobTestSupport.login();
        // startCommand(0, 1) also runs onStartCommand with no flags and start id 1, which the
        // weather push needs.
        service = Robolectric.buildService(KernelService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        careTab(main);
        final TextView city = (TextView) main.findViewById(R.id.today_weather);
        JobTestSupport.waitFor("the weather push", new Callable<Boolean>() {
            public Boolean call() {
                return city.getText().length() > 0;
            }
        });
        // The city and forecast must match what the seed holds for the device's place.
        assertEquals("北京", city.getText().toString());
        assertEquals("26 ~ 15℃", ((TextView) main.findViewById(R.id.TV_today_temparature)).getText().toString());
        assertEquals(main.getString(R.string.weather_good), ((TextView) main.findViewById(R.id.TV_qir_quality)).getText());
        assertEquals("小雨", ((TextView) main.findViewById(R.id.TV_twoday_cloud)).getText().toString());
        // Stops the platform so the next screen can only show cached weather.
        JobTestSupport.stopPlatform();
        // A fresh Main still shows the city with no platform running, so it came from the cache.
        Main again = careTab(Robolectric.buildActivity(Main.class).setup().get());
        assertEquals("北京", ((TextView) again.findViewById(R.id.today_weather)).getText().toString());
    }

    @Test
    public void addAndChangeARepeatingSchedule() throws Exception {
        Main main = careTab(JobTestSupport.login());
        schedules(main, "Medicine  8:0", "Walk  16:30");
        add(main, "Exercise", DialogInterface.BUTTON_POSITIVE);
        // Three rows of any title; position 2 is the one just added.
        ListView list = schedules(main, null, null, null);
        ActivityPeriodScheduleEdit edit = open(main, list, 2, ActivityPeriodScheduleEdit.class);
        // A new daily schedule comes with Monday and Sunday set.
        assertTrue(day(edit, R.id.monday) && day(edit, R.id.sunday));
        ((EditText) edit.findViewById(R.id.ET_schedule_name)).setText("Morning walk");
        ((EditText) edit.findViewById(R.id.ET_hour)).setText("7");
        ((EditText) edit.findViewById(R.id.ET_minute)).setText("45");
        ((CompoundButton) edit.findViewById(R.id.sunday)).setChecked(false);
        // The editor edits the item Main handed it; save() waits for the list to be read back.
        save(main, edit, R.id.BT_modfiy);
        schedules(main, "Medicine  8:0", "Walk  16:30", "Morning walk  7:45");
        edit = open(main, list, 2, ActivityPeriodScheduleEdit.class);
        // Reopened, the untouched Saturday stays set while the cleared Sunday stays off.
        assertTrue(day(edit, R.id.saturday) && !day(edit, R.id.sunday));
    }

    @Test
    public void addAndChangeAOneTimeSchedule() throws Exception {
        Main main = careTab(JobTestSupport.login());
        schedules(main, "Medicine  8:0", "Walk  16:30");
        add(main, "Doctor", DialogInterface.BUTTON_NEGATIVE);
        ListView list = schedules(main, null, null, null);
        ActivityOnceScheduleEdit edit = open(main, list, 2, ActivityOnceScheduleEdit.class);
        EditText day = (EditText) edit.findViewById(R.id.ET_alarm_day);
        // A new one-time schedule defaults to today in validDateFormat.
        assertEquals(DateFormats.validDateFormat.format(new Date()), day.getText().toString());
        day.setText("2030-01-02");
        ((EditText) edit.findViewById(R.id.ET_hour)).setText("9");
        ((EditText) edit.findViewById(R.id.ET_minute)).setText("30");
        save(main, edit, R.id.BT_modfiy);
        schedules(main, "Medicine  8:0", "Walk  16:30", "Doctor  9:30");
        edit = open(main, list, 2, ActivityOnceScheduleEdit.class);
        // The chosen day survives the save and read-back.
        assertEquals("2030-01-02", ((EditText) edit.findViewById(R.id.ET_alarm_day)).getText().toString());
    }

    @Test
    public void scheduleRules() throws Exception {
        Main main = careTab(JobTestSupport.login());
        ListView list = schedules(main, "Medicine  8:0", "Walk  16:30");
        // An empty name is refused with a toast.
        add(main, "", DialogInterface.BUTTON_POSITIVE);
        toast(R.string.input_schedule_error);
        // A one-time schedule named like an existing one is refused.
        add(main, "Walk", DialogInterface.BUTTON_NEGATIVE);
        toast(R.string.add_schedule_temp_failure);
        // A repeating schedule with no day left opens again (period 0).
        ActivityPeriodScheduleEdit edit = open(main, list, 1, ActivityPeriodScheduleEdit.class);
        for (int id : new int[] {R.id.monday, R.id.wednesday, R.id.friday}) ((CompoundButton) edit.findViewById(id)).setChecked(false);
        // Adds one minute, taking 16:30 to 16:31, so the saved change shows in the list.
        edit.findViewById(R.id.IV_add_minute).performClick();
        save(main, edit, R.id.BT_modfiy);
        edit = open(main, schedules(main, "Medicine  8:0", "Walk  16:31"), 1, ActivityPeriodScheduleEdit.class);
        // All three seed days stay cleared when reopened.
        assertFalse(day(edit, R.id.monday) || day(edit, R.id.wednesday) || day(edit, R.id.friday));
        for (String name : new String[] {"A", "B", "C", "D"}) add(main, name, DialogInterface.BUTTON_POSITIVE);
        // Two seeded plus four added makes six rows, the limit.
        schedules(main, null, null, null, null, null, null);
        main.findViewById(R.id.BT_schedule_add).performClick();
        // A seventh add is refused with a toast.
        toast(R.string.schedule_not_outnumber_6);
    }

    @Test
    public void aClearedTimeIsReportedAndNotSent() throws Exception {
        Main main = careTab(JobTestSupport.login());
        ActivityPeriodScheduleEdit edit = open(main, schedules(main, "Medicine  8:0", "Walk  16:30"), 1, ActivityPeriodScheduleEdit.class);
        ((EditText) edit.findViewById(R.id.ET_minute)).setText("");
        // Saving with a cleared minute is refused with a toast.
        edit.findViewById(R.id.BT_modfiy).performClick();
        toast(R.string.please_choice_time);
        // The editor stays open, so no change was sent.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void offlineDeviceGetsNoWeather() throws Exception {
        // Restarts the platform on a seed whose device is offline.
        JobTestSupport.startPlatform(new File(getClass().getResource("/offline-seed.json").toURI()).getPath());
        Main main = JobTestSupport.login();
        // The app config arrives only over the network, so this wait shows the platform has
        // answered before the care tab opens.
        JobTestSupport.waitFor("the app config (net only)", new Callable<Boolean>() {
            public Boolean call() {
                return GalbsAllData.getAppConfig() != null;
            }
        });
        careTab(main);
        final String offline = main.getString(R.string.user_offline_please_try_later);
        JobTestSupport.waitFor("the offline alert", new Callable<Boolean>() {
            public Boolean call() {
                // Any shown dialog whose message view carries the offline text counts.
                for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                    TextView message = (TextView) d.findViewById(R.id.message);
                    if (message != null && offline.equals(message.getText().toString())) return true;
                }
                return false;
            }
        });
    }
}
