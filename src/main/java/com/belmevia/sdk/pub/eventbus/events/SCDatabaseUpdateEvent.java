/*
 * Database change event naming a class, an operation type and an optional untyped payload. The
 * shorter constructors chain down, defaulting the type to Unspecified and the data to null.
 * Receivers must cast getData() themselves.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.j256.ormlite.dao.Dao;

public class SCDatabaseUpdateEvent extends SCBaseEvent {
	public enum Type {
		Unspecified,
		Create,
		Update,
		UpdateId,
		Delete,
		DeleteById,
		DeleteIds,
		Raw
	};
	
	private Class<?> _daoClass;
	private Type 	 _type;
	private Object	 _data;
	
	public SCDatabaseUpdateEvent(Class<?> daoClass) {
		this(Type.Unspecified, daoClass);
	} 
	
	public SCDatabaseUpdateEvent(Type type, Class<?> daoClass) {
		this(type, daoClass, null);
	}
	
	public SCDatabaseUpdateEvent(Type type, Class<?> daoClass, Object data) {
		_daoClass = daoClass;
		_type = type;
		_data = data;
	}

	public Class<?> getDaoClass() {
		return _daoClass;
	}

	public Object getData() {
		return _data;
	}

	public Type getType() {
		return _type;
	}

	/**
	 * Unlike the constructors, which accept any class, this setter only accepts Dao subclasses.
	 */
	public void setDaoClass(Class<? extends Dao> daoClass) {
		this._daoClass = daoClass;
	}

	public void setData(Object data) {
		this._data = data;
	}

	public void setType(Type type) {
		this._type = type;
	}

	/**
	 * Prints type, class and payload but not the source.
	 */
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("SCDatabaseUpdateEvent{");
		sb.append("_type=").append(_type);
		sb.append(", _daoClass=").append(_daoClass);
		sb.append(", _data=").append(_data);
		sb.append('}');
		return sb.toString();
	}
	
	
}
