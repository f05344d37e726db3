/*
 * Wraps one timeline event record as an adapter item that inflates the event layout, creates its
 * view holder and fills the message text with the event description. Two items count as equal when
 * their event ids match.
 */
package com.belmevia.sdk.pub.gui.timeline.items.event;

import android.view.View;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.db.data.SCTimelineEventData;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.timeline.items.core.SCTimelineItemBase;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

/**
 * Controls a timeline item for events {@link SCTimelineEventData}.
 */
public class SCTimelineItemEvent extends SCTimelineItemBase<SCTimelineItemEventViewHolder> {

    public SCTimelineItemEvent(SCTimelineEventData data) {
        super(data, false, false);
    }

    /**
     * Compares by event id only, so a reloaded record with the same id counts as the same item,
     * while any other type, including null, gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SCTimelineItemEvent) {
            SCTimelineItemEvent inst = (SCTimelineItemEvent) o;
            return getData().getId().equals(inst.getData().getId());
        }
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.sc_timeline_item_event;
    }

    @Override
    public SCTimelineItemEventViewHolder interanlCreateViewHolder(View view, FlexibleAdapter adapter) {
        return new SCTimelineItemEventViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, SCTimelineItemEventViewHolder holder, int position, List payloads) {
        super.bindViewHolder(adapter, holder, position, payloads);
        // Runs after the base class has bound the holder, so the description is written on top of
        // whatever the shared binding set up.
        SCBaseController.setText(holder.getTextMessage(), getData().getDescription());

    }
}
