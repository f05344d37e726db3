/*
 * Parses an XML reply string into a DOM document and reads the APIResponse element's status code,
 * comment and name/value pairs from its Info children. The constructor builds one DocumentBuilder
 * that each parse call reuses. parse stores the document, then loadResponse resets and refills the
 * shared fields, so getInfo and getStatusCode reflect the last parse that got past the XML parser.
 */
package com.belmevia.sdk.lib.common;

import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.device.XmlUtil;

import java.io.StringReader;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ApiResponse {
	private Map<String, String> infoMap;
	private DocumentBuilder builder = null;
	private Document document = null;
	private int statusCode = -1;
	
	public String getInfo(String name) {
		if (infoMap != null && name != null) {
			return infoMap.get(name);
		}
		return null;
	}

	private String comment;
	
	/**
	 * Returns null for null input or on any exception. When the XML parser itself throws, the
	 * earlier document, map and status code are left as they were.
	 */
	public Document parse(String input) {
		if(input == null) {
			return null;
		}
		try {
			document = builder.parse(new InputSource(new StringReader(input)));
			loadResponse();
		} 
		catch (Exception e) {
			System.out.println("Error parsing xml: " + input);
			e.printStackTrace();
			return null;
		}

		return document;
	}
	
	public int getStatusCode() { return statusCode; }
	
	
	public ApiResponse() {
		
		try {
			 DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			 // Do not resolve external entities; ignore parsers that lack these features
			 try {
				 dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				 dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			 }
			 catch (Exception ignored) {
			 }
			 builder = dbf.newDocumentBuilder();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public ApiResponse(String input) {
		this();
		parse(input);
	}
	
			
	/**
	 * Returns 0 when the element is absent, the StatusCode text is empty, or the text is not an
	 * integer. For example, "200" gives 200, while "abc" prints a stack trace and gives 0.
	 */
	private int parseStatusCode(Element parent) {
		if(parent == null) {
			return 0;
		}
		try {
			String textStatusCode = XmlUtil.getElementText(parent, "StatusCode");
			if(StringUtil2.isEmpty(textStatusCode)) {
				return 0;
			}
			return Integer.parseInt(textStatusCode);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	private void loadResponse() {
		if(document == null) {
			return;
		}
		infoMap = new TreeMap<String, String>();
		// These are reset before the lookup, so a reply without an APIResponse element reports -1
		// and an empty map rather than the previous reply's values.
		statusCode = -1;
		comment = null;
		
		Element eleAPIResponse = XmlUtil.findElement(document.getDocumentElement(), "APIResponse");
		
		if(eleAPIResponse == null) {
			return;
		}
				
		loadInfos(eleAPIResponse);
		statusCode = parseStatusCode(eleAPIResponse);
		comment = XmlUtil.getElementText(eleAPIResponse, "Comment");
	}
	
	private void loadInfos(Element eleAPIResponse) {
		if(eleAPIResponse == null) {
			return;
		}
		try {
			NodeList list = eleAPIResponse.getElementsByTagName("Info");
			for (int i = 0; i < list.getLength(); i++) {
				Node node = list.item(i);
				if (node.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				Element ele = (Element) node;
				
				String name = XmlUtil.getElementText(ele, "name");
				String value = XmlUtil.getElementText(ele, "value");
				
				// Info elements are collected from every depth under APIResponse. A repeated name
				// keeps the last value. A null name makes the TreeMap throw, which ends the loop
				// at that entry.
				infoMap.put(name, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
}
