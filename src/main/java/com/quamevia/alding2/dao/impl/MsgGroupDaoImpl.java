/*
 * Group chat store over msg_group. addMsg writes the name, text, date and voicePath of a message,
 * findAll returns every row in _id order, and clearMsgs deletes them all.
 */
package com.quamevia.alding2.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.quamevia.alding2.dao.MsgBeanGroup;

import java.util.ArrayList;
import java.util.List;

// Stores the group-chat messages (MsgBeanGroup).
public class MsgGroupDaoImpl {
    private static final MsgGroupDaoImpl instance = new MsgGroupDaoImpl();

    public static MsgGroupDaoImpl getInstance() {
        return instance;
    }

    public long addMsg(MsgBeanGroup msg) {
        ContentValues values = new ContentValues();
        values.put("name", msg.getName());
        values.put("text", msg.getText());
        values.put("format_date", msg.getFormatDate());
        values.put("voice_path", msg.getVoicePath());
        // The bean's mine flag is not stored, so messages read back always have mine set to false.
        return DbHelper.db().insert("msg_group", null, values);
    }

    // oldest first
    public List<MsgBeanGroup> findAll() {
        List<MsgBeanGroup> list = new ArrayList<MsgBeanGroup>();
        // No filter, so the whole table is loaded into memory.
        Cursor c = DbHelper.db().query("msg_group", new String[] { "name", "text", "format_date", "voice_path" }, null,
                null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                list.add(new MsgBeanGroup(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void clearMsgs() {
        // Empties the table; the list from findAll starts empty after this.
        DbHelper.db().delete("msg_group", null, null);
    }
}
