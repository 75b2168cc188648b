/*
 * Caches activity list pages as JSON rows in the provider's activity table, keyed by api key.
 * update serializes a page and either replaces the key's rows or appends to them. build turns a
 * queried row back into an ActivityDTO, reading the json column by its place in PROJECTION.
 */
package com.taltevo.android.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltevo.android.cache.provider.CacheProvider.CacheUri;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.activity.ListActivitiesResponse;

import java.util.List;

/**
 * Activity rows of the lists, each under the api key of the list request that brought it.
 */
public class ActivityCache {

    public static final String TABLE_NAME = "table_activity";

    public static final String SQL_CREATE_TABLE =
            "create table if not exists " + TABLE_NAME + " ("
            + "_id integer primary key autoincrement, "
            + "api_key text, "
            + "json text, "
            + "login_account bigint, "
            + "table_version integer);";

    public static final String KEY_MAIN_ID = "_id";
    public static final String KEY_API_KEY = "api_key";
    public static final String KEY_JSON = "json";

    public static final String[] PROJECTION = new String[]{
            KEY_MAIN_ID,
            KEY_API_KEY,
            KEY_JSON
    };

    /**
     * Index of KEY_JSON in PROJECTION; it must change with that array's order.
     */
    public static final int _JSON = 2;

    public static ActivityDTO build(Cursor cursor) {
        return GsonHelper.fromJson(cursor.getString(_JSON), ActivityDTO.class);
    }

    /**
     * A first page replaces the rows of the api key, a later page is added after them; true when a
     * first page held none.
     */
    public static boolean update(Context context, String apiKey, ListActivitiesResponse page, boolean firstPage) {
        // A null page or a null list counts as zero activities.
        List<ActivityDTO> activities = page == null ? null : page.getActivities();
        int size = activities == null ? 0 : activities.size();
        ContentValues[] cvs = new ContentValues[size];
        for (int i = 0; i < size; i++) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_API_KEY, apiKey);
            cv.put(KEY_JSON, GsonHelper.toJson(activities.get(i)));
            cvs[i] = cv;
        }
        if (firstPage) {
            // The provider's call deletes the key's rows and then inserts, so an empty first page
            // still removes the old rows.
            context.getContentResolver().call(CacheUri.ACTIVITY, "function_cache", null,
                    CacheUtil.toBundle(CacheUri.ACTIVITY, KEY_API_KEY + " = ?", new String[]{apiKey}, cvs));
        } else if (size > 0) {
            context.getContentResolver().bulkInsert(CacheUri.ACTIVITY, cvs);
        }
        // E.g. an empty first page returns true and leaves no rows for the key; an empty later
        // page writes nothing and returns false.
        return firstPage && size == 0;
    }
}
