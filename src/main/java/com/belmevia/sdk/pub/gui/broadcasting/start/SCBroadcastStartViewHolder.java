/*
 * Holds the five views of the broadcast start screen: the title field and the location, mode,
 * switch-camera and start buttons. The constructor looks each one up once through the view
 * description, and the controller reads them through the getters to bind clicks and read the
 * title.
 */
package com.belmevia.sdk.pub.gui.broadcasting.start;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBroadcastStartViewHolder
		extends SCBaseViewHolder
		implements IBroadcastStartViewHolder {
	/**
	 * Each index is drawn from nextVdIndex in declaration order, so reordering these fields
	 * changes which slot each view maps to.
	 */
	public static final int VD_EDIT_TITLE 			= nextVdIndex();
	public static final int VD_BTN_LOCATION 		= nextVdIndex();
	public static final int VD_BTN_MODE 			= nextVdIndex();
	public static final int VD_BTN_SWITCH_CAM 		= nextVdIndex();
	public static final int VD_BTN_START 			= nextVdIndex();

	private TextView 		_editTitle;
	private View 			_btnLocation;
	private View 			_btnMode;
	private View 			_btnSwitchCam;
	private View 			_btnStart;

	public SCBroadcastStartViewHolder(final View root, SCViewDescription vd) {
		super(vd);
		// The title view is cast to TextView, so the view found for this slot must be a TextView
		// or a subclass.
		_editTitle = (TextView) vd.getView(root, VD_EDIT_TITLE);
		_btnLocation = vd.getView(root, VD_BTN_LOCATION);
		_btnMode = vd.getView(root, VD_BTN_MODE);
		_btnSwitchCam = vd.getView(root, VD_BTN_SWITCH_CAM);
		_btnStart = vd.getView(root, VD_BTN_START);
	}

	@Override
	public View getItemButtonLocation() {
		return _btnLocation;
	}

	@Override
	public View getItemButtonMode() {
		return _btnMode;
	}

	@Override
	public View getItemButtonStart() {
		return _btnStart;
	}

	@Override
	public View getItemButtonSwitchCam() {
		return _btnSwitchCam;
	}

	@Override
	public TextView getItemEditTitle() {
		return _editTitle;
	}

}
