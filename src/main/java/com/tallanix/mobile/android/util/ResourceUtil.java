package com.tallanix.mobile.android.util;

import android.content.Context;

import com.belmevia.sdk.pub.core.C2CallSdk;

public class ResourceUtil {

    /** A count as the quantity for plurals, held to the int range. */
    public static int toQuantity(final long count) {
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, count));
    }

    /** The id of the app's color resource of that name, 0 when there is none. */
    public static int getColor(final String name) {
        final Context ctx = C2CallSdk.context();
        return ctx.getResources().getIdentifier(name, "color", ctx.getPackageName());
    }
}
