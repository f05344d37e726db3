/*
 * Derives a per-email token by hashing the email with the secret from the primary affiliate
 * configuration, using a fixed fallback secret when there is no primary entry.
 */
package com.belmevia.sdk.lib.common

import com.belmevia.lib.androidlog.Ln
import com.belmevia.lib.xml.StringExtra
import com.belmevia.sdk.affiliate.AffiliateManager
import com.belmevia.sdk.affiliate2.AffiliateAppConfig
import com.belmevia.sdk.lib.util.HashUtil

object GlobalSecurityToken {
    @JvmStatic
    fun getToken(email: String): String? {
        Ln.d("fc_tmp", "GlobalSecurityToken.getToken() - email: %s", email)

        // A null or empty email gives null rather than a token.
        if (StringExtra.isNullOrEmpty(email)) return null

        val entry: AffiliateAppConfig? = AffiliateManager.getInstance().getPrimaryEntry()
        // A primary entry without a secret throws IllegalStateException instead of falling back.
        val pass =
            if (entry != null) entry.appSecret ?: throw IllegalStateException(
                "AffiliateApp is not correctly initialized: Secret is null!"
            ) else "TKIP_DEFAULT"

        Ln.d("fc_tmp", "GlobalSecurityToken.getToken() - email: %s, pass: <hidden>", email)

        // Two-stage hash: the result of md5CredentialsDefault becomes the second argument of
        // md5CredentialsFixed, and both calls receive the same entry, which may be null.
        return HashUtil.md5CredentialsFixed(
            email,
            HashUtil.md5CredentialsDefault(email, pass, entry),
            entry
        )
    }
}
