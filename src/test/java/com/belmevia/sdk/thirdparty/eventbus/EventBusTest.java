/*
 * Exercises EventBus delivery in several ways: handlers are chosen by the event's class and its
 * supertypes, and priorities are given at register. A consuming handler stops further delivery,
 * SCThreadMode.MainThread handlers run on the main looper, and sticky events reach late
 * subscribers. Tests idle Robolectric's main looper so queued main-thread deliveries run before
 * the assertions.
 */
package com.belmevia.sdk.thirdparty.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    static class Base {}
    static class Child extends Base {}

    static class Recorder {
        final List<String> calls = new ArrayList<String>();
    }

    static class Consumer extends Recorder {
        @SCEventCallback(consume = true, isSticky = false)
        private void onEvent(Base evt) {
            calls.add("consumer:" + evt.getClass().getSimpleName());
        }
    }

    static class Listener extends Recorder {
        @SCEventCallback(isSticky = false)
        public void onEvent(Child evt) {
            calls.add("post");
        }

        @SCEventCallback(threadMode = SCThreadMode.MainThread)
        public void onMain(Base evt) {
            calls.add(Looper.myLooper() == Looper.getMainLooper() ? "main" : "other");
        }

        /**
         * This method is not annotated, so it is never called: the posted String leaves no
         * "string" record.
         */
        public void onEvent(String notAnnotated) {
            calls.add("string");
        }
    }

    @Test
    public void deliversByDeclaredTypeOnTheThreadModeAndStopsAfterAConsumer() throws Exception {
        EventBus bus = new EventBus();
        Listener listener = new Listener();
        Consumer consumer = new Consumer();
        bus.register(listener, 0);
        // Consumer's priority of 10 is above Listener's 0, so Consumer takes the Child first and
        // consumes it, and Listener records nothing.
        bus.register(consumer, 10);

        bus.post(new Child());
        assertEquals(1, consumer.calls.size());
        assertEquals(0, listener.calls.size());

        bus.post(new Child(), consumer);
        bus.post("text");
        // Posted from another thread, the Base still reaches onMain on the main looper, recording
        // "main" and not "other".
        Thread t = new Thread(() -> bus.post(new Base(), consumer));
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
        Collections.sort(listener.calls);
        assertEquals(Arrays.asList("main", "main", "post"), listener.calls);
        // Three handlers accept a Child: Listener's onEvent and onMain, and Consumer's onEvent on
        // Base.
        assertEquals(3, bus.getSubscribers(Child.class));

        bus.unregister(listener);
        bus.post(new Child(), consumer);
        assertEquals(3, listener.calls.size());
    }

    @Test
    public void stickyEventsReachLateStickySubscribersOnly() {
        EventBus bus = new EventBus();
        Child sticky = new Child();
        bus.postSticky(sticky);
        Listener listener = new Listener();
        // Registered after the sticky post, Listener gets the event only in onMain, because
        // onEvent has isSticky set to false.
        bus.register(listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("main"), listener.calls);
        assertEquals(sticky, bus.getStickyEvent(Child.class));

        bus.removeStickyEvent(Child.class);
        assertNull(bus.getStickyEvent(Child.class));
    }
}
