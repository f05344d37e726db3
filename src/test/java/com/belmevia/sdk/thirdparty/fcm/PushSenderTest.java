/*
 * Installs a recording push handler on C2CallSdk, builds C2CallFCMMessageReceiver as a Robolectric
 * service, and hands it two FCM messages that differ only in their from field. One comes from the
 * app's gcm_defaultSenderId and one from 999. The first reaches onSystemMessage with its msg text
 * and the second reaches onForeignMessage with its from extra, in that order.
 */
package com.belmevia.sdk.thirdparty.fcm;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belmevia.sdk.pub.common.SCPushMessage;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCPushHandler;
import com.google.firebase.messaging.RemoteMessage;
import com.tallanix.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The push receiver takes a push from the app's own sender (firebase.xml) and hands one from another sender on as foreign. */
@RunWith(RobolectricTestRunner.class)
public class PushSenderTest {

    @Test
    public void pushFromTheAppsSenderIsTakenAndOneFromAnotherIsForeign() {
        List<String> seen = new ArrayList<>();
        C2CallSdk.instance().setPushHandler(new SCPushHandler() {
            @Override
            public void onSystemMessage(Context context, SCPushMessage message) {
                seen.add("system " + message.getMessage());
            }

            @Override
            public void onForeignMessage(Context context, Intent intent) {
                seen.add("foreign " + intent.getStringExtra("from"));
            }
        });
        // Calling create runs the service's onCreate before any message arrives.
        C2CallFCMMessageReceiver receiver = Robolectric.buildService(C2CallFCMMessageReceiver.class).create().get();
        String sender = RuntimeEnvironment.getApplication().getString(R.string.gcm_defaultSenderId);
        // Each message carries the same pt and msg, so the sender alone decides which handler
        // runs.
        for (String from : new String[] {sender, "999"}) {
            Bundle data = new Bundle();
            data.putString("from", from);
            data.putString("pt", "1");
            data.putString("msg", "FriendCaller Credit : 250 Cent");
            // onMessageReceived is called directly, so no Firebase connection is involved.
            receiver.onMessageReceived(new RemoteMessage(data));
        }
        assertEquals(Arrays.asList("system FriendCaller Credit : 250 Cent", "foreign 999"), seen);
    }
}
