/*
 * Each test starts a location request through request(). That helper initialises the SDK, enables
 * the GPS provider on the shadow LocationManager, registers an Activity for the permission prompt,
 * and calls currentLocation with a handler that logs every callback into calls. With no permission
 * granted, the request stays pending in the active-handler map. permissionDidUpdate then either
 * ends it with a null location when nothing was granted, or, once coarse location is granted, sets
 * the handler to wait for a location update.
 */
package com.belmevia.sdk.pub.scloyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.belmevia.sdk.pub.affiliate.AffiliateCredentials;
import com.belmevia.sdk.pub.core.C2CallSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A location request that has to ask for the permission ends once the user answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SCCampaignLocationHandlerTest {
    /**
     * JUnit creates a new instance for each test, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    private boolean request() {
        Application app = RuntimeEnvironment.getApplication();
        C2CallSdk.instance().init(app, new AffiliateCredentials("aff1", app.getPackageName(), "sec1"));
        // GPS is enabled so the request gets as far as the permission step. The first test's
        // expected list holds no "not enabled" entry.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SCCampaignLocationHandler.Companion.setPermissionActivity(Robolectric.buildActivity(Activity.class).setup().get());
        return SCCampaignLocationHandler.Companion.currentLocation(new SCCampaignLocationHandler.LocationCompletionHandler() {
            // A null location is logged as "location null", which is what the denied case expects.
            @Override public void didReceiveLocation(Location location) { calls.add("location " + location); }
            @Override public void timeoutReceivingLocation() { calls.add("timeout"); }
            @Override public void locationServiceNotEnabled() { calls.add("not enabled"); }
        });
    }

    @Test
    public void deniedPermissionEndsWithoutLocation() {
        // true means the request was started and is now waiting.
        assertTrue(request());
        SCCampaignLocationHandler.Companion.permissionDidUpdate();
        // Exactly one callback ran, and it carried no location.
        assertEquals(Arrays.asList("location null"), calls);
        // The ended request is removed from the map of pending handlers.
        assertTrue(SCCampaignLocationHandler.Companion.getActiveHandler().isEmpty());
    }

    @Test
    public void approximateLocationStartsTheUpdate() {
        assertTrue(request());
        // The single pending handler is taken before the permission update, so its state can be
        // read afterwards.
        SCCampaignLocationHandler handler = SCCampaignLocationHandler.Companion.getActiveHandler().values().iterator().next();
        // Only coarse location is granted, not fine, and that is still enough to start the update.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        SCCampaignLocationHandler.Companion.permissionDidUpdate();
        assertTrue(handler.getWaitForLocationUpdate());
    }
}
