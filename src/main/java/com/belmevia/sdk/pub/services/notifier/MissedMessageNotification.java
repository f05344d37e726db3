/*
 * Holds the data for one missed-message notification as public mutable fields: event and user ids,
 * a count of missed events, a description, a time value, the sender's names and email, and a sound
 * flag, set either by the full constructor or field by field after the empty one.
 */
package com.belmevia.sdk.pub.services.notifier;

import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.ContactExtra;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.core.C2CallSdk;

public class MissedMessageNotification {
    public int missedEventCount;
    public String eventid;
    public String userid;
    public String description;
    public long timevalue;
    public String firstname;
    public String lastname;
    public String email;
    public boolean sound;

    public MissedMessageNotification() {
    }

    public MissedMessageNotification(String eventid, String userid, int missedEventCount, String description, long timevalue, String firstname, String lastname, String email, boolean sound) {
        this.eventid = eventid;
        this.userid = userid;
        this.missedEventCount = missedEventCount;
        this.description = description;
        this.timevalue = timevalue;
        this.firstname = firstname;
        this.lastname = lastname;
        this.email = email;
        this.sound = sound;
    }

    public String getDisplayName() {
        // First name, last name and email are joined into one name; if that gives an empty result,
        // the localized unknown label from the SDK context is returned instead, so callers get a
        // label even without names or email.
        String res = ContactExtra.joinNames(firstname, lastname, email);
        if (StringUtil2.isEmpty(res)) {
            res = C2CallSdk.instance().getContext().getString(R.string.sc_std_label_unknown);
        }
        return res;
    }
}
