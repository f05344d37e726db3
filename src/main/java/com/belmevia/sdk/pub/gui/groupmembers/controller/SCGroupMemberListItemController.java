/*
 * Controls one group-member row. It creates the view holder, binds the details button after the
 * base binding, and routes the row's clicks. A main-view click opens the contact detail anchored
 * on the row view. A details click either invites a member whose user type is -1 or opens the
 * contact detail as an activity. The invite runs on a SimpleAsyncTask, and its success handler
 * marks the member with user type 0 and stores it. When the view detaches, the controller
 * unregisters itself as attach-state listener and tears down.
 */
package com.belmevia.sdk.pub.gui.groupmembers.controller;

import android.app.Activity;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.EmailIntentUtil;
import com.belmevia.sdk.lib.util.device.PreferenceUtil;
import com.belmevia.sdk.pub.common.SCInvitation;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureListItemController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.storage.SCBitmapManager;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

public class SCGroupMemberListItemController extends SCBasePictureListItemController<SCFriendData,IGroupMemberListItemViewHolder> implements IGroupMemberListItemController{

	
	public SCGroupMemberListItemController(View view, 
			SCViewDescription viewDescription, 
			SCFriendData data) {
		super(view, viewDescription, data);
		
	}


	@Override
	protected IGroupMemberListItemViewHolder onCreateViewHolder(View view,
			SCViewDescription viewIDs) {
		return new SCGroupMemberListItemViewHolder(view, viewIDs);
	}

	
	@Override
	protected void onBindViewHolder(IGroupMemberListItemViewHolder holder) {
		Ln.d("fc_tmp", "SCGroupMemberListItemController.onBindViewHolder()");
		// The base binding runs first, so the details listener is attached on top of whatever the
		// base class has bound.
		super.onBindViewHolder(holder);
		onBindButtonDetails(holder);		
	}	

	@Override
	public SCBitmapManager.IBitmapUpdateVerifier getRemotePictureUpdateVerifier() {
		// No verifier is supplied for remote picture updates.
		return null;
	}

	protected void onInviteForeignUser() {
		final long timeout = 0;
		// The success message is resolved on the calling thread before the task starts and handed
		// to SimpleAsyncTask.
		final String successMsg = getApplicationContext().getString(R.string.sc_msg_fb_invite_successful);
		new SimpleAsyncTask<Boolean>(getContext(), timeout, successMsg){

			@Override
			protected Boolean doInBackground(Void... voids) {
				// This stays false if any step throws, so a failure anywhere in the block is
				// reported as false.
				Boolean ret = false;
				try{
					SCFriendData data = getData();
					String defaultInviteMsg = EmailIntentUtil.getInviteEmailText(C2CallSdk.context());
					// A stored preference message takes precedence; the invite email text is only
					// the fallback.
					String msg = PreferenceUtil.getStringRes(SCGroupMemberListItemController.this.getContext(), R.string.key_defaultInviteMessage, defaultInviteMsg);
					SCInvitation invitation = new SCInvitation(data.getFirstname(), data.getLastname(), data.getEmail(), msg);
					// The result is whatever addFriend returns for the member's email address.
					ret =  SCCoreFacade.instance().addFriend(data.getEmail());
				}
				catch(Exception e){
					e.printStackTrace();
				}
								
				return ret;
			}

			@Override
			protected void onSuccess(Boolean result) {
				// Type 0 replaces -1, so the next decoration hides the add-person button and a
				// later details click opens the contact detail instead of inviting again;
				// storeAll(true) persists the change.
				getData().setUserType(0);
				getData().getManager().storeAll(true);				
			}
		}.execute();	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onMainViewClick(View view) {
		Ln.d("fc_tmp", "SCGroupMemberListItemController.onMainViewClick()");
		Activity activity = getContextActivity();
		// Nothing opens when no activity is available.
		if(activity != null){
			C2CallSdk.startControl().openContactDetail(activity, view, R.layout.sc_contact_detail, getData(), StartType.Auto);
		}
	}	

	@Override
	public void onPictureViewClick(View view) {
		Ln.d("fc_tmp", "SCGroupMemberListItemController.onPictureviewClick()");
	}

	@Override
	public void onButtonDetailsClick(View view) {
		Ln.d("fc_tmp", "SCGroupMemberListItemController.onButtonDetailsClick() - contact type: %d", getData().getUserType());
		// A user type of -1 is the same value the decorator uses to show the add-person icon, so
		// the button's look and its action stay in step.
		if(getData().getUserType() == -1){
			onInviteForeignUser();
		}
		else{
			Activity activity = getContextActivity();
			if(activity != null){
				// Unlike the main-view click, this passes no anchor view and forces
				// StartType.Activity.
				C2CallSdk.startControl().openContactDetail(activity, null, R.layout.sc_contact_detail, getData(), StartType.Activity);
			}
		}
	}

	@Override
	public void onViewAttachedToWindow(View v) {
		Ln.d("fc_tmp", "SCGroupMemberListItemController.onViewAttachedToWindow() - %s", v);
	}


	@Override
	public void onViewDetachedFromWindow(View v) {
		Ln.d("fc_tmp", "SCGroupMemberListItemController.onViewDetachedFromWindow() - %s", v);
		// The listener is removed before teardown so a recycled view that attaches again does not
		// call back into this destroyed controller.
		v.removeOnAttachStateChangeListener(this);
		onDestroy();
	}

	private void onBindButtonDetails(IGroupMemberListItemViewHolder holder) {
		// The listener calls onButtonDetailsClick, so a subclass overriding that method changes
		// what the button does.
		SCBaseController.bindClickListener(holder.getItemButtonDetails(), new View.OnClickListener() {									
			@Override
			public void onClick(View v) {
				onButtonDetailsClick(v);
			}
		});
	}	
}
