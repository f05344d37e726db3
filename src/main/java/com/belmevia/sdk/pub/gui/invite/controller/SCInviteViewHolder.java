/*
 * Looks up and holds the five views of the invite screen: four text fields and the submit button.
 * Each view is resolved once in the constructor through the SCViewDescription by its VD index and
 * exposed through IInviteViewHolder getters.
 */
package com.belmevia.sdk.pub.gui.invite.controller;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

/**
 * Handles all access to visual controls for the Invite Screen.
 *
 *
 */
public class SCInviteViewHolder extends SCBaseViewHolder
implements IInviteViewHolder {

    /**
     * These indices come from SCBaseViewHolder.nextVdIndex(), assigned in declaration order when
     * the class initializes. The SCViewDescription passed in must map each index to a view.
     */
    public static final int VD_EDIT_FIRSTNAME = SCBaseViewHolder.nextVdIndex();
    public static final int VD_EDIT_LASTNAME = SCBaseViewHolder.nextVdIndex();
    public static final int VD_EDIT_EMAIL = SCBaseViewHolder.nextVdIndex();
    public static final int VD_EDIT_MESSAGE = SCBaseViewHolder.nextVdIndex();
    public static final int VD_BUTTON_SUBMIT = SCBaseViewHolder.nextVdIndex();

    private final View _buttonSubmit;
    private final TextView _editEmail;
    private final TextView _editFirstname;
    private final TextView _editLastname;
    private final TextView _editMessage;

    /**
     * The four field lookups are cast to TextView. The submit button is kept as a plain View, so
     * any clickable view type fits.
     */
    public SCInviteViewHolder(View view, SCViewDescription desc) {
        super(desc);
        _editFirstname = (TextView)desc.getView(view, VD_EDIT_FIRSTNAME);
        _editLastname = (TextView)desc.getView(view, VD_EDIT_LASTNAME);
        _editEmail = (TextView)desc.getView(view, VD_EDIT_EMAIL);
        _editMessage = (TextView)desc.getView(view, VD_EDIT_MESSAGE);
        _buttonSubmit =  desc.getView(view, VD_BUTTON_SUBMIT);
    }

    @Override
    public View getItemButtonSubmit() {
        return _buttonSubmit;
    }

    @Override
    public TextView getItemEditEmail() {
        return _editEmail;
    }

    @Override
    public TextView getItemEditFirstname() {
        return _editFirstname;
    }

    @Override
    public TextView getItemEditLastname() {
        return _editLastname;
    }

    @Override
    public TextView getItemEditMessage() {
        return _editMessage;
    }



}
