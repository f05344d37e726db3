/*
 * Recognises Beacon push payloads by their keys and posts matching ones as notifications: process
 * checks the raw extras with isBeaconNotification and, only when that passes, converts the map
 * with BeaconNotification.Companion.from and shows it through sendNotification.
 */
package com.melvinia.beacon.ui;

import android.content.Context;

import com.melvinia.beacon.internal.core.model.BeaconNotification;
import com.melvinia.beacon.internal.push.BeaconNotificationPoster;

import java.util.Map;

import timber.log.Timber;

public class BeaconPushNotificationsProcessor {

    /**
     * Returns true once the payload was posted, and false with a warning log when any required key
     * is missing, letting the caller hand unhandled messages elsewhere.
     */
    static public boolean process(Context context, Map<String, String> extras) {
        if (isBeaconNotification(extras)) {
            sendNotification(context, BeaconNotification.Companion.from(extras));
            return true;
        } else {
            Timber.w("Can't process notifications, this is not a Beacon Notification");
            return false;
        }
    }

    public static Boolean isBeaconNotification(Map<String, String> extras) {
        return extras.containsKey("twi_action")
                && extras.containsKey("conversationId")
                && extras.containsKey("twi_title")
                && extras.containsKey("mailboxId")
                && extras.containsKey("twi_message_id")
                && extras.containsKey("twi_body");
    }

    private static void sendNotification(Context context, BeaconNotification notification) {
        BeaconNotificationPoster.show(context, notification);
    }
}
