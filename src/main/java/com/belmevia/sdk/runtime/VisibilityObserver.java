/*
 * Tracks whether the app has an activity in the foreground and posts events to the default event
 * bus. Every created, started, resumed, paused, stopped and destroyed callback posts a lifecycle
 * event. A visibility event is posted when the app moves between foreground and background. A
 * pause only schedules a background check 500 ms later, and a resume inside that window cancels
 * it, so switching between activities raises no background event. install registers a single
 * instance; getInstance throws until install has run.
 */
package com.belmevia.sdk.runtime;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.eventbus.events.SCAppVisibilityEvent;
import com.belmevia.sdk.pub.eventbus.events.SCLifecycleEvent;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

public class VisibilityObserver implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = "com.belmevia.sdk.b.e.g";
    /**
     * False until the first resume; changed only by onActivityResumed and by the delayed
     * background check.
     */
    private        boolean     inForeground;
    /**
     * Starts true, so the state reads as paused before any activity resumes.
     */
    private boolean          paused;
    /**
     * Bound to the looper of the thread that constructs the instance; the delayed checks run on
     * that looper.
     */
    private Handler          handler;
    /**
     * Latest scheduled background check, kept so the next pause or resume can cancel it.
     */
    private Runnable         pendingBackground;

    public VisibilityObserver() {
        inForeground = false;
        paused = true;

        handler = new Handler();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Ln.d("fc_tmp", "SCVisibilityObserver.onActivityCreated() - activity: %s", activity);
        EventBus.getDefault().post(new SCLifecycleEvent(activity, SCLifecycleEvent.State.Created));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Ln.d("fc_tmp", "SCVisibilityObserver.onActivityDestroyed() - activity: %s", activity);
        EventBus.getDefault().post(new SCLifecycleEvent(activity, SCLifecycleEvent.State.Destroyed));
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        Ln.d("fc_tmp", "SCVisibilityObserver.onActivityPaused() - activity: %s", activity);
        this.paused = true;

        // Keeps at most one check pending: each new pause replaces the earlier check.
        if (pendingBackground != null)
            handler.removeCallbacks(pendingBackground);

        handler.postDelayed(pendingBackground = new Runnable() {
            @Override
            public void run() {
                // Both flags are re-read when the check fires; a resume within the 500 ms has set
                // paused to false and keeps the app in the foreground.
                if (inForeground == true && paused == true) {
                    inForeground = false;
                    Ln.d("fc_tmp", "SCVisibilityObserver.onActivityPaused() - app went to background. Activity: %s", activity);
                    EventBus.getDefault().post(new SCAppVisibilityEvent(activity, false));
                }
                else {
                    Ln.d("fc_tmp", "SCVisibilityObserver.onActivityPaused() - app is still in foreground.");
                }
            }
        }, 500);

        EventBus.getDefault().post(new SCLifecycleEvent(activity, SCLifecycleEvent.State.Paused));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Ln.d("fc_tmp", "SCVisibilityObserver.onActivityResumed() - activity: %s", activity);
        this.paused = false;

        // Example: the first resume after launch finds inForeground false, so a foreground event
        // is posted. A resume 200 ms after another activity paused finds inForeground still true
        // and posts none.
        boolean wasBackground = !inForeground;
        inForeground = true;

        if (pendingBackground != null)
            handler.removeCallbacks(pendingBackground);

        if (wasBackground) {
            Ln.d("fc_tmp", "SCVisibilityObserver.onActivityResumed() - app went to foreground. Activity: %s", activity);
            EventBus.getDefault().post(new SCAppVisibilityEvent(activity, true));
        }
        else {
            Log.i(TAG, "still _foreground");
        }
        EventBus.getDefault().post(new SCLifecycleEvent(activity, SCLifecycleEvent.State.Resumed));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Ln.d("fc_tmp", "SCVisibilityObserver.onActivitySaveInstanceState() - activity: %s", activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Ln.d("fc_tmp", "SCVisibilityObserver.onActivityStarted() - activity: %s", activity);
        EventBus.getDefault().post(new SCLifecycleEvent(activity, SCLifecycleEvent.State.Started));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Ln.d("fc_tmp", "SCVisibilityObserver.onActivityStopped() - activity: %s", activity);
        EventBus.getDefault().post(new SCLifecycleEvent(activity, SCLifecycleEvent.State.Stopped));
    }

    public boolean isInForeground() {
        return inForeground;
    }

    private static VisibilityObserver instance;

    /**
     * Later calls return the existing instance without registering again, so the callbacks are
     * registered at most once.
     */
    public static VisibilityObserver install(Application application) {
        if (instance == null) {
            instance = new VisibilityObserver();
            application.registerActivityLifecycleCallbacks(instance);
        }

        return instance;
    }
    public static VisibilityObserver getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SCVisibilityObserver is not initialised - invoke at least once with parameterised init/get");
        }

        return instance;
    }
}
