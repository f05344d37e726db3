/*
 * Records one subscriber's registration of one handler method, with a priority and an active flag.
 * It holds the subscriber only weakly, so the registration does not keep the subscriber reachable.
 */
package com.belmevia.sdk.thirdparty.eventbus;

import java.lang.ref.WeakReference;

final class Subscription {
    final SubscriberMethod subscriberMethod;
    volatile boolean active;
    final int priority;

    private final WeakReference<Object> subscriber;
    private final int hash;

	Subscription(Object subscriber, SubscriberMethod subscriberMethod, int priority) {
        this.subscriber = new WeakReference<Object>(subscriber);
        this.subscriberMethod = subscriberMethod;
        this.priority = priority;
        this.active = true;
        
        
        // The hash is 0 when the subscriber, the method or its method string is missing. Otherwise
        // it is the sum of the subscriber's and the method string's hashes, fixed here so it still
        // holds after the weak reference clears.
        if(subscriber != null && subscriberMethod != null && subscriberMethod.methodString != null) {
        	hash = subscriber.hashCode() + subscriberMethod.methodString.hashCode();
        }
        else {
        	hash = 0;
        }
    }
   
	@Override
    public boolean equals(Object other) {
        if (other instanceof Subscription) {
            Subscription otherSubscription = (Subscription) other;

            // Two subscriptions match only while both subscribers are still reachable, are the
            // same instance, and have equal methods.
            return getSubscriber() != null && otherSubscription.getSubscriber() != null &&
                    subscriber.get() == otherSubscription.subscriber.get() &&
                    subscriberMethod.equals(otherSubscription.subscriberMethod);
        } else {
            return false;
        }
    }
	
	public Object getSubscriber() {
		return subscriber.get();
	}

	@Override
    public int hashCode() {
        return hash;
    }
}
