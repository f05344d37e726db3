/*
 * Builds, parses and delivers rich messages: strings that SCRichMessageType.create recognises,
 * such as location and friend messages, and media keys whose URI host names a stored file. Static
 * helpers turn locations, places and friends into message strings and back, and map media keys to
 * local file paths or remote URLs. Instance methods send through C2CallServiceMediator or
 * SCCoreFacade, or hand upload and download workers to two fixed thread pools held by the
 * instance. Remote URLs are cached in two static concurrent maps keyed by media key, one for the
 * URL and one for when it was fetched. Many methods catch exceptions, print them and return null,
 * false or an error code instead of throwing.
 */
package com.belmevia.sdk.pub.richmessage;

import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.affiliate.AffiliateManager;
import com.belmevia.sdk.affiliate2.AppUse;
import com.belmevia.sdk.lib.util.device.EmailIntentUtil;
import com.belmevia.sdk.lib.util.device.MapsUtil;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.device.UriUtils;
import com.belmevia.sdk.pub.common.SCInvitation;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.common.SCStringLocation;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCDownloadManager;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager;
import com.belmevia.sdk.pub.eventbus.events.SCDownloadEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.richmessage.places.GooglePlaces;
import com.belmevia.sdk.pub.richmessage.places.SimplePlace;
import com.belmevia.sdk.pub.richmessage.places.json.details.GooglePlaceDetailResponse;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.pub.util.Out;
import com.belmevia.sdk.pub.util.StringPair;
import com.belmevia.sdk.service.mediator.AwsUploadWorker;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;
import com.belmevia.sdk.thirdparty.amazon.AwsHandler;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared object from instance() owns the executors and the download listener; another object
 * made with the implicit public constructor gets its own pools and listener but shares the static
 * URL cache.
 */
public class SCRichMessagingManager {

	/**
	 * Only a Location message gives a result: everything after the first "addr=", trimmed. For a
	 * string built by toRichMessage(Location, Address) this is the address lines joined with ", ".
	 * Any other type, or no "addr=", gives null.
	 */
	public static String extractAddress(String message) {
		try {
			SCRichMessageType type =  SCRichMessageType.create(message);			
			if (type != null && type == SCRichMessageType.Location) {
				int p = message.indexOf("addr=");
				if(p >= 0) {
					return message.substring(p + "addr=".length()).trim();
				}
			}
			return null;
		}
		catch(Exception ex) {
			ex.printStackTrace();
			return null;
		}		
	}

	/**
	 * Waits for the place-details lookup done by queryGooglePlace, then formats the result as
	 * "name, formatted address"; null when the message has no "ref=" or the response has no
	 * formatted address.
	 */
	public static String extractAddressByReference(String message) {
		try {
			GooglePlaceDetailResponse resp = queryGooglePlace(message);
			return toAddressString(resp);
		}
		catch(Exception ex) {
			ex.printStackTrace();
			return null;
		}		
	}

	public static String extractKey(String richMessage) {
		if(StringUtil2.isEmpty(richMessage))
			return null;
		try {
			return Uri.parse(richMessage).getHost();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}	

	/**
	 * Latitude is read from index 6 up to the first 'x', and longitude from after that 'x' up to
	 * the first '@', or to the end when there is no '@'. The 'x' must be present, or substring
	 * throws and null is returned.
	 */
	public static SCStringLocation extractLocation(String message) {
		try {
			SCRichMessageType type =  SCRichMessageType.create(message);			
			if (type != null && type == SCRichMessageType.Location) {
				// Index 6 has to equal the length of the Location prefix that toRichMessage writes
				// before the latitude.
				int start = 6;
				int p = message.indexOf("x");
				String lat = message.substring(start, p);
				// The '@' splits the coordinates from an "@addr=" or "@ref=" suffix. For prefix +
				// "52.5x13.4@ref=abc", lat is "52.5" and lng is "13.4".
				int end = message.indexOf("@");
				if(end < 0)
					end = message.length();
				String lng = message.substring(p + 1, end);
				return new SCStringLocation(lat, lng);
			}
			return null;
		}
		catch(Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Prefers an existing local file and otherwise uses a cached or newly fetched remote URL.
	 */
	public static String generateMediaLink(final String mediaKey) {		
		return generateMediaLink(mediaKey, false);
	}
	
	public static String getRichMediaFilepath(final String mediaKey) {
		return getRichMediaFilepath(mediaKey, (SCRichMessageType)null);
	}

	public static String getRichMediaFilepath(final String mediaKey, final SCRichMessageType type) {
		if(mediaKey == null) return null;
		try {
			// With no type given, the type is worked out from the key itself; a key that create
			// does not recognise gives null.
			final SCRichMessageType msgType = type != null ? type : SCRichMessageType.create(mediaKey);
			if (msgType == null) return null;

			return getRichMediaFilepath(mediaKey, msgType.getDownloadType());
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Matches keys made by toThumbKey, which put "thumb-" straight after "://".
	 */
	public static boolean isThumbKey(String mediaKey) {
		if (mediaKey == null) {
			return false;
		}

		return mediaKey.contains("://thumb-");
	}

	/**
	 * The reference is everything after the first "ref=", trimmed, so "...@ref=abc " queries
	 * "abc". A Location message without "ref=" and any other type give null with no lookup.
	 */
	public static GooglePlaceDetailResponse queryGooglePlace(String message) {
		try {
			SCRichMessageType type =  SCRichMessageType.create(message);			
			if (type != null && type == SCRichMessageType.Location) {
				int q = message.indexOf("ref=");
				if(q < 0)
					return null;
				q+= "ref=".length();
				String ref = message.substring(q).trim();				
				return GooglePlaces.getDetails(ref);
			}
			return null;
		}
		catch(Exception ex) {
			ex.printStackTrace();
			return null;
		}		
	}

	/**
	 * The response is used only when it has a result with a formatted address.
	 */
	public static String toAddressString(GooglePlaceDetailResponse resp) {
		if(resp == null || resp.getResult() == null || resp.getResult().getFormatted_address() == null) { 
			return null;
		}
		else {
			return resp.getResult().getName() + ", " + resp.getResult().getFormatted_address();
		}
	}

	public static String toRichMessage(final String userId, final String friendId) {
		if(StringUtil2.anyEmpty(friendId, new String[] {userId}))
			return null;
		
		Ln.d("fc_tmp", "RichMediaResultHandler.createFriendMessage() - user: %s, friend: %s", userId, friendId);
		
		final SCFriendData friend = SCFriendManager.load(friendId);
		if(friend == null)
			return null;
		
		final List<StringPair> params = new ArrayList<StringPair>();
		if(friend.getEmail() != null) {
			params.add(new StringPair("email", friend.getEmail()));
		}
		params.add(new StringPair("name", friend.getDisplayName()));
		
		final String fbId = friend.getManager().getOpenId("fb");
		if(fbId != null) {
			params.add(new StringPair("fbid", fbId));
		}
		
		final StringBuilder sbQuery = new StringBuilder();
		
		for(int i = 0; i < params.size(); ++i) {
			final StringPair par = params.get(i);
			final String key  = par.first();
			final String value = Uri.encode(par.second());
			sbQuery.append(key);
			sbQuery.append("=");
			sbQuery.append(value);
			// The '&' goes only between pairs, so the query never ends with a separator.
			if(i < params.size()-1) {
				sbQuery.append("&");
			}
		}
		final String message = "friend://" + friendId + "?" + sbQuery.toString();
		Ln.d("fc_tmp", "RichMediaResultHandler.createFriendMessage() - message: %s", message);
		return message;
	}

	public static String toRichMessage(Location location, Address address) {
		if(location == null)
			return null;
		StringBuilder sb = new StringBuilder();
		sb.append(SCRichMessageType.Location.getPrefix());
		sb.append(location.getLatitude());
		sb.append("x");
		sb.append(location.getLongitude());
		if(address != null) {
			String strAddr = MapsUtil.joinAddressLines(address, ", ");
			sb.append("@addr=");
			sb.append(strAddr);
		}
		return sb.toString();
	}

	public static String toRichMessage(SimplePlace place) {
		if(place == null || StringUtil2.isEmpty(place.reference)) {
			return null;
		}
		else {
			return SCRichMessageType.Location.getPrefix() + "" + place.latitude + "x" + place.longitude + "@ref=" + place.reference;
		}
	}

	public static String toThumbKey(String mediaKey) {
		if (StringUtil2.isEmpty(mediaKey) == false
				&& mediaKey.contains("://") ) {
			return mediaKey.replace("://", "://thumb-");
		}
		else {
			return null;
		}
	}

	/**
	 * The file counts as present only when it is a regular file longer than zero bytes, so an
	 * empty file left by an unfinished write reads as missing.
	 */
	public boolean doesFileExist(String mediaKey, SCRichMessageType type) {

		if(StringUtil2.isEmpty(mediaKey))
			return false;

		String filepath = getRichMediaFilepath(mediaKey, type);
		if(filepath == null)
			return false;
		File file = new File(filepath);
		return file.exists() && file.isFile() && file.length() > 0;	
	}	

	/**
	 * Every download started by handleDownloadAction reports to this same listener.
	 */
	public SCDownloadListener getDownloadListener() {
		return _downloadListener;
	}

	public SCRichMessageType getRichMessageType(final String message) {      
		return SCRichMessageType.create(message);
	}

	/**
	 * Content counts as rich whenever SCRichMessageType.create recognises it.
	 */
	public boolean isRichContent(final String message) {
		return getRichMessageType(message) != null;
	}

	/**
	 * Returns true once the helper thread has started, before the worker runs, so true says
	 * nothing about whether the load succeeds. The lock covers only type detection and starting
	 * the thread.
	 */
	public synchronized boolean loadFile(final String key, final String destPath) {
		try {
			Ln.d("fc_tmp", "loadFile() - %s", key);
			final SCRichMessageType type = SCRichMessageType.create(key);
			if(type == null)
				return false;
			try {
				// The helper thread only submits the worker; the load itself runs in the
				// four-thread incoming pool.
				new Thread() {
					@Override
					public void run() {
						SCRichMessageIncomingWorker worker = new SCRichMessageIncomingWorker(SCRichMessagingManager.this, key, type, null, destPath);
						_incomingExecutor.execute(worker);
					}
				}.start();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		catch(Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * data must not be null: the log line dereferences it, and the resulting exception is caught
	 * and turned into false.
	 */
	public synchronized boolean loadRichMessage(String message, SCBoardEventData data) {
		try {
			Ln.d("fc_tmp", "loadRichMessage() - %s / %s / %s", message, data.getManager().getMediaUri(), data.getManager().getMediaThumbUri());
			SCRichMessageType type =  SCRichMessageType.create(message);
			if (type == null) {
				return false;
			}

			return internalLoadIncomingMessage(message, data, type);
		}
		catch(Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Friend messages trigger an invitation; every other type is treated as a file to download.
	 * Null arguments are ignored.
	 */
	public synchronized void onRichMessageAction(String mediaUri, SCRichMessageType type, SCBoardEventData data) {
		if(type == null || mediaUri == null || data == null)
			return;
		
		switch(type) {
			case Friend:
				handleFriendAction(mediaUri, type, data);
				break;
				default:
					handleDownloadAction(mediaUri, type, data);
					break;
		}
	}
	
	/**
	 * In threaded mode this returns true at once and drops the result of sendMessage; otherwise it
	 * returns that result.
	 */
	public boolean resubmitMessage(String userid, String mediaKey, String messageText, boolean threaded) {
		if(threaded) {			
			new Thread() {
				@Override
				public void run() {
					C2CallServiceMediator.getInstance().sendMessage(userid, null, mediaKey, false, false, null, messageText, true);					
				}
			}.start();
			return true;
		}
		else {
			return C2CallServiceMediator.getInstance().sendMessage(userid, null, mediaKey, false, false, null, messageText, true);			
		}
		
	}


	/**
	 * Same as the variant below with no public key.
	 */
	public boolean sendLocation(String userid, String xcallerid, Location location, Address address, String messageText, boolean threaded) {
		return sendLocation(userid, xcallerid, location, address, messageText, (String)null, threaded);
	}

	/**
	 * The location goes out as a string built by toRichMessage(Location, Address). In threaded
	 * mode true only means the send thread was started.
	 */
	public boolean sendLocation(final String userid, final String xcallerid, Location location, Address address, final String messageText, String publicKey, boolean threaded) {
		if(location == null)
			return false;

		final String locationString = toRichMessage(location, address);
		if(StringUtil2.isEmpty(locationString))
			return false;

		if(threaded) {
			new Thread() {
				@Override
				public void run() {
					C2CallServiceMediator.getInstance().sendMessage(userid, xcallerid, locationString, false, false, null, messageText, true);
				}
			}.start();
			return true;
		}
		else {
			return C2CallServiceMediator.getInstance().sendMessage(userid, xcallerid, locationString, false, false, null, messageText, true);
		}
	}

	public boolean sendLocation(String userid, String xcallerid, SimplePlace place, String messageText, boolean threaded) {
		return sendLocation(userid, xcallerid, place, messageText, (String)null, threaded);
	}

	/**
	 * A place without a reference gives no message string, so false is returned before anything is
	 * sent.
	 */
	public boolean sendLocation(final String userid, final String xcallerid, SimplePlace place, final String messageText, String publicKey, boolean threaded) {
		if(place == null)
			return false;

		final String locationString = toRichMessage(place);
		if(StringUtil2.isEmpty(locationString))
			return false;

		if(threaded) {
			new Thread() {
				@Override
				public void run() {
					C2CallServiceMediator.getInstance().sendMessage(userid, xcallerid, locationString, false, false, null, messageText, true);
				}
			}.start();
			return true;
		}
		else {
			return C2CallServiceMediator.getInstance().sendMessage(userid, xcallerid, locationString, false, false, null, messageText, true);
		}
	}

	/**
	 * Single recipient, no public key, no predefined key and no listener.
	 */
	public void sendRichMessage(String userid, String xcallerid, String mediaFilePath, AwsBucket bucket, String messageText, boolean threaded) {
		sendRichMessage(userid, xcallerid, mediaFilePath, bucket, messageText, (String)null, threaded);
	}

	public void sendRichMessage(String userid, String xcallerid, String mediaFilePath, AwsBucket bucket, String messageText, String publicKey, boolean threaded) {
		sendRichMessage(new String[] {userid}, xcallerid, mediaFilePath, bucket, null, messageText, null, publicKey, threaded);
	}

	/**
	 * Same as the full form with no public key.
	 */
	public void sendRichMessage(String[] userids, String xcallerid, String mediaFilePath, AwsBucket bucket, String key, String messageText, IDownloadListener listener, boolean threaded) {
		sendRichMessage(userids, xcallerid, mediaFilePath, bucket, key, messageText, listener, null, threaded);
	}

	/**
	 * An empty file path returns with nothing sent. Message text is attached only when non-empty,
	 * and a given key is used in place of one the worker would choose. Threaded work goes to the
	 * outgoing pool; otherwise the worker runs on the caller's thread, which the log compares with
	 * the main thread.
	 */
	public void sendRichMessage(String[] userids, String xcallerid, String mediaFilePath, AwsBucket bucket, String key, String messageText, IDownloadListener listener, String publicKey, boolean threaded) {
		Ln.d("fc_tmp", "SCRichMessagingManager.sendRichMessage() - userid: %s, path: %s, threaded: %b", Arrays.toString(userids), mediaFilePath, threaded);

		if(StringUtil2.isEmpty(mediaFilePath))
			return;

		SCRichMessageOutgoingWorker worker = new SCRichMessageOutgoingWorker(this, userids, xcallerid, mediaFilePath, bucket, messageText, listener);
		worker.setPublicKey(publicKey);
		if(!StringUtil2.isEmpty(messageText)) {
			worker.setMultiMessageText(messageText);
		}
		if(key != null) {
			worker.setPredefinedKey(key);
		}

		Ln.d("fc_tmp", "SCRichMessagingManager.sendRichMessage() - threaded: %b, thisThread: %s, mainThread: %s", threaded, Thread.currentThread(), Looper.getMainLooper().getThread());
		if(threaded) {
			_outgoingExecutor.execute(worker);
		}
		else {
			worker.run();
		}
	}


	/**
	 * Always asynchronous: a helper thread builds an upload worker for the single recipient and
	 * queues it on the outgoing pool, so nothing is reported back here.
	 */
	public void sendUserPicture(final String userid, final String key, final String mediaFilePath, final AwsBucket bucket, final IDownloadListener listener) {
		
		if(StringUtil2.isEmpty(mediaFilePath))
			return;
		
		new Thread() {
			@Override
			public void run() {
				AwsUploadWorker worker = new AwsUploadWorker(SCRichMessagingManager.this, new String[] {userid}, mediaFilePath, bucket, listener);
				if(key != null) {
					worker.setPredefinedKey(key);
				}

				_outgoingExecutor.execute(worker);				
			}
		}.start();		
	}

	/**
	 * True when at least one vCard is reported as sent; in threaded mode the count is the array
	 * length, so this is true as soon as the thread starts.
	 */
	public boolean sendVCard(String userid, String xcallerid, String vcard, String messageText, boolean threaded) {
		return sendVCard(userid, xcallerid, vcard, messageText, (String)null, threaded);
	}

	/**
	 * Wraps the single recipient in an array and returns the codes of the array form.
	 */
	public int upload(String to, String xcallerid, String filePath, AwsBucket bucket, String notes, final boolean base64, boolean threaded) {
		Ln.d("fc_tmp", "SCRichMessagingManager.upload() - to: %s, bucket: %s, path: %s", to, bucket, filePath);
		return upload(new String[] { to }, xcallerid, filePath, bucket, notes, base64, threaded);
	}

	/**
	 * An empty path is reported to the listener as an Error with a null second argument and
	 * returns false. In threaded mode true means only that the worker was queued; run inline,
	 * success means getError() is 0.
	 */
	public boolean uploadFile(String key, String filePath, AwsBucket bucket, IDownloadListener listener, boolean threaded) {
		if(StringUtil2.isEmpty(filePath)) {
			Ln.w("fc_tmp", "* * * Warning: SCRichMessagingManager.uploadFile() - path is empty!");
			if(listener != null) {
				listener.onDownloadStatus(key, null, SCDownloadState.Error, SCDownloadType.File);
			}
			return false;
		}
		AwsUploadWorker worker = new AwsUploadWorker(this, null, filePath, bucket, listener);
		if(key != null) {
			worker.setPredefinedKey(key);
		}


		if(threaded) {				
			_outgoingExecutor.execute(worker);			
			return true;
		}
		else {
			worker.run();
			return worker.getError() == 0;
		}



	}

	/**
	 * Returns false when the storage handler is unavailable. SCUserImageUploadRunnable makes the
	 * uploaded key the profile's large image once the upload finishes. The threaded path submits
	 * from a helper thread and returns true without waiting.
	 */
	public boolean uploadUserImage(final String key, final String mediaFilePath, final boolean base64, boolean threaded) {
		Ln.d("fc_tmp", "SCRichMessagingManager.upload() - key: %s, path: %s", key, mediaFilePath);

		if(!AwsHandler.isAvailable())
			return false;

		final SCUserImageUploadRunnable runnable = new SCUserImageUploadRunnable(this, mediaFilePath);
		runnable.setPredefinedKey(key);

		if(threaded) {				
			new Thread() {
				@Override
				public void run() {
					_outgoingExecutor.execute(runnable);			}
			}.start();					
			return true;
		}
		else {
			runnable.run();
			return runnable.getError() == 0;
		}
	}


	/**
	 * An existing local file is returned as a file: URL unless forceRemote is set. Otherwise a
	 * cached URL is reused while younger than 3,600,000 ms: cached at t, a call at t plus 59
	 * minutes returns it, one at t plus 61 minutes fetches again. A null URL from the mediator is
	 * not cached, so the next call tries again.
	 */
	public static String generateMediaLink(final String mediaKey, boolean forceRemote) {
		if(StringUtil2.isEmpty(mediaKey))
			return null;
		try {
			String localFilepath = getRichMediaFilepath(mediaKey);
			if(localFilepath != null && new File(localFilepath).exists() && forceRemote == false) {
				String localUrl = new File(localFilepath).toURI().toURL().toString();
				Ln.e("fc_tmp", "generateMediaLink: " + mediaKey + " / " + localUrl);
				return new File(localFilepath).toURI().toURL().toString();
			}
			else {
					ConcurrentHashMap<String, String> map = mediaUrlMap;
					String url = map.get(mediaKey);	
					if(url != null) {
						// cached remote URLs are reused for one hour
						Long ts = mediaTimeStampMap.get(mediaKey);
						if(ts != null && System.currentTimeMillis() - ts < 3600000L){
							return url;
						}
					}
					// Fetching and storing are not atomic, so two threads may both fetch the same
					// key; the later put wins and both values are valid URLs.
					url = C2CallServiceMediator.getInstance().getRichMessageUrl(mediaKey);
					Ln.e("fc_tmp", "generateMediaLink: " + mediaKey + " / " + url);
					if(url != null) {
						map.put(mediaKey, url);
						mediaTimeStampMap.put(mediaKey, System.currentTimeMillis());
					}
					return url;			
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The target path depends on the download type of the message, and the friend id of the board
	 * event is passed as the user.
	 */
	private void handleDownloadAction(String mediaUri, SCRichMessageType type, SCBoardEventData data) {
		final String path = getRichMediaFilepath(mediaUri, type.getDownloadType());
		final String userId = data != null ?  data.getManager().getFriendId() : null;
		SCDownloadManager.instance().startDownload(mediaUri, path, userId, type.getDownloadType(), _downloadListener, true, data);
	}
		
	/**
	 * Runs on its own thread. The friend data is parsed from the event's rich media key; if
	 * parsing fails, an Error event is posted and nothing else happens. Otherwise a Started event
	 * is posted, an invitation with the friend's name, email and the standard invite text is sent,
	 * and Finished or Error follows depending on the result. Any exception posts Error with no
	 * reference.
	 */
	private void handleFriendAction(final String mediaUri, SCRichMessageType type, final SCBoardEventData message) {
		new Thread() {
			public void run() {
				try {
					Out<Uri> ref = new Out<Uri>();
					
					SCFriendStruct fs = SCFriendStruct.create(message.getManager().getRichMediaKey(), ref);
					if(fs == null) {
						EventBus.getDefault().post(new SCDownloadEvent(mediaUri, SCDownloadType.Generic, ref.toString(), SCDownloadState.Error));
						return;
					}
					
					final SCDownloadType type = SCDownloadType.Generic;
					EventBus.getDefault().post(new SCDownloadEvent(mediaUri, type, ref.toString(), SCDownloadState.Started, message));
					
					SCInvitation invitation = new SCInvitation(fs.name, null, fs.email, EmailIntentUtil.getInviteEmailText(C2CallSdk.context()));
					boolean success =  C2CallServiceMediator.getInstance().inviteFriend(invitation, true);
					
					if(success) {
						EventBus.getDefault().post(new SCDownloadEvent(mediaUri, type, ref.toString(), SCDownloadState.Finished, message));
					}
					else {
						EventBus.getDefault().post(new SCDownloadEvent(mediaUri, type, ref.toString(), SCDownloadState.Error));
					}
				}
				catch(Exception ex) {
					ex.printStackTrace();
					EventBus.getDefault().post(new SCDownloadEvent(mediaUri, SCDownloadType.Generic, null, SCDownloadState.Error));					
				}
			}
		}.start();
	}

	/**
	 * Like loadFile, true only means the thread that queues the incoming worker was started.
	 */
	private boolean internalLoadIncomingMessage(final String message, final SCBoardEventData data, final SCRichMessageType type) {
		try {
			new Thread() {
				@Override
				public void run() {
					SCRichMessageIncomingWorker worker = new SCRichMessageIncomingWorker(SCRichMessagingManager.this, message, type, data);
					_incomingExecutor.execute(worker);
				}
			}.start();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same as the variant below with no public key.
	 */
	public void sendRichMessage(String userid, String xcallerid, String mediaFilePath, AwsBucket bucket, SCBoardEventData data, boolean threaded) {
		sendRichMessage(userid, xcallerid, mediaFilePath, bucket, data, (String)null, threaded);
	}

	/**
	 * When a board event is given, the worker reuses it as the message and takes the key from its
	 * media type and key pair. No message text or listener is attached. An empty path returns with
	 * nothing sent.
	 */
	public void sendRichMessage(String userid, String xcallerid, String mediaFilePath, AwsBucket bucket, SCBoardEventData data, String publicKey, boolean threaded) {
				
		if(StringUtil2.isEmpty(mediaFilePath))
			return;
		
		SCRichMessageOutgoingWorker worker = new SCRichMessageOutgoingWorker(SCRichMessagingManager.this, new String[] {userid}, xcallerid, mediaFilePath, bucket, null);
		worker.setPublicKey(publicKey);
		if(data != null) {
			worker.setPredefinedMessage(data);
			StringPair sp = data.getManager().getMediaTypeAndKey();
			if(sp != null) {
				worker.setPredefinedKey(sp.second());
			}
		}
		
		Ln.d("fc_tmp", "SCRichMessagingManager.sendRichMessage() - threaded: %b, thisThread: %s, mainThread: %s", threaded, Thread.currentThread(), Looper.getMainLooper().getThread());
		if(threaded) {				
			_outgoingExecutor.execute(worker);			
		}
		else {
			worker.run();
		}



	}

	/**
	 * True when at least one vCard is reported as sent.
	 */
	public boolean sendVCard(String userid, String xcallerid, String vcard, String messageText, String publicKey, boolean threaded) {
		return sendVCard(userid, xcallerid, new String[] {vcard}, messageText, publicKey, threaded) > 0;
	}


	public int sendVCard(final String userid, final String xcallerid, final String[] VCards, String messageText, boolean threaded) {
		return sendVCard(userid, xcallerid, VCards, messageText, (String)null, threaded);
	}
	
	/**
	 * A null or empty array returns 0. Each vCard goes through SCCoreFacade, encrypted with
	 * publicKey when that is non-empty. In threaded mode the array length is returned at once; run
	 * inline, the return is the number of vCards whose send reported success.
	 */
	public int sendVCard(final String userid, final String xcallerid, final String[] vcards, String messageText, final String publicKey, boolean threaded) {
		if(vcards == null || vcards.length == 0)
			return 0;
		
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				for(String vcard : vcards) {
					C2CallServiceMediator.getInstance().sendMessage(userid, xcallerid, vcard, false, false, null, null, true);
				}
				
			}
		};
		
		if(threaded) {
			Thread t = new Thread(runnable) {
				@Override
				public void run() {
					for(String vcard : vcards) {
						if(StringUtil2.isEmpty(publicKey)) {
							SCCoreFacade.instance().sendMessage(userid, xcallerid, vcard);
						}
						else {
							SCCoreFacade.instance().sendEncrpytedMessage(C2CallSdk.context(), userid, xcallerid, vcard, publicKey);							
						}
					}
				}
			};
			t.start();
			return vcards.length;
		}
		else {
			int count = 0;
			for (String vcard : vcards) {
				boolean success = false;
				if(StringUtil2.isEmpty(publicKey)) {
					success= SCCoreFacade.instance().sendMessage(userid, xcallerid, vcard);
				}
				else {
					success= SCCoreFacade.instance().sendEncrpytedMessage(C2CallSdk.context(), userid, xcallerid, vcard, publicKey);							
				}
			
				if(success) 
					count++;
			}
			return count;
		}
	}

	/**
	 * Returns -100 when the storage handler is unavailable, and -101 when the rich message feature
	 * is off, a check the user image bucket skips. Threaded work is queued and returns 0 at once;
	 * inline work returns worker.getError(), where the callers here treat 0 as success.
	 */
	public int upload(final String[] userids, final String xcallerid, final String filePath, final AwsBucket bucket, String messageText, final boolean base64, boolean threaded) {

		Ln.d("fc_tmp", "SCRichMessagingManager.upload() - bucket: %s, path: %s", bucket, filePath);

		if(!AwsHandler.isAvailable("SCRichMessagingManager.upload"))
			return -100;
		
		if(bucket != AwsBucket.UserImage) {
			if(!AffiliateManager.getInstance().checkFeature(AppUse.USE_RICHMESSAGE))
				return -101;
		}
		

		final SCRichMessageOutgoingWorker worker = new SCRichMessageOutgoingWorker(this, userids, xcallerid, filePath, bucket, messageText, null);

		if(threaded) {				
			_outgoingExecutor.execute(worker);
			return 0;
		}
		else {			
			worker.run();
			return worker.getError();
		}
	}


	/**
	 * The file name comes from the host of the key. Wrapping in File normalises separators, so
	 * "/media//a.jpg/" becomes "/media/a.jpg".
	 */
	public static String getRichMediaFilepath(final String mediaKey, final SCDownloadType type) {
		String path = MediaUtil.getMediaPath(type, UriUtils.getUriHost(mediaKey));
		if(path == null)
			return null;
		else
			return new File(path).getPath();
	}
	
	/**
	 * Created when the class loads, so instance() never returns null.
	 */
	private static final SCRichMessagingManager sharedInstance = new SCRichMessagingManager();
	/**
	 * Static, so every instance shares one URL cache; entries stay until replaced.
	 */
	private static final ConcurrentHashMap<String, String> mediaUrlMap = new ConcurrentHashMap<String, String>();
	/**
	 * Holds the fetch time in milliseconds for each URL in mediaUrlMap.
	 */
	private static final ConcurrentHashMap<String, Long> mediaTimeStampMap = new ConcurrentHashMap<String, Long>();
	/**
	 * At most four incoming workers run at once; further tasks wait in the queue.
	 */
	private final ExecutorService _incomingExecutor = Executors.newFixedThreadPool(4);
	/**
	 * Outgoing uploads and messages share these ten threads.
	 */
	private final ExecutorService _outgoingExecutor = Executors.newFixedThreadPool(10);
	/**
	 * Bound to this instance and handed to every download started by handleDownloadAction.
	 */
	private final SCDownloadListener _downloadListener = new SCDownloadListener(this);

	public static SCRichMessagingManager instance() {
		return sharedInstance;
	}
}
