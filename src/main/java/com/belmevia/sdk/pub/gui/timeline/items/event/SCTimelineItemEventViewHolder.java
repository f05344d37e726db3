/*
 * Holds the message text view of an event item, found once by id when the holder is created so
 * every bind reuses it.
 */
package com.belmevia.sdk.pub.gui.timeline.items.event;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.gui.timeline.items.core.SCTimelineItemBaseViewHolder;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * The view holder for {@link SCTimelineItemEvent}.
 *
 */
public class SCTimelineItemEventViewHolder extends SCTimelineItemBaseViewHolder {

    private TextView _txtMessage;

    public SCTimelineItemEventViewHolder(View itemView, FlexibleAdapter adapter) {
        super(itemView, adapter);
        // The lookup yields null if the inflated layout lacks this id, and the getter hands that
        // null on.
        _txtMessage= (TextView) itemView.findViewById(R.id.sc_timeline_item_txt_message);
    }

    public TextView getTextMessage() {
        return _txtMessage;
    }
}
