/*
 * Static helpers for finding elements and their text in a DOM tree, parsing a string into a
 * Document and turning nodes back into markup. getElementText accepts only an element whose sole
 * child is a text node, and the map builder pairs it with the finders to collect key and value
 * entries. nodeToString walks the tree recursively, escaping text and attribute values through
 * escapeXml.
 */
package com.belmevia.lib.xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlExtra {

	public static Element getFirstChildByName(Element elem, String tagName) {
		String sname = elem.getNodeName();
		if (sname != null && sname.equals(tagName))
			return elem;
		
		// getElementsByTagName matches descendants at any depth, not only direct children, so for
		// <a><b><c/></b><c/></a> the c nested inside b is returned.
		NodeList nl = elem.getElementsByTagName(tagName);
		if (nl.getLength() > 0) {
			return (Element) nl.item(0);
		}
		return null;
	}

	public static Element getFirstChildByNameAndAttr(Element elem, String tagName, String attrName, String attrValue) {
		String sname = elem.getTagName();
		// Unlike getFirstChildByName, elem itself is returned only when it also carries the
		// attribute value.
		if (sname != null && sname.equals(tagName) && elem.getAttribute(attrName).equals(attrValue))
			return elem;
		
		NodeList nl = elem.getElementsByTagName(tagName);
		if (nl.getLength() == 0)
			return null;
		
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				Element nelem = (Element) n;
				if (nelem.getAttribute(attrName).equals(attrValue))
					return nelem;
			}
		}

		return null;
	}
	
	public static String getElementTextOfChild(Element elem, String tagName) {
		Element el = getFirstChildByName(elem, tagName);
		if (el == null)
			return null;
		return getElementText(el);
	}

    public static String getElementTextOfChild(Element elem, String tagName, String attrName, String attrValue) {
        // Unlike the two-argument overload, elem itself is never tested, only its descendants.
        NodeList nl = elem.getElementsByTagName(tagName);
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element nelem = (Element) n;
                if (nelem.getAttribute(attrName).equals(attrValue))
                	return getElementText(nelem);
            }
        }
        
        return null;
    }

    
	public static String getElementText(Element elem) {
		NodeList nl = elem.getChildNodes();
		// Requires exactly one child, and it must be a text node: <a>x</a> gives "x", while <a/>,
		// <a>x<!--c--></a>, <a>x<b/></a> and an element holding a CDATA section all give null.
		if (nl.getLength() != 1)
			return null;

		Node n = nl.item(0);
		if (n.getNodeType() != Node.TEXT_NODE)
			return null;

		return n.getNodeValue();
	}

	public static Document parseString(String str) throws ParserConfigurationException, FactoryConfigurationError, SAXException, IOException {
		// A new factory and builder are made on every call, unlike the builder XMLObject shares.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		InputSource ins = new InputSource(new StringReader(str));
		return builder.parse(ins);
	}

	public static String docToString(Document doc) {
		// Returns the text "null", not a null reference, when there is no document or no root
		// element.
		if (doc == null || doc.getDocumentElement() == null)
			return "null";	
		
		// Only the root element is serialized, so the XML declaration and any comments or
		// processing instructions outside the root are left out.
		return nodeToString(doc.getDocumentElement());
	}
	
	public static Map<String, String> getMapOfKeyValueElments(Element elem, String compoundElemntName, String keyName, String valueName) {
		if (elem == null 
				|| StringExtra.isNullOrEmpty(compoundElemntName)
				|| StringExtra.isNullOrEmpty(keyName)
				|| StringExtra.isNullOrEmpty(valueName))
			return null;
		
		Map<String, String> ret = new TreeMap<String, String>();
		NodeList nl = elem.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				Element ch = (Element) n;
				// Only direct children named compoundElemntName are read, but the key and value
				// are looked up anywhere inside each one.
				if (ch.getNodeName().equals(compoundElemntName)) {
					String key = XmlExtra.getElementTextOfChild(ch, keyName);
					String value = XmlExtra.getElementTextOfChild(ch, valueName);
					if (StringExtra.isNullOrEmpty(key) == false
							&& StringExtra.isNullOrEmpty(value) == false) {
						// The TreeMap keeps keys sorted, and a repeated key keeps the last value,
						// e.g. keys a, a with values 1, 2 give {a=2}; pairs with a missing or
						// empty key or value are skipped.
						ret.put(key, value);
					}
				}
			}
		}
		return ret;
	}
	
	public static String nodeToString(Node root) {
		
		try {
			StringBuilder sb = new StringBuilder();
			if (root.getNodeType() == Node.TEXT_NODE || root.getNodeType() == Node.CDATA_SECTION_NODE) {
				// CDATA sections are written as escaped plain text, so a<b inside CDATA comes out
				// as a&lt;b.
				sb.append(escapeXml(root.getNodeValue()));
			} else if (root.getNodeType() == Node.COMMENT_NODE) {
				sb.append("<!--").append(root.getNodeValue()).append("-->");
			} else if (root.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
				sb.append("<?").append(root.getNodeName()).append(" ").append(root.getNodeValue()).append("?>");
			} else {
				String nodename = null;
				
				if (root.getNodeType() == Node.DOCUMENT_NODE) {
					sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				} else {
					StringBuffer sbatt = new StringBuffer();
					for (int i = 0; i < root.getAttributes().getLength(); i++) {
						String attrName = root.getAttributes().item(i).getNodeName();
						String attrValue = root.getAttributes().item(i).getNodeValue();
						// Each attribute gets a leading and a trailing space and the tag adds one
						// more, so an element a with x="1" and text b prints as <a  x="1" >b</a>,
						// and an empty element as <a ></a>.
						sbatt.append(" ").append(attrName).append("=\"").append(escapeXml(attrValue)).append("\" ");
					}
					nodename = root.getNodeName();
					sb.append("<").append(nodename).append(" ").append(sbatt).append(">");
				}

				NodeList nl = root.getChildNodes();
				for (int i = 0; i < nl.getLength(); i++) {
					Node n = nl.item(i);
					sb.append(nodeToString(n));
				}

				if (root.getNodeType() != Node.DOCUMENT_NODE)
					sb.append("</").append(root.getNodeName()).append(">");
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure is printed and reported as a null result.
			e.printStackTrace();
			return null;
		}
	}

	// Escapes markup characters in text and attribute values
	private static String escapeXml(String s) {
		if (s == null)
			return null;
		// & is replaced first so the entities added by the later replacements are not escaped
		// again. For example, a<b&c becomes a&lt;b&amp;c. Apostrophes are left as they are, and
		// attribute values are written in double quotes.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

}
