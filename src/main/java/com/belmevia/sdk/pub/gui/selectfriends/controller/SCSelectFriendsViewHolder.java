/*
 * Extends the filter list holder with a submit button, found once through the view description.
 */
package com.belmevia.sdk.pub.gui.selectfriends.controller;

import android.view.View;
import android.widget.Button;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseFilterListViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCSelectFriendsViewHolder
        extends SCBaseFilterListViewHolder
        implements ISelectFriendsViewHolder {

    private final Button _buttonSubmit;

    /**
     * This slot index is taken from the shared counter when the class loads. Layouts map it to
     * their submit button.
     */
    public static final int VD_BUTTON_SUBMIT = SCBaseViewHolder.nextVdIndex();

    public SCSelectFriendsViewHolder(View convertView, SCViewDescription viewDescription) {
        super(convertView, viewDescription);

        _buttonSubmit = (Button)viewDescription.getView(convertView, VD_BUTTON_SUBMIT);
    }

    @Override
    public Button getItemButtonSubmit() {
        return _buttonSubmit;
    }
}
