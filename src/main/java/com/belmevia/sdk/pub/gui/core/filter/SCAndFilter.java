/*
 * Combines any number of filters into one condition joined with AND on a shared ORMLite Where
 * builder, applying them in the order they were added.
 */
package com.belmevia.sdk.pub.gui.core.filter;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.db.data.SCBaseData;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SCAndFilter<T extends SCBaseData<ID>, ID> implements IBaseFilter<T, ID> {
	private final List<IBaseFilter<T, ID>> _filters = new ArrayList<IBaseFilter<T,ID>>();
	
	public SCAndFilter(){}
	
	public SCAndFilter<T, ID> add(IBaseFilter<T, ID> filter){
		_filters.add(filter);
		return this;
	}
	
	public SCAndFilter<T, ID> clear(){
		_filters.clear();
		return this;
	}
	
	/**
	 * Each child appends its clauses to the same where. One child is returned as is, two are
	 * joined with and(w1, w2), and more than two are joined with and(n) over the last n clauses
	 * (three children give and(3)).
	 */
	@Override
	public Where<T, ID> filter(Dao<T, ID> dao,	Where<T, ID> where) throws SQLException {
		Ln.d("fc_tmp", "AndFilter.filter() - size: %d", _filters.size());

		if(_filters.isEmpty())
			return where;
		
		if(_filters.size() == 0){
			return where;
		}
		else if(_filters.size() == 1){
			return _filters.get(0).filter(dao, where);
		}
		else if(_filters.size() == 2){
			Where<T, ID> w1 = _filters.get(0).filter(dao, where);
			Where<T, ID> w2 = _filters.get(1).filter(dao, where);
			return where.and(w1, w2);
		}
		else{
			for(IBaseFilter<T, ID> filter : _filters){
				filter.filter(dao, where);
			}
			return where.and(_filters.size());
		}
	}

	@Override
	public boolean isValid() {
		return !_filters.isEmpty();
	}
	
}
