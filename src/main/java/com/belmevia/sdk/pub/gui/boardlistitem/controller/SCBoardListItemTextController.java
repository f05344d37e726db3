/*
 * Controls a text board item. A tap first goes to onHandleActionType, where the action handler may
 * consume the event; otherwise the display text is resolved, and a local offerwall action opens
 * the offerwall. Unless the action handler consumed the tap, it then reaches the base click
 * handling. setData also turns on auto-linking in the text view, and sharing sends the display
 * text.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.app.Activity;
import android.text.util.Linkify;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.b.f.action.ActionHandler;
import com.belmevia.sdk.media2.MessageActionResolver;
import com.belmevia.sdk.lib.util.device.ShareUtils;
import com.belmevia.sdk.pub.common.SCMessageActionType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.gui.boardlistitem.decorator.IBoardListItemTextDecorator;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBoardListItemTextController extends SCBoardListItemBaseController<IBoardListItemTextViewHolder, IBoardListItemTextDecorator> implements IBoardListItemTextController{

	public SCBoardListItemTextController(View view,
			SCViewDescription viewDescription, SCBoardEventData data) {
		super(SCBoardListItemType.Text, view, viewDescription, data);
	}

	@Override
	public void onMainViewClick(View v) {
		// Data must be bound when a click arrives, since this log line reads its manager before
		// any null check.
		Ln.d("fc_tmp", "DefaultBoardListItemTextMediator.onMessageClicked() - action type: %s", getData().getManager().getActionType());
		
		if(onHandleActionType()){
			return;
		}
		super.onMainViewClick(v);	
		
	}
	
	protected boolean onHandleActionType(){
		if(getData() == null)
			return false;
		// Hard handling goes first; when it consumes the event the soft resolution is not
		// attempted.
		if(handleHardMesageType())
			return true;
		// handleSoftMessageType returns false in every case, so only the action handler can stop
		// the base click.
		return handleSoftMessageType();
	}

	private boolean isSystemMessageOfferwall(){
		return false;
	}
	
	private boolean handleHardMesageType(){
		return ActionHandler.getInstance().handleBoardEvent(getContext(), getData());
	}
	
	private boolean handleSoftMessageType(){
		try{
			// Resolution needs a friend and a description; without either nothing happens.
			if (getData() != null && getData().getFriend() != null && getData().getDescription() != null) {
				SCMessageActionType type = MessageActionResolver.getInstance().resolveActionType(getData().getFriend().getId(), getData().getManager().getDisplayText());
				if(type == SCMessageActionType.LocalOfferwall){
					Activity a = getContextActivity();
					if(a != null){
						// Opens the offerwall with the sc_offerwall layout as an activity; without
						// an activity context nothing opens.
						C2CallSdk.startControl().openOfferwall(a, null, R.layout.sc_offerwall, StartType.Activity);
					}
				}
			}			
		}catch(Exception e){
			// Any failure while resolving or opening is printed and ignored, and false is still
			// returned.
			e.printStackTrace();
		}
		return false;
	}
		
	@Override
	public void onShareMessage() {
		// Shares the manager's display text, so data must be bound.
		ShareUtils.shareText(getContext(), getData().getManager().getDisplayText());
	}
	
	@Override
	protected void onBindViewHolder(IBoardListItemTextViewHolder viewHolder){
		super.onBindViewHolder(viewHolder);
	}
	
	
	/////////////////////////////////////////////////////
	// region View 

	@Override
	public IBoardListItemTextViewHolder onCreateViewHolder(View itemView, SCViewDescription viewDescription) {
		return new SCBoardListItemTextViewHolder(itemView, viewDescription);
	}
	
	@Override
	public void setData(SCBoardEventData data, boolean refresh){
		super.setData(data, refresh);
		// Runs after the base setData; it does nothing until a holder with a text view and data
		// are both present.
		onHandleSystemMessage();
	}

	protected void onBindTextView(IBoardListItemTextViewHolder viewHolder) {
		if (viewHolder.getTextView() == null)
			return;
		// Routes taps on the text itself to the same handling as taps on the item.
		viewHolder.getTextView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    onMainViewClick(v);
			}
		});
	}

	protected void onHandleSystemMessage(){
		if(getViewHolder() == null || getViewHolder().getTextView() == null || getData() == null)
			return;
		
		getData().getManager().getDisplayText();
		// Web URLs, email addresses and map addresses in the text become clickable links.
		getViewHolder().getTextView().setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
		getViewHolder().getTextView().setLinksClickable(true);
	}
	
	// endregion
}
