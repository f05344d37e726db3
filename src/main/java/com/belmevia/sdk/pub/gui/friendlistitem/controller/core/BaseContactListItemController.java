/*
 * Controller for one contact row in a friend list, which routes clicks on the row to detail
 * screens. Binding a holder first runs the base picture-row binding and then attaches a click
 * listener to the holder's details button. A main-view or picture click starts
 * SCContactDetailFragmentActivity with the row's id and user type as extras. A details-button
 * click opens the group detail layout for groups and the contact detail layout for everyone else.
 * Detaching the row's view unregisters this controller from it and destroys the controller;
 * attaching does nothing.
 */
package com.belmevia.sdk.pub.gui.friendlistitem.controller.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.ContactExtra;
import com.belmevia.sdk.pub.activities.SCContactDetailFragmentActivity;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.fragments.SCContactDetailFragment;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureListItemController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemViewHolder;
import com.belmevia.sdk.upload.mode.TransferAction;

public abstract class BaseContactListItemController<V extends IFriendListItemViewHolder> 
	extends SCBasePictureListItemController<SCFriendData, V> 
	implements IBaseContactListItemController<V>{
	
	private TransferAction _modus;
	

	public BaseContactListItemController(View view, SCViewDescription vd, SCFriendData data) {
		super(view, vd, data);
	}

	@Override
	protected void onBindViewHolder(V holder) {
		Ln.d("fc_tmp", "DefaultContactListItemMediator.onBindViewHolder()");
		// The base binding runs first, so the shared picture and list-item bindings are in place
		// before the details button gets its listener.
		super.onBindViewHolder(holder);
		onBindButtonDetails(holder);
	}

	private void onBindButtonDetails (V holder) {
		SCBaseController.bindClickListener(holder.getItemButtonDetails(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonDetailsClick(v);
			}
		});
	}
	
	

	@Override
	public void onViewDetachedFromWindow(View v) {
		// The controller unregisters itself before destroying itself, so a reused view no longer
		// calls back into a destroyed controller.
		v.removeOnAttachStateChangeListener(this);
		onDestroy();
	}



	@Override
	public void onCreate(Context context, SCActivityResultDispatcher dispatcher) {
		super.onCreate(context, dispatcher);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
	
	@Override
	public void onViewAttachedToWindow(View v) {
		
	}



	@Override
	public void onMainViewClick(View view) {
		Ln.d("fc_tmp", "DefaultContactListItemMediator.onMainViewClick()");
		showBoard(getData().getId());
	}
	
	/**
	 * This builds the same intent as showBoard: the row id under the userids extra and the user
	 * type under the user_type extra, started from the controller's context.
	 */
	@Override
	public void onPictureViewClick(View view) {
		Ln.d("fc_tmp", "DefaultContactListItemMediator.onPictureviewClick()");
		Intent intent = new Intent(getContext(), SCContactDetailFragmentActivity.class);
		intent.putExtra("com.belmevia.sdk.userids", getData().getId());
		intent.putExtra("com.belmevia.sdk.user_type", getData().getUserType());
		getContext().startActivity(intent);
		
	}
	
	@Override
	public void onButtonDetailsClick(View view) {
		// The group flag on the row's manager decides the screen: groups open
		// R.layout.sc_group_detail through the SDK start control, and any other contact opens
		// R.layout.sc_contact_detail through ContactExtra.
		if(getData().getManager().isGroup())
			onShowGroupDetailDetail(view);
		else
			onShowContactDetail(view);
	}
	
	private void onShowGroupDetailDetail (View view) {
		Activity context = getContextActivity();
		// Both detail screens need an Activity, so when the controller has none the click is
		// ignored without any message.
		if(context == null)
			return;
		C2CallSdk.startControl().openGroupDetail(context, this.getView(), R.layout.sc_group_detail, getData().getId(), StartType.Auto);
	}
	
	private void onShowContactDetail (View view) {
		Activity context = getContextActivity();
		if(context == null)
			return;
		ContactExtra.openContactDetail (context, R.layout.sc_contact_detail, getData(), this.getView());
	}
	
	/**
	 * The extras are taken from getData(), so the intent always targets this row's contact.
	 */
	public void showBoard(String userids) {
		Intent intent = new Intent(getContext(), SCContactDetailFragmentActivity.class);
		intent.putExtra("com.belmevia.sdk.userids", getData().getId());
		intent.putExtra("com.belmevia.sdk.user_type", getData().getUserType());
		getContext().startActivity(intent);
	}

}
