/*
 * Holds the message TextView of a text timeline row, looked up once when the holder is created
 * from the inflated view.
 */
package com.belmevia.sdk.pub.gui.timeline.items.text;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.gui.timeline.items.core.SCTimelineItemBaseViewHolder;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class SCTimelineItemTextViewHolder extends SCTimelineItemBaseViewHolder {

    private TextView _txtMessage;

    public SCTimelineItemTextViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        // The view is found once here and reused for each later bind of this holder.
        _txtMessage = (TextView) view.findViewById(R.id.sc_timeline_item_txt_message);
    }

    public TextView getTextMessage() {
        return _txtMessage;
    }
}
