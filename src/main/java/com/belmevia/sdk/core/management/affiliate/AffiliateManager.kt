/*
 * Loads and caches the affiliate record for the SDK and answers questions about it: its app secret
 * and id, affiliate id, account level, enabled features and ad network settings. refresh() has to
 * run before the lookups are useful; while affiliate is null, most of them fall back to null,
 * false or the given default. refresh() prefers the copy saved in preferences under
 * C2CallAffiliateInfo, otherwise fetches one, and may start a background fetch that rewrites the
 * saved copy. All app-level answers come from the first affiliate app only.
 */
package com.belmevia.sdk.core.management.affiliate

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.core.management.ads.AdNetworkType
import com.belmevia.sdk.core.management.ads.AdSpaceId
import com.belmevia.sdk.core.management.affiliate.data.AccountType
import com.belmevia.sdk.core.management.affiliate.data.AdNetwork
import com.belmevia.sdk.core.management.affiliate.data.AdSpace
import com.belmevia.sdk.core.management.affiliate.data.AffiliateApp
import com.belmevia.sdk.core.management.affiliate.data.AppUse
import com.belmevia.sdk.core.management.affiliate.data.C2CallAffiliate
import com.belmevia.sdk.core.management.affiliate.data.C2CallFeature
import com.belmevia.sdk.core.management.affiliate.data.C2CallFeatureWhitelist
import com.belmevia.sdk.lib.f.c.b_2
import com.belmevia.sdk.lib.q.f.ac
import com.belmevia.sdk.lib.q.f.am
import com.belmevia.sdk.lib.q.z
import com.belmevia.sdk.pub.core.C2CallSdk

import kotlin.jvm.JvmStatic

class AffiliateManager private constructor() {
    /**
     * Public and settable; refresh() returns early whenever it is non-null, so a value set here is
     * never replaced by refresh().
     */
    var affiliate: C2CallAffiliate? = null
    /**
     * Set only after a fetched affiliate has been written to preferences; while it is false,
     * refresh() starts another background fetch.
     */
    private var hasRefreshed = false

    val affiliateApp: AffiliateApp?
        get() = if (affiliate != null && affiliate?.getAffiliateApps() != null
                && !(affiliate?.getAffiliateApps()?.isEmpty() ?: true)
        ) {
            // Only the first app in the list is used; a null affiliate, a null list or an empty
            // list all give null.
            affiliate?.getAffiliateApps()?.get(0)
        } else null

    val appSecret: String?
        get() {
            val app = affiliateApp
            return app?.getAppSecret()
        }
    val appId: String?
        get() {
            val app = affiliateApp
            return app?.getAppIdentifier()
        }

    fun getAffiliateId(): String? {
        return if (affiliate != null) affiliate?.getAffiliateId() else null
    }

    val accountType: AccountType?
        get() {
            try {
                // An exception thrown by AccountType.create is caught here, so the getter yields
                // null instead of propagating it.
                return affiliate?.let { AccountType.create(it.getAccountType()) }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

    val isPro: Boolean
        get() = hasAccountLevel(AccountType.AT_PRO)

    val isEnterprise: Boolean
        get() = hasAccountLevel(AccountType.AT_ENTERPRISE)

    /**
     * Synchronized so concurrent callers run one after another; the second one finds affiliate
     * already set and returns at the early check.
     */
    @Synchronized
    fun refresh(): Boolean {
        Ln.d("fc_tmp", "AffiliateManager.refresh() - existing affiliate: %s", affiliate)
        if (affiliate != null) {
            Ln.d("fc_tmp", "AffiliateManager.refresh() - affiliate already available -> ignore this request.")
            return true
        }
        try {
            val ctx = C2CallSdk.instance().getContext()
            val prefs = ac.a(ctx)
            val edit = if (prefs != null) prefs.edit() else null

            val sinfo = if (prefs != null) prefs.getString("C2CallAffiliateInfo", null) else null

            // A saved copy wins over the network, and hasRefreshed then stays false, so the
            // background fetch below still runs to update the saved copy.
            if (sinfo != null) {
                affiliate = z.a(C2CallAffiliate::class.java, sinfo)
                Ln.d("fc_tmp", "AffiliateManager.refresh() - affiliate from Preferences: %s", affiliate)
            } else {
                affiliate = b_2.a_4.a().l()

                Ln.d("fc_tmp", "AffiliateManager.refresh() - affiliate from Network: %s", affiliate)

                if (affiliate != null) {
                    val s = z.a(affiliate)
                    edit?.putString("C2CallAffiliateInfo", s)
                    edit?.commit()

                    hasRefreshed = true
                }
            }

            // The thread writes only to preferences through the editor created above, not to
            // affiliate, so a newer value is picked up only when a later refresh() starts with
            // affiliate null.
            if (!hasRefreshed) {
                Thread(Runnable {
                    val fetched = b_2.a_4.a().l()
                    if (fetched != null) {
                        val s = z.a(fetched)
                        edit?.putString("C2CallAffiliateInfo", s)
                        edit?.commit()
                        hasRefreshed = true
                    }
                }).start()
            }

            // Runs on every path past the early return, including when affiliate is still null,
            // where it finds no app and does nothing.
            addSecretToApp()

            return affiliate != null
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Ln.d("fc_tmp", "AffiliateManager.refresh() - failed")

        return false
    }

    /**
     * Creates an id which is suitable for usage with adnetworks:
     *
     * <user name>@<affiliate id>.<application id>
     */
    fun getUserIdForAdnetworks(uid: String): String {
        var res = uid

        try {
            val afid = getAffiliateId()
            var aid = appId

            if (!am.a(afid, aid)) {
                res = String.format("%s@%s.%s", uid, afid, aid)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return res
    }

    private fun addSecretToApp() {
        val app = affiliateApp
        if (app != null) {
            // When am.c returns true for the app's secret, it is replaced by the secret from the
            // SDK's affiliate credentials; this changes the cached app object, so appSecret
            // reflects it afterwards.
            if (am.c(app!!.getAppSecret())) {
                val credentials = C2CallSdk.instance().getAffiliateCredentials()
                app!!.setAppSecret(credentials.secret)
            }
        }
    }

    fun getAdSpace(id: AdSpaceId): AdSpace? {

        val app = affiliateApp
        return app?.getAdSpace(id)
    }

    fun usesFeature(feature: AppUse): Boolean {
        val app = affiliateApp
        return app != null && app!!.usesFeature(feature)
    }

    fun ensureFeature(feature: AppUse): Boolean {
        if (!usesFeature(feature)) {
            Ln.w("fc_affiliate", "* * * Warning: Feature %s not supported by affiliate!", feature)
            return false
        }

        return true
    }

    fun ensureAccountLevel(at: AccountType, feature: C2CallFeature): Boolean {
        Ln.d("fc_tmp", "AffiliateManager.ensureAccountLevel() - type: %s, feature: %s", at, feature)
        if (!hasAccountLevel(at)) {
            Ln.w("fc_affiliate", "* * * Warning: Feature %s is only supported for account level: %s!", feature, at)
            return false
        }

        // Both gates must pass: the account level from hasAccountLevel first, then the whitelist
        // check keyed by the current affiliate id.
        if (!C2CallFeatureWhitelist.instance().isWhitelisted(feature, getAffiliateId())) {
            Ln.w("fc_affiliate", "* * * Warning: Feature %s is not whitelisted for this affiliate: %s!", feature, getAffiliateId())
            return false
        }

        Ln.d(
            "fc_tmp",
            "AffiliateManager.ensureAccountLevel() - type: %s, feature: %s -> the feature IS available for this affiliate",
            at,
            feature
        )

        return true
    }

    fun getAdNetwork(type: AdNetworkType): AdNetwork? {

        val app = instance().affiliateApp
        if (app != null) {
            val n = app!!.getAdNetwork(type)
            if (n != null) {
                return n
            }
        }

        return null
    }

    fun isAdNetworIdReady(type: AdNetworkType): Boolean {
        val n = getAdNetwork(type)
        return if (n != null) !am.c(n.getApplicationId()) else false
    }

    fun getAdNetworkId(type: AdNetworkType, defValue: String): String {
        try {
            val n = getAdNetwork(type)

            // A missing network and a null application id both fall back to defValue.
            return n?.getApplicationId() ?: defValue
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return defValue
    }

    fun getAdNetworkParameter(type: AdNetworkType, key: String, defValue: String): String? {
        try {
            val n = getAdNetwork(type)
            // A missing network returns null rather than defValue; defValue is returned when
            // am.c(v) is true or when an exception is thrown.
            if (n != null) {
                val v = n.getParameter(key)
                return if (am.c(v)) defValue else v
            }
            return null
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return defValue
    }

    fun hasAccountLevel(type: AccountType?): Boolean {
        // A null type counts as level 0, so the result is true whenever accountType is non-null.
        return hasAccountLevel(if (type != null) type!!.level() else 0)
    }

    fun hasAccountLevel(level: Int): Boolean {
        val type = accountType
        // Levels compare with >=, so an account of level 3 passes a check for level 2 but fails
        // one for level 4; a null accountType always gives false.
        return type != null && type!!.level() >= level
    }

    fun getAdNetworkSecret(type: AdNetworkType, defValue: String): String {
        try {
            val n = getAdNetwork(type)

            // defValue covers both a missing network and a null secret, as well as any exception.
            return n?.getSecret() ?: defValue
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return defValue
    }

    companion object {
        private val shared = AffiliateManager()

        @JvmStatic
        fun instance(): AffiliateManager {
            return shared
        }
    }
}
