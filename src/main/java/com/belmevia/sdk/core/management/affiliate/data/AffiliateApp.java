/*
 * Describes an affiliate application as read from XML: title, platform and mode attributes, an
 * identifier element with an optional secret and URL, and inline lists of feature names, ad
 * networks and ad spaces. The root is not strict, so unknown elements are ignored. The three
 * lookup methods scan those lists in order and treat a missing list as no match, returning null or
 * false instead of throwing when a section is absent from the document.
 */
package com.belmevia.sdk.core.management.affiliate.data;

import com.belmevia.sdk.core.management.ads.AdNetworkType;
import com.belmevia.sdk.core.management.ads.AdSpaceId;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "AffiliateApp", strict = false)
public class AffiliateApp {

    @Attribute(name = "AppTitle", required = true)
    private String _appTitle;
    
    @Attribute(name = "AppDescription", required = false)
    private String _appDescription;
    
    @Attribute(name = "AppPlatform", required = true)
    private String _appPlatform;
    
    @Attribute(name = "AppMode", required = true)
    private String _appMode;
    
    @Element(name = "AppIdentifier", required = true)
    private String _appIdentifier;

    @Element(name = "AppSecret", required = false)
    private String _appSecret;

    @Element(name = "AppUrl", required = false)
    private String _appUrl;

    /**
     * Each AppUse entry stays as raw text; usesFeature compares it with AppUse.value(), so unknown
     * feature strings are kept but never match.
     */
    @ElementList(entry="AppUse", required=false, inline=true)
    private List<String> _appUseList;

    /**
     * Like the description and visibility, the GCM key is an optional attribute and stays null
     * when absent.
     */
    @Attribute(name = "AppGcmApiKey", required = false)
    private String _gcmApiKey;

    @Attribute(name = "AppUserVisibility", required = false)
    private String _appUserVisibility;

    @ElementList(entry="AdNetwork", required=false, inline=true)
    private List<AdNetwork> _adNetworks;
    
    /**
     * Ad spaces are found by name against AdSpaceId values, so a name that equals none of those
     * strings can never be looked up.
     */
    @ElementList(entry="AdSpace", required=false, inline=true)
    private List<AdSpace> _adSpaces;
    
    public AdSpace getAdSpace(AdSpaceId id) {
    	if(_adSpaces == null)
    		return null;
    	for(AdSpace adSpace : _adSpaces) {
    		// The comparison starts from the id, so an ad space without a name is skipped and the
    		// first match wins if names repeat; a null id throws.
    		if(id.value().equals(adSpace.getName()))
    			return adSpace;
    	}
    	return null;
    }
    
    public AdNetwork getAdNetwork(AdNetworkType type) {
    	if(_adNetworks == null)
    		return null;
    	for(AdNetwork adNetwork : _adNetworks) {
    		// The provider is turned into an AdNetworkType at each step; a provider matching no
    		// constant gives null, which equals type only when type is null, so a null argument
    		// returns the first unrecognized network.
    		if(AdNetworkType.create(adNetwork.getProvider()) == type)
    			return adNetwork;
    	}
    	return null;
    }
    
    public boolean usesFeature(AppUse feature) {
    	if(_appUseList == null)
    		return false;
    	for(String item : _appUseList) {
    		// Null entries are skipped before the comparison; a null feature throws on
    		// feature.value().
    		if(item == null)
    			continue;
    		if(item.equals(feature.value()))
    			return true;
    	}
    	return false;
    }

//**************************************************************************************************    
// Getters / Setters
//**************************************************************************************************    
    public String getAppDescription() {
        return _appDescription;
    }

    public void setAppDescription(String appDescription) {
        this._appDescription = appDescription;
    }

    public String getAppMode() {
        return _appMode;
    }

    public void setAppMode(String appMode) {
        this._appMode = appMode;
    }

    public String getAppPlatform() {
        return _appPlatform;
    }

    public void setAppPlatform(String appPlatform) {
        this._appPlatform = appPlatform;
    }

    public String getAppTitle() {
        return _appTitle;
    }

    public void setAppTitle(String appCaption) {
        this._appTitle = appCaption;
    }

    public String getAppIdentifier() {
        return _appIdentifier;
    }

    public void setAppIdentifier(String appIdentifier) {
        this._appIdentifier = appIdentifier;
    }

    public String getAppSecret() {
        return _appSecret;
    }

    public void setAppSecret(String appSecret) {
        this._appSecret = appSecret;
    }

    public String getAppUrl() {
        return _appUrl;
    }

    public void setAppUrl(String appUrl) {
        this._appUrl = appUrl;
    }

    public List<String> getAppUseList() {
        return _appUseList;
    }

    public void setAppUseList(List<String> appUseList) {
        this._appUseList = appUseList;
    }

    public List<AdNetwork> getAdNetworks() {
        return _adNetworks;
    }

    public void setAdNetworks(List<AdNetwork> adNetworks) {
        this._adNetworks = adNetworks;
    }

	public List<AdSpace> getAdSpaces() {
		return _adSpaces;
	}

	public void setAdSpaces(List<AdSpace> adSpaces) {
		this._adSpaces = adSpaces;
	}

	public String getAppUserVisibility() {
		return _appUserVisibility;
	}

	public void setAppUserVisibility(String appUserVisibility) {
		_appUserVisibility = appUserVisibility;
	}

	public String getGcmApiKey() {
		return _gcmApiKey;
	}

	public void setGcmApiKey(String gcmApiKey) {
		this._gcmApiKey = gcmApiKey;
	}
}
