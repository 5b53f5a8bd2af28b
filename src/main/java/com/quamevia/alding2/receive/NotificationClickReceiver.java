/*
 * Marks the launch as coming from a notification, stores the tapped tab in AppSettings, then
 * starts IMManagerActivity with the sender's phone in a bundle under KEY_PHONE.
 */
package com.quamevia.alding2.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quamevia.alding2.utils.AppSettings;
import com.quamevia.alding2.view.activity.IMManagerActivity;

// Takes the tap on a chat notification (posted by KernelService) and opens the chat screen on the
// notification's tab; the chat screen loads the guardian list itself.
public class NotificationClickReceiver extends BroadcastReceiver {
    public static final String EXTRA_TAB = "tab";
    public static final String EXTRA_PHONE = "phone";
    /**
     * Set to true on every tap; nothing in this class resets it.
     */
    public static boolean fromNotification;

    @Override
    public void onReceive(Context context, Intent intent) {
        fromNotification = true;
        // The tab is saved before the activity starts so the chat screen can read it; a missing
        // extra gives 0, the group tab.
        AppSettings.getInstance().setNotifyTab(intent.getIntExtra(EXTRA_TAB, 0)).save();
        Bundle bundle = new Bundle();
        // KernelService puts a phone only for guardian chats, so the group and device tabs pass
        // null here.
        bundle.putString(AppSettings.KEY_PHONE, intent.getStringExtra(EXTRA_PHONE));
        Intent open = new Intent(context, IMManagerActivity.class);
        // A receiver's context is not an activity, so starting one needs FLAG_ACTIVITY_NEW_TASK.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open.putExtra("bundle", bundle);
        context.startActivity(open);
    }
}
