package com.taltevo.android.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltevo.android.cache.provider.CacheProvider.CacheUri;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.activity.ActivityDTO;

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
            + "post_id bigint, "
            + "json text, "
            + "login_account bigint, "
            + "table_version integer);";

    public static final String KEY_MAIN_ID = "_id";
    public static final String KEY_API_KEY = "api_key";
    public static final String KEY_POST_ID = "post_id";
    public static final String KEY_JSON = "json";

    public static final String[] PROJECTION = new String[]{
            KEY_MAIN_ID,
            KEY_API_KEY,
            KEY_POST_ID,
            KEY_JSON
    };

    public static final int _JSON = 3;

    public static ActivityDTO build(Cursor cursor) {
        return GsonHelper.fromJson(cursor.getString(_JSON), ActivityDTO.class);
    }

    /** A first page replaces the rows of the api key, a later page is added to them. */
    public static void update(Context context, String apiKey, List<ActivityDTO> activities, boolean firstPage) {
        int size = activities == null ? 0 : activities.size();
        ContentValues[] cvs = new ContentValues[size];
        for (int i = 0; i < size; i++) {
            ActivityDTO dto = activities.get(i);
            ContentValues cv = new ContentValues();
            cv.put(KEY_API_KEY, apiKey);
            cv.put(KEY_POST_ID, dto.getPostId());
            cv.put(KEY_JSON, GsonHelper.toJson(dto));
            cvs[i] = cv;
        }

        ContentResolver cr = context.getContentResolver();
        if (firstPage) {
            cr.call(CacheUri.ACTIVITY, "function_cache", null,
                    CacheUtil.toBundle(CacheUri.ACTIVITY, KEY_API_KEY + " = ?", new String[]{apiKey}, cvs));
        } else if (size > 0) {
            cr.bulkInsert(CacheUri.ACTIVITY, cvs);
        }
    }
}
