package com.belmevia.sdk.pub.db.util.core;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.db.data.SCBaseData;
import com.belmevia.sdk.pub.eventbus.events.SCDatabaseInvalidatedEvent;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class AbstractContentProvider<D> extends ContentProvider {

	private static final String ERR_UNKNOWN_URL = "Unknown URL: ";

	private static final String ERR_INSERT_FAILED = "Failed to insert record at ";

	private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

	private final Map<Integer, Class<? extends SCBaseData<D>>> codeClasses = new HashMap<Integer, Class<? extends SCBaseData<D>>>();

	private final Set<Integer> allCodes = new HashSet<Integer>();

	private final Set<Integer> listCodes = new HashSet<Integer>();

	private final Set<Integer> childrenListCodes = new HashSet<Integer>();
    
	private DatabaseHelper helper;

	private String authority;

	private boolean isInitialized = false;

	/**
	 * For a children list URI such as "contacts/5/phones", limits rows to those whose first
	 * foreign column equals the parent id in path segment 1 ("5"). Plain lists and items get no
	 * extra clause here.
	 */
	private void appendWhere(SQLiteQueryBuilder builder, int code, Uri uri) {
		// For a list within a list, limit the result set to the parent id passed in the URI
		String where = null;
		if (isChildrenListCode(code)) {
			String[] foreignColumnNames = getForeignColumnNames(code);
			if (foreignColumnNames.length > 0) {
				where = foreignColumnNames[0];
			}
		}

		if (where != null) {
			builder.appendWhere(where + "=" + uri.getPathSegments().get(1));
		}
	}

	/**
	 * Retries lazyInitialize() on every call until it returns true. Synchronized so only one
	 * thread runs it at a time. invalidate() clears the flag, so the next access initializes
	 * again.
	 */
	private synchronized boolean ensureInitialization() {
		if(!isInitialized) {
			isInitialized = lazyInitialize();
		}
		return isInitialized;
	}

	/**
	 * Get the default sort order for a code.
	 * 
	 * @param code
	 *            the code from the URI matcher
	 * @return the sort order
	 */
	private String getDefaultSortOrder(int code) {
		return getDefaultSortOrder(this.codeClasses.get(code));
	}

	/**
	 * Get the foreign column names for a code.
	 * 
	 * @param code
	 *            the code from the URI matcher
	 * @return the array of foreign column names
	 */
	private String[] getForeignColumnNames(int code) {
		return this.helper.getColumnNames(this.codeClasses.get(code), true);
	}

	/**
	 * Get the mime-type for a code.
	 * 
	 * @param code
	 *            the code from the URI matcher
	 * @return the mime type
	 */
	private String getMimeType(int code) {
		return getMimeType(this.codeClasses.get(code));
	}

	/**
	 * Get the projection map for a code.
	 * 
	 * @param code
	 *            the code from the URI matcher
	 * @return the projection map
	 */
	private Map<String, String> getProjectionMap(int code) {
		// Each column maps to itself. Once a projection map is set, list queries can only name
		// columns the helper reports for this class.
		Map<String, String> map = new HashMap<String, String>();
		DatabaseHelper helper = this.helper;
		for (String name : helper.getColumnNames(this.codeClasses.get(code), false)) {
			map.put(name, name);
		}
		return map;
	}

	/**
	 * Get the table name for a code.
	 * 
	 * @param code
	 *            the code from the URI matcher
	 * @return the table name
	 */
	private String getTableName(int code) {
		return this.helper.getTableName(this.codeClasses.get(code));
	}

	/**
	 * Get the generic URI for a code (used for inserts).
	 * 
	 * @param code
	 *            the code from the URI matcher
	 * @return the URI
	 */
	private Uri getUri(int code) {
		// Inserted rows get their URI from the class's first declared path, so that path should be
		// the list path. Returns null when the class declares no paths.
		String[] uriPaths = getUriPaths(this.codeClasses.get(code));
		return (uriPaths.length > 0 ? getUri(uriPaths[0]) : null);
	}

	/**
	 * Append the ID passed via the URI to the selection statement.
	 * 
	 * @param uri
	 *            the URI
	 * @param selection
	 *            the selection statement
	 * @return the updated selection
	 */
	private static String getWhere(Uri uri, String selection) {
		// For "contacts/7" with selection "a=1 OR b=2", this gives "_id=7 AND (a=1 OR b=2)". The
		// parentheses keep the caller's OR from widening the id match.
		String newSelection = "_id=" + uri.getPathSegments().get(1);
		if (!TextUtils.isEmpty(selection)) {
			newSelection += " AND (" + selection + ")";
		}
		return newSelection;
	}

	/**
	 * Is this code for a list that is within a list.
	 * 
	 * @param code
	 *            the code from the URI matcher
	 * @return true if it is a children list code
	 */
	private boolean isChildrenListCode(int code) {
		return this.childrenListCodes.contains(code);
	}

	/**
	 * Is this code for a list result. Otherwise it must be for an item.
	 * 
	 * @param code
	 *            the code from the URI matcher
	 * @return true if it is a list code
	 */
	private boolean isListCode(int code) {
		return this.listCodes.contains(code);
	}

	/**
	 * Is the code one of the ones that we know about?
	 * 
	 * @param code
	 *            The code from the URI matcher to check.
	 * @return true if the code was valid
	 */
	private boolean isValidCode(int code) {
		return this.allCodes.contains(code);
	}

	/**
	 * Is the code one of the ones that we know about and is valid for deletes.
	 * 
	 * @param code
	 *            The code from the URI matcher to check.
	 * @return true if the code was valid
	 */
	private boolean isValidDeleteCode(int code) {
		return isValidCode(code);
	}

	/**
	 * Is the code one of the ones that we know about and is valid for inserts.
	 * 
	 * @param code
	 *            The code from the URI matcher to check.
	 * @return true if the code was valid
	 */
	private boolean isValidInsertCode(int code) {
		return isValidCode(code);
	}

	/**
	 * Is the code one of the ones that we know about and is valid for updates.
	 * 
	 * @param code
	 *            The code from the URI matcher to check.
	 * @return true if the code was valid
	 */
	private boolean isValidUpdateCode(int code) {
		return isValidCode(code);
	}

	/**
	 * Update the code caches.
	 */
	private void updateCodes(int code, String uri) {
		this.allCodes.add(code);
		if (!uri.endsWith("/#")) {
			this.listCodes.add(code);
			if (uri.contains("/#/")) {
				this.childrenListCodes.add(code);
			}
		}
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if(!ensureInitialization()) throw new IllegalStateException(
				"Content provider is not initialized! - override lazyInitialize()");
		int code = this.matcher.match(uri);
		if (!isValidDeleteCode(code)) {
			throw new IllegalArgumentException(ERR_UNKNOWN_URL + uri);
		}

		SQLiteDatabase db = this.helper.getWritableDatabase();

		// if we are dealing with an item, we need to append ID to the where
		if (!isListCode(code)) {
			selection = getWhere(uri, selection);
		}
		int count = db.delete(getTableName(code), selection, selectionArgs);
		// Listeners registered on this URI are notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	public String getAuthority() {
		if(!ensureInitialization()) throw new IllegalStateException(
				"Content provider is not initialized! - override lazyInitialize()");
		return this.authority;
	}

	public DatabaseHelper getHelper() {
		if(!ensureInitialization()) throw new IllegalStateException(
				"Content provider is not initialized! - override lazyInitialize()");		
		return this.helper;
	}

	public String getType(Uri uri) {
		if(!ensureInitialization()) throw new IllegalStateException(
				"Content provider is not initialized! - override lazyInitialize()");
		int code = this.matcher.match(uri);
		if (!isValidCode(code)) {
			throw new IllegalArgumentException(ERR_UNKNOWN_URL + uri);
		}
		String mimeType;
		// The class's MimeType annotation supplies the subtype. Without it the result ends in "/",
		// e.g. "vnd.android.cursor.item/".
		if (isListCode(code)) {
			mimeType = "vnd.android.cursor.dir";
		} else {
			mimeType = "vnd.android.cursor.item";
		}
		return mimeType + "/" + this.getMimeType(code);
	}

	public boolean hasHelper() {
		return this.helper != null;
	}

	/**
	 * Sets up the URI matcher with the paths of the given classes. Each class
	 * can match multiple URI paths; every path gets its own code.
	 * 
	 * @param baseDataClasses
	 *            an array of classes to be initialized
	 */
	protected void initialize(Class<? extends SCBaseData<D>>[] baseDataClasses) {
		// Codes start at 1 and run through classes and then their paths in array order. Classes
		// A{"a","a/#"} and B{"b"} get codes 1, 2 and 3. The authority must be set first, because
		// addURI registers it with each path.
		int code = 1;
		for (Class<? extends SCBaseData<D>> clazz : baseDataClasses) {
			for (String uriPath : getUriPaths(clazz)) {
				this.matcher.addURI(this.authority, uriPath, code);
				this.codeClasses.put(code, clazz);
				updateCodes(code, uriPath);
				code++;
			}
		}
	}

	public Uri insert(Uri uri, ContentValues contentValues) {
		if(!ensureInitialization()) throw new IllegalStateException(
				"Content provider is not initialized! - override lazyInitialize()");
		Ln.d("fc_tmp", "-- ++ -- ++ AbstractContentProvider.insert() - url: %s", uri);
		int code = this.matcher.match(uri);
		if (!isValidInsertCode(code)) {
			throw new IllegalArgumentException(ERR_UNKNOWN_URL + uri);
		}

		SQLiteDatabase db = this.helper.getWritableDatabase();
		ContentValues values;
		if (contentValues != null) {
			// Inserts from a copy of the caller's values. A null argument becomes an empty set of
			// values.
			values = new ContentValues(contentValues);
		} else {
			values = new ContentValues();
		}
		long rowId = db.insert(getTableName(code), null, values);
		// SQLiteDatabase.insert returns -1 on failure.
		if (rowId < 0) {
			throw new SQLException(ERR_INSERT_FAILED + uri);
		} else {
			Uri dataUri = ContentUris.withAppendedId(getUri(code), rowId);
			// Notifies the new row's URI, not the URI the insert came in on.
			getContext().getContentResolver().notifyChange(dataUri, null);
			return dataUri;
		}
	}
	
	protected abstract boolean lazyInitialize();
	
	public synchronized void invalidate() {
		Ln.d("fc_tmp", "AbstractContentProvider.invalidate()");
		// The event is posted only when the state changes from initialized to invalid.
		if(!isInitialized) {
			Ln.w("fc_tmp", "* * * Warning: AbstractContentProvider.invalidate() - already invalid");
			return;
		}
		isInitialized = false;
		EventBus.getDefault().post(new SCDatabaseInvalidatedEvent());
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Ln.d("fc_tmp", "-- ++ -- ++ AbstractContentProvider.query() - url: %s", uri);
		if(!ensureInitialization()) throw new IllegalStateException(
				"Content provider is not initialized! - override lazyInitialize()");
		int code = this.matcher.match(uri);
		if (!isValidCode(code)) {
			throw new IllegalArgumentException(ERR_UNKNOWN_URL + uri);
		}
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName(code));
		String defaultSortOrder = null;
		// List queries get the column mapping and the class's default order. Item queries get
		// neither, so they keep the caller's order or none.
		if (isListCode(code)) {
			// list query so map the results
			qb.setProjectionMap(getProjectionMap(code));
			defaultSortOrder = getDefaultSortOrder(code);
			// append the where clause for this table
			appendWhere(qb, code, uri);
		} else {
			// append the ID passed in via the URI for single row queries
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
		}

		SQLiteDatabase db = this.helper.getReadableDatabase();
		// The caller's order wins. Without one, a list falls back to its DefaultSortOrder
		// annotation, or "" when the class has none.
		if (TextUtils.isEmpty(sortOrder)) {
			sortOrder = defaultSortOrder;
		}
		Cursor queryCursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Cursors watch the requested URI, so notifyChange calls from delete, update and insert on
		// matching URIs reach them.
		queryCursor.setNotificationUri(getContext().getContentResolver(), uri);
		return queryCursor;
	}

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	public void setHelper(DatabaseHelper helper) {
		// The old helper is closed before it is replaced. A failure while closing is printed and
		// ignored, so the new helper is still set.
		if(this.helper != null) {
			Ln.w("fc_tmp", "* * * Warning: AbstractContentProvider.setHelper() - resetting DatabaseHelper -> close old helper: %s", this.helper);
			try {
				this.helper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.helper = helper;
	}
	
	@Override
	public void shutdown() {
		helper.close();
	}

	public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
		if(!ensureInitialization()) throw new IllegalStateException(
				"Content provider is not initialized! - override lazyInitialize()");
		int code = this.matcher.match(uri);
		if (!isValidUpdateCode(code)) {
			throw new IllegalArgumentException(ERR_UNKNOWN_URL + uri);
		}
		SQLiteDatabase db = this.helper.getWritableDatabase();

		// if we are dealing with an item, we need to append ID to the where
		if (!isListCode(code)) {
			// Like delete, item URIs restrict the update to the id in path segment 1.
			selection = getWhere(uri, selection);
		}
		int count = db.update(getTableName(code), contentValues, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	private String getDefaultSortOrder(Class<? extends SCBaseData<D>> dataClass) {
		// Without the annotation, each of these getters returns an empty value ("" or an empty
		// array), never null.
		String string = "";
		DefaultSortOrder sortOrder = dataClass.getAnnotation(DefaultSortOrder.class);
		if (sortOrder != null) {
			string = sortOrder.value();
		}
		return string;
	}

	private String getMimeType(Class<? extends SCBaseData<D>> dataClass) {
		String string = "";
		MimeType mimeType = dataClass.getAnnotation(MimeType.class);
		if (mimeType != null) {
			string = mimeType.value();
		}
		return string;
	}

	private String[] getUriPaths(Class<? extends SCBaseData<D>> dataClass) {
		String[] list = {};
		UriPaths uriPaths = dataClass.getAnnotation(UriPaths.class);
		if (uriPaths != null) {
			list = uriPaths.value();
		}
		return list;
	}

	private Uri getUri(String path) {
		return Uri.parse("content://" + this.authority + "/" + path);
	}
}
