/*
 * Stores fetched messages as unread rows in the conversation-message cache through the content
 * resolver, and answers two queries on that cache: how many rows are still unread, and which
 * message id is the newest. MessageReceiver uses getLastMessageId as its request anchor and hands
 * its results to onReceive; SessionFragment later sets read_status to 1.
 */
package com.taltevo.android.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltevo.android.cache.provider.CacheProvider.CacheUri;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.message.MessageDTO;

import java.util.List;

/**
 * The messages of app 1: stored in the conversation-message cache, unread until opened.
 */
public class UserMessageApp {

    public static final String TABLE_NAME = "table_conversation_message";

    /**
     * read_status defaults to 0, meaning unread; onReceive fills neither login_account nor
     * table_version.
     */
    public static final String SQL_CREATE_TABLE =
            "create table if not exists " + TABLE_NAME + " ("
            + "_id integer primary key autoincrement, "
            + "message_id bigint, "
            + "app_id bigint, "
            + "sender_name text, "
            + "content text, "
            + "create_time bigint, "
            + "read_status integer default 0, "
            + "login_account bigint, "
            + "table_version integer);";

    /**
     * _id is the row key that cursor adapters require; message_id holds the DTO's own id.
     */
    public static final String KEY_MAIN_ID = "_id";
    public static final String KEY_MESSAGE_ID = "message_id";
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_SENDER_NAME = "sender_name";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_CREATE_TIME = "create_time";
    public static final String KEY_READ_STATUS = "read_status";

    private final Context mContext;

    public UserMessageApp(Context context) {
        mContext = context.getApplicationContext();
    }

    public void onReceive(List<MessageDTO> messages) {
        // A null or empty list returns before any insert, so bulkInsert never receives an empty
        // array.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        ContentValues[] values = new ContentValues[messages.size()];
        for (int i = 0; i < messages.size(); i++) {
            MessageDTO dto = messages.get(i);
            ContentValues cv = new ContentValues();
            cv.put(KEY_MESSAGE_ID, dto.getId());
            cv.put(KEY_APP_ID, dto.getAppId());
            cv.put(KEY_SENDER_NAME, dto.getSenderName());
            cv.put(KEY_CONTENT, dto.getContent());
            cv.put(KEY_CREATE_TIME, dto.getCreateTime());
            // Every new row starts unread. Whether a message id that is already stored adds a
            // second row is left to the provider.
            cv.put(KEY_READ_STATUS, 0);
            values[i] = cv;
        }
        mContext.getContentResolver().bulkInsert(CacheUri.CONVERSATION_MESSAGE, values);
    }

    public int getUnreadCount() {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(CacheUri.CONVERSATION_MESSAGE, new String[]{KEY_MAIN_ID},
                    KEY_READ_STATUS + " = ?", new String[]{"0"}, null);
            // Only _id is projected because only the row count matters; a null cursor counts as 0.
            return cursor == null ? 0 : cursor.getCount();
        } finally {
            Utils.close(cursor);
        }
    }

    /** Id of the newest stored message, null when none is stored. */
    public Long getLastMessageId() {
        Cursor cursor = null;
        try {
            // The query has no selection, so the newest id is taken across all app ids in the
            // table. It sorts message_id in descending order and reads the first row.
            cursor = mContext.getContentResolver().query(CacheUri.CONVERSATION_MESSAGE, new String[]{KEY_MESSAGE_ID},
                    null, null, KEY_MESSAGE_ID + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            return null;
        } finally {
            Utils.close(cursor);
        }
    }
}
