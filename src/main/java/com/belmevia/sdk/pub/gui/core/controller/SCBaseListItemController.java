package com.belmevia.sdk.pub.gui.core.controller;

import android.content.Context;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;

/**
 * Base controller for one list row: it holds the row's data item, flags, item type and a decorator
 * that renders the data onto the row. onCreate decorates immediately when data is present, and
 * setData swaps data and can redecorate. Clicks and long clicks on the row's main view go to
 * overridable hooks.
 */
public abstract class SCBaseListItemController<T, V extends IListItemViewHolder> 
	extends SCBaseController<V> 
	implements IListItemController<T,V> {

	private T					_data;
	private int 				_flags;
	private int 				_listItemType;
	private IDecorator			_decorator;
	
	public SCBaseListItemController(View rootView, SCViewDescription vd, T data){
		super(rootView, vd);
		_data = data;
		// onCreateDecorator is called from the base constructor, so subclass overrides run before
		// the subclass's own fields are initialised and must not rely on them.
		_decorator = onCreateDecorator();
	}
	
	@Override
	protected void finalize() throws Throwable {
		Ln.d("fc_listitem", "finalize()");
		// Calls the base onDestroy directly because this class's own onDestroy override is empty.
		super.onDestroy();
		super.finalize();
	}	
	
	@Override
	public T getData(){
		return _data;
	}
	
	@Override
	public IDecorator getDecorator(){
		return _decorator;
	}

	@Override
	public int getFlags() {
		return _flags;
	}
	@Override
	public int getListItemType(){
		return _listItemType;
	}
	
	protected void onBindMainView(V viewHolder){
		bindClickListener(viewHolder.getMainView(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onMainViewClick(v);
			}
		});

		bindLongClickListener(viewHolder.getMainView(), new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				onMainViewLongClick(v);
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});
	}

	@Override
	public void onButtonDetailsClick(View view){
	}
	
	
	@Override
	public void onCreate(Context context, SCActivityResultDispatcher arDispatcher) {
		super.onCreate(context, arDispatcher);
		// A controller built with null data is not decorated until setData supplies data.
		if(_data != null)
			onDecorate();
	}
	
	@Override
	public void onDecorate(){
		if(_decorator != null)
			_decorator.decorate(this);
	}
	
	@Override
	public synchronized void onDestroy(){
	}	

	@Override
	public void onMainViewClick(View view){
	}
	
	@Override
	public void onMainViewLongClick(View view){
	}
	
	public void onPostSetData(T data){
		
	}
	
	@Override
	public void onPreSetData(T oldData, T newData){
		
	}
	
	@Override
	public void setData(T data, boolean decorate){
		// onPreSetData always runs, even when the same reference is passed again or the new data
		// is null.
		onPreSetData(_data, data);
		// Reference identity, not equals: an equal but distinct object is still stored and
		// decorated.
		if(_data == data)
			return;

		_data = data;
		// Setting null stores it but skips onPostSetData and decoration, so the row keeps its
		// previous rendering.
		if(_data == null)
			return;

		onPostSetData(_data);
		
		if(decorate && _decorator != null)
			_decorator.decorate(this);
	}
	
	@Override
	public void setDecorator(IDecorator decorator, boolean decorate){
		_decorator = decorator;
		if(decorate)
			onDecorate();
	}

	
	@Override
	public void setFlags(int flags) {
		_flags = flags;
	}
	

	@Override
	public void setListItemType(int type){
		_listItemType = type;
	}
	
	
	/**
	 * The default returns null, and decoration is then skipped everywhere.
	 */
	protected IDecorator<IListItemController<T,V>> onCreateDecorator(){
		return null;
	}

	@Override
	protected void onBindViewHolder(V vh){
		onBindMainView(vh);
	}
}
