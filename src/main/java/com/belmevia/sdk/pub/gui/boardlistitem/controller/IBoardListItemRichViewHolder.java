/*
 * Adds the preview image, overlay, action button, two progress bars and multi-part text views that
 * richer rows use, on top of the text row holder.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public interface IBoardListItemRichViewHolder extends IBoardListItemTextViewHolder {
	ImageView getImagePreview();

	ImageView getImageOverlay();

	View getButtonAction();

	ProgressBar getProgressBar();

	ProgressBar getProgressBarIdle();

	TextView getMultiPartText();
	
}
