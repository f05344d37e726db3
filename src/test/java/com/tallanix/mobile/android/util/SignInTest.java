/*
 * Drives sign-in from end to end under Robolectric: a backend is started knowing one user by phone
 * number, and the system pieces the app relies on are set up (Firebase's init provider, the bound
 * call service, granted permissions and a Google account). The login screen's sign-in button then
 * asks for the phone sign-in screen, whose result is fed back so the app opens its main tabs, and
 * logout leads to the start screen with the Firebase user and the stored session gone. A second
 * test hands a cancelled result straight to the login fragment and checks that nothing was shown
 * by the time the handler returned. waitFor polls a supplier while letting real time pass and
 * advancing the main looper, so that background work and the main-thread tasks it posts can both
 * finish.
 */
package com.tallanix.mobile.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belmevia.sdk.prefs.GlobalPrefs;
import com.belmevia.sdk.pub.services.c2callservice.C2CallService;
import com.belmevia.sdk.sip.BackendStandIn;
import com.firebase.ui.auth.KickoffActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.provider.FirebaseInitProvider;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.activities.MainTabActivity;
import com.tallanix.mobile.android.activities.RegisterAndLoginActivity;
import com.tallanix.mobile.android.activities.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void userKnownByNumberSignsInWithTheDevicesGoogleAccountAndPhoneThenSignsOut() throws Exception {
        // The backend knows one user, mapped to the phone number typed into the sign-in screen
        // below; the finally block stops it even when an assertion fails.
        BackendStandIn backend = new BackendStandIn("--known-user", "bob@example.org=+15551234567");
        try {
            Application app = RuntimeEnvironment.getApplication();
            // the system's part: the manifest's Firebase init provider, the call service binding, granted permissions
            Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
            // Under Robolectric a bindService call only connects to a component registered here,
            // so the binder of a set-up C2CallService instance is what the app receives when it
            // binds.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, C2CallService.class),
                    Robolectric.setupService(C2CallService.class).onBind(new Intent()));
            // Every permission the manifest requests is read back from the package info and
            // granted, so permission checks along the sign-in path pass.
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            // Without an account of type com.google on the device, the account check would not
            // pass and the phone screen would never be requested.
            shadowOf(AccountManager.get(app)).addAccount(new Account("bob.phone@gmail.com", "com.google"));

            // setup() takes the activity through create, start and resume, so its views exist
            // before the button is clicked.
            Activity login = Robolectric.buildActivity(RegisterAndLoginActivity.class).setup().get();
            login.findViewById(R.id.sw_start_btn_signin).performClick();
            // the Google account check passes, so the phone sign-in screen is asked for
            ShadowActivity.IntentForResult asked = waitFor(() -> shadowOf(login).getNextStartedActivityForResult());
            // The sign-in screen is built from a copy of the intent the login screen asked to
            // start, so it plays the activity that the request targeted.
            Activity signIn = Robolectric.buildActivity(KickoffActivity.class, new Intent(asked.intent)).setup().get();
            ((TextView) signIn.findViewById(android.R.id.edit)).setText("+15551234567");
            signIn.findViewById(android.R.id.button1).performClick();
            // Starts recorded so far are dropped, so the next getNextStartedActivity can only
            // return what the result below triggers.
            shadowOf(app).clearNextStartedActivities();
            // Delivers the sign-in screen's result code and intent to the login activity as the
            // answer to the same request.
            shadowOf(login).receiveResult(asked.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
            Intent main = waitFor(() -> shadowOf(app).getNextStartedActivity());
            assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());

            Activity tabs = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
            // Cleared again so that the start screen seen after logout is not confused with an
            // earlier start.
            shadowOf(app).clearNextStartedActivities();
            ServiceUtil.logout(tabs); // as the settings tab's "Sign out"
            assertEquals(StartActivity.class.getName(), waitFor(() -> shadowOf(app).getNextStartedActivity()).getComponent().getClassName());
            // The Firebase user that the sign-in result put in place is no longer there after
            // logout.
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
            assertNull(GlobalPrefs.getInstance().getString("sc_c2call_session", null)); // logout ran to its end
        } finally {
            backend.stop();
        }
    }

    @Test
    public void cancelledPhoneSignInChecksTheConnectionWithoutHoldingUpTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        FragmentActivity login = Robolectric.buildActivity(RegisterAndLoginActivity.class).setup().get();
        // The login screen is the fragment placed in the activity's content container, so its
        // handler can be called directly.
        Fragment screen = login.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The result carries no data intent, just as a back press on the sign-in screen would.
        screen.onActivityResult(8080, Activity.RESULT_CANCELED, null); // the phone sign-in screen's back
        // Neither the looper nor real time is advanced between the call and this check, so a toast
        // here would mean the answer was awaited on the main thread.
        assertNull(ShadowToast.getLatestToast()); // returned before the ping's answer
    }

    /** Lets real time pass (the program's tasks and backend requests run on their own threads) until there is a value. */
    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        T v = null;
        // There are at most 200 rounds of 100 ms, about 20 seconds in all. The value is read
        // before each sleep, so one that is already there returns without any wait, and one that
        // never appears makes the result null.
        for (int ms = 0; ms < 20000 && (v = value.get()) == null; ms += 100) {
            Thread.sleep(100);
            // The main looper is paused under Robolectric, so moving it on by the same 100 ms runs
            // the main-thread tasks, including delayed ones, that the background work posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return v;
    }
}
