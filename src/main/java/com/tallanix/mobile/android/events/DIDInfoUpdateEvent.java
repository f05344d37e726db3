package com.tallanix.mobile.android.events;

import com.belmevia.sdk.pub.client.SCDidInfo;
import com.belmevia.sdk.pub.eventbus.events.SCSingleValueEvent;

import java.util.Map;

/** The numbers' infos by number, after they were fetched. */
public class DIDInfoUpdateEvent extends SCSingleValueEvent<Map<String, SCDidInfo>> {
    public DIDInfoUpdateEvent(final Map<String, SCDidInfo> infos) {
        super(infos);
    }
}
