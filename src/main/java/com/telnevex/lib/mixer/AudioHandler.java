/*
 * Holds one lazily created AudioHandler, which getCurrentHandler builds on its first call and
 * returns every time after; main does nothing.
 */
package com.telnevex.lib.mixer;

public class AudioHandler {
    
    protected static AudioHandler currentHandler = null;
    
    public static AudioHandler getCurrentHandler() {
        if ( currentHandler == null )
            currentHandler = new AudioHandler();
        
        return currentHandler;
    }

    public static void main(final String[] args) {

    }

}
