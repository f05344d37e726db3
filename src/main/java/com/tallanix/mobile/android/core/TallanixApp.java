package com.tallanix.mobile.android.core;

import android.app.Application;

import com.belmevia.sdk.pub.affiliate.AffiliateCredentials;
import com.belmevia.sdk.pub.billing.util.SCBillingManager;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.melvinia.beacon.Beacon;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.data.numbermanagment.NumberManager;
import com.tallanix.mobile.android.util.AnalyticManager;

/**
 * The application: starts the SDK with the app's credentials and hands it the app's handlers.
 */
public class TallanixApp extends Application {

    private static AnalyticManager __analyticManager;

    public static AnalyticManager getAnalyticManager() {
        return __analyticManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        __analyticManager = new AnalyticManager(this);
        final C2CallSdk sdk = C2CallSdk.instance();
        sdk.init(this, new AffiliateCredentials(getString(R.string.app_affiliate_id), getPackageName(), getString(R.string.app_affiliate_secret)));
        sdk.setStartControl(new StartControl());
        sdk.setNotifier(new Notifier());
        sdk.setPushHandler(new PushHandler());
        sdk.setIncomingCallHandler(new IncomingCallHandler());
        NumberManager.instance().start();
        ProfileHandler.instance().subscribe();
        SCBillingManager.instance().init(this);
        Beacon.init(this);
        new Beacon.Builder().withBeaconId(getString(R.string.app_beacon_id)).build();
    }
}
