/*
 * Exposes one SQLite cache database as a content provider, mapping each registered content URI to
 * one table and tying every read and write to the current login account. A static list of
 * URI/table pairs feeds a UriMatcher whose codes encode both the list position and whether a row
 * id was given, so every operation resolves its table through that list. Query, delete and update
 * wrap the caller's selection in a login_account filter via appendUser. Insert, bulkInsert and
 * deleteTHENbulkInsert instead stamp login_account and table_version onto each row before writing.
 * Every write runs inside a transaction and notifies content observers when its count is nonzero;
 * the call entry point lets a client replace a set of cached rows in one transaction by passing
 * URI, selection and rows in a Bundle.
 */
package com.taltevo.android.cache.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.taltevo.android.preferences.LocalPreferences;

import java.util.ArrayList;

/**
 * delete, insert, update and deleteTHENbulkInsert are synchronized on the provider instance, so
 * they never overlap each other; query and bulkInsert are not synchronized.
 */
public class CacheProvider extends ContentProvider {
    /**
     * Every URI below shares this authority, and the matcher registers each table under it using
     * only the URI's last path segment.
     */
    private static final String URI_HEAD = "content://com.taltevo.android.innospring.phoenix.cacheprovider/";
    /**
     * Method name that call() recognises; any other method name is passed to ContentProvider.call.
     */
    public static final String FUNCTION_CACHE = "function_cache";
    /**
     * Assigned once in onCreate; each operation opens its database through this helper.
     */
    private CacheDBHelper cacheDBHelper;

    // 注册自身支持的uri
    public interface CacheUri {
        /**
         * Each constant is the shared head plus one path segment. Only URIs that also have an
         * entry in sItems are matched; for any other URI, getType, getTableName and getUri throw
         * IllegalArgumentException.
         */
        public static final Uri CONTENT_USER_URI = Uri.parse(URI_HEAD + "user");
        public static final Uri CONTENT_NGROUP = Uri.parse(URI_HEAD + "neighbor_group");
        public static final Uri CONTENT_DRAFT = Uri.parse(URI_HEAD + "draft");
        public static final Uri BASE_MESSAGE = Uri.parse(URI_HEAD + "base_message");
        public static final Uri CONVERSATION_MESSAGE = Uri.parse(URI_HEAD + "conversation_message");
        public static final Uri CONTENT_ALERT = Uri.parse(URI_HEAD + "alert");
        public static final Uri SESSION_STORE = Uri.parse(URI_HEAD + "session_store");
        public static final Uri MESSAGE_SNAPSHOT = Uri.parse(URI_HEAD + "message_snapshot");
        public static final Uri ASSIST_INFO = Uri.parse(URI_HEAD + "assist_info");
        public static final Uri CONTENT_POST = Uri.parse(URI_HEAD + "post");
        public static final Uri CONTENT_GROUP_MANAGER_APPLY = Uri.parse(URI_HEAD + "group_manager_apply");
        public static final Uri CONTENT_GROUP_MEMBER_APPLY = Uri.parse(URI_HEAD + "group_member_apply");
        public static final Uri CONTENT_LAUNCHPAD_LAYOUT = Uri.parse(URI_HEAD + "launchpad_layout");
        public static final Uri CONTENT_LAUNCHPAD_ITEMS = Uri.parse(URI_HEAD + "launchpad_items");
        public static final Uri CONTENT_BANNER = Uri.parse(URI_HEAD + "banner");
        public static final Uri PATH_REFERENCE = Uri.parse(URI_HEAD + "path_reference");
        public static final Uri QRCODE = Uri.parse(URI_HEAD + "qrcode");
        public static final Uri ENTITY = Uri.parse(URI_HEAD + "entity");
        public static final Uri SCENE = Uri.parse(URI_HEAD + "scene");
        public static final Uri CONTACT = Uri.parse(URI_HEAD + "contact");
        public static final Uri CONTENT_TOPIC_QUERY_FILTER = Uri.parse(URI_HEAD + "topic_query_filter");
        public static final Uri CONTENT_TOPIC_SEND_SCOPE = Uri.parse(URI_HEAD + "topic_send_scope");
        public static final Uri CONTENT_BULLETIN_FILTER_CACHE = Uri.parse(URI_HEAD + "bulletin_filter_cache");
        public static final Uri ACTIVITY = Uri.parse(URI_HEAD + "activity");
        public static final Uri CONTENT_WIFI_SETTING_LIST_CACHE = Uri.parse(URI_HEAD + "wifi_setting_list_cache");
        public static final Uri CONTENT_NEWS_CACHE = Uri.parse(URI_HEAD + "news_cache");
        public static final Uri ACLINK_LOG_CACHE = Uri.parse(URI_HEAD + "aclink_log_cache");
        public static final Uri ACTIVITY_CATEGORY_CACHE = Uri.parse(URI_HEAD + "activity_category_cache");
        public static final Uri SERVICE_ALLIANCE_CACHE = Uri.parse(URI_HEAD + "service_alliance_cache");
        public static final Uri APARTMENT_CACHE = Uri.parse(URI_HEAD + "apartment_cache");
        public static final Uri APPROVAL_CACHE = Uri.parse(URI_HEAD + "approval_cache");
        public static final Uri GROUP_MEMBERS_CACHE = Uri.parse(URI_HEAD + "group_members");
        public static final Uri PROMOTION_ENTITIES_CACHE = Uri.parse(URI_HEAD + "promotion_entities_cache");
        public static final Uri COMMUNITY_MAP_CACHE = Uri.parse(URI_HEAD + "community_map_cache");
        public static final Uri PUNCH_MONTH_STATUS_CACHE = Uri.parse(URI_HEAD + "punch_month_status_cache");
        public static final Uri PUNCH_DAY_STATUS_CACHE = Uri.parse(URI_HEAD + "punch_day_status_cache");
        public static final Uri COMMUNITY_SCENE = Uri.parse(URI_HEAD + "community_scene");
        public static final Uri WORKFLOW_SEAERCH = Uri.parse(URI_HEAD + "workflow_search");
        public static final Uri ORGANIZATION_CACHE = Uri.parse(URI_HEAD + "organization");
        public static final Uri SCENCE_CONTACT_V2_CACHE = Uri.parse(URI_HEAD + "scene_contact_v2");
        public static final Uri ENTERPRISE_DETAIL_CACHE = Uri.parse(URI_HEAD + "enterprise_detail_cache");
        public static final Uri AUTH_COMMUNITY_CACHE = Uri.parse(URI_HEAD + "auth_community_cache");
        public static final Uri AUTH_BUILDING_CACHE = Uri.parse(URI_HEAD + "auth_building_cache");
        public static final Uri AUTH_APARTMENT_CACHE = Uri.parse(URI_HEAD + "auth_apartment_cache");
    }

    /**
     * Pairs a content URI with the SQLite table that backs it; the URI's last segment also
     * supplies the MIME subtype.
     */
    private static class ProviderItem {
        String tableName;
        Uri uri;

        public ProviderItem(Uri _uri, String _tableName) {
            tableName = _tableName;
            uri = _uri;
        }

        /**
         * For CONTENT_POST this yields "vnd.android.cursor.dir/vnd.taltevo.phenix.post"; the table
         * name plays no part.
         */
        public String getMimeType() {
            return "vnd.android.cursor.dir/vnd.taltevo.phenix."
                    + uri.getLastPathSegment();
        }
    }

    // 定义自身支持的uri对应的table，mimeType等信息
    private static final ArrayList<ProviderItem> sItems = new ArrayList<ProviderItem>();

    static {
        // The position of each entry in this list becomes its matcher code base. getType,
        // getTableName and getUri recover the entry by dividing the match code by two, so the list
        // and the matcher must be built from the same order.
        sItems.add(new ProviderItem(CacheUri.CONTENT_NGROUP,
                "table_neighbor_group"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_DRAFT,
                "table_draft"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_GROUP_MANAGER_APPLY,
                "table_group_manager_apply"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_GROUP_MEMBER_APPLY,
                "table_group_member_apply"));
        sItems.add(new ProviderItem(CacheUri.BASE_MESSAGE,
                "table_base_message"));
        sItems.add(new ProviderItem(CacheUri.CONVERSATION_MESSAGE,
                "table_conversation_message"));
        sItems.add(new ProviderItem(CacheUri.SESSION_STORE,
                "table_session_store"));
        sItems.add(new ProviderItem(CacheUri.MESSAGE_SNAPSHOT,
                "table_message_snapshot"));
        sItems.add(new ProviderItem(CacheUri.ASSIST_INFO,
                "table_assist_info"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_POST,
                "table_post_cache"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_LAUNCHPAD_LAYOUT,
                "table_launchpad_layout"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_LAUNCHPAD_ITEMS,
                "table_launchpad_items"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_BANNER,
                "table_banners"));
        sItems.add(new ProviderItem(CacheUri.PATH_REFERENCE,
                "table_path_config"));
        sItems.add(new ProviderItem(CacheUri.QRCODE,
                "table_qrcode"));
        sItems.add(new ProviderItem(CacheUri.ENTITY,
                "table_entity"));
        sItems.add(new ProviderItem(CacheUri.SCENE,
                "table_scene"));
        sItems.add(new ProviderItem(CacheUri.CONTACT,
                "table_contact"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_TOPIC_QUERY_FILTER,
                "table_topic_query_filter"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_TOPIC_SEND_SCOPE,
                "table_topic_send_scope"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_BULLETIN_FILTER_CACHE,
                "table_bulletin_filter_cache"));
        sItems.add(new ProviderItem(CacheUri.ACTIVITY,
                "table_activity"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_WIFI_SETTING_LIST_CACHE,
                "table_wifi_setting_list_cache"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_NEWS_CACHE,
                "table_news_cache"));
        sItems.add(new ProviderItem(CacheUri.ACLINK_LOG_CACHE,
                "table_aclink_log"));
        sItems.add(new ProviderItem(CacheUri.ACTIVITY_CATEGORY_CACHE,
                "table_activity_category"));
        sItems.add(new ProviderItem(CacheUri.SERVICE_ALLIANCE_CACHE,
                "table_service_alliance"));
        sItems.add(new ProviderItem(CacheUri.APARTMENT_CACHE,
                "table_apartment"));
        sItems.add(new ProviderItem(CacheUri.APPROVAL_CACHE,
                "table_approval"));
        sItems.add(new ProviderItem(CacheUri.GROUP_MEMBERS_CACHE,
                "table_group_members"));
        sItems.add(new ProviderItem(CacheUri.PROMOTION_ENTITIES_CACHE,
                "table_promotion_entities"));
        sItems.add(new ProviderItem(CacheUri.COMMUNITY_MAP_CACHE,
                "table_map"));
        sItems.add(new ProviderItem(CacheUri.PUNCH_MONTH_STATUS_CACHE,
                "table_punch_month_status"));
        sItems.add(new ProviderItem(CacheUri.PUNCH_DAY_STATUS_CACHE,
                "table_punch_day_status"));
        sItems.add(new ProviderItem(CacheUri.COMMUNITY_SCENE,
                "table_community_scene"));
        sItems.add(new ProviderItem(CacheUri.ORGANIZATION_CACHE,
                "table_organization"));
        sItems.add(new ProviderItem(CacheUri.SCENCE_CONTACT_V2_CACHE,
                "table_scene_contact_v2"));
        sItems.add(new ProviderItem(CacheUri.WORKFLOW_SEAERCH,
                "table_workflow_search"));
        sItems.add(new ProviderItem(CacheUri.ENTERPRISE_DETAIL_CACHE,
                "table_enterprise"));
        sItems.add(new ProviderItem(CacheUri.AUTH_COMMUNITY_CACHE,
                "table_auth_community"));
        sItems.add(new ProviderItem(CacheUri.AUTH_BUILDING_CACHE,
                "table_auth_building"));
        sItems.add(new ProviderItem(CacheUri.AUTH_APARTMENT_CACHE,
                "table_auth_apartment"));
    }

    private static final UriMatcher sUriMatcher;

    static {
        // With NO_MATCH as the root code, an unregistered URI makes match() return -1, which the
        // lookup methods test with a negative check.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        final int itemSize = sItems.size();
        for (int i = 0; i < itemSize; i++) {
            ProviderItem item = sItems.get(i);
            // Entry i gets code 2*i for the whole table and 2*i+1 for a single row. For example,
            // draft is entry 1, so ".../draft" matches 3-1=2 and ".../draft/5" matches 3; both
            // give 3/2 = 1 and 2/2 = 1, pointing back to table_draft.
            sUriMatcher
                    .addURI(item.uri.getAuthority(), item.uri.getLastPathSegment(), i * 2);
            sUriMatcher.addURI(item.uri.getAuthority(), item.uri.getLastPathSegment()
                    + "/#", i * 2 + 1);
        }
    }

    @Override
    public boolean onCreate() {
        // Returning true tells the framework the provider loaded; the database itself is opened
        // lazily on each call to getWritableDatabase.
        cacheDBHelper = CacheDBHelper.getInstance(getContext());
        return true;
    }

    private void notifyUriChange(Uri uri) {
        // A null observer means every registered observer of this URI is notified, including the
        // caller's own.
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public String getType(Uri uri) {
        int uriType = sUriMatcher.match(uri);

        // Negative means match() found no registered table or row pattern.
        if (uriType < 0) {
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }
        // Both the table code and the row code map to the same "vnd.android.cursor.dir" type. For
        // example, draft gives "vnd.android.cursor.dir/vnd.taltevo.phenix.draft".
        return sItems.get(uriType / 2).getMimeType();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Reads go through the same writable handle the write methods use.
        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // An odd code means the URI ended in "/#", so path segment 1 is the row id; for
        // ".../post/7" the segments are ["post", "7"] and the clause becomes "_id=7".
        if (sUriMatcher.match(uri) % 2 == 1) {
            String rowid = uri.getPathSegments().get(1);
            qb.appendWhere("_id=" + rowid);
        }

        // getTableName throws for an unregistered URI, so an unknown URI fails here before any
        // query runs.
        qb.setTables(getTableName(uri));
        // SQLiteQueryBuilder ANDs the appended _id clause with this selection, so a row URI is
        // filtered by id and by account together.
        selection = appendUser(selection);
        // The optional "limit" query parameter, for example "?limit=20", is passed as the SQL
        // LIMIT; when absent it is null and no limit applies.
        return qb.query(db, projection, selection, selectionArgs,
                null, null, sortOrder, uri.getQueryParameter("limit"));
    }

    @Override
    public synchronized int delete(Uri uri, String selection,
                                   String[] selectionArgs) {
        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        int rowsDeleted = 0;

        try {
            db.beginTransaction();
            String tableName = getTableName(uri);
            String where = selection;
            // For a row URI the id clause comes first and the caller's selection is bracketed
            // after it, so an OR inside the selection cannot widen past the row.
            if (sUriMatcher.match(uri) % 2 != 0) {
                String id = uri.getPathSegments().get(1);
                where = "_id=" + id
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
            }
            where = where == null ? "1" : where;
            rowsDeleted = db.delete(tableName, appendUser(where), selectionArgs);
            // Without this call, endTransaction in the finally block would roll the delete back.
            db.setTransactionSuccessful();
            if (rowsDeleted > 0)
                notifyUriChange(uri);
        } finally {
            db.endTransaction();
        }
        return rowsDeleted;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("Couldn't open database for " + uri);
        }
        // 批量插入
        String tableName = getTableName(uri);
        db.beginTransaction();
        int result = 0;
        // The uid is read once, so every row in this batch is stamped with the same account.
        long uid = LocalPreferences.getUid(getContext());
        try {
            final int numValues = values.length;
            for (int i = 0; i < numValues; i++) {
                // Null entries in the array are skipped without error.
                if (values[i] != null) {
                    // Both columns are overwritten even if the caller set them, so rows are always
                    // filed under the current account.
                    values[i].put("login_account", uid);
                    values[i].put("table_version", 90);
                    db.insert(tableName, null, values[i]);
                }
            }
            // The returned count is the array length, so it includes skipped null entries and does
            // not reflect insert's own return value, which is -1 for a failed row rather than an
            // exception.
            result = numValues;
            db.setTransactionSuccessful();
            if (result > 0)
                notifyUriChange(uri);
        } finally {
            db.endTransaction();
        }

        return result;
    }

    @Override
    public Bundle call(String method, String args, Bundle extras) {
        // The Bundle must carry "uri" as a Parcelable, "contentValues" as a Parcelable array, and
        // optionally "selection" and "selectionArgs"; the method returns null when done.
        if (FUNCTION_CACHE.equals(method)) {
            deleteTHENbulkInsert((Uri) extras.getParcelable("uri"), extras.getString("selection"),
                    extras.getStringArray("selectionArgs"),
                    (ContentValues[]) extras.getParcelableArray("contentValues"));
            return null;
        }
        return super.call(method, args, extras);
    }

    // 在同一事务中先删除再批量插入
    public synchronized void deleteTHENbulkInsert(Uri uri, String selection,
                                                  String[] selectionArgs, ContentValues[] values) {
        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("Couldn't open db for " + uri);
        }
        String tableName = getTableName(uri);
        long uid = LocalPreferences.getUid(getContext());
        try {
            db.beginTransaction();

            // 删除
            String where = selection;
            // Same row-id handling as delete: an odd code puts "_id=<id>" before the bracketed
            // selection.
            if (sUriMatcher.match(uri) % 2 != 0) {
                String id = uri.getPathSegments().get(1);
                where = "_id=" + id
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
            }
            where = where == null ? "1" : where;
            // The delete and the inserts below share one transaction, so either the old rows are
            // replaced by the new ones or, if anything throws, both steps roll back together.
            int rowsDeleted = db.delete(tableName, appendUser(where),
                    selectionArgs);

            // values must be non-null; each non-null element gets the same account and
            // table_version stamp as in bulkInsert.
            final int numValues = values.length;
            for (int i = 0; i < numValues; i++) {
                if (values[i] != null) {
                    values[i].put("login_account", uid);
                    values[i].put("table_version", 90);
                    db.insert(tableName, null, values[i]);
                }
            }
            db.setTransactionSuccessful();
            // Observers are notified if anything was deleted or the array was non-empty, even when
            // every element was null.
            if ((numValues + rowsDeleted) > 0)
                notifyUriChange(uri);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        Uri insertUri = null;
        try {
            db.beginTransaction();
            String tableName = getTableName(uri);
            long insertId = -1;
            // The caller's ContentValues object is modified in place with the account and
            // table_version columns.
            values.put("login_account", LocalPreferences.getUid(getContext()));
            values.put("table_version", 90);
            insertId = db.insert(tableName, null, values);
            db.setTransactionSuccessful();
            // On a failed insert the transaction is still marked successful, and null is returned
            // without notifying.
            if (insertId <= -1)
                return insertUri;

            // 如果成功插入则返回uri
            insertUri = ContentUris.withAppendedId(getUri(uri), insertId);
            // The notification goes to the new row's URI, which observers registered on the table
            // URI with descendants also receive.
            notifyUriChange(insertUri);
        } finally {
            db.endTransaction();
        }

        return insertUri;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values,
                                   String selection, String[] selectionArgs) {
        int updatedNums = 0;
        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            String tableName = getTableName(uri);

            // Rewrites selection so that a row URI restricts the update to that _id, keeping the
            // caller's condition bracketed after it.
            if (sUriMatcher.match(uri) % 2 != 0) {
                String id = uri.getPathSegments().get(1);
                selection = "_id=" + id
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
            }

            // A null selection yields just "login_account=<uid>", so an update on a table URI
            // touches every row of the current account.
            String where = appendUser(selection);

            // Stamping these columns means an update also sets login_account and table_version on
            // every matched row.
            values.put("login_account", LocalPreferences.getUid(getContext()));
            values.put("table_version", 90);
            updatedNums = db
                    .update(tableName, values, where, selectionArgs);
            if (updatedNums > 0) {
                notifyUriChange(uri);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();

        }
        return updatedNums;
    }

    /**
     * Builds the account filter for query, delete and update: with uid 42 and selection "type=?"
     * it returns "login_account=42 AND (type=?)". The parentheses keep an OR in the selection from
     * escaping the account condition.
     */
    private String appendUser(String selection) {
        StringBuilder where = new StringBuilder();
        // user
        String col = "login_account";
        where.append(col);
        where.append('=');
        where.append(LocalPreferences.getUid(getContext()));
        // concat selection
        if (selection != null && selection.length() > 0) {
            where.append(" AND ");
            where.append('(');
            where.append(selection);
            where.append(')');
        }
        // A null or empty selection leaves only the account condition, so the result is never
        // empty.
        return where.toString();
    }

    /**
     * Shared by every operation; code/2 undoes the 2*i and 2*i+1 numbering so table and row URIs
     * give the same table.
     */
    private String getTableName(Uri uri) {
        int uriType = sUriMatcher.match(uri);

        if (uriType < 0) {
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }
        return sItems.get(uriType / 2).tableName;
    }

    private Uri getUri(Uri uri) {
        int uriType = sUriMatcher.match(uri);

        if (uriType < 0) {
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }
        // Returns the registered table URI without any row id, which insert uses as the base for
        // the new row's URI.
        return sItems.get(uriType / 2).uri;
    }
}
