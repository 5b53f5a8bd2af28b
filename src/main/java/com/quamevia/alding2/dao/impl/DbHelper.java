/*
 * Lazily created open helper shared by all the DAO classes through the package-private db(), which
 * builds a new helper whenever GalbsApplication.getInstance() returns a context other than the one
 * the helper was built on. onCreate builds all eight tables the first time galbs.db is opened at
 * version 1. The DAO classes use the returned database directly and never close it.
 */
package com.quamevia.alding2.dao.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quamevia.alding2.GalbsApplication;

// The app's one local database (opened on GalbsApplication's context).
public class DbHelper extends SQLiteOpenHelper {
    private static DbHelper helper;
    /**
     * The context the current helper was built with, compared by identity in db().
     */
    private static Context helperContext;

    private DbHelper(Context context) {
        super(context, "galbs.db", null, 1);
    }

    /**
     * Synchronized so that two threads cannot build two helpers at once. getWritableDatabase
     * creates the tables on first use and keeps the database open inside the helper, so later
     * calls get the same database. GalbsApplication.onCreate must already have run, or the context
     * is null.
     */
    static synchronized SQLiteDatabase db() {
        Context context = GalbsApplication.getInstance();
        if (helper == null || helperContext != context) {
            helper = new DbHelper(context);
            helperContext = context;
        }
        return helper.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // phone is UNIQUE in pupil, guardian and hardware_interval; that key is what turns the
        // DAOs' CONFLICT_REPLACE inserts into replace-by-phone, with the replaced row getting a
        // new _id.
        db.execSQL("CREATE TABLE pupil (_id INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT UNIQUE, nick_name TEXT,"
                + " hd_url TEXT, email TEXT, is_current INTEGER, is_online INTEGER, password TEXT, is_track INTEGER,"
                + " b_is_validity INTEGER, authorization INTEGER, end_valid_time TEXT, logo_url TEXT,"
                + " product_name TEXT, localization INTEGER)");
        db.execSQL("CREATE TABLE guardian (_id INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT UNIQUE, nick_name TEXT,"
                + " is_main INTEGER, head_url TEXT)");
        db.execSQL("CREATE TABLE hardware_interval (_id INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT UNIQUE,"
                + " pd_interval INTEGER, tp_interval INTEGER, blood_interval INTEGER)");
        // alarm_msg, msg and msg_group have no unique key, so duplicate rows are all kept; their
        // _id order is the insertion order the DAOs sort by.
        db.execSQL("CREATE TABLE alarm_msg (_id INTEGER PRIMARY KEY AUTOINCREMENT, sender TEXT, type INTEGER,"
                + " text TEXT, create_time TEXT, is_read INTEGER)");
        db.execSQL("CREATE TABLE msg (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, text TEXT,"
                + " format_date TEXT, voice_path TEXT, mine INTEGER)");
        db.execSQL("CREATE TABLE msg_group (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, text TEXT,"
                + " format_date TEXT, voice_path TEXT)");
        db.execSQL("CREATE TABLE photo (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, user TEXT, device TEXT,"
                + " down_url TEXT, local_path TEXT, create_time TEXT)");
        db.execSQL("CREATE TABLE recording (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, file_uri TEXT)");
    }

    /**
     * Runs only when the version passed in the constructor is higher than the one already on the
     * device; at version 1 it is never called.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
