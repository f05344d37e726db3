/*
 * Base handler for a friend list fed by a support loader under the id given to the constructor.
 * onCreate subscribes to the core event bus, attaches a change observer to the friend DAO and
 * starts or restarts the loader. Each finished load goes to the subclass through
 * onContactsLoadFinished, together with the item controller factory. A database-invalidated event
 * moves the observer to the current DAO and calls restart, which posts the reload to the handler's
 * thread. onDestroy undoes onCreate and clears the context provider, after which restart returns
 * early and the context lookups return null.
 */
package com.belmevia.sdk.pub.gui.core.loaderhandler;

import android.content.Context;
import android.os.Handler;
import android.widget.AbsListView;

import androidx.loader.content.Loader;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.events.SCDatabaseInvalidatedEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.filter.IBaseFilter;
import com.belmevia.sdk.pub.gui.core.filter.SCFriendFilterFactory;
import com.belmevia.sdk.pub.gui.core.loader.SCLoaderDataChangeObserver;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemControllerFactory;
import com.belmevia.sdk.pub.util.IListViewProvider;

public abstract class SCBaseFriendLoaderHandler<L> extends SCBaseLoaderHandler<L> implements IFriendLoaderHandler<L> {
	/**
	 * Source of the loader activity. It is cleared in onDestroy, so getLoaderActivity, getContext
	 * and restart all see null after that.
	 */
	private ILoaderHandlerContextProvider _contextProvider = null;
	private final IFriendListItemControllerFactory 	_itemControllerFactory;
	private final IListViewProvider 				_listViewProvider;
	private final SCViewDescription						_viewDescription;
	private int _filterMask;
	private String _filterQuery;
	/**
	 * Built with this handler, the loader id and _handler. It is added to the DAO in onCreate and
	 * onEvent, and removed in onEvent and onDestroy.
	 */
	private final SCLoaderDataChangeObserver _friendObserver;
	/**
	 * A Handler made with no Looper argument binds to the Looper of the thread that builds this
	 * object, and restart posts its loader work there.
	 */
	private final Handler _handler = new Handler(); 

	/**
	 * The DAO the observer is currently registered on. It is null before onCreate, after
	 * onDestroy, and whenever SCFriendData.dao() returned null.
	 */
	private ObservableDao<SCFriendData, String> observableDao = null;
	private ObservableDao<SCFriendData, String> getFriendDao() {
		return observableDao;
	}

	public SCBaseFriendLoaderHandler(ILoaderHandlerContextProvider contextProvider,
									 IListViewProvider listViewProvider,
									 IFriendListItemControllerFactory itemControllerFactory,
									 SCViewDescription viewDescription,
									 int loaderId) {
		Ln.d("fc_tmp", "SCBaseFriendLoaderHandler() - contextProvider: %s", contextProvider);;

		_contextProvider = contextProvider;
		_itemControllerFactory = itemControllerFactory;
		_listViewProvider = listViewProvider;
		_viewDescription = viewDescription;
		setLoaderId(loaderId);

		// getLoaderActivity reads _contextProvider, so the assignment above must come before this
		// line.
		_friendObserver = new SCLoaderDataChangeObserver(getLoaderActivity(), this, loaderId, _handler);

	}


	protected Context getContext() {
		ILoaderHandlerContext activity = getLoaderActivity();
		return activity != null ? activity.getLoaderContext() : null;
	}

	protected ILoaderHandlerContextProvider getContextProvider() {
		return _contextProvider;
	}

	@Override
	public int getFilterMask() {
		return _filterMask;
	}

	@Override
	public String getFilterQuery() {
		return _filterQuery;
	}


	protected IFriendListItemControllerFactory getItemControllerFactory() {
		return _itemControllerFactory;
	}

	protected SCViewDescription getItemViewDescription() {
		return _viewDescription;
	}

	@Override
	public AbsListView getListView() {
		final IListViewProvider p = getListViewProvider();
		return p == null 
				? null 
				: p.getListView();
	}

	protected IListViewProvider getListViewProvider() {
		return _listViewProvider;
	}

	protected ILoaderHandlerContext getLoaderActivity() {
		return _contextProvider != null
				? _contextProvider.getLoaderActivity()
				: null;
	}

	@Override
	public void onCreate() {
		Ln.d("fc_tmp", "SCBaseFriendLoaderHandler.onCreate() - dao: %s, this: %s",
				SCFriendData.dao(),
				this);


		// Subscribing is what lets onEvent receive SCDatabaseInvalidatedEvent, and onDestroy
		// unsubscribes again.
		SCCoreFacade.instance().subscribe(this);
		observableDao = SCFriendData.dao();
		// When dao() returns null, no observer is added, and the removal in onDestroy is skipped
		// as well.
		if(observableDao != null) {
            observableDao.addObserver(_friendObserver);
        }
		// initLoaderHandler calls getSupportLoaderManager on the activity without a null check, so
		// the context provider must supply an activity at this point.
		SCBaseLoaderHandler.initLoaderHandler(this, getLoaderActivity(),
		getLoaderId());
	}
	
	/**
	 * Hook for subclasses to build a filter from a query and a mask. The default passes both
	 * straight to SCFriendFilterFactory.
	 */
	protected IBaseFilter<SCFriendData, String> onCreateFilter(final String filterValue, int filterMask) {
		return SCFriendFilterFactory.create(filterValue, filterMask);
	}

	@Override
	public void onDestroy() {
		Ln.d("fc_tmp", "SCBaseFriendLoaderHandler.onDestroy() - %s", this);
		SCCoreFacade.instance().unsubscribe(this);

		// If removing the observer throws, the exception is logged and the loader is still
		// destroyed below.
		try {
			if(observableDao != null) {
                observableDao.deleteObserver(_friendObserver);
                observableDao = null;
            }
		} catch (Exception e) {
			Ln.e("fc_err", "onDestroy", e);
		}
		// This needs the loader activity, so it must run before _contextProvider is cleared. Once
		// cleared, getLoaderActivity() returns null and restart() and a later onDestroy do nothing here.
		if(getLoaderActivity() != null)
			getLoaderActivity().getSupportLoaderManager().destroyLoader(getLoaderId());
		_contextProvider = null;
	}

	@SCEventCallback
    protected void onEvent(SCDatabaseInvalidatedEvent evt) {
	    Ln.d("fc_tmp", "SCBaseFriendLoaderHandler.onEvent() - evt: %s", evt);

        // Take the observer off the old DAO, register it on whatever SCFriendData.dao() now
        // returns, then reload. If dao() returns null, the handler is left without an observer
        // until the next event.
        try {
            if(observableDao != null) {
                observableDao.deleteObserver(_friendObserver);
                observableDao = null;
            }
        } catch (Exception e) {
            Ln.e("fc_err", "onDestroy", e);
        }
        observableDao = SCFriendData.dao();
        if(observableDao != null) {
            observableDao.addObserver(_friendObserver);
        }

        restart();
    }

	protected abstract void onContactsLoadFinished(final L cursor, IFriendListItemControllerFactory controllerFactory);

	@Override
	public void onLoadFinished(Loader<L> loader, final L data) {
		// Null data is logged and dropped, so neither the subclass nor the base class sees it.
		if(data == null) {
			Ln.e("fc_db", "* * * Error - SCBaseFriendLoaderHandler.onLoadFinished() - cursor is null!");
			return;
		}
		Ln.d("fc_db", "SCBaseFriendLoaderHandler.onLoadFinished() - loader id: %d", loader.getId());
		// Only the loader with this handler's id reaches the subclass. Exceptions thrown there are
		// printed and swallowed, so super.onLoadFinished still runs.
		if(loader.getId() == getLoaderId()) {
			try {
				onContactsLoadFinished(data, getItemControllerFactory());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		super.onLoadFinished(loader, data);
		Ln.d("fc_db", "SCBaseFriendLoaderHandler.onLoadFinished() - done.");
	}

	@Override
	public synchronized void restart() {
		Ln.d("fc_tmp", "SCBaseFriendLoaderHandler.restart() - %s / %s / %s",
				this,
				getLoaderActivity(),
				getLoaderActivity() != null ? getLoaderActivity().getSupportLoaderManager() : null
		);

		// This check runs on the calling thread for an early return. The posted Runnable repeats
		// it, because onDestroy may clear the provider between the post and the run.
		if(getLoaderActivity() == null || getLoaderActivity().getSupportLoaderManager() == null) {
			Ln.w("fc_tmp", "* * * Warning: SCBaseFriendLoaderHandler.restart() - invalid state. Activity: %s, LoaderManager: %s",
					getLoaderActivity(),
					getLoaderActivity() != null ? getLoaderActivity().getSupportLoaderManager() : null
					);
			return;
		}

		_handler.post(new Runnable() {
			@Override
			public void run() {
				if(getLoaderActivity() == null || getLoaderActivity().getSupportLoaderManager() == null) {
					Ln.w("fc_tmp", "* * * Warning: SCBaseFriendLoaderHandler.run() - unable to get LoaderManager for activity: %s", getLoaderActivity());
					return;
				}
				Loader<L> loader = getLoaderActivity().getSupportLoaderManager().getLoader(getLoaderId());
                Ln.d("fc_tmp", "SCBaseFriendLoaderHandler.run() - loader: %s", loader);
				// A started loader is replaced through restartLoader and then force-loaded. An
				// existing loader that is not started is only force-loaded. When there is no
				// loader at all, restartLoader creates one.
				if(loader != null) {
					if(loader.isStarted()) {
                        loader = getLoaderActivity().getSupportLoaderManager().restartLoader(getLoaderId(), null, SCBaseFriendLoaderHandler.this);
                    }
					loader.forceLoad();
				}
				else {
					loader = getLoaderActivity().getSupportLoaderManager().restartLoader(getLoaderId(), null, SCBaseFriendLoaderHandler.this);
				}

				Ln.d("fc_tmp", "SCBaseFriendLoaderHandler.restart() - done. loader: %s", loader);
			}
		});
	}

	@Override
	public void setFilterMask(int filterMask) {
		_filterMask = filterMask;		
	}

	@Override
	public void setFilterQuery(String filterQuery) {
		_filterQuery = filterQuery;		
	}
}
