/*
 * Persists PupilInfo rows in the pupil table, found and changed by phone rather than by _id, with
 * the is_current flag marking the current entry. Booleans are written as 1/0 by toValues and read
 * back by comparing with 1 in query, the one row-reading path every finder shares. Switching the
 * current entry should go through setCurrPupil, since modifyPupil writes whatever is_current value
 * the bean holds.
 */
package com.quamevia.alding2.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.quamevia.alding2.dao.PupilInfo;

import java.util.ArrayList;
import java.util.List;

// Stores the devices logged in with and which one is current (kept across restarts).
public class PupilInfoDaoImpl {
    private static final PupilInfoDaoImpl instance = new PupilInfoDaoImpl();
    /**
     * This order is what the cursor indexes 0 to 14 in the PupilInfo constructor call inside query
     * rely on.
     */
    private static final String[] COLUMNS = { "_id", "phone", "nick_name", "hd_url", "email", "is_current", "is_online",
            "password", "is_track", "b_is_validity", "authorization", "end_valid_time", "logo_url", "product_name",
            "localization" };

    public static PupilInfoDaoImpl getInstance() {
        return instance;
    }

    public PupilInfo getCurrPupil() {
        // If several rows are flagged, the one with the lowest _id wins; if none is flagged, the
        // result is null.
        List<PupilInfo> list = query("is_current = 1", null);
        return list.isEmpty() ? null : list.get(0);
    }

    public void setCurrPupil(PupilInfo pupil) {
        ContentValues values = new ContentValues();
        values.put("is_current", 0);
        // A null where clause clears the flag on every row first, so at most one row ends up
        // current.
        DbHelper.db().update("pupil", values, null, null);
        values.put("is_current", 1);
        // The same ContentValues is reused, now holding 1; if no row has this phone, no entry is
        // left current.
        DbHelper.db().update("pupil", values, "phone = ?", new String[] { pupil.getPhone() });
        // Only this bean's in-memory flag changes; other PupilInfo objects loaded earlier keep
        // their old value.
        pupil.setIsCurrent(true);
    }

    public PupilInfo findPupilByPhoneNum(String phone) {
        if (phone == null) {
            return null;
        }
        List<PupilInfo> list = query("phone = ?", new String[] { phone });
        return list.isEmpty() ? null : list.get(0);
    }

    public void addPupil(PupilInfo pupil) {
        pupil.setId(DbHelper.db().insert("pupil", null, toValues(pupil)));
    }

    public void modifyPupil(PupilInfo pupil) {
        // Rows are matched by phone, so changing the phone on the bean makes this update miss its
        // own row.
        DbHelper.db().update("pupil", toValues(pupil), "phone = ?", new String[] { pupil.getPhone() });
    }

    public void deleteByPhoneNum(String phone) {
        if (phone != null) {
            DbHelper.db().delete("pupil", "phone = ?", new String[] { phone });
        }
    }

    public void deletePupil(PupilInfo pupil) {
        if (pupil != null) {
            deleteByPhoneNum(pupil.getPhone());
        }
    }

    public List<PupilInfo> getAllPupils() {
        return query(null, null);
    }

    private ContentValues toValues(PupilInfo p) {
        ContentValues v = new ContentValues();
        v.put("phone", p.getPhone());
        v.put("nick_name", p.getNickName());
        v.put("hd_url", p.getHdUrl());
        v.put("email", p.getEmail());
        v.put("is_current", p.getIsCurrent() ? 1 : 0);
        v.put("is_online", p.getIsOnline() ? 1 : 0);
        v.put("password", p.getPassword());
        v.put("is_track", p.getIsTrack() ? 1 : 0);
        v.put("b_is_validity", p.getBIsValidity());
        v.put("authorization", p.getAuthorization());
        v.put("end_valid_time", p.getEndValidTime());
        v.put("logo_url", p.getLogoUrl());
        v.put("product_name", p.getProductName());
        v.put("localization", p.getLocalization());
        return v;
    }

    private List<PupilInfo> query(String where, String[] args) {
        List<PupilInfo> list = new ArrayList<PupilInfo>();
        Cursor c = DbHelper.db().query("pupil", COLUMNS, where, args, null, null, "_id");
        try {
            while (c.moveToNext()) {
                // Columns 5, 6 and 8 become true only when they hold exactly 1; any other stored
                // value reads as false.
                list.add(new PupilInfo(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                        c.getInt(5) == 1, c.getInt(6) == 1, c.getString(7), c.getInt(8) == 1, c.getInt(9), c.getInt(10),
                        c.getString(11), c.getString(12), c.getString(13), c.getInt(14)));
            }
        } finally {
            c.close();
        }
        return list;
    }
}
