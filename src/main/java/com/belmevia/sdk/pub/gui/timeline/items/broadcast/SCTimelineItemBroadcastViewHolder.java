/*
 * View holder for broadcast timeline items. It looks up the image view, message text and progress
 * bar in the item layout once, at construction, and exposes them. It also keeps a broadcast id
 * that the item sets on each bind, so late async callbacks can check whether the holder still
 * shows the same broadcast.
 */
package com.belmevia.sdk.pub.gui.timeline.items.broadcast;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.gui.timeline.items.core.SCTimelineItemBaseViewHolder;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class SCTimelineItemBroadcastViewHolder extends SCTimelineItemBaseViewHolder {
    /**
     * Null until the item first calls setBcastId; the item compares it with the ids of loaded
     * broadcasts and images before applying them.
     */
    protected String bcastId = null;
    protected ProgressBar progressBar = null;
    private ImageView _imageView = null;
    private TextView _txtMessage = null;

    public SCTimelineItemBroadcastViewHolder(View v, FlexibleAdapter adapter) {
        super(v, adapter);

        _imageView = (ImageView) v.findViewById(R.id.sc_timeline_item_image);
        _txtMessage = (TextView) v.findViewById(R.id.sc_timeline_item_txt_message);
        progressBar = (ProgressBar) v.findViewById(R.id.sc_timeline_item_broadcast_progress);
    }

    public String getBcastId() {
        return bcastId;
    }

    public ImageView getImageView() {
        return _imageView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getTextMessage() {
        return _txtMessage;
    }

    public void setBcastId(String bcastId) {
        this.bcastId = bcastId;
    }

}
