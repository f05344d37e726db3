/*
 * Base for the event listeners. Constructing any subclass registers the new instance with the
 * default EventBus, using Integer.MAX_VALUE as its priority argument.
 */
package com.belmevia.sdk.comments.events;

import com.belmevia.sdk.thirdparty.eventbus.EventBus;

public abstract class BaseEventListener {
    public BaseEventListener() {
        register();
    }

    public final void register() {
        EventBus.getDefault().register(this, Integer.MAX_VALUE);
    }

}
