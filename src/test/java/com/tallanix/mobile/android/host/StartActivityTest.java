package com.tallanix.mobile.android.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.belmevia.sdk.b.c.net.LoginManager;
import com.belmevia.sdk.sip.BackendStandIn;
import com.belmevia.sdk.pub.services.c2callservice.C2CallService;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.activities.MainTabActivity;
import com.tallanix.mobile.android.activities.OrderDidActivity;
import com.tallanix.mobile.android.activities.StartActivity;
import com.tallanix.mobile.android.util.ServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void launcherShowsTheSplashThenRoutesToTheLoginScreenWhenNoUserIsStored() throws Exception {
        // Host prints its step trace to standard output, and launch returns the first activity,
        // which is the launcher's.
        Host host = new Host(System.out);
        Activity splash = host.launch();
        assertEquals("com.tallanix.mobile.android.core.TallanixApp", RuntimeEnvironment.getApplication().getClass().getName());
        assertEquals("com.tallanix.mobile.android.activities.StartActivity", splash.getClass().getName());
        // The title is looked up by resource name at run time rather than through the generated R
        // class.
        assertNotNull(splash.findViewById(splash.getResources().getIdentifier("app_start_title", "id", splash.getPackageName())));

        host.step("wait 1500");
        assertEquals("com.tallanix.mobile.android.activities.RegisterAndLoginActivity", host.top().getClass().getName());
    }

    @Test
    public void launcherLogsAStoredUserInThenRoutesToTheMainTabs() throws Exception {
        // the backend's stand-in on loopback, on free ports, holding the user who logged in before
        BackendStandIn backend = new BackendStandIn();
        try {
            Application app = RuntimeEnvironment.getApplication();
            assertEquals(200, register(backend.port, "alice@example.org", "secret"));
            // Robolectric's bindService connects nothing by default; this maps the service's
            // component to the binder of a really created service, so the app's binding succeeds.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, C2CallService.class),
                    Robolectric.setupService(C2CallService.class).onBind(new Intent()));
            // Grants every permission the app's package info lists as requested, so permission
            // checks during start do not block the flow.
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            // Saved credentials are what make the start screen log in rather than show the login
            // screen.
            LoginManager.getInstance().saveCredentials(app, "alice@example.org", "secret", true);
            Host host = new Host(System.out);
            host.launch();
            // The first wait only outlasts the start screen; the second returns whatever has
            // replaced the main tabs on top.
            waitPast(host, StartActivity.class);
            // a new user's main tabs offer the free number first (MainTabActivity.onHandleFreeTrial)
            assertEquals(OrderDidActivity.class, waitPast(host, MainTabActivity.class).getClass());
            host.top().finish(); // the user leaves the offer
            host.follow();
            Activity main = host.top();
            assertEquals(MainTabActivity.class, main.getClass());
            TabHost tabs = main.findViewById(android.R.id.tabhost);
            // After the offer is closed, the chat tab is the current one.
            assertEquals(MainTabActivity.TAB_CHAT, tabs.getCurrentTabTag());
            // only the current tab's screen is in the tabs' frame: no contacts list lies under the chats
            assertEquals(1, ((ViewGroup) main.findViewById(R.id.content_frame)).getChildCount());
            assertNotNull(shadowOf(tabs).getSpecByTag(MainTabActivity.TAB_SETTINGS));
            ServiceUtil.logout(main); // the settings' sign-out: no user stays stored for the tests after this one
            // Waits until the sign-out has moved the main tabs off the top.
            waitPast(host, MainTabActivity.class);
            C2CallServiceMediator.getInstance().stopService(); // the binding ends with the sign-out too
            host.step("wait 100");
        } finally {
            backend.stop();
        }
    }

    /** Lets the host run (the login runs on its own threads) until an activity other than the given one is on top. */
    private static Activity waitPast(Host host, Class<?> shown) throws Exception {
        // ms advances 200 per round while each round sleeps 100 ms and steps Host by "wait 100",
        // so there are at most 100 rounds. When the budget runs out, the activity still on top is
        // returned and the caller's assertion fails. If the shown screen leaves after 7 rounds, ms
        // stands at 1400.
        for (int ms = 0; ms < 20000 && shown.isInstance(host.top()); ms += 200) {
            // The real sleep gives the login threads time to run, and the Host step then runs the
            // main thread's pending work.
            Thread.sleep(100);
            host.step("wait 100");
        }
        return host.top();
    }

    private static int register(int port, String email, String password) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/app-api/APIRequest").openConnection();
            c.setDoOutput(true);
            // The body is form-encoded: a command field plus an xmlobject field holding the
            // URL-encoded XML record. Writing to the output stream makes HttpURLConnection send a
            // POST.
            c.getOutputStream().write(("command=CMD_USERREGISTRATION&xmlobject=" + URLEncoder.encode(
                    "<R><EMail>" + email + "</EMail><Password>" + password + "</Password></R>", "UTF-8")).getBytes("UTF-8"));
            // getResponseCode sends the request and blocks until the status line arrives.
            return c.getResponseCode();
        } catch (IOException e) {
            return -1;
        }
    }
}
