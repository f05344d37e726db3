package com.belmevia.sdk.pub.gui.newmessage.controller;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

/**
 * Looks up the new-message screen's views once, from a view description, and hands them out
 * through the INewMessageViewHolder getters. The constructor asks the view description for the
 * view stored under each VD_ index inside convertView. It casts the result where a getter needs a
 * TextView, ImageView or CompoundButton. All view fields are final, so one holder stays bound to
 * the single inflated view it was built from. Getters do no lookup of their own.
 */
public class SCNewMessageViewHolder extends SCBaseViewHolder implements INewMessageViewHolder{

    /**
     * Static initialisers run top to bottom, so each constant gets whatever nextVdIndex() returns
     * at its position. Reordering or inserting lines changes the index each view is looked up
     * under.
     */
    public final static int VD_TEXT_NAME            		= nextVdIndex();
    public final static int VD_TEXT_NUMBER          		= nextVdIndex();
    public final static int VD_TEXT_TO						= nextVdIndex();
    public final static int VD_CONTAINER_SHARE      		= nextVdIndex();
    public final static int VD_CONTAINER_SMS_HEADER 		= nextVdIndex();	
    public final static int VD_TEXT_PRICE_INFO      		= nextVdIndex();
    public final static int VD_TEXT_CHAR_COUNT      		= nextVdIndex();
    public final static int VD_BUTTON_SHARE_FACEBOOK		= nextVdIndex();
    public final static int VD_EDIT_MESSAGE         		= nextVdIndex();
    public final static int VD_BUTTON_SEND          		= nextVdIndex();
    public final static int VD_BUTTON_ATTACH        		= nextVdIndex();
    public final static int VD_IMAGE_PREVIEW				= nextVdIndex();
    public final static int VD_CONTAINER_TO					= nextVdIndex();
    public final static int VD_CHECKBOX_SECURE				= nextVdIndex();

    /**
     * Stored exactly as the view description returned them; the decorator checks several of these
     * (share container, send and attach buttons, price label) for null before using them.
     */
    private final TextView _textName, _textNumber, _textTo; 
    private final View _containerShare;
    private final View _containerSmsHeader;
    private final TextView _textPriceInfo;
    private final TextView _textCharCount;
    private final CompoundButton _buttonShareFacebook;
    private final TextView _editMessage;
    private final View _buttonSend;
    private final View _buttonAttach;
    private final ImageView _imagePreview;
    private final View _containerTo;
    private final CompoundButton _cbSecure;

    public SCNewMessageViewHolder(View convertView, SCViewDescription vd) {
        // The base class keeps the view description.
        super(vd);
        // Each cast throws ClassCastException if the view under that index is not of the expected
        // type; the plain View fields accept any view.
        _textName = (TextView)vd.getView(convertView, VD_TEXT_NAME);
        _textNumber = (TextView)vd.getView(convertView, VD_TEXT_NUMBER);
        _textTo = (TextView)vd.getView(convertView, VD_TEXT_TO);
        _containerShare = vd.getView(convertView, VD_CONTAINER_SHARE);
        _containerSmsHeader = vd.getView(convertView, VD_CONTAINER_SMS_HEADER);
        _textPriceInfo = (TextView)vd.getView(convertView, VD_TEXT_PRICE_INFO);
        _textCharCount = (TextView)vd.getView(convertView, VD_TEXT_CHAR_COUNT);
        _buttonShareFacebook = (CompoundButton) vd.getView(convertView, VD_BUTTON_SHARE_FACEBOOK);
        _editMessage = (TextView)vd.getView(convertView, VD_EDIT_MESSAGE);
        _buttonSend = vd.getView(convertView, VD_BUTTON_SEND);
        _buttonAttach = vd.getView(convertView, VD_BUTTON_ATTACH);
        _imagePreview = (ImageView)vd.getView(convertView, VD_IMAGE_PREVIEW);
        _containerTo = vd.getView(convertView, VD_CONTAINER_TO);
        _cbSecure = (CompoundButton) vd.getView(convertView, VD_CHECKBOX_SECURE);
    }

    /**
     * This and the following getters only return the field set in the constructor.
     */
    @Override
    public TextView getItemTextName() {
        return _textName;
    }

    @Override
    public TextView getItemTextNumber() {
        return _textNumber;
    }

    @Override
    public TextView getItemTextTo() {
        return _textTo;
    }

    @Override
    public View getItemContainerShare() {
        return _containerShare;
    }

    @Override
    public View getItemContainerSmsHeader() {
        return _containerSmsHeader;
    }

    @Override
    public TextView getItemTextPriceInfo() {
        return _textPriceInfo;
    }

    @Override
    public TextView getItemTextCharCount() {
        return _textCharCount;
    }

    @Override
    public CompoundButton getItemButtonShareFaacebook() {
        return _buttonShareFacebook;
    }

    @Override
    public TextView getItemEditMessage() {
        return _editMessage;
    }

    @Override
    public View getItemButtonSend() {
        return _buttonSend;
    }

    @Override
    public View getItemButtonAttach() {
        return _buttonAttach;
    }

    @Override
    public ImageView getImagePreview() {
        return _imagePreview;
    }

    @Override
    public View getItemContainerTo() {
        return _containerTo;
    }

    @Override
    public CompoundButton getItemCheckboxSecure() {
    	return _cbSecure;
    }
}
