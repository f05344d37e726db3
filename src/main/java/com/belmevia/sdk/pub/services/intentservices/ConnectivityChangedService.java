/*
 * Processes connectivity-change broadcasts queued as JobIntentService work. onHandleWork passes
 * only CONNECTIVITY_ACTION intents on, and onConnectivityChanged reads the no-connectivity flag
 * and the network info from the extras. For mobile or Wi-Fi networks it posts sticky EventBus
 * events: SCNewNetworkConnectedEvent on connect, and SCNetworkDisconnectedEvent on disconnect,
 * followed by an Offline SCStatusChangeEvent when no active network remains connected. Other
 * network types and intermediate states post nothing.
 */
package com.belmevia.sdk.pub.services.intentservices;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.app.JobIntentService;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.service.mediator.TransferLocks;
import com.belmevia.sdk.lib.util.ConnectivityHandler;
import com.belmevia.sdk.lib.util.device.IntentUtil3;
import com.belmevia.sdk.lib.util.device.NetworkUtil;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCConnectivityStatus;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.eventbus.events.SCNetworkDisconnectedEvent;
import com.belmevia.sdk.pub.eventbus.events.SCNewNetworkConnectedEvent;
import com.belmevia.sdk.pub.eventbus.events.SCStatusChangeEvent;
import com.belmevia.sdk.thirdparty.amazon.AwsErrorCache;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

public class ConnectivityChangedService extends JobIntentService {

    /**
     * Job ID for this service.
     */
    public static int JOB_ID = 1;
    /**
     * Static, so the last SSID outlives any single service instance within the process.
     */
    private static String __lastConectedSSID = null;
    /**
     * Lock for reading JOB_ID when work is enqueued.
     */
    private static String mutex = "MUTEX";

    public ConnectivityChangedService() {
        this(ConnectivityChangedService.class.getName());
    }

    /**
     * JobIntentService delivers each queued intent to onHandleWork on a background thread.
     */
    public static void enqueueWork(Context context, Intent work) {
        final int id;
        synchronized (mutex) {
            id = JOB_ID;
            JOB_ID++;
            JOB_ID = id;
        }
        enqueueWork(context, ConnectivityChangedService.class, id, work);
    }

    private boolean isAlreadyConnectedToThisWifi(NetworkInfo info) {

        try {

            // Applies only when an SSID was recorded earlier and the network is Wi-Fi; otherwise,
            // or when the SSID lookup fails or throws, the answer is false.
            if (!StringExtra.isNullOrEmpty(__lastConectedSSID) && info.getType() == ConnectivityManager.TYPE_WIFI) {
                final String ssid = NetworkUtil.getWifiSsid(this);
                if (StringExtra.isNullOrEmpty(ssid)) {
                    return false;
                }

                return ssid.equals(__lastConectedSSID);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private boolean onConnected(NetworkInfo info) {

        Ln.d("fc_onlinestatus", "ConnectivityChangedService.onConnected()");

        // Sticky, so subscribers that register later still receive the most recent connect event.
        EventBus.getDefault().postSticky(new SCNewNetworkConnectedEvent(info));

        return false;
    }

    /**
     * Synchronized on the instance, so calls on one instance handle one intent at a time.
     */
    private synchronized void onConnectivityChanged(Intent intent) {

        Ln.d("fc_onlinestatus", "ConnectivityChangedService.onConnectivityChanged() - intent: %s", intent);
        Ln.d("fc_onlinestatus", "ConnectivityChangedService.onConnectivityChanged() - extras: %s", IntentUtil3.bundleToString(intent.getExtras()));
        final boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

        final boolean isActiveNetwork = NetworkUtil.isSameNetwork(this, info);

        Ln.d("fc_onlinestatus", "ConnectivityChangedService.onConnectivityChanged() ||||||||||||||||||||| ConnectivityChangedService %s / %s / %b |||||||||||||||||||||", info.getType(), info.getState(), isActiveNetwork);
        Ln.d("fc_onlinestatus", "\tIntent Extras: %s", intent.getExtras());


        // The disconnect branch wins: EXTRA_NO_CONNECTIVITY true with a Wi-Fi CONNECTED state
        // still calls onDisconnected. States such as CONNECTING or SUSPENDED reach neither branch.
        if ((noConnectivity == true) || info.getState() == NetworkInfo.State.DISCONNECTED) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE || info.getType() == ConnectivityManager.TYPE_WIFI) {
                onDisconnected(info);
            }
        } else if (info.getState() == NetworkInfo.State.CONNECTED) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE || info.getType() == ConnectivityManager.TYPE_WIFI) {
                onConnected(info);
            }
        }

        Ln.d("fc_onlinestatus", "ConnectivityChangedService.onConnectivityChanged() - done.");
    }

    private void onConnectivityChanged_old(Intent intent) {

        {
            String wifi = String.valueOf(NetworkUtil.getWifiState(this));
            Ln.d("fc_onlinestatus", "\tWIFI: %s", wifi);
        }
        AwsErrorCache.instance().clear();
        NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        final boolean isFailOver = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER,
                false);
        NetworkInfo otherNetwork = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
        final boolean noConnectivity = intent.getExtras().getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        final String reason = otherNetwork != null ? otherNetwork.getTypeName() : null;

        Ln.d("fc_onlinestatus", "\tNetInfo: %s", intent.getExtras());

        NetworkInfo wifi = NetworkUtil.getActiveNetworkInfo(this);

        if (wifi == null && otherNetwork == null) {
            Ln.d("fc_onlinestatus", " + + + +  DICSONNECTED (and no other network available)");
            ConnectivityHandler.getInstance().notifyConnectivityChanged(SCConnectivityStatus.Offline, info);
            __lastConectedSSID = null;
        } else {

            final boolean sameNet = NetworkUtil.isSameNetwork(this, info);

            if (!sameNet) {
                Ln.d("fc_onlinestatus", " - - - this status change is not for active network -> ignore!");
                return;
            }

            if (info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED && otherNetwork == null) {
                if (this.isAlreadyConnectedToThisWifi(info)) {
                    Ln.e("fc_onlinestatus", "* * * Warning: Device seems to be already connected to this network -> ignore this?");
                    return;
                }
                Ln.d("fc_onlinestatus", "+ + + + + CONNECTED");
                TransferLocks.getInstance().getSecondLock().setValue(true);
                ConnectivityHandler.getInstance().reset();
                ConnectivityHandler.getInstance().notifyConnectivityChanged(SCConnectivityStatus.Online, info);
                __lastConectedSSID = info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkUtil.getWifiSsid(this) : null;
            } else if (info.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED && otherNetwork == null && noConnectivity) {
                Ln.d("fc_onlinestatus", "+ + + + + DISCONNECTED");
                ConnectivityHandler.getInstance().notifyConnectivityChanged(SCConnectivityStatus.Offline, info);
                __lastConectedSSID = null;
            }

        }
    }

    private void onDisconnected(NetworkInfo info) {

        Ln.d("fc_onlinestatus", "ConnectivityChangedService.onDisconnected()");
        // Both events are sticky. The Offline status change is posted only when no other network
        // is connected.
        EventBus.getDefault().postSticky(new SCNetworkDisconnectedEvent(info));

        // When another network is still connected, for example mobile data after Wi-Fi drops, only
        // the disconnect event is posted.
        final NetworkInfo active = NetworkUtil.getActiveNetworkInfo(this);
        if (active == null || !active.isConnected()) {
            EventBus.getDefault().postSticky(new SCStatusChangeEvent(
                    SCEventSource.APP,
                    SCOnlineStatus.Offline));
        }

    }

    @Override
    protected void onHandleWork(Intent intent) {
        Ln.d("fc_onlinestatus", "ConnectivityChangedService - onReceive: %s", intent.getAction());
        try {
            // An intent without an action is dropped.
            if (intent.getAction() == null) {
                // received Intent without action
                // -> do nothing
                return;
            }

            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                onConnectivityChanged(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ConnectivityChangedService(String name) {
    }

}
