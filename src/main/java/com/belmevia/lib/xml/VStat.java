/*
 * Holds video packet counters, frame and data rates, a resolution and a timestamp, backed by an
 * XMLObject whose tree is what toString prints. The string constructor reads each known element
 * once into an int or long field; each setter then updates its field and writes the same value
 * back into the tree, so getters and output agree for values read at construction or set through
 * setters. A GroupCall child lives only in the tree, not in a field.
 */
package com.belmevia.lib.xml;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class VStat {

	/**
	 * Backing tree; toString serializes it, so a change that must show in the output has to reach
	 * this object.
	 */
	protected XMLObject xmlobj;

	protected int vPLost;
	protected int vPSent;
	protected int vPRecv;
	protected int fPSRecv;
	protected int fPSSent;
	protected int vDRSent;
	protected int vDRRecv;
	protected int vResW;
	protected int vResH;
	protected long tStamp;

	/**
	 * Malformed XML surfaces as the declared checked exceptions; element text that is not a plain
	 * integer, such as "12.5" or " 12", makes parseInt throw an unchecked NumberFormatException
	 * instead.
	 */
	public VStat(String xmlstring) throws ParserConfigurationException, SAXException, IOException {
		this.xmlobj = new XMLObject(xmlstring);

		this.vPSent = this.vPRecv = this.vPLost = this.fPSSent = this.fPSRecv = this.vDRSent
				= this.vDRRecv = this.vResW = this.vResH = 0;

		String s;

		// getElementString returns "" for a missing element
		s = this.xmlobj.getElementString("VPSent");
		// The null test covers an element with no children, for which getElementString returns the
		// element's own DOM node value, null; such an element leaves the field at 0.
		if (s != null && s.length() > 0)
			this.vPSent = Integer.parseInt(s);

		s = this.xmlobj.getElementString("VPRecv");
		if (s != null && s.length() > 0)
			this.vPRecv = Integer.parseInt(s);

		s = this.xmlobj.getElementString("VPLost");
		if (s != null && s.length() > 0)
			this.vPLost = Integer.parseInt(s);

		s = this.xmlobj.getElementString("FPSSent");
		if (s != null && s.length() > 0)
			this.fPSSent = Integer.parseInt(s);

		s = this.xmlobj.getElementString("FPSRecv");
		if (s != null && s.length() > 0)
			this.fPSRecv = Integer.parseInt(s);

		s = this.xmlobj.getElementString("VDRSent");
		if (s != null && s.length() > 0)
			this.vDRSent = Integer.parseInt(s);

		s = this.xmlobj.getElementString("VDRRecv");
		if (s != null && s.length() > 0)
			this.vDRRecv = Integer.parseInt(s);

		s = this.xmlobj.getElementString("VResW");
		if (s != null && s.length() > 0)
			this.vResW = Integer.parseInt(s);

		s = this.xmlobj.getElementString("VResH");
		if (s != null && s.length() > 0)
			this.vResH = Integer.parseInt(s);

		s = this.xmlobj.getElementString("TStamp");
		if (s != null && s.length() > 0)
			this.tStamp = Long.parseLong(s);
	}

	public VStat() {
		try {
			// Starts from an empty root with no children, and every field keeps its Java default
			// of 0.
			this.xmlobj = new XMLObject("<VStat />");
		} catch (Exception e) {}
	}

	@Override
	public String toString() {
		return this.xmlobj.toString();
	}

	public int getVPSent() {
		return vPSent;
	}

	public void setVPSent(int videoPacketsSent) {
		this.vPSent = videoPacketsSent;
		// Writes decimal text, e.g. setVPSent(12) yields <VPSent>12</VPSent>; an existing element
		// of that name anywhere in the tree is rewritten instead of a new one being added.
		this.xmlobj.setElementString("VPSent", "" + videoPacketsSent);
	}

	public int getVPRecv() {
		return vPRecv;
	}

	public void setVPRecv(int videoPacketsRecv) {
		this.vPRecv = videoPacketsRecv;
		this.xmlobj.setElementString("VPRecv", "" + videoPacketsRecv);
	}

	public int getVPLost() {
		return vPLost;
	}

	public void setVPLost(int videoPacketsLost) {
		this.vPLost = videoPacketsLost;
		this.xmlobj.setElementString("VPLost", "" + videoPacketsLost);
	}

	public int getFPSSent() {
		return fPSSent;
	}

	public void setFPSSent(int fPSSent) {
		this.fPSSent = fPSSent;
		this.xmlobj.setElementString("FPSSent", "" + fPSSent);
	}

	public int getFPSRecv() {
		return fPSRecv;
	}

	public void setFPSRecv(int fPSRecv) {
		this.fPSRecv = fPSRecv;
		this.xmlobj.setElementString("FPSRecv", "" + fPSRecv);
	}

	public int getVDRSent() {
		return vDRSent;
	}

	public void setVDRSent(int vDRSent) {
		this.vDRSent = vDRSent;
		this.xmlobj.setElementString("VDRSent", "" + vDRSent);
	}

	public int getVDRRecv() {
		return vDRRecv;
	}

	public void setVDRRecv(int vDRRecv) {
		this.vDRRecv = vDRRecv;
		this.xmlobj.setElementString("VDRRecv", "" + vDRRecv);
	}

	public int getVResW() {
		return vResW;
	}

	public void setVResW(int vResW) {
		this.vResW = vResW;
		this.xmlobj.setElementString("VResW", "" + vResW);
	}

	public int getVResH() {
		return vResH;
	}

	public void setVResH(int vResH) {
		this.vResH = vResH;
		this.xmlobj.setElementString("VResH", "" + vResH);
	}

	public long gettStamp() {
		return tStamp;
	}

	public void settStamp(long tStamp) {
		this.tStamp = tStamp;
		this.xmlobj.setElementString("TStamp", "" + tStamp);
	}

	public XMLObject getGroupCall() {
		// Returns a deep copy held in its own document, or null when absent, so edits to the
		// result do not change this object.
		return this.xmlobj.getElementForName("GroupCall");
	}

	public void setGroupCall(XMLObject gc) {
		// Appends rather than replaces, so two calls leave two GroupCall elements and getGroupCall
		// returns the first.
		this.xmlobj.appendChild(gc);
	}

}
