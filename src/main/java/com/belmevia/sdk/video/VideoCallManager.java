/*
 * Holds the process-wide current video slave and tells Observable observers when it is replaced. A
 * single lock object guards replacement and is exposed so callers can hold it while using the
 * slave. resetVideoSlave disposes the old slave before installing a new one.
 */
package com.belmevia.sdk.video;

import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.video.IVideoSlave;
import com.belmevia.sdk.pub.video.SCVideoSlave;

import java.lang.ref.WeakReference;
import java.util.Observable;

public class VideoCallManager extends Observable {

    private static VideoCallManager instance = new VideoCallManager();

    private IVideoSlave videoSlave;

    private WeakReference<View> viewRef = new WeakReference<View>(null);
    /**
     * Used by setVideoSlave, and returned by getLock so callers can keep the slave from being
     * swapped while they hold it.
     */
    private final Object lock = new Object();


    private VideoCallManager() {

    }

    ///////////////////////////////////////////////////////////////////////////////////
    // Singleton pattern
    //
    ///////////////////////////////////////////////////////////////////////////////////

    public static VideoCallManager getInstance() {
        return instance;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // Singleton pattern END
    //
    ///////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////
    // Lock
    //
    ///////////////////////////////////////////////////////////////////////////////////

    public Object getLock() {
        return lock;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // VideoSlave
    //
    ///////////////////////////////////////////////////////////////////////////////////
    public IVideoSlave getVideoSlave() {
        return videoSlave;
    }

    /**
     * Sets the field to null without taking the lock and without notifying observers.
     */
    public void clearVideoSlave() {
        videoSlave=null;
    }

    /**
     * Disposes the current video slave, creates a new one and sets it as the
     * current video slave.
     */
    public IVideoSlave resetVideoSlave() {
        Ln.d("fc_tmp", "VideoCallManager.resetVideoSlave()");

        if(videoSlave != null) {
            // The old slave is disposed before the new one is installed; a null field skips this
            // step.
            videoSlave.dispose();
        }

        // A newly created slave always differs from the current one, so observers are always
        // notified here.
        setVideoSlave(new SCVideoSlave());

        return videoSlave;
    }

    /**
     * Sets the video slave
     */
    public void setVideoSlave(IVideoSlave videoSlave) {
        synchronized (lock) {
            // Compares references, so setting the same instance again does not notify observers,
            // while null to a slave or a slave to null does.
            boolean changed = videoSlave != this.videoSlave;
            this.videoSlave = videoSlave;
            if(changed) {
                setChanged();
                notifyObservers();
            }
        }
    }

}
