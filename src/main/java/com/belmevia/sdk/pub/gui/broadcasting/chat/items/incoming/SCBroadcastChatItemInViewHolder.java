/*
 * A view holder for incoming rows that adds the sender name label to the base holder's message and
 * picture views.
 */
package com.belmevia.sdk.pub.gui.broadcasting.chat.items.incoming;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.gui.broadcasting.chat.items.core.SCBroadcastChatItemBaseViewHolder;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class SCBroadcastChatItemInViewHolder extends SCBroadcastChatItemBaseViewHolder {

    private TextView _txtName;

    public SCBroadcastChatItemInViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);

        // This is null if the layout has no element with this id.
        _txtName = (TextView) view.findViewById(R.id.sc_broadcast_chat_item_name);
    }
    
    public TextView getTxtName() {
        return _txtName;
    }

    public void setTxtName(TextView aImcTxtName) {
        _txtName = aImcTxtName;
    }
}
