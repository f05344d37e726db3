/*
 * Runs as a started service whose first start registers a broadcast receiver for a
 * package-specific action; when that broadcast arrives, the receiver launches the activity named
 * in one extra and passes along the bundle from another. A static count guarded by a shared lock
 * lets only one instance hold the registration, and an instance that finds the count taken without
 * having registered stops itself. onDestroy and onTaskRemoved both undo the registration under the
 * lock, and the registered flag keeps the teardown to once per registration.
 */
package com.belmevia.sdk.pub.services.common;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.common.SCIncomingCallData;

public class SCOverlayService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }

    /**
     * registered tells whether this instance holds the receiver registration; stopped is set by
     * onTaskRemoved and cleared on each start.
     */
    protected boolean registered = false;
    protected boolean stopped = false;
    /**
     * Static and shared by all instances; it is raised only from 0 and clamped at 0 when lowered,
     * so it stays 0 or 1.
     */
    protected static int instanceCount = 0;
    /**
     * Every instance synchronizes on this one static object.
     */
    protected static String mutex = "SCOverlayService-Mutex";

    public static String getActionName(Context context) {
        // Prefixing the package name gives each app a distinct action, for example package "a.b"
        // yields "a.b_com.belmevia.sdk.action.SHOW_LOCK_OVERLAY".
        return context.getPackageName() + "_com.belmevia.sdk.action.SHOW_LOCK_OVERLAY";
    }

    public static boolean hasInstance() {
        // Read without taking the lock, so the answer can be stale by the time the caller uses it.
        return instanceCount > 0;
    }

    public SCOverlayService() {
        Ln.w("fc_tmp", "SCOverlayService()");
    }

    private void registerOverlayReceiver() {
        Ln.w("fc_tmp", "SCOverlayService.registerOverlayReceiver() : %s", getActionName());
        final IntentFilter filter = new IntentFilter();
        filter.addAction(getActionName());
        // Not exported, so apps other than this one cannot deliver the action to the receiver.
        registerReceiver(this.overlayReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void showOverlayActivity(Context context, Intent intent) {
        // A missing or empty class name throws IllegalArgumentException, which propagates out of
        // onReceive.
        final String cls = intent.getStringExtra("com.belmevia.sdk.data_lockoverlay_activity");
        Ln.d("fc_tmp", "SCOverlayService.showOverlayActivity() - class: %s", cls);
        if (cls == null || cls.isEmpty()) {
            throw new IllegalArgumentException("Extra data 'sc_extra_data_lockoverlay_activity' must not be null");
        }
        final Class<?> clazz;
        try {
            // An unknown class name is rethrown as IllegalArgumentException with the name in the
            // message.
            clazz = Class.forName(cls);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Class not found: " + cls);
        }
        Intent i = new Intent(context, clazz);
        // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TOP reuses
        // an existing instance and finishes the activities above it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle data = intent.getBundleExtra("com.belmevia.sdk.data_lockoverlay_data");
        if (data != null) {
            // Setting the SDK class loader lets SCIncomingCallData entries in the bundle be
            // unparceled when the activity reads them.
            data.setClassLoader(SCIncomingCallData.class.getClassLoader());
            i.putExtras(data);
        }
        context.startActivity(i);
    }

    private void unregisterOverlayReceiver() {
        Ln.w("fc_tmp", "SCOverlayService.unregisterOverlayReceiver()");
        // The receiver stays in its field, so a later start of this instance registers it again.
        // The registered flag ensures this runs once per registration.
        this.unregisterReceiver(this.overlayReceiver);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Ln.w("fc_tmp", "SCOverlayService.onCreate() : " + instanceCount + " / " + registered);
    }

    @Override
    public void onDestroy() {
        Ln.w("fc_tmp", "SCOverlayService.onDestroy()" + instanceCount + " / " + registered);
        // Only the instance that registered releases the slot and the receiver, and the clamp
        // keeps the count from going below 0.
        synchronized (mutex) {
            if(registered) {
                registered = false;
                instanceCount--;
                if(instanceCount < 0) {
                    instanceCount = 0;
                }
                unregisterOverlayReceiver();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Ln.d("fc_tmp", "SCOverlayService.onStartCommand() : " + instanceCount + " / " + registered);
        // Clearing stopped lets onTaskRemoved tear down again after a restart.
        stopped = false;
        synchronized (mutex) {
            // The first start claims the slot and registers the receiver; START_NOT_STICKY keeps
            // the system from recreating the service after it is killed.
            if (instanceCount == 0) {
                instanceCount++;
                registerOverlayReceiver();
                registered = true;
                return START_NOT_STICKY;
            }
        }
        // The slot is taken: an instance that did not register stops itself, while a repeat start
        // of the registered instance changes nothing.
        if(registered == false) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Ln.e("fc_tmp", "SCOverlayService.onTaskRemoved() - stopSelf() : %d / %b / %s", instanceCount, registered, rootIntent);
        // Quick check outside the lock; the locked blocks below recheck the state.
        if(!registered || instanceCount == 0) {
            Ln.e("fc_tmp", "SCOverlayService.onTaskRemoved() - Not the active service, do nothing... : " + instanceCount + " / " + registered);
            return;
        }
        synchronized (mutex) {
            // The stopped flag makes a second call return early, so teardown and stopSelf run
            // once.
            if (stopped == true) {
                Ln.e("fc_tmp", "SCOverlayService.onTaskRemoved() - Already stopped, do nothing... : " + instanceCount + " / " + registered);
                return;
            }
            stopped = true;
        }

        // Same teardown as onDestroy; since registered becomes false here, the later onDestroy
        // skips its block.
        synchronized (mutex) {
            if(registered) {
                registered = false;
                instanceCount--;
                if(instanceCount < 0) {
                    instanceCount = 0;
                }
                unregisterOverlayReceiver();
            }
        }

        stopSelf();
    }

    public String getActionName() {
        return getActionName(this);
    }

    /**
     * Registration and unregistration both use this one field, so unregisterReceiver matches the
     * registered object.
     */
    private BroadcastReceiver overlayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Ln.d("fc_tmp", "SCOverlayService.onReceive()");
            if (intent.getExtras() != null) {
                Ln.d("fc_tmp", "SCOverlayService.onReceive() - fix ClassLoader");
                // The class loader is set before anything reads the extras, so SDK parcelables in
                // them can be resolved.
                intent.setExtrasClassLoader(SCIncomingCallData.class.getClassLoader());
            }
            final String action = intent.getAction();

            Ln.d("fc_tmp", "SCOverlayService.onReceive() - action: %s", action);
            // Broadcasts with any other action are ignored.
            if (getActionName().equals(action)) {
                showOverlayActivity(context, intent);
            }
        }
    };


}
