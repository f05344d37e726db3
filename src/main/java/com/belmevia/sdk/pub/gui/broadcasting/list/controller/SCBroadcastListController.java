/*
 * Loads broadcasts in the background and shows them in a RecyclerView with pull-to-refresh.
 * Binding the view holder creates the adapter and the swipe layout. A reload starts from
 * updateList, which is triggered by a swipe, by a friends-update event or by setFilter, and the
 * filter decides whether the user's own broadcasts or a filtered listing is fetched. Results pass
 * through setData, which wraps each broadcast in a list item and swaps the adapter's data set. The
 * updateList flag lets one load run at a time, and onDestroy cancels the load, drops the event
 * subscription and destroys every item.
 */
package com.belmevia.sdk.pub.gui.broadcasting.list.controller;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.common.SCBroadcast;
import com.belmevia.sdk.pub.common.SCBroadcastList;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCFriendsUpdateEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.broadcasting.list.item.SCBroadcastListItem;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseFlexAdapter;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.util.AsyncTaskHandler;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class SCBroadcastListController extends SCBaseController<IBroadcastListViewHolder> implements IBroadcastListController {
    protected FlexibleAdapter<SCBroadcastListItem> _adapter;
    protected SwipeRefreshLayout _swipeRefreshLayout;
    protected AsyncTaskHandler _taskHandler = new AsyncTaskHandler();
    /**
     * Default filter: isAlive false, limit 100, and after = now minus 86,400,000 ms
     * (24*60*60*1000, one day). The cutoff is computed once, when the controller is created, so
     * later refreshes keep that same time window.
     */
    protected BroadcastFilter _filter = new BroadcastFilter(false, System.currentTimeMillis() - 24*60*60*1000, 100);
    /**
     * True while a load task is running; updateList returns early while it is set, and onFinished
     * clears it.
     */
    protected boolean updateList = false;

    /**
     * Query parameters read by updateList. When myBroadcasts is true, the other fields are ignored
     * and the user's own broadcasts are fetched; otherwise isAlive, after and limit are passed to
     * listBroadcast.
     */
    public static class BroadcastFilter {
        public boolean myBroadcasts = false;
        public boolean isAlive;
        public long after;
        public int limit;

        public BroadcastFilter(boolean myBroadcasts, boolean isAlive, long after, int limit) {
            this.myBroadcasts = myBroadcasts;
            this.isAlive = isAlive;
            this.after = after;
            this.limit = limit;
        }

        /**
         * Leaves myBroadcasts at its false default, so a filter built this way always queries the
         * filtered listing.
         */
        public BroadcastFilter(boolean isAlive, long after, int limit) {
            this.isAlive = isAlive;
            this.after = after;
            this.limit = limit;
        }
    }

    public SCBroadcastListController(View view, SCViewDescription vd) {
        super(view, vd);
    }

    public SCBroadcastListController(View view, SCViewDescription vd, BroadcastFilter filter) {
        super(view, vd);
        _filter = filter;
    }

    /**
     * Any friends update, delivered on the main thread, triggers a reload; events arrive only
     * after onCreate has subscribed this controller.
     */
    @SCEventCallback(isSticky = true, threadMode = SCThreadMode.MainThread)
    private void onEvent(SCFriendsUpdateEvent e){
        updateList();
    }


    private RecyclerView.LayoutManager onCreateLayoutManager() {
        return new SmoothScrollLinearLayoutManager(getContext());
    }
    protected int getBroadcastListItemLayout() {
        return R.layout.sc_broadcast_list_item;
    }

    protected void onBindList() {
        RecyclerView itemList = getViewHolder().getItemList();

        // The adapter starts with no items, and data arrives later through setData. Until this
        // line runs, _adapter is null and setData discards its input.
        _adapter = new SCBaseFlexAdapter<SCBroadcastListItem>(null, this);

        _adapter.setAnimationOnForwardScrolling(true);


        itemList.setLayoutManager(onCreateLayoutManager());
        itemList.setAdapter(_adapter);

        // Fixed size
        itemList.setHasFixedSize(true); //Size of RV will not change


    }

    protected void onBindSwipeRefresh() {

        // Looked up directly by id rather than through the view description, so the layout must
        // contain swipe_container.
        _swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        _swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light);

        _swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Ln.d("fc_tmp", "SCBroadcastListController.onRefresh()");
                // If a load is already running, this call returns early; the indicator is still
                // cleared when that running load finishes.
                updateList();
            }
        });

    }

    @Override
    public void onCreate(Context context, SCActivityResultDispatcher dispatcher) {
        super.onCreate(context, dispatcher);

        // Registers onEvent with the event bus; the matching unsubscribe is in onDestroy.
        SCCoreFacade.instance().subscribe(this);
    }

    @Override
    public synchronized void onDestroy(){
        // Any running load is cancelled before the items are destroyed below.
        _taskHandler.cancelAll();
        SCCoreFacade.instance().unsubscribe(this);
        if(_adapter != null){
            // Each item gets its own onDestroy call.
            for(int i = 0; i < _adapter.getItemCount(); ++i){
                _adapter.getItem(i).onDestroy();
            }
        }

        super.onDestroy();
    }




    @Override
    public void setData(List<SCBroadcast> data, int itemRes) {
        List<SCBroadcastListItem> items = new ArrayList<SCBroadcastListItem> ();
        for(SCBroadcast b : data){
            SCBroadcastListItem item = new SCBroadcastListItem(b, itemRes);
            items.add(item);
        }
        if(_adapter != null){
            _adapter.updateDataSet(items, true);
        }
    }

    public void setFilter(BroadcastFilter filter) {
        _filter = filter;
        // If a load is already running, this reload request is skipped.
        updateList();
    }

    public void updateList(){
        Ln.d("fc_tmp", "SCBroadcastListController.updateList()");
        if(getContext(false) == null)
            return;

        // Blocks overlapping loads; swipes and events that arrive during a load do not start a
        // second one.
        if(updateList)
            return;

        updateList = true;

        SimpleAsyncTask<SCBroadcastList> task =
            new SimpleAsyncTask<SCBroadcastList>(getContext(), -1, null, null){

                @Override
                protected void onInternalPreExecute() {
                    onPreUpdateList();
                }


                @Override
                protected SCBroadcastList doInBackground(Void... arg) {
                    // Own broadcasts come back as a plain list and are wrapped here in an
                    // SCBroadcastList; if that list is null, the task returns null.
                    if(_filter.myBroadcasts){
                        Ln.d("fc_tmp", "SCBroadcastListController.query MyBroadcasts");
                        List<SCBroadcast> my = SCCoreFacade.instance().getMyBroadcasts();
                        if(my != null){
                            SCBroadcastList l = new SCBroadcastList();
                            l.set(my);
                            return l;
                        }
                    }
                    else{
                        return SCCoreFacade.instance().listBroadcast(_filter.isAlive, _filter.after, _filter.limit);
                    }
                    return null;
                }

                @Override
                protected void onSuccess(SCBroadcastList result) {
                    Ln.d("fc_tmp", "SCBroadcastListController.onSuccess() - result: %s", result);
                    // Rows are built with getBroadcastListItemLayout(), so a subclass can change
                    // the row layout by overriding it.
                    SCBroadcastListController.this.setData(result.get(), getBroadcastListItemLayout());
                }

                @Override
                protected void onFinished() {
                    // Cleared here so that the next updateList call can start a new load.
                    updateList = false;
                    Ln.d("fc_tmp", "SCBroadcastListController.onFinished()");
                    onPostUpdateList();
                    if(_swipeRefreshLayout != null){
                        Ln.d("fc_tmp", "SCBroadcastListController.onFinished() - removing swipeRefresh indicator!");
                        _swipeRefreshLayout.setRefreshing(false);
                    }
                }

            };

        // The task is registered under the key "updateList", so cancelAll in onDestroy can stop
        // it.
        _taskHandler.add("updateList", task).execute();
    }

    private void onPostUpdateList() {
    }

    private void onPreUpdateList() {
    }


    @Override
    protected void onBindViewHolder(IBroadcastListViewHolder vh) {
        // List binding runs first because it creates the adapter that setData needs.
        onBindList();
        onBindSwipeRefresh();
    }

    @Override
    protected IBroadcastListViewHolder onCreateViewHolder(View view, SCViewDescription vd) {
        return new SCBroadcastListViewHolder(view, vd);
    }
}
