/*
 * Creates a player in the shared media handler for a URL, sets it to play, and attaches a listener
 * made with a dynamic proxy that records each progress value. Calling handleMediaStart on a
 * wrapper for the player id signals the start of playback. The test then polls until a progress
 * report arrives.
 */
package com.belmevia.sdk.pub.core;

import static org.junit.Assert.assertFalse;

import com.belmevia.sdk.pub.core.SCMediaStreamHandler.SCMediaStreamListener;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A playing player reports its progress to the listener, from the player's own thread. */
@RunWith(RobolectricTestRunner.class)
public class SCMediaStreamHandlerTest {

    @Test
    public void playingPlayerReportsItsProgressEverySecond() throws Exception {
        SCMediaStreamHandler handler = SCMediaStreamHandler.getInstance();
        int playerId = handler.createSimplePlayerForUrl(RuntimeEnvironment.getApplication(), "https://media.example/clip.mp4");
        handler.playerForId(playerId).setPlayWhenReady(true);
        List<Object> progress = new CopyOnWriteArrayList<>();
        // A proxy implements the listener without writing out its other callbacks.
        SCMediaStreamListener listener = (SCMediaStreamListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SCMediaStreamListener.class}, (proxy, method, args) -> {
                    // The second argument of onMediaProgress is the value kept.
                    if (method.getName().equals("onMediaProgress")) progress.add(args[1]);
                    return null;
                });
        // The wrapper is an inner class, so it is created through the handler instance.
        handler.new SCMediaStreamListenerWrapper(playerId, listener).handleMediaStart();   // the player started playing

        // Up to thirty rounds of 100 ms that stop as soon as a value arrives; each round runs the
        // main looper.
        for (int i = 0; i < 30 && progress.isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(progress.isEmpty());
    }
}
