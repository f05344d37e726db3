package com.telnevex.lib.upnp.util;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Looks up descendant elements of UPnP device descriptions and SOAP answers by tag name.
 */
public class DOMUtil {
	public static void findElementsByTagName(Element root, List<Element> result, String tagName) {
		NodeList nodes = root.getElementsByTagName(tagName);
		for (int i = 0; i < nodes.getLength(); i++)
			result.add((Element) nodes.item(i));
	}

	/**
	 * The first descendant with this tag, or null.
	 */
	public static Element findElementByTagName(Element root, String tagName) {
		NodeList nodes = root.getElementsByTagName(tagName);
		return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
	}

	public static String getText(Element el) {
		return el.getTextContent().trim();
	}

	/**
	 * Text of the first descendant with this tag, or null when there is none.
	 */
	public static String getTextByTagName(Element root, String tagName) {
		Element el = findElementByTagName(root, tagName);
		return el == null ? null : getText(el);
	}
}
