package com.quamevia.alding2.dao.impl;

import android.content.ContentValues;

import com.quamevia.alding2.dao.Recording;

// Stores the sound recordings the devices made.
public class RecordingDaoImpl {
    private static final RecordingDaoImpl instance = new RecordingDaoImpl();

    public static RecordingDaoImpl getInstance() {
        return instance;
    }

    public void update(Recording recording) {
        ContentValues values = new ContentValues();
        values.put("name", recording.getName());
        values.put("file_uri", recording.getFileUri());
        DbHelper.db().update("recording", values, "_id = ?", new String[] { String.valueOf(recording.getId()) });
    }
}
