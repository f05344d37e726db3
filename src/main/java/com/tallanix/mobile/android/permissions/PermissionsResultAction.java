package com.tallanix.mobile.android.permissions;

/**
 * Told once when a permission request ends: onGranted when all asked permissions are granted,
 * onDenied with the first one refused.
 */
public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
