/*
 * Features gated by a minimum account tier, either AT_PRO or AT_ENTERPRISE, fixed per constant.
 */
package com.belmevia.sdk.affiliate2;

public enum Feature {

    AddCredit(AccountType.AT_PRO),
    RegisterNewUser(AccountType.AT_PRO),
    CreateGroup(AccountType.AT_PRO),

    ScreenSharing(AccountType.AT_ENTERPRISE),
    AudioRecording(AccountType.AT_ENTERPRISE),

    GPUImage(AccountType.AT_ENTERPRISE);

    private AccountType requiredTier;

    Feature(AccountType requiredTier) {
        this.requiredTier = requiredTier;
    }
}
