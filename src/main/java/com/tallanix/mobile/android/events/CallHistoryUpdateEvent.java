package com.tallanix.mobile.android.events;

import com.belmevia.sdk.pub.eventbus.events.SCSingleValueEvent;

/** The number of rows the history list shows now. */
public class CallHistoryUpdateEvent extends SCSingleValueEvent<Integer> {
    public CallHistoryUpdateEvent(final int count) {
        super(count);
    }
}
