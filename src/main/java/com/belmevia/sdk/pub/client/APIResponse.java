/*
 * Maps a server reply XML document with root APIResponse onto fields through Simple XML
 * annotations, and also crosses process boundaries both as an AIDL stub and as a Parcelable.
 * create builds it from the reply text and the getters expose the parsed parts. writeToParcel and
 * the Parcel constructor copy it field by field in one fixed order. Unknown elements are ignored
 * because the root is not strict.
 */
package com.belmevia.sdk.pub.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.sdk.lib.common.aidl.IAPIResponse;
import com.belmevia.sdk.lib.util.Xml;
import com.belmevia.sdk.thirdparty.fbconnect.FbRegistrationData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

@Root(name = "APIResponse", strict = false)
public class APIResponse extends IAPIResponse.Stub implements Parcelable {

	/**
	 * Keeps -1 when the reply has no StatusCode element; create also uses -1 when there is no
	 * reply at all.
	 */
	@Element(name = "StatusCode", required = false)
	private int _statusCode = -1;
	
	@Element(name = "SessionId", required = false)
	private String _sessionId;
	
	
	
	@Element(name = "Comment", required = false)
	private String 	_comment;

	/**
	 * Inline Info entries, each holding name and value child elements, fill this map; it stays
	 * null when the reply has none.
	 */
	@ElementMap(attribute = false, inline = true, key = "name", value = "value", entry = "Info", required = false)
	private Map<String, String> _infos;
	
	
	@ElementList(inline = true, entry = "Proxy", required = false)
	private List<String> _proxyList;

	@ElementList(inline = true, entry = "AdNetwork", type = ResponseAdNetwork.class, required = false)
	private List<ResponseAdNetwork> _adNetworks;

	/**
	 * Has no XML annotation, so parsing leaves it null; only setFbRegData or the parcel fill it.
	 */
	private FbRegistrationData _fbRegData;
	
	
	/**
	 * A null reply yields a local response with status -1 and a fixed comment, so callers get an
	 * object rather than a parse attempt on null; any other text goes to Xml.read.
	 */
	public static APIResponse create(String value) {
		if(value == null) {
			return new APIResponse(-1, "No response from server");
		}
		return Xml.read(APIResponse.class, value);
		
	}
	
	public List<ResponseAdNetwork> getAdNetworks() {
		return _adNetworks;
	}
	
	public String getComment() {
		return _comment;
	}
	
	public FbRegistrationData getFbRegData() {
		return _fbRegData;
	}
	
	/**
	 * Returns null both when no infos were parsed and when the name is absent, so callers cannot
	 * tell these cases apart.
	 */
	public String getInfo(String name) {
		if(_infos == null)
			return null;
		return _infos.get(name);
	}
	
	public Map<String, String> getInfos() {
		return _infos;
	}
	
	public List<String> getProxyList() {
		return _proxyList;
	}
	
	public String getSessionId() {
		return _sessionId;
	}
	
	public int getStatusCode() {
		return _statusCode;
	}
	public void setAdNetworks(List<ResponseAdNetwork> adNetworks) {
		this._adNetworks = adNetworks;
	}
	public void setComment(String comment) {
		this._comment = comment;
	}
	public void setFbRegData(FbRegistrationData fbRegData) {
		this._fbRegData = fbRegData;
	}
	public void setInfos(Map<String, String> infos) {
		this._infos = infos;
	}
	public void setProxyList(List<String> proxyList) {
		this._proxyList = proxyList;
	}
	public void setSessionId(String sessionId) {
		this._sessionId = sessionId;
	}
	public void setStatusCode(int statusCode) {
		this._statusCode = statusCode;
	}
	@Override
	public String toString() {
		return Xml.write(this);
	}

	public APIResponse() {
		
	}
	
	public APIResponse(int statusCode, String comment) {
		_statusCode = statusCode;
		_comment 	= comment;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// a missing info map is written as an empty one
		dest.writeInt(_infos != null ? _infos.size() : 0);
		if(_infos != null) {
			for(Map.Entry<String, String> e : _infos.entrySet()) {
				dest.writeString(e.getKey());
				dest.writeString(e.getValue());
			}
		}
		// The order of these writes is the parcel format: the Parcel constructor must read the
		// same fields in exactly this order, so a new field has to go in at the same position in
		// both.
		dest.writeString(this._sessionId);		
		dest.writeInt(this._statusCode);
		dest.writeString(this._comment);
		dest.writeStringList(this._proxyList);
		dest.writeTypedList(this._adNetworks);
		dest.writeParcelable(this._fbRegData, flags);
	}

	public static final Parcelable.Creator<APIResponse> CREATOR = new Parcelable.Creator<APIResponse>() {
		public APIResponse createFromParcel(Parcel source) {
			return new APIResponse(source);
		}

		public APIResponse[] newArray(int size) {
			return new APIResponse[size];
		}
	};

	/**
	 * Mirrors writeToParcel read for read; the info map is always created here, so a response
	 * whose map was null arrives with an empty map.
	 */
	protected APIResponse(Parcel in) {
		int n = in.readInt();
		_infos = new HashMap<String, String>(n);
		for(int i = 0; i < n; ++i) {
			final String key = in.readString();
			final String value = in.readString();
			_infos.put(key, value);
		}
		this._sessionId = in.readString();
		this._statusCode = in.readInt();
		this._comment = in.readString();
		this._proxyList = in.createStringArrayList();
		this._adNetworks = in.createTypedArrayList(ResponseAdNetwork.CREATOR);
		// FbRegistrationData's class loader is passed so the nested Parcelable class can be
		// resolved while unmarshalling.
		this._fbRegData = in.readParcelable(FbRegistrationData.class.getClassLoader());
	}

}
