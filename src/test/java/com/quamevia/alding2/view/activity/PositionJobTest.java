/*
 * Exercises the position features reached from the home screen (the Baidu map tab, locate now, the
 * fences list, today's track with its history) and the refusals when a feature is missing from the
 * hardware config or the handset is not a guardian. Every test runs against a platform seeded from
 * stubs/seed.json, or from a modified copy that seed writes under target. The static helpers
 * start, end, seed, home and text share the static kernel field, so other tests can reuse the same
 * setup and teardown. home logs in, creates the push service and waits for both configs, and every
 * test that taps a feature button starts from it.
 */
package com.quamevia.alding2.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.cengalabs.flatui.views.FlatEditText;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quamevia.alding2.JobTestSupport;
import com.quamevia.alding2.R;
import com.quamevia.alding2.dao.Track;
import com.quamevia.alding2.entity.GalbsAllData;
import com.quamevia.alding2.service.KernelService;
import com.quamevia.alding2.utils.CoordinateConverter;
import com.quamevia.alding2.utils.MapUtils;
import com.quamevia.alding2.view.gmap.ShareLocationGMapActivity;
import com.quamevia.cloud.push.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

// The position tab (Baidu), locate now, fences and today's track, from the launcher; their refusals.
@RunWith(RobolectricTestRunner.class)
public class PositionJobTest {
    /** The seed device's last fix and the first place on its route. */
    public static final String FIX = "Dongcheng, Beijing, Wangfujing Street 1";
    /**
     * Static because the static end must reach the service that home created.
     */
    private static ServiceController<KernelService> kernel;

    /** The handset's clock shows the wall time (the stand-in dates fixes by it); then the stand-in starts. */
    public static void start(String seed) throws Exception {
        // Aligns the device clock with Date, so the app's dates and this test's DateUtils.isToday
        // checks fall on the same day.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        PushManager.getInstance().stop(); // no earlier test's channel takes this one's pushes
        JobTestSupport.startPlatform(seed);
    }

    @Before
    public void platform() throws Exception {
        // A null seed starts the platform with its default data.
        start(null);
    }

    @After
    public void stop() throws Exception {
        end();
    }

    public static void end() throws Exception {
        if (kernel != null) kernel.destroy();
        // Cleared so a later end call does not destroy the same controller twice.
        kernel = null;
        JobTestSupport.stopPlatform();
    }

    static JsonObject device() throws Exception {
        // Re-reads the default seed file on every call, relative to the working directory, and
        // returns the first device's entry.
        return JsonParser.parseReader(new FileReader("stubs/seed.json")).getAsJsonObject()
                .getAsJsonObject("devices").getAsJsonObject("13800138001");
    }

    /** The default seed with values of its first device (or of one of its objects) changed. */
    public static String seed(String object, Object... keyValues) throws Exception {
        // keyValues alternate name and value, each value must be a Number, and an odd count throws
        // at keyValues[i + 1]; addProperty replaces the existing value. With a null object the
        // device entry itself is changed, otherwise its nested object is. The file name uses only
        // the first key, so seed("hardware", "ssdw", 0, "ssgj", 0) writes target/seed-ssdw.json
        // with both flags set to 0.
        JsonObject seed = JsonParser.parseReader(new FileReader("stubs/seed.json")).getAsJsonObject();
        JsonObject changed = seed.getAsJsonObject("devices").getAsJsonObject("13800138001");
        changed = object == null ? changed : changed.getAsJsonObject(object);
        for (int i = 0; i < keyValues.length; i += 2) changed.addProperty((String) keyValues[i], (Number) keyValues[i + 1]);
        String path = "target/seed-" + keyValues[0] + ".json";
        FileWriter out = new FileWriter(path);
        out.write(seed.toString());
        out.close();
        return path;
    }

    /** Logs in, runs the push channel's service as Android starts it, waits for the device's configs. */
    public static Main home() throws Exception {
        Main main = JobTestSupport.login();
        // Only create() is called here, with no start command.
        kernel = Robolectric.buildService(KernelService.class).create();
        JobTestSupport.waitFor("configs", new Callable<Boolean>() {
            public Boolean call() {
                // The feature buttons are tapped only after both configs have arrived, so a tap
                // cannot be handled before the config replies.
                return GalbsAllData.getHdConfig() != null && GalbsAllData.getAppConfig() != null;
            }
        });
        return main;
    }

    public static String text(View root, int id) {
        // A null root yields an empty string, so a polling condition can run before the info view
        // exists; otherwise the id must name a TextView.
        return root == null ? "" : ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void baiduTabShowsLastFixAndFences() throws Exception {
        Main main = home();
        final PositionFragment tab = (PositionFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // The map comes from the Baidu SupportMapFragment added under the tag map_position.
        final BaiduMap map = ((SupportMapFragment) main.getSupportFragmentManager().findFragmentByTag("map_position")).getBaiduMap();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the refresh after resume
        JobTestSupport.waitFor("last fix", new Callable<Boolean>() {
            public Boolean call() {
                // One overlay, the fence circle checked below, and the info view showing the
                // seed's last address.
                return map.overlays.size() == 1 && text(tab.infoView, R.id.map_mark_position_text).equals(FIX);
            }
        });
        // The info window sits at the seed's coordinates after CoordinateConverter, compared to
        // within 1e-9 degrees.
        assertEquals(CoordinateConverter.toLatLng(39.9150, 116.4040).latitude, map.infoWindow.position.latitude, 1e-9);
        assertEquals(800, ((CircleOptions) map.overlays.get(0)).radius);
        assertEquals("76%", text(main.getWindow().getDecorView(), R.id.map_mark_battery_vol));
    }

    @Test
    public void locateNowShowsPushedFix() throws Exception {
        Main main = home();
        // Locate now opens PositionActivity, which must show a freshly pushed fix: its address
        // carries a (GPS) suffix and its coordinates differ from the stored fix's, which tells it
        // apart from the stored one.
        main.findViewById(R.id.dw_img).performClick();
        final PositionActivity locate = JobTestSupport.next(main, PositionActivity.class);
        final BaiduMap map = locate.mapFragment.getBaiduMap();
        JobTestSupport.waitFor("pushed fix", new Callable<Boolean>() {
            public Boolean call() {
                return map.overlays.size() == 1 && text(locate.markerView, R.id.map_mark_position_text).equals(FIX + "(GPS)");
            }
        });
        assertEquals(CoordinateConverter.toLatLng(39.9151, 116.4039).longitude, map.infoWindow.position.longitude, 1e-9);
        assertEquals("76%", text(locate.markerView, R.id.map_mark_battery_vol));
    }

    @Test
    public void fencesListTheDevicesFences() throws Exception {
        Main main = home();
        main.findViewById(R.id.ele_fence_img).performClick();
        final FencesActivity fences = JobTestSupport.next(main, FencesActivity.class);
        final ListView list = (ListView) fences.findViewById(R.id.fences_list);
        JobTestSupport.waitFor("fences", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        // A row joins latitude, longitude, two spaces, the radius and the meters string; the
        // seed's one fence gives its coordinates and 800.
        assertEquals("39.915, 116.404  800" + fences.getString(R.string.meters), list.getAdapter().getItem(0));
    }

    @Test
    public void todaysTrackAfterTheCheckThenAFixOnTheMap() throws Exception {
        Main main = home();
        main.findViewById(R.id.track_img).performClick();
        TrackCheckActivity check = JobTestSupport.next(main, TrackCheckActivity.class);
        FlatEditText pwd = (FlatEditText) check.findViewById(R.id.track_check_fet);
        // A wrong password keeps the check screen open with an error toast; only the right one
        // opens TrackActivity.
        pwd.setText("654321");
        check.findViewById(R.id.track_chekc_fbt).performClick();
        assertEquals(check.getString(R.string.input_password_error), ShadowToast.getTextOfLatestToast());
        pwd.setText("123456");
        check.findViewById(R.id.track_chekc_fbt).performClick();
        final TrackActivity track = JobTestSupport.next(check, TrackActivity.class);
        // The track map is a Google Maps SupportMapFragment under the tag map_track_today.
        final GoogleMap map = ((com.google.android.gms.maps.SupportMapFragment) track.getSupportFragmentManager()
                .findFragmentByTag("map_track_today")).getMap();
        // the seed's fixes of today, oldest first, then the latest again for its marker with the info window
        final List<LatLng> today = new ArrayList<LatLng>();
        for (JsonElement e : device().getAsJsonArray("tracks")) {
            JsonObject fix = e.getAsJsonObject();
            // Each seeded fix is placed ago minutes before now; for example, an ago of 90 is
            // 5,400,000 ms earlier, and the fix counts only if that instant is still today, so the
            // expected list depends on the time of day the test runs.
            if (DateUtils.isToday(new Date().getTime() - fix.get("ago").getAsInt() * 60000L)) {
                today.add(MapUtils.toLatLng(fix.get("lat").getAsDouble(), fix.get("lon").getAsDouble()));
            }
        }
        if (!today.isEmpty()) today.add(today.get(today.size() - 1));
        JobTestSupport.waitFor("today's track", new Callable<Boolean>() {
            public Boolean call() {
                // With no fix today the app shows the empty-track toast instead of markers;
                // otherwise the marker count and the info window's address must both match.
                return today.isEmpty() ? track.getString(R.string.get_track_empty).equals(ShadowToast.getTextOfLatestToast())
                        : map.markers.size() == today.size() && text(map.infoWindow, R.id.map_mark_position_text).equals(FIX);
            }
        });
        List<LatLng> drawn = new ArrayList<LatLng>();
        for (Marker marker : map.markers) drawn.add(marker.position);
        // LatLng equality requires the same positions in the same order as the seed's fixes.
        assertEquals(today, drawn);

        ((GridView) track.findViewById(R.id.track_menu_grid)).performItemClick(null, 1, 1);
        JobTestSupport.waitFor("history", new Callable<Boolean>() {
            public Boolean call() {
                ListView history = (ListView) track.findViewById(R.id.track_history_list);
                // The seed yields four history entries, whatever today's fixes are.
                return history != null && history.getAdapter().getCount() == 4;
            }
        });
        ListView history = (ListView) track.findViewById(R.id.track_history_list);
        Track newest = (Track) history.getAdapter().getItem(0);
        assertEquals(FIX, newest.getLocation());
        // Tapping the newest entry opens the shared-location map, whose marker, title and head bar
        // must come from that entry.
        history.performItemClick(null, 0, 0);
        ShareLocationGMapActivity shared = JobTestSupport.next(track, ShareLocationGMapActivity.class);
        assertEquals(FIX, shared.marker.title);
        assertEquals(MapUtils.toLatLng(39.9150, 116.4040), shared.marker.position);
        assertEquals(newest.getFormatDate(), text(shared.getWindow().getDecorView(), R.id.headBar_title));
    }

    @Test
    public void unsupportedFeaturesAreRefused() throws Exception {
        // With ssdw and ssgj set to 0 in the hardware object, all three feature buttons refuse
        // below.
        start(seed("hardware", "ssdw", 0, "ssgj", 0));
        Main main = home();
        main.findViewById(R.id.dw_img).performClick();
        assertEquals(main.getString(R.string.no_support_ddsw), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.ele_fence_img).performClick();
        assertEquals(main.getString(R.string.no_support_wljh), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.track_img).performClick();
        assertEquals(main.getString(R.string.no_support_ssgj), ShadowToast.getTextOfLatestToast());
        // None of the refused taps may start an activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void locateNowNeedsAGuardian() throws Exception {
        // home() is not used here because it logs in from the default handset; this handset logs
        // in to the same device without being its guardian.
        JobTestSupport.handset("13700137000");
        Main main = JobTestSupport.next(JobTestSupport.typeLogin("13800138001", "123456"), Main.class);
        JobTestSupport.waitFor("configs", new Callable<Boolean>() {
            public Boolean call() {
                // Only the app config is awaited before the tap.
                return GalbsAllData.getAppConfig() != null;
            }
        });
        main.findViewById(R.id.dw_img).performClick();
        assertEquals(main.getString(R.string.no_guardian_warning), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
