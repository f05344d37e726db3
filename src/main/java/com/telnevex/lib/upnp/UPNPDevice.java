package com.telnevex.lib.upnp;

import com.telnevex.lib.upnp.util.DOMUtil;
import com.telnevex.logger.SipLogger;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class represents an UPNPDevice found by the Device Discovery process.  
 * It has to retrieve the Device Description, parse it and carry out 
 * service lookups.
 */
public class UPNPDevice {
	protected String		locationUrl 	= null;
	protected String		deviceName		= null;
	protected String		vendor			= null;
	protected String		model			= null;
	protected String 		usn 			= null;
	protected String 		server 			= null;
	protected String 		deviceType 		= null;		// Device Type of this UPnP device
	protected Document		deviceDescription = null;
	protected String		baseUrl			= null;
	protected TreeMap<String, UPNPService> serviceMap = null;
	
	/**
	 * Instantiates a new UPNP device using the information from the 
	 * given M-Search Reply Message.
	 */
	public UPNPDevice(DatagramPacket dgram) throws InvalidDeviceException {
		parseResponse(dgram.getData(), dgram.getLength());
		
		// The boolean from parseResponse is ignored; a device is valid only if both LOCATION and
		// USN were seen.
		if( this.locationUrl == null || this.usn == null ) {
			SipLogger.debug("Invalid UPnP Response!");
			throw new InvalidDeviceException();
		}

		serviceMap = new TreeMap<String, UPNPService>();
	}	
	
	public class InvalidDeviceException extends Exception {
		private static final long serialVersionUID = -3221150070391136741L;
	}
	

	/**
	 * Retrieve the Device Description file necessary to receive the URL's for
	 * all avaialble services on this device.
	 */
	public boolean retrieveDeviceDescription() {
		deviceDescription = readDeviceDescription();
		// readDeviceDescription returns null on a non-200 reply or any failure, and then none of
		// the name, vendor, model or service fields are touched.
		if( deviceDescription == null )
			return false;
		
		try {
			URL locUrl = new URL(this.locationUrl);
			// Only scheme, host and port of LOCATION are kept. A malformed LOCATION leaves baseUrl
			// at its previous value, which is null on the first call.
			baseUrl = "http://" + locUrl.getHost() + ":" + locUrl.getPort();
		} catch( MalformedURLException e ) { }

		// Retrieve information from the Root XML element
		deviceName = DOMUtil.getTextByTagName(deviceDescription.getDocumentElement(), "friendlyName");
		vendor = DOMUtil.getTextByTagName(deviceDescription.getDocumentElement(), "manufacturer");
		model = DOMUtil.getTextByTagName(deviceDescription.getDocumentElement(), "modelName");

		// Retrieve all service element and instantiate them
		LinkedList<Element> serviceList = new LinkedList<Element>();
		DOMUtil.findElementsByTagName(deviceDescription.getDocumentElement(), serviceList, "service");
		 
		for( Element serviceEl : serviceList ) {
			UPNPService service = new UPNPService(serviceEl);
			// Services without a serviceType are skipped; a later service with the same type
			// replaces the earlier one.
			if( service.getServiceType() != null ) {
				// Add the new service to the service list
				synchronized(serviceMap) {
					serviceMap.put(service.getServiceType(), service);
				}					
			}
		}
		return true;
	}

	/**
	 * Parse the UPnP M-Search Reply Message. Collect USN and Location
	 * header ...
	 */
	protected boolean parseResponse(byte[] msg, int length) {
		// "convert" byte stream into stream text reader 
		ByteArrayInputStream		bIn  		 = new ByteArrayInputStream(msg, 0, length);	
		InputStreamReader			streamReader = new InputStreamReader(bIn);
		BufferedReader				reader 		 = new BufferedReader(streamReader);

		String 						line; 
		String						key;
		String						value;
		int							pos;
		
		try {
			// The first line has to be an HTTP status line
			if( (line=reader.readLine()) == null ) {
				SipLogger.debug("Empty Packet : Line == NULL");
				return false;
			}
			
			// The status line is only checked to contain "http" in any case, so both "HTTP/1.1 200
			// OK" and "NOTIFY * HTTP/1.1" pass.
			line = line.toLowerCase();
			if( line.indexOf("http") == -1 ) {
				SipLogger.debug("Missing HTTP Header : " + line);
				return false;
			}

			// Iterate over all key = value tuples and store the important information
			while( (line=reader.readLine()) != null ) {

				// Get the key value pair
				if( (pos = line.indexOf(':')) == -1 )
					continue;				
				key   = line.substring(0, pos).trim();
				value = line.length() > pos+1 ? line.substring(pos+1) : "";

				if( key.equalsIgnoreCase("LOCATION") )
					this.locationUrl = value.trim();
				
				if( key.equalsIgnoreCase("USN") )
					this.usn = value.trim();

				if( key.equalsIgnoreCase("SERVER") )
					this.server = value.trim();

				if( key.equalsIgnoreCase("ST") )
					this.deviceType = value.trim();

				// ST and NT both set deviceType; whichever appears later in the packet wins.
				if( key.equalsIgnoreCase("NT") )
					this.deviceType = value.trim();
			}
		} catch( Exception e ) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Print some information to the log write window ...
	 */
	public void printDeviceInfo() {
		SipLogger.debug("Name   : " + getDeviceName());
		SipLogger.debug("Vendor : " + getVendor());
		SipLogger.debug("Model  : " + getModel());
		SipLogger.debug("USN    : " + getUsn());
		SipLogger.debug("SERVER : " + getServer());
		SipLogger.debug("TYPE   : " + getDeviceType());
		SipLogger.debug("URL    : " + getLocationUrl());
		SipLogger.debug("\n");
	
		for( UPNPService s : serviceMap.values() ) {
			s.printService();
			SipLogger.debug("\n");
		}
		SipLogger.debug("------------");
	}

	/**
	 * Retrieve the UPnP device description XML document
	 */
	protected Document readDeviceDescription() {

		HttpURLConnection con = null;
		Document ret = null;
		InputStream in = null;
		String urlStr = this.locationUrl;
		SipLogger.debug("Url : " + urlStr);
		
		try{
			// Wrapped for Firebase Performance monitoring. A non-HTTP LOCATION fails this cast,
			// which the catch turns into a null result.
			con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(urlStr).openConnection());
			con.setRequestMethod("GET");
			con.connect();

			int responseCode = con.getResponseCode();
			if( responseCode == HttpURLConnection.HTTP_OK ) {		
				in = con.getInputStream();					
				ret = parseInputStream(in);
			}
		} catch (Exception e) {
			e.printStackTrace();			
		} finally {
			// Stream and connection are released on every path, including a parse failure.
			if( in != null ) {
				try { in.close(); } catch( IOException e ) { }
			}
			if( con != null ) {
				con.disconnect();
			}
		}
		return ret;
	}

	/**
	 * Push the given input stream into a DOM parser ...
	 */
	protected Document parseInputStream(InputStream in) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities from network supplied documents
			factory.setExpandEntityReferences(false);
			try {
				// A parser that lacks these features throws here; parsing then goes ahead with its
				// defaults.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch( ParserConfigurationException e ) { }
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(in);
		} catch( Exception e ) {
			e.printStackTrace();
		}
		return null;
	}
	
	public String getLocationUrl() {
		return locationUrl;
	}

	public String getUsn() {
		return usn;
	}

	public String getServer() {
		return server;
	}

	public String getDeviceType() {
		return deviceType;
	}
	
	public Document getDeviceDescription() {
		return deviceDescription;
	}
	
	/**
	 * This method is for basic UPNP commands that use only string key value pairs. 
	 * The SOAP XML-Body will automatically be set correctly to include all given
	 * arguments.
	 */
	protected Document simpleUPnPcommand(String serviceId, String actionName, LinkedList<UPNPParam> args) {
		StringBuffer 	xmlBody      = null;
		String  		controlURL   = null;
		String 			soapAction   = serviceId + "#" + actionName; 
		
		try {
			
			// Create the message body
			if( args == null ) {
				String tmp = 
					"<?xml version=\"1.0\"?>\r\n" +
					"<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
					  "<s:Body>" +    
					    "<m:" + actionName + " xmlns:m=\"" + serviceId + "\"></m:" + actionName + ">" +  
					  "</s:Body>" +
					"</s:Envelope>\r\n";
				xmlBody = new StringBuffer(tmp);
			} else {
				xmlBody = new StringBuffer("<?xml version=\"1.0\"?>\r\n");
				xmlBody.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
							   "<SOAP-ENV:Body>" + 
							   "<m:" + actionName + " xmlns:m=\"" + serviceId + "\">");
					for( int i=0; i<args.size(); i++ ) {
						// Keys and values are written verbatim, so they must already be valid XML
						// names and text.
						xmlBody.append("<" + args.get(i).getKey() + ">" + args.get(i).getValue() + "</" + args.get(i).getKey() + ">");
					}
				xmlBody.append("</m:" + actionName + ">" +
						   	   "</SOAP-ENV:Body>" +
						   	   "</SOAP-ENV:Envelope>\r\n");				
			} 

			// Determine the control URL ...
			UPNPService serv = serviceMap.get(serviceId);
			if( serv == null ) {
				SipLogger.debug("Service not available : " + serviceId);
				return null;
			}
				
			controlURL = new URL(new URL(this.locationUrl), serv.getControlUrl()).toString();
			return postSOAPRequest(controlURL, soapAction, xmlBody.toString());
		} catch(Exception e ) {
			// controlURL is still null if the failure happened before it was built.
			System.err.println(e + " " + controlURL);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Post the given SOAP Request to the given host, path url.
	 * It returns the SOAP Reply as a XML DOM Object. 
	 */
	protected Document postSOAPRequest(String urlStr, String soapAction, String data) {
		HttpURLConnection  con 		= null;
		InputStream        in 		= null;
		Document           replyXml = null;
		
		try {
			// Send the data.
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    	// The body is buffered first so Content-Length matches the exact byte count
	    	// PrintStream produces with the platform charset.
	    	PrintStream ps = new PrintStream(baos);
	    	ps.print(data);
	    	ps.flush();

			URL url = new URL(urlStr);
			
			String	port = "";
			// Port 80, or no explicit port, is left out of the Host header.
			if( url.getPort() != 80 && url.getPort() != -1 )
				port += ":" + url.getPort();
			
			con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			
			con.setRequestMethod("POST");
			con.setRequestProperty("Host",  url.getHost() + port);
			con.setRequestProperty("Content-Length", "" + baos.size());
			con.setRequestProperty("Content-Type", "text/xml");
			con.setRequestProperty("User-Agent", "POSIX, UPnP/1.0, TelnevexUPnPc/1.0");
			// The SOAPAction header value must be quoted, e.g. "type#Action".
			con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			con.setRequestProperty("Connection", "Close");
			con.setRequestProperty("Cache-Control", "no-cache");
			con.setRequestProperty("Pragma", "no-cache");
			con.setDoOutput(true);			
			
			con.connect();
			
	    	OutputStream os = con.getOutputStream();
	    	os.write(baos.toByteArray());
	
			int responseCode = con.getResponseCode();
			// Any non-200 status, including an error reply with a body, yields null.
			if( responseCode != HttpURLConnection.HTTP_OK ) {
				return null;			
			}
			
			// Receive reply
	    	in = con.getInputStream();		

	    	replyXml = parseInputStream(in);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if( in != null ) {
				try { in.close();   } catch( IOException e ) { }
			}
			if( con != null ) {
				con.disconnect();
			}
		}
		
		return replyXml;
	}	
	
	/**
	 * Read input stream into string. Use given characterset for conversion
	 */
	protected String stringFromInputStream(InputStream in, String charSet) {
		// A null charset means UTF-8. An unknown charset name surfaces as an IOException and
		// yields null.
		if( charSet == null ) 
			charSet = "UTF-8";
		
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		try {
			int b;
			// Reads one byte at a time to end of stream; the caller still owns and closes the
			// stream.
			while( (b = in.read()) != -1 ) 
				bOut.write(b);
		} catch( Exception e ) {
			e.printStackTrace();
			return null;
		}
		try {
			return bOut.toString(charSet);
		} catch( IOException e ) {
			e.printStackTrace();
			return null;
		}
	}
	
	public UPNPParam newParameter(String key, String value) {
		return new UPNPParam(key, value);
	}
	
	/**
	 * This UPNPParam class represents one command parameter of the SOAP XML body.
	 */
	public class UPNPParam {
		protected String			key		= null;
		protected String			value	= null;

		public UPNPParam(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * This UPnPService class holds all information about one UPNPService.
	 */
	public class UPNPService {
		protected String	serviceType			= null;
		protected String	serviceId			= null;
		protected String	controlUrl			= null;
		protected String	eventSubUrl			= null;
		protected String	scpdUrl				= null;
		
		public UPNPService(Element serviceElement) {
			Element el;
			
			el = DOMUtil.findElementByTagName(serviceElement, "serviceType");
			if( el != null )
				serviceType  = DOMUtil.getText(el);

			el = DOMUtil.findElementByTagName(serviceElement, "serviceId");
			if( el != null )
				serviceId = DOMUtil.getText(el);

			el = DOMUtil.findElementByTagName(serviceElement, "controlURL");
			if( el != null )
				controlUrl = DOMUtil.getText(el);

			el = DOMUtil.findElementByTagName(serviceElement, "eventSubURL");
			if( el != null )
				eventSubUrl = DOMUtil.getText(el);

			el = DOMUtil.findElementByTagName(serviceElement, "SCPDURL");
			if( el != null )
				scpdUrl = DOMUtil.getText(el);
		}
		
		public void printService() {
			SipLogger.debug("serviceType : "   + serviceType);
			SipLogger.debug("serviceId : "     + serviceId);
			SipLogger.debug("controlUrl : "    + controlUrl);
			SipLogger.debug("eventSubUrl : "   + eventSubUrl);
			SipLogger.debug("scpdUrl : "       + scpdUrl);
		}

		public String getServiceType() {
			return serviceType;
		}

		public String getServiceId() {
			return serviceId;
		}

		public String getControlUrl() {
			return controlUrl;
		}

		public String getEventSubUrl() {
			return eventSubUrl;
		}

		public String getScpdUrl() {
			return scpdUrl;
		}
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getVendor() {
		return vendor;
	}

	public String getModel() {
		return model;
	}
}
