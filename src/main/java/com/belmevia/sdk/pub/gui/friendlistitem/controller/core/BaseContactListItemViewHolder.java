/*
 * Abstract view holder for a contact row. Its constructors look up the main view, the
 * online-status text and the user-name text from a view description using three slot indices, and
 * it exposes them through the friend-list holder getters. It provides no secure icon: that getter
 * returns null.
 */
package com.belmevia.sdk.pub.gui.friendlistitem.controller.core;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemViewHolder;

public  abstract class BaseContactListItemViewHolder 
	extends SCBasePictureViewHolder
	implements IFriendListItemViewHolder {
	
	/**
	 * The slot indices come from SCBaseViewHolder.nextVdIndex() once, when the class is
	 * initialised, and both constructors look views up by them.
	 */
	public static final int VD_MAIN = SCBaseViewHolder.nextVdIndex();
	public static final int VD_ONLINE_STATUS = SCBaseViewHolder.nextVdIndex();
	public static final int VD_NAME = SCBaseViewHolder.nextVdIndex();
	
	private final TextView _textOnlineStatus;
	private final TextView _textUserName;
	private final View _mainView;

	/**
	 * The varargs int arrays are wrapped into an SCViewDescription and passed to the main
	 * constructor.
	 */
	public BaseContactListItemViewHolder(View view, int[]... vds) {
		this(view, new SCViewDescription(vds));
		
	}
	
	public BaseContactListItemViewHolder(View view, SCViewDescription vds) {
		super(view, vds);
		_mainView = vds.getView(view, VD_MAIN);
		// These casts throw ClassCastException if the view found for the slot is not a TextView.
		_textOnlineStatus = (TextView)vds.getView(view, VD_ONLINE_STATUS);
		_textUserName = (TextView)vds.getView(view, VD_NAME);
	}
	
	@Override 
	public View getItemSecureIcon(){
		return null;
	}
	
	@Override
	public TextView getItemOnlineStatus() {
		return _textOnlineStatus;
	}
	
	@Override
	public TextView getItemUserNameView() {
		return _textUserName;
	}
	
	@Override
	public View getMainView() {
		return _mainView;
	}
}
