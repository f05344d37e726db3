/*
 * Holds the view references of a timeline item layout, found once by fixed ids in the constructor,
 * for SCTimelineItemBase to bind. findViewById returns null for any id a layout lacks, so callers
 * must allow every getter to return null. It also keeps the attach-state listener that the item
 * installs, so that each bind can remove the previous listener.
 */
package com.belmevia.sdk.pub.gui.timeline.items.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.gui.custom.SCFlipView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * Subclasses add their own views. The more-menu button is not looked up here, so a subclass must
 * assign _btnMoreMenu for that action to be bound.
 */
public abstract class SCTimelineItemBaseViewHolder extends FlexibleViewHolder {
	private View.OnAttachStateChangeListener attachmentListener = null;

	private View _viewFront;
	private View _viewRearLeft;
	private View _viewRearRight;
	private View _headerView;
	private ImageView _imgPicture;
	private TextView _txtTitle;
	private TextView _txtTime;
	private SCFlipView _btnLike;
	private SCFlipView _btnDislike;
	private View _btnShare;
	private View _shareView;
	/**
	 * Protected and left null by this constructor. Subclasses set it.
	 */
	protected View _btnMoreMenu;
	private View _btnFullscreen;
	private View _btnDownload;
	private TextView _txtLikes;
	private TextView _txtDislikes;
	private ProgressBar _progressDownload;

	public SCTimelineItemBaseViewHolder(View view, FlexibleAdapter adapter) {
		super(view, adapter);

		// May be null. getFrontView then falls back to itemView.
		_viewFront = view.findViewById(R.id.sc_timeline_item_front);
		_viewRearLeft = view.findViewById(R.id.sc_timeline_item_rear_left);
		_viewRearRight = view.findViewById(R.id.sc_timeline_item_rear_right);
		_headerView = view.findViewById(R.id.sc_timeline_item_header);
		_imgPicture = (ImageView) view.findViewById(R.id.sc_timeline_item_header_picture);
		_txtTitle = (TextView) view.findViewById(R.id.sc_timeline_item_header_txt_title);
		_txtTime = (TextView) view.findViewById(R.id.sc_timeline_item_header_txt_time);
		_btnLike = (SCFlipView) view.findViewById(R.id.sc_timeline_item_btn_like);
		_btnDislike = (SCFlipView) view.findViewById(R.id.sc_timeline_item_btn_dislike);
		_btnShare = view.findViewById(R.id.sc_timeline_item_btn_share);
		_shareView = view.findViewById(R.id.sc_timeline_item_share);
		_btnFullscreen = view.findViewById(R.id.sc_timeline_item_btn_fullscreen);
		_btnDownload = view.findViewById(R.id.sc_timeline_item_btn_download);
		_txtLikes = (TextView) view.findViewById(R.id.sc_timeline_item_txt_likes);
		_txtDislikes = (TextView) view.findViewById(R.id.sc_timeline_item_txt_dislikes);
		_progressDownload = (ProgressBar) view.findViewById(R.id.sc_timeline_item_progress_download);

		// Support for StaggeredGridLayoutManager
		if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
			((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
		}
	}

	public View.OnAttachStateChangeListener getAttachmentListener() {
		return attachmentListener;
	}

	public SCFlipView getButtonDislike() {
		return _btnDislike;
	}

	public View getButtonDownload() {
		return _btnDownload;
	}

	public View getButtonFullscreen() {
		return _btnFullscreen;
	}

	public SCFlipView getButtonLike() {
		return _btnLike;
	}

	public View getButtonMoreMenu() {
		return _btnMoreMenu;
	}

	public View getButtonShare() {
		return _btnShare;
	}

	@Override
	public View getFrontView() {
		// FlexibleViewHolder uses this view for swiping, and the share handler takes its Activity
		// context from it.
		return _viewFront != null ? _viewFront : itemView;
	}

	public View getHeaderView() {
		return _headerView;
	}

	public ImageView getPictureView() {
		return _imgPicture;
	}

	public ProgressBar getProgressDownload() {
		return _progressDownload;
	}

	@Override
	public View getRearLeftView() {
		// The swipe-revealed backgrounds. Either may be null when the layout has no such id.
		return _viewRearLeft;
	}

	@Override
	public View getRearRightView() {
		return _viewRearRight;
	}

	public View getShareView() {
		return _shareView;
	}

	public TextView getTextDislikes() {
		return _txtDislikes;
	}

	public TextView getTextLikes() {
		return _txtLikes;
	}

	public TextView getTextTime() {
		return _txtTime;
	}

	public TextView getTextTitle() {
		return _txtTitle;
	}

	public void setAttachmentListener(View.OnAttachStateChangeListener attachmentListener) {
		// Replaces the stored listener without detaching the old one. The item removes the old
		// listener before calling this.
		this.attachmentListener = attachmentListener;
	}
}
