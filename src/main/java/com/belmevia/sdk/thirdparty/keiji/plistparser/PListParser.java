/*
 * Parses an XML property list from a stream with the platform DOM parser and maps the first
 * element under the root to PListObject values, recursing into dicts. Any failure, including a bad
 * number or date, surfaces as PListException, and the stream is closed whether or not parsing
 * succeeds.
 */
package com.belmevia.sdk.thirdparty.keiji.plistparser;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

/** Reads an XML property list (plist, dict, string, integer, real, true, false, date). */
public class PListParser {

	public static PListObject parse(InputStream in) throws PListException {
		try {
			Element plist = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			// firstElement skips whitespace and other non-element nodes under the root. If there
			// is no element, read receives null and fails, which ends as PListException.
			return read(firstElement(plist.getFirstChild()));
		} catch (Exception e) {
			throw new PListException("Unable to read property list", e);
		} finally {
			try {
				in.close();
			} catch (Exception ignored) {
			}
		}
	}

	private static Element firstElement(Node n) {
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static PListObject read(Element e) throws Exception {
		String tag = e.getTagName();
		// Text is trimmed for every tag, so string values lose leading and trailing whitespace.
		// Dict keys use untrimmed getTextContent.
		String text = e.getTextContent().trim();
		if (tag.equals("dict")) {
			PListDict dict = new PListDict();
			// Elements alternate key and value: the body moves k onto the value v, so the loop
			// update steps to the element after the value, which is the next key.
			for (Element k = firstElement(e.getFirstChild()); k != null; k = firstElement(k.getNextSibling())) {
				Element v = firstElement(k.getNextSibling());
				dict.put(k.getTextContent(), read(v));
				k = v;
			}
			return dict;
		} else if (tag.equals("true") || tag.equals("false")) {
			return new BoolObject(tag.equals("true"));
		} else if (tag.equals("integer")) {
			return new IntegerObject(Long.parseLong(text));
		} else if (tag.equals("real")) {
			return new RealObject(Double.parseDouble(text));
		} else if (tag.equals("date")) {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			return new DateObject(f.parse(text));
		}
		return new StringObject(text);
	}
}
