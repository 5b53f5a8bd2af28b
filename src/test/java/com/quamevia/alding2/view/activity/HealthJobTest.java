/*
 * Drives the health tab under Robolectric against the default seed's platform. After login, the
 * third menu tile shows a list of three rows, blood, temperature and pedometer, and each row opens
 * a history screen with four period tabs. Blood and temperature rows also have an add button. Tab
 * pages are fragments inside one container, so helpers find a tab's rows by the order its page was
 * first shown. inPeriods recomputes the expected counts from each reading's age in minutes, so the
 * assertions hold whatever the current date. The platform starts before each test and stops after
 * it; refusalsAndFailures stops it early on purpose.
 */
package com.quamevia.alding2.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevia.alding2.JobTestSupport;
import com.quamevia.alding2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

// The health tab and its screens against the default seed (stubs/seed.json, first device).
@RunWith(RobolectricTestRunner.class)
public class HealthJobTest {
    @Before
    public void platform() throws Exception {
        JobTestSupport.startPlatform(null);
    }

    @After
    public void stop() throws Exception {
        JobTestSupport.stopPlatform();
    }

    /**
     * The child view may be null if the grid is not laid out. Idling the main looper afterwards
     * runs whatever the click posted, so the tab or screen has switched before the caller reads
     * it.
     */
    static void tap(Activity a, int grid, int position) {
        AdapterView<?> g = (AdapterView<?>) a.findViewById(grid);
        g.performItemClick(g.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    // The rows a history tab lists once the platform answered (child: the tab's fragment, in the order first shown).
    static String[] rows(Activity a, int child) throws Exception {
        // Each tab's page is added to the container when first shown, so child is the order of
        // first showing, not the tab index. Tapping tab 2 straight after the default tab 0 makes
        // its page child 1.
        final ListView list = (ListView) ((ViewGroup) a.findViewById(R.id.pedometer_fragment)).getChildAt(child)
                .findViewById(R.id.chart);
        JobTestSupport.waitFor("readings", new Callable<Boolean>() {
            public Boolean call() {
                // The list has no adapter until the platform's answer has arrived and been bound.
                return list.getAdapter() != null;
            }
        });
        String[] rows = new String[list.getAdapter().getCount()];
        // The adapter's items are the display strings themselves.
        for (int i = 0; i < rows.length; i++) rows[i] = (String) list.getAdapter().getItem(i);
        return rows;
    }

    static ListView healthTab() throws Exception {
        Main main = JobTestSupport.login();
        // Position 2 in the bottom menu grid is the health tab.
        tap(main, R.id.menu_grid, 2);
        return (ListView) main.findViewById(R.id.healthSum_list);
    }

    static <T extends Activity> T open(ListView rows, int row, Class<T> screen) throws Exception {
        rows.performItemClick(rows.getChildAt(row), row, row);
        // The list's context is the Main screen hosting it, which is the screen that starts the
        // history screen.
        return JobTestSupport.next((Activity) rows.getContext(), screen);
    }

    // How many readings (minutes before the platform started) lie in the last 24 hours, today, this week, this month.
    static int[] inPeriods(int... agos) {
        Calendar day = Calendar.getInstance();
        // Sets midnight today. Milliseconds are left unset, so start times can be up to a second
        // late; the one-second margin below absorbs that.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        Calendar week = (Calendar) day.clone(), month = (Calendar) day.clone();
        // Steps back to Monday: DAY_OF_WEEK is 1 for Sunday, so Sunday goes back (1 + 5) % 7 = 6
        // days, Monday 0 and Wednesday 2.
        week.add(Calendar.DAY_OF_MONTH, -((week.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        month.set(Calendar.DAY_OF_MONTH, 1);
        long now = System.currentTimeMillis();
        // The four starts are in tab order: last 24 hours, today, this week, this month.
        long[] starts = {now - 24 * 3600000L, day.getTimeInMillis(), week.getTimeInMillis(), month.getTimeInMillis()};
        int[] n = new int[4];
        for (int ago : agos) {
            // A reading counts only if it lies more than a second after a period's start. At
            // 10:00, a reading 60 minutes old (9:00) counts for all four periods. One 1500 minutes
            // old (9:00 yesterday) misses the last 24 hours and today, and still counts for the
            // week unless today is Monday.
            for (int i = 0; i < 4; i++) if (now - ago * 60000L > starts[i] + 1000) n[i]++;
        }
        return n;
    }

    @Test
    public void healthTabOpensBloodTemperatureAndPedometer() throws Exception {
        ListView rows = healthTab();
        // Three rows: blood, temperature and pedometer, in that order.
        assertEquals(3, rows.getChildCount());
        open(rows, 0, ActivityBlood.class);
        open(rows, 1, ActivityTemperature.class);
        open(rows, 2, ActivityPedometer.class);
        rows.getChildAt(0).findViewById(R.id.IV_operation).performClick();
        JobTestSupport.next((Activity) rows.getContext(), ActivityBloodAddData.class);
        rows.getChildAt(1).findViewById(R.id.IV_operation).performClick();
        JobTestSupport.next((Activity) rows.getContext(), ActivityTemperatureAddData.class);
        // The pedometer has no manual entry, so its add button is hidden.
        assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.IV_operation).getVisibility());
    }

    @Test
    public void screensShowTheDevicesReadingsPerPeriod() throws Exception {
        ListView rows = healthTab();
        ActivityBlood blood = open(rows, 0, ActivityBlood.class);
        int[] shown = new int[4];
        for (int tab = 0; tab < 4; tab++) {
            // Tabs are tapped in order 0 to 3, so each tab's page is child number tab.
            tap(blood, R.id.pedometer_menu_grid, tab);
            shown[tab] = rows(blood, tab).length;
        }
        // The seed's blood readings are 60, 1500, 4400 and 10000 minutes old. Only the 60-minute
        // one lies in the last 24 hours, and that is the row checked next.
        assertArrayEquals(inPeriods(60, 1500, 4400, 10000), shown);
        assertTrue(rows(blood, 0)[0].endsWith("SBP 128  DBP 82  HR 72"));
        ActivityTemperature temperature = open(rows, 1, ActivityTemperature.class);
        assertEquals(1, rows(temperature, 0).length);
        assertTrue(rows(temperature, 0)[0].endsWith("36.6"));
        ActivityPedometer pedometer = open(rows, 2, ActivityPedometer.class);
        // Tab 2's page is child 1, because tab 0's page was shown first.
        tap(pedometer, R.id.pedometer_menu_grid, 2);
        assertEquals(inPeriods(120, 1560, 3000, 8700)[3], rows(pedometer, 1).length);
    }

    @Test
    public void readingsAddedByHandShowWhereTheReadingsShow() throws Exception {
        ListView rows = healthTab();
        rows.getChildAt(0).findViewById(R.id.IV_operation).performClick();
        ActivityBloodAddData addBlood = JobTestSupport.next((Activity) rows.getContext(), ActivityBloodAddData.class);
        ((EditText) addBlood.findViewById(R.id.ET_sbp)).setText("135");
        ((EditText) addBlood.findViewById(R.id.ET_bdp)).setText("85");
        ((EditText) addBlood.findViewById(R.id.ET_hr)).setText("77");
        addBlood.findViewById(R.id.headBar_operation).performClick();
        // The blood add screen closes at once when the save button is tapped.
        assertTrue(addBlood.isFinishing());
        rows.getChildAt(1).findViewById(R.id.IV_operation).performClick();
        ActivityTemperatureAddData addTemperature = JobTestSupport.next((Activity) rows.getContext(),
                ActivityTemperatureAddData.class);
        ((EditText) addTemperature.findViewById(R.id.ET_temparature)).setText("36.9");
        addTemperature.findViewById(R.id.headBar_operation).performClick();
        Thread.sleep(500); // the screen closes at once; its upload reaches the platform meanwhile
        String[] blood = rows(open(rows, 0, ActivityBlood.class), 0);
        // The hand-added reading must be the last row of the first tab.
        assertTrue(blood[blood.length - 1].endsWith("SBP 135  DBP 85  HR 77"));
        String[] temperature = rows(open(rows, 1, ActivityTemperature.class), 0);
        assertTrue(temperature[temperature.length - 1].endsWith("36.9"));
    }

    // The screen opened again from its intent, on its third tab, then recreated as on a rotation: its tab pages.
    static ViewGroup recreatedPages(Activity screen) {
        // Builds a new instance from the same intent and runs it through setup, independent of the
        // instance opened by the tap.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup();
        // After tab 2 is shown, two pages exist before the recreation: the default tab's page and
        // tab 2's.
        tap(controller.get(), R.id.pedometer_menu_grid, 2);
        controller.recreate();
        return (ViewGroup) controller.get().findViewById(R.id.pedometer_fragment);
    }

    @Test
    public void recreatedScreensShowTheirRestoredPagesOnly() throws Exception {
        ListView rows = healthTab();
        for (ViewGroup pages : new ViewGroup[] {recreatedPages(open(rows, 0, ActivityBlood.class)),
                recreatedPages(open(rows, 1, ActivityTemperature.class)),
                recreatedPages(open(rows, 2, ActivityPedometer.class))}) {
            // Two children means recreation kept the two restored pages instead of adding new ones
            // beside them, and only the first of them is visible.
            assertEquals(2, pages.getChildCount());
            assertEquals(View.VISIBLE, pages.getChildAt(0).getVisibility());
            assertEquals(View.GONE, pages.getChildAt(1).getVisibility());
        }
    }

    @Test
    public void refusalsAndFailures() throws Exception {
        ListView rows = healthTab();
        rows.getChildAt(0).findViewById(R.id.IV_operation).performClick();
        ActivityBloodAddData add = JobTestSupport.next((Activity) rows.getContext(), ActivityBloodAddData.class);
        ((EditText) add.findViewById(R.id.ET_sbp)).setText("135");
        // Only the systolic value is filled, so saving is refused with the empty-field toast and
        // the screen stays open.
        add.findViewById(R.id.headBar_operation).performClick();
        assertFalse(add.isFinishing());
        assertEquals(add.getString(R.string.input_text_not_empty), ShadowToast.getTextOfLatestToast());

        // With the platform stopped, the blood screen's load fails.
        JobTestSupport.stopPlatform();
        open(rows, 0, ActivityBlood.class);
        final String failure = add.getString(R.string.get_blood_failure);
        JobTestSupport.waitFor("failure toast", new Callable<Boolean>() {
            public Boolean call() {
                // showedToast checks every toast shown, not only the latest, so the failure is
                // found even if another toast follows it.
                return ShadowToast.showedToast(failure);
            }
        });
    }
}
