/*
 * An incoming chat row that also shows a sender name. The constructor reads the name from the
 * event description. Binding first runs the base binding, then fills the name label.
 */
package com.belmevia.sdk.pub.gui.broadcasting.chat.items.incoming;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.broadcasting.chat.items.core.SCBroadcastChatItemBase;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class SCBroadcastChatItemIn extends SCBroadcastChatItemBase<SCBroadcastChatItemInViewHolder> {

    protected String sender = null;

    public SCBroadcastChatItemIn(long timestamp, SCBoardEventData data, int layoutRes) {
        super(timestamp, data, layoutRes);

        String desc = data.getDescription();
        Ln.e("fc_tmp", "SCBroadcastChatItemIn - Desc: " + desc);
        if(desc != null) {
            // Example: for the description "room:alice:\r\nHi" the part before ":\r\n" is
            // "room:alice". Its last colon is at index 4, so the sender becomes "alice". If there
            // is no colon, the whole prefix is used. If ":\r\n" is missing, sender stays null.
            int idx = desc.indexOf(":\r\n");
            if(idx != -1) {
                String sender = desc.substring(0, idx);
                idx = sender.lastIndexOf(':');
                if(idx != -1) {
                    sender = sender.substring(idx + 1);
                }
                this.sender = sender;
                Ln.e("fc_tmp", "SCBroadcastChatItemIn - Sender: " + sender);
            }

        }
    }

    @Override
    public SCBroadcastChatItemInViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new SCBroadcastChatItemInViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, SCBroadcastChatItemInViewHolder holder, int position, List payloads) {
        super.bindViewHolder(adapter, holder, position, payloads);

        // Name order: the parsed sender first, then the friend's display name, then the localized
        // "unknown" label.
        String name = C2CallSdk.context().getString(R.string.sc_std_label_unknown);
        if(sender != null) {
            name = sender;
        }
        else {
            final SCFriendData fd = getData().getFriend();
            if (fd != null) {
                name = fd.getManager().getDisplayName();
            }
        }

        SCBaseDecorator.setText(holder.getTxtName(), name);
    }


}
