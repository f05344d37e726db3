/*
 * Connects the native RTP engine's event callbacks to the SDK's video call screens, camera and
 * quality handling. Integer events from the engine start or stop capture, open the call screen,
 * tear the handler down or report RTP progress. String events carry local and remote status text,
 * which is parsed into SCVideoCallStatus objects, passed to the quality handler and copied into a
 * CameraSettings.State that is then applied. Most media work goes to the video slave, which is
 * looked up from VideoCallManager on every access. The companion's runningInstance holds the
 * active handler: capture start and the show methods set it, and capture stop and dispose clear
 * it.
 */
package com.belmevia.sdk.pub.video

import android.content.Context
import android.media.AudioManager
import android.os.Build

import com.telnevex.rtpv2.RTPPacket
import com.telnevex.rtpv2.RTPSession
import com.telnevex.sip.audio.Capture
import com.belmevia.lib.android.nativertp.core.INativeRtpEventListener
import com.belmevia.lib.android.nativertp.core.NativeRtpContext
import com.belmevia.lib.android.nativertp.core.NativeRtpEventHandler
import com.belmevia.lib.android.nativevideo.core.FrameInfo
import com.belmevia.lib.android.nativevideo.core.NativeVideoContext
import com.belmevia.lib.androidlog.Ln
import com.belmevia.lib.video.VStream
import com.belmevia.lib.video.VideoFrame
import com.belmevia.lib.video.VideoHandler
import com.belmevia.lib.video.VideoHandlerDelegate
import com.belmevia.lib.xml.VStat
import com.belmevia.sdk.R
import com.belmevia.sdk.lib.common.ScaleMode
import com.belmevia.sdk.lib.util.camerastate.CameraSettings
import com.belmevia.sdk.lib.util.camera.GlobalCam
import com.belmevia.sdk.lib.util.device.AudioUtil2
import com.belmevia.sdk.lib.util.device.DeviceExtra
import com.belmevia.sdk.lib.util.device.StringUtil2
import com.belmevia.sdk.lib.util.device.WakeLockManager
import com.belmevia.sdk.lib.util.device.MemoryUtil
import com.belmevia.sdk.call.events.CallStateObservable
import com.belmevia.sdk.sip.AndroidSipHandler
import com.belmevia.sdk.sip.SipMediator
import com.belmevia.sdk.video.VideoCallManager
import com.belmevia.sdk.pub.common.SCBroadcast
import com.belmevia.sdk.pub.common.SCResolution
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.core.SCProfileHandler
import com.belmevia.sdk.pub.core.StartType
import com.belmevia.sdk.pub.db.data.SCFriendData
import com.belmevia.sdk.pub.eventbus.SCEventCallback
import com.belmevia.sdk.pub.eventbus.SCThreadMode
import com.belmevia.sdk.pub.eventbus.events.SCVideoCallProgressEvent
import com.belmevia.sdk.pub.eventbus.events.SCVideoQualityChangeEvent
import com.belmevia.sdk.pub.facade.SCCoreFacade
import com.belmevia.sdk.pub.util.SCResourceUtil
import com.belmevia.sdk.thirdparty.eventbus.EventBus

import java.lang.ref.WeakReference

/**
 * A null session makes hangUp only set the flag. A null context makes getContextId return -1 and
 * isInitialized return false.
 */
class NativeRtpVideoHandler(session: RTPSession?, private val _rtpContext: NativeRtpContext?) : VideoHandler, INativeRtpEventListener, NativeRtpContext.IStateListener {

    private var _groupCallInfos: Map<Long, SCGroupCallStreamInfo>? = null
    /**
     * -1 means the own SSRC is not yet known. updateOwnSsrc only searches while the value is
     * negative, so once it is found it is never looked up again.
     */
    private var _ownSsrc: Long = -1
    /**
     * Running sum of the received frame rates from local status reports. startVideoCapture resets
     * it to zero.
     */
    private var _receivedFrameCount = 0L
    /**
     * Makes sure the quality handler is switched on only once, on the first local status that
     * arrives after peer checking has finished.
     */
    private var _isVideoQualityManagerStarted: Boolean = false
    /**
     * The AEC quality from the previous progress event, used by onRtpProgress to detect a change.
     */
    private var _aecQuality:Int = 0

    private var _frameInfo: FrameInfo? = null

    private var _isActive: Boolean = false
    private var _keyFrameDistance: Int = 0
    private var _hasCaptureStarted: Boolean = false
    private var _localVStat: SCVideoCallStatus? = null
    private var _remoteVStat: SCVideoCallStatus? = null
    /**
     * One state object is reused for every update. Its fields are overwritten on each status
     * report and then applied to CameraSettings.
     */
    private val _statData = CameraSettings.State()

    private var _rtpSession: RTPSession? = null

    private val _videoMaster = WeakReference<IVideoMaster?>(null)

    /**
     * Set by hangUp and initiateHangup, and cleared again when capture starts.
     */
    var isHangupInitiated = false
        private set

    /**
     * Registers this handler as the context's state listener and binds the context to the current
     * video slave. If no slave exists, it asks VideoCallManager to create one first.
     */
    init {
        _rtpSession = session
        _rtpContext?.setStateListener(this)

        var slave = videoSlave
        if(slave == null){
            Ln.w("fc_nativertp", "* * * Warning: NativeRtpVideoHandler.<init> - video slave is null -> re-initialize!")
            slave =VideoCallManager.getInstance().resetVideoSlave()
        }
        // The reset can still return null, and in that case no slave gets the context.
        slave?.setRtpContext(_rtpContext)
    }

    override fun getLastFrameRotated(): Int {
        return 0
    }

    /**
     * Returns false and changes nothing when the status is null or the call is not a group call.
     * Otherwise it stores the stream map, tries to resolve the own SSRC and passes the map to the
     * slave.
     */
    private fun handleGroupStatus(videoCallStatus: SCVideoCallStatus?): Boolean {
        if (videoCallStatus == null || !isGroup)
            return false

        _groupCallInfos = videoCallStatus.groupCallInfoMap
        updateOwnSsrc()

        val videoSlave = videoSlave

        videoSlave?.setGroupCallInfos(_groupCallInfos)

        return true
    }

    /**
     * Starts streaming on the slave before any screen opens. A broadcast screen opens when a
     * broadcast is connected. Otherwise the screen depends on the API level setting and the
     * device: with level 2 on API 17 or higher the newer video chat opens, and with level 2 on API
     * 16 the older video call opens.
     */
    private fun internalShowVideoFrame(isGroup: Boolean) {
        Ln.d("fc_nativertp", "internalShowVideoFrame() - slave: %s, isGroup: %b", videoSlave, isGroup)

        if (!VideoManager.isVideoAvailable()) {
            Ln.x("fc_nativertp", "internalShowVideoFrame() - there is no video avalailabe on this device.")
            return
        }
        val videoSlave = videoSlave

        videoSlave?.let {
            it.setGroupCall(isGroup)
            it.startVideoStreaming()
        }

        Ln.x("fc_nativertp", "internalShowVideoFrame() - starting video call activity...")

        // 2 is the fallback value passed with the resource lookup.
        val videoApiLevel = SCResourceUtil.getInt(R.integer.sc_video_api_level, 2)
        Ln.d("fc_tmp", "NativeRtpVideoHandler.internalShowVideoFrame() - videoAPiLevel: %d", videoApiLevel)

        val connectedBroadcast = connectedBroadcast
        Ln.d("fc_tmp", "NativeRtpVideoHandler.internalShowVideoFrame() - connected broadcast: %s", connectedBroadcast)

        if (connectedBroadcast != null) {
            Ln.d("fc_tmp", "NativeRtpVideoHandler.internalShowVideoFrame() - starting broadcast activity")
            C2CallSdk.instance().startControl.openBroadcast(C2CallSdk.instance().context, null, R.layout.sc_broadcast, this.videoSlave, connectedBroadcast, StartType.Activity)
        } else {
            if (videoApiLevel >= 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Ln.d("fc_tmp", "NativeRtpVideoHandler.internalShowVideoFrame() - using new video call API")
                C2CallSdk.instance().startControl.openVideoChat(C2CallSdk.instance().context, null, R.layout.sc_videocall, this.videoSlave, StartType.Activity)
            } else {
                Ln.d("fc_tmp", "NativeRtpVideoHandler.internalShowVideoFrame() - using old video call API")
                C2CallSdk.instance().startControl.openVideoCall(C2CallSdk.instance().context, null, R.layout.sc_videocall, this.videoSlave, StartType.Activity)
            }
        }
        Ln.x("fc_nativertp", "internalShowVideoFrame() - starting video call activity... - done.")
    }

    /**
     * False when no video slave exists.
     */
    private val isGroup: Boolean
        get() {
            val slave = videoSlave
            return slave?.isGroup == true
        }

    /**
     * Runs on the thread that posted the event. It receives events only while subscribed, which
     * startVideoCapture sets up. The quality handler is turned off while the change is applied and
     * turned on again at the end.
     */
    @SCEventCallback(threadMode = SCThreadMode.PostThread)
    private fun onEvent(evt: SCVideoQualityChangeEvent) {
        Ln.d("fc_tmp", "NativeRtpVideoHandler.onEvent() - evt: %s", evt)

        C2CallSdk.videoQualityHandler().activate(false)

        val quality = evt.quality
        val mask = evt.changeMask

        val slave = videoSlave

        slave?.updateQuality(quality, mask)
        // bit 2: resolution changed
        if ((mask and 2) != 0) {
            Ln.d("fc_vstat", "QualityObserver.update() - CHANGED_RESOLUTION - %s", quality)
            val idx = quality.resolution
            Ln.d("fc_vstat", "QualityObserver.update() - CHANGED_RESOLUTION - idx: %d", idx)
            val res = quality.getResolution(idx)
            if (res == null) {
                Ln.d("fc_vstat", "******** Resolution idx out of bounds: %d", idx)
            }
            Ln.d("fc_vstat", "-------> switching to resolution: %s", res)
            // Order matters here: the slave prepares, the last captured frame is dropped, the
            // camera switches, and then the slave commits the switch.
            slave?.prepareResolutionSwitch()
            slave?.deleteLastCapturedFrame()
            GlobalCam.getInstance().switchResolution(idx)
            Ln.d("fc_vstat", "<-------> switching to resolution... - done!")
            slave?.commitResolutionSwitch()
        }
        C2CallSdk.videoQualityHandler().activate(true)
    }

    /**
     * Parses the local status text and hands it to the quality handler. It also starts quality
     * management once, refreshes the statistics and adds to the frame count. Any exception is
     * printed and swallowed, so a bad status line does not reach the native caller.
     */
    private fun onLocalVideoStatus(value: String?) {
        try {
            Ln.d("fc_video", "STATUS (local): \n%s", value)
            _localVStat = SCVideoCallStatus.create(false, value)

            C2CallSdk.videoQualityHandler().handleVideoStatus(C2CallSdk.context(), _videoMaster.get(), _localVStat)

            if (_rtpContext?.isPeerCheckingFinished() == true && !_isVideoQualityManagerStarted) {
                C2CallSdk.videoQualityHandler().activate(true)
                _isVideoQualityManagerStarted = true
            }

            updateStatistics()

            // accumulate the received frame count
            if ((_localVStat?.getRecFPS() ?: 0) > 0) {
                _receivedFrameCount += (_localVStat?.getRecFPS()?.toLong() ?: 0L)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Ignored on devices without video. In one-to-one calls the remote status goes to the quality
     * handler. In group calls it is used only to refresh the per-stream group information.
     */
    private fun onRemoteVideoStatus(value: String?) {
        try {
            if (!VideoManager.isVideoAvailable()) {
                return
            }
            Ln.d("fc_video", "STATUS (remote): \n%s", value)

            _remoteVStat = SCVideoCallStatus.create(true, value)
            if (!isGroup)
                C2CallSdk.videoQualityHandler().handleVideoStatus(C2CallSdk.context(), _videoMaster.get(), _remoteVStat)

            handleGroupStatus(_remoteVStat)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * When the AEC quality changes, or on every 500th progress value, the quality is published to
     * CallStateObservable unless a headset or Bluetooth device is on. Every 50th value recomputes
     * high-aggression echo cancellation. A value of 1000 does both. The mic mute state is copied
     * to the context on every event.
     */
    private fun onRtpProgress(value: Int) {
        Ln.d("fc_nativertp", "-----> onRtpProggress() - %d", value)

        val aecQ = _rtpContext?.getAecQuality()?:0
        if(aecQ != _aecQuality || value % 500 == 0){
            if(!AudioUtil2.isHeadsetOrBluetoothOn(C2CallSdk.instance().context)) {
                CallStateObservable.getInstance().setState(aecQ, true)
            }
            Ln.d("fc_nativertp", "-------> AudioQuality: %d", aecQ)
        }

        _aecQuality = aecQ

        if(value % 50 == 0) {
            val am = C2CallSdk.instance().context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // High aggression is used on extra-large screens or when the speakerphone is on.
            val highAgg = DeviceExtra.isXLargeScreen(C2CallSdk.instance().context) || am.isSpeakerphoneOn
            _rtpContext?.setHighAggressionAec(highAgg)
            Ln.d("fc_nativertp", "-------> Audio - HighAgression: %b", highAgg)

        }

        val muteMic = Capture.isGlobalSilence()
        _rtpContext?.setMuteMic(muteMic)
    }

    /**
     * Clears the incoming fields first, so a missing remote status leaves zeros instead of stale
     * numbers. The fields are reused as counters: hue holds the received frame rate, contrast the
     * received data rate and sharpness the lost packets. All three come from the local status,
     * even though only the remote status is checked here.
     */
    private fun updateIncomingStatistics() {
        _statData.hue = 0.0f
        _statData.contrast = 0.0f
        _statData.sharpness = 0.0f

        if (_remoteVStat == null)
            return

        val slave = videoSlave

        // Falls back to a default SCResolution when no slave is available.
        _statData.resolution = slave?.getReceiveResolution() ?: SCResolution()
        _statData.hue = _localVStat?.recFPS?.toFloat()?: 0f
        _statData.contrast = _localVStat?.getRecDataRate()?.toFloat() ?: 0f
        _statData.sharpness = _localVStat?.getLostPackets()?.toFloat() ?: 0f

    }

    /**
     * Clears the outgoing fields, including rotation, and then fills them from the local status:
     * brightness holds the sent frame rate and saturation the sent data rate. updateStatistics
     * sets rotation again afterwards.
     */
    private fun updateOutgoingStatistics() {
        _statData.brightness = 0f
        _statData.rotation = 0f
        _statData.saturation = 0f

        if (_localVStat == null)
            return

        val slave = videoSlave

        _statData.previewResolution = slave?.getSendResolution() ?: SCResolution()
        _statData.brightness = _localVStat?.getSentFps()?.toFloat() ?: 0f
        _statData.saturation = _localVStat?.getSentDataRate()?.toFloat() ?: 0f

    }

    /**
     * Takes the SSRC of the first stream whose user id matches the profile user. If none matches,
     * the value stays -1 and the search runs again on the next group status.
     */
    private fun updateOwnSsrc() {
        if (_groupCallInfos == null || _ownSsrc >= 0)
            return

        val ownUserId = SCProfileHandler.instance().profileUserId

        for (info in _groupCallInfos!!.values) {
            if (info.userid == ownUserId) {
                _ownSsrc = info.ssrc
                return
            }
        }
    }

    /**
     * Returns early until at least one status has arrived. The mode is Peer when the context found
     * a peer and Relay otherwise. The state is applied only when a slave exists.
     */
    private fun updateStatistics() {
        try {
            if (_localVStat == null && _remoteVStat == null)
                return

            updateIncomingStatistics()
            updateOutgoingStatistics()

            _statData.mode = if(_rtpContext?.isPeerFound() == true) ScaleMode.Peer else ScaleMode.Relay

            val slave = videoSlave
            if (slave != null) {
                // Rotation holds the average encoding duration, cut to a whole number: 12.7
                // becomes 12.0.
                _statData.rotation = slave.getAvgEncodingDuration().toFloat()
                _statData.rotation = _statData.rotation.toInt().toFloat()

                Ln.d("fc_video", "updateStatistics() - update()... - resolution: %s", _statData.previewResolution)
                CameraSettings.getInstance().applyState(_statData, true)
                Ln.d("fc_video", "updateStatistics() - update()... - done.")
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Also reached through native event 5. The finally block clears the running instance and
     * removes the event listener even if disposing the slave throws. The buffers and the wake lock
     * are released afterwards in every case.
     */
    override fun dispose() {
        Ln.x("fc_nativertp", "NatveVideoHandler.dispose()")
        SCCoreFacade.instance().unsubscribe(this)

        try {
            val videoSlave = videoSlave
            videoSlave?.dispose()

            runningInstance = null
        } catch (t: Exception) {
            t.printStackTrace()

        } finally {
            _isActive = false
            runningInstance = null
            NativeRtpEventHandler.instance().removeListener(this)
        }
        MemoryUtil.clearBuffers()
        WakeLockManager.getInstance().releaseFullWakeLock()
    }

    override fun getCaptureVideoFrame(): VideoFrame? {
        val slave = videoSlave
        return slave?.getCaptureVideoFrame()
    }

    /**
     * Looks for a broadcast in this order: the facade's broadcast for the last connected user,
     * then the friend record's broadcast flag, then the friend group. Any failure along the way
     * gives null.
     */
    val connectedBroadcast: SCBroadcast?
        get() {
            try {
                // If there is no SIP handler, the !! throws; the catch below turns that into null.
                val sipHandler = SipMediator.getSipHandler()!!
                val lastConnectedUser = sipHandler.getUserId()

                if (StringUtil2.isEmpty(lastConnectedUser)) {
                    Ln.w("fc_nativertp", "* * * Warning: NativeRtpVideoHandler.getConnectedBroadcast() - lastConnectedUser is null in AndroidSipHandler")
                    return null
                }

                // If the facade reports a broadcast but cannot return one, the lookup falls
                // through to the friend record.
                if (SCCoreFacade.instance().isBroadcast(lastConnectedUser)) {
                    val broadcast = SCCoreFacade.instance().getBroadcast(lastConnectedUser, false)
                    if (broadcast != null)
                        return broadcast
                }

                val friendData = SCFriendData.dao().queryForId(lastConnectedUser)
                if (friendData == null) {
                    Ln.w("fc_nativertp", "* * * Warning: NativeRtpVideoHandler.getConnectedBroadcast() - unable to query friend for: %s", lastConnectedUser)
                    return null
                }

                if (!friendData.manager.isBroadcast()) {
                    Ln.d("fc_nativertp", "NativeRtpVideoHandler.getConnectedBroadcast() - this is no broadcast: %s", lastConnectedUser)
                    return null
                }

                val friendGroup = SCCoreFacade.instance().getFriendGroup(lastConnectedUser)
                if (friendGroup == null) {
                    Ln.w("fc_nativertp", "* * * Warning: NativeRtpVideoHandler.getConnectedBroadcast() - no broadcast found for id: %s", lastConnectedUser)
                    return null
                }
                return SCBroadcast(friendGroup)

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

    override fun getContextId(): Long {
        // -1 when there is no RTP context.
        return _rtpContext?.id ?: -1L
    }

    override fun getDecodedVideoFrame(buf: ByteArray, options: Int): ByteArray? {
        throw UnsupportedOperationException()
    }

    override fun getDecodedVideoFrame(decodedFrame: ByteArray, info: FrameInfo, stream: VStream, options: Int): ByteArray? {
        throw UnsupportedOperationException()
    }

    override fun getFrameHeight(): Int {
        // The frame size comes from the global camera's resolution, and is 0 when the camera has
        // no resolution.
        val resolution = GlobalCam.getInstance().resolution
        return resolution?.height ?: 0
    }

    override fun getFrameInfo(): FrameInfo? {
        return _frameInfo
    }

    override fun getFrameRate(): Int {
        val videoSlave = videoSlave
        // 15 fps is reported when there is no slave.
        return videoSlave?.getTargetCaptureFrameRate() ?: 15
    }

    override fun getFrameWidth(): Int {
        val resolution = GlobalCam.getInstance().resolution
        return resolution?.width ?: 0
    }

    override fun getKeyframeDistance(): Int {
        return _keyFrameDistance
    }

    /**
     * Looked up again on every access, so every caller sees the slave VideoCallManager holds at
     * that moment, even after it has been reset.
     */
    val videoSlave: IVideoSlave?
        get() {
            val videoSlave = VideoCallManager.getInstance().getVideoSlave()
            if(videoSlave == null){
                Ln.w("fc_nativertp", "* * * Warning: NativeRtpVideoHandler.getVideoSlave() - video slave is null")
            }
            return videoSlave
        }

    override fun getVideoContext(): NativeVideoContext? {
        return null
    }

    override fun getVideoStatus(): VStat? {
        return null
    }

    override fun handleRTPEvent(packet: RTPPacket) {
        throw UnsupportedOperationException()
    }

    override fun handleVideoStatusEvent(packet: RTPPacket) {
        throw UnsupportedOperationException()
    }

    /**
     * The flag is set before the session ends. With no session, only the flag changes.
     */
    override fun hangUp() {
        Ln.x("fc_nativertp", "hangUp()")

        isHangupInitiated = true
        _rtpSession?.terminateSession()
    }

    override fun hasCaptureStarted(): Boolean {
        return _hasCaptureStarted
    }

    /**
     * Marks a hang-up without ending the RTP session.
     */
    fun initiateHangup() {
        isHangupInitiated = true
    }

    override fun hideVideoFrame() {

    }

    override fun isActive(): Boolean {
        return _isActive
    }

    override fun isCaptureFrameAvailable(): Boolean {
        val videoSlave = videoSlave
        return videoSlave?.isCaptureFrameAvailable ?: false
    }

    override fun isInitialized(): Boolean {
        // True only when a context exists and its state is Initialized.
        return _rtpContext != null && _rtpContext.state == NativeRtpContext.State.Initialized
    }

    override fun isLastDecodedFrameKeyframe(): Boolean {
        throw UnsupportedOperationException()
    }

    /**
     * Key 100 goes to progress handling, keys 1 to 6 go to the video control methods, and any
     * other key is logged as invalid. Every key, including invalid ones, is then posted on the
     * event bus as a progress event: key 100 with value 500 becomes SCVideoCallProgressEvent(100,
     * 500).
     */
    override fun onNativeEvent(key: Int, value: Int) {
        Ln.d("fc_nativertp", "NativeRtpVideoHandler.onNativeEvent(%d, %d)", key, value)

        // 100 is the periodic RTP progress event, 1-6 control the video session
        when (key) {
            100 -> onRtpProgress(value)
            1 -> startVideoCapture()
            2 -> stopVideoCapture()
            3 -> showVideoFrame()
            4 -> hideVideoFrame()
            5 -> dispose()
            6 -> showGroupVideoFrame()
            else -> Ln.e("fc_nativertp", "onNativeEvent() - invalid event: %d", key)
        }
        EventBus.getDefault().post(SCVideoCallProgressEvent(key, value))

    }

    /**
     * String events are not posted on the event bus.
     */
    override fun onNativeEvent(key: Int, value: String) {
        // 7: remote video status, 8: local video status
        when (key) {
            7 -> onRemoteVideoStatus(value)
            8 -> onLocalVideoStatus(value)
            else -> Ln.e("fc_nativertp", "onNativeEvent() - invalid event: %d", key)
        }
    }

    /**
     * Object-valued events are only logged.
     */
    override fun onNativeEvent(key: Int, value: Any) {
        Ln.d("fc_nativertp", "NativeRtpVideoHandler.onNativeEvent(%d, %d)", key, value)
    }

    override fun onPreStop() {
        Ln.d("fc_nativertp", "NativeRtpVideoHandler.onPreStop()")
        val videoSlave = videoSlave
        videoSlave?.onPreStop()
    }

    override fun setDelegate(delegate: VideoHandlerDelegate) {

    }

    override fun setFrameRate(newRate: Int) {
        val slave = videoSlave
        slave?.setTargetCaptureFrameRate(newRate)
    }

    override fun setKeyframeDistance(distance: Int) {
        _keyFrameDistance = distance
    }

    /**
     * The group version of showVideoFrame. The handler becomes the running instance only after the
     * screen has been requested and the encoding thread started.
     */
    override fun showGroupVideoFrame() {
        Ln.d("fc_nativertp", "NativeRtpVideoHandler.showGroupVideoFrame()")
        internalShowVideoFrame(true)

        val video = videoSlave
        video?.onStartEncodingThread()


        runningInstance = this
    }

    override fun showVideoFrame() {
        Ln.d("fc_nativertp", "NativeRtpVideoHandler.showVideoFrame()")
        internalShowVideoFrame(false)

        val video = videoSlave
        video?.onStartEncodingThread()

        runningInstance = this
    }

    /**
     * The active, capture-started and hang-up flags are updated even when the device has no video.
     * In that case the count reset, the running-instance registration and the event subscription
     * are skipped.
     */
    override fun startVideoCapture() {
        Ln.d("fc_nativertp", "startVideoCapture()")

        _isActive = true
        _hasCaptureStarted = true
        isHangupInitiated = false

        if (!VideoManager.isVideoAvailable()) {
            Ln.x("fc_nativertp", "startVideoCapture() there is no video available on this device.")
            return
        }
        _receivedFrameCount = 0

        runningInstance = this

        // Subscribing is what routes quality-change events to onEvent.
        SCCoreFacade.instance().subscribe(this)
    }

    /**
     * Clears the running instance even if another handler set it. The video slave is left running.
     */
    override fun stopVideoCapture() {
        Ln.d("fc_nativertp", "stopVideoCapture()")
        _isActive = false
        runningInstance = null
        SCCoreFacade.instance().unsubscribe(this)
    }

    /**
     * Shared by all instances. Only this class can assign runningInstance, and outside code can
     * reset it through clearRunningInstance.
     */
    companion object {
        @JvmStatic
        var runningInstance: NativeRtpVideoHandler? = null
            private set

        @JvmStatic
        fun clearRunningInstance() {
            runningInstance = null
        }

    }
}
