/*
 * Adapts a Cursor into a sectioned Android list, building a T from the current row and giving each
 * inflated row view its own controller from the factory, stored in a map keyed by that view.
 * newItemView inflates the view and creates its controller without binding it; bindItemView
 * rebuilds the data from the cursor, resets the controller with it, then applies flags, the
 * subclass hook and a fresh decorator. If a stored controller has lost its view holder, a new
 * controller replaces it before binding. The context must be an Activity, because controller
 * creation casts it to one.
 */
package com.belmevia.sdk.pub.gui.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.cache.adapters.SectionCursorAdapter;
import com.belmevia.sdk.pub.gui.core.controller.IListItemController;
import com.belmevia.sdk.pub.gui.core.controller.IListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.IListItemViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;

import java.util.HashMap;
import java.util.Map;

public abstract class SCBaseControllerCursorAdapter<T, M extends IListItemController<T, ? extends IListItemViewHolder>, F extends IListItemControllerFactory<T, M>, D extends IDecorator<M>> extends SectionCursorAdapter
{
	/*======================================================
	 * 						MEMBERS 
	 *======================================================*/
	private final int _itemLayout;	
	private final int _flags;
	private F			_controllerFactory = null;
	/**
	 * Links each row view to its controller: entries are written in onNewController and read on
	 * every bind, so recycled views reuse theirs.
	 */
	private final Map<View, M> _controllers = new HashMap<View, M>();
	private SCViewDescription	_viewDesription;
	
	/*======================================================
	 * 						CONSTRUCTOR 
	 *======================================================*/
	public SCBaseControllerCursorAdapter(Context context, Cursor c, int itemLayout, String idName,F dataMediator, SCViewDescription viewDescription, int flags)
	{
		// Uses the standard header layout and title view; the cursor count is logged here and
		// again by the constructor it delegates to.
		this(context, c, itemLayout, R.layout.sc_std_list_header, R.id.list_header_title, idName, dataMediator, viewDescription, flags);
		Ln.d("fc_tmp", "SCBaseControllerCursorAdapter.<init> - cursor count: %d", (null != c? c.getCount() : -1));

	}
	
	public SCBaseControllerCursorAdapter(Context context, Cursor c, int itemLayout, int headerLayout, int headerText, String idName,F dataMediator, SCViewDescription viewDescription, int flags)
	{
		// The caller's header layout and header text view are passed to the section adapter.
		super(context, c, headerLayout, headerText);
		_itemLayout = itemLayout;
		_flags = flags;
		_viewDesription = viewDescription;
		_controllerFactory = dataMediator;
		Ln.d("fc_tmp", "SCBaseControllerCursorAdapter.<init> - cursor count: %d", (null != c? c.getCount() : -1));

	}

	public SCBaseControllerCursorAdapter(Context context, Cursor c, int itemLayout, String idName,F dataMediator, int flags)
	{
		// A null description makes onCreateViewDescription return null unless a subclass overrides
		// it.
		this(context, c, itemLayout, idName, dataMediator, null, flags);
	}
	/*======================================================
	 * 					PROTECTED METHODS 
	 *======================================================*/
	protected abstract D onCreateDecorator(M controller);
	
	/**
	 * Called once when a row view is created and again on each bind, so it must read only the
	 * cursor's current row, where the caller has positioned it.
	 */
	protected abstract T onCreateData(Cursor cursor);
	
	/**
	 * By default every row shares the one description given to the constructor.
	 */
	protected SCViewDescription onCreateViewDescription(final T data){
		return _viewDesription;
	}
		
	/**
	 * Hook run after the flags are set and before the decorator is built.
	 */
	protected void onUpdateView(M mediator, final View view, T data){}
	
	
	/*======================================================
	 * 					PRIVATE METHODS 
	 *======================================================*/
	private void updateMediator(Context context, View view, Cursor cursor, T data){
		if(null == _controllerFactory) return;
		M controller = _controllers.get(view);
		if(null == controller) return;
		// A controller without a view holder is replaced: onNewController builds a new one,
		// overwrites the map entry and adds it as a further attach listener, and that new
		// controller is then reset and filled.
		if(null == controller.getViewHolder()){
			Ln.w("fc_tmp", "* * * Warning: SCBaseControllerCursorAdapter.updateMediator() - viewHolder is null in controller: %s -> create new new one.", controller);
			controller = onNewController(context, view, cursor, data);
		}
		// Reset before setData clears state from the row this view showed earlier.
		controller.reset();
		controller.setData(data, false);		
	}

	private void updateView(View view, T data){
		// A null row skips decoration; updateMediator has already passed that null to the
		// controller.
		if(null == data) {
			Ln.e("fc_error", "* * * Warning: JoinedContactCursorAdapter.updateView() - data is null!");
			return;
		}
		try {
			if(null == _controllerFactory) return;
			M controller = _controllers.get(view);
			if(null == controller) {
				Ln.d("fc_error", "* * * Warning: SCBaseControllerCursorAdapter.updateView() - No (controller) found for this view: %s", view);
				return;
			}
			controller.setFlags(_flags);
			onUpdateView(controller, view, data);
			controller.setDecorator(onCreateDecorator(controller), true);
		}
		catch (Exception e) {
			// Errors are printed and swallowed, leaving the row undecorated but the list usable.
			e.printStackTrace();
		}
	}

	/*======================================================
	 * 				OVERRIDDEN CURSOR ADAPTER METHODS 
	 *======================================================*/
	@Override
	public void bindItemView(View view, Context context, Cursor cursor) {
		// Data is rebuilt on every bind, so a recycled view shows the cursor's current row rather
		// than the one it was created for.
		T data = onCreateData(cursor);
		updateMediator(context, view, cursor, data);
		updateView(view, data);
	}

	@Override
	public View newItemView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		T data = onCreateData(cursor);
		View view = onInflateView(inflater, cursor, data, parent);
		// Only creates the controller; filling it with data is left to bindItemView.
		onNewController(context, view, cursor, data);
		return view;
	}

	@Override
	public synchronized void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * Returns null when no factory is set. Unlike the bind path, no item type is given to the
	 * controller here.
	 */
	protected M onNewController(Context context, View view, Cursor cursor, T data){
		if(null == _controllerFactory){
			Ln.e("fc_error", "* * * Warning: JoinedContactCursorAdapter.onNewMediator() - invalid data!");
			return null;
		}
		SCViewDescription cvd = onCreateViewDescription(data);
		M mediator = _controllerFactory.onCreateController(view, cvd, data);
		mediator.onCreate((Activity)context, _controllerFactory.getResultDispatcher());
		_controllers.put(view, mediator);
		view.addOnAttachStateChangeListener(mediator);
		return mediator;
	}
	
	/**
	 * The cursor and data are unused by default; subclasses can override to choose a layout per
	 * row.
	 */
	protected View onInflateView(LayoutInflater inflater, Cursor cursor, T data, ViewGroup parent) {
		return inflater.inflate(_itemLayout, null);
	}
}
