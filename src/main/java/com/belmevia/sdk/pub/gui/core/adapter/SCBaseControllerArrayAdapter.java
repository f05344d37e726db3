/*
 * Adapts an Android list over a List<T> with section headers, giving each inflated row view its
 * own controller from the factory and keeping it in a map keyed by that view. getItemView inflates
 * a view and creates its controller only when no recycled view is passed in, then binds on every
 * call. Binding runs in a fixed order: updateController resets the controller and gives it the
 * row's item type and data, then updateView applies flags, the subclass hook and a fresh
 * decorator. The context must be an Activity, because controller creation casts it to one.
 */
package com.belmevia.sdk.pub.gui.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.cache.adapters.SectionArrayAdapter;
import com.belmevia.sdk.pub.gui.core.controller.IListItemController;
import com.belmevia.sdk.pub.gui.core.controller.IListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.IListItemViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SCBaseControllerArrayAdapter<T, M extends IListItemController<T, ? extends IListItemViewHolder>, F extends IListItemControllerFactory<T, M>, D extends IDecorator<M>> extends SectionArrayAdapter<T>
{
	/*======================================================
	 * 						MEMBERS 
	 *======================================================*/
	private final int _itemLayout;	
	private final int _flags;
	private F			_controllerFactory = null;
	/**
	 * Lets a recycled row view find the controller created with it: filled in onNewController,
	 * read on every bind.
	 */
	private final Map<View, M> _controllers = new HashMap<View, M>();
	private final SCViewDescription	_viewDesription;
	
	/*======================================================
	 * 						CONSTRUCTOR 
	 *======================================================*/
	public SCBaseControllerArrayAdapter(Context context, List<T> list, int itemLayout, F dataMediator, SCViewDescription viewDescription, int flags)
	{
		// Section headers always use the standard header layout and its title view; only the item
		// layout is chosen by the caller.
		super(context, list, R.layout.sc_std_list_header, R.id.list_header_title);
		_itemLayout = itemLayout;
		_flags = flags;
		_viewDesription = viewDescription;
		_controllerFactory = dataMediator;
		// Logs -1 rather than failing when the list is null.
		Ln.d("fc_tmp", "SCBaseControllerArrayAdapter.<init> - item count: %d", (null != list? list.size() : -1));

	}

	public SCBaseControllerArrayAdapter(Context context, List<T> list, int itemLayout, F dataMediator, int flags)
	{
		// With a null description, onCreateViewDescription returns null unless a subclass
		// overrides it.
		this(context, list, itemLayout, dataMediator, null, flags);
	}

	/*======================================================
	 * 					PROTECTED METHODS 
	 *======================================================*/
	protected abstract D onCreateDecorator(M controller);
	
	/**
	 * By default every item shares the one description given to the constructor; override to vary
	 * it per item.
	 */
	protected SCViewDescription onCreateViewDescription(final T data){
		Ln.d("fc_tmp", "SCBaseControllerArrayAdapter.onCreateViewDescription()");
		return _viewDesription;
	}
		
	/**
	 * Hook run on every bind after the flags are set and before the decorator is built, so
	 * subclasses can adjust the view for this item.
	 */
	protected void onUpdateView(M mediator, final View view, T data){}
	
	
	/*======================================================
	 * 					PRIVATE METHODS 
	 *======================================================*/
	private void updateController(Context context, int position, View view, T data){
		// Does nothing for a view that has no controller, such as one inflated while no factory
		// was set.
		if(null == _controllerFactory) return;
		M controller = _controllers.get(view);
		if(null == controller) return;
		// The item type is read again because a recycled view may now show a different position.
		int itemType = getItemViewType(position);
		// Reset comes before setData so state left from the row this view showed earlier does not
		// leak into the new one.
		controller.reset();
		controller.setListItemType(itemType);
		controller.setData(data, false);		
	}

	private void updateView(View view, T data){
		// A null item skips flags and decoration; updateController has already passed that null to
		// the controller.
		if(null == data) {
			Ln.e("fc_error", "* * * Warning: SCBaseControllerArrayAdapter.updateView() - data is null!");
			return;
		}
		// Failures here are logged and swallowed, so one bad row leaves that row undecorated but
		// the list still gets its view.
		try {
			if(null == _controllerFactory) return;
			M controller = _controllers.get(view);
			if(null == controller) {
				Ln.d("fc_error", "* * * Warning: SCBaseControllerArrayAdapter.updateView() - No (controller) found for this view: %s", view);
				return;
			}
			controller.setFlags(_flags);
			onUpdateView(controller, view, data);
			// A new decorator is built on each bind, and onDecorate is then called explicitly to
			// apply it.
			controller.setDecorator(onCreateDecorator(controller), false);
			controller.onDecorate();		
		}
		catch (Exception e) {
			Ln.e("fc_sectionlist", "Error: SCBaseControllerArrayAdapter - updateView", e);
		}
	}

	/*======================================================
	 * 				OVERRIDDEN ADAPTER METHODS 
	 *======================================================*/
	@Override
	public View getItemView(int position, View view, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		T data = getItem(position);
		// Only a brand-new view gets a controller; a recycled view keeps the one already stored
		// for it.
		if(null == view){
			view = onInflateView(inflater, data, parent);
			onNewController(getContext(), position, view, data);
		}
		onBindView(position, view, getContext(), data);
		return view;
	}


	/**
	 * Public so a caller can rebind a view already handed out; it needs a controller stored for
	 * the view to have any effect.
	 */
	public void onBindView(int position, View view, Context context, T data){
		updateController(context, position, view, data);
		updateView(view, data);
	}
	
	/**
	 * Returns null without touching the map when no factory is set. The controller is registered
	 * as the view's attach-state listener, so it receives attach and detach callbacks for that
	 * view.
	 */
	protected M onNewController(Context context, int position, View view, T data){
		if(null == _controllerFactory){
			Ln.e("fc_error", "* * * Warning: JoinedContactCursorAdapter.onNewMediator() - invalid data!");
			return null;
		}
		SCViewDescription cvd = onCreateViewDescription(data);
		M controller = _controllerFactory.onCreateController(view, cvd, data);
		controller.setListItemType(getItemViewType(position));
		// Throws ClassCastException if the adapter was built with a context that is not an
		// Activity.
		controller.onCreate((Activity)context, _controllerFactory.getResultDispatcher());
		_controllers.put(view, controller);
		view.addOnAttachStateChangeListener(controller);
		return controller;
	}
	
	/**
	 * Inflating with a null root returns an unattached view; subclasses may override to pick a
	 * layout per item.
	 */
	protected View onInflateView(LayoutInflater inflater, T data, ViewGroup parent) {
		return inflater.inflate(_itemLayout, null);
	}
}
