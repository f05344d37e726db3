package com.tallanix.mobile.android.events;

import com.belmevia.sdk.pub.eventbus.events.SCBaseEvent;
import com.tallanix.mobile.android.util.LineFilter;

/** The line filter of a list (calls or chats) was changed. */
public class FilterEvent extends SCBaseEvent {
    public final int filterid;
    private final LineFilter _filter;

    public FilterEvent(final int filterid, final LineFilter filter) {
        this.filterid = filterid;
        _filter = filter;
    }

    public int getFilterid() {
        return filterid;
    }

    public LineFilter getFilter() {
        return _filter;
    }
}
