package com.belmevia.sdk.pub.db.data;

/** Supertype of the ORMLite entities; ID is the type of the id column. */
public abstract class SCBaseData<ID> {

	public abstract ID getId();

}
