/*
 * Holds the three views of the call-me link screen: the link text, the activate switch and the
 * share button. Each is looked up once in the constructor through the view description and exposed
 * by getters for the controller and decorator.
 */
package com.belmevia.sdk.pub.gui.callmelink.controller;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCCallMeLinkViewHolder extends SCBaseViewHolder implements ICallMeLinkViewHolder {


    /***********************************************************************************************
     * View descriptions
     **********************************************************************************************/

    public static final int VD_TEXT_CALLME_LINK = nextVdIndex();
    /**
     * Each index comes from nextVdIndex in declaration order and is the key used to find the
     * matching view in the view description.
     */
    public static final int VD_SWITCH_ACTIVATE = nextVdIndex();
    public static final int VD_BUTTON_SHARE = nextVdIndex();


    /***********************************************************************************************
     * Variables
     **********************************************************************************************/
    private final TextView _textCallMeLink;
    private final CompoundButton _switchActivate;
    private final View _buttonShare;


    /***********************************************************************************************
     * Construction
     **********************************************************************************************/
    public SCCallMeLinkViewHolder(View view, int[]... vd) {
        // Wraps the raw int arrays in an SCViewDescription and delegates to the main constructor.
        this(view, new SCViewDescription(vd));
    }

    public SCCallMeLinkViewHolder(View view, SCViewDescription vd) {
        super(vd);
        // The views found for these indices must be a TextView and a CompoundButton. Any other
        // type fails with a ClassCastException when the holder is built.
        _textCallMeLink = (TextView)vd.getView(view, VD_TEXT_CALLME_LINK);
        _switchActivate = (CompoundButton)vd.getView(view, VD_SWITCH_ACTIVATE);
        // The share button is kept as a plain View, so any view type can serve as the share
        // control.
        _buttonShare = vd.getView(view, VD_BUTTON_SHARE);
    }


    /***********************************************************************************************
     * Public methods
     **********************************************************************************************/
    @Override
    public View getItemButtonShare() {
        return _buttonShare;
    }

    @Override
    public CompoundButton getItemSwitchActivate() {
        return _switchActivate;
    }

    @Override
    public TextView getItemTextCallMeLink() {
        return _textCallMeLink;
    }
}
