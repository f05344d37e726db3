/*
 * Loads the board events of targetUserid on a background loader, ordered by time value in
 * ascending order. It drops call events or events from other lines as the flags ask, then turns
 * the rest into rows, each day starting with a time header. The rows replace the list under this
 * object's lock. onCreateLoader observes the event DAO, and any change posts a reload request to
 * the delegate on the main thread. The target user is copied when the loader is created, while the
 * filters are read when a load finishes. dismiss stops the observing.
 */
package com.belmevia.sdk.pub.datasource.board20;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Feeds the board of one conversation: the events of the target user, oldest first, each day
 * opened by a time header. A change of the event table reloads the board through the delegate.
 */
public class SCBoardDataSource implements LoaderManager.LoaderCallbacks<ArrayList<SCBoardEventData>> {

	private final List<SCBoardObject> objects = new ArrayList<SCBoardObject>();
	/**
	 * The DAO observer may fire on any thread. This handler moves the delegate callback onto the
	 * main looper.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * The delegate is held weakly and checked for null at each use. A delegate that is gone simply
	 * receives nothing.
	 */
	private WeakReference<SCBoardDataSourceDelegate> delegate;
	private ObservableDao<SCBoardEventData, String> dao;
	private String targetUserid;
	private String lineFilter;
	private boolean dontShowCallEvents;
	private boolean useMessageGrouping;
	private boolean didReloadAll;

	/**
	 * Any change to the event table asks for a full reload, not an incremental update.
	 */
	private final Observer daoObserver = new Observer() {
		@Override
		public void update(Observable o, Object arg) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					SCBoardDataSourceDelegate d = delegate != null ? delegate.get() : null;
					if (d != null) {
						d.loaderManagerPerformReload(SCBoardDataSource.this);
					}
				}
			});
		}
	};

	public void setDelegate(WeakReference<SCBoardDataSourceDelegate> delegate) {
		this.delegate = delegate;
	}

	public String getTargetUserid() {
		return targetUserid;
	}

	public void setTargetUserid(String targetUserid) {
		this.targetUserid = targetUserid;
	}

	public String getLineFilter() {
		return lineFilter;
	}

	public void setLineFilter(String lineFilter) {
		this.lineFilter = lineFilter;
	}

	public boolean getDontShowCallEvents() {
		return dontShowCallEvents;
	}

	public void setDontShowCallEvents(boolean dontShowCallEvents) {
		this.dontShowCallEvents = dontShowCallEvents;
	}

	public void setUseMessageGrouping(boolean useMessageGrouping) {
		this.useMessageGrouping = useMessageGrouping;
	}

	/** True once a load has replaced all rows. */
	public boolean getDidReloadAll() {
		return didReloadAll;
	}

	/**
	 * The section argument is ignored because every row lives in one section.
	 */
	public synchronized int numberOfRowsInSection(int section) {
		return objects.size();
	}

	public synchronized SCBoardObject boardObjectAtIndexPath(IndexPath indexPath) {
		// A row past the end yields null instead of throwing.
		return indexPath.getRow() < objects.size() ? objects.get(indexPath.getRow()) : null;
	}

	public synchronized IndexPath indexPathForBoardObject(SCBoardObject boardObject) {
		int row = objects.indexOf(boardObject);
		return row < 0 ? null : new IndexPath(row, 0);
	}

	public synchronized IndexPath indexPathForEventId(String eventId) {
		for (int i = 0; eventId != null && i < objects.size(); i++) {
			SCBoardObject o = objects.get(i);
			if (o instanceof SCBoardObjectCoreData && eventId.equals(((SCBoardObjectCoreData) o).getEventId())) {
				return new IndexPath(i, 0);
			}
		}
		return null;
	}

	/** The time header of the day the row at indexPath belongs to. */
	public synchronized SCBoardObjectTimeHeader timeHeaderObjectForIndexPath(IndexPath indexPath) {
		// Walks backwards from the row, clamped to the last index, to the nearest header. With
		// rows [H1, A, B, H2, C], row 2 gives H1 and row 9 clamps to 4 and gives H2. On an empty
		// list the start index is -1, so the method returns null.
		for (int i = Math.min(indexPath.getRow(), objects.size() - 1); i >= 0; i--) {
			if (objects.get(i) instanceof SCBoardObjectTimeHeader) {
				return (SCBoardObjectTimeHeader) objects.get(i);
			}
		}
		return null;
	}

	public void dismiss() {
		// Removing the observer stops later table changes from posting reloads after the screen is
		// gone.
		if (dao != null) {
			dao.deleteObserver(daoObserver);
			dao = null;
		}
		delegate = null;
	}

	@Override
	public Loader<ArrayList<SCBoardEventData>> onCreateLoader(int id, Bundle args) {
		// A repeated onCreateLoader detaches the observer from the previous DAO first, so one
		// change does not trigger two reloads.
		if (dao != null) {
			dao.deleteObserver(daoObserver);
		}
		dao = SCBoardEventData.dao();
		dao.addObserver(daoObserver);
		// The target user is fixed here. A later setTargetUserid takes effect only when a new
		// loader is created.
		final String userid = targetUserid;
		return new AsyncTaskLoader<ArrayList<SCBoardEventData>>(C2CallSdk.context()) {
			@Override
			protected void onStartLoading() {
				// Every start runs a fresh query; no earlier result is handed back.
				forceLoad();
			}

			@Override
			public ArrayList<SCBoardEventData> loadInBackground() {
				try {
					// The ascending time order is what the day grouping below relies on. A header
					// is added whenever an event's day differs from the previous kept event's day.
					return new ArrayList<SCBoardEventData>(SCBoardEventData.dao().queryBuilder()
							.orderBy(SCBoardEventData.TIMEVALUE, true)
							.where().eq(SCBoardEventData.USERID, userid).query());
				} catch (Exception e) {
					e.printStackTrace();
					// A failed query returns null, and onLoadFinished then leaves the current rows
					// untouched.
					return null;
				}
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<SCBoardEventData>> loader, ArrayList<SCBoardEventData> data) {
		if (data == null) {
			return;
		}
		SCBoardDataSourceDelegate d = delegate != null ? delegate.get() : null;
		if (d != null) {
			d.dataSourceWillChangeContent(this);
		}
		// The yyyyMMdd key in the default time zone makes events of one local day share a token,
		// and therefore one header.
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
		List<SCBoardObject> rows = new ArrayList<SCBoardObject>();
		String lastDay = null;
		SCBoardEventData previous = null;
		for (SCBoardEventData event : data) {
			String type = event.getType();
			// A type starting with "Call" is skipped only when call events are hidden. A set
			// lineFilter keeps only events on exactly that line.
			if ((dontShowCallEvents && type != null && type.startsWith("Call"))
					|| (lineFilter != null && !lineFilter.equals(event.getLine()))) {
				continue;
			}
			Date date = new Date(event.getTimestamp());
			String token = day.format(date);
			// Resetting previous means the first row after a header is never grouped with the day
			// before.
			if (!token.equals(lastDay)) {
				rows.add(new SCBoardObjectTimeHeader(date, token));
				lastDay = token;
				previous = null;
			}
			SCBoardObjectCoreData row = new SCBoardObjectCoreData(event, token);
			// Grouping compares only the event type with the previous kept event, and only when
			// grouping is switched on.
			row.setSameSenderOnPreviousMessage(useMessageGrouping && previous != null && type != null
					&& type.equals(previous.getType()));
			rows.add(row);
			previous = event;
		}
		// Rows are built outside the lock and swapped in together, so synchronized readers see
		// either the whole old list or the whole new one.
		synchronized (this) {
			objects.clear();
			objects.addAll(rows);
			didReloadAll = true;
		}
		// The delegate hears willChange before the swap, then didReload and didChange after it.
		if (d != null) {
			d.dataSourceDidReloadContent(this);
			d.dataSourceDidChangeContent(this);
		}
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<SCBoardEventData>> loader) {
	}
}
