/*
 * Lists the new-message screen's views that the controller and decorator work with: recipient
 * labels, share and SMS header containers, price and character-count labels, the message editor,
 * send and attach buttons, preview image and secure checkbox.
 */
package com.belmevia.sdk.pub.gui.newmessage.controller;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface INewMessageViewHolder extends IViewHolder {

    TextView getItemTextName(); 
    TextView getItemTextNumber();
    TextView getItemTextTo();
    View getItemContainerShare();
    View getItemContainerSmsHeader();
    TextView getItemTextPriceInfo();
    TextView getItemTextCharCount();
    CompoundButton getItemButtonShareFaacebook();
    TextView getItemEditMessage();
    View getItemButtonSend();
    View getItemButtonAttach();
    ImageView getImagePreview();
    View getItemContainerTo();
    CompoundButton getItemCheckboxSecure();


}
