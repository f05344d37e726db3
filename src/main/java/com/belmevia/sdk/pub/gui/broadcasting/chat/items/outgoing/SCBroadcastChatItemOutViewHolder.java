/*
 * A view holder for outgoing rows that adds no views beyond the base holder's message and picture.
 */
package com.belmevia.sdk.pub.gui.broadcasting.chat.items.outgoing;

import android.view.View;

import com.belmevia.sdk.pub.gui.broadcasting.chat.items.core.SCBroadcastChatItemBaseViewHolder;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class SCBroadcastChatItemOutViewHolder extends SCBroadcastChatItemBaseViewHolder {

    public SCBroadcastChatItemOutViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
    }
}
