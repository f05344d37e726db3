package com.tallanix.mobile.android.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void launcherShowsTheSplashThenRoutesToTheLoginScreenWhenNoUserIsStored() throws Exception {
        Host host = new Host(System.out);
        Activity splash = host.launch();
        assertEquals("com.tallanix.mobile.android.core.TallanixApp", RuntimeEnvironment.getApplication().getClass().getName());
        assertEquals("com.tallanix.mobile.android.activities.StartActivity", splash.getClass().getName());
        assertNotNull(splash.findViewById(splash.getResources().getIdentifier("app_start_title", "id", splash.getPackageName())));

        host.step("wait 1500");
        assertEquals("com.tallanix.mobile.android.activities.RegisterAndLoginActivity", host.top().getClass().getName());
    }
}
