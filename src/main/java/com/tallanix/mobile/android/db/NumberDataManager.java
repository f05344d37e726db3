/*
 * Static helpers that read NumberData through its DAO, returning all rows in ascending id order or
 * one row by id. Both print any exception and return a fallback value instead of throwing.
 */
package com.tallanix.mobile.android.db;

import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class NumberDataManager {
	private final NumberData _data;
	
	public NumberDataManager(NumberData data){
		_data = data;
	}

    public static List<NumberData> getSortedNumbers() {
        try {
            QueryBuilder<NumberData, Integer> builder = NumberData.dao().queryBuilder();
            builder.orderBy("_id", true);
            return builder.query();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the result is an empty list, so callers cannot tell an error apart from
            // an empty table.
            return new ArrayList<>();
        }
    }

    public static NumberData getNumberData(int id) {
        try {
            final ObservableDao<NumberData, Integer> dao = NumberData.dao();
            return dao.queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
            // Null comes back both when no row has this id and when the query fails.
            return null;
        }
    }


}
