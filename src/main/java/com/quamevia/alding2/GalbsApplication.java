/*
 * Keeps the process-wide instance, set in onCreate, and initialises the image loader with default
 * settings there. After that, getInstance and getPreferences can be used from anywhere. The order
 * id lives only in memory.
 */
package com.quamevia.alding2;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

// The app's Application: image loader set-up, app preferences and the last WeChat order id.
public class GalbsApplication extends Application {
    private static GalbsApplication instance;
    /**
     * Held in memory only, so it is lost when the process ends.
     */
    private String orderId;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else; getPreferences throws NullPointerException if it is called
        // before this runs.
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static GalbsApplication getInstance() {
        return instance;
    }

    public static SharedPreferences getPreferences() {
        return instance.getSharedPreferences("galbs_settings", Context.MODE_PRIVATE);
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
