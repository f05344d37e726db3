/*
 * Replaces the stored friend extra data with each incoming list. The list is deduplicated by
 * email, handed to the phone name map, and then written to the database. Storing clears the
 * extra-data table and all extra numbers, then recreates every entry with its phone numbers, all
 * inside one DAO batch task. Observer notifications are held back while rows are written and are
 * sent once at the end.
 */
package com.belmevia.sdk.comments.events;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.pool.PhoneNameMap;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendExtraData;
import com.belmevia.sdk.pub.db.data.SCPhoneData;
import com.belmevia.sdk.pub.db.datamanager.PhoneManager;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCFriendsExtraUpdateEvent;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * An event listener that handles SCFriendsExtraUpdateEvent which delivers
 * the friends' extra data
 *
 *
 */
public class FriendExtraEventListener extends BaseEventListener {


	private static FriendExtraEventListener instance;

	private FriendExtraEventListener() {
		super();
	}

	/**
	 * Collects every entry whose email already appeared earlier in the list, then removes the
	 * collected entries from the list in place. Example: emails a, b, a collect the third entry. A
	 * repeated null email counts as a repeat, like any other value.
	 */
	private void removeDuplicates(List<SCFriendExtraData> extrasSrc){
		Set<String> emails = new HashSet<String>();
		List<SCFriendExtraData> delete = new LinkedList<SCFriendExtraData>();

		for(SCFriendExtraData e : extrasSrc){
			final String email = e.getEmail();
			if(emails.contains(email)){
				Ln.d("fc_tmp", "FriendExtraEventListener.removeDuplicates() - removing: %s", email);
				delete.add(e);
			}
			emails.add(email);
		}

		extrasSrc.removeAll(delete);
	}

	public static FriendExtraEventListener getInstance(){
		if(instance == null){
			synchronized (FriendExtraEventListener.class) {
				if(instance == null){
					instance = new FriendExtraEventListener();
				}
			}
		}
		return instance;
	}

	@SCEventCallback(threadMode = SCThreadMode.PostThread)
	public void onEvent(SCFriendsExtraUpdateEvent evt){
		Ln.d("fc_tmp", "FriendExtraEventListener.onEvent() - evt: %s", evt);

		final List<SCFriendExtraData> values = evt.getValue();
		// A null list is ignored, and the stored data stays untouched.
		if(values == null)
			return;

		// Deduplication runs first, so the name map and the database receive the same reduced
		// list.
		removeDuplicates(values);

		PhoneNameMap.getInstance().populate(values);

		storeFriendExtras(values);
		Ln.d("fc_tmp", "-- -- ContactsEventListener2.handleEvent(): size: %s", values.size());
	}

	/**
	 * Synchronized so that two stores on this listener cannot interleave their clear-and-rewrite
	 * steps.
	 */
	private synchronized void storeFriendExtras(final List<SCFriendExtraData> values) {
		Ln.d("fc_tmp", "FriendExtraEventListener.store()...");
		try {
			final Context context = C2CallSdk.instance().getContext();
			final ConnectionSource connectionSource = DatabaseHelper.instance(context).getConnectionSource();
			final ObservableDao<SCFriendExtraData, String> dao = DatabaseHelper.getObservableDao(context, SCFriendExtraData.class);
			final Dao<SCPhoneData, Long> phonesDao = DatabaseHelper.getObservableDao(C2CallSdk.instance().getContext(),
					SCPhoneData.class);

			for(SCFriendExtraData value : values){
				value.linkForeignCollections();
			}

			// reset
			dao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					Ln.d("fc_tmp", "FriendExtraEventListener.callBatchTasks()...");
					Ln.d("fc_tmp", "FriendExtraEventListener.store() - clearing...");
					TableUtils.clearTable(connectionSource, SCFriendExtraData.class);
					PhoneManager.deleteAllExtraNumbers();
					Ln.d("fc_tmp", "FriendExtraEventListener.store() - clearing... - done");
					// add new
					dao.enableNotification(false);
					// Notifications stay off while rows are written, so observers are not
					// triggered once per row. The finally block turns them back on even if a write
					// throws.
					try {
					for (SCFriendExtraData extra : values) {
						// Phone numbers are written before their owning extra row. Entries without
						// numbers go straight to writing the extra itself.
						if(extra.getPhoneNumbers() != null){
							for(SCPhoneData phone : extra.getPhoneNumbers()){
								phonesDao.createOrUpdate(phone);
							}
						}
						dao.createOrUpdate(extra);
					}
					} finally {
						dao.enableNotification(true);
					}
					// One notification is sent after every row is written. If a write throws, this
					// line is skipped.
					dao.notifyObservers(null);
					Ln.d("fc_tmp", "FriendExtraEventListener.callBatchTasks()... - done");
					return null;
				}
			});
			Ln.d("fc_tmp", "FriendExtraEventListener.store()... - done");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


}
