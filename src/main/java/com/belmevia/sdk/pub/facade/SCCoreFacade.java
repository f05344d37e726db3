package com.belmevia.sdk.pub.facade;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.util.Log;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.tunnel.AndroidUDPTunnelConnection;
import com.belmevia.sdk.R;
import com.belmevia.sdk.affiliate.AffiliateManager;
import com.belmevia.sdk.affiliate2.AccountType;
import com.belmevia.sdk.affiliate2.Feature;
import com.belmevia.sdk.call.CallManager;
import com.belmevia.sdk.call.events.MissedCallManager;
import com.belmevia.sdk.audio.codec.CodecType;
import com.belmevia.sdk.phone.NumberFormat2;
import com.belmevia.sdk.phone.PhoneNumberConverter;
import com.belmevia.sdk.phone.PhoneNumberLocator;
import com.belmevia.sdk.phone.number.country.CountryRegistry;
import com.belmevia.sdk.prefs.GlobalPrefs;
import com.belmevia.sdk.runtime.ConnectionGuard;
import com.belmevia.sdk.runtime.CurrencyManager;
import com.belmevia.sdk.runtime.ServiceManager;
import com.belmevia.sdk.runtime.TaskManager;
import com.belmevia.sdk.runtime.VisibilityObserver;
import com.belmevia.sdk.runtime.WakeupHandler;
import com.belmevia.sdk.ads.provider.base.MetaOfferProvider;
import com.belmevia.sdk.groupcall.GroupCallTracker;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.presence.PresenceProvider;
import com.belmevia.sdk.readreport.ReadReportHandler;
import com.belmevia.sdk.sip.SipConnectionHandler;
import com.belmevia.sdk.sip.SipMediator;
import com.belmevia.sdk.sip.AndroidSipHandler;
import com.belmevia.sdk.b.c.net.LoginManager;
import com.belmevia.sdk.lib.util.Xml;
import com.belmevia.sdk.lib.util.billing.BillingConverter;
import com.belmevia.sdk.lib.util.device.ContactExtra;
import com.belmevia.sdk.lib.util.device.ContactHasher;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.lib.util.device.PreferenceUtil;
import com.belmevia.sdk.lib.util.device.RegistrationValidator;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.broadcast.RegistrationGuard;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.client.APIResponse;
import com.belmevia.sdk.pub.client.C2CallSessionHandler;
import com.belmevia.sdk.pub.common.SCBroadcast;
import com.belmevia.sdk.pub.common.SCBroadcastList;
import com.belmevia.sdk.pub.common.SCCallStatus;
import com.belmevia.sdk.pub.common.SCCredentials;
import com.belmevia.sdk.pub.common.SCCredit;
import com.belmevia.sdk.pub.common.SCCurrency;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.common.SCGroupCall;
import com.belmevia.sdk.pub.common.SCInvitedList;
import com.belmevia.sdk.pub.common.SCMoneyAmount;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.common.SCPhoneNumberLocation;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.common.SCRewardList;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.IAdvertisingIdProvider;
import com.belmevia.sdk.pub.core.IServiceListener;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.core.SCVisibilityManager;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.data.SCSecureMessageData;
import com.belmevia.sdk.pub.db.data.SCTimelineEventData;
import com.belmevia.sdk.pub.db.data.SCUserData;
import com.belmevia.sdk.pub.db.datamanager.SCLikeManager;
import com.belmevia.sdk.pub.db.util.board.BoardDeleteHandler;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.events.SCBaseEvent;
import com.belmevia.sdk.pub.eventbus.events.SCCallEvent;
import com.belmevia.sdk.pub.eventbus.events.SCCreditUpdateEvent;
import com.belmevia.sdk.pub.eventbus.events.SCFriendsUpdateEvent;
import com.belmevia.sdk.pub.eventbus.events.SCIgnoredFriendsUpdateEvent;
import com.belmevia.sdk.pub.eventbus.events.SCLogoutEvent;
import com.belmevia.sdk.pub.eventbus.events.SCStatusChangeEvent;
import com.belmevia.sdk.pub.gui.core.common.SCDtmfButtonType;
import com.belmevia.sdk.pub.richmessage.IDownloadListener;
import com.belmevia.sdk.pub.richmessage.SCBaseRichMessageSendObject;
import com.belmevia.sdk.pub.richmessage.SCFriendSendObject;
import com.belmevia.sdk.pub.richmessage.SCGooglePlaceSendObject;
import com.belmevia.sdk.pub.richmessage.SCLocationSendObject;
import com.belmevia.sdk.pub.richmessage.SCMediaSendObject;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.storage.SCImageLoader;
import com.belmevia.sdk.pub.util.Out;
import com.belmevia.sdk.pub.util.SCCountry;
import com.belmevia.sdk.pub.util.SCResourceUtil;
import com.belmevia.sdk.pub.util.SimpleLock;
import com.belmevia.sdk.pub.util.Validate;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;
import com.belmevia.sdk.thirdparty.facebook.FacebookManager;
import com.belmevia.sdk.thirdparty.fcm.C2CallFCMRegistrar;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SCCoreFacade {

	// /////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Static
	//
	private static SCCoreFacade __instance = new SCCoreFacade();

	public static void enableStartStopServices(boolean enable) {
		SCVisibilityManager.instance().enableStartStopServices(enable);
	}

    public static SCFriendData getFriendByEmail(String email) {

        List<SCFriendData> friends = null;

        try {
            friends = SCFriendData.dao().queryForEq("email", email);
        }
        catch(Exception e) {
            e.printStackTrace();
            return null;
        }

        // The first match is returned when several friends share the email. A query failure and no
        // match both give null.
        if(friends != null && !friends.isEmpty()) {
            return friends.get(0);
        }

        return null;
    }


    public static SCCoreFacade instance() {
		return __instance;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Fields
	//
	private SCCoreFacade() {
	}

	/**
	 * A single thread serves sendEvent, so events go out in order and never run in parallel.
	 */
	private final ExecutorService _eventExecutor = Executors.newSingleThreadExecutor();

	// cache of user infos already fetched from the server
	private ConcurrentHashMap<String, SCFriendData> userInfoMap = new ConcurrentHashMap<String, SCFriendData>();

	/**
	 * Adds service connection listener Service connection listener needs to be
	 * added in order to work with service
	 */
	public void addServiceConnectionListener(IServiceListener listener) {
		C2CallServiceMediator.getInstance().addConnectionListener(listener);
	}

	/**
	 * Removes the service connection listener.
	 */
	public boolean removeServiceConnectionListener(IServiceListener listener) {
		return C2CallServiceMediator.getInstance().removeBroadcastListener(listener);
	}

	/**
	 * Starts the services.
	 */
	public void startServices(Context context) {
		ServiceManager.getInstance().startServices(C2CallSdk.context());
	}

	/**
	 * Stops the services.
	 */
	public void stopServices(Context context) {
		ServiceManager.getInstance().stopServices(RegistrationGuard.DEFAULT_REGISTRATION_INTERVAL);
	}

	/**
	 * Trys to autologin the user using stored credentials.
	 * @param context The android context to be used
	 * @return result code
	 */
	public int autoLoginIfPossible(Context context, boolean clearAutoLogin) {
		return autoLoginIfPossible(context, clearAutoLogin, true);
	}

    public int autoLoginIfPossible(Context context, boolean clearAutoLogin, boolean doRetry) {
        Ln.d("fc_session", "SCCoreFacade.autoLoginIfPossible: force = " + doRetry);

        // The first argument is inverted: clearAutoLogin = true passes false. A retry is forced
        // whenever the client is not online, even if doRetry is false. For example, doRetry =
        // false while offline still passes true.
        return ServiceManager.getInstance().autoLoginIfPossible(context, !clearAutoLogin, true, (doRetry || !isOnline()));
    }

	/**
	 * Login User
	 * 
	 * @throws IllegalArgumentException if userName or password is not set (null, blank)
	 */
	public int login(String userName, String password) throws IllegalArgumentException {
		return login(userName, password, true);
	}

	/**
	 * Login User
	 * 
	 * @throws IllegalArgumentException if userName or password is not set (null, blank)
	 */
	public int login(String userName, String password, boolean clearAutoLogin) throws IllegalArgumentException {
		// Pending tasks are cleared before every login attempt.
		TaskManager.getInstance().clear();
		// A user name that starts with "+" and contains no "@" is treated as a phone number. It is
		// swapped for the user name stored by a number registration. The stored password is used
		// only when the caller gave none.
		if (userName.startsWith("+") && userName.indexOf("@") < 0) {
			// The stored credentials are read from the application context held by C2CallSdk.
			SCCredentials creds = GlobalPrefs.getNumberRegCredentials(C2CallSdk.instance().getContext(), userName);
			userName = creds.username;
			if (StringUtil2.isEmpty(password))
				password = creds.password;
		}

		Validate.notEmpty(userName, "parameter 'userName' must not be empty");
		Validate.notEmpty(password, "parameter 'password' must not be empty");

		if (StringUtil2.isEmpty(userName) || StringUtil2.isEmpty(password)) {
			return 2;

		} else {
			return LoginManager.getInstance().login(C2CallSdk.context(), userName, password, clearAutoLogin, null);
		}

	}

	/**
	 * Checks if user auto login is possible or not.
	 * @return true if user auto login is possible otherwise false
	 */
	public boolean isAutoLoginPossible() {
		return ServiceManager.getInstance().hasSavedCredentials();
	}

	/**
	 * Returns the stored credentials for auto login.
	 * 
	 * @return SCCredentials
	 */
	public SCCredentials getAutoLoginCredentials() {
		String userName = getEmailForAutoLogin();
		String password = getPasswordForAutoLogin();
		// Returns null when either stored value is empty.
		if (StringUtil2.anyEmpty(userName, new String[] { password }))
			return null;
		return new SCCredentials(userName, password);
	}

	public String getEmailForAutoLogin() {
		return GlobalPrefs.getInstance().getString("sc_login_email", "");
	}

	public String getPasswordForAutoLogin() {
		return GlobalPrefs.getInstance().getString("sc_login_password", "");
	}

	public boolean changePassword(String password) {
		return C2CallServiceMediator.getInstance().changePassword(password);
	}

	public boolean checkExistingUser(String userName) {
		return C2CallServiceMediator.getInstance().checkExistingUser(userName);
	}

	/**
	 * checks if the user is logged in and the connection to the server is available
	 * 
	 * @return true if the user is logged in and the connection is up and running, false otherwise
	 */
	public boolean isOnline() {
		boolean isStatusOnline 		= ConnectionGuard.getInstance().isOnline();
		boolean isSipOnline 		= isSipConnectionActive();
		boolean isServiceInitialized= C2CallServiceMediator.getInstance().isInitialized();		
		boolean wasLoginSuccessful 	= C2CallServiceMediator.getInstance().isLoggedIn();
		boolean isSessionValid		= C2CallSessionHandler.instance().isSessionValid();
		// wasLoginSuccessful is only logged. The online result needs the connection status, the
		// service initialization, a valid session and SIP all to be true.
		boolean isOnline			=  isStatusOnline && isServiceInitialized  && isSessionValid && isSipOnline;
		
				
		
		Ln.d("fc_tmp", "SCCoreFacade.isOnline() - isStatusOnline: %b, isSipOnline: %b, isServiceInitialized: %b, wasLoginSuccessful: %b, isSessionValid: %b -> %b",
				isStatusOnline, 
				isSipOnline,
				isServiceInitialized,
				wasLoginSuccessful,
				isSessionValid,
				isOnline);
		
		return isOnline;
	}
	
	
	public boolean isSessionValid() {
		return C2CallSessionHandler.instance().isSessionValid();
	}

	/**
	 * checks if the SIP connection to the server is available
	 * 
	 * @return true if the connection is up and running, 
	 *         false if the connection is not available
	 */
	public boolean isSipConnectionActive() {
		return SipConnectionHandler.getInstance().isOnline();
	}
	
	public boolean isTunnelConnectionActive() {
	    // The tunnel instance may be null. In that case the tunnel counts as not connected.
	    final AndroidUDPTunnelConnection tunnelConnection = AndroidUDPTunnelConnection.Companion.instance();
        return tunnelConnection != null && tunnelConnection.isConnected();
	}

    public boolean isConnectedToService() {
        return C2CallServiceMediator.getInstance().isConnected();
    }

    public boolean isVisible() {
        return VisibilityObserver.getInstance().isInForeground();
    }

    /**
	 * checks if a call is running
	 * 
	 * @return true if a call is running, false if no current call
	 */
	public boolean isCallRunning() {
		return C2CallServiceMediator.getInstance().isCallRunning();
	}

	/**
	 * call an user with userId. it returns true if call could be triggered
	 * @return true if call was successfully triggered
	 * @throws IllegalArgumentException if parameter id is not set (blank, null)
	 */
	public boolean call(String userId, boolean isVideoCall, boolean isMeetingCall) throws IllegalArgumentException {
		return call(userId, null, isVideoCall, isMeetingCall);
	}

	private boolean callInit = false;
	
	public boolean call(String userId, String meetingId, boolean isVideoCall, boolean isMeetingCall) throws IllegalArgumentException {
		// callInit ensures only one call() is being set up at a time. A concurrent second caller
		// returns false immediately instead of waiting. The flag is cleared in the finally block
		// below on every path out of the try.
		synchronized (this) {
			if (callInit) {
				Ln.d("fc_call", "SCCoreFacade:call - Call already inititiated!");
				return false;
			}
			callInit = true;
		}
		try {
			if (C2CallServiceMediator.getInstance().isCallRunning()) {
				// Current Call already running!
				Ln.d("fc_call", "SCCoreFacade:call - Call already running!");
				return false;
			}

			Validate.notEmpty(userId, "parameter 'to' must not be empty");

			final CodecType[] codecs;
			
			// Video calls are placed with the default codec set and audio calls with the preferred
			// codec set. A null array leaves the current SIP codecs unchanged.
			if(isVideoCall) {
			    codecs = PreferenceUtil.getDefaultCodecs();
            }
			else {
			    codecs = PreferenceUtil.getPreferredCodecs();
            }
			
			if(codecs != null) {
			    AndroidSipHandler.setCodecs(codecs);
            }

            C2CallServiceMediator.getInstance().invite(userId, meetingId, isVideoCall, isMeetingCall);

            // After the call request is issued, the SIP handler is put back on the preferred
            // codecs, so later calls start from that set again.
            final CodecType[] defaultCodecs = PreferenceUtil.getPreferredCodecs();
			
            AndroidSipHandler.setCodecs(defaultCodecs);
		} catch (Exception e) {
			return false;
		} finally {
			synchronized (this) {
				callInit = false;
			}
		}

		return true;
	}
	
	
	public void rawCall(Context context, String number, boolean hasCallIntent, boolean hasCallbackIntent) {
		CallManager.getInstance().rawCall(context, number, hasCallIntent, hasCallbackIntent);
	}

	/**
	 * hangup current call
	 */
	public void hangup() throws IllegalStateException {
		// Exceptions from hangup are printed and not rethrown.
		try {
			C2CallServiceMediator.getInstance().endCall();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the user id if caller is set otherwise null.
	 * 
	 * @return Caller is set then user id otherwise null
	 */
	public String getInterlocutor() {
		SCCallEvent evt = EventBus.getDefault().getStickyEvent(SCCallEvent.class);

		return evt != null ? evt.getUserid() : null;
	}

	/**
	 * returns the current call status if a call is running otherwise returns null
	 * 
	 * @return the current SCCallStatus id call is running otherwise null
	 */
	public SCCallStatus getCallStatus() {
		SCCallEvent evt = EventBus.getDefault().getStickyEvent(SCCallEvent.class);

		return evt != null ? evt.getStatus() : null;
	}

	/**
	 * Stops the call indication and answers the incoming call.
	 * 
	 * @return true if the answer could be sent
	 */
	public boolean takeCall(boolean wantToTalk) throws IllegalStateException {

		// Call indication is stopped before the SIP handler is checked. The ringing ends even when
		// the answer cannot be sent.
		SCMediaFacade.instance().stopCallIndication(C2CallSdk.context());

		if (SipMediator.getSipHandler() == null) {
			Log.e(SCCoreFacade.class.getSimpleName(), "SipMediator is not initialized");
			return false;
		}
		try {
			// Missed calls are cleared before the OK is sent, including when sending then fails.
			MissedCallManager.getInstance().clear();
			return SipMediator.getSipHandler().sendInviteOK(wantToTalk);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Sends a DTMF tone to all participants
	 * @param dtmf
	 * @return
	 */
	public boolean sendDTMF(SCDtmfButtonType dtmf) {
		return C2CallServiceMediator.getInstance().sendDTMF(dtmf.value());
	}

	public boolean updateCredit() {
		C2CallServiceMediator.getInstance().refreshUserCredit();
		return true;
	}
	
	/**
	 * Returns the last known credit of the user.
	 * 
	 * @return the credit or null if not known
	 */
	public SCCredit getCredit() {
		// Returns null when no credit event has been posted since start or since logout cleared
		// the sticky events.
		try {
			final SCCreditUpdateEvent evt = EventBus.getDefault().getStickyEvent(SCCreditUpdateEvent.class);
			return evt != null ? evt.getValue() : null;

		} catch(Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * redeem a voucher
	 * 
	 * @return true if the voucher was redeemed
	 */
	public boolean redeemVoucher(String voucherCode) {
		try {
			return C2CallServiceMediator.getInstance().redeemVoucher(voucherCode);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	public boolean updateBoard() {
		C2CallServiceMediator.getInstance().refreshCallHistory(false, 30);
		C2CallServiceMediator.getInstance().refreshMsgHistory(true, false, 30);

		return true;
	}

	/**
	 * update friend list
	 * 
	 * @return true
	 */
	public boolean updateFriendList() {
		C2CallServiceMediator.getInstance().refreshFriends();
		return true;
	}
	
	
	public boolean updateFriendGroup(SCFriendGroup group) {
	    Validate.notNull(group);
	    return C2CallServiceMediator.getInstance().updateGroup(group.getId(), group.toXml());
    }
	
	
	/**
	 * Blocks invite with the specified invite id 
	 */
	public boolean blockInviteForId(int id) {
		return C2CallServiceMediator.getInstance().blockInviteForId(id);
	}



	/**
	 * Confirms an invite for the friendship request with the specified invite id
	 */
	public boolean confirmInviteForId(int id) {
		return C2CallServiceMediator.getInstance().confirmInviteForId(id);
	}
	
	/**
	 * Revokes a not yet opened invitation
	 * @param id : id of the invitation to be revoked
	 * @return 
	 */
	public boolean revokeInviteForId(int id) {
	    return C2CallServiceMediator.getInstance().revokeInviteForId(id);
	}
	
	/**
	 * 
	 * @return the open invitations
	 */
	public SCInvitedList listOpenInvitations() {
		return C2CallServiceMediator.getInstance().getOpenInvitations();
	}

	/**
	 * 
	 * @return the requested invitations
	 */
	public SCInvitedList listRequestedInvitations() {
		return C2CallServiceMediator.getInstance().getRequestedInvitations();
	}
	
	/**
	 * Adds a new invite for an email
	 * 
	 * @return
	 */
	public boolean addInviteForEmail(String email, String message) {
		return C2CallServiceMediator.getInstance().addInviteForEmail(email, message);
	}

	/**
	 * add friend to user buddy list
	 * 
	 * @return true if friend is successfully added to friend list
	 */
	public boolean addFriend(String id) {
		return C2CallServiceMediator.getInstance().addFriend(id);
	}

	public boolean addFriends(List<String> emails) {
		// A null XML result returns false before anything is sent.
		String xml = ContactHasher.getHashedEmailsXml(emails);
		if(xml == null)
		    return false;
		return C2CallServiceMediator.getInstance().commitAddresses(xml);
	}

	/**
	 * Adds credit.
	 * 
	 * @return false if the account level does not allow it
	 */
	public boolean addCredit(int currency, SCCurrency curCode, String payer, String reference) {
		// Adding credit needs the AT_PRO account level. Without it, false is returned and no
		// request is sent.
		if (!AffiliateManager.getInstance().ensureAccountLevel(AccountType.AT_PRO, Feature.AddCredit)) {
			return false;
		}
		final C2CallServiceMediator mediator = C2CallServiceMediator.getInstance();
		return mediator.addCredit(
									currency, 
									curCode, 
									payer, 
									reference);
	}
	
	/**
	 * Adds credit Google Play.
	 * 
	 * @return
	 */
	public boolean addCreditGooglePlay(int currency, SCCurrency curCode, String apiVersion, String packageName, String productId, String purchaseToken, String purchaseData) {
		final C2CallServiceMediator mediator = C2CallServiceMediator.getInstance();
		return mediator.addCreditGooglePlay(
					currency, 
					curCode, 
					apiVersion, 
					packageName, 
					productId, 
					purchaseToken, 
					purchaseData);
	}

	/**
	 * Adds credit using a Braintree Payment method token. 
	 * 
	 * @param currency - the amount of credit to add
	 * @param curCode - the currency code (EUR, USD)
	 * @return true, if request to add credit is accepted
	 */
	public boolean addBrainTreeCredit(int currency, SCCurrency curCode, String nonce) {
		try {
			return C2CallServiceMediator.getInstance().addBrainTreeCredit(currency, curCode, nonce, "Android");	
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return false;
	}

	/**
	 * Get the Braintree token. 
	 * 
	 * @return Braintree token or null
	 */
	public String getBrainTreeToken() {
		try {
			return C2CallServiceMediator.getInstance().getBrainTreeToken();	
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
	}

	public void useInReplyTo(String id) {
		C2CallServiceMediator.getInstance().useInReplyTo(id);
	}

	/**
	 * send text message to user with user id
	 * 
	 * @return true if message was successfully sent 
	 * @param id the id of the user which should get the message, must not be blank
	 * @param text the body of the message to be sent, must not be blank
	 */
	public boolean sendMessage(String id, String text) {
		return sendMessage(id, null, text);
	}

	/**
	 * send text message to user with user id
	 * 
	 * @return true if message was successfully sent, false on invalid parameters or missing connection
	 * @param id the id of the user which should get the message, must not be blank
	 * @param messageId the id of the sent message
	 * @param text the body of the message to be sent, must not be blank
	 */
	public boolean sendMessage(String id, String messageId, String text) {
		try {
			Validate.notEmpty(id, "parameter 'to' must not be empty");
			Validate.notEmpty(text, "parameter 'message' must not be empty");
		} catch (Exception e) {
			return false;
		}
		// The SIP connection must be up. Otherwise the message is not sent and false is returned.
		// Empty id or text also return false instead of throwing.
		if (!isSipConnectionActive()) {
			Ln.w("fc_tmp",	"* * * Warning: SCCoreFacade.sendMessage() - sip connection is not alive -> unable to send message");
			return false;
		}
		return C2CallServiceMediator.getInstance().sendMessage(id, messageId, text);
	}

	/**
	 * send typing event to user with userId
	 * 
	 * @return true if typing event could be sent
	 * @throws IllegalArgumentException if receiver is null
	 * @param receiver id of the user which should get typing event
	 * @param threaded if true, the event is sent on a new thread
	 */
	public boolean sendTypingEvent(final String receiver, boolean threaded) {
		// The resource switch is checked first. When typing events are disabled, the method
		// returns false even for a null receiver.
		if (!SCResourceUtil.getBool(R.string.sc_enable_typing_events)) {
			Ln.w("fc_tmp", "* * * Warning: SCCoreFacade.sendTypingEvent() - typing events disabled by R.string.sc_enable_typing_events");
			return false;
		}
		Validate.notNull(receiver, "receiver must not be null");

		// The profile is looked up when the runnable runs, on the new thread if threaded is true.
		// A missing profile or empty id is logged and skipped, but the method has already returned
		// true.
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				final SCProfile profile = getProfile();
				if (profile == null) {
					Ln.w("fc_tmp", "* * * Warning: SCCoreFacade.sendTypingEvent() - profile not found");
					return;
				}
				final String userid = profile.getId();
				if (StringUtil2.isEmpty(userid)) {
					Ln.w("fc_tmp", "* * * Warning: SCCoreFacade.run() - userid is empty!");
					return;
				}
				C2CallServiceMediator.getInstance().sendTypingEvent(receiver, userid);
			}
		};

		if (threaded) {
			new Thread(runnable).start();
		} else {
			runnable.run();
		}
		return true;
	}

	public boolean sendReadReport(SCBoardEventData event, boolean threaded) {
		Validate.notNull(event, "event must not be null");
		Validate.notBlank(event.getId(), "event.id must not be blank");
		Validate.notBlank(event.getUserid(), "event.userid must not be blank");
		return ReadReportHandler.newInstance().onHandleReadReport(event, threaded);
	}

	/**
	 * deletes a timeline event
	 * @param messageId the id of the timeline event
	 * @return true if the timeline event was deleted 
	 */
	public boolean deleteTimeline(String messageId) {
		return C2CallServiceMediator.getInstance().deleteTimeline(messageId);
	}

	public boolean likeTimeline(String messageId) {
		return SCLikeManager.likeTimeline(messageId);
	}

	public boolean dislikeTimeline(String messageId) {
		return SCLikeManager.dislikeTimeline(messageId);
	}

	public int deleteCalls(List<String> ids) {
		return BoardDeleteHandler.instance().deleteCalls(ids);
	}

	public int deleteMessages(List<String> ids) {
		return BoardDeleteHandler.instance().deleteMessages(ids);
	}

	public boolean reportAbusingContent(String userId, String messageId, String reason) {
		return C2CallServiceMediator.getInstance().reportAbusingContent(userId, messageId, reason);
	}

	/**
	 * write a timeline event
	 * @param text the body of the timeline event
	 * @return unique Id for the created timeline event, or null if it was unable to create
	 */
	public String writeTimeline(String text, String lat, String lon, String placeId, String imgUrl, int h, int w, ArrayList<String> recs, HashMap<String, String> hashTagData) {
		SCProfile profile = getProfile();
		if (profile == null) {
			Ln.w("fc_tmp", "* * * Warning: SCCoreFacade.writeTimeline() - profile is null!");
			return null;
		}
		String userid = profile.getId();
		APIResponse resp = C2CallServiceMediator.getInstance().writeTimeline(text, userid, lat, lon, placeId, imgUrl, h, w, recs, hashTagData);
		if(resp == null ) {
			return null; 
		}
		else {
			return resp.getInfo("MsgId");
		}
	}

	/**
	 * retrieve a list of SCTimelineEventData objects
	 *  
	 * @param size the size of the list which should be created.
	 * @return list of timeline events
	 */
	public List<SCTimelineEventData> getTimeline(long size) {
		return C2CallServiceMediator.getInstance().getTimeline(size, null);
	}

	/**
	 * update the timeline
	 * @param size number of timeline events which should be loaded
	 */
	public void updateTimeline(long size) {
		C2CallServiceMediator.getInstance().refreshTimeline(size);
	}

	/**
	 * sends an event to a user on a background executor
	 * @param userid the user which should receive the event
	 * @param eventName the name of the event
	 * @param parmeters the event parameters
	 * @return always true
	 */
	public boolean sendEvent(final String userid, final String eventName, final String parmeters) {
		// The single-thread executor sends events one at a time in submission order. The return
		// value does not reflect whether sending worked.
		_eventExecutor.execute(new Runnable() {
			@Override
			public void run() {
				C2CallServiceMediator.getInstance().sendSCEvent(userid, eventName, parmeters);
			}			
		});
		return true;
	}
	
	/**
	 * reports a list of invited users
	 * @param userIds the list of invited users
	 */
	public void reportInvitedFriends(List<String> userIds) {
		C2CallServiceMediator.getInstance().reportInvitedFriends(userIds);
	}

	/**
	 * Requests a web callback for a number.
	 * 
	 * @return
	 */
	public String requestWebCallbackForNumber(String extNumber, String address) {
		return C2CallServiceMediator.getInstance().requestWebCallbackForNumber(extNumber, address);
	}
	
	/**
	 * Cancel a web callback for an extNumber.
	 * 
	 * @param extNumber
	 * 
	 * @return
	 */
	public boolean cancelWebCallback(String extNumber) {
		return C2CallServiceMediator.getInstance().cancelWebCallback(extNumber);
	}

	
	/** 
	 * @return List of countries, for which access numbers exist
	 */
	public List<String> getCountriesForAccessNumbers() {
		return C2CallServiceMediator.getInstance().getCountriesForAccessNumbers();
	}
	
	public <T> T getStickyEvent(Class<T> eventClass) {
		return EventBus.getDefault().getStickyEvent(eventClass);
	}
	
	public Map getTollfreeAccessNumbers() {
		return C2CallServiceMediator.getInstance().getTollfreeAccessNumbers();
	}
	
	public void postEvent(Object evt, boolean isSticky, Object ...params) {
		// Any event whose class lives in the same package as SCBaseEvent is rejected with
		// IllegalArgumentException. Events from other packages, including subclasses declared
		// elsewhere, are posted normally. A null evt fails with a NullPointerException here.
		if(evt.getClass().getPackage() == SCBaseEvent.class.getPackage()) {
			throw new IllegalArgumentException(String.format("Posting of internal events is not allowed. evt: %s, evt package: %s", evt, evt.getClass().getPackage()));
		}
		
		if(isSticky) {
			EventBus.getDefault().postSticky(evt, params);			
		}
		else {
			EventBus.getDefault().post(evt, params);
		}	
	}


	/* ---------------------------------------- Groups ---------------------------------------- */


	/** 
	 * 
	 * @return a group-link
	 */
	public String createGroupLink(String meetingId) {
		return C2CallServiceMediator.getInstance().createGroupLink(meetingId);
	}

    /**
     *
     * @param meetingId
     * @return MeetingInfo for MeetingId
     */
    public String getMeetingForMeetingId(String meetingId) {
        return C2CallServiceMediator.getInstance().getMeetingForMeetingId(meetingId);
    }

    /**
     *
     * @param groupId
     * @return MeetingId for groupId
     */
    public String getMeetingIdForMeetingGroup(String groupId) {
        return C2CallServiceMediator.getInstance().getMeetingIdForMeetingGroup(groupId);
    }

    /**
     *
     * @param groupId
     * @return true if group with groupId could be deleted, false otherwise
     */
    public boolean deleteGroup(String groupId) {
        return C2CallServiceMediator.getInstance().deleteGroup(groupId);
    }

    /**
     * join a group for a group-id
     * @param groupId
     * @return
     */
    public int joinGroup(String groupId) {
		return C2CallServiceMediator.getInstance().joinGroup(groupId);
	}
	
	
	/** 
	 * Deletes user from friends
	 * @param userId Id of user to be deleted
	 * @return
	 */
	public boolean deleteFriend(String userId) {
		return C2CallServiceMediator.getInstance().removeFriend(userId);
	}


	
    /**
     * Retrieves the price for a target number
     * @param targetNumber
     * @param currencyCode
     * @param countryDependent
     * @param isTollfree
     * @return the price or null if none could be retrieved
     */
    public SCMoneyAmount getPriceInfo(String targetNumber, SCCurrency currencyCode, boolean countryDependent, boolean isTollfree) {

        // A null server response gives null instead of a converted amount.
        String xmlResponse = C2CallServiceMediator.getInstance().getPriceOfNumber(targetNumber, currencyCode, countryDependent, isTollfree);
        return xmlResponse != null ? BillingConverter.fromXml(xmlResponse, currencyCode) : null;
    }

	// /////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Group messaging
	//
    
	public List<SCFriendData> getUpdatedFriendList(final long timeout) {
		// The lock starts as true and either friend update event sets it to false. The wait below
		// ends on the first such event or when the timeout runs out.
		final SimpleLock lock = new SimpleLock(true);
		final List<SCFriendData> friends = new ArrayList<SCFriendData>();
		
		// This Runnable is invoked directly with run(), not started on a thread. The caller's
		// thread therefore blocks for up to `timeout` while waiting for the update events.
		new Runnable() {
			@SCEventCallback(isSticky=false)
			private void onEvent(SCFriendsUpdateEvent evt) {
				Ln.d("fc_tmp", "SCCoreFacade.getUpdatedFriendList.onEvent() - evt: %s", evt);

				lock.setValue(false);
			}
			
			@SCEventCallback(isSticky=false)
			private void onEvent(SCIgnoredFriendsUpdateEvent evt) {
				Ln.d("fc_tmp", "SCCoreFacade.getUpdatedFriendList.onEvent() - evt: %s", evt);

				lock.setValue(false);
			}

			@Override
			public void run() {
				// The subscription is registered before updateFriendList is called, so an update
				// event that arrives quickly is not missed. It is removed in the finally block
				// even if the wait throws.
				subscribe(this);
				try {
					updateFriendList();
					boolean success = lock.waitUntilFalse(timeout);
					Ln.d("fc_tmp", "SCCoreFacade.getUpdatedFriendList() - success: %b", success);
				} catch(Exception ex) {
					ex.printStackTrace();
				} finally {
					unsubscribe(this);
				}
				
				// The local database is read whether or not the wait succeeded. On timeout the
				// result is whatever friends were stored before, and on a query failure the list
				// is empty.
				try {
					List<SCFriendData> myFriends = SCFriendData.dao().queryForAll();
					if(myFriends != null) {
						friends.addAll(myFriends);
					}
				} catch(SQLException e) {
					e.printStackTrace();
				}
				
			}
		}.run();
		
		return friends;
	}

	public void subscribe(Object subscriber) {
		EventBus.getDefault().register(subscriber, 0);
	}
	
	public void subscribe(Object subscriber, int priority) {
		// Integer.MAX_VALUE is lowered by one, so a subscriber registered through this facade gets
		// at most MAX_VALUE - 1. The single-argument form always uses priority 0.
		if(priority == Integer.MAX_VALUE) {
			priority--;
		}
		
		EventBus.getDefault().register(subscriber, priority);	
	}
	
	public void unsubscribe(Object subscriber) {
		EventBus.getDefault().unregister(subscriber);
	}

	/**
	 * Create a group with a list of given users
	 * 
	 * @param name name of the group
	 * @param ids list of user ids
	 * @return GroupId for the created group
	 */
    public String createGroup(String name, Collection<String> ids) {
		return createGroup(name, ids, null);
	}
	
	
	public String createGroup(String name, Collection<String> ids, Set<SCUserData> missingContacts) {

        // Group creation needs the AT_PRO account level. Without it, null is returned and no
        // request is sent.
        if (!AffiliateManager.getInstance().ensureAccountLevel(AccountType.AT_PRO, Feature.CreateGroup)) {
            return null;
        }
	    
		return C2CallServiceMediator.getInstance().createGroup(name, ids, missingContacts);
	}

    /**
     * 
     * @param context
     * @return SCCountry
     */
    public SCCountry getDefaultCountry(Context context) {
        return DeviceExtra.detectCountry(context, null);
    }
	
	/**
	 * Initializes the default currency for billing.
	 * @param defaultCurrency
	 */
	public void setDefaultCurrency(SCCurrency defaultCurrency) {
	    CurrencyManager.getInstance().setDefaultCurrency(defaultCurrency);
	}

	/**
	 * 
	 * @return The default currency used in billing
	 */
	public SCCurrency getDefaultCurrency() {
	    return CurrencyManager.getInstance().getDefaultCurrency();
	}
	
	/** 
	 * @param phoneNumber the phone number to convert
	 * @param defaultCountryCode will be used in case a number without country code is passed in 
	 * @return phone number in E164 format
	 */
	public String convertToE164(String phoneNumber, String defaultCountryCode) {
	    // An empty country code falls back to the code of the default converter.
	    if(StringUtil2.isEmpty(defaultCountryCode)) {
	        defaultCountryCode = getDefaultCountryCode();
	    }
	    
	    PhoneNumberConverter numberConverter = new PhoneNumberConverter(NumberFormat2.E164, defaultCountryCode);
	    
	    return numberConverter.convert(phoneNumber, true, true);
	}
	
    /**
     * @see SCCoreFacade#convertToE164(String, String)
     */
    public String convertToE164(String phoneNumber) {
        return convertToE164(phoneNumber, getDefaultCountryCode());
    }
    
	
	
	/**
	 * @see PhoneNumberConverter#setCountryCode(String)
	 * @param currentCountryCode
	 */
	public void setDefaultCountryCode(String currentCountryCode) {
	    PhoneNumberConverter.getDefaultInstance().setCountryCode(currentCountryCode);
	}	    

	/**
	 * 
	 * @return The current country code used for converting local numbers to E164 
	 */
    public String getDefaultCountryCode() {
        return PhoneNumberConverter.getDefaultInstance().getCountryCode();
    }

    /**
     * @param number the number to dial
     * @return the smart dial number
     */
    public String getSmartDialNumber(String number, String defaultLocale, String countryLocale) {
        return C2CallServiceMediator.getInstance().getSmartDialNumber(number, defaultLocale, countryLocale);
    }
    
    /**
     * @param number the phone number
     * @return the email address of the given phone number
     */
    public String getEmailOfPhoneNumber(String number) {
        // If the service is not connected, it is started and the query is issued right after.
        if(!C2CallServiceMediator.getInstance().isConnected()) {
            Ln.i("fc_session", "C2CallServiceManager - not connected -> start()");
            ServiceManager.getInstance().start();
        }
        
        return C2CallServiceMediator.getInstance().getEmailOfPhoneNumber(number);
    }


	/**
	 * Register a new user with the specified register data. 
	 * @param data
	 * @return the registration status code, -2 if the affiliate data could not be refreshed,
	 *         -3 if the account level does not allow the registration
	 */
	
    public int registerNewUser(SCRegistrationData data) {

        // Refresh affiliate data:
        if (!AffiliateManager.getInstance().refresh()) {
            // -2 means the affiliate data could not be refreshed, and -3 means the account level
            // does not allow registration. Both are returned before any validation or server
            // request.
            return -2;
        }

        // Check account level:
        if (!AffiliateManager.getInstance().ensureAccountLevel(AccountType.AT_PRO, Feature.RegisterNewUser)) {
            return -3;
        }

        SCRegistrationData rd = data;

        RegistrationValidator.validate(rd);

        // A status of 0 or 4 counts as success. Number registration credentials are stored only in
        // that case, so a later login with the "+number" form can find them.
        int res = C2CallServiceMediator.getInstance().registerNewUser(
                                                        rd, 
                                                        data.getGoogleAuthToken());
        boolean success = res == 0 || res == 4;

        /*
         * Set credentials after successful number registration.
         */
        if (success && rd.isNumberRegistration()) {
            GlobalPrefs.setNumberRegCredentials(C2CallSdk.context(), rd.getPhoneNumber(), rd.getEmail(), rd.getPassword());
        }
        return res;
    }


    public int externalNumberVerify(int countryCode, String digits, String lockcode, String nonce, Out<APIResponse> out) {
		return C2CallServiceMediator.getInstance().externalNumberVerify(countryCode, digits, lockcode, nonce, out);
	}

    /**
     *
     * @param data
     * @return
     */
    public int registerNewUser(SCRegistrationData data, Out<APIResponse> out) {

        // Refresh affiliate data:
        if (!AffiliateManager.getInstance().refresh()) {
            return -2;
        }

        // Check account level:
        if (!AffiliateManager.getInstance().ensureAccountLevel(AccountType.AT_PRO, Feature.RegisterNewUser)) {
            return -3;
        }

        SCRegistrationData rd = data;

        RegistrationValidator.validate(rd);

        boolean success = false;
        APIResponse resp = C2CallServiceMediator.getInstance().registerNewUserWithApiResponse( rd, data.getGoogleAuthToken());
        // Returns -1 for a null response. out is left untouched in that case, and also when the
        // caller passes null for out.
        if(resp == null) {
            Ln.w("fc_tmp", "* * * Warning: SCCoreFacade.registerNewUser() - response is null!");
            return -1;
        }

        if(out != null) {
            out.value = resp;
        }

        success = resp.getStatusCode() == 0 || resp.getStatusCode() == 4;

        /*
         * Set credentials after successful number registration.
         */
        if (success && rd.isNumberRegistration()) {
            GlobalPrefs.setNumberRegCredentials(C2CallSdk.context(), rd.getPhoneNumber(), rd.getEmail(), rd.getPassword());
        }
        return resp.getStatusCode();
    }

    /**
     * Gets credentials from preference just set with GlobalPrefs.setNumberRegCredentials.
     * @param context Context is used to get preferences.
     * @return SCCredentials object.
     */
    public SCCredentials getNumberRegCredentials(Context context, String phoneNumber) {
        return GlobalPrefs.getNumberRegCredentials(context, phoneNumber);
    }

    public SCOnlineStatus getOnlineStatus(String onlineid, SCOnlineStatus fallback) {
        return PresenceProvider.getInstance().getStatusOrDefault(onlineid, fallback);
    }

    public void setAdvertisingIdProvider(IAdvertisingIdProvider provider) {
    	 C2CallSdk.instance().setAdvertisingIdProvider(provider);
    }

    /**
     * @return a session key used for API encryption
     */
    public String getSessonKey() {
        return C2CallSessionHandler.instance().getSessionKey();
    }

    /**
     * invalidate the current session
     */
    public void invalidateSession() {
    	C2CallSessionHandler.instance().invalidateSession();
    }
    
    /**
     * Gets credit rewards offers 
     * @return list of rewards
     */
    public SCRewardList listActivityRewards() {
        return C2CallServiceMediator.getInstance().getRewards();
    }
    
    /* ------------------------------ Broadcast  ---------------------------------- */
    public List<SCBroadcast> getMyBroadcasts() {
    	// Returns null, not an empty list, when no profile is loaded. When the server list is
    	// null, it returns an empty list instead.
    	if(getProfile() == null) {
    		return null;
    	}
    	
    	List<SCBroadcast> broadcasts = new ArrayList<SCBroadcast>();
    	// The literal is a long so the product does not overflow an int. The value is 90 × 24 × 60
    	// × 60 × 1000 = 7,776,000,000 ms, which is above Integer.MAX_VALUE (2,147,483,647).
    	long maxAge = 90L * 24 * 60 * 60 * 1000; // 90 days
    	// Only broadcasts newer than now minus 90 days are requested.
    	SCBroadcastList bcl = C2CallServiceMediator.getInstance().listMyBroadcasts(System.currentTimeMillis() - maxAge, 0);

    	if(bcl != null) {
    		for(SCBroadcast b : bcl.get()) {
    			broadcasts.add(b);
    		}
    	}
    	
    	return broadcasts;
    }

    public SCBroadcastList listBroadcast(boolean myBroadcasts, long unixTimestamp, int maxCount) {
    	return C2CallServiceMediator.getInstance().listBroadcast(myBroadcasts, unixTimestamp, maxCount);
    }

    public SCBroadcast getBroadcast(String broadcastId, boolean full) {
    	return C2CallServiceMediator.getInstance().getBroadcast(broadcastId, full);
    } 

    public boolean hasBroadcast(String broadcastId) {
    	return C2CallServiceMediator.getInstance().isBroadcastJoined(broadcastId);
    } 

    /**
     * A null answer from the mediator is treated as false.
     */
    public boolean isBroadcast(String broadcastId) {
    	Boolean res = C2CallServiceMediator.getInstance().getBroadcastJoinState(broadcastId);
    	return res != null ? res : false;
    } 

    public boolean deleteBroadcast(String broadcastId) {
    	return C2CallServiceMediator.getInstance().deleteBroadcast(broadcastId);
    } 

    public boolean updateBroadcast(SCBroadcast broadcast, boolean pushNow) {
    	return C2CallServiceMediator.getInstance().updateBroadcast(broadcast, pushNow);
    } 

    public String createBroadcast(SCBroadcast broadcast, boolean pushNow) {
    	return C2CallServiceMediator.getInstance().createBroadcast(broadcast, pushNow);
    } 
    
    public int joinBroadcast(String broadcastId) {
    	return C2CallServiceMediator.getInstance().joinBroadcast(broadcastId);
    }
    
    /**
     * @param enable enables or disables the offer wall
     */
    public void setEnableOfferWall(boolean enable) {
        MetaOfferProvider.getInstance().setEnabled(enable);
        
    }
    
    public boolean isTypingEvent(String callId) {
    	if (SipMediator.getSipHandler() == null) {
			return false;
		} else {
			return SipMediator.getSipHandler().containsCallId(callId);
		}
    }
    
    public void setSupportedCodecs(CodecType[] codecs) {
    	AndroidSipHandler.setCodecs(codecs);
    }
    
    public void reconnectService() {
        C2CallServiceMediator.getInstance().bindService();
    }
    
    /**
     * Suspends the connection until a push notification wakes the client again.
     * @return false if not connected to the service
     */
    public boolean suspendToPush() {
        // Returns false without going offline when the service is not connected.
        if(C2CallServiceMediator.getInstance() == null || !C2CallServiceMediator.getInstance().isConnected()) {
            Ln.d("fc_tmp", "C2CallServiceMediator.instance() - Not Connected!");
            return false;
        }

        return C2CallServiceMediator.getInstance().register(1, true);
    }
    
	/* --------------------------- Multimedia messaging ------------------------ */
	
	/**
     * Sends an encrypted text message.
     * 
     * @param id the id of the recipient
	 * @param messageId id of the message
	 * @param text the text to be send
	 * @param key the encryption key, must not be empty
     * @return false if the key is empty, otherwise the send result
     */
    public boolean sendEncrpytedMessage(Context context, String id, String messageId, String text, String key) {
		// An empty key returns false. Every later failure is rethrown as a RuntimeException rather
		// than returned as false. This includes the case where the payload is not recognized as
		// encrypted.
		try {
			Validate.notEmpty(key, "the encryption key must not be empty!");
		} catch (Exception e) {
			return false;
		}

		try {
		    String data = SCSecurityFacade.instance().encrypt(context, text, key);
		    Validate.isTrue(SCSecurityFacade.instance().isEncrypted(data), "message was not encrypted!");

			String inReplyTo = C2CallServiceMediator.getInstance().getInReplyTo();
		    // The local secure-message record holding the unencrypted text is written before the
		    // send. It remains stored even if sending fails.
		    SCSecureMessageData secureMessage = new SCSecureMessageData(inReplyTo, text);
		    SCSecureMessageData.dao().createOrUpdate(secureMessage);

	        return C2CallServiceMediator.getInstance().sendMessage(id, messageId, data, false, false, inReplyTo, null, true);
		} 
		catch (Exception e) {
		    e.printStackTrace();
		    throw new RuntimeException(e);
		}
    }
	public int sendImageMessage(String to, String messageId, String text) {
		// A null message id is forwarded. The second and third arguments become the message text
		// and the file path of the four-argument form. The other three-argument send overloads
		// below pass their middle argument through as the message text in the same way.
		return sendImageMessage(to, null, messageId, text);
	}

    public int sendContactMessage(String to, String messageId, String text) {
        return sendContactMessage(to, null, messageId, text);
    }

    public int sendAudioMessage(String to, String messageId, String text) {
        return sendAudioMessage(to, null, messageId, text);
    }

    public int sendFileMessage(String to, String messageId, String text) {
        return sendFileMessage(to, null, messageId, text);
    }

    public int sendVideoMessage(String to, String messageId, String text) {
        return sendVideoMessage(to, null, messageId, text);
    }
	
    public boolean sendLocationMessage(String to, String messageId, Location location, Address address) {
        return sendLocationMessage(to, null, messageId, location, address);
    }
	
	public boolean sendObject(String id, String messageId, SCBaseRichMessageSendObject sendObject) {
		return sendObject(id, null, messageId, sendObject, null);
	}

	public boolean sendObject(String id, String messageId, SCBaseRichMessageSendObject sendObject, String richMessage) {
		return sendObject(id, null, messageId, sendObject, richMessage);
	}

	public boolean sendObject(String id, String messageId, String msgText, SCBaseRichMessageSendObject sendObject) {
		return sendObject(id, messageId, msgText, sendObject, null, false);
	}

	public boolean sendObject(String id, String messageId, String msgText, SCBaseRichMessageSendObject sendObject, String richMessage) {
		return sendObject(id, messageId, msgText, sendObject, richMessage, false);
	}

	public boolean sendObject(String id, String messageId, String msgText, SCBaseRichMessageSendObject sendObject, boolean isPublic) {
		return sendObject(id, messageId, msgText, sendObject, null, isPublic);
	}
	
	public boolean sendObject(String id, String messageId, String msgText, SCBaseRichMessageSendObject sendObject, String richMessage, boolean isPublic) {
		try {
			Validate.notEmpty(id, "parameter 'id' must not be empty");
			Validate.notNull(sendObject, "parameter 'sendObject' must not be null");
		} catch (Exception e) {
			return false;
		}

		// The type code selects the cast. A sendObject whose class does not match its type fails
		// with ClassCastException. The codes are 0 location, 1 place, 2 friend vCards and 3 media.
		switch(sendObject.type) {
			case SCBaseRichMessageSendObject.TYPE_LOCATION:
				SCLocationSendObject locationSendObject = (SCLocationSendObject) sendObject;
				SCRichMessagingManager.instance().sendLocation(id, messageId, locationSendObject.location, locationSendObject.address, msgText, richMessage, isPublic);
				break;
			case SCBaseRichMessageSendObject.TYPE_GOOGLE_PLACE:
					SCGooglePlaceSendObject googlePlaceSendObject = (SCGooglePlaceSendObject) sendObject;
					SCRichMessagingManager.instance().sendLocation(id, messageId, googlePlaceSendObject.place, msgText, richMessage, isPublic);
				break;
			case SCBaseRichMessageSendObject.TYPE_FRIEND:
					SCFriendSendObject friendSendObject = (SCFriendSendObject) sendObject;
                    List<String> friends = friendSendObject.encodedFriends;
					// The friend list must be non-null. It is copied into an array in its current
					// order.
					String[] dataArray = friends.toArray(new String[friends.size()]);
					SCRichMessagingManager.instance().sendVCard(id, messageId, dataArray, msgText, richMessage, isPublic);
				break;
			case SCBaseRichMessageSendObject.TYPE_MEDIA:
					SCMediaSendObject mediaSendObject = (SCMediaSendObject) sendObject;
					SCRichMessagingManager.instance().sendRichMessage(id, messageId, mediaSendObject.path, mediaSendObject.bucket, msgText, richMessage, isPublic);
				break;
			default:
				// Unknown types throw instead of returning false. Only an empty id or a null
				// sendObject produce false.
				throw new IllegalArgumentException("Sending object of type: " + sendObject.type + " is not supported");
		}
		// True means the request was handed to SCRichMessagingManager. The results of its send
		// calls are not checked here.
		return true;
	}
	
	/**
	 * uploads an image and sends it as rich message
	 * @param id the recipient
	 * @param messageid the message id
	 * @param msgText optional message text that goes with the rich message
	 * @param path local path to the image
	 * @return send result, -3 on invalid input
	 */
	public int sendImageMessage(String id, String messageid, String msgText, String path) {
		// Returns -3 for an empty recipient or path, or a path that does not exist. Otherwise it
		// returns the upload result code unchanged. The contact, audio, file and video variants
		// follow the same rules with their own bucket.
		try {
			Validate.notEmpty(id, "parameter 'to' must not be empty");
			Validate.notEmpty(path, "parameter 'path' must not be empty");
		} catch (Exception e) {
			return -3;
		}
		
		if (!new File(path).exists()) {
			return -3;
		}

        int resCode = SCRichMessagingManager.instance().upload(id, messageid, path, AwsBucket.Image, msgText, true, false);

		return resCode;
	}
	public int sendContactMessage(String id, String messageid, String msgText, String path) {
		try {
			Validate.notEmpty(id, "parameter 'to' must not be empty");
			Validate.notEmpty(path, "parameter 'path' must not be empty");
		} catch (Exception e) {
			return -3;
		}
		
		if (!new File(path).exists()) {
			return -3;
		}
		return SCRichMessagingManager.instance().upload(id, messageid, path, AwsBucket.Vcard, msgText, true, false);
	}
	
	public int sendAudioMessage(String id, String messageid, String msgText, String path) {
		try {
			Validate.notEmpty(id, "parameter 'to' must not be empty");
			Validate.notEmpty(path, "parameter 'path' must not be empty");
		} catch (Exception e) {
			return -3;
		}
		
		if (!new File(path).exists()) {
			return -3;
		}
		return SCRichMessagingManager.instance().upload(id, messageid, path, AwsBucket.Audio, msgText, true, false);
	}
	
	public int sendFileMessage(String id, String messageid, String msgText, String path) {
		try {
			Validate.notEmpty(id, "parameter 'to' must not be empty");
			Validate.notEmpty(path, "parameter 'path' must not be empty");
		} catch (Exception e) {
			return -3;
		}
		
		if (!new File(path).exists()) {
			return -3;
		}
		return SCRichMessagingManager.instance().upload(id, messageid, path, AwsBucket.File, msgText, true, false);
	}
	
	public int sendVideoMessage(String id, String messageid, String msgText, String path) {
		try {
			Validate.notEmpty(id, "parameter 'to' must not be empty");
			Validate.notEmpty(path, "parameter 'path' must not be empty");
		} catch (Exception e) {
			return -3;
		}
		
		if (!new File(path).exists()) {
			return -3;
		}
		return SCRichMessagingManager.instance().upload(id, messageid, path, AwsBucket.Video, msgText, true, false);
	}
	
	public boolean sendLocationMessage(String id, String messageid, String msgText, Location location, Address address) {
		try {
			Validate.notEmpty(id, "parameter 'to' must not be empty");
			Validate.notNull(location, "parameter 'location' must not be null");
		} catch (Exception e) {
			return false;
		}
		
		return SCRichMessagingManager.instance().sendLocation(id, messageid, location, address, msgText, false);
	}
	
	public boolean uploadFile(String id, String path, AwsBucket bucket, IDownloadListener listener, boolean isPublic) {
		return SCRichMessagingManager.instance().uploadFile(id, path, bucket, listener, isPublic);
	}
	
	/**
	 * Uploads the user image named after the user's own id
	 * and sets the profile's large image to it.
	 * @param fileAbsoluteName absolute name on disk to the image
	 * @return true on success otherwise returns false.
	 * @throws FileNotFoundException 
	 */
	public boolean uploadUserImage(String fileAbsoluteName) throws FileNotFoundException {
		// The online check comes before the file check. While offline, a missing file returns
		// false instead of throwing FileNotFoundException.
		if(!isOnline() )
			return false; 
		File file = new File(fileAbsoluteName);
		if( ! file.exists() || !file.isFile()) 
			throw new FileNotFoundException(fileAbsoluteName + " does not exist");
		try {
			SCProfile profile = instance().getProfile();
			String fileName = String.format("%s.jpg", profile.getId());
			String imageUrl = String.format("userimage://%s", fileName);

			// The cached profile image is invalidated before uploading, so the new image is loaded
			// afterwards. The profile is updated only when the upload succeeds. A missing profile
			// ends in the catch block and returns false.
			SCImageLoader.getInstance().invalidateProfileImage(profile.getId());
			boolean success = SCRichMessagingManager.instance().uploadUserImage(fileName, fileAbsoluteName, true, false);
			if(success) {
				profile.setLargeImage(imageUrl);
				instance().updateProfile(profile);
			}
			return success;
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return false;
	}
	
	
	public SCPhoneNumberLocation getPhoneNumberLocation(String phoneNumber) {
	    if(phoneNumber == null) {
	        throw new IllegalArgumentException("Phone number must not be null!");
	    }
	    
	    return PhoneNumberLocator.getInstance().locate(C2CallSdk.context(), phoneNumber);
	}
	
	public SCCountry getCountry(Context context, String locale) {
	    return PhoneNumberLocator.getInstance().findCountry(context, locale, null);
	}
	
	public SCCountry getCountry(Context context, int code) {
	    return CountryRegistry.getInstance().findByCode(context, code);
	}
	
	
	public String normalizeNumber(String number) {
		return PhoneNumberConverter.getDefaultInstance().convert(number);
	}

	/**
	 * Sends a push message asking the user to call back.
	 * @param id a valid user id!
	 * @return true if the CallMe message was sent!
	 */
	public boolean sendCallmeMessage(String id) {
		final Context context = C2CallSdk.context();
		
		final String pushText = PreferenceUtil.getString(context, context.getResources().getString(R.string.key_defaultPushMessage), context.getResources().getString(R.string.sc_push_default_text));
		return C2CallServiceMediator.getInstance().sendPushMessage(1, id, pushText, null);
	}
	
	
	public boolean sendContactMeNotification(String userId) {
		final Context context = C2CallSdk.context();
		final String pushText = PreferenceUtil.getString(context, context.getResources().getString(R.string.key_defaultPushMessage), context.getResources().getString(R.string.sc_push_contact_me_text));
        return C2CallServiceMediator.getInstance().sendPushMessage(1, userId, pushText, null);
    }

	public SCFriendGroup getFriendGroup(String name) {
		return ContactExtra.createFriendCallerGroup(name, false);
	}

	public SCFriendGroup getFriendGroup(String name, boolean isBroadcast) {
		return ContactExtra.createFriendCallerGroup(name, isBroadcast);
	}

	public boolean isFriendGroup(String id) {
		// Null or empty ids return false without a database lookup. Query errors are logged and
		// also give false.
		if (StringUtil2.isEmpty(id)) {
			return false;
		}
		try {
			SCFriendData friend = SCFriendData.dao().queryForId(id);
			return friend != null && friend.getManager().isGroup();
		} catch (Exception e) {
			Ln.e("sc_core", "isFriendGroup: ", e);
			return false;
		}
	}

	/**
	 * Non-null results are cached in userInfoMap, and nothing in this class removes entries. Later
	 * calls for the same id return the first fetched object without asking the server. A null
	 * userId makes the map lookup throw; that is caught here and null is returned.
	 */
	public SCFriendData getUserInfo(String userId) {
		try {
			SCFriendData cached = userInfoMap.get(userId);
			if (cached != null) {
				return cached;
			}
			SCFriendData userInfo = Xml.read(SCFriendData.class, C2CallServiceMediator.getInstance().getUserInfo(userId, null));
			if (userInfo != null) {
				userInfoMap.put(userId, userInfo);
			}
			return userInfo;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public SCProfile getProfile() {
		return SCProfileHandler.instance().getProfile();
	}

	public boolean updateProfile(SCProfile profile) {
		return C2CallServiceMediator.getInstance().updateUserProfile(profile);
	}

	public void updateProfile() {
		C2CallServiceMediator.getInstance().retrieveProfile();
	}


	/**
	 * Logout runs a fixed sequence and returns the result of goOffline. First a sticky
	 * SCLogoutEvent is posted. Then the stored login and Facebook credentials are removed and auto
	 * login is switched off. After that FCM is unregistered and the client goes offline. All
	 * sticky events are then cleared, and only then are the service, session, task queue and
	 * tunnel shut down. If any step throws, the remaining steps are skipped and false is returned.
	 */
	public boolean logout() {
		try {
			Ln.e("fc_tmp", "SCCoreFacade.logout()");
			// The logout event is posted before any state is torn down. Subscribers can still read
			// the profile and session while reacting to it.
			EventBus.getDefault().postSticky(new SCLogoutEvent());

			if (FacebookManager.instance() != null) {
				FacebookManager.instance().setAccessToken(null);
			}


			if (GlobalPrefs.getInstance() != null) {
	            GlobalPrefs.getInstance().remove("sc_login_email");
	            GlobalPrefs.getInstance().remove("sc_login_password");

	            GlobalPrefs.getInstance().remove("sc_facebook_token");
	            GlobalPrefs.getInstance().remove("sc_facebook_token_expires");

	            // deactivate autologin!
	            GlobalPrefs.getInstance().putBoolean(C2CallSdk.context().getResources().getString(R.string.PrefLoginOnStartp), false);

	            // The stored connected network is reset to -1 on logout.
	            GlobalPrefs.getInstance().putInt("sc_connected_network", -1);
	        }

	        C2CallFCMRegistrar.Companion.unregister(C2CallSdk.instance().getContext());

			
			boolean res = C2CallServiceMediator.getInstance().register(1, false);

			// This removes every sticky event, including the SCLogoutEvent posted at the start of
			// logout and any call or credit events. After logout, getCredit, getCallStatus and
			// getInterlocutor therefore return null until new events arrive.
			EventBus.getDefault().removeAllStickyEvents();
			if(res) {
                // The Offline status is posted after the sticky events are cleared so that it
                // survives the clear. It is posted only when goOffline reported success.
                EventBus.getDefault().postSticky(new SCStatusChangeEvent(SCEventSource.APP, SCOnlineStatus.Offline));
			}

			Ln.e("fc_tmp", "SCCoreFacade.logout - C2CallServiceManager.instance().stop");
			if (ServiceManager.getInstance() != null) {
				Ln.e("fc_tmp", "SCCoreFacade.logout - C2CallServiceManager.instance().stop before");
				ServiceManager.getInstance().stop();
				Ln.e("fc_tmp", "SCCoreFacade.logout - C2CallServiceManager.instance().stop after");
			}

			Ln.e("fc_tmp", "SCCoreFacade.logout - C2CallSessionHandler.instance().invalidateSession");
			if (C2CallSessionHandler.instance() != null) {
				Ln.e("fc_tmp", "SCCoreFacade.logout - C2CallSessionHandler.instance().invalidateSession before");
				C2CallSessionHandler.instance().invalidateSession();
                C2CallSessionHandler.instance().invalidateUser();
				Ln.e("fc_tmp", "SCCoreFacade.logout - C2CallSessionHandler.instance().invalidateSession after");
			}

			Ln.e("fc_tmp", "SCCoreFacade.logout - SCTaskManager.instance().clear");
			if (TaskManager.getInstance() != null) {
				Ln.e("fc_tmp", "SCCoreFacade.logout - SCTaskManager.instance().clear before");
				TaskManager.getInstance().clear();
				Ln.e("fc_tmp", "SCCoreFacade.logout - SCTaskManager.instance().clear after");
			}
			
            Ln.e("fc_tmp", "SCCoreFacade.logout - AndroidUDPTunnelConnection.instance");
			// The tunnel is disposed only if an instance exists.
			final AndroidUDPTunnelConnection tunnelConnection = AndroidUDPTunnelConnection.Companion.instance();
            if(tunnelConnection != null) {
                Ln.e("fc_tmp", "SCCoreFacade.logout - AndroidUDPTunnelConnection.instance before");
                tunnelConnection.dispose();
                Ln.e("fc_tmp", "SCCoreFacade.logout - AndroidUDPTunnelConnection.instance after");
            }
			
			return res;
		} catch(Exception e) {
			Ln.e("fc_tmp", "SCCoreFacade.logout()", e);
		}

		return false;
	}

	/**
	 * Login with a token
	 * 
	 * @param access_token the token
	 * @return result code
	 */
	public int loginWithToken(String access_token) {
		Validate.notEmpty(access_token, "token must not be empty");
		return C2CallServiceMediator.getInstance().loginWithToken(access_token);
	}

    public int loginWithSessionId(String session) {
        Validate.notEmpty(session, "sessionid must not be empty");
        return C2CallServiceMediator.getInstance().loginWithSession(session);
    }
	
    /**
     * Recalls the specified message.
     * @param msgId message id 
     * @param userId contact id
     * @return completion result code
     */
    public int recallMessage(String msgId, String userId) {
        return C2CallServiceMediator.getInstance().recallMessage(msgId, userId);
    }
	/* --------------------------- Wakeup ------------------------ */
    
    public boolean wakeup(Context context, boolean isExecuteBlocking, int timeout) {
        Ln.d("fc_tmp", "SCCoreFacade.wakeupAndConnect()...");
    	return WakeupHandler.getInstance().wakeup(context, isExecuteBlocking, timeout);
    }

    public boolean wakeupAndConnect(Context context, boolean isResumeSession, boolean isExecuteBlocking, int timeout) {
        Ln.d("fc_tmp", "SCCoreFacade.wakeupAndConnect()...");
		return WakeupHandler.getInstance().wakeupAndConnect(context, isResumeSession, isExecuteBlocking, timeout);
    }


    public boolean waitForServiceConnection(int timeout) {
    	return WakeupHandler.getInstance().waitForServiceConnection(timeout);
    }


    /* --------------------------------- Group calls --------------------------------- */

    public List<SCGroupCall> getActiveGroupCalls() {
    	// Returns a copy, so callers can change the list without touching the tracker's map.
    	Collection<SCGroupCall> res = GroupCallTracker.getInstance().getItems().values();
    	
    	return new ArrayList<SCGroupCall>(res);
    }
    
    public SCGroupCall getGroupCallInfo(String callId) {
    	
    	// A null callId returns null without asking the tracker.
    	if(callId == null) {
    		return null;
    	}
    	
    	return GroupCallTracker.getInstance().getItem(callId);
    }
    
    public Long getLastOnlineForUser(String userId) {
        // A null userId returns null without asking the mediator.
        if(userId == null)
            return null;
        return C2CallServiceMediator.getInstance().getLastOnline(userId);
    }

}
