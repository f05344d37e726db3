/*
 * Keeps one shared manager that binds the SDK's background service, logs in, and starts or stops
 * the helper services that keep a session running. start() binds the mediator and blocks until
 * onConnected() sets connectedLock, then sets running; startServicesWithAutoLogin() does nothing
 * until running is set, and stop() or suspend() clear running and tear the same pieces down.
 * doLogin() sends a login request, then hands off to a worker thread that waits on loginLock until
 * InitializationListener reports the finished-initialization event, and only then may it start
 * services. Three monitors are used: the object's own monitor for start, stop, suspend and the
 * login methods, servicesLock for the service-started state, and autoLoginLock for the auto-login
 * flag.
 */
package com.belmevia.sdk.runtime;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.call.events.IncomingCallManager;
import com.belmevia.sdk.prefs.GlobalPrefs;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.sip.SipConnectionHandler;
import com.belmevia.sdk.lib.util.ConnectivityHandler;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.device.WakeLockManager;
import com.belmevia.sdk.pub.broadcast.ConnectivityReceiver;
import com.belmevia.sdk.pub.broadcast.RegistrationGuard;
import com.belmevia.sdk.pub.broadcast.WifiConnectionGuard;
import com.belmevia.sdk.pub.client.C2CallSessionHandler;
import com.belmevia.sdk.pub.core.IServiceListener;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCFinishedInitializationEvent;
import com.belmevia.sdk.pub.eventbus.events.SCLoginAttemptEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.util.SimpleLock;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;
import com.belmevia.sdk.thirdparty.facebook.FacebookManager;
import com.belmevia.sdk.thirdparty.fcm.C2CallFCMRegistrar;

import java.util.Timer;
import java.util.TimerTask;

public class ServiceManager implements IServiceListener {

    /**
     * Created eagerly when the class loads, and the constructor is private, so getInstance() never
     * returns null and every caller shares the flags below.
     */
    private static ServiceManager instance = new ServiceManager();

    private final InitializationListener initListener = new InitializationListener();
    /**
     * Set true only by onConnected(). start(), stop() and suspend() set it false, so start() waits
     * for a fresh connection rather than one seen earlier.
     */
    private final SimpleLock connectedLock = new SimpleLock(false);
    /**
     * Set true by InitializationListener when initialization finishes. doLogin() resets it to
     * false before each new login request, and its worker thread waits on it.
     */
    private final SimpleLock loginLock = new SimpleLock(false);
    /**
     * Guards serviceStarted, stoppingServices and the body of startServicesWithAutoLogin(), so
     * starting and stopping the helper services never interleave.
     */
    private final Object servicesLock = new Object();
    private final Object autoLoginLock = new Object();
    /**
     * Set at the top of doLogin(). It is cleared either in doLogin()'s finally block or by the
     * login worker thread once its wait ends, whichever owns the cleanup.
     */
    private boolean loginInProgress = false;
    private boolean autoLoginInProgress = false;
    /**
     * Holds the pending delayed stop of WifiConnectionGuard that stopWifiGuard() schedules for a
     * positive timeout. startServicesWithAutoLogin() cancels it.
     */
    private Timer wifiGuardTimer = null;
    /**
     * True while start() or startServicesWithAutoLogin() is running. While it is set, a second
     * start() returns false and startServicesWithAutoLogin() refuses to run.
     */
    private boolean starting = false;
    /**
     * Set by start() in its finally block and cleared first thing by stop() and suspend().
     * startServicesWithAutoLogin() requires it to be true.
     */
    private boolean running = false;
    private boolean serviceStarted = false;
    private boolean servicesPending = false;
    /**
     * Re-entry guard for stopServices(). A nested or repeated call made while a stop is under way
     * returns at once.
     */
    private boolean stoppingServices = false;
    private ConnectivityReceiver connectivityReceiver = null;

    private ServiceManager() {
    }

    public static ServiceManager getInstance() {
        return instance;
    }

    /**
     * Returns false without doing anything if a start is already under way, and false if any step
     * throws. Otherwise it returns true once the service is connected and a new connectivity
     * receiver is registered. This can block the calling thread for as long as onConnected() takes
     * to arrive.
     */
    public synchronized boolean start() {
        if (starting)
            return false;
        starting = true;
        try {
            Ln.e("fc_session", "C2CallServiceManager - start() - %s", C2CallServiceMediator.getInstance());
            C2CallServiceMediator.getInstance().addConnectionListener(this);

            // Cleared before the isConnected() check so that a true left over from an earlier
            // connection cannot let the wait below pass before onConnected() fires for this
            // binding.
            connectedLock.setValue(false);
            Ln.e("fc_session", "C2CallServiceManager - isConnected() - %b",
                    C2CallServiceMediator.getInstance().isConnected());
            if (!C2CallServiceMediator.getInstance().isConnected()) {
                C2CallServiceMediator.getInstance().bindService();
                Ln.e("fc_session", "C2CallServiceManager - wait...");
                // released by onConnected()
                connectedLock.waitUntilTrue(0);
                Ln.e("fc_session", "C2CallServiceManager - wait... - done");
            }

            IncomingCallManager.reset();

            // The previous receiver is unregistered first, so repeated start() calls never leave
            // two receivers registered.
            if (connectivityReceiver != null)
                connectivityReceiver.unregister();
            connectivityReceiver = new ConnectivityReceiver();
            connectivityReceiver.register();


        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on both the success and the failure path, so running ends up true and starting
            // false even when start() returns false.
            C2CallServiceMediator.getInstance().removeBroadcastListener(this);
            running = true;
            starting = false;
        }
        return true;
    }

    public synchronized void stop() {
        try {
            // Cleared first so that startServicesWithAutoLogin() refuses to start services while
            // the teardown below is under way.
            running = false;
            Ln.e("fc_session", "C2CallServiceManager.stop().... ");

            if (connectivityReceiver != null) {
                connectivityReceiver.unregister();
                connectivityReceiver = null;

            }

            Ln.e("fc_session", "C2CallServiceManager - Stop C2CallServiceMediator  ");
            if (C2CallServiceMediator.getInstance() != null) {
                Ln.e("fc_session", "C2CallServiceManager - Stop C2CallServiceMediator  before Logout");
                // Logout comes first, while the service connection is still bound. This call is
                // the only step that suspend() leaves out.
                C2CallServiceMediator.getInstance().logout();

                Ln.e("fc_session", "C2CallServiceManager - Stop C2CallServiceMediator  before removeAllConnectionListener");
                C2CallServiceMediator.getInstance().clearListeners();

                Ln.e("fc_session", "C2CallServiceManager - Stop C2CallServiceMediator  before unbind");
                C2CallServiceMediator.getInstance().disconnectServiceConnection();

                Ln.e("fc_session", "C2CallServiceManager - Stop C2CallServiceMediator  before stop service");
                C2CallServiceMediator.getInstance().stopService();

                Ln.e("fc_session", "C2CallServiceManager - Stop C2CallServiceMediator  before stop threads");
                C2CallServiceMediator.getInstance().stopRunningThreads();
            }

            Ln.e("fc_session", "C2CallServiceManager - Stop WifiConnectionGuard  ");
            if (WifiConnectionGuard.instance() != null) {
                Ln.e("fc_session", "C2CallServiceManager - Stop WifiConnectionGuard before stop ");
                WifiConnectionGuard.instance().stop();
            }

            Ln.e("fc_session", "C2CallServiceManager - Stop WakeLockExtra");
            if (WakeLockManager.getInstance() != null) {
                Ln.e("fc_session", "C2CallServiceManager - Stop WakeLockExtra before releaseAll");
                WakeLockManager.getInstance().releaseAll();
            }

            Ln.e("fc_session", "C2CallServiceManager - Stop C2CallServiceMediator");
            if (C2CallServiceMediator.getInstance() != null) {
                Ln.e("fc_session", "C2CallServiceManager - Stop C2CallServiceMediator before stopInstantPresenceSubscribeThread");
                C2CallServiceMediator.getInstance().stopInstantPresenceSubscribeThread();
            }

            Ln.e("fc_session", "C2CallServiceManager - stopServices before");
            // Goes through stopServices(0), so WifiConnectionGuard is stopped at once instead of
            // through a delayed timer task.
            stopServicesNow();
            Ln.e("fc_session", "C2CallServiceManager - stopServices after");

            // Cleared so that the next start() waits again for onConnected().
            connectedLock.setValue(false);

            Ln.e("fc_session", "C2CallServiceManager - stop done");
        } catch (Exception ex) {
            // Any exception is logged and swallowed. The steps after the one that threw do not
            // run, including the reset of connectedLock.
            Ln.e("fc_session", "C2CallServiceManager - eception", ex);
        }

    }

    /**
     * Immediate form of stopServices(). The zero timeout makes stopWifiGuard() stop the guard on
     * the calling thread.
     */
    public synchronized void stopServicesNow() {
        stopServices(0);
    }

    /**
     * Same steps as stop(), but without logout(), so the account session is kept.
     */
    public synchronized void suspend() {
        try {
            // Unlike stop(), this leaves connectivityReceiver registered. A later start()
            // unregisters it before registering a new one.
            running = false;
            Ln.e("fc_session", "C2CallServiceManager.suspend().... ");


            Ln.e("fc_session", "C2CallServiceManager - Stop C2CallServiceMediator  ");
            if (C2CallServiceMediator.getInstance() != null) {

                Ln.e("fc_session", "C2CallServiceManager - Stop C2CallServiceMediator  before removeAllConnectionListener");
                C2CallServiceMediator.getInstance().clearListeners();

                Ln.e("fc_session", "C2CallServiceManager - Stop C2CallServiceMediator  before unbind");
                C2CallServiceMediator.getInstance().disconnectServiceConnection();

                Ln.e("fc_session", "C2CallServiceManager - Stop C2CallServiceMediator  before stop service");
                C2CallServiceMediator.getInstance().stopService();

                Ln.e("fc_session", "C2CallServiceManager - Stop C2CallServiceMediator  before stop threads");
                C2CallServiceMediator.getInstance().stopRunningThreads();
            }

            Ln.e("fc_session", "C2CallServiceManager - Stop WifiConnectionGuard  ");
            if (WifiConnectionGuard.instance() != null) {
                Ln.e("fc_session", "C2CallServiceManager - Stop WifiConnectionGuard before stop ");
                WifiConnectionGuard.instance().stop();
            }

            Ln.e("fc_session", "C2CallServiceManager - Stop WakeLockExtra");
            if (WakeLockManager.getInstance() != null) {
                Ln.e("fc_session", "C2CallServiceManager - Stop WakeLockExtra before releaseAll");
                WakeLockManager.getInstance().releaseAll();
            }

            Ln.e("fc_session", "C2CallServiceManager - Stop C2CallServiceMediator");
            if (C2CallServiceMediator.getInstance() != null) {
                Ln.e("fc_session", "C2CallServiceManager - Stop C2CallServiceMediator before stopInstantPresenceSubscribeThread");
                C2CallServiceMediator.getInstance().stopInstantPresenceSubscribeThread();
            }

            Ln.e("fc_session", "C2CallServiceManager - stopServices before");
            stopServicesNow();
            Ln.e("fc_session", "C2CallServiceManager - stopServices after");

            connectedLock.setValue(false);

            Ln.e("fc_session", "C2CallServiceManager - stop done");
        } catch (Exception ex) {
            Ln.e("fc_session", "C2CallServiceManager - eception", ex);
        }

    }

    @Override
    public void onConnected() {
        Ln.d("fc_session", "C2CallServiceManager::onConnected()");

        // Releases the wait in start(). Because connectedLock stays true until the next reset, a
        // start() that sees the flag already set does not block.
        this.connectedLock.setValue(true);
    }

    @Override
    public void onDisconnected() {
    }

    /**
     * A timeoutSec of zero or less stops the guard now on the calling thread. A positive value
     * schedules the stop on a new java.util.Timer. For example, 5 becomes a delay of 5 * 1000 =
     * 5000 ms.
     */
    private void stopWifiGuard(int timeoutSec) {
        Ln.d("fc_session", "C2CallServiceManager.stopWifiGuard() - delay: %ds", timeoutSec);
        if (timeoutSec <= 0) {
            Ln.d("fc_session", "C2CallServiceManager.stopWifiGuard() -> stop now");
            if (WifiConnectionGuard.instance() != null)
                WifiConnectionGuard.instance().stop();
        } else {
            // Only one delayed stop is kept: scheduling a new one cancels the earlier timer, so
            // the latest timeout wins.
            if (wifiGuardTimer != null)
                wifiGuardTimer.cancel();
            wifiGuardTimer = new Timer();
            wifiGuardTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (WifiConnectionGuard.instance() != null)
                        WifiConnectionGuard.instance().stop();
                }

            }, timeoutSec * 1000);
        }
    }

    /**
     * Returns the registrar's result. Any exception is logged and reported as false, so a failed
     * push registration never breaks doLogin(), which ignores this value.
     */
    public boolean registerGcm(Context context) {
        try {
            return C2CallFCMRegistrar.Companion.register(context);
        } catch (Exception ex) {
            Ln.w("* * * Error: C2CallServiceManager.registerGCM() - GCM could not be registered", ex);
        }
        return false;
    }

    /**
     * Returns the loginInProgress flag maintained by doLogin() and its worker thread.
     */
    public boolean isLoggedIn() {
        return loginInProgress;
    }

    /**
     * Reads serviceStarted under servicesLock. The log line before it reads the field without the
     * lock.
     */
    public boolean isServiceStarted() {
        Ln.d("fc_session", "C2CallServiceManager.isServiceStarted(): %b", this.serviceStarted);
        synchronized (this.servicesLock) {
            return this.serviceStarted;
        }
    }

    /**
     * Unsubscribes the SIP handler, stops the wifi and registration guards and stops the
     * mediator's threads. Each singleton is null-checked first.
     */
    public void stopServices(int timeoutSec) {
        synchronized (servicesLock) {
            if (stoppingServices) return;

            stoppingServices = true;
            try {
                Ln.d("fc_session", "C2CallServiceManager.stopServices()");

                if (SipConnectionHandler.getInstance() != null)
                    SipConnectionHandler.getInstance().unsubscribe();

                // Passes timeoutSec through to stopWifiGuard(), so only the wifi guard stop can be
                // delayed. All other steps run immediately.
                stopWifiGuard(timeoutSec);

                if (RegistrationGuard.instance() != null)
                    RegistrationGuard.instance().stop();

                if (C2CallServiceMediator.getInstance() != null)
                    C2CallServiceMediator.getInstance().stopRunningThreads();

                Ln.d("fc_session", "C2CallServiceManager.stopServices() - done.");

            } catch (Exception ex) {
                Ln.e("fc_session", "stopServices", ex);
            } finally {
                // Clears the guard and marks services as stopped, both in memory and in the
                // "sc_services_started" preference, even when a step above threw.
                stoppingServices = false;
                serviceStarted = false;
                if (GlobalPrefs.getInstance() != null)
                    GlobalPrefs.getInstance().putBoolean("sc_services_started", false);
            }
        }
    }

    public boolean startServices(Context context) {
        return startServicesWithAutoLogin(context, false);
    }

    /**
     * Reads the interval from a string resource and falls back to 30. Values below 5 are raised to
     * 5: "3" gives 5 and "45" gives 45. If parsing throws, for example on a digit string too long
     * for an int, the default of 30 is kept, because the assignment never happens.
     */
    private int getHeartbeatInterval(Context context) {
        int nDefWiFiInterval = 30;
        try {
            if (context != null) {
                final String delay = context.getString(R.string.sc_heartbeat_interval);
                if (StringUtil2.isDigits(delay)) {
                    nDefWiFiInterval = Integer.parseInt(delay);
                    nDefWiFiInterval = Math.max(5, nDefWiFiInterval);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return nDefWiFiInterval;
    }

    /**
     * True only when both the saved email and the saved password are non-null. Any exception,
     * including one from reaching GlobalPrefs, gives false.
     */
    public boolean hasSavedCredentials() {
        try {
            String username = GlobalPrefs.getInstance().getString("sc_login_email", null);
            String password = GlobalPrefs.getInstance().getString("sc_login_password", null);
            if (username != null && password != null)
                return true;
            else
                return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Creates fresh WifiConnectionGuard and RegistrationGuard instances, starts connectivity
     * handling, subscribes SIP and starts the mediator's threads. It returns true only if every
     * step succeeds. A failure is printed, leaves serviceStarted unchanged and returns false.
     */
    public boolean startServicesWithAutoLogin(Context context, boolean tryAutoLogin) {
        synchronized (servicesLock) {
            // Runs only after start() has set running and while no other start is under way.
            // Otherwise it returns false and changes nothing.
            if (!starting && running) {
                starting = true;
                try {
                    Ln.i("fc_session", "C2CallServiceManager.startServices() - context: %s", context);

                    // Cancels any delayed guard stop that stopServices() scheduled, so that it
                    // cannot fire after the guards are restarted below.
                    if (wifiGuardTimer != null) {
                        wifiGuardTimer.cancel();
                        wifiGuardTimer = null;
                    }

                    // The old RegistrationGuard is stopped before initInstance() replaces it, so
                    // the previous guard does not keep running beside the new one.
                    if (RegistrationGuard.instance() != null)
                        RegistrationGuard.instance().stop();

                    WifiConnectionGuard.initInstance(context, this.getHeartbeatInterval(context));
                    RegistrationGuard.initInstance(context, RegistrationGuard.DEFAULT_REGISTRATION_INTERVAL);

                    ConnectivityHandler.getInstance().start();
                    SipConnectionHandler.getInstance().subscribe();

                    // Runs only after RegistrationGuard.initInstance() above, because it is called
                    // on the instance that was just created.
                    if(tryAutoLogin)
                        RegistrationGuard.instance().tryAutologinLogin();

                    C2CallServiceMediator.getInstance().startRunningThreads();

                    // Reached only when every call above returned normally. The flag and the
                    // preference are then written together.
                    serviceStarted = true;
                    GlobalPrefs.getInstance().putBoolean("sc_services_started", true);

                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    starting = false;
                }

                return false;
            }

            Ln.i("fc_session", "C2CallServiceManager.startServices() - C2CallServiceMediator not yet started");
            return false;
        }
    }

    /**
     * Auto login that neither remembers the session nor starts services, and passes false as
     * doLogin()'s disableForcedSip, so an already live session is kept.
     */
    public int autoLogin(Context context) {
        return autoLoginIfPossible(context, false, false, false);
    }

    /**
     * Returns 3 if another auto login holds the flag and 1 if an exception is thrown. If both
     * saved credentials exist, it returns doLogin()'s result, otherwise 2. Note that
     * throwOutOnDuplicateLogin is passed as doLogin()'s disableForcedSip argument.
     */
    public int autoLoginIfPossible(Context context, boolean rememberSession, boolean startServices, boolean throwOutOnDuplicateLogin) {

        // Checking and setting the flag under one lock lets only one caller through. Later callers
        // get 3 right away instead of waiting.
        synchronized (autoLoginLock) {
            if (autoLoginInProgress) {
                // another auto login is already running
                return 3;
            } else {
                autoLoginInProgress = true;
            }
        }
        try {
            Ln.d("fc_session", "C2CallServiceManager.autoLoginIfPossible().... ");

            String username = GlobalPrefs.getInstance().getString("sc_login_email", null);
            String password = GlobalPrefs.getInstance().getString("sc_login_password", null);
            // The saved email and password take priority. The Facebook session is only tried when
            // either of them is missing.
            if (username != null && password != null) {
                Ln.w("fc_session", "autoLogin.... %s", username);
                final int ret = doLogin(context, username, password, rememberSession, startServices, false, throwOutOnDuplicateLogin);
                Ln.w("fc_session", "autoLogin done!");
                return ret;
            } else if (FacebookManager.isAvailable() && FacebookManager.instance().isSessionValid()) {
                Ln.d("fc_session", "autoLogin with facebook.... %s", username);
                final String token = FacebookManager.instance().getAccessToken();
                final int ret = loginWithFacebookToken(context, token, rememberSession, startServices);
                Ln.d("fc_session", "autoLogin with facebook.... - done: %d", ret);
            }

        } catch (Exception ex) {
            Ln.e("fc_session", "autoLoginIfPossible", ex);
            return 1;
        } finally {
            // Cleared on every path out of the try, including the early returns, so a failed
            // attempt does not block later auto logins.
            synchronized (autoLoginLock) {
                autoLoginInProgress = false;
            }
        }
        // no saved credentials were used for a login
        return 2;
    }

    /**
     * Always forces a new login request, because disableForcedSip is true, and asks for services
     * to be started once initialization finishes.
     */
    public synchronized int login(Context context, final String username, final String password) {
        return doLogin(context, username, password, false, true, false, true);
    }

    /**
     * The token is passed in the username slot with a null password, and fbLogin selects the
     * mediator's Facebook login. Because the password is null, the saved Facebook token
     * preferences are not cleared on success.
     */
    public synchronized int loginWithFacebookToken(Context context, final String token, boolean rememberSession, boolean startServices) {
        return doLogin(context, token, null, rememberSession, startServices, true, false);
    }

    /**
     * Returns 0 either when an existing session is reused or when the login request was accepted,
     * the latter before initialization has finished. Any other value is the mediator's error code,
     * or 1 on an exception. Everything after a successful request runs asynchronously on the
     * worker thread.
     */
    public synchronized int doLogin(Context context, final String username, final String password, boolean bRememberSession, boolean bStartServices, boolean fbLogin, boolean disableForcedSip) {
        // cleared once the waiting thread takes over the cleanup
        boolean timementionedNOthread = true;
        try {
            loginInProgress = true;
            Ln.i("fc_session", "C2CallServiceManager - login() - %s", C2CallServiceMediator.getInstance());
            EventBus.getDefault().post(new SCLoginAttemptEvent());
            Ln.d("fc_session", "C2CallServiceManager.OnInitializationFinished() - subscribe");
            // The listener is subscribed before the login request is sent, so a
            // finished-initialization event that arrives quickly still sets loginLock.
            SCCoreFacade.instance().subscribe(this.initListener);

            // The nested start() call takes the same monitor, which Java allows, and may block
            // here until the service connects.
            if (!C2CallServiceMediator.getInstance().isConnected()) {
                Ln.i("fc_session", "C2CallServiceManager - not connected -> start()");
                start();
            }

            final boolean bSipAlive = SipConnectionHandler.getInstance().isOnline();

            Ln.i("fc_session", "C2CallServiceManager - login() - sipConnection alive: %b, C2CallServiceMediator.isInitialized: %b, C2CallServiceMediator.wasLoginSuccessful: %b",
                    bSipAlive,
                    C2CallServiceMediator.getInstance().isInitialized(),
                    C2CallServiceMediator.getInstance().isLoggedIn());

            // Skips the request only when forcing is allowed and the session, the mediator's
            // initialized and logged-in state, and the SIP connection are all valid at once. If
            // any one of them fails, a new login is sent.
            if (!disableForcedSip && C2CallSessionHandler.instance().isC2CallSessionValid()
            && C2CallServiceMediator.getInstance().isInitialized()
                && C2CallServiceMediator.getInstance().isLoggedIn()
                    && bSipAlive) {
                Ln.w("fc_session", "* * * Warning: C2CallServiceManager.login() - disabled forcing of #initSipHandler()!");
                return 0;
            }

            Ln.i("fc_session", "C2CallServiceManager - new login required...");
            // Reset before the request, so a true left by an earlier login cannot end the worker's
            // wait early.
            loginLock.setValue(false);

            int res;
            if (fbLogin)
                res = C2CallServiceMediator.getInstance().fbLogin(username, 0x10, bRememberSession);
            else
                res = C2CallServiceMediator.getInstance().login(username, password, 0x10, bRememberSession);

            if (res != 0) {
                Ln.e("fc_session", "C2CallServiceManager - Error: %d", res);
                return res;
            } else {
                // A successful login with a password clears the stored Facebook token and sets its
                // expiry to 0. The Facebook path passes null and keeps them.
                if (password != null) {
                    GlobalPrefs.getInstance().putString("sc_facebook_token", null);
                    GlobalPrefs.getInstance().putLong("sc_facebook_token_expires", 0);

                }


                registerGcm(context);

                // From here on, the worker thread owns unsubscribing initListener and clearing
                // loginInProgress, so the finally block must skip them.
                timementionedNOthread = false;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Ln.i("fc_session", "C2CallServiceManager - wait for login...");
                        // The result is false if loginLock is not set within the 60000 limit. On a
                        // timeout the thread releases the partial wake lock and stops without
                        // starting services.
                        final boolean bOnTime = loginLock.waitUntilTrue(60000);

                        Ln.i("fc_session", "C2CallServiceManager - wait for login... - done -- success: %b; account: %s", bOnTime, GlobalPrefs.getInstance().getString("sc_login_email", null));
                        SCCoreFacade.instance().unsubscribe(initListener);

                        if (!bOnTime) {
                            WakeLockManager.getInstance().releasePartialWakeLock();
                            loginInProgress = false;
                            Ln.d("fc_session", "1:C2CallServiceManager - login() done. %s", C2CallServiceMediator.getInstance());
                            return;
                        }

                        // Services are started only if the caller asked for them and they are
                        // neither pending nor already started. startServices() itself also returns
                        // false unless start() has set running.
                        if (bStartServices && !servicesPending && !serviceStarted)
                            startServices(context);

                        loginInProgress = false;
                        Ln.d("fc_session", "2:C2CallServiceManager - login() done. %s", C2CallServiceMediator.getInstance());

                    }
                }).start();

                return res;
            }
        } catch (Exception ex) {
            Ln.e("fc_session", "login", ex);
            WakeLockManager.getInstance().releasePartialWakeLock();
            return 1;
        } finally {
            // Runs cleanup only on paths where no worker thread was created: early return 0, an
            // error code, or an exception.
            if (timementionedNOthread) {
                loginInProgress = false;
                SCCoreFacade.instance().unsubscribe(initListener);
                Ln.d("fc_session", "C2CallServiceManager - login() done. %s", C2CallServiceMediator.getInstance());
            }
        }
    }

    /**
     * Receives SCFinishedInitializationEvent on a background thread through the SDK event bus
     * while doLogin() or its worker has it subscribed, and sets loginLock to wake the waiting
     * worker.
     */
    private class InitializationListener {

        @SCEventCallback(threadMode = SCThreadMode.BackgroundThread)
        public void onDataChanged(SCFinishedInitializationEvent event) {
            Ln.d("fc_session", "C2CallServiceManager.onDataChanged() - %s", event);
            loginLock.setValue(true);
        }
    }
}
