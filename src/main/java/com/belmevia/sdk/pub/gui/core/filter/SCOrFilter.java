/*
 * Same shape as the AND composite, but joins the child filters' clauses with OR, so a row matches
 * when any child's condition holds.
 */
package com.belmevia.sdk.pub.gui.core.filter;

import com.belmevia.sdk.pub.db.data.SCBaseData;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SCOrFilter<T extends SCBaseData<ID>, ID> implements IBaseFilter<T, ID> {
	private final List<IBaseFilter<T, ID>> _filters = new ArrayList<IBaseFilter<T,ID>>();
	
	public SCOrFilter<T, ID> add(IBaseFilter<T, ID> filter){
		_filters.add(filter);
		return this;
	}
	
	public SCOrFilter<T, ID> clear(){
		_filters.clear();
		return this;
	}
	
	/**
	 * Children append to the shared where in insertion order. One child is returned as is, two go
	 * through or(w1, w2), and more use or(n) over the last n clauses.
	 */
	@Override
	public Where<T, ID> filter(Dao<T, ID> dao,	Where<T, ID> where) throws SQLException {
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
			return where.or(w1, w2);
		}
		else{
			for(IBaseFilter<T, ID> filter : _filters){
				filter.filter(dao, where);
			}
			return where.or(_filters.size());
		}
	}

	@Override
	public boolean isValid() {
		return !_filters.isEmpty();
	}
	
}
