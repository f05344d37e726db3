/*
 * Loads the friend list through a LoaderManager and shows it in a cursor-backed selection list.
 * onCreate registers a change observer on the friend DAO and starts loader 3. onCreateLoader
 * builds a friend loader ordered by dipslay_name and narrowed by the provider's filter and the
 * optional text query. onLoadFinished then either creates and attaches a new adapter or swaps the
 * cursor into the existing one. restart reposts a loader restart on the handler, and onDestroy
 * undoes onCreate and clears the context provider.
 */
package com.belmevia.sdk.pub.gui.selectfriends.loader

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.widget.AbsListView
import android.widget.CursorAdapter
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.R
import com.belmevia.sdk.lib.util.device.StringUtil2
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.db.data.SCFriendData
import com.belmevia.sdk.pub.db.util.core.ObservableDao
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter
import com.belmevia.sdk.pub.gui.core.controller.ILoaderhandler
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator
import com.belmevia.sdk.pub.gui.core.filter.IBaseFilter
import com.belmevia.sdk.pub.gui.core.filter.SCAndFilter
import com.belmevia.sdk.pub.gui.core.filter.SCFriendFilterFactory
import com.belmevia.sdk.pub.gui.core.loader.SCDaoLoader
import com.belmevia.sdk.pub.gui.core.loader.SCFriendLoader
import com.belmevia.sdk.pub.gui.core.loader.SCLoaderDataChangeObserver
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContext
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider
import com.belmevia.sdk.pub.gui.selectfriendlist.adapter.SCSelectFriendCursorAdapter
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.ISelectFriendListItemController
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.ISelectFriendListItemControllerFactory
import com.belmevia.sdk.pub.util.IFilterProvider
import com.belmevia.sdk.pub.util.IListViewProvider
import com.belmevia.sdk.pub.util.StringPair
import com.j256.ormlite.dao.Dao

open class SCSelectFriendsLoaderHandler<F : ISelectFriendListItemControllerFactory>(
        contextProvider: ILoaderHandlerContextProvider,
        protected val listViewProvider: IListViewProvider?,
        protected val itemMediatorFactory: F,
        protected val itemViewDescription: SCViewDescription,
        private var _filterProvider: IFilterProvider<SCFriendData, String>?,
        private val _selectionkey: String) : ILoaderhandler<Cursor> {

    /**
     * Read only in onCreateLoader, so a new query has no effect until the loader is created again,
     * for example through restart.
     */
    var filterQuery : String? = null

    /**
     * Cached DAO, filled lazily by friendDao and cleared in onDestroy so a later read fetches it
     * again.
     */
    private var observableDao: ObservableDao<SCFriendData, String>? = null

    /**
     * Created in init with the loader activity, this handler, loader id 3 and _handler; it is
     * added to the DAO in onCreate and removed in onDestroy.
     */
    private val _friendObserver: SCLoaderDataChangeObserver

    /**
     * Passed to the adapter only when a new one is built; defaults to the friend list item layout.
     */
    private var _listItemLayout: Int = 0

    /**
     * A no-argument Handler binds to the constructing thread's looper, so posted restarts run on
     * that thread.
     */
    private val _handler = Handler()

    private var _filterMask: Int = 0

    /**
     * Fetches SCFriendData.dao() on first read and returns the cached instance afterwards; it
     * stays null if that call returns null.
     */
    private val friendDao: ObservableDao<SCFriendData, String>?
        get() {
            if (observableDao == null) {
                observableDao = SCFriendData.dao()
            }

            return observableDao
        }

    protected var contextProvider: ILoaderHandlerContextProvider?
        private set

    /**
     * Returns null once onDestroy has cleared contextProvider, which turns context and the
     * loader-manager calls into no-ops.
     */
    private val loaderActivity: ILoaderHandlerContext?
        get() = if (contextProvider != null) {
            contextProvider!!.loaderActivity
        } else null

    val context: Context?
        get() {
            val activity = loaderActivity
            return if (activity == null) null else activity.loaderContext
        }

    val filterProvider: IFilterProvider<*, *>?
        get() = _filterProvider

    /**
     * Returns the list view's adapter only when it is a CursorAdapter. A missing provider, a
     * missing list view or another adapter type all yield null, which onContactsLoadFinished
     * treats as needing a new adapter.
     */
    protected val listAdapter: CursorAdapter?
        get() {
            if (listViewProvider == null) {
                return null
            }

            val view = listViewProvider.listView ?: return null
            val adapter = view.adapter
            return if (adapter is CursorAdapter) {
                adapter
            } else null
        }

    /**
     * contextProvider must be assigned before the observer is built, because the observer receives
     * loaderActivity, which reads it.
     */
    init {
        Ln.d("fc_tmp", "SelectFriendsLoaderHandler() - contextProvider: %s", contextProvider)
        this.contextProvider = contextProvider
        _listItemLayout = R.layout.sc_friend_listitem
        // 3 is the id of the friends loader used throughout this handler
        _friendObserver = SCLoaderDataChangeObserver(loaderActivity, this, 3, _handler)

    }

    /**
     * Returns early when the loader activity or its context is gone; otherwise either attaches a
     * fresh adapter around the cursor or hands the cursor to the existing one.
     */
    protected fun onContactsLoadFinished(cursor: Cursor, controllerFactory: F) {
        Ln.d("fc_tmp", "SelectFriendsLoaderHandler.onContactsLoadFinished() - count: %d", cursor.count)
        if (contextProvider != null) {
            val activity = contextProvider!!.loaderActivity ?: return
            val context = activity.loaderContext ?: return
            val adapter = listAdapter
            if (adapter == null) {
                Ln.d("fc_tmp", "SelectFriendsLoaderHandler.onContactsLoadFinished() - current Adapter is null...")
                if (contextProvider == null) {
                    Ln.e("fc_error", "* * * Error: SelectFriendsLoaderHandler.onContactsLoadFinished() - Mediator is null!")
                    return
                }
                Ln.d("fc_tmp", "SelectFriendsLoaderHandler.onContactsLoadFinished() - create new adapter...")
                val newAdapter = onCreateAapder(cursor)
                Ln.d("fc_tmp", "SelectFriendsLoaderHandler.onContactsLoadFinished() - swapping cursor...")
                Ln.d("fc_tmp", "SelectFriendsLoaderHandler.onContactsLoadFinished() - swapping cursor... - done")
                val viewProvider = listViewProvider
                var view: AbsListView? = null
                if (viewProvider != null) {
                    view = viewProvider.listView
                }

                // If the provider or list view is missing, the new adapter is not attached, and
                // the next load builds another one.
                view?.adapter = newAdapter

                Ln.d("fc_tmp", "SelectFriendsLoaderHandler.onContactsLoadFinished() - new adpapter successfully set.")
            } else {
                Ln.d("fc_tmp", "SelectFriendsLoaderHandler.onContactsLoadFinished() - current Adapter is already set...")
                Ln.d("fc_tmp", "SelectFriendsLoaderHandler.onContactsLoadFinished() - swapping current cursor...")
                // changeCursor also closes the previous cursor, so the old result set is released
                // here.
                adapter.changeCursor(cursor)
                Ln.d("fc_tmp", "SelectFriendsLoaderHandler.onContactsLoadFinished() - swapping current cursor... - done")
            }

            Ln.d("fc_tmp", "SelectFriendsLoaderHandler.onContactsLoadFinished() - done.")
        }
    }

    /**
     * If the DAO or the loader activity is missing, the matching step is skipped silently.
     * initLoader with id 3 reuses a live loader of that id or else calls onCreateLoader.
     */
    override fun onCreate() {
        var dao: ObservableDao<SCFriendData, String>? = friendDao
        if (dao != null) {
            dao!!.addObserver(_friendObserver)
        }

        val activity = loaderActivity
        if (activity != null) {
            var manager: LoaderManager? = activity!!.supportLoaderManager
            if (manager != null) {
                manager!!.initLoader(3, null, this)
            }
        }

    }

    /**
     * Builds the adapter over the given cursor with the current item layout, the controller
     * factory and the SDK's select-contact view description.
     */
    protected fun onCreateAapder(c: Cursor): SCBaseControllerCursorAdapter<SCFriendData, ISelectFriendListItemController, ISelectFriendListItemControllerFactory, IDecorator<ISelectFriendListItemController>> {
        val selectionPair = StringPair(_selectionkey, null)

        return SCSelectFriendCursorAdapter(context, c, _listItemLayout, itemMediatorFactory, C2CallSdk.instance().vd.selectContactListItem(), 0)
    }

    override fun onCreateLoader(id: Int, bundle: Bundle?): Loader<Cursor> {
        Ln.d("fc_db", "SelectFriendsLoaderHandler.onCreateLoader() - %d", id)
        // Every id gets a friend loader with all columns, ordered by dipslay_name, but only id 3
        // receives a filter below.
        val loader: SCDaoLoader<Dao<SCFriendData, String>, SCFriendData, String> = SCFriendLoader(context, SCFriendData.PROJECTION_ALL)

        loader.addOrderBy("dipslay_name", true)

        when (id) {
            3 -> {
                // Provider and query filters are combined with AND. For example, a provider filter
                // plus query "an" gives an SCAndFilter holding both. With no provider, the AND
                // filter receives null followed by the query filter.
                var filter: IBaseFilter<SCFriendData, String>? = null
                if(_filterProvider!= null) {
                    filter = _filterProvider!!.onCreateFilter()
                }

                if(!StringUtil2.isEmpty(filterQuery)) {
                    val queryFilter = SCFriendFilterFactory.createQueryFilter(filterQuery)
                    filter = SCAndFilter<SCFriendData, String>().add(filter).add(queryFilter)
                }

                Ln.d("fc_tmp", "SelectFriendsLoaderHandler.onContactsLoadFinished() - filterProvider: %s, filter: %s", _filterProvider, filter)
                // With neither a provider filter nor a query, no filter is set and every friend
                // row is loaded.
                if (filter != null) {
                    loader.filter = filter
                }
            }
        }
        return loader
    }

    /**
     * Reverses onCreate: removes the observer, drops the cached DAO, destroys loader 3 and clears
     * contextProvider.
     */
    override fun onDestroy() {
        val friendDao = this.friendDao
        friendDao?.deleteObserver(_friendObserver)
        observableDao = null

        val activity = loaderActivity
        if (activity != null) {
            val support = activity!!.supportLoaderManager
            support?.destroyLoader(3)
        }

        contextProvider = null
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        // A null cursor is logged and dropped, so the list keeps whatever cursor it already shows.
        if (cursor == null) {
            Ln.e("fc_db", "* * * Error - SelectFriendsLoaderHandler.onLoadFinished() - cursor is null!")
            return
        }
        Ln.d("fc_db", "SelectFriendsLoaderHandler.onLoadFinished() - %d / %d", cursor.count, loader.id)

        when (loader.id) {
            3 -> {
                onContactsLoadFinished(cursor, itemMediatorFactory)
            }
        }
        Ln.d("fc_db", "SelectFriendsLoaderHandler.onLoadFinished() - done.")
    }

    /**
     * Detaching the cursor with changeCursor(null) also closes the old one, so the adapter stops
     * reading data the loader is releasing.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {
        Ln.d("fc_db", "SelectFriendsLoaderHandler.onLoaderReset()")
        val adapter = listAdapter

        if (adapter != null) {
            adapter.changeCursor(null)
        }
    }

    @Synchronized
    override fun restart() {
        _handler.post {
            var manager: LoaderManager? = null
            try {
                if (contextProvider == null) {
                    return@post
                }
                var loaderActivity = contextProvider!!.loaderActivity
                manager = loaderActivity?.supportLoaderManager
                if (manager != null) {

                    // restartLoader discards the current loader 3 and builds a new one through
                    // onCreateLoader, picking up the current query and filter provider; forceLoad
                    // then starts loading at once.
                    val loader = manager!!.restartLoader(3, null, this@SCSelectFriendsLoaderHandler)

                    loader?.forceLoad()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Ln.e("fc_tmp", "restart()", e)
            }
        }
    }


    fun setFilterMask(mask: Int) {
        _filterMask = mask
    }

    /**
     * Takes effect only on the next onCreateLoader call, such as after restart.
     */
    fun setFilterProvider(filterProvider: IFilterProvider<SCFriendData, String>) {
        _filterProvider = filterProvider
    }

    /**
     * Read only when a new adapter is created, so changing it after the first load leaves an
     * attached adapter unchanged.
     */
    fun setListItemLayout(listItemLayout: Int) {
        _listItemLayout = listItemLayout
    }
}
