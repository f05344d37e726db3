/*
 * Walks an activity through granting the permissions that PermissionsManager reports as denied,
 * and reports the outcome to an optional listener. Each handler is kept strongly reachable in a
 * static set from construction until destroy, and it holds the activity only weakly. handle starts
 * the flow. It either reports success at once or shows an intro dialog whose continue button
 * requests all manifest permissions with this handler as the callback. onGranted or onDenied then
 * finish the flow.
 */
package com.tallanix.mobile.android.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.facade.SCDebugFacade;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.permissions.PermissionsManager;
import com.tallanix.mobile.android.permissions.PermissionsResultAction;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionActivityHandler
    extends PermissionsResultAction {

    // keeps handlers reachable until they are destroyed
    private static Set<PermissionActivityHandler> __anchorSet =
            Collections.newSetFromMap(new ConcurrentHashMap<PermissionActivityHandler, Boolean>());

    /**
     * Held weakly so a pending handler does not keep a finished activity alive, which means every
     * use must handle get() returning null.
     */
    private WeakReference<Activity>     _ctx = new WeakReference<>(null);
    private PermissionsResultAction _listener;

    // ctor
    public PermissionActivityHandler(final Activity ctx, final PermissionsResultAction listener) {
        _ctx = new WeakReference<>(ctx);
        _listener = listener;
        // Registration happens in the constructor, so each created handler must eventually reach
        // destroy, either through handle or through a permission callback.
        onCreate();
    }

    //----------------------------------------------------------------------
    private void onCreate() {
        Ln.d("c2app", "PermissionActivityHandler.onCreate() - this: %s", this);
        __anchorSet.add(this);
    }

    public void destroy() {
        Ln.d("c2app", "PermissionActivityHandler.destroy() - this: %s", this);
        __anchorSet.remove(this);
    }

    private Activity getContext() {
        return _ctx.get();
    }

    //----------------------------------------------------------------------
    @Override
    protected void finalize() throws Throwable {
        Ln.d("c2app", "PermissionActivityHandler.finalize()");
        super.finalize();
    }

    //----------------------------------------------------------------------
    public boolean handle() {
        Ln.d("c2app", "PermissionActivityHandler.handle()");
        final Activity activity = getContext();
        // A collected activity cannot show dialogs, so the flow ends here without notifying the
        // listener, and the caller sees false.
        if (activity == null) {
            Ln.w("c2app", "* * * Warning: PermissionActivityHandler.onDismiss() - activity is null!");
            destroy();
            return false;
        }
        boolean hasDenied = PermissionsManager.getInstance().hasDeniedPermissions(activity);
        Ln.d("c2app", "PermissionActivityHandler.handle() - hasDeniedPermissions: %b", hasDenied);
        // Nothing is denied, so success is reported synchronously and no dialog is shown.
        if( hasDenied == false) {
            if( _listener != null )
                _listener.onGranted();
            destroy();
            return true;
        }
        final AlertDialog dlg = new AlertDialog.Builder(activity)
                .setTitle(R.string.app_perm_intro_dlg_title)
                .setMessage(R.string.app_perm_intro_dlg_text)
                .setPositiveButton(R.string.app_perm_intro_dlg_btn_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Ln.d("c2app", "PermissionActivityHandler.handlePermissions() - deniedPermissions: %s",
                                Arrays.toString(PermissionsManager.getInstance().getDeniedPermissions(activity).toArray()));
                        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(activity,
                                PermissionActivityHandler.this);
                    }
                })
                .setNegativeButton(R.string.app_perm_intro_dlg_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if( _listener != null ) {
                            _listener.onDenied(null);
                        }
                        destroy();
                    }
                })
                .create();
        // Not cancelable, so back and outside taps cannot close the intro; the user must choose
        // one of the two buttons.
        dlg.setCancelable(false);
        dlg.show();
        // True means the flow is under way, not that permissions were granted; the outcome arrives
        // through the listener.
        return true;
    }

    //----------------------------------------------------------------------
    // Overrides
    //----------------------------------------------------------------------
    @Override
    public void onGranted() {
        Ln.d("c2app", "PermissionActivityHandler.onPermissionsGranted()");
        // Listener errors are printed rather than thrown, and finally ensures the handler leaves
        // the anchor set even if the listener fails.
        try {
            if( _listener != null )
                _listener.onGranted();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            destroy();
        }
    }

    @Override
    public void onDenied(final String permission) {
        Ln.d("c2app", "PermissionActivityHandler.onPermessionDenied() - perm: %s", permission);
        final Activity activity = getContext();
        if (activity == null) {
            Ln.w("c2app", "* * * Warning: PermissionActivityHandler.onDismiss() - activity is null!");
            if (_listener != null)
                _listener.onDenied(permission);
            destroy();
            return;
        }
        // Each button closes the dialog, so the dismiss listener reports the denial and calls
        // destroy whichever button was used, including after the user is sent to the settings
        // screen.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_perm_denied_dlg_title)
                .setMessage(R.string.app_perm_denied_dlg_text)
                .setPositiveButton(R.string.app_perm_denied_dlg_btn_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package: URI selects this app's own details page in the system
                        // settings.
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                })
                .setNeutralButton("Send Logs", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendDebugLogs();
                    }
                })
                .setNegativeButton(R.string.app_perm_denied_dlg_btn_cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (_listener != null)
                            _listener.onDenied(permission);
                        destroy();
                    }
                })
                .create()
                .show();
    }

    //----------------------------------------------------------------------
    private void sendDebugLogs() {
        Activity activity = _ctx.get();
        if( activity == null ) {
            Ln.d( "c2app", "PermissionActivityHandler.sendDebugLogs() - context is null!" );
            return;
        }

        String to = activity.getString( R.string.app_debug_email_to );
        String subject = activity.getString( R.string.app_debug_email_subject );
        String text = activity.getString( R.string.app_debug_email_body );
        // The report goes to the recipient taken from resources plus a second fixed address, with
        // subject and body also taken from string resources.
        String[] emails = { to, "hello@company.example" };
        SCDebugFacade.instance().sendDeviceInfo( activity, emails, subject, text );
    }
}
