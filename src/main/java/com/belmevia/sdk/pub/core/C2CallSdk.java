/*
 * Keeps one process-wide SDK object that holds the application context, the affiliate credentials
 * and a set of replaceable strategy objects, which static accessors hand out to the rest of the
 * SDK. init validates its arguments, stores the context and credentials, and then runs globalInit
 * to bring up preferences, native libraries, call handling, video settings and event
 * subscriptions, before starting the service manager on a background thread. context() and
 * getAffiliateCredentials() throw IllegalStateException until init has run. Shutdown goes from
 * close to internalClose and ends in stopService, with a fallback timer that kills the process if
 * stopService does not cancel it in time. A small server log file in the app files directory is
 * written, read and cleared under the instance lock and sent through the service mediator by
 * pushServerLog.
 */
package com.belmevia.sdk.pub.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSocket;
import com.belmevia.lib.android.cpufeatures.NativeCpuFeatures;
import com.belmevia.lib.android.nativeaudio.NativeAudio;
import com.belmevia.lib.android.nativertp.jni.NativeRtp;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.audio.codec.CodecType;
import com.belmevia.sdk.sip.AndroidSipHandler;
import com.belmevia.sdk.runtime.ServiceManager;
import com.belmevia.sdk.runtime.DefaultFalseBoolean;
import com.belmevia.sdk.runtime.TaskManager;
import com.belmevia.sdk.runtime.VisibilityObserver;
import com.belmevia.sdk.runtime.SessionObserver;
import com.belmevia.sdk.lib.util.camera.GlobalCam;
import com.belmevia.sdk.lib.util.device.DeviceProfile;
import com.belmevia.sdk.lib.util.device.CpuCapability;
import com.belmevia.sdk.lib.util.device.PreferenceUtil;
import com.belmevia.sdk.lib.util.device.StorageExtra;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.lib.util.device.WakeLockManager;
import com.belmevia.sdk.lib.util.device.HttpUtil;
import com.belmevia.sdk.lib.util.RelationEventsPoller;
import com.belmevia.sdk.lib.util.ConnectivityHandler;
import com.belmevia.sdk.lib.util.task.ProgressTask;
import com.belmevia.sdk.lib.util.task.DefaultResultTask;
import com.belmevia.sdk.lib.common.GlobalSecurityToken;
import com.belmevia.sdk.call.CallManager;
import com.belmevia.sdk.call.events.IncomingCallManager;
import com.belmevia.sdk.prefs.GlobalPrefs;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.pub.activities.SCBaseActivity;
import com.belmevia.sdk.pub.affiliate.AffiliateCredentials;
import com.belmevia.sdk.pub.broadcast.ProximityHandler;
import com.belmevia.sdk.pub.broadcast.WifiConnectionGuard;
import com.belmevia.sdk.pub.call.incoming.IIncomingCallHandler;
import com.belmevia.sdk.pub.db.provider.C2CallContentProvider;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.gui.addfriend.controller.SCAddFriendViewHolder;
import com.belmevia.sdk.pub.gui.audiorecord.controller.SCAudioRecordViewHolder;
import com.belmevia.sdk.pub.gui.board.controller.SCBoardViewHolder;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemBaseViewHolder;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemCallViewHolder;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemRichViewHolder;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemTextViewHolder;
import com.belmevia.sdk.pub.gui.callbar.controller.SCCallbarViewHolder;
import com.belmevia.sdk.pub.gui.callmelink.controller.SCCallMeLinkViewHolder;
import com.belmevia.sdk.pub.gui.changepassword.controller.SCChangePassViewHolder;
import com.belmevia.sdk.pub.gui.contactdetail.controller.SCContactDetailViewHolder;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.SCContactListItemViewHolder;
import com.belmevia.sdk.pub.gui.contacts.controller.SCContactsViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.IViewDescriptionFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFilterListViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseListViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescriptionFactory;
import com.belmevia.sdk.pub.gui.dialog.IDialogFactory;
import com.belmevia.sdk.pub.gui.dialog.SCDialogFactory;
import com.belmevia.sdk.pub.gui.dialpad.controller.SCDialpadViewHolder;
import com.belmevia.sdk.pub.gui.forgotpassword.controller.SCForgotPassViewHolder;
import com.belmevia.sdk.pub.gui.forward.controller.SCForwardViewHolder;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.SCFriendListItemViewHolder;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.core.BaseContactListItemViewHolder;
import com.belmevia.sdk.pub.gui.friends.controller.SCFriendsViewHolder;
import com.belmevia.sdk.pub.gui.groupdetail.controller.SCGroupDetailViewHolder;
import com.belmevia.sdk.pub.gui.groupmembers.controller.SCGroupMemberListItemViewHolder;
import com.belmevia.sdk.pub.gui.incomingcall.controller.SCCallInViewHolder;
import com.belmevia.sdk.pub.gui.invite.controller.SCInviteViewHolder;
import com.belmevia.sdk.pub.gui.login.controller.SCLoginViewHolder;
import com.belmevia.sdk.pub.gui.newmessage.controller.SCNewMessageViewHolder;
import com.belmevia.sdk.pub.gui.offerwall.controller.SCOfferwallViewHolder;
import com.belmevia.sdk.pub.gui.offerwallitem.controller.SCOfferwallItemViewHolder;
import com.belmevia.sdk.pub.gui.picknumber.controller.SCPickNumberViewHolder;
import com.belmevia.sdk.pub.gui.picknumber.controller.core.SCBasePickNumberViewHolder;
import com.belmevia.sdk.pub.gui.picknumberlistitem.controller.SCPickNumberListItemViewHolder;
import com.belmevia.sdk.pub.gui.profile.controller.SCProfileViewHolder;
import com.belmevia.sdk.pub.gui.register.controller.SCRegisterViewHolder;
import com.belmevia.sdk.pub.gui.selectcontactlist.controller.SCSelectContactItemViewHolder;
import com.belmevia.sdk.pub.gui.selectcontacts.controller.SCSelectContactsViewHolder;
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.SCSelectFriendListItemViewHolder;
import com.belmevia.sdk.pub.gui.selectfriends.controller.SCSelectFriendsViewHolder;
import com.belmevia.sdk.pub.gui.sharelocation.controller.SCShareLocationViewHolder;
import com.belmevia.sdk.pub.gui.verifynumber.controller.SCVerifyNumberViewHolder;
import com.belmevia.sdk.pub.gui.videocall.controller.SCVideoCallViewHolder;
import com.belmevia.sdk.pub.gui.videochat.controller.SCVideoChatViewHolder;
import com.belmevia.sdk.pub.notifictaions.INotificationFactory;
import com.belmevia.sdk.pub.notifictaions.INotifier;
import com.belmevia.sdk.pub.notifictaions.SCNotifier;
import com.belmevia.sdk.pub.services.c2callservice.C2CallService;
import com.belmevia.sdk.pub.util.Validate;
import com.belmevia.sdk.pub.video.IVideoCallLayoutFactory;
import com.belmevia.sdk.pub.video.IVideoQualityHandler;
import com.belmevia.sdk.pub.video.SCVideoCallLayoutFactory;
import com.belmevia.sdk.pub.video.SCVideoQualityHandler;
import com.belmevia.sdk.pub.video.VideoManager;
import com.belmevia.sdk.thirdparty.aarki.Aarki;
import com.belmevia.sdk.thirdparty.facebook.FacebookManager;
import com.belmevia.sdk.thirdparty.gcm.C2CallGCMRegistrar;
import com.belmevia.sdk.thirdparty.gcm.GCMServerUtilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The C2CallSdk is a singleton and the central class of the API.<br>
 * It has to be initialized by {@link #init(Application, AffiliateCredentials)} before use.
 *
 * It also holds the factories and handlers that define the default behavior
 * of the GUI classes, which can be replaced by custom implementations.
 * @see IViewDescriptionFactory
 * */
public final class C2CallSdk implements IServiceListener {

	/**
	 * Set only by init from Application.getApplicationContext; isInitialized and ensureInit both
	 * treat null here as "not initialized".
	 */
	private Context _appContext;
	/**
	 * volatile so that the double-checked creation in instance() gives other threads a fully
	 * constructed object instead of a half-built one.
	 */
	private static volatile C2CallSdk __instance;
	/**
	 * Holds the kill timer that close schedules; stopService and suspendServices cancel it so an
	 * orderly shutdown is not cut short by the forced process kill.
	 */
	private Timer __fallbackExitTimer = null;
	private IPushHandler _pushHandler;
	private IGroupCallStartHandler _groupCallStartHandler;
	private IActivityStateObserver _iActivityStateObserver;
	private ProximityHandler _proximityHandler;
	/**
	 * Filled from the affiliate app id in init and passed to C2CallContentProvider.initAuthority,
	 * so the provider authority depends on the credentials given to init.
	 */
	private String _contentProvdiderPrefix;

	private static final boolean __isDebug = false;

	private AffiliateCredentials _affiliateCredentials;
	private boolean _isDebug;
	private boolean useSMSCreditCheck = true;

	/**
	 * Default strategy objects; each one below has a setter and a static accessor, so every caller
	 * gets whatever was assigned last. setStartControl and setVd reject null, setPhoneNumberCache
	 * passes its argument through Validate.notNull, and the other setters store any value,
	 * including null.
	 */
	private IStartControl _startControl = new SCStartControl();
	private IViewDescriptionFactory _vd = new SCViewDescriptionFactory();
	private INotifier _notifier = new SCNotifier();
	private IDialogFactory _dialogFactory = new SCDialogFactory();
	private IVideoCallLayoutFactory _videoCallLayoutFactory = new SCVideoCallLayoutFactory();
	/**
	 * Has no default, so videoFilterHandler() returns null until setVideoFilterHandler is called.
	 */
	private IVideoFilterHandler _videoFilterHandler;
	private IContactResolver _contactResolver = new SCContactResolver();
	private IPhoneNumberCache _phoneNumberCache = new SCPhoneNumberCache();
	private IAdvertisingIdProvider _advertisingIdProvider = new SCAdvertisingIdProvider();
	private IPhoneNumberFormatter _phoneNumberFormatter = new SCPhoneNumberFormatter();
	private IVideoQualityHandler _videoQualityHandler = new SCVideoQualityHandler();
	private ICallIndication _callIndication = new SCCallIndication();
	private boolean useOfferwall = false;
    /**
     * Timestamp prefix for each server-log line; it is used only inside the synchronized
     * writeServerLog, which serializes access to this SimpleDateFormat, a type that is not
     * thread-safe.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm:ss,SSS");
	/**
	 * Weak so that remembering the main activity does not keep it alive after it is destroyed;
	 * getMainActivity then returns null.
	 */
	private WeakReference<Activity> mainActivity = null;
    /**
     * One shared instance is returned by getLayoutParams, so a change made by one caller is seen
     * by every other caller.
     */
    private final WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();

	/**
	 * Becomes true when stopService or suspendServices runs, or when close fails while setting up
	 * the shutdown.
	 */
	private final DefaultFalseBoolean __exitProvider = new DefaultFalseBoolean();

	/**
	 * Private so that the only instance is the one created lazily by instance().
	 */
	private C2CallSdk() {
	}

	/**
	 * Returns the activityStateObserver.
	 * 
	 * See {@link C2CallSdk#_iActivityStateObserver}
	 * @return
	 */
	public static IActivityStateObserver activityStateObserver() {
		// Goes through instance(), so it creates the singleton if needed, but it returns null
		// until setActivityStateObserver has been called.
		return C2CallSdk.instance().getActivityStateObserver();
	}


	public static IAdvertisingIdProvider advertisingProvider(){
		// Reads __instance directly instead of calling instance(), so instance() must have run
		// before; callIndication, phoneNumberFormatter, startControl, videoFilterHandler and
		// videoQualityHandler share this precondition.
		return __instance.getAdvertisingIdProvider();
	}

	/** Makes sure the AsyncTask class is loaded early. **/
	private void c2dmAsyncTaskWorkaround() {
		try {
			// Class.forName loads and statically initializes the class on whichever thread runs
			// globalInit; any failure is only printed and init goes on.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
			ignore.printStackTrace();
		}

	}

	public static ICallIndication callIndication() {
		return __instance.getCallIndication();
	}

	/**
	 * Called from internalClose only when a context is given; all steps share one try, so an
	 * exception stops the remaining steps and is only printed.
	 */
	private void cleanBeforeExit(Context c) {
		try {
			if (C2CallSdk.notifier() != null) {
				C2CallSdk.notifier().clearNotifications(c);
			}
			ServiceManager.getInstance().stop();
			ConnectivityHandler.getInstance().stop();	// let's end this
			if (RelationEventsPoller.getInstance() != null) {
				RelationEventsPoller.getInstance().setActive(false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Any error, including the IllegalStateException that context() throws before init, is
	 * swallowed here; suspendServices and internalClose both call this.
	 */
	private static void closeDatabases() {
		try {
			Ln.d("fc_tmp", "closeDatabases() - MissedCallTable");
			DatabaseHelper.instance(C2CallSdk.context()).close();
			Ln.d("fc_tmp", "closeDatabases() - done.1");
		} catch (Exception ex) {

		}
	}

	/**
	 * Returns the current contactResolver
	 * 
	 * @return Current IContactResolver
	 */
	public static IContactResolver contactResolver() {
		return instance().getContactResolver();
	}

	/**
	 * Return current context for global use.
	 * @throws IllegalStateException if C2CallSdk is not initialized.
	 * @return Application context.
	 */
	public static Context context() throws IllegalStateException {
		// Delegates to getContext, which runs ensureInit and so throws before init or after the
		// credentials have been cleared.
		return instance().getContext();
	}

	public static IDialogFactory dialogFactory() {
		return instance().getDialogFactory();
	}

	public void enableDatabaseLogging(boolean enable) {
	}

	/**
	 * Checks that the context and the affiliate credentials have been set.
	 * @throws IllegalStateException if C2CallSdk is not initialized correctly (call init() first!)
	 */
	private void ensureInit() throws IllegalStateException {
		if (_appContext == null) {
			throw new IllegalStateException(
					"C2CallSdk is not correctly initialized, Context is null: You have to call C2Callsdk.instance().init(Context appContext...)");
		}
		// Checked again on every getContext call, so passing null to setAffiliateCredentials after
		// init makes context() throw from then on.
		if (_affiliateCredentials == null) {
			throw new IllegalStateException(
					"C2CallSdk is not correctly initialized, Affiliate Credentials are null: You have to call C2Callsdk.instance().init(Context appContext...)");
		}
	}

	private DefaultFalseBoolean getExitProvider() {
		return __exitProvider;
	}

	/**
	 * For global initialization, call from init.
	 * @param application The application instance.
	 */
	private void globalInit(Application application) {
		// The order matters: initCpuCores sets the CPU level that initVideo reads later, and
		// GlobalPrefs.init must come before handleFirstStart, initVideo and the network reset,
		// which all use GlobalPrefs.getInstance().
		initCpuCores();
		c2dmAsyncTaskWorkaround();
		GlobalPrefs.init(_appContext);

        Ln.d("fc_tmp", "--- Android ID: %s", Settings.Secure.getString(_appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        Ln.d("fc_tmp", "--- Device ID: %s", DeviceExtra.getDeviceId(_appContext));
        Ln.d("fc_tmp", "--- API Level: %s", DeviceExtra.getSdkVersion());
        Ln.d("fc_tmp", "--- ARMv7: %s", NativeCpuFeatures.instance().safeIsARMv7());
        Ln.d("fc_tmp", "--- Neon: %s", NativeCpuFeatures.instance().safeIsNEON());
        Ln.d("fc_tmp", "--- Debuggable: %b", DeviceProfile.isDebuggable(_appContext));

        Ln.d("fc_tmp", "--- ScreenLayout: %d", DeviceExtra.getScreenLayoutSize(_appContext));
		Ln.d("fc_tmp", "--- Registration Token: %s", GlobalSecurityToken.getToken("test@test.com"));

		// Marks the stored network as -1 on every start; internalClose writes the same value when
		// the SDK shuts down.
		GlobalPrefs.getInstance().putInt("sc_connected_network", -1);

		// Runs its body only once per installation, because of a preference flag that it clears
		// itself.
		handleFirstStart();

		// Installed with the Application object, the only place globalInit uses it rather than the
		// stored context.
		VisibilityObserver.install(application);

		RTPSocket.setUseDatagramChannel(true);

		WakeLockManager.getInstance().init(_appContext);

		// Must run before ServiceManager is started at the end of init; it also registers this
		// object as connection listener, so onDisconnected can end the process.
		initFriendCallerServiceMediator();

		// Gets the call manager ready and then clears the incoming-call state left from any
		// earlier run in this process.
		CallManager.getInstance().initialize(_appContext);
		IncomingCallManager.reset();

		// Try to load JNI
		NativeRtp.isLoaded();
		// Native audio gets the absolute app files directory, created first if missing, but only
		// when NativeAudio.instance() is not null.
		if (NativeAudio.instance() != null) {
			String filesDir = _appContext.getFilesDir().getAbsolutePath();
			StorageExtra.ensureDirectoryExists(filesDir);
			Ln.d("C2CallSdk", "setFilesDir: " + filesDir);
			NativeAudio.instance().setFilesDir(filesDir);
		}

		// Video setup follows initCpuCores and GlobalPrefs.init because it reads both the CPU
		// level and the sc_enable_video preference.
		initVideo();
		initUsableCodecs();
		initDefaultPreferences();
		registerBroadcastReceivers(_appContext);

		// The singleton handlers subscribe to their events before TaskManager is started, the last
		// step of global setup.
		SCDownloadOberver.instance().subscribe();
		SCCustomEventHandler.instance().subscribe();
		SessionObserver.getInstance().subscribe();
		SCVisibilityManager.instance().subscribe();
		SCMessageForwardHandler.instance().subscribe();
		TaskManager.getInstance().start();
	}

	public static IGroupCallStartHandler groupCallStartHandler() {
		return instance().getGroupCallStartHandler();
	}

	private void handleFirstStart() {
		try {
			// A missing key defaults to true and counts as a first start; the flag is written
			// false before the install handler runs, so a failure in that handler is not retried
			// on the next start.
			if (!GlobalPrefs.getInstance().getBoolean("sc_is_first_start", true)) {
				return;
			}
			GlobalPrefs.getInstance().putBoolean("sc_is_first_start", false);

			Aarki.instance().handleCPI(_appContext);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Creates the camera singleton on a separate thread so the caller does not wait for camera
	 * setup; errors are only printed.
	 */
	private void initCam() {
		new Thread() {
			@Override
			public void run() {
				try {
					GlobalCam.getInstance();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}

	private void initContentProviders() {
		C2CallContentProvider.initAuthority(_contentProvdiderPrefix);
	}

    /**
     * Prefers the native core count; any Throwable, such as a native library that failed to load,
     * falls back to Runtime.availableProcessors. The count goes to CpuCapability.setLevel, which
     * initVideo checks later.
     */
    private void initCpuCores() {
        int c;
        boolean isNative;
        try {
            c = NativeCpuFeatures.instance().safeGetCpuCount();
            isNative = true;
        } catch (Throwable t) {
            t.printStackTrace();
            c = Runtime.getRuntime().availableProcessors();
            isNative = false;
        }

        CpuCapability.setLevel(c);
        Ln.e("fc_tmp", "--- Cores: %d; native: %b", c, isNative);
    }

	private void initCrashLogHandler(Context context){
        // Fixed to false and used only in the log line below.
        boolean debug = false;

        String test = context.getString(R.string.sc_enable_crashlogs);
        Ln.d("fc_tmp", "C2CallSdk.initCrashLogHandler() - Debug: %b,  sc_enable_crashlogs: %s", debug, test);

       // The resource has to equal "true" ignoring case, so "TRUE" or "True" also turn crash
       // logging on; any other value leaves it off.
       if(test!=null && test.equalsIgnoreCase("true"))
			SCCrashLogHandler.instance().init();
	}

	private void initFriendCallerServiceMediator() {
		// The call with the boolean argument comes first; the plain getInstance() calls after it
		// set the context and add this SDK as a connection listener.
		C2CallServiceMediator.getInstance(true);
		C2CallServiceMediator.getInstance().setContext(_appContext);
		C2CallServiceMediator.getInstance().addConnectionListener(this);
	}

	private void initUsableCodecs() {
		 // When the preferences return null, AndroidSipHandler keeps whatever codec list it
		 // already has.
		 CodecType[] codecs = PreferenceUtil.getPreferredCodecs();
		 if (codecs != null) {
			 AndroidSipHandler.setCodecs(codecs);
		 }
	}

	private void initVideo() {
		// Example: a device at CPU level 2 or above with ARMv7 clears disable, writes
		// sc_enable_video true and ends with forceVideoOff(false). A device without those and
		// without an xlarge screen writes nothing, so the stored value decides, with false if it
		// was never set. Supported devices rewrite true on every init, so a stored false on them
		// is overwritten.
		boolean disable = true;

		// video is only supported on ARMv7 devices or devices with an xlarge screen
		if (CpuCapability.isLevelAtLeast2() && NativeCpuFeatures.instance().safeIsARMv7()) {
			disable = false;
		}
		
		if(disable && DeviceExtra.isXLargeScreen(_appContext)) {
			disable = false;
		}

		// if supported -> set Video enabled
		if (!disable) {
			GlobalPrefs.getInstance().putBoolean("sc_enable_video", true);
		}
		
		// switch video off unless it is enabled in the preferences
		disable = !GlobalPrefs.getInstance().getBoolean("sc_enable_video", false); 
		
		VideoManager.forceVideoOff(disable);
		Ln.d("fc_tmp", " * * * * Force Video off: %b", disable);
	}

	/**
	 * The outer check avoids taking the lock once the instance exists; the inner check stops two
	 * threads that both passed the outer check from creating two instances.
	 */
	public static C2CallSdk instance() {
		if (__instance == null) {
			synchronized (C2CallSdk.class) {
				if (__instance == null) {
					__instance = new C2CallSdk();
				}
			}
		}
		return __instance;
	}

	private void initDefaultPreferences() {
	}

	public static INotificationFactory notificationFactory() {
		// Returns null when the notifier has been set to null, because getNotificationFactory
		// checks for that.
		return instance().getNotificationFactory();
	}

	/**
	 * @return The notifier Handler.
	 */
	public static INotifier notifier() {
		return instance().getNotifier();
	}

	/**
	 * Use this like a factory to get your implementation of IPhoneNumberCache.<br>
	 * You can modify the implementation by calling first setPhoneNumberCache(myImpl) once.
	 * 
	 * @see IPhoneNumberCache
	 * @return The current IPhoneNumberCache.
	 */
	public static IPhoneNumberCache phoneNumberCache() {
		return instance().getPhoneNumberCache();
	}

	public static IPhoneNumberFormatter phoneNumberFormatter() {
		return __instance.getPhoneNumberFormatter();
	}

	/**
	 * Register the SC Broadcast Receivers for application wide use.
	 * 
	 * @param appContext
	 */
	private static void registerBroadcastReceivers(Context appContext) {
		Ln.d("fc_tmp", "registerBroadcastReceivers()... (do nothing)");
	}

	private void setManuallyClosed(boolean manuallyClosed) {
		 // Stored in the preferences so that it lasts across process restarts; stopService and
		 // suspendServices set it true, and isManuallyClosed reads it back.
		 GlobalPrefs.getInstance().putBoolean("sc_app_manually_closed",
				 manuallyClosed);
	}

	public static IStartControl startControl() {
		return __instance.getStartControl();
	}

	

	/**
	 * Schedules a single kill of this process after loop milliseconds and returns the timer so it
	 * can be cancelled. It returns null if scheduling throws, and then stopService has nothing to
	 * cancel. With close's 10000, an unfinished shutdown ends the process after 10 seconds.
	 */
	private Timer startExitTimer(long loop) {
		try {
			System.runFinalizersOnExit(true);

			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						Ln.d("fc_tmp", "Killing FriendCaller");
						if (C2CallSdk.notifier() != null) {
							C2CallSdk.notifier().clearNotifications(_appContext);
						}
						WifiConnectionGuard.instance().stop();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// Outside the inner try, so the process is killed even when clearing
					// notifications or stopping the Wi-Fi guard throws.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}, loop);
			return timer;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	private void testTrialpay() {
		String aid = android.provider.Settings.Secure.getString(
				_appContext.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);

		String request = "http://geo.tp-cdn.com/api/offerfeed/v1/?vic=YOUR_TRIALPAY_VIC&sid="
				+ aid;
		String res = HttpUtil.httpGet(request);
		Ln.d("fc_tmp", "testTrialpay() - request: %s", request);
		Ln.d("fc_tmp", "testTrialpay() - feed: %s", res);
	}

	/**
	 * Returns the current IViewDescriptionFactory instance.
	 * @return The current IViewDescriptionFactory instance.
	 */
	public static IViewDescriptionFactory vd() {
		return instance().getVD();
	}

	public static IVideoCallLayoutFactory videoCallLayoutFactory(){
		return instance().getVideoCallLayoutFactory();
	}

	public static IVideoFilterHandler videoFilterHandler(){
		return __instance.getVideoFilterHandler();
	}

	public static IVideoQualityHandler videoQualityHandler(){
		return __instance.getVideoQualityHandler();
	}

	/**
	 * Deletes serverLog.txt in the app files directory if it exists; pushServerLog calls it while
	 * holding the instance lock, right after a successful read.
	 */
	public void clearServerLog() {

		String path = context().getFilesDir().getAbsolutePath()+"/serverLog.txt";
		
		File serverLog = new File(path);
		if (!serverLog.exists())
			return;
		
		serverLog.delete();
	}


	/**
	 * Closes the SDK asynchronously.
	 * 
	 * @see IStartControl
	 * 
	 * @param context
	 *            Current application context.
	 */
	public void close(final Context context) {
		// Defaults: run the shutdown as a progress task, keep the push registration and push the
		// call result.
		close(context, true, false, true);
	}

	public IActivityStateObserver getActivityStateObserver()
	{
		return _iActivityStateObserver;
	}


	public IAdvertisingIdProvider getAdvertisingIdProvider() {
		return _advertisingIdProvider;
	}

	/**
	 * Returns the AffiliateCredentials that have been passed within 
	 * {@link #init(Application, AffiliateCredentials)}.
	 * 
	 * @throws IllegalStateException if C2CallSdk is not initialized.
	 * @return Your AffiliateCredentials Object.
	 */
	public AffiliateCredentials getAffiliateCredentials() {
		// Throws IllegalStateException before init, unlike the plain field getters in this class.
		ensureInit();
		return _affiliateCredentials;
	}

	public ICallIndication getCallIndication() {
		return _callIndication;
	}

	/**
	 * @return The current ContactResolver.
	 */
	public IContactResolver getContactResolver() {
		return _contactResolver;
	}

	public String getContentProviderPrefix() {
		return _contentProvdiderPrefix;
	}

	/**
	 * Return current context for global use.
	 * @throws IllegalStateException if C2CallSdk is not initialized.
	 * @return Application context.
	 */
	public Context getContext() throws IllegalStateException {
		ensureInit();
		return _appContext;
	}

	/**
	 * Returns the current DialogFactory.
	 * If you need to provide your own Dialog implementation, implement
	 * IDialogFactory and assign it with setDialogFactory().
	 * @return The current IDialogFactory.
	 */
	public IDialogFactory getDialogFactory() {
		return _dialogFactory;
	}

	public IGroupCallStartHandler getGroupCallStartHandler() {
		return _groupCallStartHandler;
	}

    public WindowManager.LayoutParams getLayoutParams() {
        return wmlp;
    }

	public Activity getMainActivity() {
		// Returns null both when no activity was set and when the weakly held activity has already
		// been collected.
		if(mainActivity == null)
			return null;
		return mainActivity.get();
	}

	public INotificationFactory getNotificationFactory() {
		return _notifier != null ? _notifier.getNotificationFactory() : null;
	}

	/**
	 * @return The current Notifier.
	 */
	public INotifier getNotifier() {
		return _notifier;
	}

	public IPhoneNumberCache getPhoneNumberCache() {
		return _phoneNumberCache;
	}

	/**
	 * @return The current PhoneNumberFormatter. Default is SCPhoneNumberFormatter.
	 */
	public IPhoneNumberFormatter getPhoneNumberFormatter() {
		return _phoneNumberFormatter;
	}

	public ProximityHandler getProximityHandler() {
		return _proximityHandler;
	}

	/**
	 * @return The current PushHandler. default is SCPushHandler.
	 */
	public IPushHandler getPushHandler() {
		return _pushHandler;
	}

	
	/**
	 * Returns the startControl. <br>
	 * See {@link C2CallSdk#_startControl}
	 * @return
	 */
	public IStartControl getStartControl() {
		return _startControl;
	}

	/**
	 * Returns the vd. <br>
	 * See {@link C2CallSdk#_vd}
	 * @return
	 */
	public IViewDescriptionFactory getVD() {
		return _vd;
	}

	public IVideoCallLayoutFactory getVideoCallLayoutFactory(){
		return _videoCallLayoutFactory;
	}

	public IVideoFilterHandler getVideoFilterHandler(){
		return _videoFilterHandler;
	}

	public IVideoQualityHandler getVideoQualityHandler(){
		return _videoQualityHandler;
	}

	public String getVersionString() {
		// Fixed string written into the code; nothing in this class changes it.
		return "2.0.0";
	}
	
	/**
	 * Initializes the C2CallSdk - this is the first call you have to make!
	 * @param application The application instance.
	 * @param affiliateCredentials The affiliate credentials; must be filled.
	 */
	public void init(Application application,
			AffiliateCredentials affiliateCredentials) {

        Ln.d("fc_tmp", "C2CallSdk.init() - app: %s", application);

		// Arguments are checked before any field is assigned, so a rejected call leaves the
		// singleton uninitialized and isInitialized still false.
		if (application == null || affiliateCredentials == null
				|| !affiliateCredentials.isFilled()) {
			throw new IllegalArgumentException(
					"C2CallSdk not correctly initialized!");
		}

		// Only the application context is kept, which lives as long as the process.
		_appContext = application.getApplicationContext();
		// The crash log handler is set up right after the context is known, before the credentials
		// are stored and global setup runs.
		initCrashLogHandler(_appContext);
		_affiliateCredentials = affiliateCredentials;

		_isDebug = false;
		_proximityHandler = new ProximityHandler(_appContext);

		// initContentProviders reads this prefix, so it must run after this assignment.
		_contentProvdiderPrefix = _affiliateCredentials.getAppId();
		
		_pushHandler = new SCPushHandler();

		initContentProviders();

		globalInit(application);


		// Checks both fields again after global setup and throws IllegalStateException if either
		// is null at this point.
		ensureInit();
		initViewHolders();
		
		
		// _isDebug was set to false above, so both loggers always get false here.
		Ln.enableLogging(_isDebug);
		SipLogger.enableDebug(_isDebug);

			// The service manager starts on its own thread, so init returns before the service is
			// up; callers must not expect the service to be running when init returns.
			new Thread() {
                @Override
                public void run() {
                    Ln.e("fc_tmp", "C2CallSdk.init() - starting service...");
                    ServiceManager.getInstance().start();
                    Ln.e("fc_tmp", "C2CallSdk.init() - starting service... - done");
                }
            }.start();

        Ln.d("fc_tmp", "C2CallSdk.init() - done.");
	}


	/**
	 * Collects the ViewHolder classes of the SDK.
	 */
	public void initViewHolders(){
        Ln.d("fc_tmp", "C2CallSdk.initViewHolders()");

		// The list is local: its size, 44 classes, is logged and the list is then dropped when the
		// method returns.
		List<Class<?>> lst = new ArrayList<Class<?>>();
		lst.add(SCAddFriendViewHolder.class);
		lst.add(SCAudioRecordViewHolder.class);
		lst.add(SCBoardViewHolder.class);
		lst.add(SCBoardListItemBaseViewHolder.class);
		lst.add(SCBoardListItemCallViewHolder.class);
		lst.add(SCBoardListItemRichViewHolder.class);
		lst.add(SCBoardListItemTextViewHolder.class);
		lst.add(SCCallbarViewHolder.class);
		lst.add(SCCallMeLinkViewHolder.class);
		lst.add(SCChangePassViewHolder.class);
		lst.add(SCContactDetailViewHolder.class);
		lst.add(SCContactListItemViewHolder.class);
		lst.add(SCContactsViewHolder.class);
		lst.add(SCBaseFilterListViewHolder.class);
		lst.add(SCBaseListViewHolder.class);
		lst.add(SCBasePictureViewHolder.class);
		lst.add(SCBaseViewHolder.class);
		lst.add(SCDialpadViewHolder.class);
		lst.add(SCForgotPassViewHolder.class);
		lst.add(SCForwardViewHolder.class);
		lst.add(BaseContactListItemViewHolder.class);
		lst.add(SCFriendListItemViewHolder.class);
		lst.add(SCFriendsViewHolder.class);
		lst.add(SCGroupDetailViewHolder.class);
		lst.add(SCGroupMemberListItemViewHolder.class);
		lst.add(SCCallInViewHolder.class);
		lst.add(SCInviteViewHolder.class);
		lst.add(SCLoginViewHolder.class);
		lst.add(SCNewMessageViewHolder.class);
		lst.add(SCOfferwallViewHolder.class);
		lst.add(SCOfferwallItemViewHolder.class);
		lst.add(SCBasePickNumberViewHolder.class);
		lst.add(SCPickNumberViewHolder.class);
		lst.add(SCPickNumberListItemViewHolder.class);
		lst.add(SCProfileViewHolder.class);
		lst.add(SCRegisterViewHolder.class);
		lst.add(SCSelectContactItemViewHolder.class);
		lst.add(SCSelectContactsViewHolder.class);
		lst.add(SCSelectFriendListItemViewHolder.class);
		lst.add(SCSelectFriendsViewHolder.class);
		lst.add(SCShareLocationViewHolder.class);
		lst.add(SCVerifyNumberViewHolder.class);
		lst.add(SCVideoCallViewHolder.class);
		lst.add(SCVideoChatViewHolder.class);
		
        Ln.d("fc_tmp", "C2CallSdk.initViewHolders() - done. Registered ViewHolders: %d", lst.size());
	}
	
	public boolean isDebug() {
		ensureInit();
		return _isDebug;
	}

	/**
	 * Returns true if SDK is correctly initialized (c2CallSdk.init() has been called). 
	 * @return
	 */
	public boolean isInitialized() {
		// Checks only the context, so it can return true while ensureInit still throws because the
		// credentials were later set to null.
		if (_appContext == null) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isUseOfferwall() {
		return useOfferwall;
	}

	public boolean isUseSMSCreditCheck() {
		return useSMSCreditCheck;
	}

	/**
	 * function for logout
	 */
	public void logoutAndClose(Context ctx) {
		try {
			// Clean up facebook infos
			GlobalPrefs.getInstance().remove("sc_facebook_token");
			GlobalPrefs.getInstance().remove("sc_facebook_token_expires");

			GlobalPrefs.getInstance().putBoolean(ctx.getResources().getString(R.string.PrefLoginOnStartp), false);
			FacebookManager.instance().setAccessToken(null);

			// Async shutdown that also unregisters the push registration; with unregisterAPS true,
			// close turns the call-result push off whatever value is passed.
			close(ctx, true, true, false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * @deprecated
	 * This method is no supported any longer. Use {@link
	 * IStartControl}
	 */
	@Deprecated
	public boolean makeSureFileFolderExists() {
		try {
			String filePath = _appContext.getFilesDir().getAbsolutePath();
			File wallpaperDirectory = new File(filePath + "/");
			// mkdir returns false both when the folder already exists and when it cannot be
			// created, so false does not mean a failure.
			return wallpaperDirectory.mkdir();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	@Override
	public void onConnected() {
		Ln.d("fc_service", "C2CallSDK::onConnected()");
	}

	/**
	 * Losing the mediator connection ends the whole process; because killProcess sits inside the
	 * try, an exception from either stop call skips the kill.
	 */
	@Override
	public void onDisconnected() {
		try {
			Ln.d("fc_service", "C2CallSDK::onDisconnected()");
			C2CallService.instance().stop();
			WifiConnectionGuard.instance().stop();
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Nothing is sent when readServerLog returns null. The log file is deleted once it has been read.
	 */
	public void pushServerLog() {
		String thisIsTheMessageToBeSent;
		// Read and delete share one lock on this, the same monitor as the synchronized
		// readServerLog and writeServerLog, so no line can be appended between reading and
		// deleting and then lost. Sending happens after the lock is released, so writers are not
		// held up by the mediator call.
		synchronized (this) {
			thisIsTheMessageToBeSent = readServerLog();
			if (thisIsTheMessageToBeSent != null)
				clearServerLog();
		}
		
		// An existing but empty file reads as "" rather than null, so it is still deleted and an
		// empty string is sent; null comes only from a missing file or a failed read, which leaves
		// the file in place.
		if (thisIsTheMessageToBeSent == null){
			Ln.d("serverLog", "Empty Server Log!");
			return;
		}
		Ln.d("serverLog", "pushServerLog: " + thisIsTheMessageToBeSent);
		C2CallServiceMediator.getInstance().sendServerLog(thisIsTheMessageToBeSent);
		
		
	}

	/**
	 * Reads the whole file in 10000-byte chunks into memory and decodes it as UTF-8. It returns
	 * null when the file is missing or any exception occurs, and context() makes it throw before
	 * init.
	 */
	public synchronized String readServerLog() {

		String path = context().getFilesDir().getAbsolutePath()+"/serverLog.txt";
		Ln.d("serverLog", "readServerLog: " + path);
		File serverLog = new File(path);
		if (!serverLog.exists())
			return null;

		String retVal = null;
		
		FileInputStream fis = null;
		byte[] buffer = new byte[10000];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			fis = new FileInputStream(serverLog);
			int s = 0;
			s = fis.read(buffer);
			// read returns -1 at end of file, which ends the loop; it never returns 0 here because
			// the buffer is not empty.
			while(s>0) {
				bos.write(buffer, 0, s);
				s = fis.read(buffer);
			}
			retVal = bos.toString("UTF-8");
			Ln.d("tmp", "readServerLog: " + retVal);
		}
		catch (Exception ex) {
			Ln.e("tmp", "readServerLog", ex);
		}
		finally {
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {}
		}
		
		return retVal;
	}

	/**
	 * Set a IActivityStateObserver which will be used to send events to
	 * the current state of the assigned activity
	 *
	 * @param o
	 */
	public void setActivityStateObserver(IActivityStateObserver o)
	{
		_iActivityStateObserver = o;
	}

	public void setAdvertisingIdProvider(IAdvertisingIdProvider p) {
		this._advertisingIdProvider = p;
	}

	public void setAffiliateCredentials(AffiliateCredentials affiliateCredentials) {
		_affiliateCredentials = affiliateCredentials;
	}

	public void setCallIndication(ICallIndication callIndication) {
		_callIndication = callIndication;
	}

	/**
	 * Assigns a customized IContactResolver to the SDK.
	 * @param cr
	 */
	public void setContactResolver(IContactResolver cr) {
		_contactResolver = cr;
	}

	/**
	 * Use this to assign your own IDialogFactory.
	 * @see IDialogFactory
	 * @param dialogFactory
	 */
	public void setDialogFactory(IDialogFactory dialogFactory) {
		_dialogFactory = dialogFactory;
	}

	public void setGroupCallStartHandler(IGroupCallStartHandler handler) {
		_groupCallStartHandler = handler;
	}

	public void setIncomingCallHandler(IIncomingCallHandler handler) {
		// Not stored in this class: the handler goes straight to the IncomingCallManager
		// singleton.
		IncomingCallManager.getInstance().setHandler(handler);
	}

	public void setMainActivity(Activity mainActivity) {
		// null clears the reference; any other activity is wrapped weakly, see mainActivity.
		if(mainActivity == null)
			this.mainActivity = null;
		else
			this.mainActivity = new WeakReference<Activity>(mainActivity);
	}

	/**
	 * Assign a customized Notifier
	 * @param notifier
	 */
	public void setNotifier(INotifier notifier) {
		_notifier = notifier;
	}

	public void setPhoneNumberCache(IPhoneNumberCache cache) {
		Validate.notNull(cache, "The PhoneNumberCache must not be null!");
		_phoneNumberCache = cache;
	}

	public void setPhoneNumberFormatter(IPhoneNumberFormatter phoneNumberFormatter) {
		_phoneNumberFormatter = phoneNumberFormatter;
	}

	/**
	 * Assigns your own PushHandler to the SDK.
	 * @param pushHandler
	 * @see IPushHandler for more details.
	 */
	public void setPushHandler(IPushHandler pushHandler) {
		_pushHandler = pushHandler;
	}

	/**
	 * Use this to assign a customized StartControl.
	 * @see IStartControl
	 * @param startControl
	 * @throws IllegalArgumentException if startControl is null.
	 */
	public void setStartControl(IStartControl startControl) {
		if (startControl == null) {
			throw new IllegalArgumentException("startControl must not be null!");
		} else {
			_startControl = startControl;
		}
	}

	public void setUseOfferwall(boolean useOfferwall) {
		this.useOfferwall = useOfferwall;
	}

	public void setUseSMSCreditCheck(boolean useSMSCreditCheck) {
		this.useSMSCreditCheck = useSMSCreditCheck;
	}

	/**
	 * Use this to assign your own implementation of IViewDescriptionFactory.
	 * @param vd
	 * @throws IllegalArgumentException if vd is null.
	 * @see IViewDescriptionFactory for more details.
	 */
	public void setVd(IViewDescriptionFactory vd) {
		if (vd == null) {
			throw new IllegalArgumentException("vd must not be null!");
		} else {
			_vd = vd;
		}
	}

	public void setVideoCallLayoutFactory(IVideoCallLayoutFactory videoCallLayoutFactory){
		_videoCallLayoutFactory = videoCallLayoutFactory;
	}

	public void setVideoFilterHandler(IVideoFilterHandler videoFilterHandler){
		_videoFilterHandler = videoFilterHandler;
	}
	public void setVideoQualityHandler(IVideoQualityHandler videoQualityHandler){
		_videoQualityHandler = videoQualityHandler;
	}
	
	/**
	 * Used at the end of every close: internalClose calls it in its finally block, and the async
	 * progress task calls it again in both its success and failure callbacks, so it can run more
	 * than once for one close. Only _appContext is used, never ctx.
	 */
	public void stopService(Context ctx) {

		try {
			if (C2CallServiceMediator.getInstance() != null) {
				// Each mediator step has its own try, so a failure in stopping threads or the
				// service is printed and the exit flags are still set.
				try {
					C2CallServiceMediator.getInstance().stopRunningThreads();
					C2CallServiceMediator.getInstance().stopService();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

			__exitProvider.setData(true);
			setManuallyClosed(true);
			ConnectivityHandler.getInstance().stop();	// let's end this
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Cancelling here stops the 10-second forced kill that close scheduled, because shutdown
		// has reached its normal end.
		if(__fallbackExitTimer != null) {
			__fallbackExitTimer.cancel();
		}
		
		SCBaseActivity.closeAllActivities(_appContext);
	}
	
	/**
	 * Like stopService, but it suspends the service manager instead of stopping the mediator and
	 * also closes the databases; it then sets the same exit flags, cancels the timer and closes
	 * all activities.
	 */
	public void suspendServices(Context ctx) {

		try {
			
			if(ServiceManager.getInstance() != null) {
				try {
					ServiceManager.getInstance().suspend();
				} catch (Exception ex) {
					Ln.e("fc_service","C2CallServiceManager.suspend()", ex);
				}
			}
			
			closeDatabases();

			__exitProvider.setData(true);
			setManuallyClosed(true);
			ConnectivityHandler.getInstance().stop();	// let's end this
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		if(__fallbackExitTimer != null) {
			__fallbackExitTimer.cancel();
		}
		
		SCBaseActivity.closeAllActivities(_appContext);
	}
	
	/**
	 * Appends one line per call. A newline is added in front only when the file already exists, so
	 * the first line has none. Example: ("call %d", 3) appends a timestamp followed by ": call 3".
	 * context() makes it throw before init.
	 */
	public  synchronized void  writeServerLog(String msg, Object... args) {

        String path = context().getFilesDir().getAbsolutePath()+"/serverLog.txt";
        
		File serverLog = new File(path);
		String newline = "";
		if (serverLog.exists())
			newline = "\n";
		
		try {
			// A pattern that fails to format leaves msg as given; the error log shows it with each
			// % replaced by # and the raw text is still written.
			msg = String.format(msg, args);
		}
		catch (Throwable t) {
			Ln.e("serverLog", "Error FormatString: " + msg.replaceAll("%", "#"), t);
		}
		
		try {			
            String line = newline.concat(sdf.format(new Date())).concat(": ").concat(msg);

            // The second argument opens the file in append mode, so earlier lines stay until
            // clearServerLog deletes the file.
            FileOutputStream serverLogOut = new FileOutputStream(path, true);
			try {
				serverLogOut.write(line.getBytes("UTF-8"));
				serverLogOut.flush();
			} finally {
				serverLogOut.close();
			}

    		Ln.d("serverLog", msg);
		} catch (Exception e) {
            Ln.e("serverLog", "writeServerLog", e.getMessage());
            e.printStackTrace();
		}
	}
	
	/**
	 * Function for exit.
	 * 
	 * @param context
	 *            use application context to exit the app.
	 * @param async
	 *            set true to run the closing process as a progress task.
	 * @param unregisterAPS
	 *            set true to unregister the push registration from the server.
	 * @param pushCallResult
	 *            pushes Call result to Server
	 */
	public void close(final Context context, final boolean async,
			final boolean unregisterAPS, final boolean pushCallResult) {
		try {
			Ln.e("fc_tmp", "C2CallSDK::close()");

			// if unregistering, we can't push the CallResult from here
			final boolean toPushCallResult = !unregisterAPS && pushCallResult;

			// Scheduled before either path, so even a close that hangs ends the process after
			// 10000 ms unless stopService cancels the timer first.
			__fallbackExitTimer = startExitTimer(10000);

			// The synchronous path runs the whole shutdown on the caller's thread; internalClose's
			// finally block then calls stopService.
			if (!async) {
				internalClose(context, unregisterAPS, toPushCallResult);
				return;
			}
			
			// Errors thrown inside the task are caught and the task always returns true.
			ProgressTask pt = new ProgressTask(context, new DefaultResultTask() {
				@Override
				public boolean run() {
					try {
						internalClose(context, unregisterAPS, toPushCallResult);
					} catch(Throwable t) {
						t.printStackTrace();
					}
					return true;
				}
			});
	
			pt.setOnSuccess(new Runnable() {
				@Override
				public void run() {
					stopService(context);
					Ln.d("fc_tmp", "EXIT");
				}
			});
			
			pt.setOnFailure(new Runnable() {
				@Override
				public void run() {
					stopService(context);
				}
			});
			
			pt.run();
			
		} catch (Throwable ex) {
			ex.printStackTrace();
			// If the shutdown could not be started, the exit flag is still raised; the fallback
			// timer, if it was scheduled, stays active.
			__exitProvider.setData(true);
		}

	}

	private void internalClose(Context context, final boolean unregisterAPS, final boolean pushCallResult) {
		try{

			Ln.e("fc_tmp", "C2CallSDK.internalClose()");
			// Matches the -1 that globalInit writes at start, so the next launch begins from the
			// same stored network value.
			GlobalPrefs.getInstance().putInt("sc_connected_network", -1);

			if(context != null) {
	            // The unregister step needs a context and a non-null registration id; the mediator
	            // is told to unregister only when GCMServerUtilities.unregister returns true.
	            String regId = C2CallGCMRegistrar.getRegistrationId(context);
	
	            if (unregisterAPS && regId != null) {
	                boolean result = GCMServerUtilities.unregister(context, regId);
	                if(result) {
	                	C2CallServiceMediator.getInstance().unregisterAps(regId);
	                }
	                Ln.d("fc_tmp", "C2CallSDK.internalClose() - GCM unregister - success: %b", result);
	            }
			}
			
			// The mode passed to register is 1 when the push registration is dropped and 6
			// otherwise; the result is only logged.
			int regMode = 1;
			if(!unregisterAPS) {
				regMode = 6;
			}
			
			boolean res = false;
			res = C2CallServiceMediator.getInstance().register(regMode, false);
			Ln.e("fc_tmp", "C2CallSDK.internalClose() - Register 1 - success: %b", res);
			// cleanBeforeExit needs a context, so with a null context the notifications, service
			// manager, connectivity and poller shutdown steps are skipped.
			if(context != null) {
				cleanBeforeExit(context);
			}
			C2CallServiceMediator.getInstance().stopService();
	
			
			closeDatabases();
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		finally {
			// Runs even when a step above threw, so every internal close ends in stopService,
			// which cancels the fallback timer and closes the activities.
			stopService(context);
		}

		
	}

	private boolean isManuallyClosed() {
		// Reads the flag that setManuallyClosed writes and defaults to false when it was never
		// stored.
		return  GlobalPrefs.getInstance().getBoolean(
				"sc_app_manually_closed", false);
	}
}
