/*
 * Static helpers report whether a network is connected, whether a named service is running, and
 * which map to use from the current pupil's localization. A process-wide singleton carries the
 * group-chat flag between setGroupChat and isGroupChat callers.
 */
package com.quamevia.alding2.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quamevia.alding2.dao.PupilInfo;
import com.quamevia.alding2.dao.impl.PupilInfoDaoImpl;

// Network, running-service and map-choice queries.
public class ConnectionUtil {

    private static final ConnectionUtil INSTANCE = new ConnectionUtil();
    private boolean groupChat;

    public static ConnectionUtil getInstance() {
        return INSTANCE;
    }

    // True when the chat runs in group mode.
    public boolean isGroupChat() {
        return groupChat;
    }

    public void setGroupChat(boolean groupChat) {
        this.groupChat = groupChat;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            // Compares the fully qualified class name exactly; a simple class name never matches.
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    // The Baidu map serves devices at home; a device registered abroad (localization 1) uses Google.
    public static boolean useDefaultMap() {
        PupilInfo pupil = PupilInfoDaoImpl.getInstance().getCurrPupil();
        // With no current pupil the default map is also chosen.
        return pupil == null || pupil.getLocalization() != 1;
    }
}
