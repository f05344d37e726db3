/*
 * Holds one ad network's settings as read from XML: name, provider, application id and secret as
 * required attributes, plus inline Parameter elements whose Name attribute keys a Value.
 * AffiliateApp picks a network by turning its provider string into an AdNetworkType.
 */
package com.belmevia.sdk.core.management.affiliate.data;

import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

@Root(name="AdNetwork", strict=false)
public class AdNetwork {

    @Attribute(name="Name", required=true)
    private String _name;
    
    @Attribute(name="Provider", required=true)
    private String _provider;
    
    @Attribute(name="ApplicationId", required=true)
    private String _applicationId;
    
    @Attribute(name="Secret", required=true)
    private String _secret;
    
    /**
     * Being a map, it holds one value per parameter name, and lookups by name are exact and
     * case-sensitive.
     */
    @ElementMap(entry = "Parameter", key = "Name", attribute = true,
    		inline = true, value="Value", required=true)
    private Map<String, String> _parameters;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String getProvider() {
        return _provider;
    }

    public void setProvider(String provider) {
        this._provider = provider;
    }

    public void setApplicationId(String applicationId) {
        this._applicationId = applicationId;
    }

    public String getApplicationId() {
        return _applicationId;
    }

    public String getSecret() {
        return _secret;
    }

    public void setSecret(String secret) {
        this._secret = secret;
    }

    public Map<String, String> getParameters() {
        return _parameters;
    }

    public void setParameters(Map<String, String> parameters) {
        this._parameters = parameters;
    }
    
    public String getParameter(String name) {
    	// Returns null both when the map was never set and when the name is absent, so callers
    	// cannot tell those cases apart.
    	return _parameters != null ? _parameters.get(name) : null;
    }
    
}
