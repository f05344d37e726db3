/*
 * Caches the affiliate description in one shared instance and answers questions from it about
 * features, ad network settings, account level and user id qualification. refresh() loads the
 * description from shared preferences as XML, or else fetches it from the service mediator and
 * stores it there. When nothing was stored during that call, refresh() also starts a background
 * fetch that only writes preferences. Most queries read the first affiliate app entry through
 * getPrimaryEntry(). Until refresh() has loaded an affiliate, they return null, false or the
 * caller's default, and once one is cached, refresh() never reloads it.
 */
package com.belmevia.sdk.affiliate

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.ad.manager.AdNetworkType
import com.belmevia.sdk.affiliate2.AccountType
import com.belmevia.sdk.affiliate2.AdNetworkConfig
import com.belmevia.sdk.affiliate2.AffiliateAppConfig
import com.belmevia.sdk.affiliate2.AppUse
import com.belmevia.sdk.affiliate2.C2CallAffiliate
import com.belmevia.sdk.affiliate2.Feature
import com.belmevia.sdk.affiliate2.FeatureWhitelist
import com.belmevia.sdk.lib.util.Xml
import com.belmevia.sdk.lib.util.device.PreferenceUtil
import com.belmevia.sdk.lib.util.device.StringUtil2
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.service.mediator.C2CallServiceMediator

class AffiliateManager private constructor() {
    companion object {
        private val INSTANCE = AffiliateManager()

        @JvmStatic
        fun getInstance() :AffiliateManager = INSTANCE
    }

    /***********************************************************************
     * Members
     ***********************************************************************/

    private var affiliate: C2CallAffiliate? = null
    /**
     * Set once this instance has written the affiliate XML to preferences. It stays false after a
     * preferences load, so that path still starts the background fetch.
     */
    private var persisted = false


    fun getAffiliate() :C2CallAffiliate? = affiliate

    /**
     * Maps the affiliate's account type name to an AccountType. Returns null when no affiliate is
     * loaded or the lookup throws.
     */
    fun getAccountInfo() :AccountType? {
        return try {
            this.affiliate?.let {
                AccountType.fromName(it.getAccountType())
            }
        }
        catch(e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Returns the first affiliate app config, or null when there is no affiliate or its app list
     * is null or empty.
     */
    fun getPrimaryEntry() :AffiliateAppConfig? {
        if(affiliate  == null || affiliate?.getAffiliateApps() == null
                || affiliate?.getAffiliateApps()?.isEmpty() ?: true) {
            return null;
        }
        return affiliate?.getAffiliateApps()?.get(0)
    }

    fun getAffiliateName() :String? = affiliate?.getAffiliateId()

    fun getAffiliateDomain() :String?  {
        val config = getPrimaryEntry()
        return config?.appIdentifier
    }

    /**
     * Fills an empty app secret on the primary entry with the secret from the SDK's affiliate
     * credentials. A non-empty secret is left as it is.
     */
    private fun applyAffiliateSecret() {
        val config = getPrimaryEntry()
        if (config == null) {
            return
        }

        if(StringUtil2.isEmpty(config.getAppSecret())) {
            config.setAppSecret(C2CallSdk.instance().getAffiliateCredentials().getSecret());
        }
    }

    /**
     * Serialized, and returns true at once when an affiliate is cached. Otherwise it returns true
     * only if preferences or the network produced one. Any exception is logged and yields false.
     */
    @Synchronized fun refresh() :Boolean{
        Ln.d("fc_tmp", "AffiliateManager.refresh() - existing affiliate: %s", affiliate)
        if(affiliate != null) {
            Ln.d("fc_tmp", "AffiliateManager.refresh() - affiliate already available -> ignore this request.")
            return true;
        }
        try {
            val preferences = PreferenceUtil.getSharedPreferences(C2CallSdk.instance().getContext());
            val editor = preferences?.edit();
            var s = preferences?.getString("C2CallAffiliateInfo", null);
            if(s != null) {
                this.affiliate = Xml.read(C2CallAffiliate::class.java, s);
                Ln.d("fc_tmp", "AffiliateManager.refresh() - affiliate from Preferences: %s", affiliate)
            }
            else {
                // A non-null network result is serialized and committed at once and marked
                // persisted, which skips the background fetch below.
                affiliate = C2CallServiceMediator.getInstance().affiliateInfo;
                Ln.d("fc_tmp", "AffiliateManager.refresh() - affiliate from Network: %s", affiliate)
                if(affiliate != null) {
                    s = Xml.write(affiliate);
                    editor?.putString("C2CallAffiliateInfo", s);
                    editor?.commit();
                    persisted = true;
                }
            }

            if(!persisted) {
                // Fetch the affiliate info in the background and store it in the preferences
                Thread {
                    val info = C2CallServiceMediator.getInstance().affiliateInfo
                    if(info != null) {
                        val xml = Xml.write(info)
                        editor?.putString("C2CallAffiliateInfo", xml)
                        editor?.commit()
                        persisted = true
                    }
                }?.start();
            }

            // Runs after loading so the primary entry already holds a secret when callers read it.
            applyAffiliateSecret();

            return this.affiliate != null;
        }
        catch(e: Exception) {
            e.printStackTrace();
            Ln.d("fc_tmp", "AffiliateManager.refresh() - failed");
            return false;
        }
    }

    /**
     * False when no primary entry exists.
     */
    fun isFeatureEnabled(feature: AppUse) :Boolean {
        val config = getPrimaryEntry()
        return if(config == null) {
            false;
        } else
            config.hasUse(feature);
    }

    /**
     * True only when a config for the type exists and has a non-empty application id.
     */
    fun hasSetting(type: AdNetworkType) :Boolean {
        val config = findSetting(type)
        return if(config == null) {
            false
        }
        else {
            !StringUtil2.isEmpty(config.getApplicationId())
        }
    }

    fun qualifyUid(uid: String) :String {
        return try {

            val name = getAffiliateName();
            val server = getAffiliateDomain();
            if(StringUtil2.anyEmpty(name, server)) {
                uid
            }
            else {
                String.format("%s@%s.%s", uid, name, server);
            }
        }
        catch(e: Exception) {
            e.printStackTrace();
            uid;
        }
    }

    /**
     * Returns the network config's secret, or defValue when there is no config or the secret is
     * null.
     */
    fun getSettingText(type: AdNetworkType, defValue: String) :String {
        return try {
            val config = findSetting(type)
            if (config == null) {
                defValue;
            } else {
                config.secret ?: defValue
            }
        }
        catch(e: Exception) {
            e.printStackTrace();
            defValue;
        }
    }

    fun checkFeature(feature: AppUse) :Boolean {

        val result = isFeatureEnabled(feature);
        if(!result) {
            Ln.w("fc_affiliate", "* * * Warning: Feature %s not supported by affiliate!", feature);
        }

        return result;
    }


    /**
     * Two checks must pass in order: the account level must be at least that of at, then the
     * feature must be whitelisted for the affiliate name. The first failure logs a warning and
     * returns false.
     */
    fun ensureAccountLevel(at: AccountType, feature: Feature) :Boolean {
        Ln.d("fc_tmp", "AffiliateManager.ensureAccountLevel() - type: %s, feature: %s", at, feature)

        if(!isAccountLevelAtLeast(at)) {
            Ln.w("fc_affiliate", "* * * Warning: Feature %s is only supported for account level: %s!", feature, at);
            return false
        }


        if(!FeatureWhitelist.getInstance().isWhiteListed(feature, getAffiliateName())) {
            Ln.w("fc_affiliate", "* * * Warning: Feature %s is not whitelisted for this affiliate: %s!", feature, getAffiliateName());
            return false;
        }

        Ln.d("fc_tmp", "AffiliateManager.ensureAccountLevel() - type: %s, feature: %s -> the feature IS available for this affiliate", at, feature)
        return true;
    }

    /**
     * Null when there is no primary entry or it has no config for this network type.
     */
    fun findSetting(type: AdNetworkType) :AdNetworkConfig? {
return getInstance().getPrimaryEntry()?.getAdNetwork(type)
    }

    /**
     * Returns the config's application id, or defValue when there is no config or the id is null.
     */
    fun getSetting(type: AdNetworkType, defValue: String) :String {

        return try {
            val config = findSetting(type)
            if(config == null) {
                defValue;
            }
            else {
                config.applicationId ?: defValue
            }
        }
        catch(e: Exception) {
            e.printStackTrace();
            defValue;
        }
    }

    /**
     * Returns null, not defValue, when no config exists for the type. Otherwise it returns the
     * parameter if non-empty, else defValue.
     */
    fun getSettingByKey(type: AdNetworkType, key: String, defValue: String) :String? {

        return try {
            val config = findSetting(type)
            if(config == null) {
                null
            }
            else {
                val v = config.getParameter(key);
                if (!StringUtil2.isEmpty(v)) {
                    v;
                } else {
                    defValue;
                }
            }
        }
        catch(e: Exception) {
            e.printStackTrace();
            defValue;
        }
    }

    /**
     * A null type counts as level 0, so it passes whenever an account type with a level of 0 or
     * more is known.
     */
    fun isAccountLevelAtLeast(at: AccountType?) :Boolean {
        return isLevelAtLeast(at?.getLevel() ?: 0);
    }

    /**
     * False when no affiliate or account type is known. For example, an affiliate at level 2
     * passes for levels 1 and 2 but fails for 3.
     */
    fun isLevelAtLeast(level: Int) :Boolean{
        return getAccountInfo()?.getLevel()?.let {
            it >= level
        } ?: false
    }
}
