/*
 * Keeps a filter bar in sync with its controller: it shows the clear-filter button only while a
 * filter is active and puts the filter description into the current-filter text view, with an
 * active or inactive icon to its left. decorate is the entry point. It loads and scales the two
 * icons the first time a usable view holder is present, then runs
 * onDecorateContainerFilterDisplay, which in turn calls onDecorateFilterDescription. Subclasses
 * provide the description text and the active test, and both may be called more than once per
 * pass.
 */
package com.belmevia.sdk.pub.gui.core.decorator;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.DrawableExtra;
import com.belmevia.sdk.pub.gui.core.controller.IFilterListController;
import com.belmevia.sdk.pub.gui.core.controller.IFilterListViewHolder;

public abstract class BaseFilterListDecorator<T extends IFilterListController<? extends IFilterListViewHolder>> 
	extends SCBaseDecorator<T>
	implements IFilterListDecorator<T>{
	/**
	 * Both icons stay null until initDrawables succeeds, and a null value here is what makes
	 * decorate try loading again on a later call.
	 */
	private Drawable _drawableActiveFilter = null;
	private Drawable _drawableInactiveFilter = null;
	
	protected abstract String getFilterDescription(T c);
	protected abstract boolean isFilterActive(T c);
	
	private void initDrawables(T controller){
		// Loading waits until a context and the current-filter text view are both available,
		// because the icons are scaled to that view's height. If either is missing, nothing is
		// loaded and the text view gets no left icon.
		if(_drawableActiveFilter == null && controller.getContext() != null && 
				controller.getViewHolder() != null &&
				controller.getViewHolder().getItemTextCurrentFilter() != null){
				
			final TextView tv = controller.getViewHolder().getItemTextCurrentFilter();
			
			_drawableActiveFilter =
					controller.getContext().getResources().
					getDrawable(R.drawable.sc_std_icon_active_filter);
				
			_drawableInactiveFilter =
					controller.getContext().getResources().
					getDrawable(R.drawable.sc_std_icon_inactive_filter);
			
			// Both icons are scaled to the same height so switching between them does not change
			// the row's layout.
			DrawableExtra.scaleDrawableHeight(_drawableActiveFilter, tv.getHeight());
			DrawableExtra.scaleDrawableHeight(_drawableInactiveFilter, tv.getHeight());
			
		}
	}
	
	@Override	
	public void onDecorateContainerFilterDisplay(T controller){
		if(controller != null && controller.getViewHolder() != null){
			
			// The clear button is shown with VISIBLE and hidden with GONE, so it takes no space
			// while no filter is active.
			boolean filterActive = isFilterActive(controller);
			
			setVisibility(
					controller.getViewHolder().getItemButtonClearFilter(), 
					filterActive);
			
			onDecorateFilterDescription(controller);
		}
	}
	
	
	/**
	 * The view holder is not null-checked here, because the only caller has already checked it.
	 */
	private void onDecorateFilterDescription(T controller){
		String desc = getFilterDescription(controller);
		final TextView tv = controller.getViewHolder().getItemTextCurrentFilter();
		setText(tv, 
				desc);
		if(tv != null){
			// isFilterActive is evaluated again rather than passed in, so a subclass must give the
			// same answer both times within one pass.
			tv.setCompoundDrawables(isFilterActive(controller) ? _drawableActiveFilter : _drawableInactiveFilter,
					null, null, null);
		}
	}
	
	@Override
	public void decorate(T controller) {
		if(controller == null || controller.getViewHolder() == null)
			return;
		
		// This check keeps the resource loading and scaling to a single success; every later call
		// skips straight to updating the views.
		if(_drawableActiveFilter == null){
			initDrawables(controller);
		}

		onDecorateContainerFilterDisplay(controller);
	}	

}
