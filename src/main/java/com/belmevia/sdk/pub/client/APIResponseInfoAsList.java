/*
 * Reads the same APIResponse XML as APIResponse but keeps Info entries as an ordered list of
 * name/value objects, so several entries may share one name. getInfo picks the first match and
 * getInfos(name) gathers the non-empty matches; the other members are plain accessors and XML
 * conversion through Xml.
 */
package com.belmevia.sdk.pub.client;

import com.belmevia.sdk.lib.util.Xml;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.thirdparty.fbconnect.FbRegistrationData;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "APIResponse", strict = false)
public class APIResponseInfoAsList {

	/**
	 * Stays -1 when StatusCode is missing from the XML.
	 */
	@Element(name = "StatusCode", required = false)
	private int _statusCode = -1;
	
	@Element(name = "SessionId", required = false)
	private String _sessionId;
	
	@Element(name = "Comment", required = false)
	private String 	_comment;

	@ElementList(inline = true, entry = "Info", required = false)
	private List<Info> _infos;
	
	
	@ElementList(inline = true, entry = "Proxy", required = false)
	private List<String> _proxyList;

	@ElementList(inline = true, entry = "AdNetwork", type = ResponseAdNetwork.class, required = false)
	private List<ResponseAdNetwork> _adNetworks;

	/**
	 * Not annotated, so it is never read from XML; only setFbRegData fills it.
	 */
	private FbRegistrationData _fbRegData;
	
	
	/**
	 * Passes the text straight to Xml.read; unlike APIResponse.create there is no special case for
	 * a null reply.
	 */
	public static APIResponseInfoAsList create(String value) {
		return Xml.read(APIResponseInfoAsList.class, value);
		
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
	 * A blank name or no Info entries gives null; otherwise the scan returns the value of the
	 * first entry whose name matches, even if that value is null.
	 */
	public String getInfo(String name) {
		if(StringUtil2.isEmpty(name) || _infos == null)
			return null;
		
		for(Info info : _infos) {
			if(name.equals(info.name)) {
				return info.value;
			}
		}
		return null;
	}
	/**
	 * Always returns a new list, empty for a blank name or missing entries; empty values are
	 * skipped, so entries named x with values a, "" and b give [a, b].
	 */
	public List<String> getInfos(String name) {
		List<String> list = new ArrayList<String>();
		if(StringUtil2.isEmpty(name) || _infos == null)
			return list;
		
		for(Info info : _infos) {
			if(name.equals(info.name) && !StringUtil2.isEmpty(info.value)) {
				list.add(info.value);
			}
		}
		return list;
	}

	
	public List<Info> getInfos() {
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

	public APIResponseInfoAsList() {
		
	}
	
	@Root(name = "Info", strict = false)
	public static class Info {
		@Element(name = "name", required = false)
		public String name;
		@Element(name = "value", required = false)
		public String value;
	}
	

}
