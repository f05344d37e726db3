/*
 * Abstract serializable base that also carries the BaseColumns constants and requires getId.
 * getTableName reads a class's ORMLite @DatabaseTable annotation and returns its tableName, or
 * null when the class has no such annotation.
 */
package com.tallanix.mobile.android.db.core;

import android.provider.BaseColumns;

import com.belmevia.sdk.pub.db.data.SCBaseData;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

public abstract class BaseData <T> implements BaseColumns, Serializable {
	public static final String TABLE_NAME_PFX = "sywtch_";
		
	public abstract T getId();
	
	public static String getTableName(final Class<? extends SCBaseData<?>> clazz){
		final DatabaseTable table = clazz.getAnnotation(DatabaseTable.class);
		
		return table != null ? table.tableName() : null;
	}
}
