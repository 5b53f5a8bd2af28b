/*
 * Keeps one row of intervals per device phone. addHardWareInterval inserts a row or replaces it by
 * the unique phone, modifyHardWarenterval rewrites an existing row, and findHardWareByPhoneNum
 * reads a row back. Both writes go through toValues, so every column is written each time.
 */
package com.quamevia.alding2.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quamevia.alding2.dao.HardWareInterval;

// Stores the health measuring intervals per device phone.
public class HardWareIntervalDaoImpl {
    private static final HardWareIntervalDaoImpl instance = new HardWareIntervalDaoImpl();

    public static HardWareIntervalDaoImpl getInstance() {
        return instance;
    }

    public HardWareInterval findHardWareByPhoneNum(String phone) {
        // A null phone gives null without querying, since binding a null argument throws.
        if (phone == null) {
            return null;
        }
        Cursor c = DbHelper.db().query("hardware_interval",
                new String[] { "phone", "pd_interval", "tp_interval", "blood_interval" }, "phone = ?",
                new String[] { phone }, null, null, null);
        try {
            // Null when the phone has no row yet.
            return c.moveToFirst() ? new HardWareInterval(c.getString(0), c.getInt(1), c.getInt(2), c.getInt(3)) : null;
        } finally {
            c.close();
        }
    }

    public void modifyHardWarenterval(HardWareInterval interval) {
        // Changes only an existing row; with no row for the phone nothing is written, unlike
        // addHardWareInterval.
        DbHelper.db().update("hardware_interval", toValues(interval), "phone = ?",
                new String[] { interval.getPhone() });
    }

    public void addHardWareInterval(HardWareInterval interval) {
        // A row with the same phone is deleted and a new one inserted, so _id changes.
        DbHelper.db().insertWithOnConflict("hardware_interval", null, toValues(interval),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    private ContentValues toValues(HardWareInterval interval) {
        ContentValues values = new ContentValues();
        values.put("phone", interval.getPhone());
        values.put("pd_interval", interval.getPDInterval());
        values.put("tp_interval", interval.getTPInterval());
        values.put("blood_interval", interval.getBloodInterval());
        return values;
    }
}
