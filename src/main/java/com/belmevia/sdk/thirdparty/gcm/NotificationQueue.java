/*
 * Holds incoming message notifications in arrival order in one shared Observable instance. Each
 * add overload ends in the synchronized add(BaseNotification), which rejects a message id already
 * recorded in _notificationCache. Every accepted add and every clear passes the internal list to
 * observers. A newly added observer gets an immediate update, with a null argument, when the queue
 * already holds items.
 */
package com.belmevia.sdk.thirdparty.gcm;

import com.belmevia.sdk.lib.common.BaseNotification;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCMessageActionType;
import com.belmevia.sdk.pub.storage.Cache;

import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

/** 
 * Notification queue for incoming messages. Observers are notified
 * whenever the queue changes.
 */
public class NotificationQueue extends Observable {

	private static final long serialVersionUID = 1L;
	
	private static final NotificationQueue __instance = new NotificationQueue();
	
	private final LinkedList<BaseNotification> _data = new LinkedList<BaseNotification>();
	
	/**
	 * Records message ids that have been seen; only the keys matter. clear does not touch it, so
	 * an id that was cleared is still rejected.
	 */
	private final Cache<String, String> _notificationCache = new Cache<String, String>(10);
	
	private NotificationQueue(){}
	
	public static final NotificationQueue instance(){
		return __instance;
	}

	private void setChangedAndNotify(){
		setChanged();
		// setChanged is required, since Observable.notifyObservers does nothing unless the changed
		// flag is set.
		notifyObservers(_data);		
	}
	
	public boolean add(String mid, String uid, String message, SCMessageActionType actionType, SCEventSource source){
		// Uses "0" as the message type.
		return add(mid, uid, message, "0", actionType, source);
	}
	
	public boolean add(String mid, String uid, String message, String messageType, SCMessageActionType actionType, SCEventSource source){
		// Rejects the notification when uid or message is empty, without notifying observers.
		if (StringUtil2.anyEmpty(uid, message))
			return false;
		BaseNotification n = new BaseNotification(source);
		n.setUid(uid);
		n.setMessage(message);
		n.setMessageType(messageType);
		n.SetMid(mid);
		n.setActionType(actionType);
		
		return add(n);
	}
	
	public synchronized boolean add(BaseNotification newItem){
		if (newItem == null)
			return false;
		final String mid = newItem.getMid();
		{
			//avoid doubles
			if (_notificationCache.containsKey(mid))
				return false;
			
			_notificationCache.put(mid, null);
		}
		
		boolean result = _data.add(newItem);
		setChangedAndNotify();
		return result;
	}
	
	@Override
	public void addObserver(Observer observer) {
		super.addObserver(observer);
		if (!_data.isEmpty())
			observer.update(this, null);
	}

	public synchronized void clear(){
		_data.clear();
		setChangedAndNotify();
	}
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside the list; getFirst and getLast throw
	 * NoSuchElementException when the queue is empty.
	 */
	public synchronized BaseNotification get(int i){
		return _data.get(i);
	}
	
	public synchronized BaseNotification getFirst(){
		return _data.getFirst();
	}
	
	public synchronized BaseNotification getLast(){
		return _data.getLast();
	}

	public synchronized boolean isEmpty(){
		return _data.isEmpty();
	}
	
	public synchronized int size(){
		return _data.size();
	}
	
}
