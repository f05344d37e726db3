/*
 * Contract for the new-message screen's controller, bound to an INewMessageViewHolder. It holds
 * the recipient data, an optional rich-message attachment, the SMS and secure-message flags and
 * price info. It also takes the screen's click, touch, text-change and checkbox events.
 * SCNewMessageDecorator reads these getters when it fills the views.
 */
package com.belmevia.sdk.pub.gui.newmessage.controller;

import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.belmevia.sdk.pub.common.SCMoneyAmount;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.richmessage.SCBaseRichMessageSendObject;

public interface INewMessageController extends IController<INewMessageViewHolder>{
    boolean isSms();
    boolean isAllowTextForMediaMessages();
    void setAllowTextForMediaMessages(boolean allow);
    void onButtonSendClicked(View v);
    void onButtonAttachClicked(View v);
    void onButtonChangeContactClicked(View v);
    void onTextMessageChanged(Editable s);
    void onEmptyDataSet();
    void onCheckedChangedSecure(CompoundButton cb);
    boolean onEditMessageTouch(View v, MotionEvent event);
    SCMoneyAmount getPriceInfo();
    SCFriendData getData();
    void clearAttachment();
    void setData(SCFriendData data);
    SCBaseRichMessageSendObject getSendObject();
    void setSendObject(SCBaseRichMessageSendObject richSendObject);
    boolean isSecureMessage();
    void enableSecureMessage(boolean secureMessage);
}
