/*
 * Fetches or prepares the content of one incoming rich message, identified by a media key and a
 * rich message type, and is meant to run on a worker thread. run() picks a path by type. User
 * images are downloaded straight into a given destination path. Downloadable types first resolve a
 * thumbnail, either a cached file or a fresh download, and then download the full media unless the
 * message already points at an existing local file. Location and Friend are processed in place.
 * Thumbnail readiness is posted on the EventBus under the thumb key, while main downloads report
 * through the manager's download listener; any exception becomes an Error status on both channels.
 */
package com.belmevia.sdk.pub.richmessage;

import android.graphics.Bitmap;
import android.net.Uri;

import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.ContactExtra;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCBoardEventType;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.core.SCDownloadManager;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCMediaData;
import com.belmevia.sdk.pub.eventbus.events.SCDownloadEvent;
import com.belmevia.sdk.pub.storage.SCBitmapManager;
import com.belmevia.sdk.pub.util.Out;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.io.File;

/**
 * Worker that handles all steps (download etc.) for incoming rich message.
 * 
 */
class SCRichMessageIncomingWorker implements Runnable {
	
	private final SCRichMessagingManager 	_manager;
	private final String					_key;
	private final SCRichMessageType			_type;
	private final SCBoardEventData			_message;
	/**
	 * Stays null unless the five-argument constructor supplies it; handleUserImage needs it, and
	 * the error callbacks in run() report it as the target path.
	 */
	private 		String					_destPath 			= null;
	/**
	 * Set by handleMediaThumb to the cached or downloaded thumbnail path; it stays null when no
	 * thumb is available or the thumb download produced no file.
	 */
	private			String					_localThumbPath;
	
	/*--------------------------------------------------------------------------*/
	
	/**
	 * Creates a Worker with message, that needs to be downloaded.
	 * @param RichMediaKey
	 * @param type
	 * @param message
	 */
	public SCRichMessageIncomingWorker(final SCRichMessagingManager manager, final String RichMediaKey, final SCRichMessageType type, 
			SCBoardEventData message){
		// Passes a null destination, so a UserImage worker built with this constructor returns
		// from handleUserImage without downloading anything.
		this(manager, RichMediaKey, type, message, null);
	}
	
	/**
	 * Creates a Worker with rich media key, that needs to be downloaded.
	 * @param richMediaKey
	 * @param destPath
	 */
	public SCRichMessageIncomingWorker(final SCRichMessagingManager manager, final String richMediaKey, final SCRichMessageType type, 
			SCBoardEventData message, String destPath){
		super();
		_manager = manager;
		_key = richMediaKey;
		_type = type;
		_message = message;
		_destPath = destPath;
	}
		
	/*--------------------------------------------------------------------------*/
	private static Bitmap getPicture(String userId, String fbId, Out<String> pictureUrl){
		// Tries the picture URL for the user id first and falls back to the fb id URL only when
		// that yields no bitmap. The out value receives the URL of the last attempt, so if both
		// fail it holds the fb URL.
		String profilePictureUrl = ContactExtra.getPictureUrl(userId, false, false);
		Bitmap pic = getPicture(profilePictureUrl);
		if(pic == null){
			profilePictureUrl = ContactExtra.getPictureUrl(fbId, true, false);
			pic = getPicture(profilePictureUrl);
		}
		
		if(pictureUrl != null){
			pictureUrl.value = profilePictureUrl;
		}
		
		return pic;
	}
	
	/*--------------------------------------------------------------------------*/
	private static Bitmap getPicture(String url){
		// An empty URL returns null without a network call, which lets the caller move on to its
		// fallback URL.
		if(StringUtil2.isEmpty(url)){
			return null;
		}
		// getRemoteBitmap requires this out parameter; the text size it reports is not used here.
		Out<Integer> textSize 	= new Out<Integer>();
		return SCBitmapManager.instance().getRemoteBitmap(url, textSize);
	}	

	/*--------------------------------------------------------------------------*/
	private String downloadThumb(){
		// Inserts "thumb-" after the type prefix, e.g. with prefix P the key "Pabc" becomes
		// "Pthumb-abc"; String.replace rewrites every occurrence of the prefix.
		String thumbKey 	= _key.replace(_type.getPrefix(), _type.getPrefix() + "thumb-");
		SCDownloadType dt 	= SCDownloadType.Thumb;
		String path 		= SCRichMessagingManager.getRichMediaFilepath(thumbKey, dt);
		String result 		= SCDownloadManager.instance().startDownload(thumbKey, path, dt, null, false, _message);
		Ln.d("fc_tmp", "SCRichMessageIncomingWorker.downloadThumb() - key: %s, path: %s, message: %s", thumbKey, result, _message);
		// Checks the path that the download manager returned; when no file is there, the method
		// returns null and posts no thumb event.
		boolean exist = new File(result).exists();
		if(!exist){
			Ln.e("fc_error", "RichMessagingManager.downloadThumb() - Thumb file not found!");
			return null;
		}
		else{
			handleLocalThumb(result);
		}
		return result;
	}	
	
	/*--------------------------------------------------------------------------*/
	private void downloadFile(String key, String path){
		// Starts the main media download for _key into the caller's path, with progress and
		// completion reported through the manager's download listener.
		SCDownloadManager.instance().startDownload(_key, path, _type.getDownloadType(), _manager.getDownloadListener(), true, _message);		
	}
	
	/*--------------------------------------------------------------------------*/
	private void downloadFile(SCBoardEventData message){
		Ln.d("fc_tmp", "SCRichMessageIncomingWorker.downloadFile() - type: %s, message: %s", _type, message);
		// Non-downloadable types stop here, before any media record is touched.
		if(!_type.isDownloadable()){
			Ln.d("fc_tmp", "SCRichMessageIncomingWorker.downloadFile() - type is not downloadable: %s", _type);
			return;
		}
		
		// When the message already references an existing local media file, it is reused and no
		// download starts.
		boolean handled = handleExistingMedia(message);
		if(handled){
			Ln.d("fc_tmp", "SCRichMessageIncomingWorker.downloadFile() - this message is already handled: %s", message);
			return;
		}
		
		// The target path is computed first so that the location stored in the media record
		// matches the file the download will write.
		String path = SCRichMessagingManager.getRichMediaFilepath(_key);
		
		if(message != null) {
			final SCMediaData mediaData = message.getManager().createOrGetMediaData();
			if(mediaData != null){
				mediaData.setLocation(path);
				mediaData.setMediaKey(_key);
				// Persists the media key and location before the download begins, so the record
				// points at the expected file while the transfer is running.
				message.getManager().storeMedia(false);
			}
		}
		
		// The friend id comes from the message and is null when there is no message.
		String friendId = (message != null) ? message.getManager().getFriendId() : null;
		SCDownloadManager.instance().startDownload(_key, path, friendId, _type.getDownloadType(), _manager.getDownloadListener(), true, message);
	}
	
	/*--------------------------------------------------------------------------*/
	private boolean handleExistingMedia(SCBoardEventData message){
		// Without a message there is no stored media URI to reuse.
		if(message == null)
			return false;
		
		Ln.d("fc_tmp", "SCRichMessageIncomingWorker.handleExistingMedia() - media: %s", message.getManager().createOrGetMediaData());
		
		String messageMediaUri = message.getManager().getMediaUri();
		Ln.d("fc_tmp", "RichMesageWorker.downloadFile() - messageMedia Uri: %s", messageMediaUri);
		
		// Needs both a non-empty URI and an existing file; a stored path whose file is gone falls
		// through to a fresh download.
		if(!StringUtil2.isEmpty(messageMediaUri) && new File(messageMediaUri).exists()){
			Ln.d("fc_tmp", "RichMesageWorker.downloadFile() - use cached media: %s", messageMediaUri);
			// Only incoming messages get a Finished callback for the cached file; outgoing ones
			// still count as handled but trigger no callback.
			if(_message.getManager().getEventType() == SCBoardEventType.MessageIn){
				_manager.getDownloadListener().onDownloadStatus(_key, messageMediaUri, SCDownloadState.Finished, _type.getDownloadType(), null, false);
			}
			return true;
		}
		return false;
	}
	
	/*--------------------------------------------------------------------------*/
	/**
	 * Main thread entry point
	 */
	@Override
	public void run() {
		try{
			// UserImage is tested before isDownloadable, so it never goes through the thumbnail
			// and media-record steps.
			if (_type == SCRichMessageType.UserImage) { 
				handleUserImage();
			} else if (_type.isDownloadable()) {
				handleDownloadableContent();
			} else {
				handleIntstantContent();
			}
		}catch(AmazonS3Exception e){
			e.printStackTrace();
			int errorCode = -1;
			// S3 clock skew is mapped to -100 so that listeners can tell it apart from the generic
			// -1 failure.
			if (e.getStatusCode() == 403 && e.getErrorCode().equals("RequestTimeTooSkewed")) {
			    // The difference between your computer's clock and Amazon's server clock is too great
				errorCode = -100;
			}
			// The error goes first to the download listener with no download type, and then to the
			// EventBus through notifyError.
			_manager.getDownloadListener().onDownloadStatus(_key, _destPath, SCDownloadState.Error, null, errorCode, _message);
			notifyError(errorCode);
		}catch(Exception e){
			e.printStackTrace();
			_manager.getDownloadListener().onDownloadStatus(_key, _destPath, SCDownloadState.Error, null, -1, _message);
			notifyError(-1);
		}
	}


	/*--------------------------------------------------------------------------*/
	private void notifyError(int errorCode) {
		EventBus.getDefault().post(new SCDownloadEvent(_key, _type.getDownloadType(), _destPath, 
				SCDownloadState.Error, errorCode));
	}
	
	/*--------------------------------------------------------------------------*/
	private void handleUserImage(){
		// Without a destination path there is nowhere to store the image, so the worker does
		// nothing.
		if(StringUtil2.isEmpty(_destPath)){
			return ;
		}
		downloadFile(_key, _destPath);		
	}
	
	/*--------------------------------------------------------------------------*/
	private boolean handleFriend(){
		if(_type != SCRichMessageType.Friend){
			return false;
		}
		Out<Uri> outUri = new Out<Uri>();
		
		// Friend details are parsed from the message's own rich media key, so this path requires a
		// non-null _message.
		SCFriendStruct friendStruct = SCFriendStruct.create(_message.getManager().getRichMediaKey(), outUri);
		ContactExtra.buildDisplayName(friendStruct.name, null, friendStruct.email, friendStruct.userid);
		Out<String> out = new Out<String>();
		Bitmap pic = getPicture(friendStruct.userid, friendStruct.fbid, out);
		if(pic != null){
			SCRichMessagingManager.toThumbKey(_key);
		}
		Ln.d("fc_tmp", "%%%%%%%%%%%% email: %s, name: %s, id: %s, fbid: %s - %s", friendStruct.email, friendStruct.name, friendStruct.userid, friendStruct.fbid, out.value);
		
		// Reports Friend as handled whether or not a picture was found.
		return true;
	}
	
	/*--------------------------------------------------------------------------*/
	private boolean handleLocation(){
		if(_type != SCRichMessageType.Location){
			return false;
		}
		
		// The location is taken from the key itself; no download takes place.
		SCRichMessagingManager.extractLocation(_key);
		
		return true;
	}
	
	/*--------------------------------------------------------------------------*/
	private boolean handleVCard(){
		Ln.d("fc_test", "handleVCard");
		// VCard needs no step of its own here; its file is downloaded by the fall-through in
		// handleDownloadableContent.
		if(_type != SCRichMessageType.VCard){
			return false;
		}
		
		return true;
	}
	
	/*--------------------------------------------------------------------------*/
	private void handleDownloadableContent(){
		Ln.d("fc_tmp", "SCRichMessageIncomingWorker.handleDownloadableContent() - message: %s", _message);
		// Cleared before thumb handling so that it remains null for types without a thumbnail.
		_localThumbPath = null;
		if(_type.isThumbAvailable()){
			handleMediaThumb();
		}
		
		// Every type reaching this switch ends in downloadFile(_message); VCard only runs
		// handleVCard first.
		switch(_type){
		case VCard:
			handleVCard();
			//no break - the vcard file is downloaded as well
		default:
			downloadFile(_message);
			break;		
		}
	}

	/*--------------------------------------------------------------------------*/
	private void handleMediaThumb() {
		Ln.d("fc_tmp", "SCRichMessageIncomingWorker.handleMediaThumb() - type: %s", _type);
		// Without a message there is no stored thumb URI and no media record to update.
		if(_message == null){
			return ;
		}
		
		boolean thumbHandled = false;
		String messageMediaThumbUri = _message.getManager().getMediaThumbUri();

		
		// A cached thumbnail that still exists is announced right away instead of being downloaded
		// again.
		if(!StringUtil2.isEmpty(messageMediaThumbUri) && new File(messageMediaThumbUri).exists()){
			Ln.d("fc_tmp", "RichMesageWorker.handleDownloadableContent() - use cached thumb: %s", messageMediaThumbUri);
			thumbHandled = true;
			_localThumbPath = messageMediaThumbUri;
			handleLocalThumb(messageMediaThumbUri);
		}
		Ln.d("fc_tmp", "SCRichMessageIncomingWorker.handleMediaThumb() - available: %b, thumbHandled: %b", thumbHandled, _type.isThumbAvailable());
		// A downloaded thumb path, or null on failure, is written to the media record and
		// persisted so later runs can find it in the cache.
		if(!thumbHandled && _type.isThumbAvailable()){
			_localThumbPath = downloadThumb();
			SCMediaData mediaData = _message.getManager().createOrGetMediaData();
			Ln.d("fc_tmp", "SCRichMessageIncomingWorker.handleMediaThumb() - media: %s", mediaData);
			if(mediaData != null){
				mediaData.setThumbLocation(_localThumbPath);
				_message.getManager().storeAllButFriend(false);
			}
		}
	}
		
	/*--------------------------------------------------------------------------*/
	private void handleLocalThumb(String file){
		// The event uses the thumb key so that subscribers can tell thumbnail completion apart
		// from the main media under _key.
		String key = SCRichMessagingManager.toThumbKey(_key);
		EventBus.getDefault().post(new SCDownloadEvent(key, _type.getDownloadType(), file, SCDownloadState.Finished));
	}
	
	/*--------------------------------------------------------------------------*/
	private void handleIntstantContent(){
		// Only Location and Friend are processed; any other non-downloadable type is just logged.
		switch (_type) {
		case Location:
			handleLocation();
			break;
		case Friend:
			handleFriend();
			break;
		default:
			Ln.e("fc_error", "* * * RichMessagingManager.GetRichMessageUrl() - unsupported type: %s", _type);
			break;
		}		
	}
}
