/*
 * Drives an offer list screen. onCreate builds an ArrayAdapter of offers from the stored item
 * settings, binds it to the holder's list or grid view, and registers with the shared
 * MetaOfferProvider. When the provider reports changed offers, the change is posted to the handler
 * and run through onPreRefresh, onRefresh and onPostRefresh, and onRefresh replaces the adapter's
 * contents. Each resume calls refresh, which reloads offers on a background thread and shows or
 * hides the status text through posts to the handler. onDestroy removes the listener again.
 */
package com.belmevia.sdk.pub.gui.offerwall.controller;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.ads.provider.base.AdAvailability;
import com.belmevia.sdk.ads.provider.base.MetaOfferProvider;
import com.belmevia.sdk.ads.provider.base.Offer;
import com.belmevia.sdk.pub.data.IItemsChangedListener;
import com.belmevia.sdk.pub.data.IItemsProvider;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.offerwallitem.adapter.SCOfferwallAdapter;
import com.belmevia.sdk.pub.gui.offerwallitem.controller.IOfferwallItemControllerFactory;

import java.util.Map;

public class SCOfferwallController extends SCBaseController<IOfferwallViewHolder> implements IOfferwallController, IItemsChangedListener<String, Offer> {
    private int _itemLayout;
    private IOfferwallItemControllerFactory _itemMediatorFactory;;
    private SCViewDescription _itemViewDescriprtion;
    /**
     * Set in onCreate and read by bindListView and onRefresh; onRefresh throws while it is still
     * null.
     */
    private ArrayAdapter<Offer> _listAdapter;
	public SCOfferwallController(View view,
			SCViewDescription viewDescription) {
		super(view, viewDescription);
	}
	
	/**
	 * Stores the item settings at once, so onCreate can build the adapter from them.
	 */
	public SCOfferwallController(View view,
			SCViewDescription viewDescription, 
			int itemLayout, 
			SCViewDescription itemViewDesc,
			IOfferwallItemControllerFactory itemMediatorFactory) {
		super(view, viewDescription);
		initItemController(itemLayout, itemViewDesc, itemMediatorFactory);
	}

	@Override
	public IOfferwallItemControllerFactory getItemControllerFactory() {
		return _itemMediatorFactory;
	}
	
	@Override
	public int getItemLayout() {
		return _itemLayout;
	}
	
	@Override
	public SCViewDescription getItemViewDescription() {
		return _itemViewDescriprtion;
	}
	
	/**
	 * Only stores the values. The adapter is built from them in onCreate alone, so calling this
	 * after onCreate leaves an existing adapter unchanged.
	 */
	@Override
	public void initItemController(int itemLayout,
			SCViewDescription itemViewDesc,
			IOfferwallItemControllerFactory itemMediatorFactory) {
		_itemLayout = itemLayout;
		_itemViewDescriprtion = itemViewDesc;
		_itemMediatorFactory = itemMediatorFactory;
		
	}
	

	/**
	 * Builds the holder from the controller's own view and description, got through getView() and
	 * getViewDescription().
	 */
	@Override
	protected IOfferwallViewHolder onCreateViewHolder(View view,
			SCViewDescription viewDescription) {
		return new SCOfferwallViewHolder(getView(), getViewDescription());
	
	}
	
	
	@Override
	protected void onBindViewHolder(IOfferwallViewHolder viewHolder){
		bindListView(viewHolder);
	}
	
	@Override
	public void onCreate(Context context, SCActivityResultDispatcher activityResultDispatcher){

		
		// The adapter is made before the listener is registered, so it is already set when the
		// first change notification reaches onRefresh.
		ListAdapter adapter = onCreateListAdapter(context, 
				getItemLayout(), 
				getItemViewDescription(), 
				getItemControllerFactory());
		// A subclass may override onCreateListAdapter, but onRefresh needs clear() and addAll(),
		// so any adapter that is not an ArrayAdapter is refused.
		if(adapter instanceof ArrayAdapter<?> == false){
			throw new IllegalStateException("SCOfferwallController.onCreateListadapter() must return an Adapter of type ArrayAdapter<IOffer>");
		}
		
		_listAdapter = (ArrayAdapter<Offer>) adapter;
		super.onCreate(context, activityResultDispatcher);		
		MetaOfferProvider.getInstance().addItemsChangedListener(this);
	}
	
	@Override
	public ListAdapter onCreateListAdapter(Context context, int itemLayout, SCViewDescription itemViewDescriprtion, IOfferwallItemControllerFactory itemMediatorFactory){
		return new SCOfferwallAdapter(context, itemLayout, itemViewDescriprtion, itemMediatorFactory);
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		refresh();
	}
	
	@Override
	public void onDestroy(){
		// Unregistering before super.onDestroy stops the shared provider from calling
		// onItemsChanged on this controller.
		MetaOfferProvider.getInstance().removeItemsChangedListener(this);
		super.onDestroy();
	}
	
	@Override
	public void onItemsChanged(IItemsProvider<String, Offer> provider, final Map<String, Offer> items) {
		Ln.d("fc_tmp", "SCOfferwallController.onItemsChanged()");

	       // The three steps run on the handler's thread rather than the caller's. Locking on this
	       // controller keeps one pre, refresh and post sequence from interleaving with other code
	       // that locks on it.
	       getHandler().post(new Runnable(){
	            @Override
	            public void run(){
	                synchronized(SCOfferwallController.this) {
	                        onPreRefresh(items);
	                        onRefresh(items);
	                        onPostRefresh(items);
	                }
	            }
	        });	
	}
	
	@Override
	public void onPreRefresh(Map<String, Offer> items){
		
	}
	
	@Override
	public void onRefresh(Map<String, Offer> items){
        // This throws when onRefresh runs before onCreate has set the adapter.
        if (_listAdapter == null) {
            throw new IllegalStateException("ListAdapter must not be null!");
        }
		// Null items leave the list as it is, and an empty map clears it. For example, a map of
		// three offers leaves the adapter holding exactly those three, in the map's iteration
		// order.
		if(items == null) return;
		
		Ln.d("fc_tmp", "SCOfferwallController.onRefresh() - items: %d", items.size());
		
			// get a clean array list
	        _listAdapter.clear();
	        
	        // add all the items
	        _listAdapter.addAll(items.values());		

	}
	
	@Override
	public void onPostRefresh(Map<String, Offer> items){
	}
	
	/**
	 * The visibility change is posted to the handler, so the background reload thread can call
	 * this.
	 */
	protected void onShowStatusText(final boolean show){
		Ln.d("fc_tmp", "SCOfferwallController.show(%b) - %s", show, getViewHolder().getItemTextStatus());
		
		getHandler().post(new Runnable() {			
			@Override
			public void run() {
				setVisibility(getViewHolder().getItemTextStatus(), show);
			}
		});
	}
	

	@Override
	public void refresh(){
		Ln.d("fc_offerwall", "SCOfferwallController.asyncReloadOfferwall()");
		// When AdAvailability reports not available, no reload runs and the status text is hidden
		// at once.
		if(!AdAvailability.getInstance().isAvailable()){
			Ln.d("fc_offerwall", "SCOfferwallController.asyncReloadOfferwall() - offerwall is up-to-date -> do not reload!");
			onShowStatusText(false);
			return;
		}
		
		// The reload runs off the calling thread. The status text is shown first and hidden only
		// when reload() returns true, so after false or an exception it stays visible.
		new Thread(){				
			public void run(){
				try{
					onShowStatusText(true);
				
					if(MetaOfferProvider.getInstance().reload())
						onShowStatusText(false);
				}
				catch(Exception e){
					e.printStackTrace();
				}
				
			}														
		}.start();

	}
	
	/**
	 * Connect ArrayAdapter<IOffer> with List / GridView
	 * @param onViewCreated
	 */
	private void bindListView(IOfferwallViewHolder onViewCreated){
		// With no view holder or no list view, the adapter is not attached.
		AbsListView listView = getListView();
		if(listView == null)
			return;
		
		listView.setAdapter(_listAdapter);
	}
	
	/**
	 * 
	 * @return ListView or GridView
	 */
	private AbsListView getListView(){
		return getViewHolder() != null ? getViewHolder().getItemList() : null;
	}
}
