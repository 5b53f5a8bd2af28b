/*
 * One process-wide instance keeps the bound numbers, IMEI and listener in volatile fields; the app
 * sets them and a single poller thread reads them. start launches that thread, which polls until
 * stop clears the poller field. Each poll sends a GET with the AppSettings account and the bound
 * values, parses a Reply and passes every Item to deliver, which posts it to the main looper.
 * Failures are swallowed and the next cycle retries.
 */
package com.quamevia.cloud.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.quamevia.alding2.R;
import com.quamevia.alding2.utils.AppSettings;
import com.quamevia.commons.util.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

// The push channel: binds this handset's SIM numbers and IMEI, polls the platform for the current
// device's pushes while started and hands each one (action name, data JSON) to the listener on the main thread.
public class PushManager {
    private static final PushManager instance = new PushManager();
    /**
     * The pause comes after each poll, so a cycle lasts the poll time plus 2 s, about 12 s when
     * both 5 s timeouts run out.
     */
    private static final long POLL_INTERVAL_MS = 2000;

    public interface OnPushListener {
        void onPush(String action, String data);
    }

    /**
     * Setters turn null into an empty string, because encode would throw on null and end the poll.
     */
    private volatile String firstPhone = "";
    private volatile String secondPhone = "";
    private volatile String imei = "";
    private volatile OnPushListener listener;
    private volatile Thread poller;

    public static PushManager getInstance() {
        return instance;
    }

    public void bindFirstPhone(String phone) {
        firstPhone = phone == null ? "" : phone;
    }

    public void bindSecondPhone(String phone) {
        secondPhone = phone == null ? "" : phone;
    }

    public void setImei(String imei) {
        this.imei = imei == null ? "" : imei;
    }

    public void setOnPushListener(OnPushListener listener) {
        this.listener = listener;
    }

    // Starts polling <R.string.url>push every 2 s; does nothing when already started.
    public synchronized void start(Context context) {
        if (poller != null) return;
        String url = context.getString(R.string.url);
        final String base = url.endsWith("/") ? url : url + "/";
        poller = new Thread("push-poller") {
            @Override
            public void run() {
                // The loop checks identity, not null, so after stop and then start the old thread
                // exits even if its interrupt arrives late; an interrupt during the sleep ends it
                // at once.
                while (poller == this) {
                    poll(base);
                    try {
                        Thread.sleep(POLL_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        poller.start();
    }

    public synchronized void stop() {
        Thread t = poller;
        poller = null;
        if (t != null) t.interrupt();
    }

    private void poll(String base) {
        String account = AppSettings.getInstance().getPhone();
        // Without a saved account phone nothing is requested; the thread keeps sleeping and
        // checking.
        if (TextUtils.isEmpty(account)) return;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(base + "push?account=" + encode(account) + "&phone1=" + encode(firstPhone)
                    + "&phone2=" + encode(secondPhone) + "&imei=" + encode(imei)).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return;
            // The \A delimiter makes the whole body a single token, read in one call.
            Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
            Reply reply = JsonParser.fromJson(scanner.hasNext() ? scanner.next() : "", Reply.class);
            // Only a parsed reply with state 1 and an item list is delivered; anything else is
            // dropped silently.
            if (reply == null || reply.state != 1 || reply.items == null) return;
            for (Item item : reply.items) {
                // A missing data field is sent as an empty JSON object, so listeners always
                // receive JSON they can parse.
                deliver(item.action, item.data == null ? "{}" : item.data.toString());
            }
        } catch (Exception e) {
            // the platform is unreachable or answered badly: the next poll tries again
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private void deliver(final String action, final String data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs, so a push that arrives while none
                // is set is dropped.
                OnPushListener l = listener;
                if (l != null) l.onPush(action, data);
            }
        });
    }

    private static String encode(String s) throws java.io.UnsupportedEncodingException {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static class Reply {
        int state;
        List<Item> items;
    }

    private static class Item {
        String action;
        JsonElement data;
    }
}
