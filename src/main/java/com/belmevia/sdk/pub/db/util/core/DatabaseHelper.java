/*
 * Opens and manages the SQLite database behind the SDK's data classes through ORMLite, and hands
 * out DAOs for them. Callers reach a helper either through the static methods, which look up the
 * content provider for an authority and take its helper, or through an instance directly. Table
 * configs, plain DAOs and observable DAOs are each cached per data class in maps that invalidate
 * empties, and close calls invalidate. Table creation and dropping walk the class array given to
 * the constructor. Static accessors print and return null on failure, while instance methods
 * rethrow SQL errors as the unchecked Android SQLException.
 */
package com.belmevia.sdk.pub.db.util.core;

import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCBaseData;
import com.belmevia.sdk.pub.db.provider.C2CallContentProvider;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.db.SqliteAndroidDatabaseType;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = "DatabaseHelper";
	
	/**
	 * Plain DAOs per data class, filled lazily by getDaoEx and emptied by invalidate.
	 */
	private final Map<Class<? extends SCBaseData<?>>, Dao<? extends SCBaseData<?>, ?>> daos = new HashMap<Class<? extends SCBaseData<?>>, Dao<? extends SCBaseData<?>, ?>>();
	/**
	 * Observable DAOs per data class, filled by the cached path of getObservableDao; DAOs built
	 * with noCache are never stored here.
	 */
	private final Map<Class<? extends SCBaseData<?>>, ObservableDao<? extends SCBaseData<?>, ?>> observableDaos = new HashMap<Class<? extends SCBaseData<?>>, ObservableDao<? extends SCBaseData<?>, ?>>();
	/**
	 * Table configs per data class, built from the class's ORMLite annotations on first request
	 * unless noCache is set.
	 */
	private final Map<Class<? extends SCBaseData<?>>, DatabaseTableConfig<? extends SCBaseData<?>>> tableConfigs = new HashMap<Class<? extends SCBaseData<?>>, DatabaseTableConfig<? extends SCBaseData<?>>>();
	/**
	 * Data classes whose tables onCreate creates and onUpgrade drops and recreates, in array
	 * order; the array is kept as passed to the constructor, not copied.
	 */
	private final Class<? extends SCBaseData<?>> []classes;
	
	
	public static DatabaseHelper instance(Context context){
		return instance(context, C2CallContentProvider.AUTHORITY);
	}
	
	/**
	 * Returns whatever helper the provider for the authority holds rather than building a new one.
	 */
	public static DatabaseHelper instance(Context context, String authority){
		return getContentProvider(context, authority).getHelper();
	}
	
	/**
	 * Uses the SDK's stored context, so the SDK must have one before this is called.
	 */
	public static ConnectionSource getDefaultConnectionSource(){
		return instance(C2CallSdk.instance().getContext()).getConnectionSource();
	}
	
	public static AbstractContentProvider<?> getContentProvider(Context context){
		return getContentProvider(context, C2CallContentProvider.AUTHORITY);
	}
	
	/**
	 * getLocalContentProvider yields the provider object only when the provider runs in this
	 * process; the client is released in finally whether or not the cast succeeds.
	 */
	public static AbstractContentProvider<?> getContentProvider(Context context, String authority){
		ContentProviderClient client = context.getContentResolver()
				.acquireContentProviderClient(authority);
		try {
			return (AbstractContentProvider<?>) client.getLocalContentProvider();
		} finally {
			client.release();
		}
	}

	
	public <T extends SCBaseData<?>>String getTableName(Class<T> dataClass){
		return getTableConfig(dataClass).getTableName();
	}
	
	/**
	 * Static entry points catch every exception, print it and return null, so callers must check
	 * for null instead of catching.
	 */
	public static <T extends SCBaseData<D>, D>ObservableDao<T, D> getDefaultDao(Class<T> dataClass, boolean noCache){
		try{
			return getObservableDao(C2CallSdk.instance().getContext(), dataClass, noCache);
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	public static <T extends SCBaseData<D>, D>ObservableDao<T, D> getDefaultDao(Class<T> dataClass){
		try{
			return getDefaultDao(dataClass, false);
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	public <T extends SCBaseData<D>, D>ObservableDao<T, D> getObservableDao(Class<T> dataClass) throws SQLException{
		return getObservableDao(dataClass, false);
	}
	
	/**
	 * With noCache a new DAO and a new table config are built on every call and nothing is stored;
	 * otherwise the first DAO built for a class is kept and returned on later calls until
	 * invalidate. The unchecked cast relies on each map entry having been put under its own class.
	 */
	@SuppressWarnings("unchecked")
	public <T extends SCBaseData<D>, D>ObservableDao<T, D> getObservableDao(Class<T> dataClass, boolean noCache) throws SQLException{
		ObservableDao<T,D> dao = null;
		if(noCache){
			try {
				dao = new BaseObservableDaoImpl<T, D>(getConnectionSource(), getTableConfig(dataClass, noCache));
			} catch (SQLException e) {
				throw new android.database.SQLException(e.getMessage());
			}
		}
		else{
			try {
				if(observableDaos.containsKey(dataClass)){
					dao = (ObservableDao<T, D>) observableDaos.get(dataClass);
				}
				else{	
					dao = new BaseObservableDaoImpl<T, D>(getConnectionSource(), getTableConfig(dataClass));
					observableDaos.put(dataClass, dao);
					
				}
			} catch (SQLException e) {
				throw new android.database.SQLException(e.getMessage());
			}
		}
		return dao;
	}
	
	public static <T extends SCBaseData<D>, D>ObservableDao<T, D> getObservableDao(Context context, Class<T> dataClass){
		return getObservableDao(context, dataClass, C2CallContentProvider.AUTHORITY, false);
	}
	
	public static <T extends SCBaseData<D>, D>ObservableDao<T, D> getObservableDao(Context context, Class<T> dataClass, boolean noCache){
		return getObservableDao(context, dataClass, C2CallContentProvider.AUTHORITY, noCache);
	}
	
	
	
	public static <T extends SCBaseData<D>, D>ObservableDao<T, D> getObservableDao(Context context, Class<T> dataClass, String authority){
		return getObservableDao(context, dataClass, authority, false);
	}
	
	
	/**
	 * The shorter static overloads all end here, defaulting to the SDK authority and to the cached
	 * DAO.
	 */
	public static <T extends SCBaseData<D>, D>ObservableDao<T, D> getObservableDao(Context context, Class<T> dataClass, String authority, boolean noCache){
		try{
			return instance(context, authority).getObservableDao(dataClass, noCache);
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	public <T extends SCBaseData<?>>DatabaseTableConfig<T> getTableConfig(Class<T> dataClass){
		return getTableConfig(dataClass, false);
	}
	
	/**
	 * Builds the config from the class with the current connection source; the cached branch
	 * stores it so later DAOs for the class share one config. Example: two calls for the same
	 * class with noCache false return the same object, with noCache true two separate ones.
	 */
	@SuppressWarnings("unchecked")
	public <T extends SCBaseData<?>>DatabaseTableConfig<T> getTableConfig(Class<T> dataClass, boolean noCache){
		DatabaseTableConfig<T> result = null;
		try {
			if(noCache){
				result = DatabaseTableConfig.<T>fromClass(getConnectionSource(),dataClass);
			}
			else{
				if(tableConfigs.containsKey(dataClass))
					result = (DatabaseTableConfig<T>) tableConfigs.get(dataClass);
				else{
					result = DatabaseTableConfig.<T>fromClass(getConnectionSource(),dataClass);
					tableConfigs.put(dataClass, result);
				}
			}
		} catch (SQLException e) {
			throw new android.database.SQLException(e.getMessage());
		}
		return result;
	}
	
	
	
	/**
	 * The null passed up is the cursor factory, so default cursors are used; databaseVersion
	 * triggers onUpgrade when it is higher than the version stored in the database.
	 */
	public DatabaseHelper(Class<? extends SCBaseData<?>>[] classes, String databaseName, int databaseVersion, Context context) {
		super(context, databaseName, null, databaseVersion);
		Ln.i(TAG, "DatabaseHelper.<init>: name:%s, version: %d", databaseName, databaseVersion);
		this.classes = classes;
	}
	

	// getDatabaseName() is only available from API 14 on
	@SuppressLint("NewApi")
	public String getCompatDatabaseName(){
		// Returns a fixed message instead of the name on older devices; within this class the
		// result only goes into log lines.
		if(DeviceExtra.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			return this.getDatabaseName();
		}
		else{
			return "getDatabaseName() not supported (API 14+)"; 
		}
	}
	
	

	
	/**
	 * Closes the connection source.  Should be called at end of the application life-cycle.
	 */
	@Override
	public void close() {
		Ln.d(TAG, "DatabaseHelper.close()");
		// The connection source is closed first, then invalidate drops cached DAOs and configs so
		// none bound to the closed source is handed out later.
		super.close();
		invalidate();
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		Ln.e(TAG, "DatabaseHelper.onCreate: name:%s / %s", getCompatDatabaseName(), this);
		createTables(sqLiteDatabase, connectionSource);
	}

	/**
	 * Drops every listed table and recreates it empty, so all stored rows are lost on any upgrade,
	 * whatever the old and new numbers are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		Ln.i(TAG, "Upgrading database from version %d to %d", oldVersion, newVersion);
		Log.i(TAG, "Version too old, deleting database contents");
		deleteTables(sqLiteDatabase, connectionSource);
		createTables(sqLiteDatabase, connectionSource);
	}
	
	/**
	 * Returns the object's id only if ORMLite reports exactly one row inserted, else null;
	 * clazz.cast throws ClassCastException when obj is not an instance of clazz.
	 */
	public <T extends SCBaseData<D>, D> D create(SCBaseData<D> obj, Class<T> clazz){
		try{
	    	Dao<T, D> dao = getDaoEx(clazz);
	    	if(dao.create(clazz.cast(obj)) == 1){
	    		return obj.getId();
	    	}
	    	return null;
		}catch (SQLException e) {
            throw new android.database.SQLException(e.getMessage());
        }

	}
	
	/**
	 * queryForId gives null when no row has the id and cast passes null through, so a miss returns
	 * null.
	 */
	public <T extends SCBaseData<D>, D> T queryById(D id, Class<T> clazz){
		try{
			Dao<T, D> dao = getDaoEx(clazz);
			return clazz.cast(dao.queryForId(id));
		}
		catch(SQLException e){
			throw new android.database.SQLException(e.getMessage());
		}
	}
	
	/**
	 * The count of updated rows is ignored, so updating an object with no matching row passes
	 * silently.
	 */
	public <T extends SCBaseData<D>, D> void update(SCBaseData<D> obj, Class<T> clazz){
		try{
			Dao<T, D> dao = getDaoEx(clazz);
			dao.update(clazz.cast(obj));
		}
		catch(SQLException e){
			throw new android.database.SQLException(e.getMessage());
		}
	}
	
	/**
	 * Tables are created in array order; the first failure throws out of the loop, leaving the
	 * later classes without tables.
	 */
	@SuppressLint("DefaultLocale")
	private void createTables(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource){
		for(Class<? extends SCBaseData<?>> _class : classes)
			createTable(_class, connectionSource);
	}
	
	private void createTable(Class<? extends SCBaseData<?>> _class, ConnectionSource connectionSource){
		try {
			Ln.e(TAG, "Creating table for: %s (db: %s)", _class, getCompatDatabaseName());
			TableUtils.createTable(connectionSource, _class);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new android.database.SQLException(e.getMessage());
		}
	}
	
	/**
	 * Unlike creation, each drop failure is printed and the loop moves on, so one failing class
	 * does not keep the others from being dropped.
	 */
	private void deleteTables(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource) {
		for(Class<? extends SCBaseData<?>> _class : classes){
			try {
				dropTable(_class, connectionSource);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private <T extends SCBaseData<?>>void dropTable(Class<T> dataClass, ConnectionSource connectionSource){
		try {
			// Passing true makes ORMLite ignore errors from the drop statement itself, such as a
			// table that does not exist.
			TableUtils.dropTable(connectionSource, dataClass, true);
		} catch (SQLException e) {
			throw new android.database.SQLException(e.getMessage());
		}
	}
	
	/**
	 * ORMLite's global DaoManager cache is cleared along with the local maps because getDao goes
	 * through that cache; without it getDaoEx could get back a DAO built for an earlier connection
	 * source.
	 */
	public void invalidate(){
		Ln.d(TAG, "DatabaseHelper.invalidate()");
		daos.clear();
		observableDaos.clear();
		tableConfigs.clear();
		Ln.d(TAG, "DatabaseHelper.invalidate() - clearing dao cache...");
		DaoManager.clearCache();
		Ln.d(TAG, "DatabaseHelper.invalidate() - clearing dao cache... - done");
	}
	
	/**
	 * Wraps the base class getDao with a per-class map; a miss fetches and stores the DAO, and a
	 * SQL error is rethrown unchecked with its message only.
	 */
	@SuppressWarnings("unchecked")
	public <T extends SCBaseData<D>, D> Dao<T, D> getDaoEx(Class<T> clazz){
		Dao<T, D> dao;
		if(daos.containsKey(clazz)){
			dao = (Dao<T, D>) daos.get(clazz);
		}
		else{
			try {
				dao = (Dao<T, D>) getDao(clazz);
			} catch (SQLException e) {
				throw new android.database.SQLException(e.getMessage());
			}
			daos.put(clazz, dao);
		}
		return dao;
    }
	
	/**
	 * The count of deleted rows is ignored, so an id with no row is not an error.
	 */
	public <T extends SCBaseData<D>, D> void deleteById(D id, Class<T> clazz){
		try{
			Dao<T, D> dao = getDaoEx(clazz);
			dao.deleteById(id);
		}
		catch(SQLException e){
			throw new android.database.SQLException(e.getMessage());
		}
	}
	
	/**
	 * Column order follows the field order of the cached table config, read with a SQLite Android
	 * database type.
	 */
	public <T extends SCBaseData<?>>String[] getColumnNames(Class<T> dataClass, boolean onlyForeign){
		List<String> columns = new ArrayList<String>();
		try{
			DatabaseTableConfig<T> config = getTableConfig(dataClass);
			FieldType []fields = config.getFieldTypes(new SqliteAndroidDatabaseType());
			for(FieldType field : fields){
				// Keeps every column when onlyForeign is false, and only foreign ones when it is
				// true. For example, fields a, b(foreign) give [a, b] or [b]. A foreign collection
				// lives in the other table and has no column here.
				if(!(onlyForeign && !field.isForeign()) && !field.isForeignCollection()){
					columns.add(field.getColumnName());
				}

			}
		}
		catch(SQLException e){
			throw new android.database.SQLException(e.getMessage());
		}
		return columns.toArray(new String[0]);
	}

}
