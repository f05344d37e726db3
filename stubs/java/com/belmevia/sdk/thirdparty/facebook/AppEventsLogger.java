// Stands in for the Facebook SDK's app-events logger (an analytics service): the served facebook-core
// reaches Facebook's servers on initialization and on activateApp, so here the app's activations are only logged.
package com.belmevia.sdk.thirdparty.facebook;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;

public class AppEventsLogger {
    public static void activateApp(Context context) { Ln.d("fc_facebook", "app events: activated %s", context); }

    public static void deactivateApp(Context context) { Ln.d("fc_facebook", "app events: deactivated %s", context); }
}
