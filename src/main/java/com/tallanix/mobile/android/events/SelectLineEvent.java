package com.tallanix.mobile.android.events;

import com.belmevia.sdk.pub.eventbus.events.SCBaseEvent;
import com.tallanix.mobile.android.db.NumberData;

/** A line was chosen in a line selection; the tag names who asked. */
public class SelectLineEvent extends SCBaseEvent {
    private final String _tag;
    private final NumberData _line;

    public SelectLineEvent(final String tag, final NumberData line) {
        _tag = tag;
        _line = line;
    }

    public String getTag() {
        return _tag;
    }

    public NumberData getLine() {
        return _line;
    }
}
