/*
 * An immutable event that holds a row count and the contacts filter that count belongs to. Both
 * are fixed at construction and read through getters.
 */
package com.tallanix.mobile.android.events;

import com.belmevia.sdk.pub.eventbus.events.SCBaseEvent;
import com.tallanix.mobile.android.data.contacts.ContactsListFilter;

/** The contacts list was loaded: how many rows under which filter. */
public class ContactsUpdateEvent extends SCBaseEvent {
    private final int _count;
    /**
     * Stored as passed, with no null check.
     */
    private final ContactsListFilter _filter;

    public ContactsUpdateEvent(final int count, final ContactsListFilter filter) {
        _count = count;
        _filter = filter;
    }

    public int getCount() {
        return _count;
    }

    public ContactsListFilter getFilter() {
        return _filter;
    }
}
