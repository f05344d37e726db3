/*
 * A marker event with no fields, so receivers react to its type.
 */
package com.tallanix.mobile.android.events;

import com.belmevia.sdk.pub.eventbus.events.SCBaseEvent;

public class TallanixUserUpdateEvent extends SCBaseEvent {
}
