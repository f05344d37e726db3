/*
 * Adds a collapsible filter/search bar to a list controller, routing search text edits, search,
 * filter and clear buttons, and scroll events to overridable hooks. Binding happens in
 * onBindViewHolder: the base list binding runs first, then each filter widget is wired in turn.
 * The filter container's visibility is the only state that showFilterInput and toggleFilterInput
 * share. Subclasses supply the actual filtering through onSearchTextChanged, clearFilter and the
 * scroll hooks.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.gui.custom.ClearableEditText;

public abstract class SCBaseFilterListController<T, V extends IFilterListViewHolder, F extends IListItemControllerFactory<T,? extends IListItemController<T,? extends IListItemViewHolder>>, L extends ILoaderhandler<?>> extends SCBaseListController<T,V,F,L> implements IFilterListController<V>{

	public SCBaseFilterListController(View view, SCViewDescription vdMain, SCViewDescription vdListItem, F controllerFactory, IControllerRequestListener requestListener) {
		super(view, vdMain, vdListItem, controllerFactory);
		setRequestListener(requestListener);
	}
	
	public SCBaseFilterListController(View view, SCViewDescription vdMain, SCViewDescriptionMap vdMap, F controllerFactory, IControllerRequestListener requestListener){
		super(view, vdMain, vdMap, controllerFactory);
		setRequestListener(requestListener);
	}

	
	@Override
	public String createFilterDescription() {
		// The default gives no description; subclasses override it to describe the active filter.
		return null;
	}

	public String getSearchText(){
		if(getViewHolder() == null)
			return null;
		
		// Returns null when no view holder is bound yet, so callers must handle null rather than
		// an empty string.
		return SCBaseController.getText(getViewHolder().getItemEditSearch());
	}
	

	public boolean hasInlineDeleteButton() {
		EditText editText = getViewHolder().getItemEditSearch();
		// True only when the search field is a ClearableEditText, whose own clear control then
		// triggers the same path as the clear button.
		return (editText != null &&  (editText instanceof ClearableEditText));
	}

	/**
	 * Empty hook, called on every scroll-state change except an idle state with the first item at
	 * index 0.
	 */
	protected void onListLeavingTop(){
	}

	/**
	 * Empty hook, called when scrolling comes to rest with the first visible item at index 0.
	 */
	protected void onListOverscroll() {
		
	}
	
	@Override
	public void onButtonClearFilterClick(View v) {
		clearFilter();
	}

	@Override
	public void showFilterInput(boolean show) {
		SCBaseController.setVisibility(getViewHolder().getItemContainerFilter(), show);
	}

	@Override
	public boolean toggleFilterInput() {
		View filterView = getViewHolder().getItemContainerFilter();
		
		Ln.d("fc_tmp", "SCBaseFilterListController.toggleFilterInput() - filterView: %s", filterView);
		
		if(filterView == null)
			return false;
		
		// Any state other than VISIBLE, including INVISIBLE, counts as hidden, so the toggle turns
		// it VISIBLE.
		int visibility = filterView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
		
		
		Ln.d("fc_tmp", "SCBaseFilterListController.toggleFilterInput() - set visible: %b", visibility == View.VISIBLE);
		
		SCBaseController.setVisibility(filterView, visibility);

		// Reports the new state: true means the filter input is now shown; false also covers a
		// missing container.
		return visibility == View.VISIBLE;
	}

	@Override
	protected void onBindViewHolder(V viewHolder) {
		Ln.d("fc_tmp", "SCBaseFilterListController.onBindViewHolder()");

		// The base binding runs first, then each filter widget; each helper can be overridden
		// alone.
		super.onBindViewHolder(viewHolder);
		
		onBindButtonSearch(viewHolder);
		onBindButtonFilter(viewHolder);
		onBindButtonClear(viewHolder);
		onBindTextSearch(viewHolder);
		onBindListView(viewHolder);
	}

	protected void onBindButtonSearch(V viewHolder) {
		Ln.d("fc_tmp", "SCBaseFilterListController.onBindButtonSearch() - %s", viewHolder.getItemButtonSearch());
		
		bindClickListener(viewHolder.getItemButtonSearch(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonSearchClick(v);
			}
		});
	}
	
	protected void onBindButtonFilter(V viewHolder) {
		Ln.d("fc_tmp", "SCBaseFilterListController.onBindButtonFilter() - %s", viewHolder.getItemButtonFilter());
		
		bindClickListener(viewHolder.getItemButtonFilter(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonFilterClick(v);
			}
		});
	}
	
	protected void onBindButtonClear(V viewHolder) {
		Ln.d("fc_tmp", "SCBaseFilterListController.onBindButtonClear() - %s", viewHolder.getItemButtonClearFilter());
		
		bindClickListener(viewHolder.getItemButtonClearFilter(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonClearFilterClick(v);
			}
		});
	}
	
	protected void onBindTextSearch(V viewHolder){
		Ln.d("fc_tmp", "SCBaseFilterListController.onBindTextSearch() - %s", viewHolder.getItemEditSearch());
		final EditText item = viewHolder.getItemEditSearch();
		
		if(item == null) return;
		
		// The inline clear control is routed to onButtonClearFilterClick, so clearing behaves the
		// same whichever control is used.
		if(item instanceof ClearableEditText){
			((ClearableEditText)item).setOnClearClickedListener(new ClearableEditText.OnClearClickedListener() {
				
				@Override
				public void onClearClicked() {
					onButtonClearFilterClick(item);
				}
			});
		}
		SCBaseController.bindTextWacther(viewHolder.getItemEditSearch(), new TextWatcher() {
			
			// Holds the text captured in beforeTextChanged, so afterTextChanged can spot edits
			// that leave the content unchanged.
			private String _textBefore = "";
			
			@Override
			public void afterTextChanged(Editable s) {
				String after = s.toString();
				
				Ln.d("fc_tmp", "SCBaseFilterListController.afterTextChanged() - before: %s, after: %s", _textBefore, after);
				
				//ignore calls in which the text did not actually change
				if(_textBefore.equals(after)){
					Ln.d("fc_tmp", "SCBaseFilterListController.afterTextChanged() - actually nothing changed -> ignore");
					return;
				}
				
				// The field is fetched again from the current view holder instead of the captured
				// local, and receives the edited content.
				onSearchTextChanged(getViewHolder().getItemEditSearch(), s);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				_textBefore = s.toString();
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
		});
	}
	
	protected void onBindListView(V viewHolder){
		if(viewHolder == null || viewHolder.getItemList() == null)
			return;
		
		Ln.d("fc_tmp", "SCBaseFilterListController.onBindListView() - %s", viewHolder.getItemList());
	
		viewHolder.getItemList().setOnScrollListener(new AbsListView.OnScrollListener() {
			
			// The index of the first visible row, updated on every scroll callback and read when
			// the scroll state changes.
			private int _firstItem = 0;
			 
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				// During a fling to the top, the start of the fling calls onListLeavingTop; the
				// later IDLE with first item 0 calls onListOverscroll.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && _firstItem == 0)
					onListOverscroll();
				else
					onListLeavingTop();
					
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				_firstItem = firstVisibleItem;
			}
		});
	}
	
	
}
