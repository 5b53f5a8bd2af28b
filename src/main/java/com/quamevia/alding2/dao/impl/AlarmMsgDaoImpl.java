/*
 * Alarm store over the alarm_msg table. addAlarm inserts an unread row stamped with the current
 * local time, and both finders go through find, which reads sender, text and time into MsgBean
 * objects in _id order. markRead flags every alarm of one sender and type as read. All work runs
 * through DbHelper.db() on the calling thread.
 */
package com.quamevia.alding2.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.quamevia.alding2.dao.MsgBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// Stores the alarms pushed by the devices (type = RequestType.Action value) and whether they were read.
public class AlarmMsgDaoImpl {
    private static final AlarmMsgDaoImpl instance = new AlarmMsgDaoImpl();

    public static AlarmMsgDaoImpl getInstance() {
        return instance;
    }

    public long addAlarm(String sender, int type, String text) {
        ContentValues values = new ContentValues();
        values.put("sender", sender);
        values.put("type", type);
        values.put("text", text);
        // The time is stored as text in the default time zone; its fixed-width pattern makes text
        // order equal time order.
        values.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        // 0 means unread; only markRead sets it to 1.
        values.put("is_read", 0);
        // Returns the new row id, or -1 if the insert fails.
        return DbHelper.db().insert("alarm_msg", null, values);
    }

    // unread alarms of one device, oldest first (name = sender)
    public List<MsgBean> findUnReadMsgBySender(String sender) {
        return find("sender = ? AND is_read = 0", sender);
    }

    // all alarms of one kind from one device, read or not, oldest first
    public List<MsgBean> findMsgBySenderAndType(String sender, int type) {
        return find("sender = ? AND type = ?", sender, String.valueOf(type));
    }

    // args[0] is the sender: none, no alarms
    private List<MsgBean> find(String where, String... args) {
        List<MsgBean> list = new ArrayList<MsgBean>();
        // Returns an empty list without querying, since SQLiteDatabase throws when a selection
        // argument is null.
        if (args[0] == null) {
            return list;
        }
        Cursor c = DbHelper.db().query("alarm_msg", new String[] { "sender", "text", "create_time" }, where, args,
                null, null, "_id");
        try {
            while (c.moveToNext()) {
                // The MsgBean's name is the sender and voicePath is always null; type and is_read
                // are not returned.
                list.add(new MsgBean(c.getString(0), c.getString(1), c.getString(2), null));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Flags every row of that sender and type, read or not; the sender must not be null here,
     * since binding null throws.
     */
    public void markRead(String sender, int type) {
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        DbHelper.db().update("alarm_msg", values, "sender = ? AND type = ?",
                new String[] { sender, String.valueOf(type) });
    }
}
