/*
 * Extends the ORMLite DAO with java.util.Observer registration, a switch for notifications and a
 * way to push change events. DaoUpdate is the event object: it carries one changed object or a
 * collection, plus a create, change or delete code.
 */
package com.belmevia.sdk.pub.db.util.core;

import com.j256.ormlite.dao.Dao;

import java.util.Collection;
import java.util.Observer;

public interface ObservableDao<T, ID> extends Dao<T, ID> {
    void addObserver(Observer observer);
    void deleteObserver(Observer observer);
    void deleteObservers();
    void enableNotification(boolean enable);
    void notifyObservers(DaoUpdate<T> update);
    /**
     * Each constructor sets one of dataObject and dataObjects and leaves the other null;
     * isSingleUpdate tells which getter holds the data.
     */
    public static class DaoUpdate<T> {
		public static final int DaoUpdateCreate 	= 0;
		public static final int DaoUpdateChange 	= 1;
		public static final int DaoUpdateDelete 	= 2;

		protected boolean				singleObjectUpdate 	= true;
		protected T						dataObject			= null;
		protected Collection<T>			dataObjects			= null;
		protected int					updateType			= DaoUpdateCreate;
		
		public DaoUpdate(T dataObject, int updateType){
			this.dataObject = dataObject;
			this.singleObjectUpdate = true;
			this.updateType = updateType;
		}
		
		public DaoUpdate(Collection<T> dataObjects, int updateType){
			this.dataObjects = dataObjects;
			this.singleObjectUpdate = false;
			this.updateType = updateType;
		}
		
		public T getDataObject(){
			return dataObject;
		}
		
		public Collection<T> getDataObjects(){
			return dataObjects;
		}
		
		public int getUpdateType(){
			return updateType;
		}
		
		public boolean isSingleUpdate(){
			return singleObjectUpdate;
		}
	}
}
