/*
 * Filterable list views of the board, plus the button handled by onButtonPrevClicked.
 */
package com.belmevia.sdk.pub.gui.board.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.IFilterListViewHolder;

public interface IBoardViewHolder extends IFilterListViewHolder {
	View getItemButtonPrev();
}
