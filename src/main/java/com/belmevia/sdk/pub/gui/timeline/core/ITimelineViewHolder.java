/*
 * View lookups for the timeline screen: the event list, the message input field, and the six
 * compose buttons.
 */
package com.belmevia.sdk.pub.gui.timeline.core;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface ITimelineViewHolder extends IViewHolder {
	RecyclerView getItemList();
	EditText getItemEditMessage();
	View getItemButtonSend();
	View getItemButtonPicture();
	View getItemButtonPhoto();
	View getItemButtonVideo();
	View getItemButtonLocation();
	View getItemButtonAudio();
	
}
