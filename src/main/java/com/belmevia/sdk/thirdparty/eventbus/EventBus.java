/*
 * Keeps one priority-ordered list of subscriptions, built by reflection in register and walked by
 * post. Post passes each match to deliver, which picks a thread, and then to invoke, which calls
 * the method. Posting reads the copy-on-write list without a lock, while register and unregister
 * share the instance lock. Sticky events are replayed only during register.
 */
package com.belmevia.sdk.thirdparty.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's event bus. A subscriber declares methods with one parameter annotated with
 * {@link SCEventCallback}; a posted event goes to every method whose parameter type the event is an
 * instance of, highest priority first, on the thread its threadMode names. A consuming method stops
 * the delivery to the methods after it. Sticky events are kept per class and handed to new
 * subscribers whose method is sticky.
 */
public class EventBus {
    private static final EventBus defaultInstance = new EventBus();

    /**
     * Sorted by descending priority; equal priorities keep registration order.
     */
    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<Subscription>();
    private final Map<Class<?>, Object> stickyEvents = new ConcurrentHashMap<Class<?>, Object>();
    private final Set<Subscription> running = Collections.newSetFromMap(new ConcurrentHashMap<Subscription, Boolean>());
    private final ExecutorService asyncExecutor = Executors.newCachedThreadPool();
    /**
     * Each single-thread executor runs its calls in submission order, but the two run
     * independently of each other.
     */
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    private final ExecutorService singleBackgroundExecutor = Executors.newSingleThreadExecutor();
    private Handler mainHandler;

    public static EventBus getDefault() {
        return defaultInstance;
    }

    public void register(Object subscriber) {
        register(subscriber, 0);
    }

    public synchronized void register(Object subscriber, int priority) {
        List<Subscription> added = new ArrayList<Subscription>();
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                SCEventCallback callback = m.getAnnotation(SCEventCallback.class);
                if (callback == null || m.getParameterTypes().length != 1) {
                    continue;
                }
                m.setAccessible(true);
                Subscription s = new Subscription(subscriber, new SubscriberMethod(m, m.getParameterTypes()[0], callback), priority);
                // Skips a subscription equal to one already listed or added earlier in this call.
                if (subscriptions.contains(s) || added.contains(s)) {
                    continue;
                }
                int i = 0;
                // Inserts after every entry of equal or higher priority: with priorities [5, 0,
                // 0], a new 0 lands at index 3 and a new 1 at index 1.
                while (i < subscriptions.size() && subscriptions.get(i).priority >= priority) {
                    i++;
                }
                subscriptions.add(i, s);
                added.add(s);
            }
        }
        // Sticky replay runs after all methods are listed, still holding the lock, and each
        // matching sticky event is delivered with no consume check.
        for (Subscription s : added) {
            if (s.subscriberMethod.callback.isSticky()) {
                for (Object sticky : stickyEvents.values()) {
                    if (s.subscriberMethod.eventType.isInstance(sticky)) {
                        deliver(s, sticky);
                    }
                }
            }
        }
    }

    public synchronized void unregister(Object subscriber) {
        for (Subscription s : subscriptions) {
            Object o = s.getSubscriber();
            // Also drops subscriptions whose getSubscriber() returns null; removing during the
            // loop works because the iterator walks a snapshot.
            if (o == null || o == subscriber) {
                // Clearing active makes invoke skip calls for this subscription that are already
                // queued on other threads.
                s.active = false;
                subscriptions.remove(s);
            }
        }
    }

    public void post(Object event) {
        post(event, null);
    }

    /** Posts to every subscriber but the sender, e.g. one that consumed the event and posts it again. */
    public void post(Object event, Object sender) {
        // Walks a snapshot, so registering or unregistering during delivery does not change this
        // post.
        for (Subscription s : subscriptions) {
            Object o = s.getSubscriber();
            if (o == null || o == sender || !s.subscriberMethod.eventType.isInstance(event)) {
                continue;
            }
            deliver(s, event);
            // Consumption comes from the annotation alone, and for an asynchronous mode the loop
            // may stop before the method has run.
            if (s.subscriberMethod.callback.consume()) {
                break;
            }
        }
    }

    public void postSticky(Object event) {
        postSticky(event, null);
    }

    public void postSticky(Object event, Object sender) {
        // Keyed by exact class, so a subclass event does not replace its parent's entry, and
        // getStickyEvent needs that exact class.
        stickyEvents.put(event.getClass(), event);
        post(event, sender);
    }

    public <T> T getStickyEvent(Class<T> eventType) {
        return eventType.cast(stickyEvents.get(eventType));
    }

    public <T> T removeStickyEvent(Class<T> eventType) {
        return eventType.cast(stickyEvents.remove(eventType));
    }

    public void removeAllStickyEvents() {
        stickyEvents.clear();
    }

    /** The number of live subscriber methods that an event of this class would reach. */
    public int getSubscribers(Class<?> eventType) {
        int count = 0;
        for (Subscription s : subscriptions) {
            // isAssignableFrom counts methods taking the class or a supertype, the same set post
            // matches with isInstance, ignoring sender and consume.
            if (s.getSubscriber() != null && s.subscriberMethod.eventType.isAssignableFrom(eventType)) {
                count++;
            }
        }
        return count;
    }

    private void deliver(final Subscription s, final Object event) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                invoke(s, event);
            }
        };
        SCThreadMode mode = s.subscriberMethod.callback.threadMode();
        // Example: a BackgroundThread method posted from the main thread goes to
        // backgroundExecutor; from any other thread it runs directly.
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        if (mode == SCThreadMode.PostThread || (mode == SCThreadMode.MainThread && onMain)
                || (mode == SCThreadMode.BackgroundThread && !onMain)) {
            call.run();
        } else if (mode == SCThreadMode.MainThread) {
            mainHandler().post(call);
        } else if (mode == SCThreadMode.BackgroundThread) {
            backgroundExecutor.execute(call);
        } else if (mode == SCThreadMode.SingleBackground) {
            singleBackgroundExecutor.execute(call);
        } else {
            // Any other mode uses the cached pool, which adds threads as needed, so these calls
            // may overlap.
            asyncExecutor.execute(call);
        }
    }

    private void invoke(Subscription s, Object event) {
        Object subscriber = s.getSubscriber();
        boolean guard = s.subscriberMethod.callback.enableSingleRunGuard();
        // With the guard on, a call that finds the same subscription already running is dropped,
        // not queued.
        if (!s.active || subscriber == null || (guard && !running.add(s))) {
            return;
        }
        try {
            s.subscriberMethod.method.invoke(subscriber, event);
        } catch (InvocationTargetException e) {
            // Subscriber exceptions are logged with their cause and not rethrown, so a synchronous
            // post goes on to later subscribers.
            Log.e("EventBus", "Subscriber " + s.subscriberMethod.methodString + " failed", e.getCause());
        } catch (IllegalAccessException e) {
            Log.e("EventBus", "Subscriber " + s.subscriberMethod.methodString + " not accessible", e);
        } finally {
            if (guard) {
                running.remove(s);
            }
        }
    }

    /**
     * Made on first use under the instance lock, and bound to the main looper whatever thread
     * asks.
     */
    private synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
