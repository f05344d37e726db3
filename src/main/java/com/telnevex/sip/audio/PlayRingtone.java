/*
 * The constructor and run do nothing; stopProcessing clears the active flag and wakes one thread
 * waiting on this object's monitor.
 */
package com.telnevex.sip.audio;

import java.net.URL;

public class PlayRingtone implements Runnable {
    protected boolean active = true;

    public PlayRingtone(URL soundFile, String mimeType) {

    }

    public void stopProcessing() {
        active = false;
        synchronized(this) {
            this.notify();
        }
    }
    
    public void run() {
       
    }

}
