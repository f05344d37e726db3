/*
 * Holds one AdNetwork XML element as read by the Simple XML framework: four required attributes
 * plus inline Parameter children collected into a name-to-value map.
 * AffiliateAppConfig.getAdNetwork picks a config by its Provider, and callers then read its
 * application id, secret and extra parameters.
 */
package com.belmevia.sdk.affiliate2;

import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

/**
 * With strict set to false, unknown attributes and child elements are ignored, while a missing
 * required attribute or parameter map makes deserialization fail.
 */
@Root(name ="AdNetwork", strict = false)
public class AdNetworkConfig {

    // ---------------------------------------------------------------------------------------------------------------------------------------------------------
    // Members
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------

	@Attribute(name ="Name", required = true)
	private String _name;
	
	@Attribute(name ="Provider", required = true)
	private String _provider;
	
	@Attribute(name ="ApplicationId", required = true)
	private String _applicationId;
	
	@Attribute(name ="Secret", required = true)
	private String _secret;
	
	/**
	 * Each Parameter child supplies its key from the Name attribute and its value from the Value
	 * attribute.
	 */
	@ElementMap(entry="Parameter", key="Name", attribute=true, inline=true, required=true, value="Value")  
	private Map<String, String> _parameters;

    // ---------------------------------------------------------------------------------------------------------------------------------------------------------
    // Public methods
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------

	public String getApplicationId() {
		return this._applicationId;
	}
	
	public String getProvider() {
		return this._provider;
	}
	
	public String getSecret() {
		return this._secret;
	}
	
	/**
	 * Returns null both when no parameter map exists and when the key is absent.
	 */
	public String getParameter(String key) {
		return this._parameters != null ? this._parameters.get(key) : null;
	}

}
