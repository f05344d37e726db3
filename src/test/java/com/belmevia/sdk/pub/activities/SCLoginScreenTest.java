/*
 * Checks that the login screen's submit button is enabled only while both the e-mail and the
 * password field hold text, with the SDK initialised for a test affiliate and the call service
 * refused so the screen runs without it.
 */
package com.belmevia.sdk.pub.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.widget.EditText;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.affiliate.AffiliateCredentials;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.services.c2callservice.C2CallService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Config makes the plain Application the test's application, so the SDK is set up only by the
 * test's own init call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SCLoginScreenTest {

    @Test
    public void loginButtonIsEnabledOnlyWhileNameAndPasswordAreBothFilled() {
        Application app = RuntimeEnvironment.getApplication();
        // the login screen works without the call service: its binding is refused
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, C2CallService.class));
        C2CallSdk.instance().init(app, new AffiliateCredentials("aff1", app.getPackageName(), "sec1"));
        SCLoginFragmentActivity activity = Robolectric.buildActivity(SCLoginFragmentActivity.class).setup().get();
        EditText user = activity.findViewById(R.id.sc_login_edit_email);
        EditText pass = activity.findViewById(R.id.sc_login_edit_password);
        View login = activity.findViewById(R.id.sc_login_btn_submit);

        // The button starts off with both fields empty, stays off with the name only, turns on
        // once both are filled, and turns off again when the name is cleared.
        assertFalse(login.isEnabled());
        user.setText("alice@example.org");
        assertFalse(login.isEnabled());
        pass.setText("secret");
        assertTrue(login.isEnabled());
        user.setText("");
        assertFalse(login.isEnabled());
    }
}
