package com.belmevia.sdk.pub.gui.core.filter;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * Adds one clause to the Where of a list query. An invalid filter is not applied.
 */
public interface IBaseFilter<T, ID> {
	Where<T, ID> filter(Dao<T, ID> dao, Where<T, ID> where) throws SQLException;
	boolean isValid();
}
