/*
 * Sets C2CallSdk's private _appContext reflectively and gives the SDK affiliate credentials. It
 * then generates two key pairs and installs "held" as the user's pair. A message encrypted with
 * the other pair's public key must still decrypt with UserSecurityManager.decryptWithKey when that
 * pair's private key is passed. This shows the passed key is used, not the stored one.
 */
package com.belmevia.sdk.runtime;

import static org.junit.Assert.assertEquals;

import com.belmevia.lib.security.C2SecurityManager;
import com.belmevia.sdk.pub.affiliate.AffiliateCredentials;
import com.belmevia.sdk.pub.core.C2CallSdk;

import java.lang.reflect.Field;
import java.security.KeyPair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserSecurityManagerTest {
    @Test
    public void decryptWithKeyUsesThePassedKey() throws Exception {
        Field context = C2CallSdk.class.getDeclaredField("_appContext");
        context.setAccessible(true);
        // The application context is set directly, rather than through init, because it is all the
        // key handling needs here.
        context.set(C2CallSdk.instance(), RuntimeEnvironment.getApplication());
        C2CallSdk.instance().setAffiliateCredentials(new AffiliateCredentials("aff1", "app1", "sec1"));
        KeyPair held = C2SecurityManager.generateKeyPair(null, "held");
        KeyPair other = C2SecurityManager.generateKeyPair(null, "other");
        UserSecurityManager.initialize("user1");
        // The user's stored pair is held, which cannot decrypt the message below, so a correct
        // result depends on the passed private key.
        UserSecurityManager.getInstance().setUserKeyPair(held);

        String msg = C2SecurityManager.encryptMessageBase64("hello", other.getPublic());
        assertEquals("hello", UserSecurityManager.decryptWithKey(null, other.getPrivate(), msg, "failed"));
    }
}
