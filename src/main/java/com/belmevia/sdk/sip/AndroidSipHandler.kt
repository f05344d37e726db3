/*
 * Adapts the shared SipHandler stack to Android: it extends outgoing SIP requests with an
 * affiliate header and a device-derived From tag, records the remote party from INVITEs and their
 * responses, and republishes responses, packet fragmentation and online-status changes on the
 * EventBus. Recovery runs through checkSanity and reinitialize, which either re-registers over the
 * current listening point or rebuilds the address manager, the default line and the UDP listening
 * point before registering again. The reinitializing flag and initLock keep these runs from
 * overlapping. Each call line is an AndroidLine that turns SDP into an RTP session, using either
 * the handler's NativeRtpContext or Java capture and play threads, depending on
 * NativeRtpManager.isNativeRtpAvailable().
 */
package com.belmevia.sdk.sip

import com.telnevex.lib.mixer.AudioControl
import com.telnevex.logger.SipLogger
import com.telnevex.sip.SipAddressManager
import com.telnevex.sip.SipHandler
import com.telnevex.sip.SipListener
import com.telnevex.sip.audio.CaptureTestCall
import com.telnevex.sip.audio.PlayTestCall
import com.telnevex.util.NetExtra
import com.belmevia.lib.android.nativertp.core.NativeRtpContext
import com.belmevia.lib.android.nativertp.core.NativeRtpEventHandler
import com.belmevia.lib.androidlog.Ln
import com.belmevia.lib.tunnel.AndroidUDPTunnelConnection
import com.belmevia.sdk.affiliate.AffiliateManager
import com.belmevia.sdk.audio.codec.CodecType
import com.belmevia.sdk.audio.capture.CaptureFactory
import com.belmevia.sdk.audio.play.PlayFactory
import com.belmevia.sdk.b.c.rtp.LegacyRtpSession
import com.belmevia.sdk.lib.util.device.AudioUtil2
import com.belmevia.sdk.lib.util.device.CpuCapability
import com.belmevia.sdk.lib.util.device.DeviceExtra
import com.belmevia.sdk.lib.util.device.NetworkUtil
import com.belmevia.sdk.lib.util.device.StringUtil2
import com.belmevia.sdk.lib.util.HashUtil
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource
import com.belmevia.sdk.pub.common.SCOnlineStatus
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.eventbus.events.SCRequestReloginEvent
import com.belmevia.sdk.pub.eventbus.events.SCRequestSipRegisterEvent
import com.belmevia.sdk.pub.eventbus.events.SCSipPacketFragmentationEvent
import com.belmevia.sdk.pub.eventbus.events.SCSipResponseEvent
import com.belmevia.sdk.pub.eventbus.events.SCStatusChangeEvent
import com.belmevia.sdk.pub.services.c2callservice.C2CallService
import com.belmevia.sdk.pub.storage.Cache
import com.belmevia.sdk.pub.util.SimpleLock
import com.belmevia.sdk.pub.video.NativeRtpManager
import com.belmevia.sdk.pub.video.NativeRtpVideoHandler
import com.belmevia.sdk.pub.video.VideoManager
import com.belmevia.sdk.thirdparty.eventbus.EventBus
import com.belmevia.sdk.thirdparty.gcm.GcmManager
import com.belmevia.sdk.runtime.ConnectionGuard

import gov.nist.javax.sdp.fields.AttributeField
import gov.nist.javax.sip.Utils
import gov.nist.javax.sip.header.CallID
import gov.nist.javax.sip.stack.SIPClientTransaction
import gov.nist.javax.sip.stack.SIPTransactionStack

import java.io.IOException
import java.io.InputStream
import java.net.BindException
import java.net.InetAddress
import java.net.UnknownHostException
import java.text.ParseException
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.LinkedList
import java.util.Timer
import java.util.TimerTask
import java.util.Vector
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

import javax.sdp.MediaDescription
import javax.sdp.SdpException
import javax.sdp.SdpFactory
import javax.sdp.SessionDescription
import javax.sip.InvalidArgumentException
import javax.sip.ResponseEvent
import javax.sip.ServerTransaction
import javax.sip.SipProvider
import javax.sip.address.SipURI
import javax.sip.header.CSeqHeader
import javax.sip.header.FromHeader
import javax.sip.header.ToHeader
import javax.sip.header.ViaHeader
import javax.sip.message.Message
import javax.sip.message.Request
import javax.sip.message.Response

import kotlin.jvm.JvmStatic

/**
 * Android-specific implementation of SipHandler.
 */
class AndroidSipHandler : SipHandler {

    /**
     * Address and port of one audio m-line in an SDP body, produced by extractPeers and fed to
     * NativeRtpContext.addRtpPeer.
     */
    class PeerAddress(val address: String, val port: Int)

    /**
     * Only read in reinitialize: while true, the quick re-register path is skipped and a full
     * re-initialization is done instead.
     */
    private var errorStatus = false
    /**
     * Shared by every AndroidLine of this handler: releaseNativeAudio2 replaces it with a fresh
     * context for each RTP setup, and releaseNativeAudio(true) destroys and clears it.
     */
    private var nativeRtpContext: NativeRtpContext? = null
    /**
     * User part of the To URI from the last OK response to an INVITE, set in onResponseOk.
     */
    private var userId: String? = null
    /** User of the most recent call's remote party. */
    private var remoteUser: String? = null
    /** Display name of the most recent caller. */
    private var remoteDisplayName: String? = null
    /**
     * Holds a local address only while the address manager reports a connected tunnel, and null
     * otherwise (see setInitialized and initAddressManager).
     */
    private var tunnelAddress: String? = null
    private val executor = Executors.newSingleThreadExecutor()
    private val callbackExecutor = Executors.newSingleThreadExecutor()
    /**
     * Call-IDs of typing events sent through sendTypingEvent, so containsCallId can tell them
     * apart from other traffic.
     */
    private val callIds: MutableSet<String>
    /**
     * Set with getAndSet(true) at the start of a reinitialize run and cleared in its finally
     * block, so a second concurrent run returns at once instead of rebuilding in parallel.
     */
    private val reinitializing = AtomicBoolean(false)
    /**
     * Waited on only by forced reinitialize calls, which wait up to 15000 ms for it to turn false
     * before setting it; released in the same finally block as reinitializing.
     */
    private val initLock = SimpleLock(false)

    /**
     * Both constructors hand everything to SipHandler and then publish this device's video
     * capability and maximum receive resolution.
     */
    constructor(localAddress: String, sipProxy: String, udpPort: Int, username: String, password: String) : super(localAddress, sipProxy, udpPort, username, password) {
        initVideoQuality()
        Ln.d("SipHandler", "AndroidSipHandler::<init>3")
    }

    /**
     * Variant taking a list of proxies instead of a single proxy and port; the steps after super
     * are the same as in the other constructor.
     */
    constructor(localAddress: String, proxyList: List<String>, username: String, password: String) : super(localAddress, proxyList, username, password) {
        initVideoQuality()
        Ln.d("SipHandler", "AndroidSipHandler::<init>4")
    }

    /**
     * Kotlin runs this block after the superclass constructor and before the body of either
     * secondary constructor, so callIds exists before any code in this class runs. newSetFromMap
     * needs an empty map and stores each set element as one of its keys.
     */
    init {
        callIds = Collections.newSetFromMap(Cache<String, Boolean>(64))
    }

    /**
     * The video flag is set first; maxReceiveRes then gets the string form of the resolution the
     * video quality handler allows for the remote side.
     */
    private fun initVideoQuality() {
        updateVideoAvailability()
        maxReceiveRes = C2CallSdk.videoQualityHandler().getMaxRemoteResolution(C2CallSdk.context()).toString()
    }

    private fun updateVideoAvailability() {
        // 1 when VideoManager reports video, otherwise 0.
        setHasVideo(if (VideoManager.isVideoAvailable()) 1 else 0)
    }

    /**
     * Every request that gets the common headers also gets X-Affiliate. If the affiliate setup
     * lacks a name or a domain, building the request fails with the IllegalStateException from
     * addAffiliateHeader.
     */
    @Throws(ParseException::class)
    override fun addCommonHeaders(request: Request) {
        super.addCommonHeaders(request)
        addAffiliateHeader(request)
    }

    @Throws(ParseException::class, InvalidArgumentException::class)
    override fun createInvite(toUser: String, callId: String, line: SipHandler.Line, useVideo: Boolean): Request {
        // Outgoing call: the callee becomes remoteUser. For incoming calls, processInvite sets it
        // instead.
        remoteUser = toUser
        // DisplayName will be set by processInvite() for incoming calls; outgoing
        // calls don't have one. Reset so a stale value from a previous call is
        // never displayed for the new one.
        remoteDisplayName = null
        Ln.d("fc_tmp", "AndroidSipHandler.createInvite()")
        return super.createInvite(toUser, callId, line, useVideo)
    }

    /**
     * Factory hook used by SipHandler and by reinitialize. It makes every line of this handler an
     * AndroidLine, with the SDP and audio handling below.
     */
    override fun createLine(sipHandler: SipHandler, lineNum: Int): SipHandler.Line {
        return AndroidLine(sipHandler, lineNum)
    }

    @Throws(ParseException::class, InvalidArgumentException::class)
    override fun createMessage(receiver: String, message: String, name: String?): Request {
        Ln.d("fc_tmp", "AndroidSipHandler.createMessage()")
        return super.createMessage(receiver, message, name)
    }

    @Throws(ParseException::class, InvalidArgumentException::class)
    override fun createOptions(callId: String): Request {
        Ln.d("fc_tmp", "AndroidSipHandler.createOptions()")
        return super.createOptions(callId)
    }

    @Throws(ParseException::class, InvalidArgumentException::class)
    override fun createRegister(callId: String, isCallPush: Boolean): Request {
        return super.createRegister(callId, isCallPush)
    }

    @Throws(ParseException::class, InvalidArgumentException::class)
    override fun createSubscribe(callId: String): Request {
        Ln.d("fc_tmp", "AndroidSipHandler.createSubscribe()")
        return super.createSubscribe(callId)
    }

    /**
     * The From tag is a hash of the username followed by the device id and the random device id.
     * The same user on the same device therefore gets the same tag on every request, as long as
     * those ids stay unchanged.
     */
    override fun createTag(): String {
        val raw = "" + getUsername() + DeviceExtra.getDeviceId(C2CallSdk.instance().context) +
                DeviceExtra.getRandomDeviceId(C2CallSdk.instance().context)
        val hash = HashUtil.md5(raw)
        Ln.d("fc_tmp", "----- FromTag: %s -> %s", raw, hash)
        return hash
    }

    fun generateCallId(): String {
        // Without a provider, the Call-ID is generated against the loopback address. Otherwise it
        // uses the provider's listening point IP, which is passed as null if no listening point is
        // set.
        val provider = sipProvider
        if (provider == null) return Utils.getInstance().generateCallIdentifier("127.0.0.1")

        val lp = provider.getListeningPoint()
        return Utils.getInstance().generateCallIdentifier(lp?.getIPAddress())
    }

    fun getUserId(): String? {
        return userId
    }

    /**
     * Gives the context only when native RTP is usable, so callers on the Java RTP path get null
     * even while a context object is still held.
     */
    val activeNativeRtpContext: NativeRtpContext?
        get() {
            return if (NativeRtpManager.isNativeRtpAvailable()) nativeRtpContext else null
        }

    override fun getCodecs(): IntArray {
        // Converts the companion's codec array, in its order, to RTP payload type numbers.
        // setCodecs changes what every handler returns here.
        return CodecType.toPayloadTypes(Companion.codecs)
    }

    /**
     * Calculate the codecs intersection between sessiondescription and codecs sdk. Remote codecs who are not in the sdk will be ignored! (not supported!)
     */
    override fun getResponseCodecs(sd: SessionDescription): IntArray? {
        // Builds the answer list from the first m-line's formats, in the order the remote offered
        // them, keeping only those that checkCodec accepts against getCodecs(); the
        // telephone-event type is appended if not already present. Example: formats 0 8 18 101,
        // where checkCodec accepts 0 and 8 and 101 is mapped to telephone-event/8000, give [0, 8]
        // and then [0, 8, 101]. Any exception makes the method return null.
        val result: MutableList<Int> = ArrayList()
        try {
            val mediaDescriptions: Vector<*> = sd.getMediaDescriptions(false)
            SipLogger.debug("AnrdoidSipHandler.getResponseCodec() - mediaDescriptions: " + mediaDescriptions.size)
            // Only the first (audio) m-line is read, as in SipHandler.getResponseCodecs: the
            // answer has a single audio m-line, and video payload types such as 96 would be
            // taken for audio codecs.
            if (mediaDescriptions.size > 0) {
                val md = mediaDescriptions.elementAt(0) as MediaDescription
                val codecs: Vector<*> = md.media.getMediaFormats(true)
                for (fmt in codecs) {
                    SipLogger.debug("AnrdoidSipHandler.getResponseCodec() - fmt: " + fmt)
                    val codec = fmt as String
                    SipLogger.debug("Media Codec : $codec")
                    // toInt throws NumberFormatException for a non-numeric format, which ends the
                    // whole method in the catch below.
                    val cd = codec.toInt()
                    if (checkCodec(cd, getCodecs())) {
                        result.add(cd)
                    }
                }
            }

            // handle special case for TelephoneEvent. If it's not a standard payload type we add it anyway!
            val telephoneEvent = getTelephoneEvent(sd)
            // getTelephoneEvent falls back to 100 when no rtpmap names telephone-event, so 100 is
            // appended even when the remote never offered it.
            if (!result.contains(telephoneEvent)) {
                SipLogger.debug("AnrdoidSipHandler.getResponseCodec() - add non-standard telephone-event: $telephoneEvent")
                result.add(telephoneEvent)
            }

            val rcodecs = IntArray(result.size)
            for (i in rcodecs.indices) {
                rcodecs[i] = result[i]
            }
            SipLogger.d("AndroidSipHandler.getResponseCodecs() - rcodecs: %s", Arrays.toString(rcodecs))
            return rcodecs
        } catch (e: Exception) {
            SipLogger.error("getResponseCodecs", e)
        }
        return null
    }

    /**
     * Scans the rtpmap attributes of every m-line in order and returns the first payload number
     * whose encoding is exactly telephone-event/8000. For the value 101 telephone-event/8000, the
     * split gives [101, telephone-event/8000] and 101 is returned. A value of 101
     * telephone-event/8000/1 does not match because the encoding text differs, and a number that
     * is not all digits is skipped.
     */
    override fun getTelephoneEvent(sd: SessionDescription): Int {
        SipLogger.d("AnrdoidSipHandler.getTelephoneEvent()")
        try {
            val mediaDescriptions: Vector<*> = sd.getMediaDescriptions(false)
            for (i in mediaDescriptions.indices) {
                val md = mediaDescriptions.elementAt(i) as MediaDescription

                val attributes: Vector<*> = md.getAttributes(true)
                SipLogger.d("AnrdoidSipHandler.getTelephoneEvent() - attributes: %s", attributes.toString())
                for (o in attributes) {
                    val attr = o as AttributeField
                    val type = attr.name
                    val value = attr.value

                    if ("rtpmap" == type) {
                        if (value != null) {
                            // dropLastWhile removes trailing empty pieces, so a trailing space
                            // still yields two fields. A double space in the middle yields an
                            // empty middle field and three entries, and that attribute is skipped.
                            val fields = value.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            if (fields.size == 2) {
                                if ("telephone-event/8000" == fields[1]) {
                                    Ln.d("fc_tmp", "getTelephoneEvent.AndroidSipHandler() - telephone-event: %s", fields[0])
                                    if (StringUtil2.isDigits(fields[0])) {
                                        return fields[0].toInt()
                                    }
                                } else {
                                    Ln.d("fc_tmp", "getTelephoneEvent.AndroidSipHandler() - not a telephone-event: %s", o)
                                }
                            }
                        }
                    }

                    SipLogger.d("AnrdoidSipHandler.getTelephoneEvent() - cur attr: %s, name: %s, value: %s", o, type, value)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 100 // default payload type
    }

    override fun getXOfflineStatus(): Int {
        if (GcmManager.instance().isAvailable) return 9
        return 0
    }

    override fun getXVersion(): Int {
        return version
    }

    fun getRemoteUser(): String? {
        return remoteUser
    }

    override fun hangUp() {
        SipLogger.debug("AndroidSipHandler::HangUp()")
        Ln.d("fc_tmp", "hangup()")
        // Every line whose client status is anything other than 1 gets a CANCEL; lines with status
        // 1 are left alone and only logged.
        for (line in lines) {
            if (line.getClientStatus() != 1) {
                sendCancel(line)
                Ln.d("fc_tmp", "hangup line: %d", line.getLineNum())
            } else {
                Ln.d("fc_tmp", "don't hangup line: %d", line.getLineNum())
            }
        }
    }

    /**
     * Runs its checks in a fixed order: provider, listening point for the current transport, local
     * address, address manager. It logs and returns false at the first check that fails, and
     * returns true only when all four pass. checkAndReinitialize uses the result to decide whether
     * to rebuild.
     */
    fun checkSanity(): Boolean {
        val provider = sipProvider
        if (provider == null) {
            Ln.w("fc_tmp", "* * * Warning: AndroidSipHandler.sanityCheck() - sipProvider is null!") // not initialized properly yet
        } else if (provider.getListeningPoint(transport) == null) {
            Ln.w("fc_tmp", "* * * Warning: AndroidSipHandler.sanityCheck() - listeningPoint is null!") // no listening point available
        } else if (!isLocalAddressValid()) {
            Ln.w("fc_tmp", "* * * Info: AndroidSipHandler.sanityCheck() - local address changed!")
        } else if (addressManager == null) {
            Ln.w("fc_tmp", "* * * Info: AndroidSipHandler.sanityCheck() - address manager == null!")
        } else {
            return true
        }
        return false
    }

    /**
     * Checks whether the SIP stack is still alive.
     */
    fun isStackAlive(): Boolean {
        // No stack means not alive, and a SIPTransactionStack reports its own isAlive. Any other
        // stack type counts as alive after a warning, so reinitialize is not blocked by it.
        if (sipStack == null) return false
        if (sipStack is SIPTransactionStack) return (sipStack as SIPTransactionStack).isAlive
        Ln.w("fc_tmp", "* * * Warning: AndroidSipHandler.isAlive() - unhandled sipStack: %s", sipStack)
        return true
    }

    /**
     * Returns true only when the address manager's local address equals the host address of the
     * currently active interface. If NetExtra finds no active address, InetAddress.getLocalHost()
     * is used instead, and a lookup failure gives false. A missing manager, or a manager without a
     * local address, also gives false, which in turn makes checkSanity fail.
     */
    fun isLocalAddressValid(): Boolean {
        if (addressManager == null) {
            Ln.d("fc_tmp", "AndroidSipHandler.isLocalAddressValid() - addressManager == null")
            return false
        }
        var activeAddress = NetExtra.getActiveAddress()
        Ln.d("fc_tmp", "AndroidSipHandler.isLocalAddressValid() - new  local address: %s == %s / username: %s", activeAddress, addressManager.getLocalAddress(), getUsername())
        if (activeAddress == null) {
            try {
                activeAddress = InetAddress.getLocalHost()
            } catch (e: UnknownHostException) {
                e.printStackTrace()
                return false
            }
            if (activeAddress == null) return false
        }

        if (addressManager.getLocalAddress() == null) return false

        if (addressManager.getLocalAddress() != activeAddress.hostAddress) {
            SipLogger.debug("isLocalAddressValid: " + addressManager.getLocalAddress() + " / " + activeAddress.hostAddress + " / " + false)
            return false
        } else {
            SipLogger.debug("isLocalAddressValid: " + addressManager.getLocalAddress() + " / " + true)
            return true
        }
    }

    fun stopNativeSession() {
        // Only stops the session; the context stays allocated and referenced (compare
        // releaseNativeAudio(true)).
        if (nativeRtpContext != null) {
            nativeRtpContext!!.stopSession()
        }
    }

    override fun onCreateSipAddressManager(localAddress: String, portmapper: String, port: Int): SipAddressManager {
        // Every address manager created through this hook, including those from
        // initAddressManager, is an AndroidSipAddressManager; the tunnel checks elsewhere in this
        // class test for that type.
        return AndroidSipAddressManager(this, localAddress, portmapper, port)
    }

    override fun onHandlePacketFragmentation(transaction: SIPClientTransaction) {
        // Reports on the EventBus; this method does nothing else with the transaction.
        SipLogger.error("Offline by packet fragmentation, CALL-ID: " + transaction.transactionId)
        EventBus.getDefault().post(SCSipPacketFragmentationEvent(transaction, this))
    }

    override fun onResponseOk(response: Response) {
        // Only a response whose CSeq method is INVITE updates userId, taken from the user part of
        // the To URI; responses to other methods leave it unchanged. A cast or header failure is
        // printed, and super.onResponseOk still runs.
        try {
            val cs = response.getHeader(CSeqHeader.NAME) as CSeqHeader
            if ("INVITE" == cs.method) {
                val to = response.getHeader(ToHeader.NAME) as ToHeader
                val sipURI = to.address.getURI() as SipURI
                userId = sipURI.user
                Ln.d("fc_tmp", "AndroidSipHandler.onResponseOk() - userid: %s", userId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onResponseOk(response)
    }

    override fun processInvite(request: Request, transaction: ServerTransaction?) {
        // super runs first, so anything that reads these fields from inside super.processInvite
        // still sees the previous call's values. The From user and display name are stored after
        // it returns.
        super.processInvite(request, transaction)
        val fromHeader = request.getHeader(FromHeader.NAME) as FromHeader
        val sipURI = fromHeader.address.getURI() as SipURI
        remoteUser = sipURI.user
        remoteDisplayName = fromHeader.address.displayName
    }

    override fun processPresenceResponse(response: Response) {
        try {
            // Since version is the constant 2, any response with a body switches presenceMode to
            // 1. The finally block makes sure super.processPresenceResponse runs even if reading
            // the content fails.
            val content: ByteArray? = response.rawContent
            Ln.d("fc_tmp", "AndroidSipHandler.processPresenceResponse() - content: %d", content?.size ?: -1)
            if (version > 1 && content != null) {
                presenceMode = 1
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            super.processPresenceResponse(response)
        }
    }

    override fun processResponse(evt: ResponseEvent) {
        // EventBus subscribers receive the response before the base class processes it.
        EventBus.getDefault().post(SCSipResponseEvent(evt, this))
        super.processResponse(evt)
    }

    override fun register(expire: Int, manual: Boolean): Boolean {
        Ln.d("fc_tmp", "AndroidSipHandler.register() - expires: %d, isPushCall: %b, isAlreadyRegistering: %b", expire, manual, isRegisterering)
        // A request with expire above 10 is dropped while another register is running, and true is
        // reported anyway. An expire of 10 or less always goes through, so a register with expire
        // 0 is never suppressed. With expire 0 or 1, the ConnectionGuard is stopped first. A dead
        // stack is only logged, and super.register is still called.
        if (expire > 10) {
            if (isRegisterering) // another register in progress -> ignore new request!
            {
                Ln.w("c2app", "* * * Warning: AndroidSipHandler.register() - another register transaction is already in progress -> ignore this one.")
                return true
            }
        }

        if (expire < 2) {
            ConnectionGuard.getInstance().stop()
        }
        if (!isStackAlive()) Ln.e("fc_err", "register - SipHandler not alive!")

        return super.register(expire, manual)
    }

    /**
     * Synchronized on the handler, so sending and recording the Call-ID happen as one step for
     * concurrent callers; the returned Call-ID is stored for containsCallId.
     */
    @Synchronized
    override fun sendTypingEvent(sid: String, receiver: String, uid: String): String {
        val callId = super.sendTypingEvent(sid, receiver, uid)
        callIds.add(callId)
        return callId
    }

    override fun setInitialized(initialized: Boolean) {
        // After the base flag is set, tunnelAddress follows the current address manager: its local
        // address when its tunnel is connected, null when not. A null manager, or one of another
        // type, leaves tunnelAddress as it was.
        super.setInitialized(initialized)
        val addrMgr = addressManager
        if (addrMgr != null && addrMgr is AndroidSipAddressManager) {
            if (addrMgr.isTunnelConnected()) {
                Ln.i("fc_tmp", "AndroidSipHandler.setInitialized() - Use Tunnel : true")
                tunnelAddress = addrMgr.getLocalAddress()
            } else tunnelAddress = null
        }
    }

    override fun setOnlineStatus(online: Boolean) {
        // A missing listener is restored from the running C2CallService before anything else.
        // Status changes after shutdown() has cleared the listener therefore still reach the
        // service's listener, or go to null if the service gives none.
        if (getSipListener() == null) {
            val service = C2CallService.instance()
            val sl = service?.sipListener
            Ln.w("fc_tmp", "* * * Warning: AndroidSipHandler.setOnlineStatus() - siplistener is null! -> resetting listener to: %s", sl)
            setSipListener(sl)
        }
        // Only a real change in status reaches super.setOnlineStatus and posts
        // SCStatusChangeEvent; repeated calls with the current value post nothing.
        if (getOnlineStatus() != online) {
            Ln.d("fc_tmp", "AndroidSipHandler.setOnlineStatus() - online: %b, listener: %s, this: %s", online, getSipListener(), this)
            super.setOnlineStatus(online)
            EventBus.getDefault().postSticky(SCStatusChangeEvent(SCEventSource.SIP, SCOnlineStatus.create(online)))
        }
    }

    override fun setSipListener(listener: SipListener?) {
        Ln.d("fc_tmp", "AndroidSipHandler.setSipListener() - cur: %s, new: %s", getSipListener(), listener)
        super.setSipListener(listener)
    }

    override fun shutdown() {
        // The tunnel is stopped before the stack shuts down, and the listener is cleared only
        // afterwards, so callbacks raised during super.shutdown() still reach it.
        val addrMgr = addressManager
        if (addrMgr != null && addrMgr is AndroidSipAddressManager) {
            addrMgr.stopTunnel()
        }
        super.shutdown()
        setSipListener(null)
    }

    /**
     * Checks the SIP state. If the check fails and autoreInitOnError is set, re-initialization is started.
     *
     * @param autoreInitOnError checks the state and then starts re-initialization (if necessary)
     * @return true if all parameters are ok, false otherwise. If false please make sure to start re-initialization.
     */
    fun checkAndReinitialize(autoreInitOnError: Boolean): Boolean {
        // With autoreInitOnError, reinitialize(false) is used, so the request is dropped if an
        // initialization is already running. The returned value is the sanity result from before
        // any re-initialization.
        val result = checkSanity()
        Ln.d("fc_tmp", "AndroidSipHandler.sanityCheck() - success: %b", result)
        if (!result && autoreInitOnError) {
            Ln.d("fc_session", "AndroidSipHandler.sanityCheck() - success: %b / %b", result, autoreInitOnError)
            reinitialize(false)
        }
        return result
    }

    /**
     * Will restart register transaction if local address is correct an no error status. Otherwise the address manager and
     * the listening point will be re-created (re-initialization).
     *
     * @param force waits for the init lock and ignores a running initialization
     */
    fun reinitialize(force: Boolean) {
        Ln.d("fc_session", "AndroidsipHandler.reinitialize(%b)", force)
        // Early exits happen before any lock is taken: a non-forced call during a running init; a
        // stack that exists but is dead; a stack not created yet, for which a register request is
        // posted on the EventBus instead; and no network.
        if (isInitializing.get() && !force) {
            Ln.w("fc_session", "* * * Warning: AndroidSipHandler.reinitialize() - init in progress -> ignore!")
            return
        }
        if (!isStackAlive() && sipStack != null) {
            Ln.w("fc_session", "* * * Warning: AndroidSipHandler.reinitialize() - SipStack not alive -> re-init not possible!")
            return
        } else if (!isStackAlive() && sipStack == null) {
            Ln.w("fc_session", "* * * Warning: AndroidSipHandler.reinitialize() - SipStack not yet initialized. Starting...")
            EventBus.getDefault().post(SCRequestSipRegisterEvent(SCEventSource.APP))
            return
        }

        if (!NetworkUtil.isConnected(C2CallSdk.context())) {
            Ln.w("fc_session", "* * * Warning: AndroidSipHandler.reinitialize() - no network available -> re-init not possible!")
            return
        }

        // Only forced calls wait here, for up to 15000 ms, for initLock to be released by a
        // running reinitialize. Non-forced calls go straight to the reinitializing check.
        if (force) initLock.waitUntilFalseSetTrue(15000L)

        // double-check since it could hav changed while waiting for init lock!
        if (reinitializing.getAndSet(true)) {
            Ln.d("fc_session", "AndroidSipHandler.reinitialize() - already processing -> ignore.")
            return
        }
        try {
            // Fast path: the address is unchanged and no error is flagged, so the existing
            // listening point is kept. A connected tunnel is restarted, and a register with expire
            // 65 is sent and waited for. Because 65 is above 10, register() skips it while another
            // register is already running.
            if (isLocalAddressValid() && !errorStatus) {
                Ln.i("fc_session", "IP Address is valid and no error status, re-register!")
                val addrMgr = addressManager
                if (addrMgr != null && addrMgr is AndroidSipAddressManager) {
                    if (addrMgr.isTunnelConnected()) {
                        Ln.i("fc_session", "AndroidSipHandler.reinitialize() - Re-connect tunnel")
                        addrMgr.restartTunnel(false)
                    }
                }

                // try register
                doRegisterTransaction = false
                // On both paths, doRegisterTransaction is set to false and reInitMode() is called
                // before register.
                reInitMode()

                register(65, false)
                Ln.i("fc_session", "AndroidSipHandler.reinitialize() - waitForRegister()...")
                waitForRegister()
                Ln.i("fc_session", "AndroidSipHandler.reinitialize() - waitForRegister()... - done.")
                // Unlike the full path below, this path sets the status online right after
                // waitForRegister, without consulting the value register returned.
                setOnlineStatus(true)
                return
            }

            // Full path: find the address to bind to, with the same getLocalHost fallback as
            // isLocalAddressValid. Returning from here still runs the finally block, which
            // releases both guards.
            var activeAddress = NetExtra.getActiveAddress()
            Ln.d("fc_session", "AndroidSipHandler.reinitialize() - new  local address: %s, username: %s", activeAddress, getUsername())
            if (activeAddress == null) {
                try {
                    activeAddress = InetAddress.getLocalHost()
                } catch (e: UnknownHostException) {
                    e.printStackTrace()
                    return
                }
            }

            if (activeAddress == null) {
                Ln.d("fc_session", "AndroidSipHandler.reinitialize() - ip address still null")
                return
            }

            // complete re-initialization
            Ln.d("fc_session", "AndroidSipHandler.reinitialize - init...")
            try {
                // initAddressManager blocks until the new manager finishes or fails its init. On
                // failure it leaves addressManager null, which ends this run with the status
                // offline.
                initAddressManager(activeAddress)
                val addrMgr = addressManager
                if (addrMgr == null) {
                    Ln.d("fc_session", "AndroidSipHandler.reinitialize() - addressManager == null, still offline")
                    setOnlineStatus(false)
                    return
                }
                // create default line(s) first
                lines = LinkedList()
                val line = createLine(this, 0)
                lines.add(line)
                SipLogger.debug("AndroidSipHandler.reinitialize() line added: $this -> $line")
                var sipProvider: SipProvider? = null
                // Only the first provider of the stack is used. Its UDP listening point is removed
                // from the provider and deleted from the stack, each step in its own catch so that
                // a failure in the first still lets the second run. A new listening point is then
                // created on the new manager's host address and SIP port.
                val it: Iterator<*> = sipStack.getSipProviders()
                val sp = if (it.hasNext()) it.next() else null
                if (sp is SipProvider) sipProvider = sp
                if (sipProvider == null) {
                    Ln.w("fc_session", "* * * Warning: AndroidSipHandler.reinitialize() - no SipProvider found!")
                    // this destroyes our session completely. Need to re-login!
                    EventBus.getDefault().post(SCRequestReloginEvent("SipHandler re-initialization failed (no SipProvider found)!"))
                    return
                } else {
                    val listener = sipProvider.getListeningPoint("udp")
                    if (listener != null) {
                        try {
                            sipProvider.removeListeningPoint(listener)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        try {
                            sipStack.deleteListeningPoint(listener)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    Ln.d("fc_session", "AndroidSipHandler.reinitialize() - createListeningPoint: %s:%d", addrMgr.getHostAddress(), addrMgr.getLocalSipPort())
                    // Any exception from here to setInitialized lands in the catch below, which
                    // sets the status offline and returns.
                    val lp = sipStack.createListeningPoint(addrMgr.getHostAddress(), addrMgr.getLocalSipPort(), "udp")
                    sipProvider.addListeningPoint(lp)
                    Ln.d("fc_session", "AndroidSipHandler.reinitialize() - found SipProvider: %s, set ListeningPoint: %s, address: %s, port: %d", sipProvider, lp, lp.getIPAddress(), lp.port)

                    // DEBUG:
                    var providers: Iterator<*> = sipStack.getSipProviders()
                    while (providers.hasNext()) {
                        val provider = providers.next() as? SipProvider ?: continue
                        val providerLp = provider.getListeningPoint("udp")
                        Ln.d("fc_session", "AndroidSipHandler.reinitialize() - provider: %s, ListeningPoint: %s", provider, providerLp)
                    }
                }

                Ln.d("fc_session", "AndroidSipHandler.reinitialize() - set initialized 'true'")
                // setInitialized also refreshes tunnelAddress from the new manager.
                setInitialized(true)
            } catch (e: Exception) {
                Ln.e("fc_session", "AndroidSipHandler.reinitialize(): " + e.message)
                e.printStackTrace()
                setOnlineStatus(false)
                return
            }

            val success: Boolean
            try {
                doRegisterTransaction = false
                reInitMode()
                // The full path registers with expire 360, then checks both the register result
                // and isInitialized after waiting. If either is false, or anything throws, an
                // SCRequestReloginEvent asks for a fresh login.
                success = register(360, false)

                Ln.i("fc_session", "AndroidSipHandler.reinitialize() - waitForRegister()...")
                waitForRegister()
                Ln.i("fc_session", "AndroidSipHandler.reinitialize() - waitForRegister()... - done.")
                val initOk = isInitialized
                if (initOk) setOnlineStatus(true)

                Ln.i("fc_session", "AndroidSipHandler.reinitialize() - register success: %b, initialized: %b", success, initOk)
                if (!success || !initOk) {
                    EventBus.getDefault().post(SCRequestReloginEvent("SipHandler re-initialization failed!"))
                }
            } catch (e: Exception) {
                Ln.d("fc_session", "AndroidSipHandler.reinitialize() - register failed -> try to re-login...")
                // this destroyes our session completely. Need to re-login!
                EventBus.getDefault().post(SCRequestReloginEvent("SipHandler re-initialization failed!"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs on every exit, including early returns inside the try, so both guards are
            // released. initLock is cleared even by non-forced runs that never waited on it.
            reinitializing.set(false)
            initLock.setValue(false)
            Ln.d("fc_session", "AndroidSipHandler.reinitialize - init... - done")
        }
    }

    fun containsCallId(callid: String): Boolean {
        // Checks membership in the set filled by sendTypingEvent.
        return callIds.contains(callid)
    }

    /**
     * Stops the old manager's tunnel first, then starts the new manager on its own thread and
     * blocks on waitForInit(30). On success the new manager is swapped in. On failure its tunnel
     * is stopped and addressManager becomes null, so the old manager is not restored.
     * tunnelAddress ends as the given IP when the resulting manager has a connected tunnel, and
     * null otherwise.
     */
    private fun initAddressManager(localAddress: InetAddress) {
        val ipAddress = localAddress.hostAddress
        val oldAddressManager = addressManager
        if (oldAddressManager != null && oldAddressManager is AndroidSipAddressManager) {
            oldAddressManager.stopTunnel()
        }
        Ln.d("fc_session", "AndroidSipHandler.reinitializeAddressManager() - old addressManager: %s", addressManager)
        val portmapperAddr: String = getPortmapper()
        val port: Int = getPortmapperPort()
        val manager = onCreateSipAddressManager(ipAddress, portmapperAddr, port)
        Ln.d("fc_session", "AndroidSipHandler.reinitializeAddressManager() - run new AddressManager...")
        Thread(manager).start()
        val addressManagerOk = manager.waitForInit(30)
        if (addressManagerOk) {
            Ln.d("fc_session", "AndroidSipHandler.reinitializeAddressManager() - run new AddressManager... done.")
            Ln.d("fc_session", "AndroidSipHandler.reinitializeAddressManager() - old: %s", addressManager)
            Ln.d("fc_session", "AndroidSipHandler.reinitializeAddressManager() - new: %s", manager)
            addressManager = manager
        } else {
            if (manager is AndroidSipAddressManager) {
                manager.stopTunnel()
            }
            Ln.d("fc_session", "AndroidSipHandler.reinitializeAddressManager() - run new AddressManager... done.")
            Ln.d("fc_session", "AndroidSipHandler.reinitializeAddressManager() - Failed to initialize new address manager")
            addressManager = null
        }
        val addrMgr = addressManager
        tunnelAddress = if (addrMgr != null && addrMgr is AndroidSipAddressManager && addrMgr.isTunnelConnected()) {
            ipAddress
        } else null
    }

    /**
     * X-Affiliate carries the name and domain joined by #: name alpha and domain beta give
     * alpha#beta. If either is empty, an IllegalStateException is thrown and reaches every caller
     * of addCommonHeaders.
     */
    @Throws(ParseException::class)
    private fun addAffiliateHeader(request: Request) {
        val affiliateId = AffiliateManager.getInstance().getAffiliateName()
        val domain = AffiliateManager.getInstance().getAffiliateDomain()

        if (StringUtil2.isEmpty(affiliateId) || StringUtil2.isEmpty(domain)) {
            throw IllegalStateException(String.format("Affilitate is not correctly initialized: AffiliateID: %s, AppId: %s", affiliateId, domain))
        }

        val affiliate = String.format("%s#%s", affiliateId, domain)

        request.addHeader(headerFactory.createHeader("X-Affiliate", affiliate))
    }

    /**
     * Walks the requested formats in their given order and returns the first one present in
     * getCodecs(), so the remote's order decides: requested [18, 0] with both supported picks 18.
     * Returns null when none match; a non-numeric format throws NumberFormatException to the
     * caller.
     */
    fun selectCodec(requestedCodes: Iterable<String>): CodecType? {
        val supported = getCodecs()
        Ln.d("fc_tmp", "--------Supported: %s", Arrays.toString(supported))
        Ln.d("fc_tmp", "--------Requested: ")
        for (fmt in requestedCodes) {
            val cd = fmt.toInt()
            Ln.d("fc_tmp", "--------%d", cd)
            for (codec in supported) {
                if (codec == cd) {
                    Ln.d("fc_tmp", "-------- Codec: %d", codec)
                    return CodecType.fromPayloadType(codec)
                }
            }
        }
        return null
    }

    /**
     * Per-call line that turns the SDP in requests, session-progress messages and responses into a
     * running audio session. Each entry point parses the SDP, calls setupRtpSession and sets the
     * payload type. It then starts either the handler's shared native context or Java capture and
     * play threads in lineThreads. earlyAudioHash links createEarlyMediaAudio to
     * createAudio(response), so an early-media session can be kept for the answered call.
     */
    inner class AndroidLine(sipHandler: SipHandler, lineNum: Int) : SipHandler.Line(sipHandler, lineNum) {
        private var dtmfSender: ToneEventTimer? = null
        /**
         * Call-ID plus the video and group-call flags of the session set up by
         * createEarlyMediaAudio; compared in canRecycleEarlyAudioSession.
         */
        private var earlyAudioHash: String? = null

        override fun createAudio(request: Request) {
            Ln.d("fc_tmp", "createAudio(request")
            SipLogger.debug("Create Audio")

            // If createAudioForSessionProgress already started muted capture and play, this only
            // unmutes whichever of them is set; nothing is parsed or bound again. On the native
            // path, the session started for session progress keeps running as it is.
            if (sessionProgressActive) {
                SipLogger.debug("Session already active, switching Audio ON!")
                if (capture != null) capture!!.setSilence(false)
                if (play != null) play!!.setSilence(false)
                return
            }

            val sdpFactory = SdpFactory.getInstance()
            try {
                val content = request.rawContent
                val sd = sdpFactory.createSessionDescription(String(content))
                // setupRtpSession runs before the remote address and codec are read. It binds the
                // local port on the Java path, or replaces the native context.
                setupRtpSession(sd, rtpPort)

                val desc = getFirstMediaDescription(sd)
                val inetAddr = resolveRemoteAddress(sd, request)
                val inetPort = desc.media.mediaPort
                SipLogger.debug("RTP Receiver Address : $inetAddr:$inetPort")
                @Suppress("UNCHECKED_CAST")
                val codecs = desc.media.getMediaFormats(true) as? Iterable<String>
                // The codec is negotiated with selectCodec against the SDK list, while the other
                // entry points take the first offered format. With no match, the payload type is
                // left unchanged.
                val codec = if (codecs != null) selectCodec(codecs) else null
                val codecNumber = if (codec != null) codec.toString() else "No Codec"
                SipLogger.debug("Media Codec : $codecNumber")
                val type = codec?.payloadType
                if (type != null) {
                    setPayloadType(type)
                }

                val audioControl = AudioControl()
                audioControl.setMinLevel(.5f)
                if (NativeRtpManager.isNativeRtpAvailable()) {
                    nativeRtpContext?.startSession(false, false)
                } else {
                    // A capture object waiting in captureObject is used once and then cleared, so
                    // the next call creates a new one through CaptureFactory.
                    if (captureObject != null) {
                        Ln.d("fc_tmp", "------- reusing audio object")
                        capture = captureObject
                        captureObject = null
                        capture.setRtpSession(rtpSession)
                    } else capture = CaptureFactory.createCapture(rtpSession)
                    Thread(lineThreads, capture).start()
                    play = PlayFactory.createPlay(rtpSession)
                    Thread(lineThreads, play).start()
                    rtpSession.startSession()
                }
            } catch (e: Exception) {
                SipLogger.error("createAudio", e)
            }
        }

        /**
         * Starts media for a session-progress message with capture and play muted, then sets
         * sessionProgressActive so the next createAudio(request) only unmutes them. On the native
         * path, the UDP tunnel socket is handed to the context before the session starts, if the
         * tunnel is connected. The payload type is the first offered format.
         */
        override fun createAudioForSessionProgress(request: Request) {
            Ln.d("fc_tmp", "createAudioForSessionProgress()")
            SipLogger.debug("Create Audio for SessionProgress")

            val sdpFactory = SdpFactory.getInstance()
            try {
                val content = request.rawContent
                val sd = sdpFactory.createSessionDescription(String(content))
                setupRtpSession(sd, rtpPort)

                val desc = getFirstMediaDescription(sd)
                val inetAddr = resolveRemoteAddress(sd, request)
                val inetPort = desc.media.mediaPort
                SipLogger.debug("RTP Receiver Address : $inetAddr:$inetPort")
                val codec = desc.media.getMediaFormats(true).elementAt(0) as String
                SipLogger.debug("Media Codec : $codec")
                setPayloadType(codec.toInt())
                val audioControl = AudioControl()
                audioControl.setMinLevel(.5f)
                if (NativeRtpManager.isNativeRtpAvailable()) {
                    val tunnel = AndroidUDPTunnelConnection.instance()
                    if (tunnel != null && tunnel.isConnected) {
                        SipLogger.debug("Setting RTP Tunnel Socket")
                        nativeRtpContext?.setRtpTunnel(tunnel.getSocket())
                    }
                    nativeRtpContext?.startSession(false, false)
                } else {
                    capture = CaptureFactory.createCapture(rtpSession)
                    capture!!.setSilence(true)
                    Thread(lineThreads, capture).start()
                    play = PlayFactory.createPlay(rtpSession)
                    play!!.setSilence(true)
                    Thread(lineThreads, play).start()
                    rtpSession.startSession()
                }
                // Reached only if nothing above threw. On failure the flag stays as it was, and
                // the later createAudio(request) does a full setup.
                sessionProgressActive = true
            } catch (e: Exception) {
                SipLogger.error("createAudio", e)
            }
        }

        /**
         * Early media from a response: a running session is shut down without full release, the
         * early Call-ID hash is stored, and a new session is built from the response SDP. A
         * response without a body is ignored before anything is stopped.
         */
        override fun createEarlyMediaAudio(response: Response) {
            Ln.d("fc_tmp", "createEalyMediaAudio")
            SipLogger.debug("Create createEarlyMediaAudio")

            val sdpFactory = SdpFactory.getInstance()
            try {
                val content = response.rawContent
                if (content == null) {
                    SipLogger.debug("No SDP Information!")
                    return
                }
                if (NativeRtpManager.isNativeRtpAvailable() || rtpSession != null) {
                    SipLogger.debug("Restarting RTP Session with new parameters!")
                    shutdownAudio(false)
                }
                // Recorded before the SDP is parsed, so earlyAudioHash names this Call-ID even if
                // the SDP then fails to parse.
                setCurrentEarlySessionConfig(response)
                val sd = sdpFactory.createSessionDescription(String(content))

                val desc = getFirstMediaDescription(sd)
                val inetAddr = resolveRemoteAddress(sd, response)
                val inetPort = desc.media.mediaPort
                SipLogger.debug("RTP Receiver Address : $inetAddr:$inetPort")
                val codec = desc.media.getMediaFormats(true).elementAt(0) as String
                SipLogger.debug("Media Codec : $codec")
                setupRtpSession(sd, rtpPort)
                setPayloadType(codec.toInt())

                if (NativeRtpManager.isNativeRtpAvailable()) {
                    SipLogger.debug("String native RTP Session...")
                    nativeRtpContext?.startSession(false, false)
                    SipLogger.debug("String native RTP Session... - done")
                } else {
                    // Here the RTP session is started before the capture and play threads are.
                    rtpSession.startSession()
                    val audioControl = AudioControl()
                    audioControl.setMinLevel(.5f)
                    capture = CaptureFactory.createCapture(rtpSession)
                    Thread(lineThreads, capture).start()
                    if (playerObject != null) {
                        play = playerObject
                        playerObject.setRtpSession(rtpSession)
                        Ln.d("fc_tmp", "------- reusing audio object")
                    } else play = PlayFactory.createPlay(rtpSession)
                    Thread(lineThreads, play).start()
                }
            } catch (e: Exception) {
                SipLogger.error("createAudio", e)
            }
        }

        override fun createPreInviteAudio() {
            SipLogger.debug("Create Player before Invite!")
        }

        /**
         * Prefers the external RTP port reported by the address manager. A missing manager, a port
         * of 0 or any exception falls back to the base class port.
         */
        override fun getAudioPort(): Int {
            try {
                if (this@AndroidSipHandler.addressManager == null) return super.getAudioPort()
                val result: Int = this@AndroidSipHandler.addressManager.getExternalRtpPort()
                if (result == 0) return super.getAudioPort()
                return result
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return super.getAudioPort()
        }

        override fun natCheck(localIp: String?, localPort: Int) {
            // Skips the check only when no local IP is given, native RTP is off and a Java session
            // already exists. Otherwise the NAT port for rtpPort is looked up under
            // audioSemaphore, the same lock held while RTP sessions are set up.
            if (localIp == null && !NativeRtpManager.isNativeRtpAvailable() && rtpSession != null) return
            synchronized(audioSemaphore) {
                rtpNatPort = this@AndroidSipHandler.addressManager.natCheck(rtpPort)
            }
        }

        /**
         * Synchronized on the line, so tones from different threads are handed over one at a time.
         */
        @Synchronized
        override fun sendDTMFTone(tone: Int) {
            Ln.d("fc_tmp", "AndroidLine.sendDTMFTone() - tone: %d", tone)
            if (NativeRtpManager.isNativeRtpAvailable()) {
                sendNativeDtmfTone(tone)
            } else {
                super.sendDTMFTone(tone)
            }
        }

        /**
         * The Java path delegates fully. The native path stops the session, destroying the context
         * and port mapping only when full is true, then switches the speakerphone off.
         * Speakerphone errors are logged, not thrown.
         */
        override fun shutdownAudio(full: Boolean) {
            if (!NativeRtpManager.isNativeRtpAvailable()) {
                super.shutdownAudio(full)
                return
            }

            releaseNativeAudio(full)
            try {
                AudioUtil2.setSpeakerphone(C2CallSdk.instance().context, false)
            } catch (t: Throwable) {
                Ln.e("fc_sip", "shutdownAudio", t)
            }
        }

        /**
         * A tone is queued onto the running ToneEventTimer when that timer accepts it. If there is
         * no timer, or addToneEvent returns false, a new timer on a new thread takes this tone,
         * together with the line's telephone-event payload type.
         */
        private fun sendNativeDtmfTone(tone: Int) {
            Ln.d("fc_tmp", "AndroidSipHandler.sendNativeDTMFTone() - %d", tone)
            if (nativeRtpContext == null) return
            val teleEvent = telephoneEvent
            Ln.d("fc_tmp", "sendNativeDTMFTone.AndroidLine() - telephone-event: %d", teleEvent)
            if (dtmfSender == null || !dtmfSender!!.addToneEvent(tone, teleEvent)) {
                dtmfSender = ToneEventTimer(nativeRtpContext, tone, teleEvent, 500L)
                Thread(dtmfSender).start()
            }
        }

        /**
         * Takes the media-level connection address if the first m-line has one, otherwise the
         * session-level one. If a Via header's host equals that address and carries a received
         * parameter, the received value wins: c= address A with Via host A;received=B yields B.
         * Only the first such Via is used.
         */
        @Throws(SdpException::class)
        private fun resolveRemoteAddress(sd: SessionDescription, message: Message): String? {
            val desc = getFirstMediaDescription(sd)
            var remoteAddress: String? = if (desc.getConnection() != null) {
                desc.getConnection().address
            } else {
                sd.connection.address
            }
            if (message.getHeaders("Via") != null) {
                val viaHeaders = message.getHeaders("Via")
                while (viaHeaders.hasNext()) {
                    val viaHeader = viaHeaders.next() as ViaHeader
                    if (remoteAddress == viaHeader.host) {
                        if (viaHeader.received != null) {
                            SipLogger.debug("Found Via : $viaHeader")
                            remoteAddress = viaHeader.received
                            break
                        }
                    }
                }
            }
            return remoteAddress
        }

        /**
         * Routes to the native context when native RTP is available (doing nothing if the context
         * is null), otherwise to the Java rtpSession.
         */
        private fun setPayloadType(payloadType: Int) {
            if (NativeRtpManager.isNativeRtpAvailable()) nativeRtpContext?.setPayloadType(payloadType) else rtpSession.setPayloadType(payloadType)
        }

        /**
         * Throws IllegalStateException for SDP without m-lines; every caller catches it in its
         * general Exception handler.
         */
        @Throws(SdpException::class)
        private fun getFirstMediaDescription(sd: SessionDescription): MediaDescription {
            val descriptions: Vector<*> = sd.getMediaDescriptions(false)
            if (descriptions.isEmpty()) throw IllegalStateException()
            return descriptions.elementAt(0) as MediaDescription
        }

        /**
         * A group call is marked by a non-null GroupCall entry in the application data of the
         * INVITE client transaction, when that data is a HashMap; any other data counts as no
         * group call.
         */
        private fun hasGroupCall(): Boolean {
            val h = inviteClientTransaction.applicationData
            if (h is HashMap<*, *> && h.get("GroupCall") != null) return true
            return false
        }

        /**
         * Builds the native session. The previous context is stopped and destroyed, and a new one
         * is created and stored. Option 1 is set from experimentalAudio, and init binds the
         * context to the manager's host address and packetPort with the CPU capabilities. A
         * non-zero init result throws. Then the maximum remote resolution is applied, a video
         * handler is registered when the SDP has a video m-line, and each audio peer is added.
         */
        @Throws(IOException::class)
        private fun releaseNativeAudio2(sd: SessionDescription, packetPort: Int) {
            Ln.d("fc_tmp", "AndroidSipHandler.initNativeRtpsession() - experimental audio: %b, port: %s", experimentalAudio, packetPort)
            synchronized(audioSemaphore) {
                val previous = nativeRtpContext
                if (previous != null) {
                    previous.stopSession()
                    previous.destroy()
                }
                val context = NativeRtpContext()
                nativeRtpContext = context

                if (experimentalAudio) {
                    Ln.d("fc_tmp", "AndroidSipHandler.setIntOption1() - experimental audio: %b, port: %s", experimentalAudio, packetPort)
                    context.setIntOption1(2, 1)
                } else {
                    Ln.d("fc_tmp", "AndroidSipHandler.setIntOption1() - experimental audio: %b, port: %s", experimentalAudio, packetPort)
                    context.setIntOption1(2, 0)
                }
                val neonFlag = CpuCapability.getNeonFlag()
                val caps = CpuCapability.getLevel()
                val result = context.init(this@AndroidSipHandler.addressManager.getHostAddress(), packetPort, caps, neonFlag)
                if (result != 0) {
                    Ln.x("fc_error", "* * * Error: initNativeRtpSession() - error: %d", result)
                    throw IllegalStateException("NativeRtpContext was not correctly  initialibed")
                } else {
                    Ln.d("fc_tmp", "AndroidSipHandler.initNativeRtpSession() - hostAdress: %s, port: %d / aecType: $neonFlag", this@AndroidSipHandler.addressManager.getHostAddress(), packetPort)
                }
                // The resolution is read at each setup, so changes in the video quality handler
                // apply from the next setup on.
                val maxRes = C2CallSdk.videoQualityHandler().getMaxRemoteResolution(C2CallSdk.context())
                context.setIntOption2(0, maxRes.width, maxRes.height)
                try {
                    if (hasVideoMedia(sd)) {
                        NativeRtpEventHandler.instance().addListener(NativeRtpVideoHandler(rtpSession, context))
                    } else {
                        Ln.d("c2app", "AndroidLine.initNativeRtpSession() - Not video call")
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    Ln.w("c2app", "* * * Warning: AndroidLine.initNativeRtpSession() - no video available")
                }
                val peers = extractPeers(sd)
                SipLogger.d("AndroidSipHandler.initNativeRtpSession() - peers: %d", peers.size)
                for (peer in peers) {
                    SipLogger.d("AndroidSipHandler.initNativeRtpSession() - adding peer: %s:%d", peer.address, peer.port)
                    if (nativeRtpContext != null) nativeRtpContext!!.addRtpPeer(peer.address, peer.port)
                }
            }
        }

        @Throws(IOException::class)
        private fun setupRtpSession(sd: SessionDescription, packetPort: Int) {
            // The native path replaces the context and returns. The Java path binds a new
            // LegacyRtpSession on packetPort with retries, registers this line as its session
            // listener and passes it the SDP; it throws IOException when every bind fails. Both
            // paths run under audioSemaphore.
            if (NativeRtpManager.isNativeRtpAvailable()) {
                releaseNativeAudio2(sd, packetPort)
                return
            }
            synchronized(audioSemaphore) {
                val hport = packetPort
                if (!bindRtpSession(hport)) throw IOException()
                rtpSession.addSessionListener(this)
                rtpSession.setSdp(sd)
            }
        }

        /**
         * The hash uses false for both video and group call, so createAudio(response) can reuse
         * the early session only for a plain audio call with the same Call-ID.
         */
        private fun setCurrentEarlySessionConfig(response: Response) {
            val header = response.getHeader("Call-ID") as CallID
            val callId = header.callId
            earlyAudioHash = buildEarlyAudioHash(callId, false, false)
            Ln.d("fc_tmp", "AndroidLine.setCurrentEarlySessionConfig() - currentEarlyAudioHash: %s", earlyAudioHash)
        }

        /**
         * Test-call variant: capture sends startMessage and endMessage instead of microphone
         * input, and the player is cast to PlayTestCall and linked to that capture. If PlayFactory
         * returns any other player, the cast throws and the catch logs it.
         */
        override fun createAudio(request: Request, startMessage: InputStream, endMessage: InputStream) {
            Ln.d("fc_tmp", "createAudio(request, startMessage, endMessage")
            SipLogger.debug("Create Audio")
            val sdpFactory = SdpFactory.getInstance()
            try {
                val content = request.rawContent
                val sd = sdpFactory.createSessionDescription(String(content))
                setupRtpSession(sd, rtpPort)
                val desc = getFirstMediaDescription(sd)
                val inetAddr = resolveRemoteAddress(sd, request)
                val inetPort = desc.media.mediaPort
                SipLogger.debug("RTP Receiver Address : $inetAddr:$inetPort")
                val codec = desc.media.getMediaFormats(true).elementAt(0) as String
                SipLogger.debug("Media Codec : $codec")
                setPayloadType(codec.toInt())
                if (NativeRtpManager.isNativeRtpAvailable()) {
                    nativeRtpContext?.startSession(false, false)
                } else {
                    capture = CaptureTestCall(rtpSession, startMessage, endMessage)
                    Thread(lineThreads, capture).start()
                    play = PlayFactory.createPlay(rtpSession)
                    val tc = play as PlayTestCall
                    tc.setCaptureTestCall(capture as CaptureTestCall)
                    Thread(lineThreads, play).start()
                    rtpSession.startSession()
                }
            } catch (e: Exception) {
                SipLogger.error("createAudio", e)
            }
        }

        /**
         * True as soon as any m-line has media type video; a null SDP or an SdpException gives
         * false.
         */
        private fun hasVideoMedia(sd: SessionDescription?): Boolean {
            if (sd == null) return false
            try {
                val mediaDescriptions: Vector<*> = sd.getMediaDescriptions(true)
                for (i in mediaDescriptions.indices) {
                    val md = mediaDescriptions.elementAt(i) as MediaDescription
                    if (md.media.mediaType == "video") return true
                }
            } catch (e: SdpException) {
                SipLogger.error("hasVideo", e)
            }
            return false
        }

        /**
         * Gives one PeerAddress per audio m-line that has an address, taking the media-level c=
         * first and the session-level c= second; m-lines with neither are skipped. Two audio
         * m-lines on ports 4000 and 4002 under one session-level address give two peers with that
         * address.
         */
        private fun extractPeers(sd: SessionDescription?): ArrayList<PeerAddress> {
            val result = ArrayList<PeerAddress>()
            if (sd == null) return result
            try {
                val mediaDescriptions: Vector<*> = sd.getMediaDescriptions(true)
                for (i in mediaDescriptions.indices) {
                    val md = mediaDescriptions.elementAt(i) as MediaDescription
                    if (md.media.mediaType == "audio") {
                        var address: String? = null
                        if (md.getConnection() != null) address = md.getConnection().address else if (sd.connection != null) address = sd.connection.address
                        if (address != null) {
                            result.add(PeerAddress(address, md.media.mediaPort))
                        }
                    }
                }
            } catch (e: SdpException) {
                SipLogger.error("setSDP", e)
            }
            return result
        }

        /**
         * Tries up to 10 times to bind a LegacyRtpSession on hport, sleeping 100 ms after each
         * BindException, so a busy port takes about a second before false is returned. The printed
         * count goes down: the first failure reports 9 left. Other exceptions are not caught here.
         */
        @Throws(IOException::class)
        private fun bindRtpSession(hport: Int): Boolean {
            for (i in 0..9) {
                try {
                    rtpSession = LegacyRtpSession(this@AndroidSipHandler.addressManager.getHostAddress(), hport)
                    return true
                } catch (e: BindException) {
                    val out = "Binding port " + hport + " failed. " + (10 - i - 1) + " left..."
                    println(out)
                    e.printStackTrace()

                    // wait
                    try {
                        Thread.sleep(100)
                    } catch (e1: InterruptedException) {
                        e1.printStackTrace()
                    }
                }
            }
            return false
        }

        /**
         * Call-ID abc with no video and no group call gives abc:false:false.
         */
        private fun buildEarlyAudioHash(callId: String, isVideo: Boolean, hasGroupCall: Boolean): String {
            return callId + ":" + isVideo + ":" + hasGroupCall
        }

        /**
         * Recomputes the hash from the final response, with the line's real useVideo and
         * group-call state; any difference from the early hash means a new session is built.
         */
        private fun canRecycleEarlyAudioSession(response: Response): Boolean {
            val header = response.getHeader("Call-ID") as CallID
            val callId = header.callId
            val currentAudioHash = buildEarlyAudioHash(callId, useVideo, hasGroupCall())
            Ln.d("fc_tmp", "AndroidLine.canRecycleEarlyAudioSession() - early: %s, current: %s", earlyAudioHash, currentAudioHash)
            return (currentAudioHash == earlyAudioHash)
        }

        /**
         * Final answer: if the early-media session matches, only the native buffers are cleared
         * and the running session is kept. Otherwise any session is shut down without full release
         * and rebuilt from this SDP. Only this path passes useVideo and the group-call flag to the
         * native session, and on the Java path starts video or group video.
         */
        override fun createAudio(response: Response) {
            Ln.d("fc_tmp", "createAudio(response)")
            SipLogger.debug("Create Audio")

            val sdpFactory = SdpFactory.getInstance()
            try {
                val content = response.rawContent
                if (content == null) {
                    SipLogger.debug("No SDP Information!")
                    return
                }

                val recycleEarlyAudioSession = canRecycleEarlyAudioSession(response)
                Ln.d("fc_tmp", "AndroidLine.createAudio() - recycleEarlyAudioSession: %b", recycleEarlyAudioSession)
                if (recycleEarlyAudioSession) {
                    Ln.d("fc_tmp", "AndroidLine.createAudio() - clear native rtp buffers... - context: %s", nativeRtpContext)
                    // If nativeRtpContext is null this call does nothing, and the early session
                    // continues untouched.
                    nativeRtpContext?.clearBuffers()
                    Ln.d("fc_tmp", "AndroidLine.createAudio() - clear native rtp buffers... - done")
                    return
                }
                if (NativeRtpManager.isNativeRtpAvailable() || rtpSession != null) {
                    SipLogger.debug("Restarting RTP Session with new parameters!")
                    shutdownAudio(false)
                    Ln.d("fc_tmp", "session is null: %b", rtpSession == null)
                }
                val sd = sdpFactory.createSessionDescription(String(content))

                val desc = getFirstMediaDescription(sd)
                val inetAddr = resolveRemoteAddress(sd, response)
                val inetPort = desc.media.mediaPort
                SipLogger.debug("RTP Receiver Address : $inetAddr:$inetPort")
                val codec = desc.media.getMediaFormats(true).elementAt(0) as String
                SipLogger.debug("Media Codec : $codec")
                setupRtpSession(sd, rtpPort)
                setPayloadType(codec.toInt())

                if (NativeRtpManager.isNativeRtpAvailable()) {
                    nativeRtpContext?.startSession(useVideo, hasGroupCall())
                } else {
                    rtpSession.startSession()
                    val audioControl = AudioControl()
                    audioControl.setMinLevel(.5f)
                    // The reusable capture and player objects are each used once and cleared, then
                    // bound to the new rtpSession.
                    val reusableCapture = captureObject
                    if (reusableCapture != null) {
                        capture = reusableCapture
                        captureObject = null
                        reusableCapture.setRtpSession(rtpSession)
                        Ln.d("fc_tmp", "------- reusing audio object")
                    } else capture = CaptureFactory.createCapture(rtpSession)
                    Thread(lineThreads, capture).start()
                    val reusablePlay = playerObject
                    if (reusablePlay != null) {
                        play = reusablePlay
                        playerObject = null
                        reusablePlay.setRtpSession(rtpSession)
                        Ln.d("fc_tmp", "------- reusing audio object")
                    } else play = PlayFactory.createPlay(rtpSession)
                    Thread(lineThreads, play).start()
                    if (useVideo && !hasGroupCall()) rtpSession.startVideo()
                    if (useVideo && hasGroupCall()) rtpSession.startGroupVideo()
                }
            } catch (e: Exception) {
                SipLogger.error("createAudio", e)
            }
        }

        /**
         * Stops the native session. With destroy, it also deletes the port mapping and destroys
         * and clears the context, so the next setupRtpSession starts from nothing. Exceptions are
         * logged and not rethrown.
         */
        fun releaseNativeAudio(destroy: Boolean) {
            val timer = Timer()
            timer.schedule(ShutdownTimerTask(), 6000)
            try {
                try {
                    nativeRtpContext?.stopSession()
                    if (destroy) {
                        deletePortMapping()
                        nativeRtpContext?.destroy()
                        nativeRtpContext = null
                    }
                } catch (ex: Exception) {
                    Ln.e("fc_sip", "nativeShutdownAudio: " + ex.message)
                    ex.printStackTrace()
                }
            } finally {
                timer.cancel()
            }
        }
    }

    private class ShutdownTimerTask : TimerTask() {
        override fun run() {}
    }

    companion object {
        /**
         * Returned by getXVersion and compared in processPresenceResponse.
         */
        val version = 2
        /**
         * Starts at 2 and is switched to 1 by processPresenceResponse; Java reads it through a
         * static getter, and only this class can write it.
         */
        @get:JvmStatic
        var presenceMode = 2
            private set
        private var experimentalAudio = true
        /**
         * Read by releaseNativeAudio2 when a native context is created, so a change applies from
         * the next RTP setup on.
         */
        @JvmStatic
		public fun setExperimentalAudio(experimentalAudio: Boolean) {
            AndroidSipHandler.Companion.experimentalAudio = experimentalAudio
        }

        /**
         * Preference order of the SDK's codecs: getCodecs turns it into payload types, and
         * selectCodec and getResponseCodecs match offers against it.
         */
        private var codecs = arrayOf(CodecType.Speex, CodecType.GSM610, CodecType.G729b, CodecType.ULaw, CodecType.ALaw, CodecType.TelephoneEvent)
        /**
         * A null array is ignored. The array is stored as given, so later changes the caller makes
         * to it change the codecs every handler offers.
         */
        @JvmStatic
		public fun setCodecs(codecArray: Array<CodecType>?) {
            if (codecArray != null) {
                codecs = codecArray
                SipLogger.debug("Set Codecs: " + Arrays.toString(codecArray))
            }
        }
    }
}
