/*
 * Base handler for the member list of one friend group, loaded under LOADER_GROUP_MEMBERS.
 * onCreate registers an inner observer on the friend DAO, which is fetched lazily through
 * DatabaseHelper, and then starts the loader. After that, each DAO change forces the existing
 * loader to reload, but only while the list modus is Normal. Finished data for that id goes to the
 * subclass's onContactsLoadFinished. restart destroys the loader at once and recreates and
 * force-loads it later on the handler's thread. onDestroy removes the observer, destroys the
 * loader and clears the context provider.
 */
package com.belmevia.sdk.pub.gui.core.loaderhandler;

import android.content.Context;
import android.os.Handler;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import androidx.loader.content.Loader;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.HandlerObserver;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.gui.core.common.SCListModus;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.groupmembers.controller.IGroupMemberListItemControllerFactory;
import com.belmevia.sdk.pub.util.IListViewProvider;
import com.belmevia.sdk.pub.util.SCSelectionManager;

import java.util.Observable;

public abstract class SCBaseGroupDetailLoaderHandler<L> extends
        SCBaseLoaderHandler<L> implements IGroupDetailLoaderHandler<L> {
    private SCFriendGroup _group;
    private final IGroupMemberListItemControllerFactory _itemControllerFactory;
    private final IListViewProvider _listViewProvider;
    private final SCViewDescription _viewDescription;
    /**
     * Bound to the Looper of the constructing thread. The observer receives it, and restart posts
     * its work to it.
     */
    private final Handler _handler = new Handler();

    /**
     * Field initializers run in the order they are written, so _handler must stay above this line
     * or it would be null here.
     */
    private final SCBaseGroupDetailLoaderHandler<L>.DataChangeObserver _friendObserver = new DataChangeObserver(_handler);

    /**
     * Not final, because setContextProvider can replace it. onDestroy sets it to null, and the
     * observer and restart then do nothing.
     */
    private ILoaderHandlerContextProvider _contextProvider = null;
    /**
     * While this is Normal, DAO changes reload the list. Any other modus suppresses the observer's
     * reload.
     */
    private SCListModus _modus = SCListModus.Normal;

    /**
     * Only stored and returned; nothing in this class reads it.
     */
    private SCListModus _lastModus = SCListModus.Normal;

    private ObservableDao<SCFriendData, String> _friendDao = null;
    private ObservableDao<SCFriendData, String> getFriendDao() {
        // Fetched on first use through getContext, so a context provider with an activity must be
        // present the first time. Once cached, the same instance is kept, so onDestroy removes the
        // observer from the DAO it was added to.
        if(_friendDao == null) {
            _friendDao = DatabaseHelper.getObservableDao(getContext(), SCFriendData.class);
        }
        return _friendDao;
    }

    public SCBaseGroupDetailLoaderHandler(SCFriendGroup group,
                                          ILoaderHandlerContextProvider contextProvider,
                                          IListViewProvider listViewProvider,
                                          IGroupMemberListItemControllerFactory itemContollerFactory,
                                          SCViewDescription viewDescription) {
        Ln.d("fc_tmp", "SCBaseGroupDetailLoaderHandler() - contextProvider: %s", contextProvider);


        _contextProvider = contextProvider;
        _itemControllerFactory = itemContollerFactory;
        _listViewProvider = listViewProvider;
        _viewDescription = viewDescription;
        _group = group;
    }



    /**
     * Clears selection sel first, then adds every member id of the group. This leaves exactly the
     * group's members selected, or an empty selection for a group with no members. Throws
     * IllegalStateException when no group is set.
     */
    protected void addGroupMembersToSelection(final String sel) {
        if (_group == null) {
            throw new IllegalStateException("group must not be null!");
        }
        SCSelectionManager.instance().clear(sel);
        for (String id : _group.getMembers()) {
            Ln.d("fc_tmp", "SCBaseGroupDetailLoaderHandler.addGroupMembersToSelection() - %s", id);
            SCSelectionManager.instance().addToSelection(sel, id);
        }
    }

    protected Context getContext() {
        ILoaderHandlerContext activity = getLoaderActivity();
        return activity != null ? activity.getLoaderContext() : null;
    }

    protected ILoaderHandlerContextProvider getContextProvider() {
        return _contextProvider;
    }

    protected SCFriendGroup getGroup() {
        return _group;
    }

    protected IGroupMemberListItemControllerFactory getItemControllerFactory() {
        return _itemControllerFactory;
    }

    /**
     * Returns the same factory as getItemControllerFactory; onLoadFinished passes this one to the
     * subclass.
     */
    protected IGroupMemberListItemControllerFactory getItemMediatorFactory() {
        return _itemControllerFactory;
    }

    protected SCViewDescription getItemViewDescription() {
        return _viewDescription;
    }

    public SCListModus getLastModus() {
        return _lastModus;
    }

    /**
     * Returns the list's adapter when it is a CursorAdapter. If the adapter is a
     * WrapperListAdapter, it returns the wrapped one, provided that one is a CursorAdapter; for
     * example, a header wrapper around a cursor adapter yields the inner adapter. Every other case
     * gives null.
     */
    protected ListAdapter getListAdapter() {
        if (_listViewProvider == null)
            return null;

        final AbsListView list = _listViewProvider.getListView();
        if (list == null) {
            return null;
        }
        ListAdapter adapter = list.getAdapter();
        if (adapter == null) {
            return null;
        }

        if (adapter instanceof CursorAdapter) {
            return (CursorAdapter) adapter;
        } else if (adapter instanceof WrapperListAdapter) {
            ListAdapter wAdapter = ((WrapperListAdapter) adapter)
                    .getWrappedAdapter();
            if (wAdapter == null)
                return null;

            if (wAdapter instanceof CursorAdapter) {
                return (CursorAdapter) wAdapter;
            }
        }

        return null;
    }

    @Override
    public AbsListView getListView() {
        return _listViewProvider != null ? _listViewProvider.getListView()
                : null;
    }

    protected IListViewProvider getListViewProvider() {
        return _listViewProvider;
    }

    protected ILoaderHandlerContext getLoaderActivity() {
        return _contextProvider != null
                ? _contextProvider.getLoaderActivity()
                : null;
    }

    protected SCListModus getModus() {
        return _modus;
    }

    protected SCViewDescription getViewDescription() {
        return _viewDescription;
    }

    @Override
    public void onCreate() {
        // The observer is added before the loader starts. The id 3 has the same value as
        // LOADER_GROUP_MEMBERS, which the other methods use. initLoaderHandler needs a non-null
        // loader activity.
        getFriendDao().addObserver(_friendObserver);
        SCBaseLoaderHandler.initLoaderHandler(this, getLoaderActivity(), 3);
    }

    @Override
    public void onDestroy() {
        // Uses the cached DAO; if onCreate never ran, getFriendDao fetches one now, which needs a
        // context.
        getFriendDao().deleteObserver(_friendObserver);
        if (getLoaderActivity() != null)
            getLoaderActivity().getSupportLoaderManager().destroyLoader(LOADER_GROUP_MEMBERS);
        // From here on, restart returns early, and the observer's reload fails inside its catch
        // block.
        _contextProvider = null;
    }

    protected abstract void onContactsLoadFinished(L data,
                                                   IGroupMemberListItemControllerFactory controllerFactory);

    @Override
    public void onLoadFinished(Loader<L> loader, L data) {
        if (data == null) {
            Ln.e("fc_db",
                    "* * * Error - SCBaseGroupDetailLoaderHandler.onLoadFinished() - data is null!");
            return;
        }
        Ln.d("fc_db",
                "SCBaseGroupDetailLoaderHandler.onLoadFinished() - loader id: %d",
                loader.getId());

        // Only the group-member loader reaches the subclass. Exceptions from
        // onContactsLoadFinished are not caught here.
        if (loader.getId() == LOADER_GROUP_MEMBERS) {
            onContactsLoadFinished(data, getItemMediatorFactory());
        }

        super.onLoadFinished(loader, data);
        Ln.d("fc_db", "SCBaseGroupDetailLoaderHandler.onLoadFinished() - done.");
    }

    @Override
    public synchronized void restart() {

        if (getLoaderActivity() == null
                || getLoaderActivity().getSupportLoaderManager() == null) {
            return;
        }

        // The loader is destroyed right away on the calling thread, so the posted restartLoader
        // always builds a fresh loader instead of reusing one.
        getLoaderActivity().getSupportLoaderManager().destroyLoader(LOADER_GROUP_MEMBERS);

        _handler.post(new Runnable() {
            @Override
            public void run() {
                try {

                    // Checked again because the provider may be cleared between the post and the
                    // run. Any exception in the block is printed and swallowed.
                    if (getLoaderActivity() == null
                            || getLoaderActivity().getSupportLoaderManager() == null)
                        return;

                    // restartLoader returns the new loader, and forceLoad starts loading it
                    // immediately.
                    _contextProvider.getLoaderActivity()
                            .getSupportLoaderManager()
                            .restartLoader(LOADER_GROUP_MEMBERS, null, SCBaseGroupDetailLoaderHandler.this)
                            .forceLoad();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void setContextProvider(ILoaderHandlerContextProvider contextProvider) {
        _contextProvider = contextProvider;
    }

    @Override
    public void setGroup(SCFriendGroup group) {
        _group = group;
    }

    public void setLastModus(SCListModus lastModus) {
        _lastModus = lastModus;
    }

    @Override
    public void setListModus(SCListModus modus) {
        _modus = modus;
    }

    protected void setModus(SCListModus modus) {
        _modus = modus;
    }

    /**
     * Registered on the friend DAO and given this handler's _handler through HandlerObserver.
     */
    protected class DataChangeObserver extends HandlerObserver {
        public DataChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onUpdate(Observable observable, Object data) {
            Ln.d("fc_db", "SCGroupDetailLoaderHandler.onChange()");

            // The logging lines dereference the provider and the activity. Once onDestroy has run,
            // the resulting NullPointerException is caught below, as is a null from getLoader.
            try {
                Ln.d("fc_tmp",
                        "SCBaseGroupDetailLoaderHandler() - _contextProvider: %s",
                        getContextProvider());
                Ln.d("fc_tmp",
                        "SCBaseGroupDetailLoaderHandler() - getLoaderActivity(): %s",
                        getContextProvider().getLoaderActivity());
                Ln.d("fc_tmp",
                        "SCBaseGroupDetailLoaderHandler() - getLoaderManager() %s",
                        getContextProvider().getLoaderActivity()
                                .getSupportLoaderManager());
                // Only Normal modus triggers a reload. The loader must already exist, because
                // getLoader returns null otherwise.
                if (getModus() == SCListModus.Normal) {
                    getLoaderActivity()
                            .getSupportLoaderManager()
                            .getLoader(LOADER_GROUP_MEMBERS)
                            .forceLoad();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
