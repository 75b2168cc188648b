/*
 * Caches Entity records in a content-provider table reached through CacheUri.ENTITY, converting
 * cursor rows with build and entities into values with deConstruct. Readers build where clauses by
 * hand, inlining numeric ids and wrapping text through quote, and each query's cursor is closed in
 * a finally block. Writers either upsert one entity keyed by id and entity type, or hand a whole
 * type's batch to the provider's call method. PROJECTION order must stay in step with the index
 * constants that build reads.
 */
package com.taltevo.android.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.taltevo.android.cache.provider.CacheProvider.CacheUri;
import com.taltevo.android.entity.Entity;
import com.taltevo.android.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class EntityCache {

	// TABLE
	public static final String TABLE_NAME = "table_entity";
	
	// SQL
	public static final String SQL_CRATE_TABLE = 
			"create table if not exists " + TABLE_NAME + " ("
			+ "_id integer primary key autoincrement, "
			+ "id bigint, "
			+ "entity_type text, "
			+ "avatar text, "
			+ "display_name text, "
			+ "json text, "
			+ "community_type integer, "
			+ "community text, "
			+ "community_id bigint, "
			+ "region text, "
			+ "region_id bigint, "
			+ "default_forum_id bigint, "
			+ "feedback_forum_id bigint, "
			+ "login_account bigint, "
			+ "table_version integer);" + " ";

	// COLUMNS
	public static final String KEY_MAIN_ID = "_id";
	/**
	 * The login_account and table_version columns created above have no key here and are not in
	 * PROJECTION, so reads never return them and deConstruct never writes them.
	 */
	public static final String KEY_ID = "id";
	public static final String KEY_ENTITY_TYPE = "entity_type";
	public static final String KEY_AVATAR = "avatar";
	public static final String KEY_DISPLAY_NAME = "display_name";
	public static final String KEY_JSON = "json";
	public static final String KEY_COMMUNITY_TYPE = "community_type";
	public static final String KEY_COMMUNITY = "community";
	public static final String KEY_COMMUNITY_ID = "community_id";
	public static final String KEY_REGION = "region";
	public static final String KEY_REGION_ID = "region_id";
	public static final String KEY_DEFAULT_FORUM_ID = "default_forum_id";
	public static final String KEY_FEEDBACK_FORUM_ID= "feedback_forum_id";

	// PROJECTION
	public static final String[] PROJECTION = new String[] {
		KEY_MAIN_ID,
		KEY_ID,
		KEY_ENTITY_TYPE,
		KEY_AVATAR,
		KEY_DISPLAY_NAME,
		KEY_JSON,
		KEY_COMMUNITY_TYPE,
		KEY_COMMUNITY,
		KEY_COMMUNITY_ID,
		KEY_REGION,
		KEY_REGION_ID,
		KEY_DEFAULT_FORUM_ID,
		KEY_FEEDBACK_FORUM_ID
	};
	
	// PROJECTION INDEX
	public static final int _MAIN_ID = 0;
	/**
	 * Each index is the position of the matching key in PROJECTION; reordering either side makes
	 * build read the wrong column.
	 */
	public static final int _ID = 1;
	public static final int _ENTITY_TYPE = 2;
	public static final int _AVATAR = 3;
	public static final int _DISPLAY_NAME = 4;
	public static final int _JSON = 5;
	public static final int _COMMUNITY_TYPE = 6;
	public static final int _COMMUNITY = 7;
	public static final int _COMMUNITY_ID = 8;
	public static final int _REGION = 9;
	public static final int _REGION_ID = 10;
	public static final int _DEFAULT_FORUM_ID = 11;
	public static final int _FEEDBACK_FORUM_ID = 12;
	
	public EntityCache() {}

	// SQL string literal with embedded single quotes escaped
	private static String quote(String value) {
		// String.valueOf turns a null value into the text null, and doubling quotes keeps the
		// value inside the literal, e.g. O'Neil becomes 'O''Neil'.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	
	/**
	 * Reads the row the cursor currently points at, so callers must move the cursor first; a null
	 * cursor gives null.
	 */
	public static Entity build(Cursor cursor) {
		Entity entity = null;

		if (cursor != null) {
			// community_type is read as an int and narrowed to byte, so stored values outside
			// -128..127 wrap around.
			entity = new Entity(cursor.getLong(_ID), cursor.getString(_DISPLAY_NAME), cursor.getString(_AVATAR), cursor.getString(_ENTITY_TYPE),
					cursor.getString(_JSON), (byte) cursor.getInt(_COMMUNITY_TYPE), cursor.getString(_COMMUNITY), cursor.getLong(_COMMUNITY_ID),
					cursor.getString(_REGION), cursor.getLong(_REGION_ID), cursor.getLong(_DEFAULT_FORUM_ID), cursor.getLong(_FEEDBACK_FORUM_ID));
		}

		return entity;
	}

	/**
	 * Leaves out _id so that column stays under the table's autoincrement.
	 */
	public static ContentValues deConstruct(Entity entity) {
		ContentValues cv = new ContentValues();
		
		cv.put(KEY_ID, entity.getId());
		cv.put(KEY_ENTITY_TYPE, entity.getEntityType());
		cv.put(KEY_DISPLAY_NAME, entity.getDisplayName());
		cv.put(KEY_AVATAR, entity.getAvatar());
		cv.put(KEY_JSON, entity.getEntityJson());
		cv.put(KEY_COMMUNITY_TYPE, entity.getCommunityType());
		cv.put(KEY_COMMUNITY, entity.getCommunity());
		cv.put(KEY_COMMUNITY_ID, entity.getCommunityId());
		cv.put(KEY_REGION, entity.getRegion());
		cv.put(KEY_REGION_ID, entity.getRegionId());
		cv.put(KEY_DEFAULT_FORUM_ID, entity.getDefaultForumId());
		cv.put(KEY_FEEDBACK_FORUM_ID, entity.getFeedbackForumId());

		return cv;
	}
	
	public static Entity get(Context context, String entityType, long id) {
		Cursor cursor = null;
		final ContentResolver cr = context.getContentResolver();

		try {
			// The numeric id is inlined as is and the type goes through quote; only the first
			// matching row in the provider's default order is returned.
			String where = KEY_ID + " = " + id + " AND " +  KEY_ENTITY_TYPE + " = " + quote(entityType);
			cursor = cr.query(CacheUri.ENTITY, PROJECTION, where, null, null);

			if (cursor == null) {
				return null;
			}

			if (cursor.moveToNext()) {
				return build(cursor);
			}
		} finally {
			Utils.close(cursor);
		}

		return null;
	}
	
	/**
	 * 同一 id 有多条时按 _id 倒序取最新一条
	 */
	public static Entity getById(Context context, long id) {
		Cursor cursor = null;
		final ContentResolver cr = context.getContentResolver();

		try {
			String where = KEY_ID + " = " + id;
			cursor = cr.query(CacheUri.ENTITY, PROJECTION, where, null, KEY_MAIN_ID + " DESC");

			if (cursor == null) {
				return null;
			}

			if (cursor.moveToNext()) {
				return build(cursor);
			}
		} finally {
			Utils.close(cursor);
		}

		return null;
	}
	
	/**
	 * Returns an empty list, never null, when the cursor is null or no row matches.
	 */
	public static List<Entity> getByEntityType(Context context, String entityType) {
		Cursor cursor = null;
		final ContentResolver cr = context.getContentResolver();
		List<Entity> entities = new ArrayList<Entity>();

		try {
			String where = KEY_ENTITY_TYPE + " = " + quote(entityType);
			cursor = cr.query(CacheUri.ENTITY, PROJECTION, where, null, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					entities.add(build(cursor));
				}
			}
		} finally {
			Utils.close(cursor);
		}

		return entities;
	}

	/**
	 * Upserts by id and entity type: an existing match is updated with the same where clause,
	 * otherwise the entity is inserted. Being static synchronized, it serializes callers within
	 * this process so the query and the write act as one step.
	 */
	public static synchronized void update(Context context, Entity entity) {
		if(entity == null) {
			return;
		}
		ContentResolver cr = context.getContentResolver();
		String where = KEY_ID + " = " + entity.getId() + " AND " +  KEY_ENTITY_TYPE + " = " + quote(entity.getEntityType());
		Cursor cursor = null;
		try {
			cursor = cr.query(CacheUri.ENTITY, PROJECTION, where, null, null);
			// A null cursor is treated like no match and leads to an insert.
			if(cursor == null){
				cr.insert(CacheUri.ENTITY, deConstruct(entity));
			}else if(cursor.getCount() > 0) {
				cr.update(CacheUri.ENTITY, deConstruct(entity), where, null);
			}else{
				cr.insert(CacheUri.ENTITY, deConstruct(entity));
			}
		} finally {
			Utils.close(cursor);
		}
	}
	
	/**
	 * A null or empty list deletes every row of that type and returns. Otherwise all values and
	 * the type's where clause travel in one Bundle to the provider's function_cache method, whose
	 * handling is up to the provider.
	 */
	public static synchronized void updateAll(Context context, String entityType, List<Entity> entities) {
		String where = KEY_ENTITY_TYPE + " = " + quote(entityType);
		final ContentResolver cr = context.getContentResolver();
		if (entities == null || entities.size() == 0) {
			cr.delete(CacheUri.ENTITY, where, null);
			return;
		}

		ContentValues[] cvs = new ContentValues[entities.size()];
		for (int i = 0; i < entities.size(); i++) {
			cvs[i] = deConstruct(entities.get(i));
		}

		Bundle bundle = CacheUtil.toBundle(CacheUri.ENTITY, where, null, cvs);
		cr.call(CacheUri.ENTITY, "function_cache", null, bundle);
	}
	
	/**
	 * Matches on both type and id; the count of deleted rows is not returned.
	 */
	public static void delete(Context context, String entityType, long id) {
		final ContentResolver cr = context.getContentResolver();
		String where = KEY_ENTITY_TYPE + " = " + quote(entityType)
				+ " AND " + KEY_ID + " = " + id;
		cr.delete(CacheUri.ENTITY, where, null);
	}
}
