/*
 * Chat store over the msg table. addMsg writes one MsgBean with its mine flag as 1 or 0,
 * findMsgsByName reads one partner's messages back in insertion order and restores mine, and
 * clearMsgs empties the table for every partner.
 */
package com.quamevia.alding2.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.quamevia.alding2.dao.MsgBean;

import java.util.ArrayList;
import java.util.List;

// Stores the single-chat messages (MsgBean).
public class MsgDaoImpl {
    private static final MsgDaoImpl instance = new MsgDaoImpl();

    public static MsgDaoImpl getInstance() {
        return instance;
    }

    public long addMsg(MsgBean msg) {
        ContentValues values = new ContentValues();
        values.put("name", msg.getName());
        values.put("text", msg.getText());
        values.put("format_date", msg.getFormatDate());
        values.put("voice_path", msg.getVoicePath());
        values.put("mine", msg.isMine() ? 1 : 0);
        // Returns the new row id, or -1 if the insert fails.
        return DbHelper.db().insert("msg", null, values);
    }

    // the messages of one chat partner, oldest first
    public List<MsgBean> findMsgsByName(String name) {
        List<MsgBean> list = new ArrayList<MsgBean>();
        // Returns an empty list without querying, since binding a null argument throws.
        if (name == null) {
            return list;
        }
        Cursor c = DbHelper.db().query("msg", new String[] { "name", "text", "format_date", "voice_path", "mine" },
                "name = ?", new String[] { name }, null, null, "_id");
        try {
            while (c.moveToNext()) {
                // mine is restored only when the stored value is 1.
                list.add(new MsgBean(c.getString(0), c.getString(1), c.getString(2), c.getString(3)).setMine(c.getInt(4) == 1));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void clearMsgs() {
        // Deletes every partner's messages, not just one partner's.
        DbHelper.db().delete("msg", null, null);
    }
}
