/*
 * Holds the image view and message text of an image item, found once by id when the holder is
 * created and reused on every bind.
 */
package com.belmevia.sdk.pub.gui.timeline.items.image;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.gui.timeline.items.core.SCTimelineItemBaseViewHolder;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * The view holder for {@link SCTimelineItemImage}.
 *
 */
public class SCTimelineItemImageViewHolder extends SCTimelineItemBaseViewHolder {

    private ImageView _imageView;
    private TextView _txtMessage;

    public SCTimelineItemImageViewHolder(View itemView, FlexibleAdapter adapter) {
        super(itemView, adapter);
        // Either field is null if the layout lacks that id; the item checks the image view for
        // null before loading, while the text view is passed as it is to SCBaseController.setText.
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
