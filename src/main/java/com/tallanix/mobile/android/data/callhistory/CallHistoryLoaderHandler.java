/*
 * Drives the call history list loader and reacts to filter changes from the event bus. The handler
 * subscribes in onCreate, and a FilterEvent with id 0 restarts loading. For loader id -11 it
 * builds an SCBoardLoader over SCBoardEventData, whose filter combines onCreateFilter's result
 * with a line filter read from slot 0 of LineFilterManager. setFilter switches the filter mask
 * between 16 and 128. When a load finishes, the row count is posted as a CallHistoryUpdateEvent
 * before the base class handles the cursor.
 */
package com.tallanix.mobile.android.data.callhistory;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemBaseController;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemBaseViewHolder;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescriptionMap;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.core.filter.IBaseFilter;
import com.belmevia.sdk.pub.gui.core.filter.SCAndFilter;
import com.belmevia.sdk.pub.gui.core.filter.SCBaseFilter;
import com.belmevia.sdk.pub.gui.core.loader.SCBoardLoader;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider;
import com.belmevia.sdk.pub.gui.core.loaderhandler.SCBoardLoaderHandler;
import com.belmevia.sdk.pub.util.IListViewProvider;
import com.belmevia.sdk.pub.util.Validate;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.tallanix.mobile.android.events.CallHistoryUpdateEvent;
import com.tallanix.mobile.android.events.FilterEvent;
import com.tallanix.mobile.android.util.Debug;
import com.tallanix.mobile.android.util.LineFilterManager;
import com.tallanix.mobile.android.util.Str;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Set;

public class CallHistoryLoaderHandler extends
        SCBoardLoaderHandler {

    private final static String[] PROJECTION = SCBoardEventData.PROJECTION_ALL;

    private CallHistoryFilter _filter;

    @Override
    public void onCreate() {
        super.onCreate();
        // Auto scroll stays off, so reloads do not move the list.
        setAutoScroll(false);
        // Paired with the unsubscribe in onDestroy, which runs before super so no events reach a
        // torn-down handler.
        SCCoreFacade.instance().subscribe(this);
    }

    @Override
    public void onDestroy() {
        SCCoreFacade.instance().unsubscribe(this);
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    @SCEventCallback
    private void onEvent(final FilterEvent evt) {
        Ln.d("tallanix", "CallHistoryLoaderHandler.onEvent(CallFilterEvent)  - evt: %s", evt);
        // Only filter slot 0 matters here; addLineFilter reads the same slot.
        if (evt.getFilterid() == 0)
            restart();
    }

    public CallHistoryLoaderHandler(ILoaderHandlerContextProvider ctrl,
            IListViewProvider provider, final String userid, SCViewDescriptionMap map,
            IBoardListItemControllerFactory controllerFactory) {
        super(ctrl, provider, userid, map, controllerFactory);
        // Mask 16 is the default, and -11 is the only id onCreateLoader accepts.
        this.setFilterMask(16);
        this.setLoaderId(-11);
    }

    public void setFilter(final CallHistoryFilter filter) {
        // Null is rejected before any state changes.
        Validate.notNull(filter, "filter must not be null");

        this._filter = filter;
        // Only Missed selects mask 128; every other filter value falls back to 16.
        switch(_filter) {
            case Missed:
                setFilterMask(128);
                break;
            default:
                setFilterMask(16);
                break;
        }
        // The restart makes the loader rebuild its filter with the new mask.
        this.restart();
    }

    @Override
    protected SCBaseControllerCursorAdapter<SCBoardEventData, IBoardListItemBaseController<? extends IBoardListItemBaseViewHolder>, IBoardListItemControllerFactory, IDecorator<IBoardListItemBaseController<?>>> onCreateAapder(
            Cursor cursor, IBoardListItemControllerFactory factory, SCViewDescriptionMap map) {
        // The adapter gets CallHistoryCursorAdapter's decorator map, which decides how rows are
        // decorated.
        return new CallHistoryCursorAdapter(getContext(), cursor, factory, map,
                CallHistoryCursorAdapter.DECORATOR_MAP, 0);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Ln.d("tallanix",
                "CallHistoryLoaderHandler.onCreateLoader() - id: %d, filterMask: %d  /  this: %s",
                id, getFilterMask(), this);

        ObservableDao dao = null;
        switch (id) {
            case -11:
                dao = DatabaseHelper.getObservableDao(getContext(), SCBoardEventData.class);
                break;
            default:
                // Any other id is reported through Debug.ensure, and no loader is created.
                Debug.ensure(false, "unhandled loader id: " + id);
                return null;
        }

        SCBoardLoader l = new SCBoardLoader(getContext(), dao, PROJECTION);
        l.addOrderBy("timevalue", false);
        l.setReverse(true);

        IBaseFilter<SCBoardEventData, String> filter = onCreateFilter(getFilterUserid(), getFilterQuery(), getFilterMask());
        // The cast assumes onCreateFilter returns an SCAndFilter; the line condition is added to
        // it instead of replacing it.
        addLineFilter((SCAndFilter)filter);
        l.setFilter(filter);

        return l;
    }

    private void addLineFilter(SCAndFilter<SCBoardEventData, String> filter) {
        Set<String> selected;
        boolean isDefaultLineSelected;

        // With no filter in slot 0, no line condition is added and all lines show.
        if(LineFilterManager.instance().getFilter(0) == null)
            return;

        selected = LineFilterManager.instance().getFilteredNumbers(0);
        // The isSet(0, 0) flag tells whether the default line is selected alongside the explicit
        // numbers.
        isDefaultLineSelected = LineFilterManager.instance().isSet(0, 0);

        Ln.d("fc_tmp", "CallHistoryLoaderHandler.addLineFilter() - isDefaultLineSelected: %b, selected lines: %s", isDefaultLineSelected, Arrays.toString(selected.toArray()));

        boolean isLineSelected = selected != null && !selected.isEmpty();
        // With neither explicit lines nor the default line chosen, rows are restricted to _id "0",
        // which the log treats as showing nothing.
        if (!isLineSelected && !isDefaultLineSelected) {
            Ln.d("fc_tmp", "CallHistoryLoaderHandler.addLineFilter() - no lines selected -> show nothing");
            filter.add(new SCBaseFilter<SCBoardEventData, String>() {
                @Override
                public Where<SCBoardEventData, String> filter(Dao<SCBoardEventData, String> dao,
                        Where<SCBoardEventData, String> where) throws SQLException {
                    return where.eq("_id", "0");
                }
            });
            return;
        }

        // Final copies let the anonymous filter class capture these values.
        final Set<String> selectedLines = selected;
        final boolean areOtherLinesSelected = isLineSelected;
        final boolean isDefaultLine = isDefaultLineSelected;

        filter.add(new SCBaseFilter<SCBoardEventData, String>() {
            @Override
            public Where<SCBoardEventData, String> filter(Dao<SCBoardEventData, String> dao,
                    Where<SCBoardEventData, String> where) throws SQLException {

                // Example: with lines {A, B} and the default line selected, the condition is line
                // in (A, B) or null. With only the default line, it is null or the profile's own
                // number. With only {A, B}, it is line in (A, B).
                if(areOtherLinesSelected && isDefaultLine) {
                    where.in("line", selectedLines).or().isNull("line");
                } else if(isDefaultLine) {
                    SCProfile p = SCProfileHandler.instance().getProfile();
                    // Without a profile, the own-number comparison uses "".
                    String myNumber = p != null ? Str.toSafeString(p.getOwnNumber()) : "";
                    where.isNull("line").or().eq("line", myNumber);
                } else {
                    where.in("line", selectedLines);
                }
                return where;
            }
        });
    }

    @Override
    protected void onMessagesLoadFinished(Cursor cursor) {

        Ln.d("fc_tmp", "CallHistoryLoaderHandler.addLineFilter() - size: %d", cursor != null ? cursor.getCount() : -1);

        // A null cursor is reported as zero rows.
        CallHistoryUpdateEvent evt = cursor != null ? new CallHistoryUpdateEvent(cursor.getCount())
                : new CallHistoryUpdateEvent(0);

        // The event goes out before the base class processes the cursor.
        SCCoreFacade.instance().postEvent(evt, true);
        super.onMessagesLoadFinished(cursor);
    }

}
