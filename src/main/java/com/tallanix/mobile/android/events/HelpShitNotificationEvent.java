/*
 * An immutable event that carries one count, set in the constructor and read back unchanged.
 */
package com.tallanix.mobile.android.events;

import com.belmevia.sdk.pub.eventbus.events.SCBaseEvent;

/** New messages from the help desk. */
public class HelpShitNotificationEvent extends SCBaseEvent {
    /**
     * Stored as given, with no range check, so zero or negative values pass through.
     */
    private final int _newMessageCount;

    public HelpShitNotificationEvent(final int newMessageCount) {
        _newMessageCount = newMessageCount;
    }

    public int getNewMessageCount() {
        return _newMessageCount;
    }
}
