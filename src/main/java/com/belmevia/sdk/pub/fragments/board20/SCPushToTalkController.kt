/*
 * Drives a press-and-hold voice recorder on a given view: touches on the mic button go through
 * onTouchEvent, which moves a two-value state from Idle to Started on press and back to Idle on
 * release, on ACTION_CANCEL or on a slide to the left. A press swaps the input and record
 * containers with animations, shows a level dialog and calls recordStart, which after a delay
 * builds a MediaRecorder writing a new MPEG-4 file and starts a timer that refreshes the duration
 * text and the dialog image. On release the file path goes to the listener if enough time has
 * passed; otherwise, or on cancel, the recording is stopped and the listener is told it was
 * cancelled. The listener is held weakly, and timer work is posted to a Handler created with the
 * controller.
 */
package com.belmevia.sdk.pub.fragments.board20

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.media.AudioManager
import android.media.MediaRecorder
import android.media.SoundPool
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.Scroller
import android.widget.TextView
import android.widget.Toast

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.R
import com.belmevia.sdk.lib.util.device.ToastUtil
import com.belmevia.sdk.pub.core.SCDownloadType
import com.belmevia.sdk.pub.util.MediaUtil
import com.belmevia.sdk.pub.util.SCDuration
import com.belmevia.sdk.pub.util.Validate

import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

class SCPushToTalkController(activity: Activity, view: View, listener: SCPushToTalkController.PushToTalkListener) {
    
	
	// -------------------------------------------------------------------------
	// <editor-fold desc="Private Methods">
	// -------------------------------------------------------------------------

	private fun onClickButtonMic() {
		// Plays the Stop sound on a click; onTouchButtonMic passes false as the default result, so
		// the button's own touch handling still runs and can deliver this click.
		Ln.d("c2app", "SCPushToTalkController.onClickButtonMic()");
		audioUtils.playSound(SCPushToTalkController.SoundUtil.Sound.Stop)
	}

	// -------------------------------------------------------------------------


	/**
	 * Handle a touch on the mic button by passing it on to [onTouchEvent].
	 *
	 * @param evt the touch event.
	 * @return the result of [onTouchEvent].
	 */
	private fun onTouchButtonMic(v: View, evt: MotionEvent): Boolean {
		Ln.d("c2app", "SCPushToTalkController.onTouchButtonMic() - evt: %s", evt);
		// Arms onTouchEvent for this single event: without this flag onTouchEvent only returns its
		// default, so touches arriving by other routes do not drive the gesture.
		micTouchPending = true
		return onTouchEvent(evt, false)
	}

	// -------------------------------------------------------------------------


	/**
	 * Pass a touch on the slide-to-cancel container on to the activity.
	 *
	 * @param evt the touch event.
	 * @return true if the activity handled the event, false otherwise.
	 */
	private fun onTouchSlideToCancelScroller(v: View, evt: MotionEvent): Boolean {
		Ln.d("c2app", "SCPushToTalkController.onTouchSlideToCancelScroller() - evt: %s", evt);
		// Returns whatever the activity's onTouchEvent returns, so this container consumes a touch
		// only when the activity does.
		return context.onTouchEvent(evt)

	}

	// -------------------------------------------------------------------------

	/**
	 * Internal class to help with the handling of scrolling actions.
	 */
	private class ScrollUtils {
		/**
		 * Null until the first addVelocityTracker call and again after recycleVelocityTracker, so
		 * a null tracker means no movement is being tracked.
		 */
		private var velocityTracker: VelocityTracker? = null

		// -------------------------------------------------------------------------


		/**
		 * Add the specified event as a movement. If no VelocityTracker was created already,
		 * create it and use this event as the first movement.
		 *
		 * @param event the event as a movement.
		 */
		fun addVelocityTracker(event: MotionEvent) {
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain()
			}
			velocityTracker?.addMovement(event)
		}

		// -------------------------------------------------------------------------


		/**
		 * Return the current velocity along the x direction.
		 *
		 * @return the current velocity along the x direction.
		 */
		val scrollVelocity: Int
			get() {
				// A units value of 1 gives pixels per millisecond, so the Int conversion
				// truncates, for example 1.8 px/ms to 1; with no tracker the result is 0.
				velocityTracker?.computeCurrentVelocity(1)
				return velocityTracker?.xVelocity?.toInt() ?: 0
			}

		// -------------------------------------------------------------------------


		/**
		 * Recycle the current VelocityTracker.
		 */
		fun recycleVelocityTracker() {
			if (velocityTracker != null) {
				// A recycled tracker must not be used again, so the field is cleared and the next
				// addVelocityTracker obtains a fresh one.
				velocityTracker!!.recycle()
				velocityTracker = null
			}
		}

		// -------------------------------------------------------------------------


		/**
		 * Reset the scroll position of the specified view to the origin.
		 *
		 * @param list the view to operate on.
		 */
		fun scrollByDistanceX(list: View): Unit {
			// Undoes the offsets that ACTION_MOVE adds with scrollBy by setting the scroll
			// position back to 0,0.
			list.scrollTo(0, 0)
		}
	}



	// -------------------------------------------------------------------------


	/**
	 * @brief Utility for sounds.
	 *
	 */
	private class SoundUtil constructor(context: Context) {
		// -------------------------------------------------------------------------
		// <editor-fold desc="Constants / Public Types">
		// -------------------------------------------------------------------------

		enum class Sound {
			/**
			 * Each value is a key in soundMap, filled by the constructor with the ID of one raw
			 * resource.
			 */
			Start,
			Stop,
			Error
		}

		// -------------------------------------------------------------------------


		// ---------------------------------------------------------------------
		// <editor-fold desc="Private Properties">
		// ---------------------------------------------------------------------

		private val soundMap = HashMap<Sound,Int>()
		/**
		 * Created in the constructor and then never replaced, so every later play goes to the same
		 * pool.
		 */
		private var soundPool: SoundPool? = null

		// ---------------------------------------------------------------------



		// ---------------------------------------------------------------------
		// <editor-fold desc="Construction">
		// ---------------------------------------------------------------------

		init {
			if (soundPool == null) {
				// Up to two streams can play at once on the music stream; the last argument is the
				// sample-rate conversion quality.
				soundPool = SoundPool(2, AudioManager.STREAM_MUSIC, 100)
			}

			soundPool?.let { pool ->
				val startSoundId = pool!!.load(context, R.raw.sc_ptt_start, 1);
				val stopSoundId = pool!!.load(context, R.raw.sc_ptt_stop, 1);
				val errorSoundId = pool!!.load(context, R.raw.sc_ptt_error, 1);
				soundMap.put(Sound.Start, startSoundId)
				soundMap.put(Sound.Stop, stopSoundId)
				soundMap.put(Sound.Error, errorSoundId)
			}

		}

		// ---------------------------------------------------------------------


		// -------------------------------------------------------------------------
		// <editor-fold desc="API">
		// -------------------------------------------------------------------------

		/**
		 * Play the specified sound.
		 *
		 * @param sound the sound to play.
		 */
		fun playSound(sound: Sound) {
			// A sound without an entry plays nothing; otherwise it plays at volume 0.1 on both
			// channels, priority 0, no loop and normal rate.
			soundMap.get(sound)?.let {
				soundPool?.play(it, 0.1f, 0.1f, 0, 0, 1f)
			}
		}

		// ---------------------------------------------------------------------

	}

	// -------------------------------------------------------------------------


	/**
	 * Enumeration for state processing.
	 */
	private enum class State {
		/**
		 * Started lasts from an accepted ACTION_DOWN until release, ACTION_CANCEL or the
		 * slide-to-cancel threshold returns it to Idle.
		 */
		Idle,
		Started
	}

	// -------------------------------------------------------------------------


	// -------------------------------------------------------------------------
	// <editor-fold desc="Public Methods">
	// -------------------------------------------------------------------------

	interface PushToTalkListener {
		/**
		 * Called from recordStart's delayed block, and only when startRecording left a non-null
		 * recorder.
		 */
		fun onPushToTalkRecordStart()
		fun onPushToTalkRecordCancelled()
		/**
		 * Receives the current filename, which initRecorder set to a fresh path ending in ".mp4";
		 * the recorder is already stopped and released by then.
		 */
		fun onPushToTalkRecordDone(filename: String)
		/**
		 * Together with onEndCancelAnimation this brackets the trash-can animation; the end call
		 * comes from a post 1500 ms after this one.
		 */
		fun onStartCancelAnimation()
		fun onEndCancelAnimation()
	}

	// -------------------------------------------------------------------------


	// -------------------------------------------------------------------------
	// <editor-fold desc="Private Properties">
	// -------------------------------------------------------------------------

	private val viewCancelSlideAnimation by lazy { view.findViewById<View>(R.id.sc_ptt_cancel_slide_animation) }
	/**
	 * These views are looked up from the given view on first use, and every use goes through a
	 * safe call, so a missing id just skips that step.
	 */
	private val containerInput by lazy { view.findViewById<ViewGroup>(R.id.sc_ptt_container_input) }
	private val containerRecord by lazy { view.findViewById<ViewGroup>(R.id.sc_ptt_container_record) }
	private val txtDuration by lazy { view.findViewById<TextView>(R.id.sc_ptt_txt_duration) }
	private val btnVoice by lazy { view.findViewById<View>(R.id.sc_ptt_btn_mic) }
	private val containerTrashcan by lazy { view.findViewById<ViewGroup>(R.id.sc_ptt_container_anim_cancel) }
	private val imgAnimCancelMic by lazy { view.findViewById<ImageView>(R.id.sc_ptt_img_anim_cancel_mic) }
	private val imgAnimCancelTrashLid by lazy { view.findViewById<ImageView>(R.id.sc_ptt_img_anim_cancel_trash_lid) }
	private val containerCancelSlide by lazy { view.findViewById<View>(R.id.sc_ptt_container_cancel_slide) }
	/**
	 * Each animation is loaded once on first use and reused for every gesture.
	 */
	private val animCancel by lazy { AnimationUtils.loadAnimation(view.context, R.anim.sc_ptt_voice_cancel) }
	private val animMicFling by lazy { AnimationUtils.loadAnimation(view.context, R.anim.sc_ptt_mic_flip) }
	private val animMicTwinkle by lazy { AnimationUtils.loadAnimation(view.context, R.anim.sc_ptt_mic_twinkle) }
	private val animPushUpIn by lazy { AnimationUtils.loadAnimation(view.context, R.anim.sc_ptt_push_up_in) }
	private val animPushUpOut by lazy { AnimationUtils.loadAnimation(view.context, R.anim.sc_ptt_push_up_out) }
	private val animSlideInLeft by lazy { AnimationUtils.loadAnimation(view.context, R.anim.sc_ptt_slide_in_left) }
	private val animSlideInRight by lazy { AnimationUtils.loadAnimation(view.context, R.anim.sc_ptt_slight_in_right) }
	private val animSlideOutLeft by lazy { AnimationUtils.loadAnimation(view.context, R.anim.sc_ptt_slide_out_left) }
	private val animSlideOutRight by lazy { AnimationUtils.loadAnimation(view.context, R.anim.sc_ptt_slide_out_right) }
	private val animTrashLidStart by lazy { AnimationUtils.loadAnimation(view.context, R.anim.sc_ptt_lid_start) }

	private var scrollUtils: SCPushToTalkController.ScrollUtils = SCPushToTalkController.ScrollUtils()
	private var state: SCPushToTalkController.State = SCPushToTalkController.State.Idle
	/**
	 * Raw screen x of the previous touch point; set on press and updated on every move, so each
	 * scrollBy uses only the step since the last event.
	 */
	private var downX = 0
	/**
	 * Output path of the current recording, replaced by initRecorder each time a recording starts.
	 */
	private var filename: String?
	private var voiceValue = 0.0
	/**
	 * Non-null only between a successful startRecording and the next stopRecording; the timer tick
	 * and recordStart check it before relying on it.
	 */
	private var recorder: MediaRecorder? = null
	/**
	 * Built on the first showVoiceDialog call and reused afterwards, together with imgDialog and
	 * textDialog.
	 */
	private var dlgRecorder: Dialog? = null
	private var imgDialog: ImageView? = null
	private var textDialog: TextView? = null
	/**
	 * Width of the default display in pixels, used for the slide-to-cancel threshold in
	 * onTouchEvent.
	 */
	private var screenWidth: Int = 0
	/**
	 * Set by the mic button's touch listener and cleared once onTouchEvent has handled the event.
	 */
	private var micTouchPending = false
	private var isRecording = false
	private var recordTimer: Timer? = null
	/**
	 * Wall-clock time when the timer was started; each tick sets recordedDuration to the current
	 * time minus this value.
	 */
	private var timerStartTime: Long = 0
	/**
	 * stopRecordTimer does not reset it, so it keeps the length of the last recording until the
	 * next timer tick.
	 */
	private var recordedDuration: Long = 0
	/**
	 * Set by recordCancel so that a delayed start still pending in recordStart gives up; cleared
	 * on the next press and by that delayed block.
	 */
	private var isRecordCanceled = false
	/**
	 * Incremented by every recordStart; a delayed start runs only if its captured value is still
	 * the latest.
	 */
	private var recordStartToken = 0

	// -------------------------------------------------------------------------

	private val handler: Handler = Handler()

	/**
	 * Only isFinished is read; a new Scroller reports finished and no scroll is started on it
	 * here.
	 */
	private var scroller: Scroller
	private var audioUtils: SCPushToTalkController.SoundUtil
	/**
	 * Receives the timer's empty messages and redraws the level image from voiceValue.
	 */
	private val recordHandler: Handler

	private val view: View
	private val activity: Activity

	/**
	 * Every use of context in the controller is the activity passed to the constructor.
	 */
	private val context: Activity
		get() = activity

	/**
	 * Held weakly so the controller does not keep the listener alive; each callback calls get()
	 * and does nothing if the listener is gone.
	 */
	private var listener: WeakReference<PushToTalkListener>? = null

	// </editor-fold>
	// -------------------------------------------------------------------------


	// =========================================================================
	// <editor-fold desc="Construction">
	// =========================================================================

	init {
		Validate.notNull(view, "view must not be null")
		this.view = view
		this.activity = activity
		this.listener = WeakReference(listener)
		this.scroller = Scroller(view.context)

		val uuid = UUID.randomUUID().toString()
		// A random UUID string has 36 characters including four hyphens, so the name is 32
		// hexadecimal characters.
		val name = uuid.replace("-", "")

		// initRecorder replaces this path before any recording is written.
		filename = MediaUtil.getMediaPath(SCDownloadType.Image, name, true)
		val context = this.context
		val metrics: DisplayMetrics = DisplayMetrics()
		val winMan: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
		// Reads the size of the default display into metrics; only the width in pixels is kept.
		winMan.defaultDisplay.getMetrics(metrics)
		this.screenWidth = metrics.widthPixels
		scroller = Scroller(context)
		scrollUtils = SCPushToTalkController.ScrollUtils()
		audioUtils = SCPushToTalkController.SoundUtil(context)

		// Lets the animated lid and mic images draw outside the bounds of their parents while they
		// move.
		imgAnimCancelTrashLid?.let { disableClipOnParents(it) }
		imgAnimCancelMic?.let { disableClipOnParents(it) }

		btnVoice?.setOnClickListener { this.onClickButtonMic() }
		btnVoice?.setOnTouchListener { v, event -> onTouchButtonMic(v, event) }
		containerCancelSlide?.setOnTouchListener{ v, event -> onTouchSlideToCancelScroller(v, event) }

		// Created on the thread that builds the controller, and the timer messages are handled on
		// that thread.
		@SuppressLint("HandlerLeak")
		recordHandler = object : Handler() {
			override fun handleMessage(msg: Message) {
				setDialogImage()
			}
		}
	}

	/**
	 * Walks up from v: each ViewGroup on the way, v included, gets clipping of children and
	 * padding turned off, and the walk stops at the first parent that is not a View; a view with
	 * no parent is left unchanged.
	 */
	private fun disableClipOnParents(v: View) {
		if (v.parent == null) {
			return
		}


		if (v is ViewGroup) {
			val group: ViewGroup = v
			group.setClipChildren(false)
			group.setClipToPadding(false)
		}


		if (v.parent is View) {
			disableClipOnParents(v.parent as View)
		}
	}

	// -------------------------------------------------------------------------


	// </editor-fold>
	// =========================================================================


	// =========================================================================
	// <editor-fold desc="Private Methods">
	// =========================================================================


	// -------------------------------------------------------------------------


	private fun initRecorder() {
		// Each call builds a fresh unique path with the extension in the filename field.
		filename = MediaUtil.getMediaPath(SCDownloadType.Image, UUID.randomUUID().toString().replace("-", ""), true) + ".mp4"
		// MediaRecorder requires this order: audio source before output format, and output file,
		// encoder and sampling rate after the format; audio is recorded at 16000 Hz.
		recorder = MediaRecorder().apply {
			setAudioSource(MediaRecorder.AudioSource.MIC)
			setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
			setOutputFile(filename)
			setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
			setAudioSamplingRate(16000)
		}
	}

	// -------------------------------------------------------------------------


	private fun layoutCancel2NormalAnimation() {
		// Undoes layoutNormal2CancelAnimation: the record container slides out to the right, the
		// input container slides in from the left, and the slide hint and mic animations are
		// stopped.
		containerRecord?.visibility = View.GONE
		containerRecord?.startAnimation(animSlideOutRight)
		containerInput?.visibility = View.VISIBLE
		containerInput?.startAnimation(animSlideInLeft)
		viewCancelSlideAnimation?.clearAnimation()
		imgAnimCancelMic?.clearAnimation()

		imgAnimCancelMic?.visibility = View.GONE
	}

	// -------------------------------------------------------------------------


	private fun layoutNormal2CancelAnimation() {
		// Swaps the input row for the record row and starts the slide hint and the twinkling mic
		// shown while recording.
		containerRecord?.startAnimation(animSlideInRight)
		containerRecord?.visibility = View.VISIBLE
		containerInput?.startAnimation(animSlideOutLeft)
		containerInput?.visibility = View.GONE
		viewCancelSlideAnimation?.startAnimation(animCancel)
		imgAnimCancelMic?.visibility = View.VISIBLE
		imgAnimCancelMic?.startAnimation(animMicTwinkle)
	}

	// -------------------------------------------------------------------------


	internal var rawX = 0

	/**
	 * Handle the push-to-talk gesture: pressing starts a recording, releasing sends it,
	 * sliding far enough to the left or a cancelled gesture discards it.
	 *
	 * @param event the touch event.
	 * @param superonTouchEvent the value to return when the recording is not cancelled.
	 * @return false if the recording was cancelled, superonTouchEvent otherwise.
	 */
	@SuppressLint("WrongConstant")
	fun onTouchEvent(event: MotionEvent, superonTouchEvent: Boolean): Boolean {
		Ln.d("c2app", "SCPushToTalkController.onTouchEvent() - action: %d, flag: %s", event.action, this.state);
		// Events that did not come through onTouchButtonMic skip all handling and just return the
		// default.
		if (micTouchPending) {
			scrollUtils.addVelocityTracker(event)
			scrollUtils.scrollVelocity
			event.x.toInt()
			// Raw coordinates are on screen, so they stay comparable while containerCancelSlide is
			// scrolled.
			rawX = event.rawX.toInt()
			val location: IntArray = intArrayOf(0, 0)
			this.btnVoice?.getLocationOnScreen(location)
			// Screen x of the button's left edge, used below to tell whether the finger is still
			// over the button.
			val btnVoiceLeft: Int = location[0]
			if (event.action == MotionEvent.ACTION_DOWN && this.state == SCPushToTalkController.State.Idle) {
				// Clears a cancellation left by an earlier gesture so the delayed start scheduled
				// below is not skipped.
				isRecordCanceled = false
				scrollUtils.addVelocityTracker(event)
				containerCancelSlide?.let { scrollUtils.scrollByDistanceX(it) }
				audioUtils.playSound(SCPushToTalkController.SoundUtil.Sound.Start)
				layoutNormal2CancelAnimation()
				// Because this class starts no scroll on scroller, a press normally takes the else
				// branch and enters Started.
				if (!scroller.isFinished) {
					return superonTouchEvent
				} else {
					downX = event.rawX.toInt()
					this.state = SCPushToTalkController.State.Started
					micTouchPending = false
				}
				showVoiceDialog(true)
				// The dialog is shown at once, while the actual recording starts only after
				// recordStart's delay.
				recordStart()
			} else if (this.state == SCPushToTalkController.State.Started && event.action == MotionEvent.ACTION_UP) {
				layoutCancel2NormalAnimation()
				// Integer division drops the remainder, so 1999 ms gives 0 and 2500 ms gives 1.
				val seconds = (recordedDuration / 1000).toInt()
				val durText = this.txtDuration?.text.toString()
				// Both the millisecond count and the shown text must pass; a release before the
				// delayed start can still see the last recording's recordedDuration, but
				// recordStart reset the text to "00:00", which this check rejects.
				if (seconds >= 1 && !durText.equals("00:00", true) && !durText.equals("00:01", true)) {
					showVoiceDialog(false)
					recordSend()
					micTouchPending = false
					this.state = SCPushToTalkController.State.Idle
				} else {
					this.state = SCPushToTalkController.State.Idle
					micTouchPending = false
					showVoiceDialog(false)
					showWarnToast()
					recordCancel()
					// Returns false instead of the default once the recording has been discarded.
					return false
				}
			} else {
				// Handled in any state: the offset is reset, the layout restored, the Stop sound
				// and trash-can animation played and the recording cancelled.
				if (event.action == MotionEvent.ACTION_CANCEL) {
					containerCancelSlide?.let { scrollUtils.scrollByDistanceX(it) }
					scrollUtils.recycleVelocityTracker()
					layoutCancel2NormalAnimation()
					audioUtils.playSound(SCPushToTalkController.SoundUtil.Sound.Stop)
					startCancelAnimation()
					this.state = SCPushToTalkController.State.Idle
					showVoiceDialog(false)
					recordCancel()
					return false
				} else if (event.action == MotionEvent.ACTION_MOVE) {
					// Positive when the finger moved left; for example 600 to 560 gives 40, and
					// scrollBy(40, 0) shifts the content 40 pixels to the left.
					val downDX: Int = downX - rawX
					val width = btnVoice?.width ?: 0
					// The two sums reduce to event.x > 0 and event.x < width, so the row scrolls
					// only while the finger is horizontally outside the button, for example x =
					// -20 with a width of 100.
					if (!((event.x + btnVoiceLeft) > btnVoiceLeft) || !((event.x + btnVoiceLeft) < (btnVoiceLeft + width))) {
						containerCancelSlide?.scrollBy(downDX, 0)
					}
					downX = rawX
					// With a 1080-pixel screen the limit is 590, so dragging left of x = 590 while
					// Started cancels the recording exactly as ACTION_CANCEL does.
					if (downX < (screenWidth / 2) + 50 && this.state == SCPushToTalkController.State.Started) {
						containerCancelSlide?.let { scrollUtils.scrollByDistanceX(it) }
						scrollUtils.recycleVelocityTracker()
						layoutCancel2NormalAnimation()
						audioUtils.playSound(SCPushToTalkController.SoundUtil.Sound.Stop)
						startCancelAnimation()
						this.state = SCPushToTalkController.State.Idle
						showVoiceDialog(false)
						recordCancel()
						return false
					}
				}
			}
			// Each event passed in by the button listener is handled once; the listener sets the
			// flag again for the next event.
			micTouchPending = false
		}
		return superonTouchEvent
	}

	// </editor-fold>
	// -------------------------------------------------------------------------


	// -------------------------------------------------------------------------
	// <editor-fold desc="Recording">
	// -------------------------------------------------------------------------

	private fun recordCancel() {
		// Set before stopping so that a delayed start still pending in recordStart quits instead
		// of recording.
		isRecordCanceled = true
		stopRecording()
		isRecording = !isRecording
		listener?.get()?.let { onListener -> onListener.onPushToTalkRecordCancelled() }
	}

	// -------------------------------------------------------------------------


	private fun recordSend() {
		Ln.d("fc_test", "recordSend");
		// MediaRecorder finishes writing the file on stop, so the path is handed to the listener
		// only afterwards.
		stopRecording()
		isRecording = !isRecording
		filename?.let { name ->
			listener?.get()?.let { onListener -> onListener.onPushToTalkRecordDone(name) }
		}
	}

	// -------------------------------------------------------------------------


	private fun recordStart() {
		// The release check in onTouchEvent relies on this "00:00" until the first timer tick
		// replaces it.
		this.txtDuration?.setText("00:00")
		// Captured by the delayed block below, so only the most recent press can start recording.
		val token = ++recordStartToken
		// Start recording after a short delay unless the gesture was cancelled meanwhile
		Handler().postDelayed({
			// A newer gesture has started its own delayed start, so this one does nothing.
			if (token != recordStartToken) {
				return@postDelayed
			}
			// Cleared here so the flag does not also block a later gesture.
			if (isRecordCanceled) {
				isRecordCanceled = false
				return@postDelayed
			}

			startRecording()
			isRecording = !isRecording
			// startRecording leaves recorder null when prepare or start fails, and then
			// onPushToTalkRecordStart is not called.
			if (recorder == null) {
				return@postDelayed
			}
			listener?.get()?.let { onListener -> onListener.onPushToTalkRecordStart() }
		}, 400L)
	}

	// -------------------------------------------------------------------------


	// </editor-fold>
	// -------------------------------------------------------------------------


	// <editor-fold desc="Private Methods - Record-Dialog Utilities">
	// -------------------------------------------------------------------------

	private fun setDialogImage() {
		// Maps the latest maxAmplitude to one of 14 images, for example 1500 to record_animate_05;
		// a value exactly on a boundary such as 600 or 1000 matches no branch and leaves the image
		// unchanged.
		if (voiceValue < 600.0) {
			if (imgDialog != null) {
				imgDialog?.setImageResource(R.drawable.record_animate_01)
			}
		} else if (voiceValue > 600.0 && voiceValue < 1000.0) {
			if (imgDialog != null) {
				imgDialog?.setImageResource(R.drawable.record_animate_02)
			}
		} else if (voiceValue > 1000.0 && voiceValue < 1200.0) {
			if (imgDialog != null) {
				imgDialog?.setImageResource(R.drawable.record_animate_03)
			}
		} else if (voiceValue > 1200.0 && voiceValue < 1400.0) {
			if (imgDialog != null) {
				imgDialog?.setImageResource(R.drawable.record_animate_04)
			}
		} else if (voiceValue > 1400.0 && voiceValue < 1600.0) {
			if (imgDialog != null) {
				imgDialog?.setImageResource(R.drawable.record_animate_05)
			}
		} else if (voiceValue > 1600.0 && voiceValue < 1800.0) {
			if (imgDialog != null) {
				imgDialog?.setImageResource(R.drawable.record_animate_06)
			}
		} else if (voiceValue > 1800.0 && voiceValue < 2000.0) {
			if (imgDialog != null) {
				imgDialog?.setImageResource(R.drawable.record_animate_07)
			}
		} else if (voiceValue > 2000.0 && voiceValue < 3000.0) {
			if (imgDialog != null) {
				imgDialog?.setImageResource(R.drawable.record_animate_08)
			}
		} else if (voiceValue > 3000.0 && voiceValue < 4000.0) {
			if (imgDialog != null) {
				imgDialog?.setImageResource(R.drawable.record_animate_09)
			}
		} else if (voiceValue > 4000.0 && voiceValue < 6000.0) {
			if (imgDialog != null) {
				imgDialog?.setImageResource(R.drawable.record_animate_10)
			}
		} else if (voiceValue > 6000.0 && voiceValue < 8000.0) {
			if (imgDialog != null) {
				imgDialog?.setImageResource(R.drawable.record_animate_11)
			}
		} else if (voiceValue > 8000.0 && voiceValue < 10000.0) {
			if (imgDialog != null) {
				imgDialog?.setImageResource(R.drawable.record_animate_12)
			}
		} else if (voiceValue > 10000.0 && voiceValue < 12000.0) {
			if (imgDialog != null) {
				imgDialog?.setImageResource(R.drawable.record_animate_13)
			}
		} else if (voiceValue > 12000.0) {
			if (imgDialog != null) {
				imgDialog?.setImageResource(R.drawable.record_animate_14)
			}
		}
	}

	// -------------------------------------------------------------------------


	/**
	 * Display or hide the voice dialog depending on the specified argument.
	 *
	 * @param show true to show the dialog, false to hide it.
	 */
	private fun showVoiceDialog(show: Boolean): Unit {
		// The dialog and its two views are created on the first call and reused by every later
		// show and dismiss.
		if (dlgRecorder == null) {
			dlgRecorder = Dialog(context, R.style.Dialogstyle)
			dlgRecorder?.setContentView(R.layout.sc_ptt_dlg_recording)
			dlgRecorder?.let { dlg ->
				imgDialog = dlg.findViewById(R.id.sc_ptt_dlg_recording_img)
				textDialog = dlg.findViewById(R.id.sc_ptt_dlg_recording_txt)
			}
		}

		if (show) {
			// Each show starts from the lowest level image and resets the text and its size.
			imgDialog?.setImageResource(R.drawable.record_animate_01)
			textDialog?.setText(R.string.sc_ptt_slide_toLeft)
			textDialog?.setTextSize(14F)

			Ln.d("fc_test", "record dialog show");
			dlgRecorder?.show()
		} else {
			Ln.d("fc_test", "record dialog dissmiss");
			dlgRecorder?.dismiss()
		}
	}

	// -------------------------------------------------------------------------


	private fun showWarnToast() {
		val toast: Toast = Toast(context)
		// Shows a centred toast whose content is inflated from sc_ptt_dlg_error; it appears when a
		// release comes too early.
		toast.setView(LayoutInflater.from(context).inflate(R.layout.sc_ptt_dlg_error, null))
		toast.setGravity(Gravity.CENTER, 0, 0)
		toast.show()
	}

	// -------------------------------------------------------------------------

	// -------------------------------------------------------------------------
	// <editor-fold desc="Private Methods">
	// -------------------------------------------------------------------------

	private fun startCancelAnimation() {
		// Timeline from this call: at 0 ms the mic flips and the trash can pushes up in, at 600 ms
		// the lid animates, at 1500 ms the trash can pushes out, is hidden and the listener is
		// told the animation ended.
		listener?.get()?.let { on -> on.onStartCancelAnimation() }
		imgAnimCancelMic?.startAnimation(animMicFling)
		handler.postDelayed({ imgAnimCancelTrashLid?.startAnimation(animTrashLidStart) }, 600)
		containerTrashcan?.startAnimation(animPushUpIn)
		containerTrashcan?.visibility = View.VISIBLE
		handler.postDelayed({
			containerTrashcan?.startAnimation(animPushUpOut)
			containerTrashcan?.visibility = View.INVISIBLE
			listener?.get()?.let { on -> on.onEndCancelAnimation() }
		}, 1500)
	}

	// -------------------------------------------------------------------------


	private fun startRecordTimer() {
		// Any earlier timer is cancelled first, so at most one timer updates the UI.
		stopRecordTimer()
		recordTimer = Timer()
		timerStartTime = System.currentTimeMillis()
		// The task runs on a background thread with no initial delay and then every 200 ms;
		// handler.post moves each update to the handler's thread, where the recorder and views are
		// touched.
		recordTimer?.schedule(object : TimerTask() {
			override fun run() {
				handler.post(Runnable {
					try {
						if (recorder == null) {
							// A tick that arrives after stopRecording finds recorder null and does
							// nothing.
							return@Runnable
						}
						recordedDuration = System.currentTimeMillis() - timerStartTime
						val duration: SCDuration = SCDuration(recordedDuration)
						txtDuration?.setText(duration.toString())
						// maxAmplitude returns the highest amplitude since the previous call, so
						// each tick reads the peak over roughly the last 200 ms.
						val number = recorder?.maxAmplitude
						number?.let {
							voiceValue = it.toDouble()
						}
						// The message content is ignored; recordHandler only calls setDialogImage.
						recordHandler.sendEmptyMessage(1)
					} catch (e: Exception) {
						e.printStackTrace();
					}
				})
			}
		}, 0, 200)
	}

	// -------------------------------------------------------------------------


	private fun startRecording() {
		// initRecorder first creates the output path and recorder; if prepare or start throws, a
		// toast is shown, the recorder is released and nulled, and no timer is started.
		initRecorder()
		try {
			recorder?.prepare()
			recorder?.start()
			startRecordTimer()
		} catch (e: Exception) {
			e.printStackTrace()
			ToastUtil.showToast(context, R.string.sc_msg_unknown_error, Toast.LENGTH_SHORT, Gravity.CENTER)
			Ln.e("fc_audiorecord", "prepare() failed")
			recorder?.release()
			recorder = null
		}
	}

	// -------------------------------------------------------------------------


	private fun stopRecordTimer() {
		// Also resets the shown duration to SCDuration(0), while recordedDuration keeps its last
		// value.
		if (recordTimer != null) {
			Ln.d("fc_test", "recordertimer cancel")
			recordTimer?.cancel()
		}
		recordTimer = null
		txtDuration?.setText(SCDuration(0L).toString())
	}

	// -------------------------------------------------------------------------


	private fun stopRecording() {
		// With no recorder only the timer needs stopping, which makes cancel and send work even
		// when recording never started.
		if (recorder == null) {
			stopRecordTimer()
			return
		}

		try {
			// MediaRecorder.stop throws if no valid data was recorded yet, for example right after
			// start, so the catch still releases the recorder, clears it and stops the timer.
			recorder?.stop()
			recorder?.release()

			recorder = null
			stopRecordTimer()
		} catch (e: Exception) {
			e.printStackTrace()
			recorder?.release()
			recorder = null
			stopRecordTimer()
		}
	}

	// -------------------------------------------------------------------------


	// </editor-fold>
	// -------------------------------------------------------------------------
}
