package com.quamevia.alding2.view.gmap;

import static com.quamevia.alding2.view.activity.PositionJobTest.FIX;
import static com.quamevia.alding2.view.activity.PositionJobTest.home;
import static com.quamevia.alding2.view.activity.PositionJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.quamevia.alding2.JobTestSupport;
import com.quamevia.alding2.R;
import com.quamevia.alding2.dao.impl.MsgGroupDaoImpl;
import com.quamevia.alding2.utils.MapUtils;
import com.quamevia.alding2.view.activity.CallCenterActivity;
import com.quamevia.alding2.view.activity.IMManagerActivity;
import com.quamevia.alding2.view.activity.Main;
import com.quamevia.alding2.view.activity.PositionJobTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

// The Google map screens, for a device registered abroad: the position tab, locate now, a location shared in chat.
@RunWith(RobolectricTestRunner.class)
public class GMapJobTest {
    @Before
    public void platform() throws Exception {
        // Every test starts from this seed; the test for a device that cannot locate starts the
        // platform again from another.
        PositionJobTest.start(PositionJobTest.seed(null, "localization", 1));
    }

    @After
    public void stop() throws Exception {
        PositionJobTest.end();
    }

    @Test
    public void googleTabShowsLastFixAndFences() throws Exception {
        Main main = home();
        // For this device the home screen's content fragment is the Google variant.
        assertEquals(PositionGMapFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.main_content).getClass());
        GoogleMap map = lastFixShown(main);
        // The info marker sits on the last fix, compared after the same toLatLng conversion; the
        // fence circle's radius of 800 is compared exactly.
        assertEquals(MapUtils.toLatLng(39.9150, 116.4040), map.infoWindowMarker.position);
        assertEquals(800, map.circles.get(0).radius, 0);
        assertEquals("76%", text(main.getWindow().getDecorView(), R.id.map_mark_battery_vol));
    }

    @Test
    public void locateNowShowsPushedFix() throws Exception {
        Main main = home();
        main.findViewById(R.id.dw_img).performClick();
        final PositionGMapActivity locate = JobTestSupport.next(main, PositionGMapActivity.class);
        final GoogleMap map = locate.mapFragment.getMap();
        JobTestSupport.waitFor("pushed fix", new Callable<Boolean>() {
            public Boolean call() {
                // The pushed fix is told from the last fix by the (GPS) suffix and by its
                // position: 39.9151, 116.4039 against 39.9150, 116.4040.
                return map.circles.size() == 1 && text(map.infoWindow, R.id.map_mark_position_text).equals(FIX + "(GPS)");
            }
        });
        assertEquals(MapUtils.toLatLng(39.9151, 116.4039), locate.infoMarker.position);
        assertEquals("76%", text(map.infoWindow, R.id.map_mark_battery_vol));
    }

    @Test
    public void locationSharedInChatOpensOnTheMap() throws Exception {
        Main main = home();
        // voicePath carries the shared position as the two numbers later passed to toLatLng,
        // 39.9087 and 116.3975.
        push("{\"account\":\"13800138001\",\"action\":\"CHAT_GROUP_MSG\",\"data\":{\"phone\":\"13900139002\","
                + "\"nickName\":\"Daughter\",\"text\":\"I am here\",\"voicePath\":\"39.9087,116.3975\"}}");
        JobTestSupport.waitFor("chat message", new Callable<Boolean>() {
            public Boolean call() {
                // Waiting for the stored message makes sure it exists before the chat list is
                // opened.
                return MsgGroupDaoImpl.getInstance().findAll().size() == 1;
            }
        });
        main.findViewById(R.id.call_center_img).performClick();
        CallCenterActivity center = JobTestSupport.next(main, CallCenterActivity.class);
        center.findViewById(R.id.center_menu_voice_intercom).performClick();
        IMManagerActivity chat = JobTestSupport.next(center, IMManagerActivity.class);
        ListView list = (ListView) chat.findViewById(R.id.mb_list);
        // Row 0 is the pushed message; its share button opens the map with a marker titled with
        // the message text.
        list.getAdapter().getView(0, null, list).findViewById(R.id.share_location).performClick();
        ShareLocationGMapActivity shared = JobTestSupport.next(chat, ShareLocationGMapActivity.class);
        assertEquals("I am here", shared.marker.title);
        assertEquals(MapUtils.toLatLng(39.9087, 116.3975), shared.marker.position);
    }

    @Test
    public void locateOnADeviceThatCannotShowsOnlyTheToast() throws Exception {
        PositionJobTest.start(PositionJobTest.seed("hardware", "ssdw", 0));
        home();
        // the screen was opened before the device's configuration said it cannot locate
        PositionGMapActivity locate = Robolectric.buildActivity(PositionGMapActivity.class).setup().get();
        // The screen shows only the no-support toast; getLatestDialog must return a dialog here,
        // and it must no longer be showing.
        assertEquals(locate.getString(R.string.no_support_ddsw), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingLocateNowDropsItsPendingTasks() throws Exception {
        home();
        ActivityController<PositionGMapActivity> screen = Robolectric.buildActivity(PositionGMapActivity.class).setup();
        final GoogleMap map = screen.get().mapFragment.getMap();
        JobTestSupport.waitFor("pushed fix", new Callable<Boolean>() {
            public Boolean call() {
                return map.infoWindow != null;
            }
        });
        screen.pause().stop().destroy();
        // a posted Runnable is a message of what 0: none of the screen's is left on the shared handler
        assertFalse(PositionGMapActivity.messageHandler.hasMessages(0));
    }

    @Test
    public void tabRedrawAfterAnAccountSwitchDoesNotBlockTheScreen() throws Exception {
        Main main = home();
        GoogleMap map = lastFixShown(main);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Five idle seconds after the fix is shown, its info window is gone.
        assertNull(map.infoWindow);
        long start = System.currentTimeMillis();
        PositionGMapFragment.messageHandler.sendEmptyMessage(5); // as Accounts sends it after a switch
        ShadowLooper.idleMainLooper();
        // Handling message 5 and idling the looper must take under five wall-clock seconds; five
        // more idle seconds then bring the info window back showing FIX.
        assertTrue(System.currentTimeMillis() - start < 5000);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(FIX, text(map.infoWindow, R.id.map_mark_position_text));
    }

    // The position tab's map once it shows the last fix and the fence.
    private static GoogleMap lastFixShown(Main main) throws Exception {
        final GoogleMap map = ((com.google.android.gms.maps.SupportMapFragment) main.getSupportFragmentManager()
                .findFragmentByTag("map_position")).getMap();
        // Idles the main looper for one second first, so work posted with a delay can run before
        // the wait starts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        JobTestSupport.waitFor("last fix", new Callable<Boolean>() {
            public Boolean call() {
                return map.circles.size() == 1 && text(map.infoWindow, R.id.map_mark_position_text).equals(FIX);
            }
        });
        return map;
    }

    private static void push(String json) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:18080/push").openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(json.getBytes("UTF-8"));
        out.close();
        // Closing the stream ends the request body before the code is read; any response other
        // than 200 fails the test.
        assertEquals(200, conn.getResponseCode());
    }
}
