/*
 * Describes one AdNetwork entry of a server response: name, provider, application id and secret as
 * XML attributes plus a free-form parameter map. It is Parcelable so APIResponse can pass its ad
 * network list through writeTypedList and createTypedArrayList. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.belmevia.sdk.pub.client;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

@Root(name = "AdNetwork", strict = false)
public class ResponseAdNetwork implements Parcelable {


	@Attribute(name = "Name", required = false)
	private String _name;
	
	@Attribute(name = "Provider", required = false)
	private String _provider;

	@Attribute(name = "ApplicationId", required = false)
	private String _appId;

	@Attribute(name = "Secret", required = false)
	private String _secret;
	
	/**
	 * Each inline Parameter element carries its key in a Name attribute and its value in a Value
	 * attribute; the map stays null if none appear.
	 */
	@ElementMap(inline = true, entry = "Parameter", key = "Name", value = "Value", attribute = true, required = false)
	private Map<String, String> _parameters;
	
	public ResponseAdNetwork() {
	}

	public String getAppId() {
		return _appId;
	}

	public String getName() {
		return _name;
	}

	public Map<String, String> getParameters() {
		return _parameters;
	}
	
	public String getProvider() {
		return _provider;
	}
	
	public String getSecret() {
		return _secret;
	}

	public void setAppId(String appId) {
		this._appId = appId;
	}

	public void setName(String name) {
		this._name = name;
	}

	public void setParameters(Map<String, String> parameters) {
		this._parameters = parameters;
	}

	public void setProvider(String provider) {
		this._provider = provider;
	}

	public void setSecret(String secret) {
		this._secret = secret;
	}

	
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the four strings first, then the map size followed by its key/value pairs.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this._name);
		dest.writeString(this._provider);
		dest.writeString(this._appId);
		dest.writeString(this._secret);
		// a missing parameter map is written as an empty one
		dest.writeInt(this._parameters != null ? this._parameters.size() : 0);
		if(_parameters != null) {
			for(Map.Entry<String, String> e : _parameters.entrySet()) {
				 dest.writeString(e.getKey());
				 dest.writeString(e.getValue());
			}
		}
	}

	public static final Parcelable.Creator<ResponseAdNetwork> CREATOR = new Parcelable.Creator<ResponseAdNetwork>() {
		public ResponseAdNetwork createFromParcel(Parcel source) {
			return new ResponseAdNetwork(source);
		}

		public ResponseAdNetwork[] newArray(int size) {
			return new ResponseAdNetwork[size];
		}
	};

	/**
	 * Reads back in write order; the map is always created, so a null map before parcelling
	 * becomes an empty map after.
	 */
	protected ResponseAdNetwork(Parcel in) {
		this._name = in.readString();
		this._provider = in.readString();
		this._appId = in.readString();
		this._secret = in.readString();
		final int size = in.readInt();
		this._parameters = new HashMap<String, String>(size);
		for (int i = 0; i < size; ++i) {
			final String key = in.readString();
			final String value = in.readString();
			this._parameters.put(key, value);
		}

	}
}
