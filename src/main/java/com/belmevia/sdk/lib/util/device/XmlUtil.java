/*
 * XML helpers: serializing an object with the Simple XML Persister, parsing a string into a DOM
 * Document with external entities and external DTD loading switched off, and finding elements and
 * reading their text. The search helpers first test the given element itself, then search its
 * descendants in document order through getElementsByTagName. getElementText chains findElement
 * and getText, and each step can return null.
 */
package com.belmevia.sdk.lib.util.device;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.belmevia.sdk.lib.util.Utf8OutputStream;

public class XmlUtil {

	public static String toXml(Object object) {
		try {			
			
			// Indent 0 writes the XML without line breaks or indentation, and the given UTF-8
			// declaration is written first as the prolog. Any failure prints the stack trace and
			// returns null.
			Serializer serializer = new Persister(new Format(0, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));						
			Utf8OutputStream stream = new Utf8OutputStream();
	        serializer.write(object, stream);	        
	        return stream.toString();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Returns parent itself when its name matches, otherwise the first matching descendant in
	 * document order, or null if there is none. Names are compared in full, so a prefixed name
	 * such as "ns:item" must be passed with its prefix.
	 */
	public static Element findElement(Element parent, String name) {
		String currentName = parent.getNodeName();
		if(currentName != null && currentName.equals(name))
			return parent;
		
		
		NodeList nodes = parent.getElementsByTagName(name);
		if(nodes.getLength() > 0) {
			return (Element)nodes.item(0);
		}
		return null;
	}
	
	
	/**
	 * An element matches only when its attName attribute equals attValue exactly. Because
	 * getAttribute returns "" for a missing attribute, an attValue of "" also matches elements
	 * that lack the attribute, and a null attValue never matches.
	 */
	public static Element findElementByAttribute(Element parent, String name, String attName, String attValue) {
		String currentName = parent.getTagName();
		if(currentName != null && currentName.equals(name)) { 
			String value = parent.getAttribute(attName);
			if(value.equals(attValue))
				return parent;
		}
		NodeList nodes = parent.getElementsByTagName(name);
		if(nodes.getLength() == 0) 
			return null;
		
		
		for(int i = 0; i < nodes.getLength(); i++) {
			if(nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {				
				Element elm = (Element)nodes.item(i);				
				String eleVal = elm.getAttribute(attName);
				if(eleVal.equals(attValue))
					return elm;
			}
		}
		
		return null;	
	}
	
	public static String getElementText(Element parent, String name) {
		Element elm = findElement(parent, name);
		if(elm == null) return null;
		return getText(elm);
	}

	/**
	 * Only direct Text children are concatenated; child elements, comments and CDATA sections are
	 * skipped, so <a>x<b>y</b>z</a> gives "xz". No children gives null, a single child that is not
	 * text also gives null, and several children with no text among them give "".
	 */
	public static String getText(Element element) {
		NodeList textList = element.getChildNodes();
		if(textList.getLength() == 0)
			return null;
		
		String text = null;
		if(textList.getLength() == 1) {
			Node item = textList.item(0);
			if(item.getNodeType() == Node.TEXT_NODE) {
				return item.getNodeValue();
			}
		} else {
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < textList.getLength(); i++) {
				Node item = textList.item(i);
				if(item.getNodeType() == Node.TEXT_NODE) {
					sb.append(item.getNodeValue());
				}
			}
			text = sb.toString();
			return text;
		}
		return text;
	}

	/**
	 * A null string gives null rather than an exception. If the parser rejects one of the
	 * features, setFeatureIfSupported only prints the error and parsing continues with the
	 * remaining settings. setExpandEntityReferences(false) keeps entity references as nodes
	 * instead of replacing them with their text.
	 */
	public static Document parseXml(String xml) throws ParserConfigurationException, FactoryConfigurationError, SAXException, IOException {		
		if(xml == null) return null;
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		setFeatureIfSupported(docBuilderFactory, "http://xml.org/sax/features/external-general-entities", false);
		setFeatureIfSupported(docBuilderFactory, "http://xml.org/sax/features/external-parameter-entities", false);
		setFeatureIfSupported(docBuilderFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		docBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		return docBuilder.parse(new InputSource(new StringReader(xml)));
	}

	private static void setFeatureIfSupported(DocumentBuilderFactory factory, String feature, boolean value) {
		try {
			factory.setFeature(feature, value);
		} catch(ParserConfigurationException e) {
			e.printStackTrace();
		}
	}


}
