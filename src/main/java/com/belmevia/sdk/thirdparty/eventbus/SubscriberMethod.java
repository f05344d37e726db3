/*
 * Holds one reflected handler method with its event type and annotation, and identifies it by a
 * string so that equal entries collapse in hash-based collections.
 */
package com.belmevia.sdk.thirdparty.eventbus;

import com.belmevia.sdk.pub.eventbus.SCEventCallback;

import java.lang.reflect.Method;

/** One subscriber method: its event type and the attributes of its @SCEventCallback. */
final class SubscriberMethod {
    final Method method;
    final Class<?> eventType;
    final SCEventCallback callback;
    final String methodString;

    SubscriberMethod(Method method, Class<?> eventType, SCEventCallback callback) {
        this.method = method;
        this.eventType = eventType;
        this.callback = callback;
        // For class com.x.A, method onEvent and event type com.x.E the string is
        // com.x.A#onEvent(com.x.E), and equals and hashCode look only at it.
        this.methodString = method.getDeclaringClass().getName() + "#" + method.getName() + "(" + eventType.getName() + ")";
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SubscriberMethod && methodString.equals(((SubscriberMethod) other).methodString);
    }

    @Override
    public int hashCode() {
        return methodString.hashCode();
    }
}
