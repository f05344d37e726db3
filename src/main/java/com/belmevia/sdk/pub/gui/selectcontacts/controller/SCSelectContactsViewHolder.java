/*
 * Holds the submit button of the select-contacts screen, looked up through the view description
 * when the holder is built, alongside the views of the base filter list holder.
 */
package com.belmevia.sdk.pub.gui.selectcontacts.controller;

import android.view.View;
import android.widget.Button;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseFilterListViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCSelectContactsViewHolder
        extends SCBaseFilterListViewHolder
        implements ISelectContactsViewHolder
{
    /**
     * Taken once from SCBaseViewHolder.nextVdIndex() when the class is initialized, and used as
     * the key to ask the view description for the submit button.
     */
    public static final int VD_BUTTON_SUBMIT = SCBaseViewHolder.nextVdIndex();

    private final Button _buttonSubmit;


    public SCSelectContactsViewHolder(View container, SCViewDescription inj) {
        super(container, inj);
        // The cast requires the view found for this index to be a Button.
        _buttonSubmit = (Button)inj.getView(container, VD_BUTTON_SUBMIT);
    }


    @Override
    public Button getItemButtonSubmit() {
        return _buttonSubmit;
    }
}
