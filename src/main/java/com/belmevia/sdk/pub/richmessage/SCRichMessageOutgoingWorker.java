/*
 * Uploads one local media file to an AWS bucket for one or more recipients and turns it into
 * outgoing board messages. The constructor subscribes to core events and registers the worker with
 * the deferred message handler. When onPostCreateThumb fires, it creates one pending message per
 * user id, or reuses a predefined message, and stores each with status -1. After the upload,
 * onFinishedUpload records the uploaded key, sets status 1 and submits the messages to the
 * deferred handler for sending. onError marks them -2 and cancels deferred handling. Deleting any
 * pending message from the board cancels the whole worker, and run() unsubscribes in its finally
 * block.
 */
package com.belmevia.sdk.pub.richmessage;

import android.net.Uri;

import com.amazonaws.services.s3.model.PutObjectRequest;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCBoardEventType;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCBoardEventExtraData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.data.SCMediaData;
import com.belmevia.sdk.pub.db.datamanager.SCBoardEventManager;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.events.SCBoardItemDeleteEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.util.SCVCardUtil;
import com.belmevia.sdk.pub.util.StringPair;
import com.belmevia.sdk.media2.EventCache;
import com.belmevia.sdk.service.mediator.AwsUploadWorker;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;
import com.belmevia.sdk.thirdparty.amazon.AwsContentType;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Worker class to handle upload of rich media message
 * 
 */
public class SCRichMessageOutgoingWorker extends AwsUploadWorker {
	/**
	 * Text that is passed to the deferred handler together with the messages on submit; it can be
	 * changed through setMultiMessageText until then.
	 */
	private 		String 				_multiMessageText;
	/**
	 * Passed unchanged to the deferred handler on submit.
	 */
	private 		String				_xcallerid;
	/**
	 * Filled in onPostCreateThumb; it is null before that, so delete events and onFinishedUpload
	 * ignore the worker until then.
	 */
	private 		SCBoardEventData[]	_tmpMessages;	//Messages created on-the-fly, one per recipient
	/**
	 * When set, every slot of _tmpMessages refers to this same object instead of a new message per
	 * recipient.
	 */
	private 		SCBoardEventData	  _predefinedMessage = null;
	/*------------------------------------------------------------------------------------*/

	/**
	 * Creates Worker with multi message to the given user ids and media file path.
	 * @param userids
	 * @param path
	 * @param bucket
	 */
	public SCRichMessageOutgoingWorker(SCRichMessagingManager manager, String[] userids, String xcallerid, 
			String path, AwsBucket bucket, String multiMessageText){
		// Delegates with no download listener.
		this(manager, userids, xcallerid, path, bucket, multiMessageText, null);
	}
	
	/**
	 * Creates Worker with multi message to the given user ids and media file path.
	 * @param manager
	 * @param userids
	 * @param xcallerid
	 * @param path
	 * @param bucket
	 * @param multiMessageText
	 * @param downloadListener 
	 */
	public SCRichMessageOutgoingWorker(SCRichMessagingManager manager, String[] userids, String xcallerid, String path, AwsBucket bucket, String multiMessageText, IDownloadListener downloadListener) {
		super(manager, userids, path, bucket, downloadListener);
		// The subscription lets onEvent receive board deletions; run() removes it in its finally
		// block. The registration lets the deferred handler track the worker until it is
		// cancelled.
		SCCoreFacade.instance().subscribe(this);
		SCDeferredMessageHandler.instance().registerWorker(this);
		_xcallerid = xcallerid;
		_multiMessageText = multiMessageText;
	}	

	/*------------------------------------------------------------------------------------*/
	@SCEventCallback
	private void onEvent(SCBoardItemDeleteEvent evt){
		if(evt.getValue() == null || _tmpMessages == null){
			return;
		}
		
		Ln.d("fc_tmp", "SCRichMessageOutgoingWorker.onEvent() - evt: %s, messages: %s", Arrays.toString(evt.getValue().toArray()), Arrays.toString(_tmpMessages));
		

		for(SCBoardEventData message : _tmpMessages){
			// The event carries a list of deleted ids; a match on any one pending message cancels
			// the upload for all recipients.
			if(message != null && evt.getValue().indexOf(message.getId()) >= 0){
				Ln.d("fc_tmp", "SCRichMessageOutgoingWorker.onEvent() - cancelled message: %s, this: %s", message, this);
				cancel();
				return;
			}
		}
	}
	
	/*------------------------------------------------------------------------------------*/
	private SCBoardEventData createTemporaryMessage(String userid, String url, String thumbUrl, AwsBucket bucket, String mediaKey){
		// One new call id serves as the id of both the board event and its media record, which
		// links the two.
		String id = C2CallServiceMediator.getInstance().createNewCallid();
		// The description is the media key plus the query string, e.g. key K for a vcard named Ann
		// gives "K?name=Ann".
		String desc = mediaKey + getParamsString();
		SCBoardEventData boardEvent = new SCBoardEventData(id);
		SCFriendData friend = new SCFriendData(userid);
		SCMediaData mediaData = new SCMediaData(id);
		SCBoardEventExtraData extra = new SCBoardEventExtraData();
		boardEvent.setFriend(friend);
		boardEvent.setMediaData(mediaData);
		boardEvent.setExtra(extra);
		
		boardEvent.setType(SCBoardEventType.MessageOut.toString());
		boardEvent.setUserid(userid);
		boardEvent.setTimestamp(createMessageTimestamp());
		boardEvent.setDescription(desc);
		// -1 marks the message as pending; onFinishedUpload later sets 1 and onError sets -2.
		boardEvent.setStatus(-1);
		
		// Before the upload finishes, the media record points at the local file and the local
		// thumbnail.
		mediaData.setLocation(url);
		mediaData.setThumbLocation(thumbUrl);
		
		return boardEvent;
	}
	
	/*------------------------------------------------------------------------------------*/
	private long createMessageTimestamp(){
		// Keeps a new message from sorting before the latest stored event: if now is 1000 and the
		// last event is 1005, the result is 1006. A timestamp equal to the last event's stays
		// unchanged.
		long timestamp = System.currentTimeMillis();
		SCBoardEventData lastEvent = SCBoardEventManager.Companion.getLastEvent();
		if(lastEvent != null){
			long lastEventTime = lastEvent.getTimestamp();
			Ln.d("fc_tmp", "SCRichMessageOutgoingWorker.createMessageTimestamp() - timestamp: %d, lastEventTime: %d", 
					timestamp, lastEventTime);
			if(lastEventTime > timestamp){
				Ln.w("fc_tmp", "* * * Warning: SCRichMessageOutgoingWorker.createMessageTimestamp() - suspicious message timestamp: %d (previous Event: %d)", 
					timestamp, lastEventTime);
				timestamp = lastEventTime + 1;
				Ln.w("fc_tmp", "* * * Warning: SCRichMessageOutgoingWorker.createMessageTimestamp() - corrected timestamp to: %d", 
						timestamp);
			}
		}
		
		return timestamp;
	}
	
	/*------------------------------------------------------------------------------------*/
	// Params, die der Message mitgegeben werden:
	// name: wird nur für vcard gesetzt
	private List<StringPair> getParams(){
		List<StringPair> result = new LinkedList<StringPair>();
		
		// Only the Vcard bucket produces a parameter; Uri.encode percent-escapes the name, e.g.
		// "Ann Lee" becomes "Ann%20Lee".
		switch(getBucket()){
		case Vcard:{
			// Reads the display name from the local vcard file being uploaded.
			String name = SCVCardUtil.extractDisplayName(new File(getPath()));
			if(!StringUtil2.isEmpty(name)){
				result.add(new StringPair("name", Uri.encode(name)));
			}
		}
			break;
		default:
			break;
		}
		
		return result;
	}
	
	/*------------------------------------------------------------------------------------*/
	// Builds the query string ("?name=value") that is appended to the media key.
	private String getParamsString(){
		String result = "";
		List<StringPair> params = getParams();
		// No parameters gives an empty string, so nothing, not even "?", is appended to the key.
		if(params == null || params.size() == 0){
			return result;
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("?");
		// With the single name parameter that getParams can return, the result looks like
		// "?name=Ann".
		for(StringPair param : params){
			sb.append(param.first);
			sb.append("=");
			sb.append(param.second);
		}
		
		result = sb.toString();
		return result;
	}
	/*------------------------------------------------------------------------------------*/
	/**
	 * Sets predefined RichMediaKey, which is then used for upload.<br/>
	 * Note: It must contain file infos, such as extension and name as well!!!
	 */
	private void setPredefinedKeyForVcard(){
		// A Vcard key is the bucket's file prefix, the random UUID as 32 hex digits without
		// dashes, a dot, the vcard extension and the parameter string. Other buckets leave the
		// predefined key unset.
		switch(getBucket()){
		case Vcard:{
			StringBuilder sb = new StringBuilder();
			sb.append(AwsBucket.Vcard.getFilePrefix());
			sb.append(UUID.randomUUID().toString().replace("-", ""));
			sb.append(".");
			sb.append(AwsContentType.Vcard.getExtension());
			sb.append(getParamsString());
			String key = sb.toString();
			setPredefinedKey(key);
		}break;
		default:
			break;
		}
	}
	
	/*------------------------------------------------------------------------------------*/
	public void setMultiMessageText(String multiMessageText) {
		this._multiMessageText = multiMessageText;
	}
	
	/*------------------------------------------------------------------------------------*/
	@Override
	public void cancel(){
		// The deferred handler is cancelled first, so a cancelled worker is not left there for
		// sending, and then the base upload is cancelled.
		SCDeferredMessageHandler.instance().cancel(this);
		super.cancel();
	}
	
	/*------------------------------------------------------------------------------------*/
	public void setPredefinedMessage(SCBoardEventData predefinedMessage) {
		// Must be set before onPostCreateThumb runs; after that the pending messages already
		// exist.
		this._predefinedMessage = predefinedMessage;
	}
	
	/*------------------------------------------------------------------------------------*/
	@Override
	protected void onPostCreateThumb(String richMediaKey, String thumbPath){
		Ln.d("fc_tmp", "SCRichMessageOutgoingWorker.onPostCreateThumb() - origKey: %s, thumbPath: %s", richMediaKey, thumbPath);
		
		// One slot per recipient; the array is rebuilt on every call.
		_tmpMessages = new SCBoardEventData[getUserids().length];
		for(int i=0; i < _tmpMessages.length; i++){
			_tmpMessages[i] = (_predefinedMessage != null) ? _predefinedMessage : createTemporaryMessage(getUserids()[i], getPath(), thumbPath, getBucket(), richMediaKey);
			SCBoardEventData message = _tmpMessages[i];
			// The status is reset to -1 even on a predefined message, so it is shown as pending
			// again.
			message.setStatus(-1);
			Ln.d("fc_tmp", "SCRichMessageOutgoingWorker.onPostCreateThumb() - %s // %s", message.getManager().getRichMediaKey(), _tmpMessages[i].getUserid());
			SCMediaData mediaData = _tmpMessages[i].getManager().createOrGetMediaData();
			if(mediaData != null){
				mediaData.setMediaKey(richMediaKey);
				mediaData.setThumbLocation(thumbPath);
			}
			Ln.d("fc_tmp", "SCRichMessageOutgoingWorker.onPostCreateThumb() - media: %s", mediaData);
			// Each pending message is stored, and its status goes into EventCache under its id.
			message.getManager().storeAll(true);
			EventCache.getStatusCache().put(_tmpMessages[i].getId(), Integer.valueOf(_tmpMessages[i].getStatus()));
		}
	}
	
	/*------------------------------------------------------------------------------------*/
	@Override
	protected void onFinishedUpload(PutObjectRequest req, String key){
		Ln.d("fc_tmp", "SCRichMessageOutgoingWorker.onFinishedUpload() - origKey: %s, path: %s, canceled: %b", key, getPath(), isCanceled());
		// Without pending messages, or after cancellation, nothing is updated or submitted.
		if(_tmpMessages == null || _tmpMessages.length == 0 || isCanceled()){
			Ln.e("fc_error", "* * * Error: SCRichMessageOutgoingWorker.onFinishedUpload() - Message is null or cancelled!");
			return;			
		}
		try{
			for(SCBoardEventData message : _tmpMessages){
				SCMediaData mediaData = message.getManager().createOrGetMediaData();
				if(mediaData != null){
					// The key returned by the upload replaces the key that was set in
					// onPostCreateThumb.
					mediaData.setMediaKey(key);
					mediaData.setLocation(getPath());
				}
				Ln.d("fc_tmp", "SCRichMessageOutgoingWorker.onFinishedUpload() - media: %s, media: %s", message, mediaData);
				message.getManager().storeMedia(false);
				// Status 1 is persisted after the media record is saved; an exception inside the
				// loop is only logged, and the submit below still runs.
				message.setStatus(1);
				message.getManager().storeAll(true);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		//hand the messages over to the deferred message handler
		SCDeferredMessageHandler.instance().submit(this, _xcallerid, _tmpMessages, _multiMessageText);
	}
	
	/*------------------------------------------------------------------------------------*/
	@Override
	protected void onError(int errorCode, String origKey, String error, SCDownloadType type) {
		try{
			Ln.d("fc_tmp", "SCRichMessageOutgoingWorker.onError() - %s / %s", origKey, error);
			for(SCBoardEventData message : _tmpMessages){
				if(message != null){
					// -2 marks the upload as failed in the stored message.
					message.setStatus(-2);
					Ln.d("fc_tmp", "SCRichMessageOutgoingWorker.onError() - insert into MessagUploadTable... - %s", origKey);
					message.getManager().storeAll(true);					
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			// In finally, so the base error handling and the deferred cancellation happen even if
			// storing the failed messages throws.
			super.onError(errorCode, origKey, error, type);
			SCDeferredMessageHandler.instance().cancel(this);
		}
	}
	
	/*------------------------------------------------------------------------------------*/
	@Override
	public void run() {
		try {
			// Exceptions from the upload are logged and swallowed; the finally block always
			// unsubscribes so delete events stop reaching this worker.
			super.run();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			SCCoreFacade.instance().unsubscribe(this);			
		}
	}
}
