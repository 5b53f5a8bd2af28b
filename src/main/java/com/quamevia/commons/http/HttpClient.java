/*
 * All posts share one static AsyncHttpClient, so they run asynchronously and report to the given
 * handler; contentType is passed through unchanged, null included.
 */
package com.quamevia.commons.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.HttpEntity;

// Posts to the platform through one shared loopj client.
public class HttpClient {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void post(Context context, String url, HttpEntity entity, String contentType,
                            ResponseHandlerInterface handler) {
        client.post(context, url, entity, contentType, handler);
    }
}
