/*
 * Holds the child views of one video timeline row, found once when the holder is built, so binding
 * code can reach the preview, player, message, spinner and controller anchor through getters
 * without repeated lookups. The holder keeps no other state; showing, hiding or filling these
 * views is left to its callers.
 */
package com.belmevia.sdk.pub.gui.timeline.items.video;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.gui.timeline.items.core.SCTimelineItemBaseViewHolder;
import com.google.android.exoplayer2.ui.PlayerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class SCTimelineItemVideoViewHolder extends SCTimelineItemBaseViewHolder {

    private ViewGroup _containerPreview;
    private ViewGroup _containerPlayer;
    private PlayerView _videoPlayer;
    private ImageView _imagePreview;
    private TextView _txtMessage;
    private ProgressBar _progressIdle;
    private View _anchorMediaController;

    /**
     * Each lookup is cast to the expected widget type, so a view with one of these ids but a
     * different class makes construction fail with a cast error. An id absent from the row layout
     * leaves its field, and its getter's result, null.
     */
    public SCTimelineItemVideoViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        _containerPreview = (ViewGroup)view.findViewById(R.id.sc_timeline_item_video_preview_container);
        _containerPlayer = (ViewGroup)view.findViewById(R.id.sc_timeline_item_video_player_container);
        _videoPlayer = (PlayerView)view.findViewById(R.id.sc_timeline_item_video_player);
        _imagePreview = (ImageView)view.findViewById(R.id.sc_timeline_item_video_preview);
        _txtMessage = (TextView)view.findViewById(R.id.sc_timeline_item_txt_message);
        _progressIdle = (ProgressBar)view.findViewById(R.id.sc_timeline_item_video_progress_idle);
        _anchorMediaController = view.findViewById(R.id.sc_timeline_item_video_controller_anchor);
    }

    public View getAnchorMediaController() {
        return _anchorMediaController;
    }

    public ViewGroup getContainerPlayer() {
        return _containerPlayer;
    }

    public ViewGroup getContainerPreview() {
        return _containerPreview;
    }

    public ImageView getImagePreview() {
        return _imagePreview;
    }

    public ProgressBar getProgressIdle() {
        return _progressIdle;
    }

    public TextView getTextMessage() {
        return _txtMessage;
    }

    public PlayerView getVideoPlayer() {
        return _videoPlayer;
    }
}
