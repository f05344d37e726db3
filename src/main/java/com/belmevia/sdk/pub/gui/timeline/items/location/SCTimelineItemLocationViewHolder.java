/*
 * Holds the image view and message text of a location item, looked up by id once in the
 * constructor so every bind can reuse them.
 */
package com.belmevia.sdk.pub.gui.timeline.items.location;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.gui.timeline.items.core.SCTimelineItemBaseViewHolder;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class SCTimelineItemLocationViewHolder extends SCTimelineItemBaseViewHolder {

    private ImageView _imageView;
    private TextView _txtMessage;


    public SCTimelineItemLocationViewHolder(View itemView, FlexibleAdapter adapter) {
        super(itemView, adapter);
        // Uses the same view ids as the image item's holder; a layout missing either id leaves
        // that field null, and the item checks only the image view for null.
        _imageView = (ImageView)itemView.findViewById(R.id.sc_timeline_item_image);
        _txtMessage = (TextView) itemView.findViewById(R.id.sc_timeline_item_txt_message);
    }

    public ImageView getImageView() {
        return _imageView;
    }

    public TextView getTextMessage() {
        return _txtMessage;
    }
}
