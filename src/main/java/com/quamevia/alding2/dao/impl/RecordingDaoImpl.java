/*
 * Maps Recording objects to the name and file_uri columns of the recording table through the
 * DbHelper.db() handle. Rows come back ordered by _id.
 */
package com.quamevia.alding2.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.quamevia.alding2.dao.Recording;

import java.util.ArrayList;
import java.util.List;

// Stores the sound recordings the devices made.
public class RecordingDaoImpl {
    private static final RecordingDaoImpl instance = new RecordingDaoImpl();

    public static RecordingDaoImpl getInstance() {
        return instance;
    }

    public long add(Recording recording) {
        // The new row id is written back onto the recording, so update can find this row by _id
        // afterwards.
        recording.setId(DbHelper.db().insert("recording", null, toValues(recording)));
        return recording.getId();
    }

    public void update(Recording recording) {
        // Every column in toValues is rewritten, so a field left null on the bean becomes null in
        // the row.
        DbHelper.db().update("recording", toValues(recording), "_id = ?",
                new String[] { String.valueOf(recording.getId()) });
    }

    public List<Recording> findAll() {
        List<Recording> list = new ArrayList<Recording>();
        Cursor c = DbHelper.db().query("recording", new String[] { "_id", "name", "file_uri" }, null, null, null, null,
                "_id");
        try {
            while (c.moveToNext()) {
                // Only name and file_uri go through the constructor; the id, column 0, is set
                // separately.
                Recording recording = new Recording(c.getString(1), c.getString(2));
                recording.setId(c.getLong(0));
                list.add(recording);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private ContentValues toValues(Recording recording) {
        ContentValues values = new ContentValues();
        values.put("name", recording.getName());
        values.put("file_uri", recording.getFileUri());
        return values;
    }
}
