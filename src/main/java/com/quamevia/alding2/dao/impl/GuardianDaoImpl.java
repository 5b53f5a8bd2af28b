/*
 * Guardian store over the guardian table, whose phone column is unique. addGuardian and
 * saveOrUpdate both go through put, which inserts a row or replaces it whole by phone.
 * modifyGuardian changes only the nickname and head URL of a row that already exists. The finders
 * return Guardian values or a phone string.
 */
package com.quamevia.alding2.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quamevia.alding2.dao.Guardian;
import com.quamevia.alding2.entity.GuardianEntity;

import java.util.List;

// Stores the guardians of the current device, one row per phone.
public class GuardianDaoImpl {
    private static final GuardianDaoImpl instance = new GuardianDaoImpl();

    public static GuardianDaoImpl getInstance() {
        return instance;
    }

    public void addGuardian(Guardian guardian) {
        // An existing row with the same phone is replaced, not merged.
        put(guardian.getPhone(), guardian.getNickName(), guardian.getIsMain(), guardian.getHeadUrl());
    }

    public void modifyGuardian(GuardianEntity guardian) {
        ContentValues values = new ContentValues();
        values.put("nick_name", guardian.getNickName());
        values.put("head_url", guardian.getHeadUrl());
        // Touches only nick_name and head_url, so is_main is kept; a phone with no row changes
        // nothing.
        DbHelper.db().update("guardian", values, "phone = ?", new String[] { guardian.getPhone() });
    }

    public Guardian findGuardianByPhoneNum(String phone) {
        // Returns null without querying, since SQLiteDatabase throws on a null selection argument.
        if (phone == null) {
            return null;
        }
        Cursor c = DbHelper.db().query("guardian", new String[] { "phone", "nick_name", "is_main", "head_url" },
                "phone = ?", new String[] { phone }, null, null, null);
        try {
            // Null when no row matches; an is_main other than 1 reads as false.
            return c.moveToFirst() ? new Guardian(c.getString(0), c.getString(1), c.getInt(2) == 1, c.getString(3)) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Stored guardians missing from the list are kept, because rows are only replaced here, never
     * deleted.
     */
    public void saveOrUpdate(List<GuardianEntity> guardians) {
        if (guardians == null) {
            return;
        }
        SQLiteDatabase db = DbHelper.db();
        // One transaction, so the list is written all or nothing with a single commit; put fetches
        // DbHelper.db() again, gets the same open database and so joins this transaction.
        db.beginTransaction();
        try {
            for (GuardianEntity g : guardians) {
                // An entity main value of 1 is stored as main; any other value stores 0.
                put(g.getPhone(), g.getNickName(), g.getIsMain() == 1, g.getHeadUrl());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // the main guardian's phone, else the first stored one, else ""
    public String findDefaultToPhone() {
        // Main rows sort first, then lower _id wins, limited to one row. With A(_id 1, not main)
        // and B(_id 2, main) it returns B's phone; with no main guardian it returns A's. A
        // replaced row gets a new _id and so counts as the newest.
        Cursor c = DbHelper.db().query("guardian", new String[] { "phone" }, null, null, null, null,
                "is_main DESC, _id", "1");
        try {
            return c.moveToFirst() ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }

    private void put(String phone, String nickName, boolean isMain, String headUrl) {
        ContentValues values = new ContentValues();
        values.put("phone", phone);
        values.put("nick_name", nickName);
        values.put("is_main", isMain ? 1 : 0);
        values.put("head_url", headUrl);
        // CONFLICT_REPLACE deletes any row with this phone and inserts a fresh one with a new _id.
        DbHelper.db().insertWithOnConflict("guardian", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
