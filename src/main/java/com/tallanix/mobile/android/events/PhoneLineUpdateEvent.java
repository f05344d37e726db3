package com.tallanix.mobile.android.events;

import com.belmevia.sdk.pub.eventbus.events.SCSingleValueEvent;
import com.tallanix.mobile.android.db.NumberData;

/** A phone line of the user was changed. */
public class PhoneLineUpdateEvent extends SCSingleValueEvent<NumberData> {
    public PhoneLineUpdateEvent(final NumberData line) {
        super(line);
    }
}
