/*
 * Resolves the timeline screen's views through an SCViewDescription and caches them for the
 * ITimelineViewHolder getters. Each view is identified by an integer index from
 * SCBaseViewHolder.nextVdIndex(). The constructor asks the description for the view at each index
 * inside the given root view. Lookups happen once, at construction, so the getters only return
 * stored references.
 */
package com.belmevia.sdk.pub.gui.timeline.core;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCTimelineViewHolder extends SCBaseViewHolder implements ITimelineViewHolder {

    /**
     * Each constant takes the value nextVdIndex returns at class initialisation, in declaration
     * order, so reordering these lines changes the indices a description must map.
     */
    public static final int VD_BTN_PICTURE = SCBaseViewHolder.nextVdIndex();
    public static final int VD_BTN_PHOTO    = SCBaseViewHolder.nextVdIndex();
    public static final int VD_BTN_VIDEO    = SCBaseViewHolder.nextVdIndex();
    public static final int VD_BTN_LOCATION    = SCBaseViewHolder.nextVdIndex();
    public static final int VD_BTN_AUDIO    = SCBaseViewHolder.nextVdIndex();
    public static final int VD_BTN_SEND      = SCBaseViewHolder.nextVdIndex();
    public static final int VD_EDIT_TEXT = SCBaseViewHolder.nextVdIndex();
    public static final int VD_LIST = SCBaseViewHolder.nextVdIndex();

	public SCTimelineViewHolder(final View v, final SCViewDescription vd) {
		super(vd);
		_btnPicture = vd.getView(v, VD_BTN_PICTURE);
		_btnPhoto = vd.getView(v, VD_BTN_PHOTO);
		_btnVideo = vd.getView(v, VD_BTN_VIDEO);
		_btnLocation = vd.getView(v, VD_BTN_LOCATION);
		_btnAudio = vd.getView(v, VD_BTN_AUDIO);
		_btnSend = vd.getView(v, VD_BTN_SEND);
		// The casts assume the description maps these indices to an EditText and a RecyclerView.
		// Any other view type throws ClassCastException; a null lookup passes through, and the
		// getter then returns null.
		_editText = (EditText) vd.getView(v, VD_EDIT_TEXT);
		_list = (RecyclerView) vd.getView(v, VD_LIST);
	}

	private View _btnPicture;
	private View _btnPhoto;
	private View _btnVideo;
	private View _btnLocation;
	private View _btnAudio;
	private View _btnSend;
	private EditText _editText;
	private RecyclerView _list;
	
	@Override
	public View getItemButtonAudio() {
		return _btnAudio;
	}
	
	@Override
	public View getItemButtonLocation() {
		return _btnLocation;
	}

	@Override
	public View getItemButtonPhoto() {
		return _btnPhoto;
	}

	@Override
	public View getItemButtonPicture() {
		return _btnPicture;
	}

	@Override
	public View getItemButtonSend() {
		return _btnSend;
	}

	@Override
	public View getItemButtonVideo() {
		return _btnVideo;
	}

	@Override
	public EditText getItemEditMessage() {
		return _editText;
	}

	@Override
	public RecyclerView getItemList() {
		return _list;
	}

	

}
