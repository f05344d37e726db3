/*
 * Drives a call entry on the board list: it wires the call, video and message buttons of its view
 * holder to click handlers and routes each click to calling or messaging code. Every click reads
 * the bound SCBoardEventData; a plus-prefixed user id is dialed directly, while other ids need the
 * event's friend and an activity. Before the call and video handlers run for a non-plus id, the
 * friend is made the "active_friend" selection. Tapping the item clears the missed-call record for
 * its user before the base click handling runs.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.call.CallManager;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.activities.SCContactDetailFragmentActivity;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.datamanager.SCMissedCallManager;
import com.belmevia.sdk.pub.gui.boardlistitem.decorator.IBoardListItemCallDecorator;
import com.belmevia.sdk.pub.gui.core.common.SCCommunicationButtonsHandler;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.util.SCSelectionManager;

public class SCBoardListItemCallController extends SCBoardListItemBaseController<IBoardListItemCallViewHolder, IBoardListItemCallDecorator> implements IBoardListItemCallController {

	public SCBoardListItemCallController(View itemView,
			SCViewDescription viewDescription, SCBoardEventData data) {
		super(SCBoardListItemType.Call, itemView, viewDescription, data);
	}
	@Override
	public String getUserid() {
		// Null when no data is bound; the click handlers and onPrepareCommunaticationButtonClicked
		// read the id through here.
		return getData() != null ? getData().getUserid() : null;
	}
	
	@Override
	public void onButtonCallClick(View v) {
		Ln.d("fc_tmp", "DefaultBoardListItemCallMediator.onButtonCallClick() - data: %s", getData());
		// Without data nothing is dialed or selected: the warning is logged and the click is
		// dropped.
		if(getData() == null){
			Ln.w("fc_tmp", "* * * Warning: SCBoardListItemCallController.onButtonCallClick() - data is null");
			return;
		}
		// A "+"-prefixed number is dialed directly through CallManager. Any other user id goes
		// through SCCommunicationButtonsHandler with the friend of the event, if it has one.
		String userid = getUserid();
		if (StringUtil2.isPlusPrefixedNumber(userid)) {
			CallManager.getInstance().call(this, userid, true, false, false);
		}else if (getData().getFriend() != null) {
			// The friend is made the active selection before the handler is called;
			// onButtonVideoClick keeps the same order.
			onPrepareCommunaticationButtonClicked();
			Activity activity = getContextActivity();
			// With no activity context the handler is skipped and the click does nothing.
			if (activity != null) {
				SCCommunicationButtonsHandler.instance().processCallClicked(activity, this, getData().getFriend());
			}
		}
	}
	@Override
	public void onButtonMessageClick(View v) {
		Ln.d("fc_tmp", "DefaultBoardListItemCallMediator.onButtonMessageClick()");
		// Messages need a friend; unlike the call and video paths, the active_friend selection is
		// left unchanged here.
		if (getData() != null && getData().getFriend() != null) {
			Activity activity = getContextActivity();
			if (activity != null) {
				SCCommunicationButtonsHandler.instance().processSendMessageClicked(activity, this, getData().getFriend());
			}
		} 

	}
	@Override
	public void onButtonVideoClick(View v) {
		Ln.d("fc_tmp", "DefaultBoardListItemCallMediator.onButtonVideoClick()");
		if (getData() != null && getData().getFriend() != null) {
			onPrepareCommunaticationButtonClicked();
			Activity activity = getContextActivity();
			if (activity != null) {
				SCCommunicationButtonsHandler.instance().processVideoClicked(activity, this, getData().getFriend());
			}
		} 
	}

	@Override
	public void onMainViewClick(View v) {

		final String userid = getUserid();

		// Runs before the base click, so the missed-call entry is cleared whatever the base
		// handler does next; userid is null when no data is bound.
		SCMissedCallManager.clear(userid);

		super.onMainViewClick(v);

	}
	
	protected void showContactDetail(){
		try {
			// Test calls open no detail screen. Any exception on this path, including missing data
			// or a missing friend, is printed and swallowed, so nothing opens.
			if (getData().getFriend().getManager().isTestCall()) {
				return;
			}
			Intent intent = new Intent(getContext(), SCContactDetailFragmentActivity.class);
			// The friend's id and user type travel to the detail activity as extras under these
			// two keys.
			intent.putExtra("com.belmevia.sdk.userids", getData().getFriend().getId());
			intent.putExtra("com.belmevia.sdk.user_type", getData().getFriend().getUserType());
			getContext().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	
	}

	private void onPrepareCommunaticationButtonClicked(){
		
		// For plus-prefixed ids the current selection is kept as it is.
		if (StringUtil2.isPlusPrefixedNumber(getUserid()))
			return;
		
		// getFriend() must be non-null here; both callers check it before calling. The group is
		// emptied first, so this friend's id replaces any earlier entry rather than joining it.
		SCSelectionManager.instance().clear("active_friend");
		SCSelectionManager.instance().addToSelection("active_friend", getData().getFriend().getId());		
	
	}

	/////////////////////////////////////////////////////
	// region View  
	@Override
	public IBoardListItemCallViewHolder onCreateViewHolder(
			View itemView,
			SCViewDescription viewDescription) {
		// Builds the holder whose three buttons onBindViewHolder then wires up.
		return new SCBoardListItemCallViewHolder(itemView, viewDescription);
	}
	
	// endregion
	
	@Override
	protected void onBindViewHolder(IBoardListItemCallViewHolder viewHolder) {
		
		// Base binding runs first; then each button the layout provides gets a listener.
		super.onBindViewHolder(viewHolder);
				
		onBindButtonCall(viewHolder);
		onBindButtonVideo(viewHolder);
		onBindButtonMessage(viewHolder);
	}
	
	/////////////////////////////////////////////////////
	// region Bind View Components
	
	private void onBindButtonCall(IBoardListItemCallViewHolder viewHolder){
		// A layout without a call button is allowed; binding is simply skipped, as for the video
		// and message buttons below.
		if (viewHolder.getButtonCall() == null)
			return;
		viewHolder.getButtonCall().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonCallClick(v);
			}
		});
	}

	private void onBindButtonVideo(IBoardListItemCallViewHolder viewHolder){
		if (viewHolder.getButtonVideo() == null)
			return;
		viewHolder.getButtonVideo().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonVideoClick(v);
				
			}
		});
	}
	
	private void onBindButtonMessage(IBoardListItemCallViewHolder viewHolder){
		if (viewHolder.getButtonMessage() == null)
			return;
		viewHolder.getButtonMessage().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonMessageClick(v);				
			}
		});
	}
	
	// endregion

	@Override
	public void onProfileBitmapLoaded() {
		
	}

}
