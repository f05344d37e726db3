/*
 * A singleton that finds which dangerous permissions listed in the app's manifest are not yet
 * granted and asks for them in one system request. It parks the caller's action until the activity
 * passes the result to notifyPermissionsChange. When nothing is missing, the action gets onGranted
 * at once. The next non-empty result drains every parked action, whichever request it came from.
 * Each action gets onGranted only if all answered permissions were granted, and otherwise gets
 * onDenied with the first refused permission.
 */
package com.tallanix.mobile.android.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions that the manifest requests and reports the outcome to the
 * waiting actions when the activity forwards onRequestPermissionsResult.
 */
public class PermissionsManager {

    private static final PermissionsManager __instance = new PermissionsManager();

    /**
     * Actions waiting for a result. This object's lock guards the list in both methods that touch
     * it.
     */
    private final List<PermissionsResultAction> _pending = new ArrayList<>();

    public static PermissionsManager getInstance() {
        return __instance;
    }

    public List<String> getDeniedPermissions(final Context ctx) {
        final List<String> denied = new ArrayList<>();
        try {
            // GET_PERMISSIONS fills requestedPermissions. If the package is not found, the error
            // is printed and an empty list comes back, which callers read as nothing denied.
            final PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String p : info.requestedPermissions) {
                    // Normal and signature permissions are skipped, because only dangerous ones
                    // are asked for at runtime.
                    if (isRuntimePermission(ctx, p) && ContextCompat.checkSelfPermission(ctx, p) != PackageManager.PERMISSION_GRANTED) {
                        denied.add(p);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return denied;
    }

    public boolean hasDeniedPermissions(final Context ctx) {
        return !getDeniedPermissions(ctx).isEmpty();
    }

    public synchronized void requestAllManifestPermissionsIfNecessary(final Activity activity, final PermissionsResultAction action) {
        final List<String> denied = getDeniedPermissions(activity);
        if (denied.isEmpty()) {
            action.onGranted();
            return;
        }
        _pending.add(action);
        // The request code is always 1, and notifyPermissionsChange does not look at it.
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), 1);
    }

    public void notifyPermissionsChange(final String[] permissions, final int[] results) {
        final List<PermissionsResultAction> actions;
        synchronized (this) {
            // An empty result, as the system sends when the request was interrupted, leaves the
            // pending actions in place for a later result.
            if (permissions.length == 0) {
                return;
            }
            // The list is copied and cleared under the lock, so the callbacks run outside it. A
            // callback that starts a new request adds to the now empty list.
            actions = new ArrayList<>(_pending);
            _pending.clear();
        }
        String denied = null;
        for (int i = 0; i < permissions.length && denied == null; i++) {
            // A permission with no matching result counts as refused. For example, permissions
            // [CAMERA, RECORD_AUDIO] with results [GRANTED, DENIED] set denied to RECORD_AUDIO and
            // end the loop.
            if (i >= results.length || results[i] != PackageManager.PERMISSION_GRANTED) {
                denied = permissions[i];
            }
        }
        for (PermissionsResultAction action : actions) {
            if (denied == null) {
                action.onGranted();
            } else {
                action.onDenied(denied);
            }
        }
    }

    private static boolean isRuntimePermission(final Context ctx, final String permission) {
        try {
            final PermissionInfo info = ctx.getPackageManager().getPermissionInfo(permission, 0);
            // Only the base protection bits are compared, so a dangerous permission with extra
            // flags still matches.
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            // Unknown permission names count as not runtime, so they never enter the request.
            return false;
        }
    }
}
