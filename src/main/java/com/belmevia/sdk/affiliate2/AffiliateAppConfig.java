/*
 * Describes one AffiliateApp XML element. It holds title, platform and mode attributes, a required
 * identifier, an optional URL and secret, and inline lists of AppUse strings, AdNetwork configs
 * and AdSpace configs. Lookups walk these lists in document order. They return null or false when
 * a list is absent, because an optional inline list with no entries leaves its field null.
 */
package com.belmevia.sdk.affiliate2;

import java.util.List;

import com.belmevia.sdk.ad.manager.AdNetworkType;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name ="AffiliateApp", strict = false)
public class AffiliateAppConfig {

    // ---------------------------------------------------------------------------------------------------------------------------------------------------------
    // Members
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------
    @Attribute(name ="AppTitle", required = true)
    private String _appTitle;

    @Attribute(name ="AppPlatform", required = true)
    private String _appPlatform;

    @Attribute(name ="AppMode", required = true)
    private String _appMode;

    @Attribute(name ="AppDescription", required = false)
    private String _appDescription;

    @Attribute(name ="AppUserVisibility", required = false)
    private String _appUserVisibility;

    @Attribute(name ="AppGcmApiKey", required = false)
    private String _gcmApiKey;

    /**
     * AppIdentifier is required, so an AffiliateApp element without it fails to deserialize.
     */
    @Element(name ="AppIdentifier", required = true)
    private String _appIdentifier;

    @Element(name ="AppUrl", required = false)
    private String _appUrl;

    @Element(name ="AppSecret", required = false)
    private String _appSecret;

    @ElementList(entry ="AppUse", inline = true, required = false)
    private List<String> _appUseList;

    @ElementList(entry ="AdNetwork", inline = true, required = false)
    private List<AdNetworkConfig> _adNetworks;

    @ElementList(entry ="AdSpace", inline = true, required = false)
    private List<AdSpaceConfig> _adSpaces;

    // ---------------------------------------------------------------------------------------------------------------------------------------------------------
    // Ctors
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------

    public AffiliateAppConfig() {}

    // ---------------------------------------------------------------------------------------------------------------------------------------------------------
    // Public methods
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------

    public String getAppSecret() {
        return this._appSecret;
    }

    /**
     * Maps each config's Provider string through AdNetworkType.fromName and returns the first
     * config whose result equals the requested type. A later config with the same provider is
     * never reached.
     */
    public AdNetworkConfig getAdNetwork(AdNetworkType adNetworkType) {
        if(this._adNetworks == null) {
            return null;
        }
        for(AdNetworkConfig cfg : this._adNetworks) {
            AdNetworkType type = AdNetworkType.fromName(cfg.getProvider());
            if(type == adNetworkType) {
                return cfg;
            }
        }

        return null;
    }

    public String getGcmApiKey() {
        return this._gcmApiKey;
    }

    /**
     * Compares each listed string with the enum's use value: an AppUse entry with text USE_ADS
     * makes hasUse(AppUse.USE_ADS) true. Null entries are skipped and matching is case-sensitive.
     */
    public boolean hasUse(AppUse appUse) {
        if(this._appUseList == null) {
            return false;
        }

        for(String s : this._appUseList) {
            if(s != null && s.equals(appUse.getUseValue())) {
                return true;
            }
        }

        return false;
    }

    public String getAppIdentifier() {
        return _appIdentifier;
    }

    /**
     * Overwrites the secret parsed from XML, so later getAppSecret calls return this value
     * instead.
     */
    public void setAppSecret(String secret) {
        this._appSecret = secret;
    }

}
