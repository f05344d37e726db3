/*
 * Prepares the SDK as for a signed-in user, setting its private application context by reflection
 * instead of calling init. It then drives SCMissedCallManager's static calls against the
 * provider's database. Missed calls for two users are recorded, and counts, first and last times
 * and isMissed are checked. Clearing one user leaves the other.
 */
package com.belmevia.sdk.pub.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belmevia.sdk.prefs.GlobalPrefs;
import com.belmevia.sdk.pub.affiliate.AffiliateCredentials;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCMissedCallData;
import com.belmevia.sdk.pub.db.datamanager.SCMissedCallManager;
import com.belmevia.sdk.pub.db.provider.C2CallContentProvider;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Missed calls persist per user through the SDK's content provider, DatabaseHelper and ORMLite on SQLite. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SCMissedCallManagerTest {

    /** The SDK as the app sets it up for a signed-in user: its context, an affiliate, the login e-mail, and its content provider under the authority. */
    public static void openUserDatabase(String authority) throws Exception {
        Field context = C2CallSdk.class.getDeclaredField("_appContext");
        context.setAccessible(true);
        context.set(C2CallSdk.instance(), RuntimeEnvironment.getApplication());
        C2CallSdk.instance().setAffiliateCredentials(new AffiliateCredentials("aff1", "app1", "sec1"));
        GlobalPrefs.init(RuntimeEnvironment.getApplication());
        GlobalPrefs.getInstance().putString("sc_login_email", "ann@mail.example");
        // Runs before the setup, so the provider is registered under the given authority.
        C2CallContentProvider.initAuthority(authority);
        Robolectric.setupContentProvider(C2CallContentProvider.class, C2CallContentProvider.AUTHORITY);
    }

    @Test
    public void missedCallsAddUpPerUserKeepTheFirstTimeAndClearOnlyThatUser() throws Exception {
        openUserDatabase("dbtest");

        assertTrue(SCMissedCallManager.missedCall("u1"));
        SCMissedCallData first = SCMissedCallManager.load("u1");
        assertEquals(1, first.getCount());
        // Sleeps so the second call gets a later time than the first, which the last-time check
        // needs.
        Thread.sleep(2);
        SCMissedCallManager.missedCall("u1");
        SCMissedCallManager.missedCall("u2");

        SCMissedCallData again = SCMissedCallManager.load("u1");
        assertEquals(2, again.getCount());
        // The first time stays that of the first call, while the count and the last time move on.
        assertEquals(first.getFirstTime(), again.getFirstTime());
        assertTrue(again.getLastTime() > first.getFirstTime());
        // At the first time plus 1 isMissed answers true, at the first time itself false, and for
        // u3, never missed, false.
        assertTrue(SCMissedCallManager.isMissed("u1", first.getFirstTime() + 1));
        assertFalse(SCMissedCallManager.isMissed("u1", first.getFirstTime()));
        assertFalse(SCMissedCallManager.isMissed("u3", first.getFirstTime() + 1));

        // clear reports true, the record of u1 is gone, and u2 keeps its one call.
        assertTrue(SCMissedCallManager.clear("u1"));
        assertNull(SCMissedCallManager.load("u1"));
        assertEquals(1, SCMissedCallManager.load("u2").getCount());
    }
}
