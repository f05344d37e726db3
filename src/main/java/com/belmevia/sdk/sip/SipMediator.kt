/*
 * Connects the SDK to two back ends. One is an HTTP API connection, created lazily and used by
 * most methods as a thin wrapper. The other is a single SIP handler held in the companion object,
 * used for calls, messages, events and audio playback or recording. Each login path gets an
 * APIResponse, either fresh or cached by C2CallSessionHandler, and passes it to
 * handleLoginResponse. That method stores the proxies, server-side prefs, crypto key, session key
 * and profile, then posts sticky profile and login events. SIP setup is queued: initSipHandler
 * adds a request under queueLock and starts at most one worker running runSipInitQueue. For each
 * request the worker calls initSipHandlerInternal, then waits on queueLock until
 * setInitialized(true) or stopRunningThreads wakes it. The refresh methods start background
 * threads only while the stopped, busy or pending flags allow.
 */
package com.belmevia.sdk.sip

import android.util.Log
import com.telnevex.lib.c2call.C2CContact
import com.telnevex.sip.SipListener
import com.telnevex.util.NetExtra
import com.belmevia.lib.android.nativertp.core.NativeRtpContext
import com.belmevia.lib.androidlog.Ln
import com.belmevia.lib.crypt.CryptManager
import com.belmevia.lib.security.Str
import com.belmevia.sdk.R
import com.belmevia.sdk.affiliate.AffiliateManager
import com.belmevia.sdk.affiliate2.AppUse
import com.belmevia.sdk.payment.VideoSupportLoader
import com.belmevia.sdk.phone.PhoneNumberConverter
import com.belmevia.sdk.phone.PhoneNumberLocator
import com.belmevia.sdk.prefs.GlobalPrefs
import com.belmevia.sdk.b.c.refresh.CallsBoardThread
import com.belmevia.sdk.b.c.refresh.FriendsExtraThread
import com.belmevia.sdk.b.c.refresh.FriendsThread
import com.belmevia.sdk.b.c.refresh.InitThread
import com.belmevia.sdk.b.c.refresh.MessageHistoryThread
import com.belmevia.sdk.b.c.refresh.PresenceSubscribeThread
import com.belmevia.sdk.b.c.refresh.RefreshCreditTask
import com.belmevia.sdk.b.c.refresh.RefreshProfileTask
import com.belmevia.sdk.b.c.refresh.RelationEventsThread
import com.belmevia.sdk.lib.common.aidl.IAPIResponse
import com.belmevia.sdk.lib.common.aidl.ICallMeLink
import com.belmevia.sdk.lib.common.aidl.IInvitation
import com.belmevia.sdk.lib.common.aidl.MoneyAmount as IMoneyAmount
import com.belmevia.sdk.lib.common.aidl.Profile as IProfile
import com.belmevia.sdk.lib.common.aidl.RegistrationData as IRegistrationData
import com.belmevia.sdk.lib.common.aidl.OpenInvite
import com.belmevia.sdk.lib.util.HashUtil
import com.belmevia.sdk.lib.util.ThreadCallback
import com.belmevia.sdk.lib.util.device.ArrayUtil
import com.belmevia.sdk.lib.util.device.CryptUtil
import com.belmevia.sdk.lib.util.device.DeviceExtra
import com.belmevia.sdk.lib.util.device.NetworkUtil
import com.belmevia.sdk.lib.util.device.StackTraceUtil
import com.belmevia.sdk.lib.util.device.StringUtil2
import com.belmevia.sdk.lib.util.device.XmlUtil
import com.belmevia.sdk.pub.billing.util.SCBillingReceipt
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource
import com.belmevia.sdk.pub.client.APIResponse
import com.belmevia.sdk.pub.client.C2CallSessionHandler
import com.belmevia.sdk.pub.client.SCLoginType
import com.belmevia.sdk.pub.comments.SCComments
import com.belmevia.sdk.pub.common.SCAudioRecordingError
import com.belmevia.sdk.pub.common.SCBilling
import com.belmevia.sdk.pub.common.SCBoardEventType
import com.belmevia.sdk.pub.common.SCBroadcast
import com.belmevia.sdk.pub.common.SCBroadcastList
import com.belmevia.sdk.pub.common.SCCallMeLink
import com.belmevia.sdk.pub.common.SCCallStatus
import com.belmevia.sdk.pub.common.SCCredentials
import com.belmevia.sdk.pub.common.SCCredit
import com.belmevia.sdk.pub.common.SCInvitation
import com.belmevia.sdk.pub.common.SCInvitedList
import com.belmevia.sdk.pub.common.SCMessageActionType
import com.belmevia.sdk.pub.common.SCMoneyAmount
import com.belmevia.sdk.pub.common.SCOnlineStatus
import com.belmevia.sdk.pub.common.SCProfile
import com.belmevia.sdk.pub.common.SCRegistrationData
import com.belmevia.sdk.pub.common.SCRichMessageType
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.core.IPushHandler
import com.belmevia.sdk.pub.db.data.SCBoardEventData
import com.belmevia.sdk.pub.db.data.SCFriendExtraData
import com.belmevia.sdk.pub.db.datamanager.SCBoardEventManager
import com.belmevia.sdk.pub.eventbus.events.SCCallEvent
import com.belmevia.sdk.pub.eventbus.events.SCCreditUpdateEvent
import com.belmevia.sdk.pub.eventbus.events.SCErrorEvent
import com.belmevia.sdk.pub.eventbus.events.SCIncomingBoardEvent
import com.belmevia.sdk.pub.eventbus.events.SCLoginSuccessEvent
import com.belmevia.sdk.pub.eventbus.events.SCOutgoingBoardEvent
import com.belmevia.sdk.pub.eventbus.events.SCPresenceEvent
import com.belmevia.sdk.pub.eventbus.events.SCProfileUpdateEvent
import com.belmevia.sdk.pub.eventbus.events.SCSaferPayEvent
import com.belmevia.sdk.pub.facade.SCCoreFacade
import com.belmevia.sdk.pub.util.Out
import com.belmevia.sdk.pub.util.SCCountry
import com.belmevia.sdk.thirdparty.amazon.AwsExtra
import com.belmevia.sdk.thirdparty.amazon.AwsHandler
import com.belmevia.sdk.thirdparty.amazon.json.Credentials
import com.belmevia.sdk.thirdparty.eventbus.EventBus
import com.belmevia.sdk.thirdparty.facebook.FacebookManager
import com.belmevia.sdk.thirdparty.flurry.Flurry
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType
import com.google.gson.Gson
import org.w3c.dom.Document
import java.io.File
import java.net.InetAddress
import java.net.MalformedURLException
import java.net.UnknownHostException
import java.util.LinkedList
import java.util.TreeMap
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.logging.Level
import java.util.logging.Logger

class SipMediator {
    /**
     * Created on first use by getOrCreateApiClient under initLock. Several methods read this field
     * directly rather than calling getApiClient: pushDeviceModel, saveSettings, updateProfile,
     * removeCallHistory and getFirstRegistrationId. They return null or false until some other
     * call has created the connection.
     */
    private var apiClient: C2CallConnection? = null
    /**
     * Non-null while a worker thread is running runSipInitQueue. It is only read and written under
     * queueLock. initSipHandler starts a new worker only when this is null.
     */
    private var initThread: Runnable? = null
    /**
     * Checked by refreshFriends, which starts no FriendsThread while this is true. It is set from
     * outside through setRefreshInProgress.
     */
    private var refreshInProgress = false
    /**
     * While true, startSessionCheck starts no FriendsExtraThread.
     */
    private var pendingRefresh = false
    private var historyRefresh = false
    /**
     * The InitThread currently bringing up a SIP handler. startInit, initSipHandlerInternal and
     * stopRunningThreads dispose and replace it while holding initLock.
     */
    private var sipInitThread: InitThread? = null
    /**
     * While true, refreshHistory starts no MessageHistoryThread.
     */
    private var sessionBusy = false
    private var loginBusy = false
    /**
     * Set by handleLoginResponse from the parsed user XML. It is cleared on login status 2 and by
     * releaseSipHandler. canStartSip and initSipHandlerInternal require its id, and getSessionId
     * reads the SIP session id from it.
     */
    private var profile: SCProfile? = null
    /**
     * Set by stopRunningThreads. It is cleared by startRunningThreads, loginWithSession,
     * loginWithFacebook and loginWithEmailPassword; loginWithToken leaves it unchanged. While it
     * is true, the init queue is abandoned and the refresh helpers do nothing.
     */
    private var stopped = false
    /**
     * The active presence subscription thread. It is only swapped or deactivated while holding
     * presenceThreadLock.
     */
    private var presenceThread: PresenceSubscribeThread? = null
    /**
     * Shared lock holders that getLocks hands to other classes.
     */
    private val locks = Locks()
    /**
     * Guards sipInitThread, creation of apiClient, and the initialized flag when
     * stopRunningThreads resets it.
     */
    private val initLock = Any()
    /**
     * Declared as java.lang.Object because Kotlin's Any has no wait or notify. It guards initQueue
     * and initThread, and it is also the monitor runSipInitQueue waits on for the end of
     * initialization.
     */
    private val queueLock = java.lang.Object()
    /**
     * FIFO of pending SIP init requests. Only the worker removes entries; initSipHandler appends
     * them.
     */
    private val initQueue = LinkedList<SipInitRequest>()
    /**
     * Cleared and refilled by updatePresenceMap on each presence update that carries a status
     * string. handlePresence then posts it in an SCPresenceEvent.
     */
    private val onlineStatuses = ConcurrentHashMap<String, SCOnlineStatus>()
    private val settingsMap = HashMap<String, String>()
    private val groupMembers = TreeMap<String, ArrayList<String>>()
    private val contacts = TreeMap<String, C2CContact>()
    private var lastQuery = ""
    private var lastMessage = ""
    /**
     * True means no SIP initialization is running. startInit sets it to false.
     * setInitialized(true), stopRunningThreads and destroySipHandler set it back to true.
     * runSipInitQueue waits while it is false.
     */
    private var initialized = true
    private var presenceThreadLock: Any = Any()
    /**
     * When non-empty, a new AndroidSipHandler is built from this list instead of the fixed host
     * and port 5060. It is restored from prefs at construction and replaced by every successful
     * handleLoginResponse.
     */
    private var proxyList: List<String>? = null

    /**
     * Restores the proxy list that handleLoginResponse stored as a JSON string array under
     * "sc_proxylist". Any parse error is logged and leaves proxyList null, so the fixed SIP host
     * is used until the next login.
     */
    init {
        Ln.d("fc_session", "SipMediator.init()")
        try {
            val json: String? = GlobalPrefs.getInstance().getString("sc_proxylist", null)
            if (!StringUtil2.isEmpty(json)) {
                val proxies: Array<String> = Gson().fromJson(json, Array<String>::class.java)
                proxyList = listOf(*proxies)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the same address fallback as initSipHandlerInternal: the active network address first,
     * then the local host. getLocalHost can throw the declared UnknownHostException, which
     * initSipHandler passes on to its caller. Returns false when there is no usable address or no
     * logged-in profile id.
     */
    @Throws(UnknownHostException::class)
    private fun canStartSip(): Boolean {
        var localAddress: InetAddress? = NetExtra.getActiveAddress()
        if (localAddress == null) {
            localAddress = InetAddress.getLocalHost()
        }
        if (localAddress?.getHostAddress() == null) {
            Ln.e("SipHandler", "No local address!")
            return false
        }
        if (this.profile?.getId() == null) {
            Ln.e("SipHandler", "No user!")
            return false
        }
        return true
    }

    /**
     * Reaches the native RTP context through the static SIP handler. Every audio method maps a
     * null result here to SCAudioRecordingError.NATIVE_CONTEXT_UNAVAILABLE instead of failing.
     */
    private fun getRtpContext(): NativeRtpContext? {
        val c: AndroidSipHandler? = getSipHandler()
        if (c == null) {
            Ln.w("fc_tmp", "* * * Warning: SipMediator.getRtpContext() - SipHandler is null")
        }
        return c?.activeNativeRtpContext
    }

    /**
     * Sends the device model through the already existing apiClient, so nothing is sent if no
     * connection was created yet. A non-null answer is passed to VideoSupportLoader. Exceptions
     * are only printed so that SIP initialization goes on.
     */
    private fun pushDeviceModel() {
        try {
            val model: String? = this.apiClient?.checkAndroidDevice(DeviceExtra.getDeviceModel())

            // check if we received a valid device model from server
            if (model == null) return

            VideoSupportLoader.getInstance().load(model)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Worker loop for the init queue. For each request it checks for a valid handler, starts an
     * init if there is none, and waits for that init to finish before taking the next request.
     * Once a valid handler exists, the remaining requests are dropped because they are already
     * satisfied.
     */
    private fun runSipInitQueue() {
        Ln.d("fc_session", "handleSipInit()")
        try {
            // The first request is taken under queueLock because initSipHandler may be appending
            // from another thread.
            var request: SipInitRequest? = synchronized(queueLock) {
                if (!initQueue.isEmpty()) initQueue.removeFirst() else null
            }

            while (request != null) {
                if (!validateSipHandler()) {
                    // True means a handler was reinitialized or an InitThread was started. False
                    // means a precondition failed, so there is nothing to wait for and the next
                    // request is tried at once.
                    val wait: Boolean = initSipHandlerInternal(
                        request.reinitialize,
                        request.listener
                    )

                    request = synchronized(queueLock) {
                        // Wait until the running initialization has finished
                        if (wait) {
                            // Waits at most 120000 ms in total. Because wait can return early,
                            // remaining is recomputed after every wake-up. For example, a wake-up
                            // after 30000 ms with initialized still false waits again for about
                            // 90000 ms. If initialized is already true (for example after
                            // reinitializing an existing handler), the loop does not wait at all.
                            // When the time runs out, the next request is processed even though
                            // the init has not finished.
                            val deadline = System.currentTimeMillis() + 120000L
                            var remaining = 120000L
                            while (!initialized && !isStopped() && remaining > 0L) {
                                queueLock.wait(remaining)
                                remaining = deadline - System.currentTimeMillis()
                            }
                        }

                        Ln.e(
                            "fc_session",
                            "handleSipInit: wakeUp - queue: " + initQueue.size
                        )

                        // A stop that happens during the wait discards all queued requests, so no
                        // new handler is built after stopRunningThreads.
                        if (isStopped()) {
                            Ln.e(
                                "fc_session",
                                "handleSipInit: isStopped = true, clear queue"
                            )
                            initQueue.clear()
                        }

                        // initThread is cleared in the same critical section that finds the queue
                        // empty. initSipHandler, which checks initThread under the same lock,
                        // therefore either has its request picked up here or sees null and starts
                        // a new worker; no request is left without a worker.
                        val next: SipInitRequest? = if (!initQueue.isEmpty()) initQueue.removeFirst() else null
                        if (next == null) {
                            initThread = null
                        }
                        next
                    }
                } else {
                    // A valid handler already exists, so every queued request is satisfied and the
                    // worker ends.
                    synchronized(queueLock) {
                        initQueue.clear()
                        initThread = null
                    }
                    request = null
                }
            }
        } catch (e: Throwable) {
            Ln.e("fc_session", "handleSipInit: %s", e.message)
            e.printStackTrace()
            synchronized(queueLock) {
                initThread = null
            }
        }
        Ln.d("fc_session", "Exit - handleSipInit()")
    }

    fun isInitialized(): Boolean {
        return initialized
    }

    /**
     * False when there is no SIP handler or no active RTP context.
     */
    val isPlayingFile: Boolean
        get() {
            val context: NativeRtpContext? = getRtpContext()
            return (context != null && context.isPlayingFile())
        }

    /**
     * False when there is no SIP handler or no active RTP context.
     */
    val isRecording: Boolean
        get() {
            val context: NativeRtpContext? = getRtpContext()
            return (context != null && context.isRecording())
        }

    fun isLoginBusy(): Boolean {
        return loginBusy
    }

    fun isRefreshInProgress(): Boolean {
        return refreshInProgress
    }

    /**
     * Can block the caller for up to 60 s. When the connection reports a pending session, it
     * sleeps in 500 ms steps while the session key is older than five minutes. sessionKeyTime
     * changes only in handleLoginResponse, so the polling ends early only if a login completes on
     * another thread. Example: key stamped six minutes ago and session pending gives about 60 s of
     * sleeping, then true. Interruption during a sleep throws InterruptedException.
     */
    @Throws(InterruptedException::class)
    fun isSessionKeyTimeout(): Boolean {
        // 60000 * 5 = 300000 ms, the same limit that isSessionKeyExpired uses.
        val SESSION_TIMEOUT: Int = 60000 * 5
        if (isSessionValid()) {
            val start = System.currentTimeMillis()
            while (isSessionKeyExpired() && System.currentTimeMillis() - start < 60000L) {
                Thread.sleep(500L)
            }
        }

        val timeDiff: Long = System.currentTimeMillis() - sessionKeyTime

        if (timeDiff > SESSION_TIMEOUT) {
            Ln.d("fc_session", "isSessionKeyTimeout: true - " + timeDiff)
            return true
        } else {
            Ln.d("fc_session", "isSessionKeyTimeout: false - " + timeDiff)
            return false
        }
    }

    /**
     * Returns the connection's isSessionPending flag, or false when no connection is available.
     */
    fun isSessionValid(): Boolean {
        return getApiClient()?.isSessionPending ?: false
    }

    fun isStopped(): Boolean {
        return stopped
    }

    /**
     * Returns whatever the connection's listActivityRewards call yields, or null without a
     * connection.
     */
    fun getSessionKey(): String? {
        return getApiClient()?.listActivityRewards()
    }

    fun updateGroup(groupXml: String): Boolean {
        return getApiClient()?.updateGroup(groupXml) ?: false
    }

    fun sendGroupXml(xml: String): Boolean {
        return getApiClient()?.updateRelationEvents(xml) ?: false
    }

    /**
     * Decrements the handler's reference count only while it is positive. The finally block clears
     * the static handler, the profile and the threads even if the decrement throws. Because
     * sipHandler is null before stopRunningThreads calls destroySipHandler, destroySipHandler
     * finds no handler and does not call shutdown on it.
     */
    fun releaseSipHandler() {
        try {
            val sh: AndroidSipHandler? = getSipHandler()
            if (sh != null && sh.getReferences() > 0) {
                sh.decrementReferenceCount()
            }
        } finally {
            sipHandler = null
            this.profile = null
            stopRunningThreads()
        }
    }

    /**
     * Returns false without a connection. After any write result, it starts a session check
     * (FriendsExtraThread) unless that is blocked by pendingRefresh or stopped.
     */
    fun updateContact(contactXML: String): Boolean {
        val res: Boolean = getApiClient()?.writeContact(contactXML) ?: return false
        startSessionCheck(null)
        return res
    }

    val credentialsToken: String?
        get() = getApiClient()?.listTags()

    fun startPresenceService() {
        RefreshCreditTask.start(this)
    }

    /**
     * Needs a SIP handler to supply the external address and returns false without one. On success
     * the C2CallSessionHandler session is renewed as well. Exceptions give false.
     */
    fun renewSession(): Boolean {
        try {
            val sh: AndroidSipHandler = getSipHandler() ?: return false

            val externalAddress: String? = sh.getExternalAddress()
            Ln.d("fc_tmp", "SipMediator.renewSession()...")
            val res: Boolean = getApiClient()?.renewSession(externalAddress) ?: false
            Ln.d("fc_tmp", "SipMediator.renewSession()... - done. Sucess: %b", res)
            if (res) {
                C2CallSessionHandler.Companion.instance().renewC2CallSession()
            }
            return res
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Checks the age of the session key without contacting the server.
     *
     * @return True if the session key is older than five minutes.
     */
    protected fun isSessionKeyExpired(): Boolean {
        // sessionKeyTime is a companion field that starts at 0, so before any login this always
        // reports the key as expired.
        val SESSION_TIMEOUT: Int = 60000 * 5
        val timeDiff: Long = System.currentTimeMillis() - sessionKeyTime
        return timeDiff > SESSION_TIMEOUT
    }

    /**
     * Clears stopped first so that the gated refresh helpers and SIP init accept work again, then
     * restarts the presence thread.
     */
    fun startRunningThreads() {
        Log.d("fc_session", "SipMediator - startRunningThreads()")
        stopped = false

        initInstantPresenceThread()
    }

    /**
     * Deactivates and forgets the thread only while it is alive. A thread that has already ended
     * stays referenced and is only logged; initInstantPresenceThread replaces it later.
     */
    fun stopInstantPresenceThread() {
        Ln.d(
            "SipListener",
            "SipMediator.stop: stopInstantPresenceSubscribeThread()"
        )
        synchronized(presenceThreadLock) {
            val thread: PresenceSubscribeThread? = presenceThread
            if (thread != null && thread.isAlive) {
                presenceThread?.setActive(false)
                presenceThread = null
            } else {
                Ln.w(
                    "SipListener",
                    "* * * Warning: SipMediator.stop: stopInstantPresenceSubscribeThread() - nothing to stop here"
                )
            }
        }
    }

    /**
     * Returns the native context's status code, or NATIVE_CONTEXT_UNAVAILABLE when there is no
     * context.
     */
    fun stopPlayingFile(): Int {
        val context: NativeRtpContext =
            getRtpContext() ?: return SCAudioRecordingError.NATIVE_CONTEXT_UNAVAILABLE

        return context.stopPlayingFile()
    }

    fun stopRecording(): Int {
        val context: NativeRtpContext =
            getRtpContext() ?: return SCAudioRecordingError.NATIVE_CONTEXT_UNAVAILABLE

        return context.stopRecording()
    }

    fun releaseResources() {
    }

    /**
     * The order matters. stopped is set first, so the notify wakes a waiting runSipInitQueue that
     * then sees the stop and clears the queue. Marking initialized true under initLock also
     * notifies and disposes any InitThread. Finally the SIP handler is shut down.
     */
    fun stopRunningThreads() {
        stopped = true
        Ln.d("fc_session", "stopRunnigThreads: " + stopped)

        synchronized(queueLock) {
            queueLock.notify()
        }
        releaseResources()
        stopInstantPresenceThread()
        synchronized(initLock) {
            setInitialized(true)
            sipInitThread?.dispose()
            sipInitThread = null
        }
        destroySipHandler()
    }

    /**
     * A handler counts as valid only when it exists, its stack is alive and it reports itself
     * initialized. Any other state makes init callers build or reinitialize a handler.
     */
    fun validateSipHandler(): Boolean {
        val c: AndroidSipHandler? = sipHandler
        if (c == null || !c.isStackAlive() || !c.isInitialized()) {
            Ln.d("fc_session", "validateSipHandler: No valid SipHandler running!")
            return false
        }
        Ln.d("fc_session", "validateSipHandler: A valid SipHandler is already running!")
        return true
    }

    fun invite(
        to: String,
        callerid: String?,
        video: Boolean,
        group: Boolean
    ) {
        // Phone numbers need the PSTN feature and all other targets the VoIP feature; otherwise
        // the call is dropped. Missing video or group features only downgrade the call. The sticky
        // Dialing event is posted before the invite and is replaced by Hungup if the invite throws.
        var useVideo = video
        // The call is classified by StringUtil2.isPlusPrefixedNumber: a plus-prefixed target is a
        // phone number needing USE_PSTN, and anything else needs USE_VOIPCALL.
        var useGroup = group
        if (StringUtil2.isPlusPrefixedNumber(to) && !AffiliateManager.Companion.getInstance()
                .checkFeature(AppUse.USE_PSTN)
        ) {
            Ln.e(
                "fc_tmp",
                "* * * Error: SipMediator.invite() - no PSTN supported by affiliate. ignore invite of: %s",
                to
            )
            return
        }
        if (!StringUtil2.isPlusPrefixedNumber(to) && !AffiliateManager.Companion.getInstance()
                .checkFeature(AppUse.USE_VOIPCALL)
        ) {
            Ln.e(
                "fc_tmp",
                "* * * Error: SipMediator.invite() - no VOIP supported by affiliate. ignore invite of: %s",
                to
            )
            return
        }

        if (!AffiliateManager.Companion.getInstance().checkFeature(AppUse.USE_VIDEOCALL)) {
            Ln.e(
                "fc_tmp",
                "* * * Error: SipMediator.invite() - no video supported by affiliate. Force video false (was: %b)",
                useVideo
            )
            useVideo = false
        }
        if (!AffiliateManager.Companion.getInstance().checkFeature(AppUse.USE_GROUPSERVICES)) {
            Ln.e(
                "fc_tmp",
                "* * * Error: SipMediator.invite() - no group supported by affiliate. Force group false (was: %b)",
                useGroup
            )
            useGroup = false
        }
        // Sticky, so a screen that subscribes after this call still receives the Dialing state.
        EventBus.getDefault().postSticky(
            SCCallEvent(
                SCEventSource.SIP, to,
                SCCallStatus.Dialing
            )
        )
        try {
            // When no SIP handler exists, the safe call skips the invite without an exception, so
            // no Hungup event follows the Dialing event.
            getSipHandler()?.invite(to, callerid, useVideo, useGroup)
        } catch (e: Exception) {
            e.printStackTrace()
            EventBus.getDefault().postSticky(
                SCCallEvent(
                    SCEventSource.SIP, to,
                    SCCallStatus.Hungup
                )
            )
            // After a failed invite, the sticky Hungup replaces Dialing and an extra non-sticky
            // error event is posted.
            EventBus.getDefault().post(SCErrorEvent(SCEventSource.SIP, -1, "Call failed"))
        }
    }

    /**
     * Returns 1 when there is no connection or on any exception. Otherwise the session is cached
     * only for status 0, and the response always goes through handleLoginResponse, whose code is
     * returned. The session value is masked in the log.
     */
    fun loginWithSession(session: String, clientType: String): Int {
        try {
            stopped = false
            Ln.d(
                "fc_session",
                "SipMediator.loginWithSession() - session: %s, clientType: %s",
                if (session.isEmpty()) "" else "***",
                clientType
            )

            val resp: APIResponse = getApiClient()?.getSessionInfo(session, clientType) ?: return 1

            if (resp.getStatusCode() == 0) {
                C2CallSessionHandler.Companion.instance().saveSession(SCLoginType.C2CallSession, session, resp)
            } else {
                Ln.d(
                    "fc_session",
                    "SipMediator.loginWithSession() - Bad session response"
                )
            }

            return this.handleLoginResponse(SCLoginType.C2CallSession, resp)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 1
    }

    /**
     * Works like loginWithSession with a login token and the C2CallToken login type, but it does
     * not clear the stopped flag.
     */
    fun loginWithToken(token: String, clientType: String): Int {
        try {
            val resp: APIResponse = getApiClient()?.getSessionKeyWithLoginToken(token, clientType) ?: return 1

            if (resp.getStatusCode() == 0) {
                C2CallSessionHandler.Companion.instance().saveSession(SCLoginType.C2CallToken, token, resp)
            } else {
                Ln.d(
                    "fc_session",
                    "SipMediator.loginWithToken() - Bad session response"
                )
            }

            return this.handleLoginResponse(SCLoginType.C2CallToken, resp)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 1
    }

    /**
     * Returns true whenever no exception occurs, including when there is no SIP handler and
     * nothing was sent. The current SIP session id is sent with the event.
     */
    fun sendEvent(userid: String, event: String, message: String?): Boolean {
        try {
            Ln.d("SipListener", "SipMediator.sendEvent() - u: %s, e: %s, m: %s", userid, event, message)
            getSipHandler()?.sendEvent(userid, getSessionId(), event, message)
        } catch (e1: Exception) {
            e1.printStackTrace()
            return false
        }
        return true
    }

    fun setSessionBusy(b: Boolean) {
        sessionBusy = b
    }

    /**
     * Returns the connection's getAffiliateInfo result, or null without a connection or on error.
     */
    fun getSipUsername(): String? {
        try {
            return getApiClient()?.getAffiliateInfo()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Only a finished init (true) notifies queueLock. At most one worker waits there, because
     * initThread lets initSipHandler start only one, so a single notify is enough.
     */
    fun setInitialized(initialized: Boolean) {
        Ln.d("fc_session", "isInitializationFinished: " + initialized)
        this.initialized = initialized

        // Resume init queue if init has finished
        if (initialized) {
            synchronized(queueLock) {
                queueLock.notify()
            }
        }
    }

    fun getRegistrationId(): String? {
        return getApiClient()?.getC2dmId()
    }

    fun setPendingRefresh(pendingRefresh: Boolean) {
        this.pendingRefresh = pendingRefresh
    }

    /**
     * Always asks for creation, so this returns null only when getOrCreateApiClient cannot build a
     * connection.
     */
    fun getApiClient(): C2CallConnection? {
        return getOrCreateApiClient(true)
    }

    fun setRefreshInProgress(value: Boolean) {
        refreshInProgress = value
    }

    fun getLocks(): Locks {
        return locks
    }

    fun getRecordingFile(): String? {
        val context: NativeRtpContext? = getRtpContext()
        return if (context != null) context.getRecordingFile() else null
    }

    fun getSessionAge(): Long {
        return getApiClient()?.getServerTime() ?: 0L
    }

    /**
     * Reads the existing connection's cookie list without creating a connection. Returns its first
     * entry, or null when there is no connection, no list or an empty list.
     */
    fun getFirstRegistrationId(): String? {
        val client: C2CallConnection = this.apiClient ?: return null
        val ids: List<String> = client.cookies ?: return null
        return if (!ids.isEmpty()) ids[0] else null
    }

    /**
     * Returns "" when no profile is loaded. That value is then passed to the SIP handler for
     * events, messages, read reports and typing events.
     */
    fun getSessionId(): String {
        return profile?.getSessionId() ?: ""
    }

    fun getGroupInfo(groupId: String): String? {
        return getApiClient()?.getGroup(groupId)
    }

    fun getSettingsMap(): Map<*, *>? {
        try {
            return getApiClient()?.getTollfreeAccessNumbers()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Logs the caller's stack, then asks the handler to hang up. Exceptions from the hangup are
     * swallowed so that the sticky Hungup event is always posted. The remote user is read after
     * the hangup and is null when there is no handler.
     */
    fun hangUp() {
        Ln.d("fc_tmp", "*** Hangup ***")
        Ln.e("fc_tmp", "Callstack to hangup():\n%s", StackTraceUtil.currentStackTrace())
        try {
            getSipHandler()?.hangUp()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val handler: AndroidSipHandler? = getSipHandler()
        val user: String? = handler?.getRemoteUser()
        EventBus.getDefault().postSticky(
            SCCallEvent(
                SCEventSource.SIP, user,
                SCCallStatus.Hungup
            )
        )
    }

    /**
     * Under presenceThreadLock, the previous thread is deactivated before a new one is created and
     * started. Stop and restart therefore cannot interleave, and at most one thread stays
     * referenced. Exceptions are logged and leave whatever reference was set before the failure.
     */
    fun initInstantPresenceThread() {
        Log.d("fc_session", "SipMediator - initInstantPresenceSubsribeThread()")
        try {
            synchronized(presenceThreadLock) {
                presenceThread?.setActive(false)

                val newPresenceThread = PresenceSubscribeThread(60)
                presenceThread = newPresenceThread
                Log.d(
                    "SipListener",
                    "SipMediator.stop: initInstantPresenceSubsribeThread() - new instance: " + newPresenceThread
                )
                newPresenceThread.start()
            }
        } catch (e: Exception) {
            Log.e("fc_error", "SipMediator.initInstantPresenceSubsribeThread() - " + e)
        }
    }

    fun isSessionBusy(): Boolean {
        return sessionBusy
    }

    /**
     * Login with a Facebook access token.
     *
     * @param fbAccessToken The facebook access token fetched after authorization was
     * given in the Facebook app.
     * @return The login result code.
     */
    @Synchronized
    fun loginWithFacebook(fbAccessToken: String): Int {
        // An empty token returns 2 before any cache or network access.
        if (StringUtil2.isEmpty(fbAccessToken)) {
            return 2
        }

        try {
            stopped = false
            Ln.d("fc_session", "stopped: %b", false)
            val sessionHandler = C2CallSessionHandler.Companion
            // The cached session for this token is tried first. On a miss, a new session is
            // requested, with a synthetic -1 response when there is no connection. That response
            // is saved whatever its status, including the synthetic one.
            var resp: APIResponse? = sessionHandler.instance().loadSession(fbAccessToken)
            Ln.d("fc_session", "Trying to get session key...")
            if (resp == null) {
                Ln.d(
                    "fc_session",
                    "Failed loading of cached session -> get session by C2Call API Request..."
                )
                resp = getApiClient()?.getSessionKeyWithFacebook(fbAccessToken)
                    ?: APIResponse(-1, "internal error: No connection")

                sessionHandler.instance().saveSession(SCLoginType.FacebookToken, fbAccessToken, resp)
                Ln.d(
                    "fc_session",
                    "Failed loading of cached session -> get session by C2Call API Request... - done."
                )
            } else {
                Ln.d("fc_session", "Successfully loaded cached session: %s", resp)
            }

            Ln.d("fc_session", "Sessio key: %s", if (StringUtil2.isEmpty(resp.getSessionId())) "" else "***")
            // Only negative statuses end the login here. Positive ones, such as 2, go on to the
            // email check and handleLoginResponse.
            if (resp.getStatusCode() < 0) {
                return 1
            }

            // Fetch the email and store that
            val email: String? = FacebookManager.instance().getEmail()
            GlobalPrefs.getInstance().putString("sc_login_email", email)

            // Okay, something went wrong
            if (email == null) {
                return 1
            }

            val status = this.handleLoginResponse(SCLoginType.FacebookToken, resp)
            Ln.d(
                "fc_tmp",
                "Login: %d / account: %s",
                status,
                GlobalPrefs.getInstance().getString("sc_login_email", null)
            )

            return status
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 1
    }

    /**
     * Returns the connection's setCallForward result for the number, or null without a connection.
     */
    fun lookupNumber(number: String): String? {
        return getApiClient()?.setCallForward(number)
    }

    fun checkEmail(email: String): Boolean {
        return getApiClient()?.sendPasswordEmail(email) ?: false
    }

    /**
     * Checks run in this order: empty path, no parent directory, parent directory that cannot be
     * created, then no native context. Example: "rec.wav" has no parent, so File.getParentFile is
     * null and INVALID_FILE is returned. mkdirs is called first and isDirectory is checked
     * afterwards, so a parent folder that already exists passes.
     */
    fun startRecording(path: String): Int {
        // Check for an existing path, otherwise audio recording might silently fail
        if (Str.isEmpty(path)) {
            Ln.w(
                "fc_tmp",
                "* * * Warning: SipMediator.startRecording() - path is empty!"
            )
            return SCAudioRecordingError.INVALID_FILE
        }

        val parentDir: File? = File(path).getParentFile()
        if (parentDir == null) {
            Ln.w(
                "fc_tmp",
                "* * * Warning: SipMediator.startRecording() - invalid path: %s",
                path
            )
            return SCAudioRecordingError.INVALID_FILE
        }
        parentDir.mkdirs()
        if (!parentDir.isDirectory()) {
            Ln.w(
                "fc_tmp",
                "* * * Warning: SipMediator.startRecording() - invalid path (unable to create parent folder): %s",
                path
            )
            return SCAudioRecordingError.INVALID_FILE
        }

        val context: NativeRtpContext =
            getRtpContext() ?: return SCAudioRecordingError.NATIVE_CONTEXT_UNAVAILABLE

        return context.startRecording(path)
    }

    /**
     * Returns the connection's unregisterAps result for the token, with false for no connection or
     * an exception.
     */
    fun registerPushToken(deviceToken: String): Boolean {
        try {
            return getApiClient()?.unregisterAps(deviceToken) ?: false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun sendXmlRequest(xmlString: String): IAPIResponse? {
        try {
            return getApiClient()?.updateCampaign(xmlString)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun getInvitedList(): SCInvitedList? {
        return getApiClient()?.listOpenInvitations()
    }

    fun getOutgoingInvites(): SCInvitedList? {
        return getApiClient()?.getSessionInfoList()
    }

    /**
     * Initialize a SIP handler which is required to make SIP calls over Internet.
     *
     * @return true when the SIP stack was up an running or false otherwise. Please note that in
     * case the connection can not be established immediately we return true, too.
     */
    @Synchronized
    @Throws(UnknownHostException::class)
    fun initSipHandler(
        forceReInit: Boolean,
        listener: SipListener
    ): Boolean {
        // Both this object's monitor and queueLock are held, so the validity check, the
        // precondition checks and the enqueue happen atomically with respect to the worker. True
        // means the handler is already valid or the request was queued, not that SIP is running.
        // canStartSip may throw UnknownHostException out of this method.
        Ln.d("fc_session", "SipMediator.initSipHandler()")
        synchronized(queueLock) {
            if (validateSipHandler()) {
                return true
            }

            if (!canStartSip()) {
                return false
            }

            if (isStopped()) {
                Ln.e("fc_session", "SipMediator already stopped!")
                return false
            }

            val request = SipInitRequest(forceReInit, listener)
            initQueue.add(request)
            Ln.d(
                "fc_session",
                "SipMediator.initSipHandler() - initQueue size: " + initQueue.size
            )
            // A new worker starts only when none is running. The initThread field is set before
            // the thread starts, so a second caller inside this lock sees it.
            if (initThread == null) {
                val runnable = Runnable { runSipInitQueue() }
                initThread = runnable
                Thread(runnable).start()
            }

            return true
        }
    }

    /**
     * Stops everything and swallows any throwable so that disposal never throws.
     */
    fun dispose() {
        Ln.d("fc_session", "SipMediator.dispose()")
        try {
            stopRunningThreads()
        } catch (e: Throwable) {
        }
    }

    fun setMutePlayFile(isMute: Boolean): Int {
        val context: NativeRtpContext =
            getRtpContext() ?: return SCAudioRecordingError.NATIVE_CONTEXT_UNAVAILABLE

        return context.setMutePlayFile(isMute)
    }

    /**
     * Null when there is no connection or the server returns no document. Otherwise the document
     * is turned into an SCCallMeLink.
     */
    val callMeLink: ICallMeLink.Stub?
        get() {
            val doc: Document = getApiClient()?.getCallMeLink() ?: return null
            return SCCallMeLink.create(doc)
        }

    fun setHistoryRefresh(b: Boolean) {
        historyRefresh = b
    }

    /**
     * Returns the connection's getAccessNumberCountries list, or null without a connection or on
     * error.
     */
    fun listPendingMessages(): List<String>? {
        try {
            return getApiClient()?.getAccessNumberCountries()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Returns the connection's deleteTimeline result for the id, with false on no connection or an
     * exception.
     */
    fun markMessageRead(msgid: String): Boolean {
        try {
            return getApiClient()?.deleteTimeline(msgid) ?: false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun getCampaignResponse(campaignId: String): String? {
        try {
            return getApiClient()?.getCampaign(campaignId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Same path as getApiClient. Returns the connection's lookupUserByPhone result.
     */
    fun getSessionForNumber(number: String): String? {
        val api: C2CallConnection? = getOrCreateApiClient(true)
        return api?.lookupUserByPhone(number)
    }

    /**
     * Returns the connection's likeTimeline result for the id, with false on no connection or an
     * exception.
     */
    fun removeMessage(msgid: String): Boolean {
        try {
            return getApiClient()?.likeTimeline(msgid) ?: false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Starts a RelationEventsThread with no callback on every call, without checking the stopped
     * flag.
     */
    fun startPresenceThread() {
        RelationEventsThread(this, null).start()
    }

    fun getCampaignData(campaignId: String): IAPIResponse? {
        try {
            return getApiClient()?.deleteCampaign(campaignId)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * An empty id returns false without an analytics event. Otherwise the Flurry event is logged
     * before the request, whatever its outcome.
     */
    fun removeChatHistory(userId: String): Boolean {
        try {
            if (StringUtil2.isEmpty(userId)) {
                return false
            }
            Flurry.onEvent(FlurryEventType.RemoveChatHistory)
            return getApiClient()?.removeChatHistory(userId) ?: false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun getApiFeatures(apiVersion: String): IAPIResponse? {
        try {
            return getApiClient()?.requestStripeKey(apiVersion)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * False when there is no SIP handler or the handler throws.
     */
    fun sendReadReport(receiver: String, messageId: String): Boolean {
        try {
            return getSipHandler()?.sendReadReport(getSessionId(), receiver, messageId) ?: false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun getVendorInfo(vendorId: String): APIResponse? {
        try {
            return getApiClient()?.deleteVendor(vendorId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns the connection's dislikeTimeline result for the id, with false on no connection or
     * an exception.
     */
    fun markMessageHandled(msgid: String): Boolean {
        try {
            return getApiClient()?.dislikeTimeline(msgid) ?: false
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    fun getMeetingUrl(meetingId: String): String? {
        return getApiClient()?.getGroupIdForMeeting(meetingId)
    }

    fun compareNumbers(number1: String, number2: String): String? {
        try {
            return getApiClient()?.requestWebCallback(number1, number2)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun getCampaignDetails(campaignId: String): IAPIResponse? {
        try {
            return getApiClient()?.activateCampaign(campaignId)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun isGroupActive(groupId: String): Boolean {
        return getApiClient()?.deleteBroadcast(groupId) ?: false
    }

    fun leaveGroup(groupId: String): Boolean {
        return getApiClient()?.deleteGroup(groupId) ?: false
    }

    /**
     * Uses only the existing apiClient, so this is false until a connection was created elsewhere.
     */
    fun saveSettings(enabled: Boolean): Boolean {
        return this.apiClient?.setCallMeLinkActive(enabled) ?: false
    }

    fun getAccountName(): String? {
        try {
            return getApiClient()?.getDidTarifInfo()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Null when the affiliate lacks USE_GROUPSERVICES or there is no connection. Otherwise returns
     * the connection's createGroup answer.
     */
    fun sendGroupServices(groupXml: String): String? {
        if (AffiliateManager.Companion.getInstance().checkFeature(AppUse.USE_GROUPSERVICES)) {
            val api: C2CallConnection? = getApiClient()
            if (api != null) {
                return api.createGroup(groupXml)
            }
        }
        return null
    }

    fun getClientId(): String? {
        return getApiClient()?.getBrainTreeToken()
    }

    fun getCampaignInfoXml(xmlString: String, campaignId: String): IAPIResponse? {
        try {
            return getApiClient()?.uploadCampaignVoucher(xmlString, campaignId)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun getGroupName(groupid: String): String? {
        return getApiClient()?.createGroupLink(groupid)
    }

    /**
     * An empty string returned by the handler counts as failure. An exception gives false.
     */
    fun sendTypingEvent(receiver: String, uid: String): Boolean {
        val failed: Boolean
        try {
            failed = StringUtil2.isEmpty(getSipHandler()?.sendTypingEvent(getSessionId(), receiver, uid))
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return !failed
    }

    fun getCampaignStatus(campaignId: String): String? {
        try {
            return getApiClient()?.getCampaignStatus(campaignId)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun getGroupDescription(groupid: String): String? {
        return getApiClient()?.getMeetingIdForGroup(groupid)
    }

    fun setLoginBusy(b: Boolean) {
        loginBusy = b
    }

    /**
     * -1 when no connection exists; otherwise the connection's own result code.
     */
    fun recallMessage(mid: String, remoteUser: String): Int {
        return getApiClient()?.recallMessage(mid, remoteUser) ?: -1
    }

    fun hasFeature(feature: Int): Boolean {
        return getApiClient()?.revokeInvite(feature) ?: false
    }

    fun getCampaignByIndex(index: Int): IAPIResponse? {
        try {
            return getApiClient()?.redeemCallCredit(index)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Reads EncryptionKey from the login response and installs it in CryptManager. An absent
     * response or an empty value is only logged.
     */
    private fun initSipCryptManager(sessionResponse: APIResponse?) {
        Ln.d("fc_tmp", "SipMediator.initSipCryptManager()")
        if (sessionResponse == null) {
            Ln.w(
                "fc_tmp",
                "* * * Warning: SipMediator.initSipCryptManager() - ApiResponse is null"
            )
            return
        }

        val encryptionValue: String? = sessionResponse.getInfo("EncryptionKey")
        if (StringUtil2.isEmpty(encryptionValue)) {
            Ln.w(
                "fc_tmp",
                "* * * Warning: SipMediator.initSipCryptManager() - encryptionValue is null"
            )
            return
        }

        Ln.d(
            "fc_tmp",
            "SipMediator.initSipCryptManager() - found encryption value"
        )
        // Format: keynum#key#expire
        val values: Array<String>? =
            encryptionValue?.split(Regex("#"))?.dropLastWhile { it.isEmpty() }?.toTypedArray()
        // Trailing empty fields are dropped before counting. Example: "3#k#" becomes ["3","k"],
        // which has fewer than three parts, so it is ignored. "7#k#600" gives keynum 7, key "k"
        // and expire 600.
        if (values == null || values.size < 3) return

        // A non-numeric keynum or expire throws NumberFormatException, which is printed.
        // CryptManager then stays unchanged.
        try {
            val keynum: Int = values[0].toInt()
            val key: String = values[1]
            val expire: Long = values[2].toLong()
            val decodedKey: String? = CryptUtil.decodeKey(key)
            Ln.d(
                "fc_tmp",
                "SipMediator.initSipCryptManager() - keynum: %d, expire: %d:",
                keynum,
                expire
            )
            CryptManager.instance().setEncryption(keynum, decodedKey, expire)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun requestVendorInfo(vendorXML: String): APIResponse? {
        try {
            return getApiClient()?.updateVendor(vendorXML)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun sendMessageXml(xmlString: String): IAPIResponse? {
        try {
            return getApiClient()?.createCampaign(xmlString)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Sends a hash of email, password and the affiliate's primary entry instead of the password.
     * It always returns a response: a synthetic -1 if hashing yields null or there is no
     * connection.
     */
    @Synchronized
    private fun requestEmailLogin(
        email: String, pass: String,
        clientType: String
    ): APIResponse {
        val md5str: String =
            HashUtil.md5CredentialsDefault(email, pass, AffiliateManager.Companion.getInstance().getPrimaryEntry())
                ?: return APIResponse(-1, "internal error")

        val resp: APIResponse? = getApiClient()?.loginWithCredentials(email, md5str, clientType)
        return if (resp == null) APIResponse(
            -1,
            "internal error: No connection"
        ) else resp
    }

    fun registerVendor(vendorXML: String): APIResponse? {
        try {
            return getApiClient()?.createVendor(vendorXML)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * -1 when no connection exists; otherwise the connection's joinGroup result for the id.
     */
    fun deleteBroadcast(bcastid: String): Int {
        return getApiClient()?.joinGroup(bcastid) ?: -1
    }

    /**
     * Returns false on a missing profile, address or user id, or on UnknownHostException. It
     * returns true once an existing handler was reinitialized or a new handler was passed to
     * startInit. Any earlier InitThread is disposed first, so two inits never run at once.
     */
    @Synchronized
    private fun initSipHandlerInternal(reinitialize: Boolean, listener: SipListener): Boolean {
        Ln.d("fc_session", "SipMediator.initSipHandlerInternal: ***** INIT")
        if (this.profile == null) {
            Ln.w("fc_tmp", "* * * Warning: SipMediator.initSipHandler() - user is null!")
            return false
        }
        try {
            synchronized(initLock) {
                sipInitThread?.dispose()
                sipInitThread = null
            }
            var activeAddress: InetAddress? = NetExtra.getActiveAddress()
            if (activeAddress == null) {
                activeAddress = InetAddress.getLocalHost()
            }
            val localAddress: String? = activeAddress?.getHostAddress()
            if (localAddress == null) {
                Ln.e("SipHandler", "No local address!")
                return false
            }
            val userId: String? = this.profile?.getId()
            if (userId == null) {
                Ln.e("SipHandler", "No user!")
                return false
            }
            Ln.d("fc_tmp", "--- User: %s", userId)
            pushDeviceModel()

            // A handler whose stack is not alive anymore is released and replaced
            val previous: AndroidSipHandler? = getSipHandler()
            // Only a handler whose stack is dead is released. shutdown is called only when the
            // decrement drops the count below zero. The 500 ms pause comes before the static
            // reference is cleared.
            if (previous != null && !previous.isStackAlive()) {
                Ln.d("fc_tmp", "* * * Another SipHandler is already running -> shutdown that instance")
                if (previous.decrementReferenceCount() < 0) {
                    Ln.w(
                        "fc_tmp",
                        "* * * Warning: SipMediator.initSipHandler() - negative refCount? -> try to shutdown..."
                    )
                    previous.shutdown()
                }
                try {
                    Thread.sleep(500L)
                } catch (e: Exception) {
                }
                sipHandler = null
            }

            val current: AndroidSipHandler? = getSipHandler()
            if (current != null) {
                Ln.d("fc_session", "initSipHandler - reinitialize: isAlive: %b", current.isStackAlive())
                // The reinitialize flag is not used on this path, and startInit is not called.
                // initialized therefore stays as it was, and the queue worker usually does not
                // wait.
                current.reinitialize(false)
            } else {
                val proxies: List<String>? = this.proxyList
                Ln.d(
                    "fc_tmp",
                    "SipMediator.initSipHandler() - proxylist: %s",
                    if (proxies != null) ArrayUtil.toList(proxies.toTypedArray()) else null
                )
                // A non-empty proxy list from the last login wins. Otherwise the fixed host on
                // port 5060 is used.
                val handler: AndroidSipHandler = if (proxies != null && !proxies.isEmpty()) {
                    AndroidSipHandler(localAddress, proxies, userId, getSessionId())
                } else {
                    AndroidSipHandler(localAddress, "www.callservice.example", 5060, userId, getSessionId())
                }
                handler.setSipListener(listener)
                // The new handler's reference count is raised and the listener attached before
                // startInit. releaseSipHandler later lowers the count.
                handler.incrementReferenceCount()
                startInit(handler, reinitialize)
            }
            return true
        } catch (e: UnknownHostException) {
            Logger.getLogger(SipMediator::class.java.name).log(Level.SEVERE, null, e)
            return false
        }
    }

    fun setUseInReplyTo(callId: String?) {
        getSipHandler()?.setUseInReplyTo(callId)
    }

    /**
     * Stores the A/B ratio first, then the offerwall flag. Both come from the login response.
     */
    private fun initServerSidePrefs(response: APIResponse) {
        Ln.d("fc_tmp", "SipMediator.initServerSidePrefs()")
        saveAbTestPref(response)

        saveLocalOfferwallPref(response)
    }

    /**
     * Starts a RefreshProfileTask on every call, without checking any flags.
     */
    fun startContactSync(callback: ThreadCallback? = null) {
        RefreshProfileTask(this, callback).start()
    }

    /**
     * -1 when no connection exists; otherwise the connection's joinBroadcast result.
     */
    fun removeGroup(groupid: String): Int {
        return getApiClient()?.joinBroadcast(groupid) ?: -1
    }

    fun getDeviceId(): String? {
        return getApiClient()?.unsetCallForward()
    }

    /**
     * False when there is no connection or the check throws.
     */
    fun checkEmailRegistered(email: String): Boolean {
        try {
            return getApiClient()?.isEmailRegistered(email) ?: false
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Returns the SIP handler's generateCallId result, or null when there is no handler or on
     * error.
     */
    val sipHandlerState: String?
        get() {
            try {
                return getSipHandler()?.generateCallId()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

    fun getBroadcastItem(index: Int): String? {
        try {
            return getApiClient()?.getDidInfo(index)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun getCampaignDetail(campaignId: String, formIsXml: Boolean): IAPIResponse? {
        try {
            return getApiClient()?.reviewCampaign(campaignId, formIsXml)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Returns false without a connection. The analytics event is logged only when the removal
     * succeeds.
     */
    fun removeFriend(friendId: String, bypassAutoFriendId: Boolean): Boolean {
        val wasSuccess: Boolean = getApiClient()?.removeFriend(friendId) ?: return false

        Ln.d(
            "fc_tmp",
            "SipMediator.removeFriend() - %s / %b",
            friendId,
            wasSuccess
        )
        if (wasSuccess) Flurry.onEvent(FlurryEventType.RemoveFriend)

        return wasSuccess
    }

    fun listActiveCampaigns(bEventsOnly: Boolean): String? {
        Ln.d("sc_loyalty", "SipMediator::listActiveCampaigns")
        try {
            return getApiClient()?.listActiveCampaigns(bEventsOnly)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Installs the handler only when none is set or the current one is not valid, so a running,
     * valid handler is never replaced. The field lives in the companion and is shared by all
     * instances.
     */
    fun setSipHandler(sh: AndroidSipHandler) {
        Ln.d("fc_session", "setSipHandler()")
        if (sipHandler == null || !validateSipHandler()) {
            sipHandler = sh
        } else {
            Ln.w("fc_session", "setSipHandler() - Another SipHandler is already running")
        }
    }

    fun changePassword(password: String): Boolean {
        return getApiClient()?.changePassword(password) ?: false
    }

    /**
     * Login with Email / Password.
     *
     * @param email The email address for the login.
     * @param pass  The password for the login.
     */
    @Synchronized
    fun loginWithEmailPassword(
        email: String, pass: String,
        clientType: String
    ): Int {
        // When online, a new login is tried. Status 0 is cached, a negative status falls back to
        // the cached session for this email, and positive statuses pass through unchanged. When
        // offline, only the cache is used. A null cached response makes handleLoginResponse return
        // 1.
        try {
            stopped = false

            var resp: APIResponse?
            Ln.d("fc_session", "Trying to get session key...")
            if (NetworkUtil.isConnected(C2CallSdk.context())) {
                resp = requestEmailLogin(email, pass, clientType)
                val status: Int = resp.getStatusCode()
                if (status == 0) {
                    C2CallSessionHandler.Companion.instance().saveSession(SCLoginType.EmailPassword, email, resp)
                } else if (status < 0) {
                    resp = C2CallSessionHandler.Companion.instance().loadSession(email)
                }
            } else {
                resp = C2CallSessionHandler.Companion.instance().loadSession(email)
            }

            return this.handleLoginResponse(SCLoginType.EmailPassword, resp)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 1
    }

    /**
     * The list holds one user per entry followed by the status entry. count = min(status length,
     * list size - 1). Example: ["a","b","os:12"] gives status string "12" and count 2, so a maps
     * to status 1 and b to status 2. Users beyond the string's length get no entry, and a
     * non-digit character counts as 0.
     */
    private fun updatePresenceMap(presenceList: LinkedList<String>, statusString: String) {
        onlineStatuses.clear()
        // One status digit per user; the last list entry holds the status string itself
        val count = Math.min(statusString.length, presenceList.size - 1)
        for (i in 0 until count) {
            val status: Int = digitValue(statusString[i])
            val userId: String = presenceList[i]
            onlineStatuses[userId] = SCOnlineStatus.create(status)
        }
    }

    /**
     * Starts no FriendsExtraThread while a refresh is pending or the mediator is stopped.
     */
    fun startSessionCheck(callback: ThreadCallback? = null) {
        if (!pendingRefresh && !stopped) {
            FriendsExtraThread(this, callback).start()
        }
    }

    @Synchronized
    fun initWithLastCredentials(fFirst: Boolean): Int {
        // Logs in again when fFirst is set, no response is saved, or the saved session is no
        // longer valid; otherwise the saved response is reused. Returns 2 when stored credentials
        // are missing, invalid or rejected, and otherwise the handleLoginResponse code.
        val sessionHandler = C2CallSessionHandler.Companion
        var resp: APIResponse? = sessionHandler.instance().savedApiResponse
        Ln.d("fc_tmp", "SipMediator.initWithLastCredentials(" + fFirst + ") - saved session: %s", resp)
        if (fFirst || resp == null || !sessionHandler.instance().isSessionValid()) {
            Ln.d(
                "fc_tmp",
                "SipMediator.initWithLastCredentials(" + fFirst + ") - last API response not found -> try to re-login..."
            )
            val credentials: SCCredentials? =
                SCCoreFacade.instance().getAutoLoginCredentials()
            Ln.d(
                "fc_tmp",
                "SipMediator.initWithLastCredentials() - last credentials: %s, %s",
                credentials?.username,
                StringUtil2.abbreviateFirstChar(credentials?.password)
            )
            if (credentials == null || !credentials.isValid()) {
                Ln.d(
                    "fc_tmp",
                    "SipMediator.initWithLastCredentials() - last credentials are invalid -> unable to login"
                )
                return 2
            }

            val username: String = credentials.username ?: ""
            val password: String = credentials.password ?: ""
            // The stored credentials are always sent with client type "Android". This fresh
            // response is passed on without being saved to the session cache.
            val loginResp: APIResponse = requestEmailLogin(username, password, "Android")
            resp = loginResp

            // Any non-zero status, negative or positive, is reported as 2.
            if (loginResp.getStatusCode() != 0) {
                Ln.d("fc_tmp", "SipMediator.initWithLastCredentials() - login failed")
                return 2
            }
        }

        return handleLoginResponse(SCLoginType.EmailPassword, resp)
    }

    /**
     * The stub must be an SCInvitation, or the cast throws. Returns false without a connection or
     * when the answer cannot be parsed. Status codes 0, 8 and 9 all count as success.
     */
    fun confirmInvite(invitationStub: IInvitation.Stub): Boolean {
        val invite: String = (invitationStub as SCInvitation).toXml()
        val resp: String = getApiClient()?.invite(invite) ?: return false

        Ln.d("fc_mediator", "Invite sent: %s\nInvite Result: %s", invite, resp)
        val apiResponse: APIResponse = APIResponse.create(resp) ?: return false
        return apiResponse.getStatusCode() == 0 ||
                apiResponse.getStatusCode() == 9 || apiResponse.getStatusCode() == 8
    }

    /**
     * Within initLock, initialized is set to false before the new InitThread starts. This
     * guarantees that runSipInitQueue waits for the thread, or for a stop, before taking the next
     * request. Any older InitThread is disposed first.
     */
    private fun startInit(handler: AndroidSipHandler, reinitialize: Boolean) {
        Ln.d("fc_mediator", "startInit: " + reinitialize)
        synchronized(initLock) {
            sipInitThread?.dispose()
            sipInitThread = null
            setInitialized(false)
            val thread = InitThread(this, handler, reinitialize)
            sipInitThread = thread
            Thread(thread).start()
        }
    }

    /**
     * Boolean.parseBoolean yields true only for "true" in any case. A missing or other value
     * stores false.
     */
    private fun saveLocalOfferwallPref(response: APIResponse) {
        val useLocalOfferwall: Boolean = java.lang.Boolean.parseBoolean(response.getInfo("UseLocalOfferwall"))
        GlobalPrefs.getInstance().putBoolean("sc_local_offerwall", useLocalOfferwall)
    }

    fun refreshOpenInvites(callback: ThreadCallback? = null) {
        Ln.w(
            "fc_tmp",
            "* * * Warning: SipMediator.refreshOpenInvites() - this method is obsolete -> do nothing!"
        )
    }

    fun getVendorToken(userId: String?, email: String?): String? {
        return getApiClient()?.getUserInfo(userId, email)
    }

    /**
     * -1 when there is no connection or the call throws.
     */
    fun getAccountStatus(index: Int): Int {
        try {
            return getApiClient()?.cancelDidNumber(index) ?: -1
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return -1
    }

    /**
     * Returns the status code parsed from registerWithResponse's text, or -1 when that text does
     * not parse into an APIResponse.
     */
    fun register(registrationDataStub: IRegistrationData.Stub, referral: String?): Int {
        val response: APIResponse = APIResponse.create(registerWithResponse(registrationDataStub, referral)) ?: return -1
        return response.getStatusCode()
    }

    fun refreshHistory(force: Boolean, withMessages: Boolean, maxCount: Int) {
        refreshHistory(null, force, withMessages, maxCount)
    }

    /**
     * Starts no MessageHistoryThread while a session is busy or the mediator is stopped.
     */
    fun refreshHistory(callback: ThreadCallback?, force: Boolean, withMessages: Boolean, maxCount: Int) {
        if (!sessionBusy && !stopped) {
            MessageHistoryThread(this, callback, force, withMessages, maxCount).start()
        }
    }

    /**
     * Starts a CallsBoardThread on every call. The full and count arguments are not passed on.
     */
    fun refreshCallsBoard(callback: ThreadCallback?, full: Boolean, count: Int) {
        CallsBoardThread(this, callback).start()
    }

    /**
     * Returns false when there is no SIP handler or the affiliate lacks SMS (for plus-prefixed
     * numbers) or rich-message support. Otherwise it returns true only if the handler returns a
     * non-empty call id. Board entries are inserted only for persistent messages that were sent.
     */
    fun sendMessage(
        userid: String, xcallerid: String?, message: String,
        sendSms: Boolean, sendBoard: Boolean, callid: String?,
        msgText: String?, persistentMsg: Boolean
    ): Boolean {
        val handler: AndroidSipHandler? = getSipHandler()
        var sentOk = false
        if (handler != null) {
            if (StringUtil2.isPlusPrefixedNumber(userid) && !AffiliateManager.Companion.getInstance().checkFeature(AppUse.USE_SMS)) {
                return false
            }
            if (SCRichMessageType.create(message) != null &&
                !AffiliateManager.Companion.getInstance().checkFeature(AppUse.USE_RICHMESSAGE)
            ) {
                return false
            }

            val hasMac: Boolean = !StringUtil2.isEmpty(msgText)
            val text: String?
            val macKey: String?
            if (msgText != null && msgText.length > 0) {
                text = msgText
                macKey = message
            } else {
                macKey = null
                text = message
            }

            Ln.d(
                "fc_tmp",
                "SipMediator.sendMessage() - callid: %s, text: %s, key: %s, xcallerid: %s",
                callid,
                text,
                macKey,
                xcallerid
            )

            // Read before sending, so the board entries record the in-reply-to id that was active
            // for this message.
            val useInReplyTo: String? = handler.getUseInReplyTo()
            val sentCallId = handler.sendMessage(
                getSessionId(), userid, xcallerid, text,
                sendSms, sendBoard, callid, macKey
            )

            sentOk = !StringUtil2.isEmpty(sentCallId)
            if (sentOk && persistentMsg) {
                if (hasMac) {
                    val now = System.currentTimeMillis()
                    Ln.d(
                        "fc_tmp",
                        "SipMediator.sendMessage() - callid: %s, req.CallId: %s, text: %s, messaged %s, key: %s",
                        sentCallId,
                        callid,
                        text,
                        message,
                        macKey
                    )
                    // Two entries share the call id: the key under the id itself and the readable
                    // text under id + "#1". They are stamped now and now + 1, so the text always
                    // sorts after its key.
                    val type: SCBoardEventType = SCBoardEventType.MessageOut
                    // Insert the secret message itself
                    insertMessageForUser(
                        sentCallId, userid, xcallerid,
                        null, xcallerid, macKey, type,
                        null, now, useInReplyTo
                    )

                    // Insert the readable text for this message
                    insertMessageForUser(
                        sentCallId + "#1", userid,
                        xcallerid, null, xcallerid, text,
                        type, null, now + 1L, useInReplyTo
                    )
                } else {
                    // Insert the message / text
                    insertBoardEvent(
                        sentCallId, userid, xcallerid, null, xcallerid,
                        message, SCBoardEventType.MessageOut, null, useInReplyTo
                    )
                }
            }
        }
        return sentOk
    }

    fun getVendorSecret(vendorId: String): String? {
        try {
            return getApiClient()?.getVendor(vendorId)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Stamps the entry with the current time, then passes it to insertMessageForUser, which may
     * still move it forward.
     */
    fun insertBoardEvent(
        callid: String, userid: String, line: String?,
        osender: String?, xcallerid: String?, messageText: String?,
        type: SCBoardEventType, action: String?, originalMsgId: String?
    ) {
        insertMessageForUser(
            callid, userid, line, osender,
            xcallerid, messageText, type, action,
            System.currentTimeMillis(), originalMsgId
        )
    }

    /**
     * Builds an SCBoardEventData and posts it as an outgoing or incoming board event. A null call
     * id gets a random UUID. An empty action type is derived from the message text.
     */
    fun insertMessageForUser(
        callid: String?, userid: String, line: String?,
        osender: String?, xcallerid: String?, messageText: String?,
        type: SCBoardEventType, actiontype: String?, time: Long,
        originalMsgId: String?
    ) {
        var timestamp = time
        Ln.d(
            "fc_tmp",
            "SipMediator.insertMessageForUser() - callid: %s, userid: %s, line: %s, osender: %s, xcallerid: %s, , time: %d, messageText: %s, type: %s, actionType: %s",
            callid,
            userid,
            line,
            osender,
            xcallerid,
            timestamp,
            messageText,
            type,
            actiontype
        )

        //Make sure the time is correctly set by correcting the timestamp for all messages
        val lastEvent: SCBoardEventData? = SCBoardEventManager.getLastEvent()
        if (lastEvent != null) {
            val lastEventTime: Long = lastEvent.timestamp
            Ln.d(
                "fc_tmp",
                "SipMediator.insertMessageForUser() - timestamp: %d, lastEventTime: %d",
                timestamp,
                lastEventTime
            )
            // Keeps board timestamps from going backwards. Example: last event 1000 and new time
            // 900 give 1001. An equal timestamp is kept as it is.
            if (lastEventTime > timestamp) {
                Ln.w(
                    "fc_tmp",
                    "* * * Warning: SipMediator.insertMessageForUser() - suspicious message timestamp: %d (previous Event: %d)",
                    timestamp,
                    lastEventTime
                )
                timestamp = lastEventTime + 1L
                Ln.w(
                    "fc_tmp",
                    "* * * Warning: SipMediator.insertMessageForUser() - corrected timestamp to: %d",
                    timestamp
                )
            }
        }

        val universalid: String = if (callid != null) callid else UUID.randomUUID().toString()
        val actionType: String? =
            if (StringUtil2.isEmpty(actiontype)) SCMessageActionType.create(messageText).toString() else actiontype
        // For a comments user id, the entry is forced to MessageIn, gets the own profile id as
        // original sender and status 2 instead of -1, and is always posted as incoming.
        val isComment: Boolean = SCComments.Companion.getInstance().isComment(userid)
        val boardEventData = SCBoardEventData(universalid)
        boardEventData.type = type.toString()
        if (isComment) boardEventData.type = "MessageIn"
        boardEventData.userid = userid
        boardEventData.replyTo = originalMsgId
        boardEventData.isBroadcast = SCCoreFacade.instance().isBroadcast(userid)
        val at: SCMessageActionType = SCMessageActionType.create(actionType)
        boardEventData.manager.setActionType(at)
        // A BCStartCall action marks the entry as a broadcast even when SCCoreFacade does not
        // report the user id as one.
        if (at === SCMessageActionType.BCStartCall) {
            boardEventData.isBroadcast = true
        }
        boardEventData.timestamp = timestamp
        boardEventData.originalSender = osender
        if (isComment) {
            val profile: SCProfile? = SCCoreFacade.instance().getProfile()
            boardEventData.originalSender = profile?.getId()
        }
        boardEventData.xcallerid = xcallerid
        boardEventData.line = line
        boardEventData.description = messageText
        boardEventData.status = -1
        if (isComment) {
            boardEventData.status = 2
        }

        boardEventData.manager.createOrGetMediaData()
        boardEventData.manager.createOrGetSecureMessageData()
        if (!type.isIncoming() && !isComment) {
            EventBus.getDefault()
                .post(SCOutgoingBoardEvent(SCEventSource.SIP, boardEventData, true))
        } else {
            EventBus.getDefault()
                .post(SCIncomingBoardEvent(SCEventSource.SIP, boardEventData, true))
        }
    }

    /**
     * The stub must be an SCMoneyAmount. The scaled amount is truncated to an Int. A null URL
     * posts nothing, an empty URL posts an error, and any other URL posts an SCSaferPayEvent. Only
     * MalformedURLException is caught, and it also posts the payment error.
     */
    fun handlePayment(paymentStub: IMoneyAmount.Stub, language: String) {
        val payment: SCMoneyAmount = paymentStub as SCMoneyAmount
        try {
            val url: String? = getApiClient()?.getSaferpayUrl(
                payment.getCurrency().toString(),
                payment.getScaledAmount().toInt(), language
            )

            if (url == null) return
            if (url != "") {
                EventBus.getDefault().post(SCSaferPayEvent(payment, url))
            } else {
                EventBus.getDefault()
                    .post(SCErrorEvent(SCEventSource.APP, -1, "Payment error"))
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            EventBus.getDefault()
                .post(SCErrorEvent(SCEventSource.APP, -1, "Payment error"))
        }
    }

    /**
     * Uses only the existing apiClient. Returns true whenever any answer string comes back,
     * whatever its content.
     */
    fun updateProfile(userProfileStub: IProfile.Stub): Boolean {
        val userXml: String = (userProfileStub as SCProfile).toXml()
        val resp: String? = this.apiClient?.updateUserProfile(userXml)

        Ln.d("fc_tmp", "Update Profile: \n%s", userXml)

        return resp != null
    }

    /**
     * Initializes the S3 client only when AwsExtra finds credentials in the login response;
     * otherwise this does nothing.
     */
    private fun initAwsClient(sessionResponse: APIResponse) {
        val awsCredentials: Credentials? = AwsExtra.getAwsCredentials(sessionResponse)

        // check if AWS credentials are available
        if (awsCredentials == null) return

        AwsHandler.instance().initS3client(
            awsCredentials.getAccessKey(), awsCredentials.getSecretkey(),
            awsCredentials.getSecurityToken()
        )
    }

    /**
     * Returns 1 for a null response, a negative status, a missing user XML or any exception. It
     * returns 2, after clearing the profile, for status 2. Any other status continues to the setup
     * steps and returns 0.
     */
    @Synchronized
    private fun handleLoginResponse(loginType: SCLoginType, resp: APIResponse?): Int {
        try {
            // Stamped before any checks, so even a failed or rejected response resets the session
            // key age used by isSessionKeyExpired and isSessionKeyTimeout.
            sessionKeyTime = System.currentTimeMillis()

            val sessionKey: String? = resp?.getSessionId()
            Ln.d("fc_tmp", "Session key: %s", if (sessionKey == null) null else "***")
            if (resp == null || resp.getStatusCode() < 0) return 1

            if (resp.getStatusCode() == 2) {
                profile = null
                return 2
            }
            Ln.d(
                "fc_tmp",
                "SipMediator.handleGetSessionKeyResponse() - status code: %d",
                resp.getStatusCode()
            )

            // The field is replaced even by a null list, which brings back the fixed host for new
            // handlers. The prefs copy is updated only when a list is present, so the previous
            // list returns at the next construction.
            val proxies: List<String>? = resp.getProxyList()
            this.proxyList = proxies
            if (proxies != null) {
                val json: String? = Gson().toJson(proxies.toTypedArray())
                GlobalPrefs.getInstance().putString("sc_proxylist", json)
            }

            // Currently used server side prefs
            initServerSidePrefs(resp)

            // Init SIP crypt manager
            initSipCryptManager(resp)

            // The connection uses the new session key for its following requests, and
            // C2CallSessionHandler receives the same key.
            if (getApiClient()?.sessionId != sessionKey) {
                getApiClient()?.sessionId = sessionKey
            }

            val sessionHandler = C2CallSessionHandler.Companion
            sessionHandler.instance().sessionKey = sessionKey

            // Load the user data
            var userXml: String? = sessionHandler.instance().loadUserXml()
            // The cached user XML is preferred. Only an empty cache triggers getUserData, and a
            // non-null answer is cached for the next login.
            if (userXml != null && userXml.length != 0) {
                Ln.d("fc_tmp", "Successfully loaded cached user: %s", userXml)
            } else {
                Ln.d(
                    "fc_tmp",
                    "Failed loading of cached user -> get user by C2Call API Request..."
                )
                userXml = getApiClient()?.getUserData()
                if (userXml != null) {
                    sessionHandler.instance().saveUserXml(userXml)
                    Ln.d(
                        "fc_tmp",
                        "Failed loading of cached user -> get user by C2Call API Request... - done."
                    )
                }
            }

            if (userXml == null) {
                return 1
            }

            // Parse the user xml
            val userProfile: SCProfile? = SCProfile.fromXml(userXml)
            profile = userProfile
            userProfile?.setSessionId(sessionKey)

            var email: String? = null
            if (userProfile != null) {
                EventBus.getDefault().postSticky(SCProfileUpdateEvent(SCEventSource.APP, userProfile))
                email = userProfile.getEmail()
            }

            initAwsClient(resp)

            // Publish login event
            EventBus.getDefault().postSticky(SCLoginSuccessEvent(loginType, email, null))
            return 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 1
    }

    /**
     * Null ids give false. The analytics event is logged before the request, and only the existing
     * apiClient is used.
     */
    fun removeCallHistory(callids: List<String>?): Boolean {
        if (callids == null) return false

        try {
            Flurry.onEvent(FlurryEventType.RemoveCallHistory)
            return this.apiClient?.removeCallHistory(callids) ?: false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun confirmInviteObsolete(inviteStub: OpenInvite.Stub) {
        Ln.w(
            "fc_tmp",
            "* * * Warning: SipMediator.confirmInvite() - obsolete method -> do nothing!"
        )
    }

    /**
     * Returns the connection's addCredit result, or false on no connection or an exception.
     */
    fun redeemVoucherCredit(
        amount: Int,
        currency: String,
        token: String,
        transactionId: String,
        payload: String?
    ): Boolean {
        try {
            return getApiClient()?.addCredit(
                amount, currency, token,
                transactionId, payload
            ) ?: false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * A non-null credit is posted as a sticky SCCreditUpdateEvent and gives true. No connection, a
     * null credit or an exception gives false.
     */
    fun creditPurchase(
        amount: Int,
        currency: String, token: String, sku: String,
        serviceEmail: String, orderid: String, receipt: String, prvkey: String
    ): Boolean {
        try {
            val credit: SCCredit = getApiClient()?.addCreditGooglePlay(
                amount, currency, token,
                sku, serviceEmail, orderid, receipt, prvkey
            ) ?: return false

            EventBus.getDefault().postSticky(SCCreditUpdateEvent(SCEventSource.SIP, credit))
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * The number is normalized by the default PhoneNumberConverter. The VAT flag is sent as the
     * string "true" or "false".
     */
    fun getPriceVatText(
        number: String, currencyCode: String, isVat: Boolean,
        typeText: Boolean
    ): String? {
        val num: String = PhoneNumberConverter.getDefaultInstance().convert(number)
        return getApiClient()?.getPriceInfoXml(
            num,
            currencyCode,
            java.lang.Boolean.toString(isVat),
            typeText
        )
    }

    /**
     * The number is converted here and again inside getPriceVatText before the price XML is
     * fetched. Null is returned when SCBilling cannot parse the answer.
     */
    fun getPriceOfNumber(
        number: String,
        currencyCode: String,
        isVat: Boolean, typeText: Boolean
    ): SCMoneyAmount? {
        val converted: String = PhoneNumberConverter.getDefaultInstance().convert(number)
        val bill: SCBilling? =
            SCBilling.fromXml(getPriceVatText(converted, currencyCode, isVat, typeText))
        Ln.d("fc_mp", "SipMediator.getPriceOfNumber() - billing: %s", bill)
        if (bill == null) return null

        val ma: SCMoneyAmount? = bill.toMoneyAmount()

        Ln.d("fc_tmp", "SipMediator.getPriceOfNumber() - converted SCMoneyAmount: %s", ma)
        return ma
    }

    /**
     * Formats the amount with the pattern "#0.0000" and appends " / " and the unit. A null unit
     * appears as the text "null", because Kotlin string concatenation does that.
     */
    fun getPriceText(
        number: String, currencyCode: String,
        isVat: Boolean, unit: String?, typeText: Boolean
    ): String? {
        val ma: SCMoneyAmount =
            getPriceOfNumber(number, currencyCode, isVat, typeText) ?: return null
        return ma.toCompactString("#0.0000") + " / " + unit
    }

    /**
     * For a non-empty list, the map is rebuilt only when the last entry starts with "os:". The
     * presence event is posted either way, possibly with the previous statuses. For an empty list,
     * friends and the session check are refreshed when lastCallNotification is above 10; a missing
     * SDK or push handler gives 11 and so also refreshes.
     */
    fun handlePresence(presenceList: LinkedList<String>) {
        if (!presenceList.isEmpty()) {
            val rawOnlineStatusString: String = presenceList.last
            if (rawOnlineStatusString.startsWith("os:")) {
                updatePresenceMap(presenceList, rawOnlineStatusString.substring(3))
            }
            EventBus.getDefault().postSticky(SCPresenceEvent(SCEventSource.SIP, onlineStatuses))
            return
        }

        val sdk: C2CallSdk? = C2CallSdk.instance()
        val pushHandler: IPushHandler? = sdk?.getPushHandler()
        val lastCallNotification: Int = pushHandler?.lastCallNotification() ?: 11
        if (lastCallNotification > 10) {
            refreshFriends(null)
            startSessionCheck(null)
        }
    }

    /**
     * Returns the connection's registerAps result, or false on no connection or an exception.
     */
    fun registerPush(
        mode: Int,
        selectedLifetime: Int,
        deviceToken: String
    ): Boolean {
        try {
            Ln.d("fc_tmp", "SipMediator.registerAps()")
            return getApiClient()?.registerAps(
                mode,
                selectedLifetime,
                deviceToken
            ) ?: false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * -1 when there is no connection or the order throws; otherwise the connection's result code.
     */
    fun purchaseNumber(
        amount: Int, country: String,
        number: String,
        priceModel: String,
        receipt: SCBillingReceipt?,
        reorderServices: String?
    ): Int {
        try {
            return getApiClient()?.orderReservedDidNumber(
                amount,
                country,
                number,
                priceModel,
                receipt,
                reorderServices
            ) ?: -1
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return -1
    }

    /**
     * -1 when there is no connection or the extension throws; otherwise the connection's result
     * code.
     */
    fun purchaseWithReceipt(
        amount: Int,
        country: String,
        pricemodel: String,
        receipt: SCBillingReceipt?
    ): Int {
        try {
            return getApiClient()?.extendDidNumber(
                amount,
                country,
                pricemodel,
                receipt
            ) ?: -1
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return -1
    }

    /**
     * Returns the connection's reserveDidNumber answer, or null on no connection or error.
     */
    fun getNumberPrice(
        countryCode: String,
        areaCode: String,
        reorderServices: String?
    ): String? {
        try {
            return getApiClient()?.reserveDidNumber(
                countryCode, areaCode,
                reorderServices
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun reportActivity(activity: HashMap<String, String>): Boolean {
        return getApiClient()?.reportActivity(activity) ?: false
    }

    fun removeAddresses(addressList: ArrayList<String>): Boolean {
        return getApiClient()?.reportInvite(addressList) ?: false
    }

    fun sendBroadcast(bcast: SCBroadcast, hasMedia: Boolean): String? {
        return getApiClient()?.createBroadcast(bcast, hasMedia)
    }

    fun getBroadcastList(
        excludeMine: Boolean,
        maxAge: Long,
        categoryEnum: Int
    ): SCBroadcastList? {
        return getApiClient()?.listBroadcasts(
            excludeMine,
            maxAge,
            categoryEnum
        )
    }

    fun getBroadcastListSince(since: Long, catEnum: Int): SCBroadcastList? {
        return getApiClient()?.listMyBroadcasts(since, catEnum)
    }

    fun getGroupList(groupIds: Array<String>): SCBroadcastList? {
        return getApiClient()?.getBroadcast(groupIds)
    }

    fun updateEmail(email: String, name: String?): Boolean {
        return getApiClient()?.invite(email, name) ?: false
    }

    fun hasCredit(aff: Int): Boolean {
        return getApiClient()?.blockInvite(aff) ?: false
    }

    fun verifyPhoneNumber(phoneNumber: String, code: String?, resend: Boolean): Int {
        return getApiClient()?.numberVerify(phoneNumber, code, resend) ?: -1
    }

    fun purchaseWithNonce(amount: Int, currency: String, nonce: String, channel: String): Boolean {
        return getApiClient()?.addBrainTreeCredit(amount, currency, nonce, channel) ?: false
    }

    /**
     * Double-checked creation. The field is read first without a lock, then again under initLock
     * before a connection is built, so concurrent callers end up sharing one instance. With create
     * false, the current field value is returned. A null c2callUrl returns null in both cases.
     */
    fun getOrCreateApiClient(create: Boolean): C2CallConnection? {
        val client: C2CallConnection? = this.apiClient
        val url: String = c2callUrl ?: return null
        if (client == null && create) {
            return synchronized(initLock) {
                var created: C2CallConnection? = this.apiClient
                if (created == null) {
                    created = C2CallConnection(url)
                    this.apiClient = created
                }
                created
            }
        }
        return client
    }

    /**
     * Uses the same path checks as startRecording, including creating the parent folder. It then
     * returns the native context's status for the playback.
     */
    fun startPlayingFile(path: String, deviceFactor: Float, fileFactor: Float): Int {
        Ln.d(
            "fc_tmp",
            "SipMediator.startPlayingFile() - path: %s, deviceFactor: %f, fileFactor: %f",
            path,
            deviceFactor,
            fileFactor
        )
        if (Str.isEmpty(path)) {
            Ln.w("fc_tmp", "* * * Warning: SipMediator.startPlayingFile() - path is empty!")
            return SCAudioRecordingError.INVALID_FILE
        }

        val parentDir: File? = File(path).getParentFile()
        if (parentDir == null) {
            Ln.w("fc_tmp", "* * * Warning: SipMediator.startPlayingFile() - invalid path: %s", path)
            return SCAudioRecordingError.INVALID_FILE
        }
        parentDir.mkdirs()
        if (!parentDir.isDirectory()) {
            Ln.w(
                "fc_tmp",
                "* * * Warning: SipMediator.startPlayingFile() - invalid path (unable to create parent folder): %s",
                path
            )
            return SCAudioRecordingError.INVALID_FILE
        }

        val context: NativeRtpContext =
            getRtpContext() ?: return SCAudioRecordingError.NATIVE_CONTEXT_UNAVAILABLE

        return context.startPlayingFile(path, deviceFactor, fileFactor)
    }

    fun getUpdatesSince(since: Long): String? {
        try {
            return getApiClient()?.getTimeline(since)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Returns the connection's writeTimeline response stub, or null on no connection or error.
     */
    fun reportCallEvent(
        callId: String?, caller: String, callee: String, eventType: String,
        reason: String?, extra: String?, duration: Int, status: Int,
        recipients: ArrayList<String>?, properties: HashMap<String, String>?
    ): IAPIResponse.Stub? {
        try {
            return getApiClient()?.writeTimeline(
                callId, caller, callee, eventType, reason, extra,
                duration, status, recipients, properties
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Returns the connection's getWalletHistory answer for the time range and directions, or null
     * on error.
     */
    fun getCallHistory(start: Long, end: Long, incoming: Boolean, outgoing: Boolean): String? {
        try {
            return getApiClient()?.getWalletHistory(start, end, incoming, outgoing)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun requestAccountInfo(
        affiliate: Int, sessionKey: String?,
        clientId: String?, forceLoad: Boolean
    ): IAPIResponse? {
        try {
            return getApiClient()?.redeemPoints(
                affiliate,
                sessionKey,
                clientId,
                forceLoad
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun getCampaignByRef(affiliate: Int, reference: String, followRef: Boolean): IAPIResponse? {
        try {
            return getApiClient()?.purchasePoints(
                affiliate,
                reference,
                followRef
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun redeemVoucher(voucherCode: String, followRef: Boolean): IAPIResponse? {
        try {
            return getApiClient()?.redeemVoucherCode(voucherCode, followRef)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun getCampaignStub(campaignId: String): IAPIResponse? {
        try {
            return getApiClient()?.activateCampaign(campaignId)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun getCampaignListXml(bEventsOnly: Boolean, bCache: Boolean): String? {
        try {
            return getApiClient()?.listVendorCampaigns(
                bEventsOnly,
                bCache
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Sends the command with the parallel name and value lists as they are. Returns null on no
     * connection or error.
     */
    fun sendCommand(
        cmd: String, names: ArrayList<String>?,
        values: ArrayList<String>?
    ): IAPIResponse? {
        try {
            return getApiClient()?.sendKeyValues(
                cmd,
                names,
                values
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Returns the connection's commitAddresses result for the address string, or false without a
     * connection.
     */
    fun updatePresence(addresses: String): Boolean {
        return getApiClient()?.commitAddresses(addresses) ?: false
    }

    fun getCampaignDetailXml(
        xml: String,
        formIsXml: Boolean
    ): String? {
        try {
            return getApiClient()?.createOfferXml(xml, formIsXml)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun getDidStatus(index: Int): Int {
        try {
            return getApiClient()?.reorderDidNumber(index) ?: -1
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return -1
    }

    fun reportAbuse(
        contentId: String,
        abuseType: String,
        reason: String?
    ): Boolean {
        try {
            return getApiClient()?.reportAbuse(
                contentId,
                abuseType,
                reason
            ) ?: false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun getWalletStatus(isText: Boolean): String? {
        try {
            return getApiClient()?.listCampaigns(isText)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Disposes any InitThread and marks initialization finished, which wakes the init queue. It
     * then shuts down the static handler whatever its reference count and clears it. Exceptions
     * are only printed.
     */
    fun destroySipHandler() {
        try {
            Ln.d(
                "fc_tmp",
                "SipMediator.destroySipHandler() - existing SipHandler: %s",
                sipHandler
            )
            sipInitThread?.dispose()
            setInitialized(true)
            val c: AndroidSipHandler? = getSipHandler()
            if (c != null) {
                c.shutdown()
                sipHandler = null
            }
            Ln.d("fc_tmp", "SipMediator.destroySipHandler() - done")
        } catch (e2: Exception) {
            e2.printStackTrace()
        }
    }

    /**
     * Starts no FriendsThread while a refresh is in progress or the mediator is stopped.
     */
    fun refreshFriends(cb: ThreadCallback? = null) {
        Ln.d(
            "fc_tmp",
            "SipMediator.refreshFriends() - refresh in progress: %b / isStopped: %b",
            refreshInProgress,
            stopped
        )
        if (!refreshInProgress && !stopped) {
            FriendsThread(this, cb).start()
        }
    }

    /**
     * Always returns text. Errors are serialized APIResponses: -2 when the stub is not an
     * SCRegistrationData, and -1 for no connection or an exception. Missing country, mcc and
     * device id are filled in first. hasAccount comes from whether DeviceExtra finds the email as
     * an item id on the device.
     */
    fun registerWithResponse(registrationDataStub: IRegistrationData.Stub, referral: String?): String? {
        try {
            val data: SCRegistrationData = registrationDataStub as? SCRegistrationData
                ?: return APIResponse(-2, "Registration data is null").toString()

            addMissingData(data)
            val api: C2CallConnection = getOrCreateApiClient(true)
                ?: return APIResponse(-1, "internal error: No connection").toString()

            val hasAccount: Boolean = DeviceExtra.containsItemId(C2CallSdk.instance().getContext(), data.getEmail())
            val xml: String = data.toXml()
            return api.registerNewUser(xml, hasAccount, referral)
        } catch (e: Exception) {
            e.printStackTrace()
            return APIResponse(-1, "internal error: " + e.message).toString()
        }
    }

    /**
     * Returns false when the extra data cannot be serialized to XML or there is no connection. The
     * analytics event is logged only on success.
     */
    fun removeContact(userid: String, bypassAutoFriendId: Boolean): Boolean {
        val extraXml: String = XmlUtil.toXml(SCFriendExtraData(userid)) ?: return false
        val wasSuccess: Boolean = getApiClient()?.removeContact(extraXml) ?: return false
        if (wasSuccess) Flurry.onEvent(FlurryEventType.RemoveContact)
        return wasSuccess
    }

    /**
     * Defaults to 0.5 when ABTestWelcome is absent or unparsable. Example: "0.3" stores 0.3, and
     * "abc" stores 0.5.
     */
    private fun saveAbTestPref(response: APIResponse) {
        val info: String? = response.getInfo("ABTestWelcome")
        Ln.d("fc_tmp", "SipMediator.initServerSidePrefs() - ABTestWelcome - %s", info)
        var ratio = 0.5f
        if (!StringUtil2.isEmpty(info)) {
            try {
                ratio = java.lang.Float.parseFloat(info)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            Ln.d(
                "fc_tmp",
                "SipMediator.initServerSidePrefs() - ABTestWelcome not found in session response -> default: %f",
                0.5f
            )
        }
        GlobalPrefs.getInstance().putFloat("sc_ab_ration_welcome_screen", ratio)
    }

    fun removeMessageHistory(msgids: List<String>?): Boolean {
        if (msgids == null) return false

        try {
            Flurry.onEvent(FlurryEventType.RemoveMessageHistory)
            return getApiClient()?.removeMessages(msgids) ?: false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun rejectInviteObsolete(inviteStub: OpenInvite.Stub) {
        Ln.w(
            "fc_tmp",
            "* * * Warning: SipMediator.confirmInvite() - obsolete method -> do nothing!"
        )
    }

    fun orderNumber(
        amount: Int, country: String, areaCode: String,
        priceModel: String, reorderServices: String?
    ): Int {
        try {
            return getApiClient()?.orderDidNumber(amount, country, areaCode, priceModel, reorderServices) ?: -1
        } catch (e: Exception) {
            e.printStackTrace()
            return -1
        }
    }

    /**
     * A null options value is sent as an empty string.
     */
    fun getNumberInfo(country: String, number: String, options: String?): String? {
        try {
            return getApiClient()?.getSmartDialNumber(country, number, options ?: "")
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun cancelCallback(callbackId: String): Boolean {
        try {
            return getApiClient()?.cancelWebCallback(callbackId) ?: false
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    fun updateBroadcast(bcast: SCBroadcast, hasMedia: Boolean): Boolean {
        return getApiClient()?.updateBroadcast(bcast, hasMedia) ?: false
    }

    fun isFeatureEnabled(feature: Int): Boolean {
        return getApiClient()?.confirmInvite(feature) ?: false
    }

    fun verifyWithDigits(mode: Int, number: String, digitsOAuth: String, digitsProvider: String): String? {
        try {
            return getApiClient()?.verifyExternalNumber(mode, number, digitsOAuth, digitsProvider)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun transferCredit(amount: Int, toUser: String, notify: Boolean): IAPIResponse? {
        try {
            return getApiClient()?.transferPoints(amount, toUser, notify)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * -3 when there is no connection or the request throws; otherwise the connection's wallet
     * points value.
     */
    fun getCreditStatus(force: Boolean): Int {
        try {
            return getApiClient()?.getWalletPoints(force) ?: -3
        } catch (e: Exception) {
            e.printStackTrace()
            return -3
        }
    }

    fun getCampaignForUser(campaignId: String, userid: String): IAPIResponse? {
        try {
            return getApiClient()?.getCampaignVoucher(campaignId, userid)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun listUserDeals(includeExpired: Boolean, useCache: Boolean): String? {
        try {
            return getApiClient()?.listUserDeals(includeExpired, useCache)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Returns the connection's postKeyValuesToList list, or null on no connection or error.
     */
    fun sendCommandList(
        cmd: String, names: ArrayList<String>?,
        values: ArrayList<String>?
    ): ArrayList<String>? {
        try {
            return getApiClient()?.postKeyValuesToList(cmd, names, values)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Lock holders shared with other classes through getLocks. Kotlin hides an inner class's
     * private members from outer code, so only the public locks can be used by callers.
     */
    inner class Locks {
        // to prevent multiple threads to access simultaneously
        private val sipLock: Any = Any()
        val callLock: Any = Any()
        private val groupLock: Any = Any()
        val contactLock: Any = Any()
        val messageLock: Any = Any()
        val presenceLock: Any = Any()
        private val settingsLock: Any = Any()
        val mediaLock: Any = Any()
    }

    /**
     * Stores the arguments of one initSipHandler call until the queue worker handles it.
     */
    inner class SipInitRequest(val reinitialize: Boolean, val listener: SipListener)

    /**
     * These fields are shared by every SipMediator instance: the SIP handler, the time of the last
     * handled login response and the API URL.
     */
    companion object {
        private var sipHandler: AndroidSipHandler? = null
        private var sessionKeyTime: Long = 0L
        private var c2callUrl: String? = null

        /**
         * The API URL comes from the resource string, with the production URL as fallback. The
         * test URL is used only when the SDK is in debug mode and the test-server pref is set. Any
         * exception falls back to the production URL.
         */
        init {
            try {
                c2callUrl = C2CallSdk.context().getString(R.string.sc_c2call_url)
                    ?: "https://www.callservice.example/app-api/APIRequest"
                val isTestServerBySettings: Boolean =
                    GlobalPrefs.getInstance().getBoolean("sc_connect_to_testserver", false)
                Ln.d(
                    "fc_tmp",
                    "------- SipMediator.<init> - isTestServerBySettings: %b; C2CallSdk.instance().isDebug(): %b",
                    isTestServerBySettings,
                    C2CallSdk.instance().isDebug
                )

                // Set the test server
                if (C2CallSdk.instance().isDebug && isTestServerBySettings) {
                    c2callUrl = "https://test.callservice.example/app-api/APIRequest"
                }
            } catch (e: Exception) {
                e.printStackTrace()
                c2callUrl = "https://www.callservice.example/app-api/APIRequest"
            } finally {
                Ln.d("fc_tmp", "------- C2Call Server: %s", c2callUrl)
            }
        }

        /**
         * Marked JvmStatic so that Java callers can call it on the class directly.
         */
        @JvmStatic
        fun getSipHandler(): AndroidSipHandler? {
            return sipHandler
        }

        /**
         * Maps a character to its decimal digit. Example: '7' gives 7, and any non-digit such as
         * 'x' gives 0.
         */
        private fun digitValue(c: Char): Int {
            return if (c >= '0' && c <= '9') c - '0' else 0
        }

        /**
         * Fills only empty fields. Country comes from the default country's name. mcc is "+" plus
         * the calling code of the country found for the device number; for example, code 33 gives
         * "+33", and no country found leaves mcc unset. Device id comes from DeviceExtra.
         */
        private fun addMissingData(regData: SCRegistrationData?) {
            if (regData == null) return

            val defaultCountry: SCCountry? =
                SCCoreFacade.instance().getDefaultCountry(C2CallSdk.context())
            if (StringUtil2.isEmpty(regData.getCountry())) {
                Ln.d(
                    "fc_tmp",
                    "SipMediator.addMissingData() - add default country: %s",
                    defaultCountry
                )
                if (defaultCountry != null) {
                    regData.setCountry(defaultCountry.getName())
                }
            }
            if (StringUtil2.isEmpty(regData.getMcc())) {
                val msisdn: String? = DeviceExtra.getPhoneNumber(C2CallSdk.context())
                val country: SCCountry? = PhoneNumberLocator.getInstance()
                    .findCountry(C2CallSdk.context(), msisdn, null as Out<Int>?)
                val mcc: String? = if (country != null) "+" + country.getCode() else null

                Ln.d(
                    "fc_tmp",
                    "SipMediator.addMissingData() - add mcc: %s (%s)",
                    msisdn,
                    mcc
                )
                if (!StringUtil2.isEmpty(mcc)) {
                    regData.setMcc(mcc)
                }
            }
            if (StringUtil2.isEmpty(regData.getDeviceId())) {
                val deviceId: String? = DeviceExtra.getDeviceId(C2CallSdk.context())
                Ln.d("fc_tmp", "SipMediator.addMissingData() - deviceid: %s)", deviceId)
                regData.setDeviceId(deviceId)
            }
        }
    }
}
