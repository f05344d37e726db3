/*
 * Creates SCOverlayService and starts it with start id 1, calls onTaskRemoved, then starts it
 * again with id 2. It then broadcasts the service's overlay action with an extra naming an
 * Activity class, idles the main looper so the broadcast is delivered, and checks that an activity
 * was started. The service is destroyed at the end.
 */
package com.belmevia.sdk.pub.services.common;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SCOverlayServiceTest {

    @Test
    public void serviceStartedAgainAfterItsTaskWasRemovedStillOpensOverlays() {
        Application app = RuntimeEnvironment.getApplication();
        // Flags 0 and start id 1. The controller is kept so the same service instance receives the
        // later calls.
        ServiceController<SCOverlayService> controller = Robolectric.buildService(SCOverlayService.class).create().startCommand(0, 1);
        // the app's task is swiped away, and a call starts the service again before it stopped
        controller.get().onTaskRemoved(null);
        // A second start with a new id, 2, on the same instance after the task removal.
        controller.startCommand(0, 2);
        // The action name is derived from the application, and the extra names the Activity class
        // the overlay should open.
        app.sendBroadcast(new Intent(SCOverlayService.getActionName(app))
                .putExtra("com.belmevia.sdk.data_lockoverlay_activity", Activity.class.getName()));
        // Runs the queued broadcast delivery so the started activity is recorded before the
        // assertion.
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(app).getNextStartedActivity());
        controller.destroy();
    }
}
