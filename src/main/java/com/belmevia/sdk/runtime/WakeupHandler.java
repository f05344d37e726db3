/*
 * Keeps the device awake while it waits for the core service and for network connectivity, then
 * asks for SIP registration. The single instance subscribes to SCCoreFacade events when it is
 * created. Two SimpleLock flags are set to true before a wait and set back to false by the
 * matching event callback or by the connection check, and the waiting code watches for that.
 * wakeupAndConnect may return early when SIP is online and the mediator is connected; otherwise it
 * calls wakeup, which waits for the service, takes wifi and wake locks, and polls for network. If
 * that succeeds and a network is present, it posts an SCRequestSipRegisterEvent.
 */
package com.belmevia.sdk.runtime;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.sip.SipConnectionHandler;
import com.belmevia.sdk.lib.util.device.NetworkUtil;
import com.belmevia.sdk.lib.util.device.WakeLockManager;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.events.SCNewNetworkConnectedEvent;
import com.belmevia.sdk.pub.eventbus.events.SCRequestSipRegisterEvent;
import com.belmevia.sdk.pub.eventbus.events.SCServiceConnectionEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.util.SimpleLock;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

public class WakeupHandler {

    /**
     * Created eagerly when the class loads, so the constructor's event subscription happens once
     * for the process.
     */
    private static WakeupHandler instance = new WakeupHandler();

    private SimpleLock networkLock = new SimpleLock();
    private SimpleLock serviceLock = new SimpleLock();

    private WakeupHandler() {
        SCCoreFacade.instance().subscribe(this);
    }

    public static WakeupHandler getInstance() {
        return instance;
    }

    private void resetNetworkLock() {
        networkLock.setValue(false);
    }

    private void resetServiceLock() {
        serviceLock.setValue(false);
    }

    /**
     * Not synchronized, so it can clear the flag while a synchronized wait method holds this
     * object's monitor.
     */
    @SCEventCallback
    private void onEvent(SCNewNetworkConnectedEvent evt) {
        Ln.d("fc_tmp", "WakeupHandler.onEvent() - evt: %s", evt);
        this.resetNetworkLock();
    }

    protected boolean isOnlineAndConnected() {
        // The mediator is only queried when SIP is online, and a null mediator counts as not
        // connected.
        return SipConnectionHandler.getInstance().isOnline() && C2CallServiceMediator.getInstance() != null && C2CallServiceMediator.getInstance().isConnected();
    }

    public synchronized boolean waitForServiceConnection(int timeout) {
        boolean success = false;
        Ln.d("c2app", "WakeupHandler.waitForServiceConnection() - timout: %d", timeout);
        try {
            // The flag is set before the connection check, so a connection event that arrives
            // between the check and the wait still clears it.
            serviceLock.setValue(true);

            if(SCCoreFacade.instance().isConnectedToService()) {
                Ln.d("c2app", "WakeupHandler.waitForServiceConnection() - already connected - no need to wait!");
                return true;
            }

            // The timeout goes to SimpleLock unchanged, and the method returns whatever that wait
            // reports.
            success = serviceLock.waitUntilFalse(timeout);
            Ln.d("c2app", "WakeupHandler.waitForServiceConnection() - success: %b", success);
            return success;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            serviceLock.setValue(true);
            Ln.d("c2app", "WakeupHandler.waitForServiceConnection() - done.");
        }
    }

    @SCEventCallback
    private void onEvent(SCServiceConnectionEvent evt) {
        Ln.d("fc_tmp", "WakeupHandler.onEvent() - evt");
        this.resetServiceLock();
    }

    public synchronized boolean wakeup(final Context context, boolean acquireFullWakeLock, int timeout) {
        Ln.d("fc_tmp", "WakeupHandler.wakeup()...");

        // first wait until connected to the Core Service...
        this.waitForServiceConnection(5000);

        // The service wait's result is ignored, so the method goes on to take the locks whether or
        // not the service connected within the 5000 ms timeout.
        try {
            // Grab the wake lock, so that CPU will be active until this works.
            networkLock.setValue(true);
            WakeLockManager.getInstance().acquireWifiLock();
            // The partial and full wake locks both use the caller's timeout.
            WakeLockManager.getInstance().acquirePartialWakeLock(timeout);
            if (acquireFullWakeLock) {
                WakeLockManager.getInstance().acquireFullWakeLock(timeout);
            }
            Ln.d("fc_tmp", "WakeupHandler.wakeup(), wait for connection...");
            boolean success = this.waitForConnection(context);
            Ln.d("fc_tmp", "WakeupHandler.wakeup()... - done: %b", success);

            return success;
        } catch (Exception e) {
            // Clears the network flag so that a failed attempt does not leave it set.
            networkLock.setValue(false);
            Ln.e("fc_tmp", "WakeupHandler.wakeup()", e);
            return false;
        } finally {
            Ln.d("fc_tmp", "WakeupHandler.wakeupAndConnect()... - done");
        }
    }

    public synchronized boolean wakeupAndConnect(Context context, boolean reconncet, boolean acquireFullWakeLock, int timeout) {
        Ln.d("fc_tmp", "WakeupHandler.wakeupAndConnect()...");

        try {
            // A reconnect request skips the already-online shortcut and always runs wakeup.
            if(!reconncet) {
                if (this.isOnlineAndConnected()) {
                    if (acquireFullWakeLock) {
                        WakeLockManager.getInstance().acquireFullWakeLock(timeout);
                    }
                    Ln.d("fc_tmp", "WakeupHandler.wakeupAndConnect()... already online and connected -> return true");
                    return true;
                }
            }

            boolean wokeup =wakeup(context, acquireFullWakeLock, timeout);
            if(!wokeup) {
                Ln.w("fc_tmp", "* * * Warning: WakeupHandler.wakeupAndConnect() - wakeup failed!");
                return false;
            }
            // Registration is only requested when the device reports a network, and
            // SCEventSource.GCM is passed as the request's source.
            if (NetworkUtil.isConnected(context)) {
                Ln.d("fc_tmp", "WakeupHandler.wakeupAndConnect() - device is connected -> request SIP registration...");
                EventBus.getDefault().post(new SCRequestSipRegisterEvent(SCEventSource.GCM));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            Ln.d("fc_tmp", "WakeupHandler.wakeupAndConnect()... - done");
        }
    }

    /**
     * Returns at once if the network is already up. Otherwise it waits on the network flag with a
     * 500 ms timeout and re-checks the device, looping until NetworkUtil reports a connection or 2
     * * 60 * 1000 = 120000 ms have passed since startTime.
     */
    private synchronized boolean waitForConnection(Context context) {
        boolean isConnected = NetworkUtil.isConnected(context);
        Ln.d("fc_tmp", "WakeupHandler.waitForConnection() - isConnected: %s", isConnected);

        if (!isConnected) {
            Ln.d("fc_tmp", "WakeupHandler.waitForConnection() - wait...");
            long deltat = 0;
            long startTime = System.currentTimeMillis();

            // poll the network state for at most two minutes
            do {
                networkLock.waitUntilFalse(500);
                isConnected = NetworkUtil.isConnected(context);
                deltat = System.currentTimeMillis() - startTime;
            } while (!isConnected && deltat < 2 * 60 * 1000);
            Ln.d("fc_tmp", "WakeupHandler.waitForConnection() - wait... - done. isConnected: %b", isConnected);
            // Clearing the flag on success leaves it false for the next wakeup; on timeout it
            // stays true, as wakeup set it.
            if (isConnected)
                resetNetworkLock();
            return isConnected;
        }

        resetNetworkLock();
        return true;
    }
}
