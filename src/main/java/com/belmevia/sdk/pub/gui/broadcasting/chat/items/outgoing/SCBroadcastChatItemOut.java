/*
 * An outgoing chat row with no name label. It only creates its own holder type; all binding,
 * including the choice of the local profile picture, comes from the base item.
 */
package com.belmevia.sdk.pub.gui.broadcasting.chat.items.outgoing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.gui.broadcasting.chat.items.core.SCBroadcastChatItemBase;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class SCBroadcastChatItemOut extends SCBroadcastChatItemBase<SCBroadcastChatItemOutViewHolder> {

    public SCBroadcastChatItemOut(long timestamp, SCBoardEventData data, int layoutRes) {
        super(timestamp, data, layoutRes);
    }

    @Override
    public SCBroadcastChatItemOutViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new SCBroadcastChatItemOutViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, SCBroadcastChatItemOutViewHolder holder, int position, List payloads) {
        super.bindViewHolder(adapter, holder, position, payloads);
    }

}
