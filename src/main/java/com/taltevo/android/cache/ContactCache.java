/*
 * Stores contact lists in the provider's contact table, each row tagged with the api key of the
 * list it came from. updateAll replaces a key's rows through the provider's delete-then-insert
 * call. getDataMap and searchContact read rows back through one query helper ordered by row id, so
 * contacts come back in insertion order. build and deConstruct map between a Contact and a row,
 * with the column indexes tied to PROJECTION's order.
 */
package com.taltevo.android.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.taltevo.android.cache.provider.CacheProvider.CacheUri;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.tools.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Contacts of the scenes (neighbours, colleagues), stored under the api key of the request that
 * listed them.
 */
public class ContactCache {

	// TABLE
	public static final String TABLE_NAME = "table_contact";

	// SQL
	public static final String SQL_CREATE_TABLE =
			"create table if not exists " + TABLE_NAME + " ("
			+ "_id integer primary key autoincrement, "
			+ "api_key text, "
			+ "id bigint, "
			+ "name text, "
			+ "phone text, "
			+ "section text, "
			+ "login_account bigint, "
			+ "table_version integer);";

	// COLUMNS
	public static final String KEY_MAIN_ID = "_id";
	public static final String KEY_API_KEY = "api_key";
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_SECTION = "section";

	// PROJECTION
	public static final String[] PROJECTION = new String[] {
		KEY_ID,
		KEY_NAME,
		KEY_PHONE,
		KEY_SECTION
	};

	// PROJECTION INDEX
	public static final int _ID = 0;
	/**
	 * These are positions in PROJECTION, with _ID at 0, and must follow that array's order.
	 */
	public static final int _NAME = 1;
	public static final int _PHONE = 2;
	public static final int _SECTION = 3;

	/** Contacts without an index letter go under this section. */
	public static final String SECTION_OTHERS = "#";

	public static Contact build(Cursor cursor) {
		String section = cursor.getString(_SECTION);
		// An empty or null section falls back to "#", so every built contact has a section key.
		return new Contact(cursor.getLong(_ID), cursor.getString(_NAME), cursor.getString(_PHONE),
				TextUtils.isEmpty(section) ? SECTION_OTHERS : section);
	}

	public static ContentValues deConstruct(String apiKey, Contact contact) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_API_KEY, apiKey);
		cv.put(KEY_ID, contact.getId());
		cv.put(KEY_NAME, contact.getName());
		cv.put(KEY_PHONE, contact.getPhone());
		cv.put(KEY_SECTION, contact.getSection());
		return cv;
	}

	/** Replaces the contacts stored under the api key. */
	public static synchronized void updateAll(Context context, String apiKey, List<Contact> contacts) {
		// An empty list still runs the call, which clears the key's rows.
		ContentValues[] cvs = new ContentValues[contacts.size()];
		for (int i = 0; i < contacts.size(); i++) {
			cvs[i] = deConstruct(apiKey, contacts.get(i));
		}
		Bundle bundle = CacheUtil.toBundle(CacheUri.CONTACT, KEY_API_KEY + " = ?", new String[] {apiKey}, cvs);
		context.getContentResolver().call(CacheUri.CONTACT, "function_cache", null, bundle);
	}

	/** The contacts under the api key by section, in the order they were listed. */
	public static Map<String, List<Contact>> getDataMap(Context context, String apiKey) {
		Map<String, List<Contact>> map = new LinkedHashMap<>();
		for (Contact contact : query(context, KEY_API_KEY + " = ?", new String[] {apiKey})) {
			// LinkedHashMap keeps sections in the order their first contact appears, and each
			// section's contacts keep row order.
			List<Contact> section = map.get(contact.getSection());
			if (section == null) {
				section = new ArrayList<>();
				map.put(contact.getSection(), section);
			}
			section.add(contact);
		}
		return map;
	}

	/** The contacts under the api key whose name or phone number holds the keyword. */
	public static List<Contact> searchContact(Context context, String apiKey, String keyword) {
		// LIKE wildcards in the keyword are escaped, backslash first so the added escapes are not
		// doubled; e.g. "5%_a" becomes "%5\%\_a%". A null keyword throws here.
		String like = "%" + keyword.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
		return query(context, KEY_API_KEY + " = ? AND (" + KEY_NAME + " LIKE ? ESCAPE '\\' OR "
				+ KEY_PHONE + " LIKE ? ESCAPE '\\')", new String[] {apiKey, like, like});
	}

	private static List<Contact> query(Context context, String where, String[] args) {
		List<Contact> contacts = new ArrayList<>();
		final ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		try {
			// Sorted by _id, the order the rows were inserted.
			cursor = cr.query(CacheUri.CONTACT, PROJECTION, where, args, KEY_MAIN_ID);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					contacts.add(build(cursor));
				}
			}
		} finally {
			// Closed in finally, even when building a contact throws.
			Utils.close(cursor);
		}
		return contacts;
	}
}
