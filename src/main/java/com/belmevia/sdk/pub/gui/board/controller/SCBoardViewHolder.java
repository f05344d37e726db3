/*
 * Holds the board screen's views and adds the previous button to the views the filter-list base
 * holder finds. VD_BUTTON_PREV takes the next free view-description index once, when the class
 * loads, and the constructor resolves the button through the view description after the base
 * constructor has run.
 */
package com.belmevia.sdk.pub.gui.board.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseFilterListViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBoardViewHolder extends SCBaseFilterListViewHolder implements IBoardViewHolder {

    public static final int VD_BUTTON_PREV = SCBaseViewHolder.nextVdIndex();


    private final View _buttonPrev;

    public SCBoardViewHolder(View view, SCViewDescription viewDescription) {
        super(view, viewDescription);
        _buttonPrev = viewDescription.getView(view, VD_BUTTON_PREV);
    }

    @Override
    public View getItemButtonPrev() {
        return _buttonPrev;
    }
}
