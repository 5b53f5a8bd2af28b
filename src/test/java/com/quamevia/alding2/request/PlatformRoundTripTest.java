/*
 * Sends a login built by the app's own request classes through HttpClient to PlatformServer on a
 * free port, then parses the reply with the app's JsonParser. The url string's 18080 is rewritten
 * to that port, so this test needs nothing on the fixed port. The response handler's callbacks run
 * on the main looper, so the test pumps it until a reply or failure text is set. It stops the
 * server in finally, and only then checks the parsed fields against login-seed.json.
 */
package com.quamevia.alding2.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quamevia.alding2.R;
import com.quamevia.alding2.entity.LoginResponseInfo;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.JsonParser;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import server.PlatformServer;

// A login built and posted by the app's own classes goes through the platform stand-in and its reply parses.
@RunWith(RobolectricTestRunner.class)
public class PlatformRoundTripTest {
    /**
     * Set by either callback; it stays null if no callback ran within the wait.
     */
    private String reply;

    @Test
    public void loginRoundTripsWithTheSeedsDevice() throws Exception {
        int port;
        // Binding port 0 makes the OS pick a free port. The socket is closed at once so that
        // PlatformServer can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The seed is a test resource, turned into a file path for the server.
        PlatformServer.start(port, new File(getClass().getResource("/login-seed.json").toURI()).getPath());
        try {
            Context app = RuntimeEnvironment.getApplication();
            RequestHeader header = new RequestHeader(app, RequestType.Module.USER_MANAGER, RequestType.Action.LOGIN);
            byte[] body = new LoginRequest("13800000007", "s3cret", header).build().toByteArray();
            String url = app.getString(R.string.url_user_manager).replace(":18080/", ":" + port + "/");
            HttpClient.post(app, url, new ByteArrayEntity(body), null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int status, Header[] headers, byte[] bytes) {
                    reply = new String(bytes, StandardCharsets.UTF_8);
                }

                @Override
                public void onFailure(int status, Header[] headers, byte[] bytes, Throwable error) {
                    // Failure also sets reply, so the wait ends at once instead of running out the
                    // full 10 s.
                    reply = "failed " + status + " " + error;
                }
            });
            // 500 rounds of 20 ms make about 10 s, matching the message below. Each round idles
            // the main looper, where the handler's callbacks are delivered.
            for (int i = 0; i < 500 && reply == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        } finally {
            PlatformServer.stop();
        }
        assertNotNull("no reply in 10 s", reply);
        LoginResponseInfo info = JsonParser.fromJson(reply, LoginResponseInfo.class);
        // The raw reply is the assertion message, so a wrong state shows the whole response.
        assertEquals(reply, 1, info.getState());
        assertEquals("13800000007", info.getPhone());
        assertEquals("Granny Wang", info.getNickName());
        assertEquals("wang@example.com", info.getEmail());
        assertEquals("g7", info.getGroupId());
        assertEquals("13900000002", info.getgPhone());
        assertEquals(1, info.getExist());
        assertEquals(1, info.getIsValidity());
    }
}
