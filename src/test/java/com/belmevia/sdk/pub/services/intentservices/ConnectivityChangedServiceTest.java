/*
 * Creates an AndroidSipHandler on loopback port 15060, uses a SipEventListener as both its
 * listener and the owner of its session manager, and sets it online. The next check shows that
 * SipMediator returns this same handler. The test then builds ConnectivityChangedService and calls
 * onHandleWork directly with a CONNECTIVITY_ACTION intent that describes a disconnected Wi-Fi
 * network and no connectivity. After that synchronous call, the handler must report offline.
 */
package com.belmevia.sdk.pub.services.intentservices;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belmevia.sdk.prefs.GlobalPrefs;
import com.belmevia.sdk.sip.AndroidSipHandler;
import com.belmevia.sdk.sip.BackendStandIn;
import com.belmevia.sdk.sip.SipEventListener;
import com.belmevia.sdk.sip.SipMediator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The connectivity broadcast's job: a lost network takes the SIP side offline, so a new one registers it again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectivityChangedServiceTest {

    @Test
    public void lostNetworkTakesTheSipHandlerOffline() throws Exception {
        BackendStandIn.setUpSdkClient();
        GlobalPrefs.init(RuntimeEnvironment.getApplication());
        SipEventListener listener = new SipEventListener();
        AndroidSipHandler handler = new AndroidSipHandler("127.0.0.1", "127.0.0.1", 15060, "u1", "secret");
        handler.setSipListener(listener);
        listener.getSessionManager().setSipHandler(handler);
        handler.setOnlineStatus(true);
        // SipMediator reports online only because setSipHandler above made this handler the one it
        // returns.
        assertTrue(SipMediator.Companion.getSipHandler().getOnlineStatus());

        // Arguments are detailed state DISCONNECTED, type Wi-Fi, subtype 0, available true and
        // connected false.
        NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false);
        // onHandleWork is called directly, so the work runs synchronously on the test thread and
        // the check below needs no waiting.
        Robolectric.buildService(ConnectivityChangedService.class).create().get().onHandleWork(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lost).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));

        assertFalse(handler.getOnlineStatus());
        listener.dispose();
    }
}
