/*
 * Controller contract for the board, a filterable list of SCBoardEventData rows. Rows are built by
 * a board list item controller factory and loaded through a board loader handler. It also covers
 * search, a filter dialog with an int filter mask, the board's user id and clearing history.
 */
package com.belmevia.sdk.pub.gui.board.controller;

import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.IFilterListController;
import com.belmevia.sdk.pub.gui.core.controller.IListController;
import com.belmevia.sdk.pub.gui.core.loaderhandler.IBoardLoaderHandler;

public interface IBoardController extends IFilterListController<IBoardViewHolder>, IListController<SCBoardEventData, IBoardViewHolder, IBoardListItemControllerFactory, IBoardLoaderHandler<?>> {
	void onButtonSearchClick(View view);
	void onButtonFilterClick(View view);
	void onButtonPrevClicked(View view);
	void showFilterDialog();
	void clearHistory();
	void onSearchQuery(String query);
	void onSearchTextChanged(TextView textView, Editable s);
	void setFilterMask(int mask);
	void setUserId(String id);
	String getUserId();
	int getFilterMask();
	boolean isFilterActive();
}
