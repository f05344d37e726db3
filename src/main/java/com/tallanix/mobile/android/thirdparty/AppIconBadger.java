package com.tallanix.mobile.android.thirdparty;

import android.content.Context;

/**
 * The launcher icon's badge. Launchers since Android 8 draw it from the app's active
 * notifications, which the callers post or clear themselves, so the badge needs no call of its own.
 */
public class AppIconBadger {
    private static final AppIconBadger __instance = new AppIconBadger();

    public static AppIconBadger instance() {
        return __instance;
    }

    public void showBadge(final Context context) {
    }
}
