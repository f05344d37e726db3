/*
 * Wraps a Facebook client for the SDK: authorize runs login and saves the values of _facebook.b()
 * and _facebook.a() into GlobalPrefs, and later requests go through _facebookRunner with the inner
 * listener classes. getMe, getFriends and feedUser block the caller. Each sets its SimpleLock to
 * true, starts an asynchronous request, and then waits with a timeout until the matching listener
 * stores the parsed reply and sets the lock back to false. Parsed profile and friends replies are
 * cached in _me and _friends and fetched again only while null or when forced. Photo and media
 * uploads do not wait, and their outcome is only logged.
 */
package com.belmevia.sdk.thirdparty.facebook;

import a.c.a.a_2;
import a.c.a.b;
import a.c.a.c;
import a.c.a.d;
import a.c.a.f;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.prefs.GlobalPrefs;
import com.belmevia.sdk.lib.util.device.BitmapExtra;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.richmessage.SCBaseRichMessageSendObject;
import com.belmevia.sdk.pub.richmessage.SCMediaSendObject;
import com.belmevia.sdk.pub.util.SimpleLock;
import com.belmevia.sdk.thirdparty.fbconnect.FBExtra;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookWorker {

	private static String __appId = "YOUR_FACEBOOK_APP_ID";
	private final c _facebook = new c(__appId);
	/**
	 * Each lock pairs one blocking getter with one listener, and the listener's finally block is
	 * what releases the waiting caller.
	 */
	private final SimpleLock _meLock = new SimpleLock(true);
	private final SimpleLock _friendsLock = new SimpleLock(true);
	private final SimpleLock _feedLock = new SimpleLock(true);
	/**
	 * A null here means the profile was never fetched, or the last fetch failed or timed out.
	 */
	private JSONObject _me;
	private JSONObject _friends;
	private final a_2 _facebookRunner = new a_2(_facebook);
	private c.b _authListener;

	public FacebookWorker() {

	}
	
	/**
	 * The wrapper saves the token values before forwarding onComplete, so the caller's listener
	 * already sees them in GlobalPrefs; a null listener is allowed and only disables forwarding.
	 */
	public void authorize(Activity activity, final c.b listener) {
		
		
		_facebook.a(activity, new String[] {"email"}, new c.b() {
			
			@Override
			public void onFacebookError(d arg0) {
				Ln.d("fc_fb", "facebook - onFacebookError() - error: %s", arg0);
				if(listener != null)
					listener.onFacebookError(arg0);
			}
			
			@Override
			public void onError(b arg0) {
				Ln.d("fc_fb", "facebook - onError() - error: %s", arg0);
				if(listener != null)
					listener.onError(arg0);
			}
			
			@Override
			public void onComplete(Bundle arg0) {
				Ln.d("fc_fb", "facebook - onComplete() - %s / %d", _facebook.b(), _facebook.a());
				GlobalPrefs.getInstance().putString("sc_facebook_token", _facebook.b());
				GlobalPrefs.getInstance().putLong("sc_facebook_token_expires", _facebook.a());
				if(listener != null)
					listener.onComplete(arg0);
			}
			
			@Override
			public void onCancel() {
				Ln.d("fc_fb", "facebook - onCancel()");
				if(listener != null)
					listener.onCancel();
				
			}
		});
	}
	
	/**
	 * Passes the activity-result values unchanged to _facebook.a(int, int, Intent).
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		_facebook.a(requestCode,  resultCode,  data);
	}
	

	
	/**
	 * Each of the four getters below goes through getMe, so while _me stays null every one retries
	 * the fetch and can block up to 15 s, up to 60 s in total; the password is a fresh random id.
	 */
	public SCRegistrationData generateRegistrationData() {
		
		String password = StringUtil2.randomId();
		
		SCRegistrationData data = 
				new SCRegistrationData(
						getFirstName()
						, getLastName()
						, null
						, getEmail()
						, password
						, null
						, getId()
						);
		
		return data;
	}

	public boolean isMale() {
		String gender = getMeField("gender");
		return gender != null && gender.equals("male");
	}
	public String getFirstName() {
		return getMeField("first_name");
	}
	public String getLastName() {
		return getMeField("last_name");
	}
	public String getId() {
		return getMeField("id");
	}

	public String getEmail() {
		return getMeField("email");
	}
	
	/**
	 * A missing key makes getString throw, which is caught, so absent fields and a missing profile
	 * both give null.
	 */
	public String getMeField(String field) {
		JSONObject me = getMe();
		if(me == null)
			return null;
		try {
			return me.getString(field);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return null;
	}
	public JSONObject getMe() {
		// The lock is raised before the request starts so that a fast reply cannot clear it before
		// the wait begins; after waitUntilFalse(15000L) whatever _me holds is returned, possibly
		// still null.
		if(_me==null) {
			_meLock.setValue(true);
			_facebookRunner.a("me", new MeRequestListener());
			_meLock.waitUntilFalse(15000L);
		}
		
		return _me;
	}

	/**
	 * With force set, the friends list is fetched again even when cached; the method waits up to
	 * 20 s for the reply.
	 */
	public JSONArray getFriends(boolean force) {
		try {
			if(_friends == null || force) {
				_friendsLock.setValue(true);
				_facebookRunner.a("me/friends", new FriendsRequestListener());
				_friendsLock.waitUntilFalse(20000L);
			}
			// If no reply arrived or it failed to parse, _friends is null, the resulting exception
			// is caught, and null is returned.
			return _friends.getJSONArray("data");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;		
	}

	
	public String getAccessToken() {
		return _facebook.b();
	}
	
	/**
	 * Counts as expired only when b() is non-null and a() is zero or earlier than now; for
	 * example, a() == 0 gives true, while a null b() gives false whatever a() is.
	 */
	public boolean isSessionExpired() {
		return _facebook.b() != null && 
				(
						_facebook.a() < System.currentTimeMillis()
						|| _facebook.a() == 0
				);
	}
	
	/**
	 * Returns false only for an empty message; once feedMe has run it returns true whatever feedMe
	 * reported.
	 */
	public boolean postMessage(Context context, String msg) {
		Ln.d("fc_fb", "Facebookmanager.postMessage()");
		
		if(StringUtil2.isEmpty(msg))
			return false;

		Bundle params = FBExtra.getMessageBundle(context, msg);
		feedMe(params);
		return true;
	}
	
	
	public boolean postPhoto(byte[] data, String msg) {
		Ln.d("fc_fb", "Facebookmanager.postPhoto()");
		return postMedia("photos", data, msg);
	}
	
	/**
	 * Returns true as soon as the request is handed to _facebookRunner; success or failure reaches
	 * only UploadRequestListener, which just logs it.
	 */
	public boolean postMedia(String type, byte[] data, String message) {
		Ln.d("fc_fb", "Facebookmanager.postMedia() - %s / %s / %d", type, message, data != null ? data.length : 0);
		
		if(data == null) return false;
		
		Bundle params = new Bundle();
		params.putString("access_token", getAccessToken	());
		
		params.putString("message", message);
		params.putByteArray("source", data);
		
		_facebookRunner.a("me/" + type, params, "POST", new UploadRequestListener(), null);

		return true;
	}
	
	public boolean feedMe(Bundle params) {
		// True only when the listener recorded error 0, meaning the reply parsed within the 15 s
		// wait.
		return feedUser("me", params) == 0;
	}
	
	/**
	 * Returns -2 for an empty user; otherwise listener.error: 0 on success, -1 on a JSON failure,
	 * a failed request or no reply, or the code from e.a(). Blocks up to 15 s.
	 */
	public int feedUser(String user, Bundle params) {
		if(StringUtil2.isEmpty(user))
			return -2;
		
		String uri = user + "/feed";
		Ln.d("fc_fb", "feedUser() - " + user);
		// Set before the request starts so that a reply arriving quickly cannot have its release
		// overwritten, which would make the caller wait out the full timeout.
		_feedLock.setValue(true);
		FeedUserRequestListener listener = new FeedUserRequestListener();
		_facebookRunner.a(uri, params, "POST", listener, null);
		_feedLock.waitUntilFalse(15000L);
		return listener.error;
	}

	/**
	 * Runs the post synchronously on the calling thread and reports nothing back; a null, empty or
	 * "false" reply and any exception are only logged.
	 */
	public void postOnFriendsWall(String message, String friendId, String originalMessage) {
		Ln.d("fc_fb", "postOnFriendsWall");
		String wallpostResult = null;
		try {
			if (getFacebook().c()) {
				_facebook.a(friendId);
				
				Bundle params = new Bundle();
				params.putString("message", message);
				params.putString("description", originalMessage);
				wallpostResult = _facebook.a(friendId
						+ "/feed", params, "POST");
				Ln.d("fc_fb", "FACEBOOK RESPONSE - %s", wallpostResult);

				if (wallpostResult == null || wallpostResult.equals("") || wallpostResult.equals("false")) {
					Ln.d("fc_fb", "Blank response");
				}
			} else {
				Ln.d("fc_fb", "sessionNOTValid");

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Ln.e("fc_fb", "* * * Error: postOnFriendsWall");
		}
		
		Ln.d("fc_fb", "postOnFriendsWall - done");
	}

	/**
	 * Fails when _facebook.c() is false or when there is neither text nor an object; text alone
	 * goes through postMessage.
	 */
	public boolean uploadRichMessage(Context context, String msg, SCBaseRichMessageSendObject object) {
		Ln.d("fc_fb", "Facebookmanager.uploadRichMessage() - %s / %s", msg, object);
		
		if(!_facebook.c()) {
			Ln.d("fc_fb", "* * * Warning: Facebookmanager.postOnFriendsWall() - Session is not valid!");
			return false;
		}
		
		if(StringUtil2.isEmpty(msg) && object == null) {
			Ln.d("fc_fb", "* * * Warning: Facebookmanager.postOnFriendsWall() - nothing to send!");
			return false;
		}
		
		if(object == null) {
			postMessage(context, msg);
			return true;
		}
		
		try {
			// type 3 is posted as a scaled-down photo
			if(object.type == 3) {
				// The cast and the 640x480 bitmap load can throw, and that exception yields false;
				// any type other than 3 posts nothing and still returns true.
				postPhoto(BitmapExtra.toByteArray(BitmapExtra.loadScaledBitmap(((SCMediaSendObject) object).path, 640, 480)), msg);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	
	public class FriendsRequestListener extends BaseRequestListener {

		@Override
		public void onComplete(String response, Object state) {

			try {
				// Cleared first so that a failed parse leaves null rather than the previous list.
				_friends = null;
				Ln.d("fc_fb", "Response: %s", response.toString());
				_friends = f.b(response);
			} catch (JSONException e) {
				Ln.w("fc_fb", "JSON Error in response");
			} catch (d e) {
				Ln.w("fc_fb", "Facebook Error: %s"+e.getMessage());
			} finally {
				// The finally block runs on every outcome, so getFriends is always released, not
				// only after a successful parse.
				synchronized (_friendsLock) {
					_friendsLock.setValue(false);
				}
			}

		}

	}

	public class MeRequestListener extends BaseRequestListener {

		@Override
		public void onComplete(String response, Object state) {

			try {
				// Reset before parsing so that a failed reply leaves null and the next getMe call
				// fetches again.
				_me = null;
				Ln.d("fc_fb", "Response: %s", response.toString());
				_me = f.b(response);
			} catch (JSONException e) {
				Ln.w("fc_fb", "JSON Error in response");
			} catch (d e) {
				Ln.w("fc_fb", "Facebook Error: %s", e.getMessage());
			} finally {
				_meLock.setValue(false);
			}

		}

	}

	public class UploadRequestListener extends BaseRequestListener {

		@Override
		public void onComplete(String response, Object state) {
			Ln.d("fc_fb", "+ + + UploadRequestListener.onCompleate");
		}

		@Override
		public void onFacebookError(d e, Object state) {
			Ln.e("fc_fb", "* * * Error:  UploadRequestListener.onError() - %s", e.toString());
		}
		
		
	}
	
	public class FeedUserRequestListener extends BaseRequestListener {
		public JSONObject result = null;
		public int error = -1;
		@Override
		public void onComplete(String respose, Object state) {
			Ln.d("fc_fb", "Feed user completed - %s", respose);
			try {
				// error becomes 0 only after f.b parses the reply; a d error supplies its own code
				// through e.a().
				result = f.b(respose);
				error = 0;
			} catch (d e) {
				e.printStackTrace();
				error = e.a();
			} catch (JSONException e) {
				e.printStackTrace();
				error = -1;
			} finally {
				// release the waiting caller only after the error code is set
				_feedLock.setValue(false);
			}

		}
	}
	
	
	/**
	 * Returns the same instance the worker uses, so calls made on it share this worker's session.
	 */
	public c getFacebook() {
		return _facebook;
	}
	
}
