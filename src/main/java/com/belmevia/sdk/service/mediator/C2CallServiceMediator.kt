/*
 * Gives the app one shared object that binds to C2CallService and forwards nearly every account,
 * call, messaging, group, broadcast, billing and loyalty request over the IC2CallService binder
 * interface. A missing binder or a thrown exception is turned into a fallback value such as false,
 * null, -1 or another negative code. The caller sets a context with setContext and then calls
 * bindService; the ServiceBinder callback stores the binder in service, sets connected, and
 * notifies the weakly held listeners and the event bus. Login methods, logout and stopService keep
 * loggedIn in step with the service, and many commands travel through getList with
 * qualifyResponse, or through getApiResponse, as parallel key and value lists. Broadcasts, group
 * XML with its fetch time and the last known location are cached locally and feed later calls.
 */
package com.belmevia.sdk.service.mediator

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.location.Location
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.R
import com.belmevia.sdk.call.CallManager
import com.belmevia.sdk.runtime.ConnectionGuard
import com.belmevia.sdk.runtime.ServiceManager
import com.belmevia.sdk.runtime.UserSecurityManager
import com.belmevia.sdk.call.events.MissedCallManager
import com.belmevia.sdk.prefs.GlobalPrefs
import com.belmevia.sdk.comments.events.CallEventListener
import com.belmevia.sdk.comments.events.EventListenerRegistry
import com.belmevia.sdk.sip.SipConnectionHandler
import com.belmevia.sdk.sip.SipMediator
import com.belmevia.sdk.xml.history.TagListXml
import com.belmevia.sdk.xml.history.TimelineHistoryXml
import com.belmevia.sdk.lib.common.aidl.ICallMeLink
import com.belmevia.sdk.lib.common.aidl.IInvitation
import com.belmevia.sdk.lib.common.aidl.Profile
import com.belmevia.sdk.lib.common.aidl.RegistrationData
import com.belmevia.sdk.lib.util.HashUtil
import com.belmevia.sdk.lib.util.RelationEventsPoller
import com.belmevia.sdk.lib.util.Xml
import com.belmevia.sdk.lib.util.device.ContactHasher
import com.belmevia.sdk.lib.util.device.LogUtil
import com.belmevia.sdk.lib.util.device.StringUtil2 as StringUtil
import com.belmevia.sdk.lib.util.device.WakeLockManager
import com.belmevia.sdk.ad.manager.AdManager
import com.belmevia.sdk.ad.manager.AdSpaceType
import com.belmevia.sdk.affiliate.AffiliateManager
import com.belmevia.sdk.affiliate2.C2CallAffiliate
import com.belmevia.sdk.pub.billing.util.SCBillingReceipt
import com.belmevia.sdk.pub.billing.util.aidl.IBillingReceipt
import com.belmevia.sdk.pub.broadcast.RegistrationGuard
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource
import com.belmevia.sdk.pub.client.APIResponse
import com.belmevia.sdk.pub.client.C2CallSessionHandler
import com.belmevia.sdk.pub.common.SCBilling
import com.belmevia.sdk.pub.common.SCBroadcast
import com.belmevia.sdk.pub.common.SCBroadcastList
import com.belmevia.sdk.pub.common.SCCallStatus
import com.belmevia.sdk.pub.common.SCCredit
import com.belmevia.sdk.pub.common.SCCurrency
import com.belmevia.sdk.pub.common.SCFriendGroup
import com.belmevia.sdk.pub.common.SCInvitedList
import com.belmevia.sdk.pub.common.SCProfile
import com.belmevia.sdk.pub.common.SCRewardList
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.core.ISCEventListener
import com.belmevia.sdk.pub.core.IServiceListener
import com.belmevia.sdk.pub.core.SCNumberVerificationHandler
import com.belmevia.sdk.pub.core.SCProfileHandler
import com.belmevia.sdk.pub.core.SCVisibilityManager
import com.belmevia.sdk.pub.db.data.SCBoardEventData
import com.belmevia.sdk.pub.db.data.SCFriendData
import com.belmevia.sdk.pub.db.data.SCTagData
import com.belmevia.sdk.pub.db.data.SCTimelineEventData
import com.belmevia.sdk.pub.db.data.SCUserData
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager
import com.belmevia.sdk.pub.db.datamanager.SCMissedCallLookupManager
import com.belmevia.sdk.pub.db.datamanager.SCMissedCallManager
import com.belmevia.sdk.pub.db.util.board.BoardDeleteHandler
import com.belmevia.sdk.pub.eventbus.events.SCCallEvent
import com.belmevia.sdk.pub.eventbus.events.SCIncomingCallEvent
import com.belmevia.sdk.pub.eventbus.events.SCInsufficientCreditEvent
import com.belmevia.sdk.pub.eventbus.events.SCProfileUpdateEvent
import com.belmevia.sdk.pub.eventbus.events.SCServiceConnectionEvent
import com.belmevia.sdk.pub.eventbus.events.SCTagUpdateEvent
import com.belmevia.sdk.pub.eventbus.events.SCTimelineUpdateEvent
import com.belmevia.sdk.pub.facade.SCCoreFacade
import com.belmevia.sdk.pub.facade.SCMediaFacade
import com.belmevia.sdk.pub.scloyalty.LikedByList
import com.belmevia.sdk.pub.scloyalty.PayUMRequest
import com.belmevia.sdk.pub.scloyalty.PayUMResponse
import com.belmevia.sdk.pub.scloyalty.SCCampaignLocationHandler
import com.belmevia.sdk.pub.services.c2callservice.C2CallService
import com.belmevia.sdk.pub.services.c2callservice.aidl.IC2CallService
import com.belmevia.sdk.pub.util.Out
import com.belmevia.sdk.pub.util.SCResourceUtil
import com.belmevia.sdk.pub.video.NativeRtpVideoHandler
import com.belmevia.sdk.pub.video.VideoManager
import com.belmevia.sdk.thirdparty.eventbus.EventBus
import com.belmevia.sdk.thirdparty.facebook.FacebookManager
import com.belmevia.sdk.thirdparty.flurry.Flurry
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * One instance is normally reached through getInstance() in the companion. Several methods
 * (isReadyForCalls, inviteFriend, addFriend) read state from or call into that singleton rather
 * than this object, so an instance made with the public constructor does not use its own flags
 * there.
 */
class C2CallServiceMediator {
    /**
     * Binder connection flag. It is set true only in onConnected and set false in onDisconnected,
     * invalidateConnection and stopService. bindService returns at once while it is true, so
     * clearing it is what permits a rebind.
     */
    private var connected: Boolean = false
    /**
     * Result of the last login attempt, true only after a login call returned 0. logout,
     * stopService, setContext and failed logins reset it, and setLoggedIn overwrites it directly.
     */
    private var loggedIn: Boolean = false
    /**
     * Context used to bind and unbind C2CallService. bindService and stopService do nothing while
     * it is null, so setContext must run before either of them.
     */
    private var context: Context? = null
    /**
     * Binder proxy set in onServiceConnected and cleared in onServiceDisconnected. Android calls
     * the latter when the connection is lost, not after unbindService, so stopService and
     * disconnectServiceConnection leave the last proxy here. Most forwarding methods check it for
     * null first; writeTimeline uses !! instead.
     */
    private var service: IC2CallService? = null
    /**
     * The ServiceBinder of the current bind request, kept so the same object can be passed to
     * unbindService. bindService replaces it, and stopService and disconnectServiceConnection set
     * it to null after unbinding.
     */
    private var serviceConnection: ServiceConnection? = null
    /**
     * Registry that is replaced by a new empty one on every setContext call, so entries made on
     * the old registry are not carried over.
     */
    private var helper: EventListenerRegistry? = null
    private val listeners = Collections.synchronizedSet(HashSet<ISCEventListener>())
    /**
     * Connection listeners held as keys of a WeakHashMap, so a listener that nothing else
     * references drops out without being removed. The value is the shared listenerValue
     * placeholder; only the keys matter.
     */
    private val listenerMap = Collections.synchronizedMap(WeakHashMap<IServiceListener, Any>())
    /**
     * Broadcast ids marked as joined. Every write in this class stores true, so
     * getBroadcastJoinState yields true or null. Only deleteBroadcast removes an entry.
     */
    private val broadcastJoined = Collections.synchronizedMap(HashMap<String, Boolean>())
    private val meetingIds = Collections.synchronizedSet(HashSet<String>())
    /**
     * Last location handed to setLastLocation, with lastLocationTime set in the same call. The
     * time stays 0 until then, so refreshTimeline treats the location as stale.
     */
    private var lastLocation: Location? = null
    private var lastLocationTime: Long = 0
    /**
     * Broadcast objects by id, filled by the create, update, list and get calls and read by
     * getBroadcast without refresh and by isBroadcastJoined. joinBroadcast writes only
     * broadcastJoined, so a joined broadcast that was never listed is not found here.
     */
    private val broadcasts = Collections.synchronizedMap(HashMap<String, SCBroadcast>())
    /**
     * Group XML by group id, paired with friendGroupTime, which holds when the XML was stored in
     * milliseconds. getGroup compares that time with the friend entry's modification time to
     * decide whether the cached XML is still current.
     */
    private val friendGroupXml = Collections.synchronizedMap(HashMap<String, String>())
    private val friendGroupTime = Collections.synchronizedMap(HashMap<String, Long>())

    /**
     * Only logs the creation; all setup happens later in setContext and bindService.
     */
    init {
        Ln.e("fc_service", "C2CallServiceMediator.init()")
    }

    private fun createHelper() {
        helper = EventListenerRegistry()
    }

    /**
     * Comes from CallEventListener and does not depend on the bound service.
     */
    val isSessionActive: Boolean
        get() = CallEventListener.getInstance().isCallActive

    /**
     * Asks the SIP handler from SipMediator; when no handler is present the result is false.
     */
    val isCallRunning: Boolean
        get() {
            return SipMediator.getSipHandler()?.isCallRunning ?: false
        }

    /**
     * Reports the binder connection state only; a connected mediator may still be logged out (see
     * isLoggedIn).
     */
    fun isConnected(): Boolean {
        return connected
    }

    /**
     * Remote query to the service. It is false when no binder is set or the call throws
     * RemoteException. getInstance(true) uses it to decide whether the old instance must be
     * stopped.
     */
    val isInitialized: Boolean
        get() {
            try {
                return service?.isInitialized ?: false
            } catch (e: RemoteException) {
                e.printStackTrace()
                return false
            }
        }

    /**
     * True only when the SIP connection is online and the singleton from getInstance(), not
     * necessarily this object, has its binder connected.
     */
    val isReadyForCalls: Boolean
        get() = SipConnectionHandler.getInstance().isOnline() && getInstance().connected

    /**
     * Returns the service's login code, with 0 meaning success. With no binder or on
     * RemoteException the result is 1 and loggedIn becomes false.
     */
    fun loginWithSession(session: String): Int {
        try {
            // The affiliate refresh runs before every login attempt; its result is only logged and
            // does not stop the login.
            val affiliateSuccess = AffiliateManager.getInstance().refresh()
            Ln.d("fc_tmp", "C2CallServiceMediator.loginWithSession() - affiliateSuccess: %b", affiliateSuccess)
            val loginCode = if (null == service) 1 else service!!.loginWithSession(session)
            loggedIn = loginCode == 0
            return loginCode
        } catch (e: RemoteException) {
            e.printStackTrace()
            loggedIn = false
            return 1
        }

    }

    fun loginWithToken(token: String): Int {
        try {
            val affiliateSuccess = AffiliateManager.getInstance().refresh()
            Ln.d("fc_tmp", "C2CallServiceMediator.loginWithToken() - affiliateSuccess: %b", affiliateSuccess)

            // Unlike loginWithSession, a missing binder returns 1 through the elvis operator
            // before loggedIn is touched, so the previous login state is kept.
            val loginCode = (if (null == service) null else service!!.loginWithToken(token)) ?: return 1
            loggedIn = loginCode == 0
            return loginCode
        } catch (e: RemoteException) {
            e.printStackTrace()
            loggedIn = false
            return 1
        }

    }

    /**
     * Logs in with the given credentials. A login that fails with status 1 is retried with a growing delay
     * until the timeout (in seconds) has passed.
     */
    fun login(email: String, password: String, timeout: Long, minimal: Boolean): Int {
        Ln.d("fc_session", "C2CallServiceMediator.login() - %s, timeout: %d, minimal: %b", email, timeout, minimal)
        try {
            // Sticky call events from an earlier session are dropped first, so subscribers that
            // register after this login do not receive them.
            removeStickyCallEvents()
            Ln.d("fc_session", "C2CallServiceMediator.login() - affiliateSuccess: %b",
                    AffiliateManager.getInstance().refresh())
            val startTime = System.currentTimeMillis()
            // The timeout is given in seconds and converted to milliseconds. With a timeout of 0
            // or less the loop never runs, so the method returns 0 without contacting the service
            // and leaves loggedIn unchanged.
            val maxDuration = 1000 * timeout
            var delay = 500L
            var status = 0
            while (System.currentTimeMillis() - startTime < maxDuration) {
                // A missing binder counts as status 1, so the method keeps waiting for the service
                // to connect until the time is up.
                status = if (null == service) 1 else service!!.login(email, password, minimal)
                loggedIn = status == 0
                // Only status 1 is retried; success (0) and every other code return at once.
                if (loggedIn || status != 1) {
                    return status
                }
                try {
                    Thread.sleep(delay)
                    // The delay doubles but never exceeds the time left. With a 3 second timeout:
                    // try at 0 ms, sleep 500, delay becomes min(2500, 1000) = 1000; try near 500
                    // ms, sleep 1000, delay becomes min(1500, 2000) = 1500; try near 1500 ms,
                    // sleep 1500, and the loop check then fails near 3000 ms. An exception from
                    // sleep is only logged and the loop goes on.
                    delay = Math.min(maxDuration - (System.currentTimeMillis() - startTime), 2 * delay)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Reached when the time runs out. The status is that of the last attempt, which is 1
            // whenever the loop ran at least once.
            return status
        } catch (e: RemoteException) {
            e.printStackTrace()
            loggedIn = false
            return 1
        }
    }

    /**
     * Any exception, not only RemoteException, yields false here and in isRecording.
     */
    val isPlayingFile: Boolean
        get() {
            try {
                return service?.isPlayingFile ?: false
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }

        }

    val isRecording: Boolean
        get() {
            try {
                return service?.isRecording ?: false
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }

        }

    /**
     * Sends the command with empty parameter lists, while listProductsDefault passes null lists
     * instead. getList forwards both unchanged to the service.
     */
    fun listDistributors(): String? {
        return qualifyResponse(getList("CMD_C2L_LIST_DISTRIBUTORS", ArrayList(), ArrayList()))
    }

    /**
     * The AIDL result is turned back into its binder and returned only when that binder object is
     * itself an SCInvitedList. Any other binder, a missing binder or a RemoteException gives null.
     */
    val openInvitations: SCInvitedList?
        get() {
            try {
                if (null == service) {
                    return null
                }

                val binder = service?.listOpenInvitations()?.asBinder()
                return binder as? SCInvitedList
            } catch (e: RemoteException) {
                e.printStackTrace()
            }

            return null
        }

    /**
     * Same lookup as openInvitations, applied to the invitations returned by
     * listRequestedInvitations.
     */
    val requestedInvitations: SCInvitedList?
        get() {
            try {
                if (null == service) {
                    return null
                }

                val binder = service?.listRequestedInvitations()?.asBinder()
                return binder as? SCInvitedList
            } catch (e: RemoteException) {
                e.printStackTrace()
            }

            return null
        }

    /**
     * False both when no binder is set and when the remote call throws. redeemVoucherCode sends a
     * voucher through the generic API instead and returns the full response.
     */
    fun redeemVoucher(voucherCode: String): Boolean {
        try {
            return if (null == service) false else service!!.redeemVoucher(voucherCode)
        } catch (e: RemoteException) {
            e.printStackTrace()
            return false
        }

    }

    /**
     * Restricts the product list with vendorOnly=true. The chunks the service returns are joined
     * into one string by qualifyResponse.
     */
    fun listProducts(): String? {
        val keys = arrayListOf("vendorOnly")
        val values = arrayListOf("true")
        return qualifyResponse(getList("CMD_C2L_LIST_PRODUCTS", keys, values))
    }

    fun listProductsDefault(): String? {
        return qualifyResponse(getList("CMD_C2L_LIST_PRODUCTS", null, null))
    }

    /**
     * The finally block clears loggedIn and sticky call events on every path, including the early
     * return when no binder is set. The visibility data is cleared before the binder check.
     */
    fun logout() {
        try {
            SCVisibilityManager.instance()?.clearLastRefreshData()

            if (null == service) {
                return
            }

            // The connection guard is stopped before the remote logout. The local session and user
            // are invalidated only after the remote call returned, so a RemoteException skips both
            // invalidations.
            ConnectionGuard.getInstance().stop()
            service?.logout()

            C2CallSessionHandler.instance().invalidateSession()
            C2CallSessionHandler.instance().invalidateUser()
        } catch (e: RemoteException) {
            e.printStackTrace()
        } finally {
            loggedIn = false
            removeStickyCallEvents()
        }
    }

    /**
     * False when unbound or on RemoteException; otherwise it returns the service's answer.
     * changePassword follows the same rule.
     */
    fun sendPasswordEmail(email: String): Boolean {
        return try {
            if (null == service) false else service!!.sendPasswordEmail(email)
        } catch (e: RemoteException) {
            e.printStackTrace()
            false
        }

    }

    fun changePassword(password: String): Boolean {
        return try {
            if (null == service) false else service!!.changePassword(password)
        } catch (e: RemoteException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Removes every connection listener from listenerMap; the result is always true.
     */
    @Synchronized
    fun clearListeners(): Boolean {
        listenerMap.clear()
        return true
    }

    /**
     * Only triggers the request. Nothing is returned and a RemoteException is only logged.
     */
    fun retrieveProfile() {
        try {
            service?.retrieveProfile()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

    }

    /**
     * Passes the contact XML unchanged to the service; false when unbound or on RemoteException.
     */
    fun writeContact(contactXML: String): Boolean {
        return try {
            if (null == service) false else service!!.writeContact(contactXML)
        } catch (e: RemoteException) {
            e.printStackTrace()
            false
        }

    }

    /**
     * Returns -1 when no binder is set or any exception is thrown. Other values are the service's
     * own result code, passed through.
     */
    fun startPlayingFile(path: String, volumeLeft: Float, volumeRight: Float): Int {
        return try {
            service?.startPlayingFile(path, volumeLeft, volumeRight) ?: -1
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    fun stopPlayingFile(): Int {
        return try {
            service?.stopPlayingFile() ?: -1
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }

    }

    /**
     * Same -1 convention as startPlayingFile, also used by stopPlayingFile and stopRecording.
     */
    fun startRecording(path: String): Int {
        return try {
            service?.startRecording(path) ?: -1
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    fun stopRecording(): Int {
        return try {
            service?.stopRecording() ?: -1
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }

    }

    /**
     * Counterpart of stopRunningThreads; both only forward to the service and log a
     * RemoteException.
     */
    fun startRunningThreads() {
        try {
            service?.startRunningThreads()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

    }

    /**
     * Tears down in a fixed order: the remote logout runs first, while the binder may still
     * answer, followed by the local flags, unbind, call threads, sticky events and transfer locks.
     * The nested finally runs the local teardown even when logout throws. The service field itself
     * is not cleared here.
     */
    @Synchronized
    fun stopService() {
        Ln.d("fc_service", "C2CallServiceMediator.stopService()")
        if (context == null) {
            return
        }
        try {
            logout()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                connected = false
                loggedIn = false
                val connection = serviceConnection
                if (null != connection) {
                    // unbindService with the stored ServiceBinder ends the bind. The field is then
                    // cleared so a later bindService does not try to unbind it a second time.
                    context?.unbindService(connection)
                    serviceConnection = null
                }
                CallEventListener.getInstance().stopCallThreads()
                removeStickyCallEvents()

                if (null != TransferLocks.getInstance()) {
                    TransferLocks.getInstance().reset()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Returns false without a context and returns true at once while connected. Otherwise it
     * starts a new bind and returns only whether Android accepted the request; the binder arrives
     * later through ServiceBinder.onServiceConnected.
     */
    @Synchronized
    fun bindService(): Boolean {
        Ln.d("fc_service", "C2CallServiceMediator.bindService() - %s / %b", context, connected)

        val ctx = context ?: return false

        if (connected) {
            return true
        }

        val previous = serviceConnection
        // A previous ServiceBinder that never connected, or whose connection was invalidated, is
        // unbound first so the old binding is released before a new one is made. A failure there
        // is only logged.
        if (null != previous) {
            try {
                ctx.unbindService(previous)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val binder = ServiceBinder()
        serviceConnection = binder
        // BIND_AUTO_CREATE lets Android create C2CallService if it is not running.
        val success = ctx.bindService(Intent(ctx, C2CallService::class.java),
                binder, Context.BIND_AUTO_CREATE)
        return success
    }

    /**
     * Replacing the context also resets loggedIn and the helper registry. It neither binds nor
     * unbinds, so a binding made with an earlier context stays in place.
     */
    @Synchronized
    fun setContext(context: Context?) {
        Ln.e("fc_tmp", "C2CallServiceMediator.setContext()")
        this.context = context
        loggedIn = false
        createHelper()
    }

    /**
     * Scans the running services reported by ActivityManager for C2CallService by class name. It
     * returns false when the context is null or the system service is not an ActivityManager.
     */
    fun isServiceRunning(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        for (info in manager.getRunningServices(Int.MAX_VALUE)) {
            if (C2CallService::class.java.name == info.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * With callback left at its default of true, Java callers get a one-argument overload through
     * JvmOverloads. The result is false when no binder is set or the id is null.
     */
    @JvmOverloads fun removeFriend(friendid: String?, callback: Boolean = true): Boolean {
        try {
            if (null == service || null == friendid) {
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        try {
            Ln.w("fc_tmp", "* * * Warning: FriendCallerServiceMediator.removeFriend() - removing from " +
                    "related tables not implemented yet!")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // The local board history and friend row are deleted after the remote call, whatever
            // it returned. Failures of that cleanup are only logged and do not change the returned
            // result.
            val success = if (null == service) false else service!!.removeFriend(friendid, callback)
            try {
                BoardDeleteHandler.instance().clearHistory(friendid)
                SCFriendData.dao().deleteById(friendid)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return success
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

    }

    /**
     * Unbinds the stored connection and calls onDisconnected itself, because unbindService does
     * not make Android call onServiceDisconnected; listeners and the sticky connection event
     * therefore still learn of the disconnect. The result is true only when a connection existed
     * and unbinding did not throw.
     */
    @Synchronized
    fun disconnectServiceConnection(): Boolean {
        if (null != context) {
            val connection = serviceConnection
            if (null != connection) {
                try {
                    getContext()?.unbindService(connection)
                    serviceConnection = null
                    onDisconnected()
                    return true
                } catch (e: Exception) {
                    e.printStackTrace()
                    return false
                }
            }
        }

        return false
    }

    /**
     * Adding the same listener twice keeps one entry. The logged count is the map size after the
     * put.
     */
    @Synchronized
    fun addConnectionListener(listener: IServiceListener) {
        listenerMap.put(listener, listenerValue)
        log("addConnectionListener() - " + listenerMap.size)
    }

    /**
     * Removes a listener from the same map that addConnectionListener fills; true only when it was
     * present.
     */
    @Synchronized
    fun removeBroadcastListener(listener: IServiceListener): Boolean {
        if (listenerMap.containsKey(listener)) {
            listenerMap.remove(listener)
            return true
        }

        return false
    }

    /**
     * Reads under the lock, while setLoggedIn writes without it.
     */
    @Synchronized
    fun isLoggedIn(): Boolean {
        return loggedIn
    }

    fun setLoggedIn(loggedIn: Boolean) {
        this.loggedIn = loggedIn
    }

    /**
     * Fetches affiliate XML from the service and parses it into C2CallAffiliate. The result is
     * null when unbound, when the service returns no XML, or when parsing throws.
     */
    val affiliateInfo: C2CallAffiliate?
        get() {
            try {
                val xml = if (null == service) null else service!!.getAffiliateInfo()
                return if (null == xml) null else Xml.read(C2CallAffiliate::class.java, xml)
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }

        }

    /**
     * Null when unbound or on any exception; otherwise the token string from the service.
     */
    val brainTreeToken: String?
        get() {
            try {
                if (null == service) {
                    return null
                }
                val token = service!!.brainTreeToken
                return token ?: null
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }

        }

    /**
     * Skipped entirely when allowRequest refuses. refreshFriends, refreshTags, listBroadcast,
     * refreshTimeline and refreshMsgHistory use the same gate.
     */
    fun refreshContacts() {

        if (!allowRequest("refreshContacts")) {
            return
        }

        try {
            service?.refreshContacts()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    fun refreshFriends() {

        if (!allowRequest("refreshFriends")) {
            return
        }

        try {
            // The first transfer lock is reset to false before the service is asked to refresh,
            // even when no binder is set.
            TransferLocks.getInstance().firstLock.setValue(false)
            service?.refreshFriends()

        } catch (e: RemoteException) {
            e.printStackTrace()
        }

    }

    /**
     * Gated by allowRequest, then fetched on a new thread because the tags getter makes a blocking
     * remote call.
     */
    fun refreshTags() {
        if (!allowRequest("refreshTags")) {
            return
        }

        Thread {
            val list = tags
            Ln.e("fc_tmp", "C2CallServiceMediator.refreshTags() - done: %s", list)
            if (list != null) {
                // Posted as a sticky event so screens that subscribe later still receive the last
                // list. The tags getter returns an empty list rather than null on failure, so an
                // empty list is posted too.
                EventBus.getDefault().postSticky(SCTagUpdateEvent(SCEventSource.APP, list))
            }
        }.start()
    }

    /**
     * Returns the Stub behind the remote call-me link object. The result is null when unbound,
     * when the service returns no link, or on RemoteException.
     */
    fun getCallmeLink(): ICallMeLink.Stub? {
        try {
            if (null == service) {
                return null
            }
            val link = service?.callmeLink ?: return null
            return link.asBinder() as ICallMeLink.Stub

        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Any exception gives null, as does a missing binder.
     */
    val countriesForAccessNumbers: List<String>?
        get() {
            try {
                return service?.countriesForAccessNumbers
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

    val email: String?
        get() {
            try {
                return service?.email
            } catch (e: RemoteException) {
                e.printStackTrace()
            }

            return null
        }

    @Synchronized
    fun getContext(): Context? {
        return context
    }

    fun getHelper(): EventListenerRegistry? {
        return helper
    }

    fun getLastLocation(): Location? {
        return lastLocation
    }

    fun getLastLocationTime(): Long {
        return lastLocationTime
    }

    fun setLastLocation(loc: Location) {
        lastLocation = loc
        lastLocationTime = System.currentTimeMillis()
    }

    val password: String?
        get() {
            try {
                return service?.password
            } catch (e: RemoteException) {
                e.printStackTrace()
            }

            return null
        }

    val recordingFile: String?
        get() {
            try {
                return service?.recordingFile
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

    /**
     * -1 stands for unknown, both when unbound and after a RemoteException.
     */
    fun getServerTime(): Long {
        try {
            return service?.serverTime ?: -1
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return -1
    }

    val sessionId: String?
        get() {
            try {
                return service?.sessionId
            } catch (e: RemoteException) {
                e.printStackTrace()
            }

            return null
        }

    /**
     * Each failure path (no binder, no XML, unparsable XML, any exception) gives an empty list
     * rather than null; refreshTags relies on this.
     */
    val tags: List<SCTagData>
        get() {
            try {
                val xml = if (null == service) null else service!!.refreshTags()
                if (null == xml) {
                    return ArrayList()
                }
                val tagList = Xml.read(TagListXml::class.java, xml)
                return tagList?.tags ?: ArrayList()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return ArrayList()
        }

    val tollfreeAccessNumbers: Map<*, *>?
        get() {
            try {
                return if (null == service) null else service!!.tollfreeAccessNumbers
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }

        }

    /**
     * Nothing happens while no binder is set, not even the local cleanup. Otherwise the local call
     * indication, ringback and native video instance are stopped first. The remote hangup then
     * runs on a new thread so the caller is not held by the binder call, and wake locks are
     * released right away without waiting for the hangup.
     */
    fun endCall() {
        if (service == null) {
            return
        }
        SCMediaFacade.instance().stopCallIndication(C2CallSdk.context())
        CallManager.getInstance()?.stopRingback()
        NativeRtpVideoHandler.clearRunningInstance()
        Thread {
            try {
                service?.hangup()
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }.start()
        WakeLockManager.getInstance().releaseAll()
    }

    fun getRichMessageUrl(key: String): String? {
        try {
            return if (null == service) null else service!!.getRichMessageUrl(key)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Only clears the flag; the binding stays. The next bindService unbinds the stored connection
     * and binds again.
     */
    fun invalidateConnection() {
        Ln.d("fc_service", "C2CallServiceMediator.invalidateConnection()")
        connected = false
    }

    /**
     * Returns true if the credit is too low for a call to the given number.
     */
    private fun checkCredit(phonenumber: String): Boolean {
        try {
            // Every way out except a confirmed shortfall returns false. A disabled check, a number
            // without a plus prefix, unknown credit, an unknown price or an exception therefore
            // lets invite go ahead.
            if (!SCResourceUtil.getBool(R.string.sc_check_credit_before_call)) {
                return false
            }
            // check for plus prefixed number only if the flag for _sc_check_credit_before_call is true
            if (!StringUtil.isPlusPrefixedNumber(phonenumber)) {
                return false
            }

            val isVatProfile = SCProfileHandler.instance().isVat()
            val credit = SCCoreFacade.instance().credit
            if (null == credit) {
                Ln.w("fc_tmp", "* * * Warning: C2CallServiceMediator.handleCheckCredit() - credit is null!")
                return false
            }

            // The profile's VAT flag is passed as the third argument of getPriceOfNumber and
            // currentBalance is false. The returned XML is parsed into SCBilling.
            val billingXml = getPriceOfNumber(phonenumber, credit.currency, isVatProfile, false)
            val billing = SCBilling.fromXml(billingXml)

            Ln.d("fc_tmp", "C2CallServiceMediator.handleCheckCredit() - SCBilling: %s", billing)

            if (null == billing) {
                return false
            }
            val price = billing.toMoneyAmount()

            Ln.d("fc_tmp", "C2CallServiceMediator.handleCheckCredit() - moneyAmount: %s", price)

            // Both sides are compared as scaled amounts. With 0.50 available and 0.80 required,
            // the check fails, an SCInsufficientCreditEvent carrying both amounts is posted, and
            // true is returned, which stops invite.
            val available = credit.moneyAmount.scaledAmount
            val required = price.scaledAmount

            Ln.d("fc_tmp", "C2CallServiceMediator.handleCheckCredit() - available: %f, required: %f", available, required)
            if (available < required) {
                val requiredXml = SCCredit(price, credit.isVat)
                EventBus.getDefault().post(SCInsufficientCreditEvent(requiredXml, credit))

                val sipListener = C2CallService.instance()?.sipListener
                // The sticky PaymentRequired call event is posted only when the service has a SIP
                // listener and the SIP handler reports online.
                if (sipListener != null && SipMediator.getSipHandler()?.getOnlineStatus() == true) {
                    EventBus.getDefault().postSticky(SCCallEvent(SCEventSource.APP, null, SCCallStatus.PaymentRequired))
                }

                return true
            }
            return false

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Both meeting lookups return null when unbound or on RemoteException; otherwise they return
     * the service's text.
     */
    fun getMeetingIdForMeetingGroup(groupid: String): String? {
        try {
            return if (null == service) null else service!!.getMeetingIdForMeetingGroup(groupid)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return null
    }

    fun getMeetingForMeetingId(meetingId: String): String? {
        try {
            return if (null == service) null else service!!.getMeetingForMeetingId(meetingId)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Only adds to the set, where duplicates collapse.
     */
    fun addMeetingId(meetingId: String) {
        meetingIds.add(meetingId)
    }

    /**
     * Passes ready-made group XML to the service and returns what it returns; the overload that
     * takes a name builds this XML.
     */
    fun createGroup(groupXml: String): String? {

        try {
            return if (null == service) null else service!!.createGroup(groupXml)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return null
    }

    fun updateGroup(groupId: String, groupXml: String): Boolean {
        // The cache is written before the service call. getGroup(groupId, false) then returns
        // this XML until the friend entry's modification time is later than this timestamp. A
        // change the service does not take puts the earlier entry back.
        val oldXml = friendGroupXml.put(groupId, groupXml)
        val oldTime = friendGroupTime.put(groupId, System.currentTimeMillis())
        try {
            if (null != service && service!!.updateGroup(groupXml)) {
                return true
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        // With no earlier entry, a failed update removes both keys. With an earlier entry stored
        // at time 1000, the old XML and time 1000 are both put back.
        if (oldXml != null) friendGroupXml[groupId] = oldXml else friendGroupXml.remove(groupId)
        if (oldTime != null) friendGroupTime[groupId] = oldTime else friendGroupTime.remove(groupId)
        return false
    }

    /**
     * Any exception, not only RemoteException, gives null.
     */
    fun createGroupLink(groupid: String): String? {
        try {
            return if (null == service) null else service!!.createGroupLink(groupid)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * -2 means no binder and -3 means an exception; any other value is the service's result.
     */
    fun joinGroup(groupid: String): Int {
        try {
            return if (null == service) -2 else service!!.joinGroup(groupid)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return -3

    }

    /**
     * Installs the group's key pair. The wrapped private key for the current user is decrypted
     * with the user's own key and set, together with the group's public key, on the group's
     * security manager. Missing input, user id, wrapped key or either key only logs and returns
     * true. False comes only from an exception, and getGroup ignores the result.
     */
    private fun handleGroupKey(group: String?): Boolean {
        LogUtil.logLongMessage("fc_tmp", "C2CallServiceMediator.handleGroupPK() - group: " + group)
        if (StringUtil.isEmpty(group)) {
            return true
        }

        try {
            val userId = SCProfileHandler.instance().profileUserId
            Ln.d("fc_tmp", "C2CallServiceMediator.handleGroupPK() - userid: %s", userId)
            if (StringUtil.isEmpty(userId)) {
                Ln.w("fc_tmp", "* * * Warning - FriendCallerServiceMediator.handleGroupPK() - profile id not initialized")
                return true
            }
            // When fromXml returns null, the !! below throws and the catch returns false.
            val grp = SCFriendGroup.fromXml(group)

            val wkey = grp!!.getWrappedPK(userId)
            Ln.d("fc_tmp", "C2CallServiceMediator.handleGroupPK() - group: %s, wrappedKey: %s", grp.id, wkey)
            if (StringUtil.isEmpty(wkey)) {
                Ln.w("fc_tmp", "* * * Warning - C2CallServiceMediator.handleGroupPK() - no wrapped key found for this user: %s", userId)
                return true
            }
            val pub_key = grp.publicKey
            val pk = UserSecurityManager.getInstance().privateKeyString
            Ln.d("fc_tmp", "C2CallServiceMediator.handleGroupPK() - group: %s, pubKeyString: %s", grp.id, pub_key)
            Ln.d("fc_tmp", "C2CallServiceMediator.handleGroupPK() - group: %s, try decrypting with prvKey (available: %b)", grp.id, !StringUtil.isEmpty(pk))
            val prv_key = UserSecurityManager.getInstance().decryptMessage(wkey!!)
            Ln.d("fc_tmp", "C2CallServiceMediator.handleGroupPK() - group: %s, prvKeyString decrypted: %b", grp.id, null != prv_key)

            if (null == pub_key || null == prv_key) {
                Ln.w("fc_tmp", "* * * Warning - C2CallServiceMediator.handleGroupPK() - invalid key:\nprvkey available: %b\n---\npubkey: %s", null != prv_key, pub_key)
                return true
            }

            val sm = grp.getSecurityManager()
            sm.setKeyPair(C2CallSdk.context(), prv_key, pub_key)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

    }

    /**
     * With fromService false, a cached XML is returned if it is not older than the friend's
     * modification time. Otherwise, and always with fromService true, the group is fetched, its
     * keys are handled, and the cache and time are updated.
     */
    fun getGroup(groupId: String, fromService: Boolean): String? {
        try {
            // use the cached group unless it has been modified since it was cached
            if (!fromService) {
                val tmp_sgrp = friendGroupXml[groupId]
                if (tmp_sgrp != null) {
                    // A missing time counts as 0. For example, XML cached at 1000 with a
                    // modification time of 1200 is fetched again, while a modification time of 900
                    // returns the cached XML.
                    val grp_ts = friendGroupTime[groupId] ?: 0L
                    val modts = SCFriendManager.modificationTime(groupId)

                    if (grp_ts >= modts) {
                        return tmp_sgrp
                    }
                    Ln.d("sc_group", "Group has been modified: %s - %ld / %ld", groupId, grp_ts, modts)
                }
            }

            val sgrp = if (null == service) null else service!!.getGroup(groupId)
            if (null == sgrp) {
                return null
            }
            // Keys are installed before the XML enters the cache.
            handleGroupKey(sgrp)
            friendGroupXml[groupId] = sgrp
            friendGroupTime[groupId] = System.currentTimeMillis()
            return sgrp
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * A null currency is sent as USD. A ShowPriceInfo analytics event is sent on each call made
     * with a binder, before the service is asked.
     */
    fun getPriceOfNumber(number: String, currency: SCCurrency?, mobile: Boolean, currentBalance: Boolean): String? {
        try {
            if (null == service) {
                return null
            }

            val c = currency?.toString() ?: "USD"
            Flurry.onEvent(FlurryEventType.ShowPriceInfo)
            return if (null == service) null else service!!.getPriceOfNumberXml(number, c, mobile, currentBalance)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Same as getPriceOfNumber but returns the price as text. unlock defaults to false, and
     * JvmOverloads gives Java callers the shorter form.
     */
    @JvmOverloads fun getPriceText(number: String, currency: SCCurrency?, mobile: Boolean, xcallerid: String?, unlock: Boolean = false): String? {
        try {
            if (null == service) {
                return null
            }

            val curr = currency?.toString() ?: "USD"
            Flurry.onEvent(FlurryEventType.ShowPriceInfo)

            return if (null == service) null else service!!.getPriceOfNumberString(number, curr, mobile, xcallerid, unlock)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Any exception gives null, as does a missing binder.
     */
    fun getSmartDialNumber(country: String, number: String, xcallerid: String?): String? {
        return try {
            service?.getSmartDialNumber(country, number, xcallerid)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getTarifInfo(): String? {
        try {
            return service?.didTarifInfo()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * getTarifInfo and getDidInfo both return null when unbound or on any exception.
     */
    fun getDidInfo(didNumber: Int): String? {
        try {
            return service?.didInfo(didNumber)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Retries the login while it fails with status 1, until the timeout (in seconds) has passed.
     */
    fun fbLogin(fbAccessToken: String, timeout: Long, minimalData: Boolean): Int {
        try {
            var status = 0

            val startTime = System.currentTimeMillis()
            // Unlike login, there is no pause between attempts, so status 1 is retried back to
            // back until the timeout. A timeout of 0 or less returns 0 without making a call.
            while (System.currentTimeMillis() - startTime < timeout * 1000) {
                status = if (null == service) 1 else service!!.fbLogin(fbAccessToken, minimalData)
                loggedIn = status == 0
                if (loggedIn || status != 1) {
                    return status
                }
            }
            return status

        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        // Reached only after a RemoteException.
        loggedIn = false
        return 1
    }


    /**
     * Checks the broadcasts cache, not broadcastJoined, so only broadcasts received through the
     * create, update, list or get calls count here.
     */
    fun isBroadcastJoined(bcastid: String): Boolean {
        return broadcasts.get(bcastid) != null
    }

    fun getBroadcastJoinState(bcastid: String): Boolean? {
        return broadcastJoined.get(bcastid)
    }

    /**
     * The joined mark is written before the remote call and stays even when the call fails or
     * throws. -2 means no binder and -3 means an exception.
     */
    fun joinBroadcast(bcastid: String): Int {
        try {
            if (null == service) {
                return -2
            }
            broadcastJoined.put(bcastid, true)
            return if (null == service) -2 else service!!.joinBroadcast(bcastid)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return -3
    }

    /**
     * The broadcast is cached and marked joined before the service creates it, and these entries
     * remain if creation fails.
     */
    fun createBroadcast(bcast: SCBroadcast, z: Boolean): String? {
        try {
            if (null == service) {
                Ln.w("c2app", "* * * Warning: C2CallServiceMediator.createBroadcast() - service is null!")
                return null
            }
            broadcastJoined.put(bcast.id, true)
            broadcasts.put(bcast.id, bcast)
            return if (null == service) null else service!!.createBroadcast(bcast, z)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return null
    }

    fun updateBroadcast(bcast: SCBroadcast, z: Boolean): Boolean {
        try {
            if (null == service) {
                return false
            }
            broadcastJoined.put(bcast.id, true)
            broadcasts.put(bcast.id, bcast)
            return if (null == service) false else service!!.updateBroadcast(bcast, z)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Local cleanup runs once the service returned a result, whether true or false. A null result
     * returns false without touching the friend row or the caches.
     */
    fun deleteBroadcast(groupId: String): Boolean {
        try {
            val success = (if (null == service) null else service!!.deleteBroadcast(groupId)) ?: return false
            SCFriendData.dao().deleteById(groupId)
            broadcastJoined.remove(groupId)
            broadcasts.remove(groupId)
            return success
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Gated by allowRequest. Each broadcast in the returned list is cached and marked joined, so
     * later getBroadcast calls without refresh can answer from the cache.
     */
    fun listBroadcast(refresh: Boolean, timestamp: Long, maxCount: Int): SCBroadcastList? {
        if (!allowRequest("listBroadcast")) {
            return null
        }
        try {
            if (null == service) {
                return null
            }
            // Same binder check as openInvitations: the result must itself be an SCBroadcastList.
            val binder = service?.listBroadcast(refresh, timestamp, maxCount)?.asBinder()
            val list = binder as? SCBroadcastList ?: return null
            for (bcast in list.get()) {
                broadcastJoined.put(bcast.id, true)
                broadcasts.put(bcast.id, bcast)
            }
            return list
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Not gated by allowRequest; it caches results the same way as listBroadcast.
     */
    fun listMyBroadcasts(timestamp: Long, maxCount: Int): SCBroadcastList? {
        try {
            if (null == service) {
                return null
            }
            val binder = service?.listMyBroadcasts(timestamp, maxCount)?.asBinder()
            val list = binder as? SCBroadcastList ?: return null
            for (bcast in list.get()) {
                broadcastJoined.put(bcast.id, true)
                broadcasts.put(bcast.id, bcast)
            }
            return list
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Even a cached answer needs a bound service, because the null check comes first. Without
     * refresh, a cached broadcast is returned. Otherwise the service is asked with a one-element
     * id array, every returned broadcast is cached, and the first one is returned, or null for an
     * empty list.
     */
    fun getBroadcast(bcastId: String, refresh: Boolean): SCBroadcast? {
        try {
            if (null == service) {
                return null
            }
            if (!refresh) {
                val cached = broadcasts.get(bcastId)
                if (cached != null) {
                    return cached
                }
            }
            val binder = service?.getBroadcast(arrayOf(bcastId))?.asBinder()
            val list = binder as? SCBroadcastList ?: return null
            for (bcast in list.get()) {
                broadcastJoined.put(bcast.id, true)
                broadcasts.put(bcast.id, bcast)
            }
            val items = list.get()
            return if (items != null && !items.isEmpty()) items[0] else null
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return null
    }

    fun stopInstantPresenceSubscribeThread() {
        try {
            service?.stopInstantPresenceSubscribeThread()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

    }

    /**
     * -1 when unbound or on any exception.
     */
    fun setMutePlayFile(mute: Boolean): Int {
        try {
            return service?.setMutePlayFile(mute) ?: -1
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return -1
    }

    /**
     * Nothing is returned. An unbound mediator skips the call, and exceptions are only logged.
     */
    fun reportInvitedFriends(addressList: List<String>) {
        try {
            service?.reportInvitedFriends(addressList)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Passes relation-event XML unchanged; false when unbound or on RemoteException.
     */
    fun updateRelationEvents(xml: String): Boolean {
        try {
            return if (null == service) false else service!!.updateRelationEvents(xml)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return false
    }


    /**
     * Returns -2 when there is no binder or no result and -3 on an exception. A result of 0 also
     * sends an SCEVNT_RECALL event to the remote user through SCCoreFacade.
     */
    fun recallMessage(mid: String, remoteUser: String): Int {
        try {
            val success = (if (null == service) null else service!!.recallMessage(mid, remoteUser)) ?: return -2
            if (success == 0) {
                SCCoreFacade.instance().sendEvent(remoteUser, "SCEVNT_RECALL", null)
            }
            return success
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return -3
    }

    /**
     * On success the friend list is refreshed. With forgetBaddies set, a new registration with the
     * default interval and autodial false follows, whether or not the invitation succeeded.
     */
    fun inviteFriend(invitation: IInvitation.Stub, forgetBaddies: Boolean): Boolean {
        try {
            if (null == service) {
                return false
            }
            // The Stub passed in is turned into its interface with asInterface before it goes to
            // the service.
            val success = (if (null == service) null else service!!.inviteFriend(IInvitation.Stub.asInterface(invitation))) ?: return false
            if (success) {
                SCCoreFacade.instance().updateFriendList()
            }
            if (forgetBaddies) {
                getInstance().register(RegistrationGuard.DEFAULT_REGISTRATION_INTERVAL, false)
            }
            return success
        } catch (e: RemoteException) {
            e.printStackTrace()
            return false
        }

    }

    /**
     * addInviteForEmail and the confirm, revoke and block calls by id return false when unbound or
     * on RemoteException.
     */
    fun addInviteForEmail(email: String, message: String?): Boolean {
        try {
            return if (null == service) false else service!!.addInviteForEmail(email, message)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return false
    }

    fun confirmInviteForId(id: Int): Boolean {
        try {
            return if (null == service) false else service!!.confirmInviteForId(id)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return false
    }

    fun revokeInviteForId(id: Int): Boolean {
        try {
            return if (null == service) false else service!!.revokeInviteForId(id)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return false
    }

    fun blockInviteForId(id: Int): Boolean {
        try {
            return if (null == service) false else service!!.blockInviteForId(id)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Builds a hashed single-contact XML for the given address and commits it through the
     * singleton. The result is false for empty XML or on any exception.
     */
    fun addFriend(friend: String): Boolean {
        val xml = ContactHasher.getSingleHashedContactXml(context, friend)

        if (StringUtil.isEmpty(xml)) {
            return false
        }
        try {
            val success = getInstance().commitAddresses(xml)
            if (success) {
                RelationEventsPoller.getInstance().start()
            }
            return success
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * After a successful commit the relation events poller is started; addFriend starts it again
     * after this returns true.
     */
    fun commitAddresses(addresses: String): Boolean {
        try {
            if (null == service) {
                return false
            }
            val success = if (null == service) false else service!!.commitAddresses(addresses)
            if (success) {
                RelationEventsPoller.getInstance().start()
            }
            return success
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * The friend list is refreshed only when the removal succeeded and asProvided is true, which
     * is the default.
     */
    @JvmOverloads fun removeContact(mobile: String?, asProvided: Boolean = true): Boolean {
        if (null == mobile) {
            return false
        }
        try {

            val success = if (null == service) false else service!!.removeContact(mobile, asProvided)
            if (success && asProvided) {
                SCCoreFacade.instance().updateFriendList()
            }

            return success
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return false
    }

    fun sendTypingEvent(receiver: String, uid: String): Boolean {
        try {
            if (null == service) {
                return false
            }
            Ln.d("fc_tmp", "C2CallServiceMediator.sendTypingEvent: %s / %s", receiver, uid)

            return if (null == service) false else service!!.sendTypingEvent(receiver, uid)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Spaces are stripped from the receiver before sending, so "+1 555 0100" becomes "+15550100".
     * The result is false when no binder is set, when the service answers null, or on
     * RemoteException.
     */
    fun sendReadReport(receiver: String, messageId: String): Boolean {
        var nuReceiver = receiver
        try {
            var success = false
            if (null != service) {
                if (nuReceiver.indexOf(" ") != -1) {
                    nuReceiver = nuReceiver.replace(" ", "")
                }
                Ln.d("fc_tmp", "C2CallServiceMediator.sendReadReport: %s / %s", nuReceiver, messageId)
                success = service?.sendReadReport(nuReceiver, messageId) ?: false
            }
            return success
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * False when unbound or on any exception; otherwise the service's answer.
     */
    fun sendDTMF(dtmf: Int): Boolean {
        Ln.d("fc_tmp", "C2CallServiceMediator.sendDTMF() - dtmf: %d", dtmf)
        try {
            return service?.sendDTMF(dtmf) ?: false
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * lat and lon are added only when a position is given, which keeps keys and values aligned by
     * index. An empty response gives an empty list; null comes only from an exception.
     */
    fun getTimeline(lastRefresh: Long, lastPosition: Location?): List<SCTimelineEventData>? {
        try {
            val keys = arrayListOf("timevalue")
            val values = arrayListOf("" + lastRefresh)
            if (null != lastPosition) {
                keys.add("lat")
                values.add("" + lastPosition.latitude)
                keys.add("lon")
                values.add("" + lastPosition.longitude)
            }

            val timelineXml = qualifyResponse(getList("CMD_GET_TIMELINE", keys,
                    values))
            if (StringUtil.isEmpty(timelineXml)) {
                return ArrayList()
            }
            val hist = Xml.read(TimelineHistoryXml::class.java, timelineXml)
            return hist?.events ?: ArrayList()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Loads the timeline in the background. The cached location is refreshed when it is older than 15 hours,
     * otherwise a fresh location is requested on the main thread first.
     */
    fun refreshTimeline(lastRefresh: Long) {
        if (!allowRequest("refreshTimeline")) {
            return
        }
        val weakSelf = WeakReference(this)
        // 54000000 ms is 15 hours. When the cached location is older than that, the last known
        // location replaces it, but elapsed keeps its old value, so this call still takes the
        // location-request path below.
        val elapsed = System.currentTimeMillis() - lastLocationTime
        if (elapsed > 54000000L) {
            val lastKnownLoc = SCCampaignLocationHandler.getLastKnownLocation()
            if (lastKnownLoc != null) {
                Ln.d("sc_loyalty", "refreshTimeline: lastKnownLoc: " + lastKnownLoc.latitude + "," + lastKnownLoc.longitude)
                setLastLocation(lastKnownLoc)
            }
        }
        val location = lastLocation ?: SCCampaignLocationHandler.getLastKnownLocation()
        // Only a location younger than 15 hours loads the timeline at once on a worker thread. An
        // old or missing location goes to the location request instead.
        if (elapsed <= 54000000L && location != null) {
            Thread { loadTimeline(lastRefresh, location) }.start()
            return
        }
        // The location request starts on the main looper, and each outcome then loads on its own
        // worker thread. A received location is stored only if the weak reference still holds the
        // mediator. A disabled location service, a timeout, or a request that did not start falls
        // back to the location found above, which may be null.
        Handler(Looper.getMainLooper()).post {
            val started = SCCampaignLocationHandler.currentLocation(object : SCCampaignLocationHandler.LocationCompletionHandler {
                override fun didReceiveLocation(received: Location?) {
                    Thread {
                        if (received != null) {
                            weakSelf.get()?.setLastLocation(received)
                        }
                        loadTimeline(lastRefresh, received)
                    }.start()
                }

                override fun locationServiceNotEnabled() {
                    Thread { loadTimeline(lastRefresh, location) }.start()
                }

                override fun timeoutReceivingLocation() {
                    Thread { loadTimeline(lastRefresh, location) }.start()
                }
            })
            if (!started) {
                Thread { loadTimeline(lastRefresh, location) }.start()
            }
        }
    }

    /**
     * Posts the list as a sticky SCTimelineUpdateEvent. getTimeline returns null only on an
     * exception, and then nothing is posted.
     */
    protected fun loadTimeline(lastRefresh: Long, location: Location?) {
        val list = getTimeline(lastRefresh, location)
        Ln.d("fc_tmp", "C2CallServiceMediator.refreshTimeline() - done: %s", list)
        if (list != null) {
            EventBus.getDefault().postSticky(SCTimelineUpdateEvent(SCEventSource.APP, list))
        }
    }

    /**
     * Sends a generic command with parallel key and value lists, where pair i is params[i] and
     * values[i]. The service's list is returned only when it is an ArrayList; no binder, another
     * list type or any exception gives null.
     */
    private fun getList(cmd: String, params: ArrayList<String>?, values: ArrayList<String>?): ArrayList<String>? {
        try {
            Ln.d("sc_loyalty", "postGenericRequestToListString: " + cmd)
            val serviceList = service?.postGenericRequestToListString(cmd, params, values)
            return if (serviceList is ArrayList<*>) serviceList else null
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * -1 when unbound or on any exception; otherwise the service's code. didExtendNumber,
     * reorderNumber and cancelNumber use the same convention.
     */
    fun didOrderNumber(supplier: Int, receiverCountry: String?, receiverAreaCode: String?, didNumber: String?, sourceUrl: String?): Int {
        try {
            return service?.didOrderNumber(supplier, receiverCountry, receiverAreaCode, didNumber, sourceUrl) ?: -1

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return -1
    }

    fun didReserveNumber(countryCode: String, areaCode: String, sourceUrl: String?): String? {
        try {
            return if (null == service) null else service!!
                    .didReserveNumber(countryCode, areaCode, sourceUrl)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * The billing receipt is turned into its binder interface with asInterface, and a null receipt
     * is passed on as null.
     */
    fun didOrderReservedNumber(supplier: Int, receiverCountry: String?, number: String, receiverAreaCode: String?, receipt: SCBillingReceipt?, sourceUrl: String?): Int {
        try {
            if (null == service) {
                return -1
            }

            val billingReceipt = if (receipt != null) IBillingReceipt.Stub.asInterface(receipt) else null
            return service?.didOrderReservedNumber(supplier, receiverCountry, number,
                    receiverAreaCode, billingReceipt, sourceUrl) ?: -1
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return -1
    }

    fun didExtendNumber(supplier: Int, sourceUrl: String?, didNumber: String?, receipt: SCBillingReceipt?): Int {
        try {
            if (null == service) {
                return -1
            }

            val billingReceipt = if (receipt != null) IBillingReceipt.Stub.asInterface(receipt) else null
            return service?.didExtendNumber(supplier, sourceUrl, didNumber, billingReceipt) ?: -1
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return -1
    }

    fun reorderNumber(didReference: Int): Int {
        try {
            return if (null == service) -1 else service!!.didReorderNumber(didReference)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return -1
    }

    /**
     * Null when unbound or on any exception.
     */
    fun requestWebCallbackForNumber(number1: String, number2: String): String? {
        try {
            return if (null == service) null else service!!.requestWebCallbackForNumber(number1,
                    number2)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    fun cancelNumber(didReference: Int): Int {
        try {
            return if (null == service) -1 else service!!.didCancelNumber(didReference)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return -1
    }

    fun cancelWebCallback(callbackId: String): Boolean {
        try {
            return if (null == service) false else service!!.cancelWebCallback(callbackId)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * saveCallForward and deleteCallForward return the service's text, or null when unbound or on
     * RemoteException.
     */
    fun saveCallForward(number: String): String? {
        try {
            return if (null == service) null else service!!.saveCallForward(number)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return null
    }

    fun deleteCallForward(): String? {
        try {
            return if (null == service) null else service!!.deleteCallForward()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Null when unbound or on RemoteException.
     */
    fun createNewCallid(): String? {
        try {
            return if (null == service) null else service!!.createNewCallid()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Delegates with no caller id; the cast selects the String overload.
     */
    fun invite(to: String, video: Boolean, sendVideo: Boolean): Boolean {
        return invite(to, null as String?, video, sendVideo)
    }

    /**
     * Returns true once the invite was handed to the service, without looking at its answer. It
     * returns false when unbound, while a call is running, when credit is short, when the user's
     * number is not verified, or on RemoteException.
     */
    fun invite(to: String, xcallerid: String?, video: Boolean, sendVideo: Boolean): Boolean {
        try {
            // The sticky call event is removed before the running-call check, so stale call state
            // is cleared even when no call is placed.
            EventBus.getDefault().removeStickyEvent(SCCallEvent::class.java)
            if (null != service && !isCallRunning) {
                if (video) {
                    Flurry.onEvent(FlurryEventType.VideoCallInitite)
                }
                EventBus.getDefault().removeStickyEvent(SCCallEvent::class.java)
                // Video is used only if it was requested and VideoManager reports it available,
                // and video is sent only when video is used.
                val withVideo = video and VideoManager.isVideoAvailable()
                val withVideoSender = sendVideo and withVideo
                // Missed-call records for the target are cleared before the credit and
                // verification checks, so they are gone even if the call is then refused.
                MissedCallManager.getInstance().clear()
                SCMissedCallManager.clear(to)
                SCMissedCallLookupManager.clear(to)
                if (checkCredit(to)) {
                    Ln.d("fc_tmp", "C2CallServiceMediator.invite() - credit to low -> don't call!")
                    return false
                }
                // Plus-prefixed numbers need CALL verification; all other targets need VOIP
                // verification.
                val verifyFlag = if (StringUtil.isPlusPrefixedNumber(to))
                    SCNumberVerificationHandler.VerifyFlag.CALL
                else
                    SCNumberVerificationHandler.VerifyFlag.VOIP
                if (!SCNumberVerificationHandler.instance().checkVerification(verifyFlag)) {
                    Ln.w("fc_tmp", "* * * Warning: C2CallServiceMediator.invite() - The user's number is not verified")
                    return false
                }
                service?.invite(to, xcallerid, withVideo, withVideoSender)
                // The call interstitial is marked only after the invite was sent.
                AdManager.getInstance().setInterstitialMark(AdSpaceType.CALL_INTERSTITIAL)
                return true
            }
            return false
        } catch (e: RemoteException) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * The message text is passed in the third position, which the eight-argument overload logs and
     * forwards to the service as callid; hideFrom is null. JvmOverloads gives Java callers shorter
     * forms with the defaults false, false, null and true.
     */
    @JvmOverloads fun sendMessage(userId: String, xcallerid: String?, message: String, readReceipt: Boolean = false, pushMessage: Boolean = false, messageType: String? = null, hasBoardId: Boolean = true): Boolean {
        return sendMessage(userId, xcallerid, message, readReceipt, pushMessage, messageType, null, hasBoardId)
    }

    /**
     * A plus-prefixed receiver is refused when the profile has no SMS, unless readReceipt is set.
     * The result is false when unbound, when the receiver is null, or on RemoteException.
     */
    fun sendMessage(receiver: String?, xcallerid: String?, callid: String?, readReceipt: Boolean, pushMessage: Boolean, messageType: String?, hideFrom: String?, hasBoardId: Boolean): Boolean {

        try {
            if (null == service) {
                return false
            }
            if (null == receiver) {
                return false
            }
            if (StringUtil.isPlusPrefixedNumber(receiver) && !SCProfileHandler.instance().isSmsAvailable && !readReceipt) {
                Ln.d("fc_error", "* * * Error: FriendCallerServiceMediator - Trying to send SMS, but SMS is not available fo this profile. (%s)", receiver)
                return false
            }

            Ln.d("fc_tmp", "C2CallServiceMediator::sendMessage - %s / xcallerid: %s", callid, xcallerid)
            return if (null == service) false else service!!.sendMessage(receiver, xcallerid, callid, readReceipt, pushMessage, messageType,
                    hideFrom, hasBoardId)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Sends the description of every board event as message to the event's friend, using up to 8 threads
     * and waiting at most 20 seconds for them to finish.
     */
    @Synchronized
    fun forwardBoardEvents(xcallerid: String?, events: Array<SCBoardEventData?>?, hideFrom: String?, hasBoardId: Boolean): Boolean {
        if (events == null) {
            return false
        }
        // Each non-null event becomes one task. Events without a friend id or description are
        // skipped inside the task, and the result of each sendMessage is not checked.
        val executor = Executors.newFixedThreadPool(8)
        for (event in events) {
            if (event == null) {
                continue
            }
            executor.execute {
                val description = event.description
                val friendId = event.friend?.id
                if (friendId != null && description != null) {
                    // The description goes into the slot that the full sendMessage calls callid,
                    // and the event id goes into the messageType slot.
                    sendMessage(friendId, xcallerid, description, false, false, event.id, hideFrom, hasBoardId)
                }
            }
        }
        executor.shutdown()
        try {
            // shutdown lets queued tasks finish but accepts no new ones. The return value of
            // awaitTermination is ignored, so true is returned even if tasks are still running
            // after 20 seconds; false comes only from an interrupt.
            executor.awaitTermination(20L, TimeUnit.SECONDS)
            return true
        } catch (e: InterruptedException) {
            e.printStackTrace()
            return false
        }
    }

    fun useInReplyTo(callid: String?) {
        Ln.d("fc_tmp", "C2CallServiceMediator.useInReplyTo() %s", callid)
        try {
            service?.useInReplyTo(callid)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Read from the SIP handler rather than the service; null when no handler exists.
     */
    fun getInReplyTo(): String? = SipMediator.getSipHandler()?.getUseInReplyTo()


    /**
     * On success, the same profile object, cast to SCProfile, is posted as a sticky
     * SCProfileUpdateEvent so later subscribers see the update.
     */
    fun updateUserProfile(profile: Profile.Stub): Boolean {
        try {
            if (null == service) {
                return false
            }
            Flurry.onEvent(FlurryEventType.UpdateUserProfile)
            val success = if (null == service) false else service!!.updateUserProfile(Profile.Stub.asInterface(profile))

            if (success) {
                EventBus.getDefault().postSticky(SCProfileUpdateEvent(SCEventSource.APP, profile as SCProfile))
            }
            return success
        } catch (e: RemoteException) {
            e.printStackTrace()
            return false
        }

    }

    /**
     * Returns -1000 when unbound at the start and -1 after a RemoteException. The current user is
     * invalidated and the affiliate data refreshed before the service registers the new user.
     */
    fun registerNewUser(registrationData: RegistrationData.Stub, s: String?): Int {
        try {
            if (null == service) {
                return -1000
            }
            C2CallSessionHandler.instance().invalidateUser()
            Ln.d("fc_tmp", "C2CallServiceMediator.registerNewUser() - affiliateSuccess: %b",
                    AffiliateManager.getInstance().refresh())
            return if (null == service) -1 else service!!.registerNewUser(RegistrationData.Stub.asInterface(registrationData), s)
        } catch (e: RemoteException) {
            e.printStackTrace()
            return -1
        }
    }

    /**
     * Same steps as registerNewUser, but every failure gives null and the service's answer is
     * wrapped with APIResponse.create.
     */
    fun registerNewUserWithApiResponse(registrationData: RegistrationData.Stub, s: String?): APIResponse? {
        try {
            if (null == service) {
                return null
            }
            C2CallSessionHandler.instance().invalidateUser()
            Ln.d("fc_tmp", "C2CallServiceMediator.registerNewUserWithApiResponse() - affiliateSuccess: %b",
                    AffiliateManager.getInstance().refresh())
            val response = (if (null == service) null else service!!.registerNewUserWithApiResponse(
                    RegistrationData.Stub.asInterface(registrationData), s)) ?: return null
            return APIResponse.create(response)
        } catch (e: RemoteException) {
            e.printStackTrace()
            return null
        }
    }


    /**
     * -100 when unbound and -200 on RemoteException; otherwise the service's code.
     */
    fun numberVerify(phoneNumber: String, xcallerId: String?, autodial: Boolean): Int {
        try {
            return if (null == service) -100 else service!!.numberVerify(phoneNumber, xcallerId,
                    autodial)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return -200
    }

    /**
     * When result is given, it is set to null first and then to the parsed APIResponse, so a
     * caller sees null after any failure. The return value is the parsed status code, or -1 when
     * unbound, when no answer came, when parsing gives null, or on any exception.
     */
    fun externalNumberVerify(type: Int, number: String, callmeId: String?,
                             callnumber: String?, result: Out<APIResponse>?): Int {
        if (result != null) {
            result.value = null
        }
        try {
            val jstring = if (null == service) null else service!!.externalNumberVerify(
                    type, number, callmeId, callnumber)
            if (null == jstring) {
                return -1
            }
            val xml = Xml.read(APIResponse::class.java, jstring)
            if (result != null) {
                result.value = xml
            }
            return xml?.statusCode ?: -1
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return -1
    }

    /**
     * A null or empty list counts as success without contacting the service.
     */
    fun removeCallHistory(callids: List<String>?): Boolean {

        if (callids == null || callids.isEmpty()) {
            return true
        }
        try {
            return if (null == service) false else service!!.removeCallHistory(callids)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    fun removeMessageHistory(callIds: List<String>): Boolean {
        try {
            return if (null == service) false else service!!.removeMessageHistory(callIds)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    fun refreshRelationEvents() {
        try {
            service?.refreshRelationEvents()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

    }

    /**
     * Defaults to no forced refresh and a page size of 30.
     */
    fun refreshCallHistory(forceRefresh: Boolean = false, PAGE_SIZE: Int = 30) {
        try {
            service?.refreshCallHistory(forceRefresh, PAGE_SIZE)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

    }

    fun refreshUserCredit() {
        try {
            service?.refreshUserCredit()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

    }

    /**
     * Gated by allowRequest like the other refresh calls.
     */
    fun refreshMsgHistory(forceRefresh: Boolean, impSync: Boolean, PAGE_SIZE: Int) {

        if (!allowRequest("refreshMSGHistory")) {
            return
        }

        try {
            service?.refreshMSGHistory(forceRefresh, impSync, PAGE_SIZE)

        } catch (e: RemoteException) {
            e.printStackTrace()
        }

    }

    /**
     * The warning is logged only for a missing binder; any exception also gives null.
     */
    fun getUserInfo(callmeId: String?, xcallerid: String?): String? {
        try {
            if (null == service) {
                Ln.w("fc_tmp", "* * * Warning: C2CallServiceMediator.getUserInfo() - service is null!")
                return null
            }

            return if (null == service) null else service!!.getUserInfo(callmeId, xcallerid)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Unlike most methods there is no null check. With no binder the !! throws, and the catch
     * turns that, like a result that is not an APIResponse, into null.
     */
    fun writeTimeline(reference_id: String?, caller: String, callee: String,
                      eventType: String, location: String?, msg: String?,
                      timevalue: Int, ttl_seconds: Int, hidefrom: ArrayList<String>?,
                      attachments: HashMap<*, *>?): APIResponse? {

        try {
            return service!!.writeTimeline(reference_id, caller,
                    callee, eventType, location, msg, timevalue, ttl_seconds, hidefrom, attachments as HashMap<Any, Any>?) as APIResponse

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * False when unbound or on any exception.
     */
    fun deleteTimeline(msgid: String): Boolean {
        try {
            return if (null == service) false else service!!.deleteTimeline(msgid)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    fun stopRunningThreads() {
        try {
            service?.stopRunningThreads()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

    }

    fun checkExistingUser(email: String): Boolean {
        try {
            return if (null == service) false else service!!.checkExistingUser(email)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * False when unbound or on RemoteException; inviteFriend calls this with the default
     * registration interval.
     */
    fun register(interval: Int, autodial: Boolean): Boolean {

        try {
            return if (null == service) false else service!!.register(interval, autodial)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Builds a new group. The id is a random UUID without dashes (32 hex digits), the current
     * profile is the owner and is added to the members after the given users, and optional user
     * data is attached. The result is null for an empty name, no profile, an empty user id or
     * empty XML; otherwise it is whatever createGroup(xml) returns from the service.
     */
    @JvmOverloads fun createGroup(name: String, users: Collection<String>?, userData: Set<SCUserData>? = null): String? {
        Ln.d("fc_tmp", "C2CallServiceMediator.createGroup()")
        if (StringUtil.isEmpty(name)) {
            return null
        }

        val groupid = UUID.randomUUID().toString().replace("-", "")

        val profile = SCProfileHandler.instance().profile ?: return null
        val userid = profile.id
        if (StringUtil.isEmpty(userid)) {
            return null
        }
        val grp = SCFriendGroup(groupid, userid, name)
        if (users != null) {
            grp.members.addAll(users)
        }
        grp.members.add(profile.id)
        Ln.d("fc_tmp", "C2CallServiceMediator.createGroup() - userData: %s", userData)
        if (userData != null) {
            grp.userData = userData
            Ln.d("fc_tmp", "C2CallServiceMediator.createGroup() - userData: %s, size: %d", grp.userData, if (grp.userData == null) 0 else grp.userData!!.size)
        }

        val grp_xml = grp.toXml()

        if (StringUtil.isEmpty(grp_xml)) {
            return null
        }
        Ln.d("fc_tmp", "C2CallServiceMediator.createGroup : %s", grp_xml)
        return createGroup(grp_xml)
    }

    /**
     * The local friend row is deleted after the remote call even when it returned false. When
     * unbound, the remote call is skipped but the row is still deleted. A thrown exception skips
     * the deletion.
     */
    fun deleteGroup(groupId: String): Boolean {
        try {
            val success = if (null == service) false else service!!.deleteGroup(groupId)
            SCFriendData.dao().deleteById(groupId)
            return success
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

    }

    fun sendPushMessage(type: Int, receiverId: String, message: String, opt: String?): Boolean {
        try {
            return service?.sendPushMessage(type, receiverId, message, opt) ?: false
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * The token is stored in GlobalPrefs only after the service accepted the registration.
     */
    fun registerAps(typeService: Int, typeTarget: Int, deviceToken: String): Boolean {
        try {
            Ln.d("sc_fcm", "C2CallServiceMediator.registerAps() - type: %d, service: %d, token: %s", typeService, typeTarget, deviceToken)
            if (null == service) {
                Ln.w("sc_fcm", "* * * Warning: C2CallServiceMediator.registerAps() - _service is null!")
                return false
            }

            val success = if (null == service) false else service!!.registerAps(typeService, typeTarget, deviceToken)
            if (success) {
                Ln.d("sc_fcm", "FCM - - - Last registered id: %s", deviceToken)
                GlobalPrefs.getInstance().putString("sc_c2dm_last_registered_regid", deviceToken)
            }
            return success
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return false
    }

    fun unregisterAps(deviceToken: String): Boolean {
        try {
            return if (null == service) false else service!!.unregisterAps(deviceToken)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Null when unbound or on RemoteException.
     */
    fun getEmailOfPhoneNumber(number: String): String? {
        try {
            return service?.getEmailOfPhoneNumber(number)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return null
    }


    /**
     * An expired Facebook session stops all services and returns false before the binder is
     * checked. Otherwise the service decides, and reloginIfNecessary defaults to false.
     */
    @JvmOverloads fun reconnect(reloginIfNecessary: Boolean = false): Boolean {
        try {
            if (FacebookManager.instance().isSessionExpired) {
                Ln.e("fc_onlinestatus", "C2CallServiceMediator.reconnect() - FacebookSession expired! -> stop services!")
                ServiceManager.getInstance().stopServicesNow()
                return false
            }

            if (null == service) {
                Ln.d("fc_onlinestatus", "C2CallServiceMediator.reconnect() - failed: _service is null")
                return false
            }

            return if (null == service) false else service!!.reconnect(reloginIfNecessary)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Null when unbound or on RemoteException. A null XML answer gives an empty SCRewardList;
     * otherwise the parsed list is returned.
     */
    fun getRewards(): SCRewardList? {
        try {
            if (null == service) {
                return null
            }
            val xml = if (null == service) null else service!!.listActivityRewards()
            return if (null == xml) SCRewardList() else Xml.read(SCRewardList::class.java, xml)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return null
    }

    fun setCallmeLinkActive(active: Boolean): Boolean {
        try {
            return if (null == service) false else service!!.setCallmeLinkActive(active)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Returns the LastOnline info of the response as a Long; null when there is no response or no
     * such info.
     */
    fun getLastOnline(userid: String): Long? {
        val keys = arrayListOf("userid")
        val values = arrayListOf(userid)
        val response = getApiResponse("CMD_LASTONLINE", keys, values)
        val lastOnline = response?.getInfo("LastOnline")
        return lastOnline?.toLong()
    }

    /**
     * True only for a response with status code 0; likeContent and reportActivity apply the same
     * rule.
     */
    fun sendServerLog(logData: String): Boolean {
        val keys = arrayListOf("logData")
        val values = arrayListOf(logData)
        val success = getApiResponse("CMD_SERVER_LOG", keys, values)
        return !(null == success || success.statusCode != 0)
    }

    //-----------------------------------------------------------
    // transfer points
    //-----------------------------------------------------------
    fun transferPoints(points: Int, toUser: String, useVendor: Boolean, storeRef: String?): APIResponse? {
        // Sends asCallCredit=true in every request, while transferPointsByUser sends the same
        // command without it. Optional keys are added only when set, keeping keys and values
        // aligned.
        try {
            val keys = arrayListOf<String>()
            val values = arrayListOf<String>()
            if (useVendor) {
                keys.add("useVendor")
                values.add("true")
            }
            keys.add("asCallCredit")
            values.add("true")
            keys.add("points")
            values.add("" + points)
            keys.add("userid")
            values.add(toUser)
            if (storeRef != null) {
                keys.add("storeRef")
                values.add(storeRef)
            }
            return getApiResponse("CMD_C2L_TRANSFER_POINTS", keys, values)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    fun transferPointsByUser(points: Int, toUser: String, useVendor: Boolean, storeRef: String?): APIResponse? {
        try {
            val keys = arrayListOf<String>()
            val values = arrayListOf<String>()
            if (useVendor) {
                keys.add("useVendor")
                values.add("true")
            }
            keys.add("points")
            values.add("" + points)
            keys.add("userid")
            values.add(toUser)
            if (storeRef != null) {
                keys.add("storeRef")
                values.add(storeRef)
            }
            return getApiResponse("CMD_C2L_TRANSFER_POINTS", keys, values)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    //-----------------------------------------------------------
    // wallet
    //-----------------------------------------------------------
    fun getWalletPoints(useVendor: Boolean, storeRef: String?): APIResponse? {
        // useVendor and storeRef are sent only when set; with neither, the command goes out with
        // empty lists.
        val keys = arrayListOf<String>()
        val values = arrayListOf<String>()
        if (useVendor) {
            keys.add("useVendor")
            values.add("true")
        }
        if (storeRef != null) {
            keys.add("storeRef")
            values.add(storeRef)
        }
        return getApiResponse("CMD_C2L_GET_WALLET_POINTS", keys, values)
    }

    /**
     * start, end and ascending are always sent as text, for example ascending=false. The returned
     * chunks are joined by qualifyResponse.
     */
    fun getWalletHistory(start: Long, end: Long, ascending: Boolean, useVendor: Boolean, storeRef: String?): String? {
        val keys = arrayListOf<String>()
        val values = arrayListOf<String>()
        if (useVendor) {
            keys.add("useVendor")
            values.add("true")
        }
        keys.add("start")
        values.add("" + start)
        keys.add("end")
        values.add("" + end)
        keys.add("ascending")
        values.add("" + ascending)
        if (storeRef != null) {
            keys.add("storeRef")
            values.add(storeRef)
        }
        return qualifyResponse(getList("CMD_C2L_GET_WALLET_HISTORY", keys, values))
    }

    //-----------------------------------------------------------
    // redeem call credit
    //-----------------------------------------------------------
    fun redeemCallCredit(points: Int, storeRef: String?): APIResponse? {
        // storeRef is optional; points is always sent as decimal text.
        try {
            val keys = arrayListOf("points")
            val values = arrayListOf("" + points)
            if (storeRef != null) {
                keys.add("storeRef")
                values.add(storeRef)
            }
            return getApiResponse("CMD_C2L_REDEEM_CALL_CREDIT", keys, values)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    //-----------------------------------------------------------
    // redeem points
    //-----------------------------------------------------------
    fun redeemPoints(points: Int, reason: String?, reference: String?, useVendor: Boolean, recipientReference: String?): APIResponse? {
        // recipientReference travels under the key storeRef, and each optional value is sent only
        // when present.
        try {
            val keys = arrayListOf("points")
            val values = arrayListOf("" + points)
            if (reason != null) {
                keys.add("reason")
                values.add(reason)
            }

            if (reference != null) {
                keys.add("reference")
                values.add(reference)
            }

            if (useVendor) {
                keys.add("useVendor")
                values.add("true")
            }

            if (recipientReference != null) {
                keys.add("storeRef")
                values.add(recipientReference)
            }

            return getApiResponse("CMD_C2L_REDEEM_POINTS", keys, values)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    fun redeemVoucherCode(voucherCode: String, useVendor: Boolean, storeRef: String?): APIResponse? {
        try {
            val keys = arrayListOf<String>()
            val values = arrayListOf<String>()
            if (useVendor) {
                keys.add("useVendor")
                values.add("true")
            }
            keys.add("voucherCode")
            values.add("" + voucherCode)
            if (storeRef != null) {
                keys.add("storeRef")
                values.add(storeRef)
            }
            return getApiResponse("CMD_C2L_REDEEM_VOUCHER", keys, values)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    //-----------------------------------------------------------
    // purchase products from payment provider
    //----------------------------------------------------------
    fun purchasePointsFromPr(transactionId: String, points: Int, useVendor: Boolean, storeRef: String?): APIResponse? {
        // points is sent as an unsigned number, so -1 becomes "4294967295". useVendor is always
        // sent as "true" or "false", unlike the other calls, which send it only when true.
        val keys = arrayListOf("transactionId", "points")
        val values = arrayListOf(transactionId, points.toUInt().toString())
        if (storeRef != null) {
            keys.add("storeRef")
            values.add(storeRef)
        }
        keys.add("useVendor")
        values.add(useVendor.toString())
        return getApiResponse("CMD_C2L_PURCHASE_POINTS_FROM_PR", keys, values)
    }

    fun purchaseProduct(xml: String): APIResponse? {
        val keys = arrayListOf("xml")
        val values = arrayListOf(xml)
        return getApiResponse("CMD_C2L_PURCHASE_PRODUCT", keys, values)
    }

    //-----------------------------------------------------------
    // stripe purchase points
    //-----------------------------------------------------------
    fun stripePurchasePoints(stripeToken: String, points: Int, amountCents: Int, currency: String, storeRef: String, useVendor: Boolean): APIResponse? {
        // The amount is sent in the unit the parameter names, cents, and storeRef goes under the
        // key reference.
        val keys = arrayListOf<String>()
        val values = arrayListOf<String>()
        if (useVendor) {
            keys.add("useVendor")
            values.add("true")
        }
        keys.add("token")
        values.add(stripeToken)
        keys.add("points")
        values.add(points.toString())
        keys.add("amount")
        values.add(amountCents.toString())
        keys.add("currency")
        values.add(currency)
        keys.add("reference")
        values.add(storeRef)
        return getApiResponse("CMD_C2L_STRIPE_PURCHASE_POINTS", keys, values)
    }

    //-----------------------------------------------------------
    // stripe purchaseCallCredits
    //-----------------------------------------------------------
    fun stripePurchaseCallCredit(stripeToken: String, amountCents: Int, currency: String, storeRef: String): APIResponse? {
        // Same keys as stripePurchasePoints without points or useVendor; storeRef is again sent as
        // reference.
        val keys = arrayListOf<String>()
        val values = arrayListOf<String>()
        keys.add("token")
        values.add(stripeToken)
        keys.add("amount")
        values.add(amountCents.toString())
        keys.add("currency")
        values.add(currency)
        keys.add("reference")
        values.add(storeRef)
        return getApiResponse("CMD_C2L_STRIPE_PURCHASE_CALL_CREDIT", keys, values)
    }

    /**
     * The amount is already text and is sent unchanged; orderReference is optional.
     */
    fun createStripePaymentIntent(amount: String, currency: String, orderReference: String?): APIResponse? {
        val keys = arrayListOf("amount", "currency")
        val values = arrayListOf(amount, currency)
        if (orderReference != null) {
            keys.add("orderReference")
            values.add(orderReference)
        }
        return getApiResponse("CMD_C2L_STRIPE_PAYMENT_INTENT", keys, values)
    }

    /**
     * Forwarded directly to the service rather than through getApiResponse. Any exception or a
     * result that is not an APIResponse gives null.
     */
    fun requestStripeEphemeralKey(apiVersion: String): APIResponse? {
        try {
            return service?.requestStripeEphemeralKey(apiVersion) as? APIResponse
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    //-----------------------------------------------------------
    // payu purchase points
    //-----------------------------------------------------------
    fun payuPurchasePoints(request: PayUMRequest): APIResponse? {
        // payuPurchasePoints and payuConfirmPurchase use the same command and are told apart by
        // cmd=request or cmd=confirm. Null is returned without a call when the object cannot be
        // written as XML.
        val keys = arrayListOf<String>()
        val values = arrayListOf<String>()
        keys.add("cmd")
        values.add("request")

        val xml = Xml.write(request) ?: return null
        keys.add("xml")
        values.add(xml)

        return getApiResponse("CMD_C2L_PAYU_PURCHASE_POINTS", keys, values)
    }

    fun payuConfirmPurchase(response: PayUMResponse, useVendor: Boolean): APIResponse? {
        val keys = arrayListOf<String>()
        val values = arrayListOf<String>()
        if (useVendor) {
            keys.add("useVendor")
            values.add("true")
        }
        keys.add("cmd")
        values.add("confirm")

        val xml = Xml.write(response) ?: return null
        keys.add("xml")
        values.add(xml)

        return getApiResponse("CMD_C2L_PAYU_PURCHASE_POINTS", keys, values)
    }

    //-----------------------------------------------------------
    // request payment
    //-----------------------------------------------------------
    fun requestPayment(provider: String, amount: String, currency: String, orderReference: String?, storeRef: String?): APIResponse? {
        // orderReference and storeRef are optional; provider, amount and currency are always sent.
        val keys = arrayListOf("provider", "amount", "currency")
        val values = arrayListOf(provider, amount, currency)
        if (orderReference != null) {
            keys.add("orderReference")
            values.add(orderReference)
        }
        if (storeRef != null) {
            keys.add("storeRef")
            values.add(storeRef)
        }
        return getApiResponse("CMD_C2L_REQUEST_PAYMENT", keys, values)
    }

    /**
     * The amount is sent via Double.toString, so 12.5 becomes "12.5" but ten million becomes
     * "1.0E7".
     */
    fun convertCurrency(amount: Double, srcCurrency: String, targetCurrency: String): APIResponse? {
        val keys = arrayListOf("amount", "srcCurrency", "targetCurrency")
        val values = arrayListOf(amount.toString(), srcCurrency, targetCurrency)
        return getApiResponse("CMD_C2L_WALLET_CONVERT_CURRENCY", keys, values)
    }


    /**
     * remove adds unlike=true and dislike adds dislike=true; both may be sent together.
     */
    fun likeContent(contentId: String, contentType: String, remove: Boolean, dislike: Boolean): Boolean {
        val keys = arrayListOf("contentId", "contentType")
        val values = arrayListOf(contentId, contentType)
        if (remove) {
            keys.add("unlike")
            values.add("true")
        }
        if (dislike) {
            keys.add("dislike")
            values.add("true")
        }
        val success = getApiResponse("CMD_LIKE_CONTENT", keys, values)
        return !(null == success || success.statusCode != 0)
    }

    /**
     * False when unbound or on any exception.
     */
    fun reportAbusingContent(contentId: String, reason: String?, details: String?): Boolean {
        try {
            return if (null == service) false else service!!.reportAbusingContent(contentId, reason, details)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    // *****************************************************************************
    //
    // distributor / affiliates api
    //
    // *****************************************************************************

    /**
     * Creates a new invite code, optionally with an initial credit for the invited user.
     */
    fun createInviteCode(initialCredit: Int): APIResponse? {
        val keys = arrayListOf("cmd")
        val values = arrayListOf("DistributorUser")
        // initialCredit is sent only when it is greater than 0. createDistributor and
        // createSubDistributorInvite use the same command with cmd Distributor or SubDistributor.
        if (initialCredit > 0) {
            keys.add("initialCredit")
            values.add(initialCredit.toString())
        }
        return getApiResponse("CMD_C2L_CREATE_INVITECODE", keys, values)
    }

    /**
     * Needs a binder, a profile with a non-empty email and a primary affiliate entry; each failed
     * check returns false. The credentials come from HashUtil.md5CredentialsFixed applied to the
     * email, a source text and the affiliate entry.
     */
    fun addCredit(amount: Int, currency: SCCurrency, transactionId: String?, productId: String?): Boolean {
        try {
            if (null == service) {
                return false
            }
            val profile = SCProfileHandler.instance().profile
            if (null == profile) {
                Ln.e("error", "C2CallServiceMediator.addCredit() - profile is null!")
                return false
            }
            val uid = profile.email
            if (StringUtil.isEmpty(uid)) {
                Ln.e("error", "C2CallServiceMediator.addCredit() - profile's email address is empty!")
                return false
            }
            if (null == AffiliateManager.getInstance().getPrimaryEntry()) {
                Ln.e("error", "C2CallServiceMediator.addCredit() - AffiliateApp is null!")
                return false
            }
            // The source text has the form email:amountCURRENCY:transactionId, for example
            // <email>:100USD:T1. A null transaction id appears as "null".
            val source = String.format("%s:%d%s:%s", uid, amount, currency.toString(), transactionId)
            val credentials = HashUtil.md5CredentialsFixed(uid, source, AffiliateManager.getInstance().getPrimaryEntry())

            return if (null == service) false else service!!.addCredit(amount, currency.toString(), credentials, transactionId, productId)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Uses the same checks and credential text as addCredit, built from points. The Google Play
     * signature, product id, transaction id, original JSON and description are passed on
     * unchanged.
     */
    fun addCreditGooglePlay(
        points: Int,
        currency: SCCurrency,
        signature: String?,
        productId: String?,
        transactionId: String?,
        originJson: String?,
        description: String?): Boolean {
        try {
            if (null == service) {
                return false
            }
            val profile = SCProfileHandler.instance().profile
            if (null == profile) {
                Ln.e("error", "C2CallServiceMediator.addCredit() - profile is null!")
                return false
            }
            val uid = profile.email
            if (StringUtil.isEmpty(uid)) {
                Ln.e("error", "C2CallServiceMediator.addCredit() - profile's email address is empty!")
                return false
            }
            if (null == AffiliateManager.getInstance().getPrimaryEntry()) {
                Ln.e("error", "C2CallServiceMediator.addCredit() - AffiliateApp is null!")
                return false
            }
            val source = String.format("%s:%d%s:%s", uid, points, currency.toString(), transactionId)
            val credentials = HashUtil.md5CredentialsFixed(uid, source, AffiliateManager.getInstance().getPrimaryEntry())

            return if (null == service) false else service!!.addCreditGooglePlay(points, currency.toString(), credentials,
                    signature, productId, transactionId, originJson, description)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * A null currency is sent as the text "null", because Kotlin's toString on a nullable value
     * gives that string.
     */
    fun addBrainTreeCredit(amount: Int, currency: SCCurrency?, nonce: String?,
                           deviceData: String?): Boolean {
        try {
            return if (null == service) {
                false
            } else service!!.addBrainTreeCredit(amount, currency.toString(), nonce, deviceData)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    //----------------------------------------------------------------------------------
    // campaign
    //----------------------------------------------------------------------------------
    fun listActiveVendorCampaigns(active: Boolean, ascending: Boolean): String? {
        // The campaign listings share CMD_C2L_LIST_CAMPAIGN and differ only in their filter keys:
        // vendorOnly, userDeals, location or review.
        val keys = arrayListOf("vendorOnly", "active", "ascending")
        val values = arrayListOf("true", "" + active, "" + ascending)
        return qualifyResponse(getList("CMD_C2L_LIST_CAMPAIGN", keys, values))
    }

    fun listCampaignsByUser(active: Boolean, ascending: Boolean): String? {
        val keys = arrayListOf("userDeals", "active", "ascending")
        val values = arrayListOf("true", "" + active, "" + ascending)
        return qualifyResponse(getList("CMD_C2L_LIST_CAMPAIGN", keys, values))
    }

    /**
     * Falls back to the cached location when none is passed. lat and lon are sent only if one of
     * the two exists.
     */
    fun getCampaignListByLocation(ascending: Boolean, last: Location? = null): String? {
        val keys = arrayListOf("vendorOnly", "ascending")
        val values = arrayListOf("false", "" + ascending)
        var lastLocation = last
        if (lastLocation == null) {
            lastLocation = getLastLocation()
        }
        if (lastLocation != null) {
            keys.add("lat")
            values.add("" + lastLocation.latitude)
            keys.add("lon")
            values.add("" + lastLocation.longitude)
        }
        return qualifyResponse(getList("CMD_C2L_LIST_CAMPAIGN", keys, values))
    }

    fun getCampaignList(ascending: Boolean): String? {
        val keys = arrayListOf("review", "ascending")
        val values = arrayListOf("true", "" + ascending)
        return qualifyResponse(getList("CMD_C2L_LIST_CAMPAIGN", keys, values))
    }

    /**
     * getCampaign and getCampaignStatus send the id under the key CampaignId.
     */
    fun getCampaign(campaignId: String): String? {
        val keys = arrayListOf("CampaignId")
        val values = arrayListOf(campaignId)
        return qualifyResponse(getList("CMD_C2L_GET_CAMPAIGN", keys, values))
    }


    fun getCampaignStatus(campaignId: String): String? {
        val keys = arrayListOf("CampaignId")
        val values = arrayListOf(campaignId)
        return qualifyResponse(getList("CMD_C2L_GET_CAMPAIGN_STATUS", keys, values))
    }

    /**
     * refresh is sent as text, "true" or "false".
     */
    fun getProduct(productId: String, refresh: Boolean): String? {
        val keys = arrayListOf("productId", "refresh")
        val values = arrayListOf(productId, refresh.toString())
        return qualifyResponse(getList("CMD_C2L_GET_PRODUCT", keys, values))
    }

    /**
     * store is optional, while activeOnly is always sent.
     */
    fun listProductCategories(activeOnly: Boolean, store: String?): String? {
        val keys = arrayListOf<String>()
        val values = arrayListOf<String>()
        if (store != null) {
            keys.add("store")
            values.add(store)
        }
        keys.add("activeOnly")
        values.add("" + activeOnly)
        return qualifyResponse(getList("CMD_C2L_LIST_PRODUCT_CATEGORIES", keys, values))
    }


    /**
     * The campaign calls return the service's result only when it is an APIResponse; an unbound
     * mediator, another type or any exception gives null.
     */
    fun createCampaign(xmlString: String): APIResponse? {
        try {
            return service?.createCampaign(xmlString) as? APIResponse
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    fun updateCampaign(xmlString: String): APIResponse? {
        try {
            return service?.updateCampaign(xmlString) as? APIResponse
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    fun deleteCampaign(campaignId: String): APIResponse? {
        try {
            return service?.deleteCampaign(campaignId) as? APIResponse
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }


    fun activateCampaign(campaignId: String): APIResponse? {
        try {
            return service?.activateCampaign(campaignId) as? APIResponse
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    fun deActivateCampaign(campaignId: String): APIResponse? {
        try {
            return service?.deActivateCampaign(campaignId) as? APIResponse
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    fun reviewCampaign(campaignId: String, accept: Boolean): APIResponse? {
        try {
            return service?.reviewCampaign(campaignId, accept) as? APIResponse
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    fun getCampaignVoucher(campaignId: String, userid: String): APIResponse? {
        try {
            return service?.getCampaignVoucher(campaignId, userid) as? APIResponse
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    fun uploadVoucherList(xmlString: String, campaignId: String): APIResponse? {
        try {
            return service?.uploadVoucherList(xmlString, campaignId) as? APIResponse
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    //----------------------------------------------------------------------------------
    // distributor
    //----------------------------------------------------------------------------------
    fun getDistributor(distributorCode: String?): String? {
        // Without a code, the command goes out with empty lists.
        val keys = arrayListOf<String>()
        val values = arrayListOf<String>()
        if (distributorCode != null) {
            keys.add("distributorCode")
            values.add(distributorCode)
        }
        return qualifyResponse(getList("CMD_C2L_GET_DISTRIBUTOR", keys, values))
    }

    /**
     * commission is always sent, and initialCredit only when it is greater than 0.
     */
    fun createDistributor(distributorCode: String?, commission: Int, initialCredit: Int): APIResponse? {
        val keys = arrayListOf("cmd")
        val values = arrayListOf("Distributor")
        if (distributorCode != null) {
            keys.add("distributorCode")
            values.add(distributorCode)
        }
        keys.add("commission")
        values.add("$commission")
        if (initialCredit > 0) {
            keys.add("initialCredit")
            values.add("" + initialCredit)
        }
        return getApiResponse("CMD_C2L_CREATE_INVITECODE", keys, values)
    }

    /**
     * Both values are always sent, with the commission as decimal text.
     */
    fun updateDistributor(distributorCode: String, commission: Int): APIResponse? {
        val keys = arrayListOf("distributorCode", "commission")
        val values = arrayListOf(distributorCode, "$commission")
        return getApiResponse("CMD_C2L_UPDATE_DISTRIBUTOR", keys, values)
    }

    /**
     * Like createDistributor, but with cmd SubDistributor and an optional parent distributor code.
     */
    fun createSubDistributorInvite(distributorCode: String?, parentDistributor: String?,
                                   commission: Int, initialCredit: Int): APIResponse? {
        val keys = arrayListOf("cmd")
        val values = arrayListOf("SubDistributor")
        if (distributorCode != null) {
            keys.add("distributorCode")
            values.add(distributorCode)
        }
        if (parentDistributor != null) {
            keys.add("parentDistributor")
            values.add(parentDistributor)
        }
        keys.add("commission")
        values.add("$commission")
        if (initialCredit > 0) {
            keys.add("initialCredit")
            values.add("" + initialCredit)
        }
        return getApiResponse("CMD_C2L_CREATE_INVITECODE", keys, values)
    }

    /**
     * Unlike the invite-code calls, this uses CMD_C2L_CREATE_DISTRIBUTOR with a vendor id. A null
     * initialCredit is left out, just like a value of 0.
     */
    fun createDistributorInvite(distributorCode: String?, parentDistributor: String?, vendorId: String,
                                commission: Int, initialCredit: Int?): APIResponse? {
        val keys = arrayListOf("vendorId")
        val values = arrayListOf(vendorId)
        if (distributorCode != null) {
            keys.add("distributorCode")
            values.add(distributorCode)
        }
        if (parentDistributor != null) {
            keys.add("parentDistributor")
            values.add(parentDistributor)
        }
        keys.add("commission")
        values.add("$commission")
        if (initialCredit != null && initialCredit > 0) {
            keys.add("initialCredit")
            values.add("$initialCredit")
        }
        return getApiResponse("CMD_C2L_CREATE_DISTRIBUTOR", keys, values)
    }

    fun findDistributorVendor(phone: String): APIResponse? {
        val keys = arrayListOf("phone")
        val values = arrayListOf(phone)
        return getApiResponse("CMD_C2L_FIND_DISTRIBUTOR_VENDOR", keys, values)
    }

    //----------------------------------------------------------------------------------
    // vendors
    //----------------------------------------------------------------------------------

    fun getVendor(vendorId: String): String? {
        // The vendor id goes under the key VendorId.
        val keys = arrayListOf("VendorId")
        val values = arrayListOf(vendorId)
        return qualifyResponse(getList("CMD_C2L_GET_VENDOR", keys, values))
    }

    /**
     * The vendor calls follow the campaign calls: null unless the service returns an APIResponse.
     */
    fun createVendor(vendorXML: String): APIResponse? {
        try {
            return (if (null == service) null else service!!.createVendor(vendorXML)) as? APIResponse
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    fun updateVendor(vendorXML: String): APIResponse? {
        try {
            return (if (null == service) null else service!!.updateVendor(vendorXML)) as? APIResponse
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    fun deleteVendor(vendorId: String): APIResponse? {
        try {
            return (if (null == service) null else service!!.deleteVendor(vendorId)) as? APIResponse
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Returns true once the call completed without an exception; the service's answer is not
     * checked.
     */
    fun sendSCEvent(userid: String, messageType: String?, hideFrom: String?): Boolean {
        try {
            if (null == service) {
                return false
            }

            service?.sendSCEvent(userid, messageType, hideFrom)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }


    /**
     * Entries with null values are skipped. Keys and values follow the map's iteration order and
     * stay paired.
     */
    fun reportActivity(params: HashMap<String, String>): Boolean {
        val keys = arrayListOf<String>()
        val values = arrayListOf<String>()
        for (key in params.keys) {
            val value = params[key] ?: continue
            keys.add(key)
            values.add(value)
        }

        val success = getApiResponse("CMD_REPORT_ACTIVITY", keys, values)
        return !(null == success || success.statusCode != 0)

    }

    /**
     * Sends the seller id and password as a generic command and returns the response as is.
     */
    fun verifySeller(sellerId: String, password: String): APIResponse? {
        val keys = arrayListOf("sellerId", "password")
        val values = arrayListOf(sellerId, password)
        return getApiResponse("CMD_C2L_VERIFY_SELLERID", keys, values)
    }

    fun submitCode(code: String): APIResponse? {
        val keys = arrayListOf("code")
        val values = arrayListOf(code)
        return getApiResponse("CMD_C2L_SUBMIT_CODE", keys, values)
    }

    /**
     * commentId is repeated once per id, so three ids send three commentId pairs; tstamp is
     * optional.
     */
    fun getComments(commentIds: ArrayList<String>, tStamp: Long?): String? {
        val keys = arrayListOf<String>()
        val values = arrayListOf<String>()
        for (id in commentIds) {
            keys.add("commentId")
            values.add(id)
        }
        if (tStamp != null) {
            keys.add("tstamp")
            values.add(tStamp.toString())
        }
        return qualifyResponse(getList("CMD_GETCOMMENTS", keys, values))
    }

    fun createComment(referenceId: String, referenceType: String): APIResponse? {
        val keys = arrayListOf("referenceId", "referenceType")
        val values = arrayListOf(referenceId, referenceType)
        return getApiResponse("CMD_CREATECOMMENT", keys, values)
    }

    /**
     * Null for an empty response or any exception; otherwise the likedBy list of the parsed
     * LikedByList. getDislikedBy sends dislike=true and reads dislikedBy.
     */
    fun getLikedBy(likeId: Long): ArrayList<LikedByList.LikedBy>? {
        try {
            val keys = arrayListOf("likeId")
            val values = arrayListOf("" + likeId)
            val ret = qualifyResponse(getList("CMD_LIST_LIKEDBY", keys, values))
            if (StringUtil.isEmpty(ret)) {
                return null
            }

            val ll = Xml.read(LikedByList::class.java, ret)
            return ll?.likedBy
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    fun getDislikedBy(likeId: Long): ArrayList<LikedByList.DislikedBy>? {
        try {
            val keys = arrayListOf("likeId", "dislike")
            val values = arrayListOf("" + likeId, "true")

            val ret = qualifyResponse(getList("CMD_LIST_LIKEDBY", keys, values))

            if (StringUtil.isEmpty(ret)) {
                return null
            }

            val ll = Xml.read(LikedByList::class.java, ret)
            return ll?.dislikedBy
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Null when unbound or on RemoteException.
     */
    fun sendOfferWall(offerXml: String, getInfo: Boolean): String? {
        try {
            return if (null == service) null else service!!.sendOfferWall(offerXml, getInfo)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Runs a generic command whose answer is returned only when it is an APIResponse; unbound,
     * another type or any exception gives null. Callers that return Boolean treat only status code
     * 0 as success.
     */
    private fun getApiResponse(cmd: String, keys: ArrayList<String>?, values: ArrayList<String>?): APIResponse? {
        try {
            return service?.postGenericRequestToApiResonse(cmd, keys, values) as? APIResponse

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Joins the returned chunks in order with no separator, so ["<a>", "</a>"] becomes "<a></a>".
     * A null or empty list gives null.
     */
    private fun qualifyResponse(ret: ArrayList<String>?): String? {
        if (null == ret || ret.size == 0) {
            return null
        }
        val res = StringBuffer()
        for (r in ret) {
            res.append(r)
        }
        return res.toString()
    }

    /**
     * Connection callback passed to bindService; each bindService call creates a new one and
     * stores it in serviceConnection.
     */
    private inner class ServiceBinder : ServiceConnection {

        override fun onServiceConnected(className: ComponentName, boundService: IBinder) {
            Ln.d("fc_service", "C2CallServiceMediator.onServiceConnected()")
            // asInterface gives the local object when the service runs in this process and a proxy
            // otherwise. The field is set before onConnected so listeners can use it at once.
            service = IC2CallService.Stub.asInterface(boundService)
            onConnected()
        }

        /**
         * Android calls this when the connection is lost, not after unbindService. The binding
         * remains, and onServiceConnected may be called again when the service comes back.
         */
        override fun onServiceDisconnected(className: ComponentName) {
            Ln.d("fc_service", "C2CallServiceMediator.onServiceDisconnected()")
            service = null
            onDisconnected()
        }
    }

    /**
     * The flag is set before listeners run, so they see isConnected() as true.
     */
    private fun onConnected() {
        Ln.d("fc_service", "C2CallServiceMediator.onConnected()")
        connected = true
        notifyListeners(true)
    }

    private fun onDisconnected() {
        Ln.d("fc_service", "*********** ---------- FriendCallerServiceMediator.onDisconnected() ------------- ************")
        connected = false
        notifyListeners(false)
    }

    /**
     * Calls onConnected or onDisconnected on each live listener, skipping keys the WeakHashMap has
     * already cleared, then posts the state as a sticky event for subscribers that register later.
     */
    @Synchronized
    private fun notifyListeners(connected: Boolean) {

        val keys = listenerMap.keys
        for (listener in keys) {
            if (listener == null) {
                continue
            }
            if (connected) {
                listener.onConnected()
            } else {
                listener.onDisconnected()
            }
        }

        EventBus.getDefault().postSticky(SCServiceConnectionEvent(connected))
    }

    /**
     * Removes both sticky call event types; an exception is only logged.
     */
    private fun removeStickyCallEvents() {
        try {
            EventBus.getDefault().removeStickyEvent(SCCallEvent::class.java)
            EventBus.getDefault().removeStickyEvent(SCIncomingCallEvent::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Returns false while the push handler reports fewer than 10 as last call notification.
     */
    fun allowRequest(request: String): Boolean {
        // A missing push handler or a null last-call value counts as 10, so the request is
        // allowed. A value of 3 refuses it, and 10 or more allows it.
        val clientHandler = C2CallSdk.instance()?.pushHandler
        val number = clientHandler?.lastCallNotification() ?: 10
        if (number < 10) {
            Ln.d("fc_service", "allowRequest("+ request + ") : false")
            return false
        }
        return true
    }


    /**
     * Holds the singleton together with the lock that guards its creation.
     */
    companion object {

        /**
         * Used as the lock object when the instance is created or replaced.
         */
        private val mutexName = "C2CallServiceMediatorMutex"
        /**
         * Shared placeholder value for every listenerMap entry.
         */
        private val listenerValue = Any()

        private var instance: C2CallServiceMediator? = null

        private fun log(message: String) {
            Ln.d(C2CallServiceMediator::class.java.name, message)
        }

        @JvmStatic
        fun getInstance(): C2CallServiceMediator {
            return getInstance(false)
        }

        /**
         * Returns the existing instance unless recreate is true; the check is repeated inside the
         * lock so two callers without recreate do not both create one. When recreating, an old
         * instance whose service reports initialized is stopped first, which unbinds it. The new
         * instance starts with no context, binder or caches, so setContext and bindService must be
         * called on it again.
         */
        @JvmStatic
        fun getInstance(recreate: Boolean): C2CallServiceMediator {
            val current = instance
            if (null != current && !recreate) {
                return current
            }

            synchronized(mutexName) {
                val old = instance
                if (null != old && !recreate) {
                    return old
                }
                instance = null

                // in case we recreate the service mediator, need to close the old service
                // connection to prevent it from leaking...
                if (null != old && old.isInitialized) {
                    Ln.d("fc_service", "C2CallServiceMediator - recreate, stopping old services")
                    old.stopService()
                }

                val created = C2CallServiceMediator()
                instance = created

                return created
            }
        }
    }
}
