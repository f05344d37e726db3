/*
 * Wraps one DOM element and its owning Document to read and write child text and attributes by tag
 * name. Lookups use getElementsByTagName, so they match descendants at any depth in document
 * order, and most act only on the first match. One static DocumentBuilder, created by the string
 * constructor, parses input and creates the new documents that hold the detached copies from
 * getElementForName and getElementsForName. toString prints the whole owning document through
 * XmlExtra.
 */
package com.belmevia.lib.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLObject {

	protected Document document;
	protected Element xmlobj;
	/**
	 * Shared by all instances; set up on the first string parse, with external general and
	 * parameter entities turned off where the parser supports those features.
	 */
	protected static DocumentBuilder builder;

	public XMLObject(String xmlstring) throws ParserConfigurationException, SAXException, IOException {

		if (builder == null) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// parser does not support these features
			}
			builder = factory.newDocumentBuilder();
		}

		this.document = builder.parse(new ByteArrayInputStream(xmlstring.getBytes("UTF-8")));
		this.xmlobj = this.document.getDocumentElement();
	}

	/**
	 * Wraps the given element without copying, so changes made through this object edit doc
	 * directly.
	 */
	public XMLObject(Document doc, Element xmlobj) {
		super();
		this.document = doc;
		this.xmlobj = xmlobj;
	}

	@Override
	public String toString() {
		try {
			// Serializes the whole document, so an object that wraps an inner element still prints
			// from the document root.
			return (XmlExtra.docToString(this.document));
		} catch (Exception e) {
			e.printStackTrace();
			return this.xmlobj.toString();
		}
	}

	public String getAttribute(String name) {

		return this.xmlobj.getAttribute(name);

	}

	public void setAttribute(String name, String value) {
		this.xmlobj.setAttribute(name, value);
	}

	public String getAttributeFromElement(String attributeName, String elementName) {

		NodeList nl = this.xmlobj.getElementsByTagName(elementName);

		for (int i = 0; i < nl.getLength(); i++) {
			Element elem = (Element) nl.item(i);

			// The first matching element decides the result; DOM getAttribute gives an empty
			// string, not null, for a missing attribute, so null comes back only when no element
			// has the tag.
			if (elem != null)
				return elem.getAttribute(attributeName);

		}

		return null;
	}

	public String getAttributeForElementAndAttribute(String elementName, String attribute1Name, String attribute1sValue,
			String attribute2Name) {

		NodeList nl = this.xmlobj.getElementsByTagName(elementName);

		for (int i = 0; i < nl.getLength(); i++) {
			NamedNodeMap m = nl.item(i).getAttributes();

			// An element with no attributes is never tested because this loop body does not run;
			// the first element whose attribute1Name equals attribute1sValue decides the result,
			// giving null if it lacks attribute2Name.
			for (int j = 0; j < m.getLength(); j++) {
				if (m.getNamedItem(attribute1Name) != null && m.getNamedItem(attribute1Name).getNodeValue().equals(attribute1sValue))
					return m.getNamedItem(attribute2Name) != null ? m.getNamedItem(attribute2Name).getNodeValue() : null;

			}
		}

		return null;
	}

	public String getElementString(String name) {
		NodeList nl = this.xmlobj.getElementsByTagName(name);

		if (nl.getLength() == 0)
			return "";

		// With no children the element's own node value is returned, which DOM defines as null for
		// elements; otherwise the first child's value, e.g. "12" for <VPSent>12</VPSent>, or null
		// when that child is itself an element.
		if (nl.item(0).getFirstChild() == null) {
			return nl.item(0).getNodeValue();
		} else {
			return nl.item(0).getFirstChild().getNodeValue();
		}

	}

	public void setElementString(String name, String value) {

		NodeList nl = this.xmlobj.getElementsByTagName(name);

		if (nl.getLength() != 0) {
			Element elem = (Element) nl.item(0);
			// Rewrites the existing first child, so the element's attributes and any other
			// children stay. An empty element gets the value as its text.
			if (elem.getFirstChild() == null)
				elem.appendChild(this.document.createTextNode(value));
			else
				elem.getFirstChild().setNodeValue(value);
		} else {
			// A new element is created only when none of that name exists at any depth, and it is
			// appended directly under the wrapped element.
			Element elem = this.document.createElement(name);
			elem.appendChild(this.document.createTextNode(value));
			this.xmlobj.appendChild(elem);
		}

	}

	public String getElementStringForAttribute(String name, String attributeName, String attributeValue) {

		NodeList nl = this.xmlobj.getElementsByTagName(name);

		for (int i = 0; i < nl.getLength(); i++) {
			Element elem = (Element) nl.item(i);
			if (elem.getAttribute(attributeName) != null && elem.getAttribute(attributeName).equals(attributeValue)) {
				if (elem.getFirstChild() == null) {
					return elem.getNodeValue();
				} else {
					return elem.getFirstChild().getNodeValue();
				}
			}
		}

		return "";

	}

	public void setElementStringForAttribute(String name, String value, String attributeName, String attributeValue) {
		NodeList nl = this.xmlobj.getElementsByTagName(name);

		for (int i = 0; i < nl.getLength(); i++) {
			Element elem = (Element) nl.item(i);
			if (elem.getAttribute(attributeName) != null && elem.getAttribute(attributeName).equals(attributeValue)) {
				if (elem.getFirstChild() == null)
					elem.appendChild(this.document.createTextNode(value));
				else
					elem.getFirstChild().setNodeValue(value);
				return;
			}
		}

		// No element matched, so a new one carrying both the text and the attribute is appended
		// directly under the wrapped element.
		Element elem = this.document.createElement(name);
		elem.appendChild(this.document.createTextNode(value));
		elem.setAttribute(attributeName, attributeValue);
		this.xmlobj.appendChild(elem);
	}

	public void removeElementForAttribute(String name, String attributeName, String attributeValue) {
		NodeList nl = this.xmlobj.getElementsByTagName(name);

		for (int i = 0; i < nl.getLength(); i++) {
			Element elem = (Element) nl.item(i);
			if (elem.getAttribute(attributeName) != null && elem.getAttribute(attributeName).equals(attributeValue)) {
				// removeChild needs elem to be a direct child of the wrapped element; a deeper
				// match makes DOM throw a DOMException.
				this.xmlobj.removeChild(elem);
				return;
			}
		}

	}

	public Element getXmlobj() {
		return this.xmlobj;
	}

	public XMLObject[] getElementsForName(String name) {
		NodeList nl = this.xmlobj.getElementsByTagName(name);
		XMLObject[] xmlobjs = new XMLObject[nl.getLength()];

		for (int i = 0; i < nl.getLength(); i++) {
			Element elem = (Element) nl.item(i);
			Document doc = builder.newDocument();
			// importNode with deep set to true copies the subtree into a fresh document, so each
			// returned object is independent of this one and of the others.
			Element nelem = (Element) doc.importNode(elem, true);
			doc.appendChild(nelem);
			xmlobjs[i] = new XMLObject(doc, nelem);
		}
		return xmlobjs;
	}

	public XMLObject getElementForName(String name) {
		NodeList nl = this.xmlobj.getElementsByTagName(name);

		if (nl.getLength() == 0)
			return null;

		Document doc = builder.newDocument();
		Element nelem = (Element) doc.importNode(nl.item(0), true);
		doc.appendChild(nelem);

		return new XMLObject(doc, nelem);
	}

	public void appendChild(XMLObject obj) {
		// An element from the same document is moved, since DOM appendChild detaches it from its
		// old parent; one from another document is deep-copied with importNode, leaving obj
		// unchanged.
		if (obj.getXmlobj().getOwnerDocument().equals(this.document)) {
			Node node = obj.getXmlobj();
			this.xmlobj.appendChild(node);
		} else {
			Node node = this.document.importNode(obj.getXmlobj(), true);
			this.xmlobj.appendChild(node);
		}
	}
}
