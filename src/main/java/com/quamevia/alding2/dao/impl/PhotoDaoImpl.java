/*
 * Maps PhotoBean objects to rows of the photo table and back through the shared DbHelper.db()
 * handle, one insert, update, query or delete per public call. toValues builds the column set that
 * both add and update write. A new column therefore has to be added in toValues, in the findAll
 * projection and in the constructor call there, all in the same order.
 */
package com.quamevia.alding2.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.quamevia.alding2.dao.PhotoBean;

import java.util.ArrayList;
import java.util.List;

// Stores the photos the devices took.
public class PhotoDaoImpl {
    /**
     * Created eagerly once; callers reach it only through getInstance.
     */
    private static final PhotoDaoImpl instance = new PhotoDaoImpl();

    public static PhotoDaoImpl getInstance() {
        return instance;
    }

    public long add(PhotoBean photo) {
        // The id returned by insert is written back onto the bean, so a later update or delPhoto
        // can target this row by _id.
        photo.setId(DbHelper.db().insert("photo", null, toValues(photo)));
        return photo.getId();
    }

    public void update(PhotoBean photo) {
        DbHelper.db().update("photo", toValues(photo), "_id = ?", new String[] { String.valueOf(photo.getId()) });
    }

    public List<PhotoBean> findAll() {
        List<PhotoBean> list = new ArrayList<PhotoBean>();
        Cursor c = DbHelper.db().query("photo",
                new String[] { "_id", "name", "user", "device", "down_url", "local_path", "create_time" }, null, null,
                null, null, "_id");
        try {
            while (c.moveToNext()) {
                // Cursor indexes follow the projection above: columns 1 to 6 go into the
                // constructor in that order, and column 0 becomes the id set on the next line.
                PhotoBean photo = new PhotoBean(c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                        c.getString(5), c.getString(6));
                photo.setId(c.getLong(0));
                list.add(photo);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void delPhoto(PhotoBean photo) {
        DbHelper.db().delete("photo", "_id = ?", new String[] { String.valueOf(photo.getId()) });
    }

    private ContentValues toValues(PhotoBean photo) {
        ContentValues values = new ContentValues();
        values.put("name", photo.getName());
        values.put("user", photo.getUser());
        values.put("device", photo.getDevice());
        values.put("down_url", photo.getDownUrl());
        values.put("local_path", photo.getLocalPath());
        values.put("create_time", photo.getCreateTime());
        return values;
    }
}
