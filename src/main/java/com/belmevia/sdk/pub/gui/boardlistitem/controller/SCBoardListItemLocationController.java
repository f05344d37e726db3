/*
 * Extends the rich board item for location messages by filling its text view with a looked-up
 * address. Each setData starts onQueryGooglePlaces, which cancels any earlier lookup and, for a
 * Location media key that carries no address, runs a Google Places query in the background. The
 * result comes back through onGooglePlaceResolved, which writes the address into the holder's text
 * view and shows it. Detaching the view cancels a lookup that is still held.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.richmessage.places.json.details.GooglePlaceDetailResponse;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

public class SCBoardListItemLocationController extends SCBoardListItemRichController {

	/**
	 * Holds only the latest lookup; it is replaced on each query and cancelled on detach or before
	 * a new one starts.
	 */
	private SimpleAsyncTask<GooglePlaceDetailResponse>	_fetchGooglePlaceTask;
	
	public SCBoardListItemLocationController(View itemView, SCViewDescription viewDescription, SCBoardEventData data) {
		super(SCBoardListItemType.Location, itemView, viewDescription, data);
	}
	
	private void cancelFetchGooglePlaceTask(){
		if(_fetchGooglePlaceTask != null){
			// cancel(true) also asks for the worker thread to be interrupted; the field is not
			// cleared, so a later cancel reaches the same task again.
			_fetchGooglePlaceTask.cancel(true);
		}
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		cancelFetchGooglePlaceTask();
		super.onViewDetachedFromWindow(v);
	}
	
	protected void onGooglePlaceResolved(GooglePlaceDetailResponse place){
		Ln.d("fc_tmp", "SCBoardListItemLocationController.onGooglePlaceResolved() - place: %s", place);
		// The result can arrive after the holder is gone; it is then logged and dropped.
		if(getViewHolder() == null){
			Ln.w("fc_tmp", "* * * Warning: SCBoardListItemLocationController.onGooglePlaceResolved() - viewHolder is null!");
			return;
		}
		
		String address = SCRichMessagingManager.toAddressString(place);
		
		if(!StringUtil2.isEmpty(address)){
			// Each comma-space becomes a line break, so "Main St 1, Springfield" shows on two
			// lines.
			address = address.replace(", ", "\n");
		}
		SCBaseController.setText(getViewHolder().getTextView(), address);
		// The text view is made visible even when the address is empty.
		SCBaseController.setVisibility(getViewHolder().getTextView(), true);
	}
	
	protected void onQueryGooglePlaces(){
		// Any lookup started for earlier data is cancelled before the new key is examined.
		cancelFetchGooglePlaceTask();
		
		final String mediaUrl = getData().getManager().getRichMediaKey();
		Ln.d("fc_tmp", "SCBoardListItemLocationController.onQueryGooglePlaces() - mediaUrl: %s", mediaUrl);
		SCRichMessageType messageType = SCRichMessageType.create(mediaUrl);
		// Keys that are not a rich message, or are another rich type, start no lookup.
		if(messageType != null){
			if(messageType == SCRichMessageType.Location){
				// A lookup runs only when the key carries no address of its own; otherwise the
				// address already in the key is left to other code.
				if(StringUtil2.isEmpty(SCRichMessagingManager.extractAddress(mediaUrl))){
					_fetchGooglePlaceTask = new SimpleAsyncTask<GooglePlaceDetailResponse>(getContext(), -1L, null, null){

						@Override
						protected GooglePlaceDetailResponse doInBackground(Void... params) {
							try{
								Ln.d("fc_tmp", "SCBoardListItemLocationController.onQueryGooglePlaces() - query places...");
								GooglePlaceDetailResponse ret = SCRichMessagingManager.queryGooglePlace(mediaUrl);
								Ln.d("fc_tmp", "SCBoardListItemLocationController.onQueryGooglePlaces() - result: %s", ret);
								return ret;
							}catch(Exception e){
								e.printStackTrace();
								return null;
							}
						}

						@Override
						protected void onSuccess(GooglePlaceDetailResponse response) {
							onGooglePlaceResolved(response);
						}
						
					};
					_fetchGooglePlaceTask.execute();
				}else{
					Ln.d("fc_tmp", "SCBoardListItemLocationController.onQueryGooglePlaces() - address is already part of the url -> no need to fetch from GooglePlaces");
				}
			}
		}
		
	}
	
	@Override
	public void setData(SCBoardEventData data, boolean refresh) {
		super.setData(data, refresh);
		// Runs after the base setData so the lookup reads the newly bound data's media key.
		onQueryGooglePlaces();
	}
}
