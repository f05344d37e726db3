/*
 * Drives a board list loader under the fixed loader id 6. It keeps filter state (user id, query,
 * mask), a row limit and the count last reported by the loader, and reloads the androidx loader
 * whenever that data changes. onCreate attaches one observer to the board-event and missed-call
 * DAOs, hands this handler to the base class as loader callbacks and subscribes to the core event
 * bus; onDestroy undoes these and clears the controller. DAO notifications are debounced by
 * DataChangeObserver into restart(), and a database-invalidated event moves the observer to newly
 * fetched DAOs before restarting. Subclasses consume each finished result through
 * onMessagesLoadFinished.
 */
package com.belmevia.sdk.pub.gui.core.loaderhandler;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.widget.AbsListView;

import androidx.loader.content.Loader;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.HandlerObserver;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCMissedCallLookupData;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.events.SCDatabaseInvalidatedEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.boardlistitem.adapter.SCBoardCursorAdapter;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemBaseController;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemBaseViewHolder;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescriptionMap;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.core.filter.IBaseFilter;
import com.belmevia.sdk.pub.gui.core.filter.SCBoardFilterFactory;
import com.belmevia.sdk.pub.gui.core.loader.SCBoardLoader;
import com.belmevia.sdk.pub.util.IListViewProvider;

import java.util.Observable;

/**
 * This is the base class for all boardLoaderHandlers.
 *
 */
public abstract class SCBaseBoardLoaderHandler<L> extends SCBaseLoaderHandler<L> implements IBoardLoaderHandler<L> {
	// @formatter:off
	protected final static String[] PROJECTION = SCBoardEventData.PROJECTION_ALL;

	/**
	 * One observer instance serves both DAOs, so the same object can later be removed from each in
	 * onDestroy and onEvent.
	 */
	private final SCBaseBoardLoaderHandler<L>.DataChangeObserver _boardObserver = new DataChangeObserver();
	
	/**
	 * Not final, because onDestroy sets it to null; after that getLoaderActivity returns null and
	 * restart only logs a warning.
	 */
	protected ILoaderHandlerContextProvider _controller;
	protected String _filterUserid;
	protected final IListViewProvider _listViewProvider;
	protected final SCViewDescriptionMap _viewDescriptions;
	protected final IBoardListItemControllerFactory _itemControllerFactory;
	/**
	 * Both DAO fields are null before onCreate and after onDestroy; onEvent replaces them when the
	 * database is invalidated.
	 */
	private ObservableDao<SCBoardEventData, String> observableDao = null;
	private ObservableDao<SCMissedCallLookupData, String> missedCallDao = null;
	protected String _filterQuery;
	protected int _filterMask;
	/**
	 * Handler() binds to the Looper of the thread that builds this object; restart posts its
	 * loader work here.
	 */
	protected final Handler _handler = new Handler();
	/**
	 * Rows to request, starting at 25; for example incLimit(25) raises it to 50, and setLimit
	 * overwrites it.
	 */
	protected int _limit = 25;
	/**
	 * Filled from SCBoardLoader.getCachedCount on each finished load with a matching id; it stays
	 * 0 until then.
	 */
	protected long _noLimitResultCount = 0;

	public SCBaseBoardLoaderHandler(ILoaderHandlerContextProvider controller, IListViewProvider listViewProvider, final String userid, SCViewDescriptionMap viewDescriptions, IBoardListItemControllerFactory itemControllerFactory) {
		// Every board handler uses id 6; restart, onLoadFinished and onDestroy all look the loader
		// up or compare it by this id.
		setLoaderId(6);
		_controller = controller;
		_filterUserid = userid;
		_listViewProvider = listViewProvider;
		_viewDescriptions = viewDescriptions;
		_itemControllerFactory = itemControllerFactory;
	}
	
	private ObservableDao<SCBoardEventData, String> getBoardDao() {
		return observableDao;
	}
	
	/**
	 * Yields null when there is no controller or the controller has no loader activity.
	 */
	protected Context getContext() {
		final ILoaderHandlerContext loaderActivty = getLoaderActivity();
		return loaderActivty != null ? loaderActivty.getLoaderContext() : null;
	}

	@Override
	public int getFilterMask() {
		return _filterMask;
	}
	
	@Override
	public String getFilterQuery() {
		return _filterQuery;
	}


	@Override
	public String getFilterUserid() {
		return _filterUserid;
	}

	public IBoardListItemControllerFactory getItemControllerFactory() {
		return _itemControllerFactory;
	}
	
	@Override
	public int getLimit() {
		return _limit;
	}
	
	@Override
	public AbsListView getListView() {
		return _listViewProvider != null ? _listViewProvider.getListView() : null;
	}
	
	protected ILoaderHandlerContext getLoaderActivity() {
		return _controller != null ? _controller.getLoaderActivity() : null;
	}
	
	/**
	 * Performs no null checks, unlike getContext, so it needs a controller that has a loader
	 * activity, that is, a call made before onDestroy.
	 */
	public Context getLoaderContext() {
		return _controller.getLoaderActivity().getLoaderContext();
	}
	
	@Override
	public long getNoLimitResultCount() {
		return _noLimitResultCount;
	}
	
	public SCViewDescriptionMap getViewDescriptions() {
		return _viewDescriptions;
	}

	@Override
	public void incLimit(final int inc) {
		_limit += inc;
	}

	@Override
	public void onCreate() {
		Ln.d("fc_tmp", "SCBaseBoardLoaderHandler.onCreate() - this: %s", this);
		// A null DAO is allowed; in that case no change notifications come from that source.
		observableDao = SCBoardEventData.Companion.dao();
		if(observableDao != null) {
			observableDao.addObserver(_boardObserver);
		}
		missedCallDao = SCMissedCallLookupData.dao();
		if(missedCallDao != null) {
			missedCallDao.addObserver(_boardObserver);
		}
		// Passes this handler as the loader callbacks, together with the loader context and id, to
		// the base class.
		initLoaderHandler(this, getLoaderActivity(), getLoaderId());
		
		// The subscription lets onEvent, marked @SCEventCallback, receive
		// SCDatabaseInvalidatedEvent.
		SCCoreFacade.instance().subscribe(this);

	}
	
	/**
	 * On create board cursor adaper. 
	 * 
	 * @param cursor the cursor
	 * @param factory the factory
	 * @param viewDesc the view description
	 */
	protected SCBaseControllerCursorAdapter<SCBoardEventData, IBoardListItemBaseController<? extends IBoardListItemBaseViewHolder>, IBoardListItemControllerFactory, IDecorator<IBoardListItemBaseController<?>>> 
	onCreateAapder(Cursor cursor, IBoardListItemControllerFactory factory, SCViewDescriptionMap viewDesc) {
		// Reads the context through the controller without a null check, so this must run before
		// onDestroy clears _controller.
		return new SCBoardCursorAdapter(_controller.getLoaderActivity().getLoaderContext(), 
				cursor, R.layout.sc_board_list_header, R.id.list_header_title, 
				factory,
				viewDesc,
				SCBoardCursorAdapter.DEFAULT_DECORATOR_MAP, 0);
	}
	
	protected IBaseFilter<SCBoardEventData, String> onCreateFilter(final String userid, final String query, final int filterMask) {
		return SCBoardFilterFactory.create(_filterUserid, query, filterMask);
	}

	/**
	 * Call after onCreate(): _controller is cleared at the end, so a second call destroys no
	 * loader.
	 */
	@Override
	public void onDestroy() {
		Ln.d("fc_tmp", "SCBaseBoardLoaderHandler.onDestroy() - this: %s", this);
		
		// Unsubscribing first means an invalidation event can no longer re-attach the observer to
		// new DAOs while teardown runs.
		SCCoreFacade.instance().unsubscribe(this);

		// An exception while removing observers is logged and swallowed, so the loader is still
		// destroyed and _controller still cleared.
		try {
			if(observableDao != null) {
				observableDao.deleteObserver(_boardObserver);
				observableDao = null;
			}
			if(missedCallDao != null) {
				missedCallDao.deleteObserver(_boardObserver);
				missedCallDao = null;
			}
		}catch(Exception e) {
			Ln.e("fc_err", "onDestroy", e);
		}
		// The loader is destroyed only while the loader context is still reachable.
		if(getLoaderActivity() != null) {
			Ln.d("fc_tmp", "SCBaseBoardLoaderHandler.onDestroy() - loader: %s", _controller.getLoaderActivity().getSupportLoaderManager().getLoader(getLoaderId()));
			_controller.getLoaderActivity().getSupportLoaderManager().destroyLoader(getLoaderId());
		}
		_controller = null;
	}
	
	/**
	 * This callback receives SCDatabaseInvalidatedEvents
	 * 
	 * @param evt the event
	 */
	@SCEventCallback
	protected void onEvent(final SCDatabaseInvalidatedEvent evt) {
		
		// Detaching from the old DAOs before fetching new ones leaves the observer registered only
		// on the DAOs that are current after the invalidation.
		try {
			if(observableDao != null) {
				observableDao.deleteObserver(_boardObserver);
				observableDao = null;
			}
			if(missedCallDao != null) {
				missedCallDao.deleteObserver(_boardObserver);
				missedCallDao = null;
			}
		}catch(Exception e) {
			Ln.e("fc_err", "SCDatabaseInvalidatedEvent", e);
		}

		
		Ln.d("fc_tmp", "SCBaseBoardLoaderHandler.onEvent() - evt: %s", evt);
		observableDao = SCBoardEventData.Companion.dao();
		if(observableDao != null) {
			observableDao.addObserver(_boardObserver);
		}
		missedCallDao = SCMissedCallLookupData.dao();
		if(missedCallDao != null) {
			missedCallDao.addObserver(_boardObserver);
		}
		// The restart comes after re-attaching, so changes made to the new DAOs during the reload
		// still notify this handler.
		restart();
	}	

	/**
	 * Called only for finished loads whose loader id equals this handler's id.
	 */
	protected abstract void onMessagesLoadFinished(L data);

	@Override
	public void onLoadFinished(Loader<L> loader, L data) {
		Ln.d("fc_tmp", "SCBaseBoardLoaderHandler.onLoadFinished() - loader: %s, this id: %d", loader, getLoaderId());
		// Other loaders' results may arrive here; only a matching id updates the count. The cast
		// requires the loader with this id to be an SCBoardLoader.
		if (loader.getId() == getLoaderId()) {
			_noLimitResultCount = ((SCBoardLoader)loader).getCachedCount();
			onMessagesLoadFinished(data);
		}
		else {
			Ln.d("fc_tmp", "SCBaseBoardLoaderHandler.onLoadFinished() - not for us: %d / %d", loader.getId(), getLoaderId());
		}
		// The base class sees every finished load, whether or not its id matches.
		super.onLoadFinished(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<L> loader) {
		Ln.d("fc_tmp", "SCBaseBoardLoaderHandler.onLoaderReset() - loader: %s", loader);
	}

	@Override
	public synchronized void restart() {
		// Reloads with the current user filter left unchanged.
		restart(false, null);
	}

	/**
	 * None of these setters restarts the loader; callers must call restart for a change to reach a
	 * new load.
	 */
	@Override
	public void setFilterMask(final int mask) {
		_filterMask = mask;
	}

	@Override
	public void setFilterQuery(final String query) {
		_filterQuery = query;
	}

	@Override
	public void setFilterUserId(final String userid) {
		_filterUserid = userid;
	}

	@Override
	public void setLimit(final int limit) {
		_limit = limit;
	}


    /**
     * Restarts the loader, debounced, when board or missed call data changes.
     */
	protected class DataChangeObserver extends HandlerObserver {
		/**
		 * Raised by one on each notification; each delayed runnable captures the value current
		 * when it was posted.
		 */
		protected long lastUpdateCount = 0;
		protected Handler updateHandler = new Handler();


		public DataChangeObserver() {
			super(_handler);
		}

		/**
		 * Will be called on update.
		 * @param observable
		 *            the observed data object
		 * @param data
		 *            the data object
		 */
		@Override
		protected void onUpdate(final Observable observable, final Object data) {
			Ln.d("fc_tmp", "SCBaseBoardLoaderHandler.onChange() - this: %s, loaderid: %d", this, getLoaderId());
			// Example: three notifications inside 500 ms post runnables holding 1, 2 and 3; the
			// first two find lastUpdateCount at 3 and do nothing, and only the third restarts, 500
			// ms after the last change.
			final long updateCount = ++lastUpdateCount;
			updateHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// only the latest update within the delay triggers a restart
					if(updateCount == lastUpdateCount) {
						try {
							Ln.d("fc_tmp", "SCBaseBoardLoaderHandler.onChange() - perform restart: this: %s, loaderid: %d", this, getOuter().getLoaderId());
							// Exceptions are printed and swallowed, so a failed restart does not
							// propagate out of the posted runnable.
							SCBaseBoardLoaderHandler.this.restart();
						}catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
			}, 500);
		}

		/**
		 * Returns containing SCBaseBoardLoaderHandler instance.
		 * @return this as SCBaseBoardLoaderHandler
		 */
		final SCBaseBoardLoaderHandler getOuter() {
			// Gives the runnable a way to read the enclosing handler's loader id for logging.
			return SCBaseBoardLoaderHandler.this;
		}

	}

	@Override
	public synchronized void restart(final boolean updateUserFilter, final String userid) {
		Ln.e("fc_tmp", "SCBaseBoardLoaderHandler.restart() - loaderId: %d, updateUserFilter: %b (%s) - limit: %d", getLoaderId(), updateUserFilter, userid, _limit);
		// The user filter is replaced only on request; passing true with a null userid clears it.
		if (updateUserFilter) {
			_filterUserid = userid;
		}
		// The check is done here and again inside the runnable, because onDestroy may clear
		// _controller between posting and running.
		if(getLoaderActivity() != null && getLoaderActivity().getSupportLoaderManager() != null) {
			// The loader manager calls run later on _handler's thread, after this synchronized
			// method has returned.
			_handler.post(new Runnable() {
					
					@Override
					public void run() {
						if(getLoaderActivity() != null && getLoaderActivity().getSupportLoaderManager() != null) {
							final Loader<L> loader = getLoaderActivity().getSupportLoaderManager().getLoader(getLoaderId());
							
							Ln.e("fc_tmp", "SCBaseBoardLoaderHandler.run() - loader: %s", loader);
							final Loader<L> newLoader;
							// Both branches call restartLoader, which creates the loader when none
							// exists for the id and replaces it otherwise.
							if(loader != null) {
								Ln.e("fc_tmp", "SCBaseBoardLoaderHandler.run() - restartLoader...");
								// A null Bundle is passed, so onCreateLoader receives no args;
								// this handler acts as the callbacks.
								newLoader = getLoaderActivity().getSupportLoaderManager().restartLoader(getLoaderId(), null, SCBaseBoardLoaderHandler.this);
								Ln.e("fc_tmp", "SCBaseBoardLoaderHandler.run() - restartLoader... - done.");
								// mark the content as changed and force a new load
								newLoader.onContentChanged();
								newLoader.forceLoad();

							}
							else {
								Ln.e("fc_tmp", "SCBaseBoardLoaderHandler.run() - no loader found for id: %s -> start new loader", getLoaderId());
								newLoader = getLoaderActivity().getSupportLoaderManager().restartLoader(getLoaderId(), null, SCBaseBoardLoaderHandler.this);
								Ln.e("fc_tmp", "SCBaseBoardLoaderHandler.run() - set content changed: %s", newLoader);
								// As in the other branch, the content is marked changed and a load
								// is forced so the new loader delivers data at once.
								newLoader.onContentChanged();
								Ln.e("fc_tmp", "SCBaseBoardLoaderHandler.run() - forceLoad: %s", newLoader);
								newLoader.forceLoad();
							}
							Ln.e("fc_tmp", "SCBaseBoardLoaderHandler.restart() - done. loader: %s, id: %s", newLoader, getLoaderId());
						}
						else {
							Ln.e("fc_tmp", "* * * Warning: SCBaseBoardLoaderHandler.run() - unable to get LoaderManager for activity: %s", getLoaderActivity());
						}
					}
				});
		}
		else{
			Ln.e("fc_tmp", "* * * Warning: SCBaseBoardLoaderHandler.restart() - unable to get LoaderManager from: %s", getLoaderActivity());
		}
	}

}
