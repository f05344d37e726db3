/*
 * Looks up a slot's video surface, name label and info button under a root view through a view
 * description, using index constants that are assigned when the class loads.
 */
package com.belmevia.sdk.pub.gui.videochat.controller;

import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCVideoSlotViewHolder extends SCBaseViewHolder implements IVideoSlotViewHolder {
	
	/**
	 * Each constant takes the next index from nextVdIndex during class initialisation, so the
	 * declaration order fixes their values.
	 */
	public static final int VD_SURFACE_VIDEO	= nextVdIndex();
	public static final int VD_BUTTON_INFO 		= nextVdIndex();
	public static final int VD_TEXT_NAME		= nextVdIndex();
	
	private final TextureView 		_videoSurface;
	private final TextView			_txtName;
	private final View				_btnInfo;

	public SCVideoSlotViewHolder(View rootView, SCViewDescription vd) {
		super(vd);
		
		// The cast throws ClassCastException if the view described for this index is not a
		// TextureView.
		_videoSurface 	= (TextureView)vd.getView(rootView, VD_SURFACE_VIDEO); 
		_txtName 		= (TextView)vd.getView(rootView, VD_TEXT_NAME);
		_btnInfo 		= vd.getView(rootView, VD_BUTTON_INFO);
		
		Ln.d("fc_tmp", "SCVideoSlotViewHolder.SCVideoSlotViewHolder() - videoSurface: %s", _videoSurface);
	}

	@Override
	public View getItemButonInfo() {
		return _btnInfo;
	}

	@Override
	public TextView getItemTextName() {
		return _txtName;
	}

	@Override
	public TextureView getItemVideoSurface() {
		return _videoSurface;
	}

}
