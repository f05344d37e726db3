/*
 * Plays a locally stored audio clip for a media key through a MediaPlayer and keeps optional
 * duration, elapsed, progress and play/pause views in step with it. The constructor resolves the
 * file, registers listeners, resets the views and calls prepare(); the prepared callback sets
 * readyToPlay, fills in the duration and starts playback when autoPlay is set. canPlay() gates
 * every control and UI post, so nothing happens before preparation or after dispose(). While
 * playing, a background ProgressUpdater thread posts elapsed-time and percent updates to the UI
 * thread about once a second until paused, stopped or disposed.
 */
package com.belmevia.sdk.pub.ptt

import android.app.Activity
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.R
import com.belmevia.sdk.pub.storage.SCContentLoader

open class SCPTTPlayer(val mediaKey: String,
                       val duration: TextView?,
                       val elapsed: TextView?,
                       val progress: ProgressBar?,
                       val playPauseButton: View?,
                       val autoPlay: Boolean) {

    val player: MediaPlayer
    var readyToPlay = false
    var playing = false
    var progressUpdater : ProgressUpdater? = null
    // The first available view; its context is used to post work to the UI thread
    val referenceView: View?
    var defaultPlayIcon = R.drawable.sc_av_play
    var defaultPauseIcon = R.drawable.sc_av_pause
    var disposed = false

    init {
        // With no local file, no data source is set, so prepare() fails and is logged, readyToPlay
        // stays false and every control becomes a no-op.
        val file = SCContentLoader.instance().localFileForMediaKey(mediaKey)
        player = MediaPlayer()
        file?.let {
            try {
                player.setDataSource(it.path)
            } catch(e: Exception) {
                Ln.e("sc_audio", "player.setDataSource(), $e")
            }
        }
        // Listeners are registered before prepare() so that preparation, errors and completion all
        // reach this class.
        player.setOnPreparedListener { onPlayerPrepared() }
        player.setOnErrorListener { mediaPlayer, what, extra -> onPlayerError(mediaPlayer, what, extra) }
        player.setOnCompletionListener { mediaPlayer -> onPlayerCompletion(mediaPlayer) }

        duration?.text = "00:00"
        elapsed?.text = "00:00"
        progress?.progress = 0
        // The button stays disabled until prepareInitialUI() enables it once the clip is prepared.
        playPauseButton?.isEnabled = false

        // Priority is button, then duration, elapsed and progress views; with none of them, UI
        // posts are dropped.
        referenceView = (if(playPauseButton != null) playPauseButton
                            else if(duration != null) duration
                            else if(elapsed != null) elapsed
                            else if(progress != null) progress
                            else null)


        try {
            player.prepare()
        } catch (e: Exception) {
            Ln.e("sc_audio", "player.prepare(), $e")
        }
    }

    open fun onPlayerPrepared() {
        readyToPlay = true
        // Posted work is silently skipped when the reference view's context is not an Activity.
        runOnUiThread {
            prepareInitialUI()
        }
        if(autoPlay) {
            play()
        }
    }

    open fun onPlayerError(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
        stop()
        // Returning false tells MediaPlayer the error was not handled, so it also calls the
        // completion listener.
        return false
    }

    open fun onPlayerCompletion(mediaPlayer: MediaPlayer) {
        stop()
    }

    /**
     * Repeated calls return early, so the player is released at most once here.
     */
    fun dispose() {
        if(disposed)
            return

        stop()
        player.release()
        disposed = true
    }

    /**
     * Exceptions are swallowed because dispose() may already have released the player.
     */
    protected fun finalize() {
        Ln.d("sc_audio", "SCPTTPlayer:finalize()")
        pause()
        try { player.release() } catch(e: Exception) {}
    }

    fun canPlay(): Boolean {
        return readyToPlay && !disposed
    }

    fun isPlaying() : Boolean {
        if (!canPlay()) return false

        return playing
    }

    fun play() {
        if (!canPlay()) return

        try {
            player.start()
        } catch(e: Exception) {
            return
        }

        playing = true

        // The previous updater is told to stop so only one loop keeps posting, although its thread
        // exits only after its current sleep.
        if(progressUpdater != null) {
            progressUpdater?.stop()
        }

        progressUpdater = ProgressUpdater()
        Thread(progressUpdater).start()


        runOnUiThread {
            togglePauseIcon()
        }
    }


    fun pause() {
        // playing is cleared before the gate so a running updater loop ends even when the player
        // can't be used.
        playing = false

        if(!canPlay()) return

        try {
            if (player.isPlaying)
                player.pause()
        } catch(e: Exception) {
        }

        runOnUiThread {
            togglePlayIcon()
        }
    }

    fun stop() {
        playing = false

        if(!canPlay()) return

        try {
            if (player.isPlaying)
                player.pause()
            // Rewinding to 0 makes the next play() start from the beginning.
            player.seekTo(0)
        }
        catch(e: Exception) {}

        runOnUiThread {
            togglePlayIcon()
            prepareInitialUI()
        }
    }

    fun togglePlayPause () {
        if(!canPlay()) return

        if(player.isPlaying) {
            pause()
        } else {
            play()
        }
    }

    protected fun prepareInitialUI() {
        // For 3,725,000 ms this gives 1 h, 2 min, 5 s, shown as "01:02:05"; 65,000 ms shows as
        // "01:05".
        val ms = player.duration
        val hours = ms / (1000 * 60 * 60)
        val minutes = (ms % (1000 * 60 * 60)) / (1000 * 60)
        val seconds = (ms % (1000 * 60)) / 1000
        val hh = "%02d".format(hours)
        val mm = "%02d".format(minutes)
        val ss = "%02d".format(seconds)

        playPauseButton?.isEnabled = true

        elapsed?.text = "00:00"
        progress?.progress = 0

        if(hours > 0) {
            duration?.text = "$hh:$mm:$ss"
        } else {
            duration?.text = "$mm:$ss"
        }
    }

    protected fun runOnUiThread(runnable: Runnable) {
        if(!canPlay()) return

        val ctx = referenceView?.context

        if (ctx is Activity) {
            ctx.runOnUiThread(runnable)
        }
    }

    protected fun updateUIForPlayerProgress() {
        val ms = player.currentPosition
        val hours = ms / (1000 * 60 * 60)
        val minutes = (ms % (1000 * 60 * 60)) / (1000 * 60)
        val seconds = (ms % (1000 * 60)) / 1000
        // Dividing by a Double avoids integer truncation: 30,000 of 120,000 ms gives 25.
        val percent = (ms / player.getDuration().toDouble() * 100).toInt()
        val hh = "%02d".format(hours)
        val mm = "%02d".format(minutes)
        val ss = "%02d".format(seconds)

        if(hours > 0) {
            elapsed?.text = "$hh:$mm:$ss"
        } else {
            elapsed?.text = "$mm:$ss"
        }

        progress?.progress = percent
    }

    protected fun togglePlayIcon() {
        // Views that are not image views keep their look; only the enabled state changes.
        if (playPauseButton is ImageView) {
            playPauseButton.setImageResource(defaultPlayIcon)
        }
        if (playPauseButton is ImageButton) {
            playPauseButton.setImageResource(defaultPlayIcon)
        }
    }

    protected fun togglePauseIcon() {
        if (playPauseButton is ImageView) {
            playPauseButton.setImageResource(defaultPauseIcon)
        }
        if (playPauseButton is ImageButton) {
            playPauseButton.setImageResource(defaultPauseIcon)
        }
    }

    inner class ProgressUpdater : Runnable {
        private var active = true

        override fun run() {
            if(!canPlay()) return

            // The loop rechecks its conditions once per second, so it can outlive a pause or stop
            // by up to a second.
            while (active && canPlay() && playing) {
                runOnUiThread {
                    // canPlay() is checked again because the post may run after dispose().
                    if (canPlay()) updateUIForPlayerProgress()
                }
                Thread.sleep(1000)
            }

        }

        fun stop() {
            active = false
        }
    }
}
