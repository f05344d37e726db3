/*
 * Process-wide singleton holding two shared SimpleLock flags, both created false; reset sets both
 * back to false, and callers share the same instances through getInstance.
 */
package com.belmevia.sdk.service.mediator;

import com.belmevia.sdk.pub.util.SimpleLock;

public class TransferLocks {

	private final static TransferLocks  instance = new TransferLocks();
	public static final TransferLocks getInstance(){
		
		return instance;
	}
	
	public SimpleLock getFirstLock() {
		return firstLock;
	}


	public SimpleLock getSecondLock() {
		return secondLock;
	}
	
	
	public void reset(){
		this.firstLock.setValue(false);
		this.secondLock.setValue(false);
	}


	private final SimpleLock firstLock = new SimpleLock(false);
	private final SimpleLock secondLock = new SimpleLock(false);
	
}
