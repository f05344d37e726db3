/*
 * Shows a timeline event as a plain text item: the item is tied to the text layout and its view
 * holder, and binding writes the event's description into the message view after the base class
 * has bound its shared parts. Two items count as equal when their events have equal ids.
 */
package com.belmevia.sdk.pub.gui.timeline.items.text;

import android.view.View;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.db.data.SCTimelineEventData;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.timeline.items.core.SCTimelineItemBase;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class SCTimelineItemText extends SCTimelineItemBase<SCTimelineItemTextViewHolder> {

	public SCTimelineItemText(SCTimelineEventData data) {
		super(data, false, false);

	}
	
	@Override
	public boolean equals(Object inObject) {
		if (inObject instanceof SCTimelineItemText) {
			SCTimelineItemText inData = (SCTimelineItemText) inObject;
			// Equality is by event id only, so two items built from different event objects with
			// the same id compare equal.
			return getData().getId().equals(inData.getData().getId());
		} else {
			return false;
		}
	}

	@Override
	public int getLayoutRes() {
		return R.layout.sc_timeline_item_text;
	}


	@Override
	public SCTimelineItemTextViewHolder interanlCreateViewHolder(View view,
			FlexibleAdapter adapter) {
		return new SCTimelineItemTextViewHolder(view, adapter);
	}


	@Override
	public void bindViewHolder(FlexibleAdapter adapter, SCTimelineItemTextViewHolder holder, int position,
							   List payloads) {
		super.bindViewHolder(adapter, holder, position, payloads);
		// Runs after the base bind, so the description is written last.
		SCBaseController.setText(holder.getTextMessage(), getData().getDescription());

	}
}
