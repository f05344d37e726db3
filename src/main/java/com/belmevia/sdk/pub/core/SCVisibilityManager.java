/*
 * Starts the background services when the app becomes visible and schedules a delayed stop when it
 * goes to the background, each on its own new thread. At most one pending StopServicesHandler
 * exists; stopServicesMutex guards it, and a later visibility or stop request invalidates it. When
 * a request does not start services afresh, because start/stop is disabled, a pending stop was
 * cancelled instead, or starting failed, refreshData reloads friends, history, profile and credit,
 * or tries auto-login when there is no session key. Events arrive only after subscribe registers
 * this instance.
 */
package com.belmevia.sdk.pub.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.annotations.SCConnectionIndependent;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.events.SCAppVisibilityEvent;
import com.belmevia.sdk.pub.eventbus.events.SCRequestSipRegisterEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.runtime.ServiceManager;

/**
 * This class takes care of starting the C2Call service in case the
 * application becomes visible.
 */
public class SCVisibilityManager {
    /**
     * Eagerly created singleton; the private constructor keeps it the only instance.
     */
    private static SCVisibilityManager __instance = new SCVisibilityManager();
    /**
     * Preferences file that holds the LastDataRefresh timestamp, shared by clearLastRefreshData
     * and maxDaysForDataRefresh.
     */
    private String PREFERENCES = "com.belmevia.pref.data";

    private SCVisibilityManager() {
    }

    public static SCVisibilityManager instance() {
        return __instance;
    }

    /**
     * When false, requestServiceStart skips starting and goes straight to refreshData.
     */
    private boolean _enableStartStopServices = true;

    /**
     * Event Callback for app visibility
     *
     * @param evt A {@link SCAppVisibilityEvent}
     */
    @SCEventCallback
    private void onEvent(SCAppVisibilityEvent evt) {
        Ln.d("sc_visibility", "SCVisibilityManager.onEvent() - evt: %s", evt);

        // Set before the annotation check, so isAppVisible is true even for connection-independent
        // activities, and a pending stop handler will not stop services.
        if (evt.isVisible()) {
            appIsVisible = true;

            // Activities whose class carries SCConnectionIndependent skip the service start
            // entirely.
            final boolean irrelevant = evt.getActivitiy().getClass().getAnnotation(SCConnectionIndependent.class) != null;

            if (irrelevant) {
                Ln.d("sc_visibility", "SCVisibilityManager.onEvent() - this activity doas NOT rely on a C2Call -> don't start services!");
                return;
            }

            // Runs off the event thread because requestServiceStart can block for up to 60 s while
            // retrying.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    requestServiceStart();
                }
            }).start();
        } else {
            appIsVisible = false;
            // The actual stop happens about 60 s later in a StopServicesHandler, so a quick return
            // to the foreground can cancel it.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    requestServiceStop();
                }
            }).start();
        }
    }

    private void refreshData() {
        final boolean connected = SCCoreFacade.instance().isConnectedToService();

        Ln.d("sc_visibility", "SCVisibilityManager.refreshData() - isConnectedToService: %b", connected);

        // Without a service connection nothing is refreshed and no login is tried.
        if(!connected) {
            Ln.w("sc_visibility", "* * * Warning: SCVisibilityManager.refreshData() - application is not connected to the background service, yet");
            return;
        }

        if (!StringUtil2.isEmpty(SCCoreFacade.instance().getSessonKey())) {
            SCCoreFacade.instance().updateFriendList();
            // This call also stores the current time as the new LastDataRefresh.
            int maxDays = maxDaysForDataRefresh();
            boolean force = false;

            // Force only when the window exceeds the 7-day minimum: a refresh 10 days ago gives
            // maxDays 10 and force true, while 3 or 7 days ago both give 7 and force false.
            if (maxDays != 7) {
                force = true;
            }

            C2CallServiceMediator.getInstance().refreshCallHistory(force, maxDays);
            C2CallServiceMediator.getInstance().refreshMsgHistory(true, force, maxDays);

            SCCoreFacade.instance().updateProfile();
            SCCoreFacade.instance().updateCredit();
        } else {
            new Thread() {
                public void run() {
                    Ln.d("sc_visibility", "SCVisibilityManager.refreshData() - autoLoginIfPossible: force = true");
                    SCCoreFacade.instance().autoLoginIfPossible(C2CallSdk.context(), true, true);
                }
            }.start();
        }
    }

    /**
     * With the key removed, the next maxDaysForDataRefresh reads 0, so the elapsed days clamp to
     * 360.
     */
    public void clearLastRefreshData() {
        SharedPreferences prefs = C2CallSdk.context().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("LastDataRefresh");
        editor.commit();

    }

    public void enableStartStopServices(boolean enable) {
        this._enableStartStopServices = enable;
    }

    public boolean isAppVisible() {
        return appIsVisible;
    }

    public boolean isEnableStartStopServices() {
        return _enableStartStopServices;
    }

    /**
     * Visible means not stopped without taking the lock; otherwise wasStopped is set once a
     * handler has actually stopped services.
     */
    public boolean isServiceStopped() {
        if (appIsVisible)
            return false;

        synchronized (stopServicesMutex) {
            return wasStopped;
        }
    }

    public int maxDaysForDataRefresh() {
        SharedPreferences prefs = C2CallSdk.context().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // read the last time we called data refreshing
        long last = prefs.getLong("LastDataRefresh", 0);
        // Integer division truncates to whole days; with last = 0 this is the day count since the
        // epoch.
        long deltaDays = (System.currentTimeMillis() - last) / (1000 * 60 * 60 * 24);
        Ln.d("sc_visibility", "LastDataRefresh: " + last + " / " + deltaDays);
        // Clamps the window to the range 7 to 360 days.
        if (deltaDays < 7)
            deltaDays = 7;
        if (deltaDays > 360)
            deltaDays = 360;

        // write new data refreshing time
        SharedPreferences.Editor editor = prefs.edit();
        // Each call resets the window, so a second call right away returns 7.
        editor.putLong("LastDataRefresh", System.currentTimeMillis());
        editor.commit();

        return (int) deltaDays;
    }

    /**
     * Returns true only when this call started services. It returns false when disabled, when a
     * pending stop was cancelled instead, or after 60 s of failed attempts, and any false result
     * triggers refreshData.
     */
    protected boolean requestServiceStart() {
        boolean res = true;

        Ln.d("sc_visibility", "requestServiceStart: %b", wasStopped);
        if (_enableStartStopServices) {
            synchronized (stopServicesMutex) {
                // A pending stop means services are still running, so cancelling the stop is
                // enough.
                if (stopServicesHandler != null) {
                    Ln.d("sc_visibility", "stopServicesHandler != null");
                    stopServicesHandler.invalidate();
                    res = false;
                } else {
                    Ln.d("sc_visibility", "startServices: %b", wasStarted);
                    long start = System.currentTimeMillis();
                    boolean started = ServiceManager.getInstance().startServicesWithAutoLogin(C2CallSdk.context(), wasStarted);
                    // Retries every 500 ms for up to 60 s while holding stopServicesMutex, so a
                    // new StopServicesHandler constructor blocks until this finishes.
                    while (!started && System.currentTimeMillis() - start < 60 * 1000) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            // ignore
                        }
                        Ln.d("sc_visibility", "retry - startServices: %b", wasStarted);
                        // If the service reports started between retries, that counts as success
                        // without another start call.
                        if(!ServiceManager.getInstance().isServiceStarted()) {
                            started = ServiceManager.getInstance().startServicesWithAutoLogin(C2CallSdk.context(), wasStarted);
                        } else {
                            Ln.d("sc_visibility", "retry - startServices: services already started");
                            started = true;
                        }
                    }
                    // Only success updates the flags; a failed start leaves wasStopped as it was.
                    if (started) {
                        wasStarted = true;
                        wasStopped = false;
                    }
                    else
                        res = false;
                }
            }
        } else {
            Ln.d("sc_visibility", "_enableStartStopServices: %b", _enableStartStopServices);
            res = false;
        }

        if(res == false) {
            refreshData();
        }
        return res;
    }

    protected void requestServiceStop() {
        Ln.d("sc_visibility", "requestServiceStop");
        boolean needSleep = false;
        {
            synchronized (stopServicesMutex) {
                // A pending handler is invalidated first, and if one existed the thread pauses 100
                // ms before a new handler replaces it.
                if (stopServicesHandler != null) {
                    stopServicesHandler.invalidate();
                    needSleep = true;
                }
            }
        }
        if(needSleep)
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // ignore
            }
        // The constructor registers itself as stopServicesHandler and starts its own thread, so
        // the object need not be kept.
        new StopServicesHandler(60 * 1000);
    }

    /**
     * Starts to listen on {@link SCAppVisibilityEvent}
     */
    public void subscribe() {
        // Registering this lets the private @SCEventCallback methods receive events.
        SCCoreFacade.instance().subscribe(this);
    }

    /**
     * Stops to listen on {@link SCAppVisibilityEvent}
     */
    public void unsubscribe() {
        SCCoreFacade.instance().unsubscribe(this);
    }

    /**
     * Equal string literals are interned, so this is the same object as any other "MUTEX"
     * literal.
     */
    protected String stopServicesMutex = "MUTEX";

    /**
     * The single pending delayed stop; a new handler sets it and the handler clears it on
     * finishing only if it is still the current one.
     */
    protected StopServicesHandler stopServicesHandler = null;

    protected boolean wasStarted = false;
    /**
     * Starts true, so before any start isServiceStopped reports true while the app is in the
     * background.
     */
    protected boolean wasStopped = true;
    protected boolean appIsVisible = false;

    @SCEventCallback
    private void onEvent(SCRequestSipRegisterEvent evt) {
        Ln.d("sc_visibility", "SCRequestSipRegisterEvent");
        if (!ServiceManager.getInstance().isServiceStarted()) {

            new Thread(new Runnable() {

                @Override
                public void run() {
                    Ln.d("sc_visibility", "startServices");
                    // After a successful start, data is refreshed unless the push handler reports
                    // an incoming call.
                    if (requestServiceStart()) {
                        SCPushHandler ph = (SCPushHandler) C2CallSdk.instance().getPushHandler();
                        if (!ph.wasIncomingCall())
                            refreshData();
                    }
                    // In the background, a stop is scheduled after 2 minutes whether or not the
                    // start succeeded.
                    if (!appIsVisible)
                        new StopServicesHandler(60 * 1000 * 2);
                }
            }).start();
        }
    }

    /**
     * One-shot delayed stop. It waits the given time, keeps waiting while a call runs, then stops
     * services unless it was invalidated or the app is visible again.
     */
    protected class StopServicesHandler implements Runnable {
        /**
         * Each handler has its own monitor, so invalidate wakes only this handler's wait.
         */
        protected String mutex = new String("MUTEX");
        protected boolean active = true;
        protected long stopServicesInMS = 0;

        /**
         * Replaces and invalidates any previous handler under the shared lock before starting its
         * thread.
         */
        public StopServicesHandler(long stopServicesInMS) {
            this.stopServicesInMS = stopServicesInMS;
            synchronized (stopServicesMutex) {
                if (stopServicesHandler != null)
                    stopServicesHandler.invalidate();
                stopServicesHandler = this;
            }

            new Thread(this).start();
        }

        public void invalidate() {
            Ln.i("sc_visibility", "StopServicesHandler - invalidate...");
            // Cleared before notifying, so the woken thread sees it inactive.
            active = false;
            synchronized (mutex) {
                mutex.notifyAll();
            }
        }

        @Override
        public void run() {
            Ln.i("sc_visibility", "StopServicesHandler - Started...");

            synchronized (mutex) {
                // Waits stopServicesInMS, then waits the full period again while a call runs: with
                // 60 000 ms and a call lasting 90 s, it waits about 120 s. Invalidation cuts each
                // wait short, but the loop continues while a call runs.
                do {
                    try {
                        mutex.wait(stopServicesInMS);
                    } catch (InterruptedException e) {
                    }

                    if(SCCoreFacade.instance().isCallRunning()) {
                        Ln.i("sc_visibility", "StopServicesHandler - call is running...");
                    }
                }
                while(SCCoreFacade.instance().isCallRunning());
            }
            // Stops only if not invalidated and the app is still in the background.
            if (active && !appIsVisible) {
                Ln.i("sc_visibility", "StopServicesHandler - Stopping Services");
                ServiceManager.getInstance().stopServices(0);
                wasStopped = true;
            }
            // The identity check keeps a finishing, replaced handler from clearing a newer one.
            synchronized (stopServicesMutex) {
                if (stopServicesHandler == this)
                    stopServicesHandler = null;
            }

            Ln.i("sc_visibility", "StopServicesHandler - Done!");
        }
    }
}
