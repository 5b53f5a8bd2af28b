/*
 * Turns the result code of the sent and delivered broadcasts into a toast; any other action is
 * ignored.
 */
package com.quamevia.alding2.receive;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quamevia.alding2.R;
import com.quamevia.alding2.utils.ToastUtils;

// Tells the user whether the login page's registration SMS was sent (SMS_SEND_ACTION) and delivered (SMS_DELIVERED_ACTION).
public class SMSStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The result code is the one set on the SMS PendingIntent broadcast; only RESULT_OK counts
        // as success, so every error code shows the fail text.
        boolean ok = getResultCode() == Activity.RESULT_OK;
        if ("SMS_SEND_ACTION".equals(intent.getAction())) {
            ToastUtils.show(context, ok ? R.string.sms_send_ok : R.string.sms_send_fail);
        } else if ("SMS_DELIVERED_ACTION".equals(intent.getAction())) {
            ToastUtils.show(context, ok ? R.string.sms_delivered_ok : R.string.sms_delivered_fail);
        }
    }
}
