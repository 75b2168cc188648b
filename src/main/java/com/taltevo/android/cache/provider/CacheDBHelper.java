/*
 * Opens one shared SQLite database for the cache and runs the create statement of every cache
 * class listed in TABLES. getInstance builds the helper once on the application context.
 * destroyInstance closes it, so the next getInstance opens a new one.
 */
package com.taltevo.android.cache.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taltevo.android.cache.ContactCache;
import com.taltevo.android.cache.ActivityCache;
import com.taltevo.android.cache.EntityCache;
import com.taltevo.android.message.UserMessageApp;

/**
 * The cache database behind CacheProvider. Each cache class holds its own table SQL.
 */
public class CacheDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "taltevo_cache.db";
    /**
     * Raising the version runs onUpgrade on existing installs.
     */
    private static final int DB_VERSION = 90;

    private static final String[] TABLES = {
            EntityCache.SQL_CRATE_TABLE,
            UserMessageApp.SQL_CREATE_TABLE,
            ContactCache.SQL_CREATE_TABLE,
            ActivityCache.SQL_CREATE_TABLE,
    };

    private static CacheDBHelper sInstance;

    private CacheDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized CacheDBHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CacheDBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    public static synchronized void destroyInstance() {
        if (sInstance != null) {
            sInstance.close();
            sInstance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : TABLES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade only reruns the create statements; for those written as "create table if not
        // exists", existing tables and rows stay as they are and only missing tables are added.
        onCreate(db);
    }
}
