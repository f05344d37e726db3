/*
 * Routes the app at launch. If MainTabActivity is already running, it goes straight to the main
 * screen. Otherwise it shows a splash layout and, after one second, connects to the core service
 * and chooses between the main screen, an automatic login or the login screen. The direct call and
 * the service connection listener both lead to onServiceConnected, whose _routed flag lets that
 * routing run once per instance. Opening the main screen and auto-login each wait on a
 * PermissionActivityHandler, and a denied permission logs the user out. Back presses move the task
 * to the background instead of finishing.
 */
package com.tallanix.mobile.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.affiliate.AffiliateManager;
import com.belmevia.sdk.pub.annotations.SCConnectionIndependent;
import com.belmevia.sdk.pub.common.SCCredentials;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.IServiceListener;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.notifictaions.SCBaseNotification;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.core.PermissionActivityHandler;
import com.tallanix.mobile.android.core.StartControl;
import com.tallanix.mobile.android.permissions.PermissionsManager;
import com.tallanix.mobile.android.permissions.PermissionsResultAction;
import com.tallanix.mobile.android.util.ServiceUtil;

import java.util.Arrays;

/**
 * This is a lightweight splash screen that will either resume the main activity,
 * try an auto-login or launch the {@link RegisterAndLoginActivity}.
 */
@SCConnectionIndependent
public class StartActivity extends AppCompatActivity {
    /**
     * Kept in a field so the same instance that was registered can be removed from the facade in
     * onDestroy.
     */
    private final ServiceListener _serviceListener = new ServiceListener();
    /**
     * Created during construction on the main thread. It runs the delayed connection step, and
     * onDestroy clears its pending callbacks.
     */
    private final Handler _handler = new Handler();
    /**
     * Set by the first onServiceConnected call. Later calls, whether direct or from the listener,
     * return early.
     */
    private boolean _routed;

    @Override
    protected void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Runs on every launch, before either routing branch is chosen.
        ServiceUtil.clearFirebaseSession();

        Ln.w("c2app", "StartActivity.onCreate()");
        // Static flag read once. When it is true, the splash layout and the one-second wait are
        // skipped entirely.
        final boolean mainTabVisible = MainTabActivity.running;
        Ln.w("c2app", "MainTabActivity running: " + mainTabVisible);

        if (mainTabVisible) {
            resumeMainActivity();
        } else {
            onInternalCreate();
        }
    }

    private void resumeMainActivity() {
        Ln.w("c2app", "StartActivity.resumeMainActivity()");

        startMainActivity();
    }

    private void onInternalCreate() {
        Ln.w("c2app", "StartActivity.onInternalCreate()");
        setContentView(R.layout.app_start);
        // If the activity is destroyed within that second, onDestroy removes this runnable and it
        // never runs.
        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                /*
                 * Handle the service connection with a delay of 1 second.
                 */
                handleServiceConnection();
            }
    }, 1000);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        Ln.d("c2app", "StartActivity.onRequestPermissionsResult() - requestCode: %d, permissions: %s, grantResults: %s",
                requestCode, Arrays.toString(permissions),
                Arrays.toString(grantResults));
        // Results go to the shared PermissionsManager whatever the request code.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);

    }

    @Override
    protected void onDestroy() {
        Ln.w("c2app", "StartActivity.onDestroy()");
        // A null token removes every pending callback and message on this handler, including the
        // delayed connection runnable.
        _handler.removeCallbacksAndMessages(null);
        if (_serviceListener != null) {
            SCCoreFacade.instance().removeServiceConnectionListener(_serviceListener);
        }

        super.onDestroy();
    }

    private void showGuideOrLoginActivity() {
        SharedPreferences sp = getSharedPreferences("tallanix", Context.MODE_PRIVATE);
        // The default is true, so a missing key counts as the guide not yet having been shown.
        boolean showGuide = sp.getBoolean(getString(R.string.key_startGuideShown), true);
        // The guide is marked as shown and skipped
        if(showGuide) {
            SharedPreferences.Editor editor =  sp.edit();
            editor.putBoolean(getString(R.string.key_startGuideShown), false);
            // commit() writes synchronously, so the flag is stored before any activity is started.
            editor.commit();
            showGuide = false;
        }
        // After the block above, showGuide is false on every path, so execution reaches the else
        // branch, which starts RegisterAndLoginActivity and finishes this one.
        if (showGuide) {
            startActivity(new Intent(this, GuideActivity.class));
            SharedPreferences.Editor editor =  sp.edit();
            editor.putBoolean(getString(R.string.key_startGuideShown), false);
            editor.commit();
            finish();
        } else {
            startActivity(new Intent(this, RegisterAndLoginActivity.class));
            finish();
        }
    }


    /**
     * Here we will initialize the service listener and perform
     * the login-attempt in onServiceConnected()
     */
    private void handleServiceConnection() {
        Ln.w("tallanix", "StartActivity.handleServiceConnection()");

        // Registering the listener means onServiceConnected runs again when the service connects.
        // Together with the direct call below, the routing still runs only once.
        SCCoreFacade.instance().addServiceConnectionListener(_serviceListener);


        onServiceConnected();
    }

    private void onServiceConnected() {

        Ln.w("tallanix", "StartActivity.onServiceConnected()");
        // The flag is set before any routing work. A second call that arrives while the first
        // route is still waiting on permissions or login returns here.
        if (_routed) {
            return;
        }
        _routed = true;
        // The affiliate refresh runs on a plain background thread and is not awaited, so the
        // routing below continues at once.
        new Thread() {
            @Override
            public void run() {
                Ln.d("tallanix", "StartActivity.onServiceConnected() - refreshAffiliateData...");
                AffiliateManager.getInstance().refresh();


                Ln.d("tallanix", "StartActivity.onServiceConnected() - refreshAffiliateData... - done.");

            };
        }.start();

        Ln.d("tallanix", "StartActivity.onServiceConnected() - isOnline: %b, autoLoginPossible: %b, serviceConnected: %b", SCCoreFacade.instance().isOnline(), SCCoreFacade.instance().isAutoLoginPossible(), SCCoreFacade.instance().isConnectedToService());

        // All three checks must pass to skip the login step. Example: online and connected but
        // with auto-login not possible leads to tryLogin, which then opens the guide-or-login
        // screen, whether or not credentials exist.
        if(SCCoreFacade.instance().isOnline() && SCCoreFacade.instance().isAutoLoginPossible() && SCCoreFacade.instance().isConnectedToService()) {
            startMainActivity();
        } else {
            tryLogin();
        }
    }


    private void startMainActivity() {
        Ln.w("c2app", "StartActivity.startMainActivity()");

        // The main screen opens and this activity finishes only from onGranted. On denial the user
        // is logged out and this activity does not finish itself here.
        new PermissionActivityHandler(this, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                final StartControl control = (StartControl) C2CallSdk.startControl();
                if (control != null) {
                    // If the intent has no notification extra, null is passed to openMain.
                    SCBaseNotification notification = getIntent().getParcelableExtra("com.tallanix.mobile.android.nofification");
                    control.openMain(StartActivity.this, notification);
                } else {
                    C2CallSdk.startControl().openMain(StartActivity.this);
                }

                finish();
            }

            @Override
            public void onDenied(String permission) {
                ServiceUtil.logout(StartActivity.this);

            }
        }).handle();
    }

    private void tryLogin() {
        Ln.w("c2app", "StartActivity.tryLogin()");
        final SCCredentials cred = SCCoreFacade.instance().getAutoLoginCredentials();
        Ln.d("tallanix", "StartActivity.login() - cred: %s", cred);

        // Without stored credentials there is nothing to auto-login with, so the guide-or-login
        // routing runs.
        if (cred == null) {
            Ln.w("tallanix", "StartActivity.login() - login failed: invalid credentials: %s", cred);
            showGuideOrLoginActivity();

            return;
        }

        // If credentials exist but auto-login is not possible, the flow goes to the login screen.
        if (SCCoreFacade.instance().isAutoLoginPossible()) {
            /*
             * Do the autologin asynchronously once the permissions are granted
             */
            new PermissionActivityHandler(this, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    Ln.d("c2app", "StartActivity.onGranted()");
                    // Login starts only after permissions are granted, so a denial never reaches
                    // the network login.
                    asyncLogin(cred);
                }

                @Override
                public void onDenied(String permission) {
                    // On denial the user is logged out, and no login or navigation starts from
                    // this activity.
                    ServiceUtil.logout(StartActivity.this);

                }
            }).handle();
        } else {
            showGuideOrLoginActivity();
        }
    }



    private void asyncLogin(final SCCredentials cred) {
        Ln.w("c2app", "StartActivity.asyncLogin()");
        // The login call runs in doInBackground, and its Integer result is examined in onSuccess.
        new SimpleAsyncTask<Integer>(this, 0L) {

            @Override
            protected Integer doInBackground(final Void... params) {

                // onSuccess treats a result of 0 as success and any other value as failure.
                return SCCoreFacade.instance().autoLoginIfPossible(StartActivity.this, true, true);
            }

            @Override
            protected void onSuccess(final Integer result) {
                Ln.d("tallanix", "StartActivity.tryLogin() - result: %d", result);

                // Example: a result of 0 opens the main screen, which runs the permission check
                // again. Any nonzero code sends the user to the guide-or-login routing.
                if (result != 0) {
                    showGuideOrLoginActivity();
                    Ln.d("tallanix", "StartActivity.tryLogin() - login failed: %d", result);
                } else {
                Ln.d("tallanix", "StartActivity.tryLogin() - login success");
                startMainActivity();
                }

            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        Ln.w("c2app", "StartActivity.onBackPressed()");

        // Back does not finish the splash screen. The whole task moves to the background, and the
        // listener and pending handler callbacks stay registered.
        moveTaskToBack(true);
    }

    /**
     * Runs the routing when the service connects, unless it has already run. Disconnects are ignored.
     */
    private class ServiceListener implements IServiceListener {
        /*
         * (non-Javadoc)
         *
         * @see
         * com.belmevia.sdk.pub.core.IServiceListener#onConnected()
         */
        @Override
        public void onConnected() {
            onServiceConnected();
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.belmevia.sdk.pub.core.IServiceListener#onDisconnected()
         */
        @Override
        public void onDisconnected() {
        }
    }

}
