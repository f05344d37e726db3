/*
 * Checks the feature gates that come from an affiliate's backend answer. The app uses listed in
 * the XML must open only those features. Account types must order by level, with null for unknown
 * names. The feature whitelist must accept only the expected identifiers for each feature.
 */
package com.belmevia.sdk.affiliate2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belmevia.sdk.lib.util.Xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AffiliateGatesTest {
    // An affiliate info answer of the backend (CMD_AFFILIATE_INFO) that allows SMS but not PSTN calls.
    private static final String INFO = "<C2CallAffiliate AffiliateId=\"tx\" AccountType=\"AT_LIGHT\">"
            + "<AffiliateApp AppTitle=\"tx\" AppPlatform=\"Android\" AppMode=\"live\"><AppIdentifier>tx.example</AppIdentifier>"
            + "<AppUse>USE_SMS</AppUse><AppUse>USE_VOIPCALL</AppUse></AffiliateApp></C2CallAffiliate>";

    @Test
    public void appUsesFromTheAffiliateInfoOpenOnlyTheListedFeatures() {
        // Xml.read maps the answer onto C2CallAffiliate, and the test uses the first AffiliateApp
        // element.
        AffiliateAppConfig app = Xml.read(C2CallAffiliate.class, INFO).getAffiliateApps().get(0);
        assertTrue(app.hasUse(AppUse.USE_SMS));
        // USE_PSTN is not among the AppUse elements, so hasUse must report false even though
        // USE_VOIPCALL is listed.
        assertFalse(app.hasUse(AppUse.USE_PSTN));
        assertFalse(app.hasUse(AppUse.USE_INAPP_PURCHASE));
    }

    @Test
    public void accountLevelsRiseWithTierAndUnknownTypesGetNone() {
        String type = Xml.read(C2CallAffiliate.class, INFO).getAccountType();
        // The answer's AT_LIGHT type must rank below AT_PRO by level.
        assertTrue(AccountType.fromName(type).getLevel() < AccountType.AT_PRO.getLevel());
        // A name with no matching account type, and the empty string, give null rather than a
        // default type.
        assertNull(AccountType.fromName("AT_UNLIMITED"));
        assertNull(AccountType.fromName(""));
    }

    @Test
    public void whitelistedFeaturesStayClosedToOtherDevices() {
        // The whitelist comes from a shared instance, not one built for the test.
        FeatureWhitelist list = FeatureWhitelist.getInstance();
        // The identifier "tx" is not whitelisted for ScreenSharing but is for AddCredit, so the
        // check is made per feature.
        assertFalse(list.isWhiteListed(Feature.ScreenSharing, "tx"));
        assertTrue(list.isWhiteListed(Feature.GPUImage, "1F3E9213F51427D53"));
        assertTrue(list.isWhiteListed(Feature.AddCredit, "tx"));
        assertFalse(list.isWhiteListed(Feature.AddCredit, ""));
    }
}
