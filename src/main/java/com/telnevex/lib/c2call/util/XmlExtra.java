/*
 * Small DOM helpers that escape text for XML, read an element's first text child, and serialize a
 * node tree back to markup by hand. docToString hands the root element to nodeToString.
 * nodeToString recurses through the children, escaping text and attribute values with escapeXml
 * and writing tags, comments and processing instructions as it goes.
 */
package com.telnevex.lib.c2call.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlExtra  {

	public static String escapeXml(final String s) {
		// The ampersand must be replaced first; otherwise the "&" inside a later "&lt;" would
		// itself become "&amp;lt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	public static String getElementText (final Element elem) {
		// Only the first child is inspected. No child gives "", a leading text node gives its
		// value, and anything else, such as a child element or a CDATA section, gives null.
		final Node node = elem.getFirstChild();

		if ( node == null )
		    return "";

        if (node.getNodeType() == Node.TEXT_NODE) {
            return  node.getNodeValue() ;
        } else {
            return null;
        }
    }

	/**
	 * Convert a DOM Document to String.
	 */
	public static String docToString(final Document doc) {
		if(doc != null && doc.getDocumentElement() != null) {
			final Node node = doc.getDocumentElement();
			return nodeToString(node);
		}

		// A null document, or one without a root, yields the literal text "null" rather than a
		// null reference.
		return "null";
	}
	
	/**
	 * Convert a DOM Node to String.
	 */
	public static String nodeToString(Node node){
        try{
	        final StringBuilder sb = new StringBuilder();
	        
	        if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
	            // CDATA content is written as escaped ordinary text, not as a CDATA section.
	            // Comment and instruction bodies below are written unescaped.
	            sb.append(escapeXml(node.getNodeValue()) );
	        }else if (node.getNodeType() == Node.COMMENT_NODE) {
	            sb.append("<!--").append(node.getNodeValue()).append("-->");
	        }else if (node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
	            sb.append("<?").append(node.getNodeName()).append(" ").append(node.getNodeValue()).append("?>");
	        }else{
		        if(node.getNodeType() != Node.DOCUMENT_NODE) {
		            final StringBuffer attrs = new StringBuffer();
		            // Each attribute gets a leading and a trailing space, so an element with id=1
		            // comes out as <e  id="1" > with the extra blanks.
		            for(int h=0; h<node.getAttributes().getLength(); h++) {
		                final String name = node.getAttributes().item(h).getNodeName();
		                final String value = node.getAttributes().item(h).getNodeValue();
		                attrs.append(" ");
		                attrs.append(name);
		                attrs.append("=");
		                attrs.append("\"");
		                attrs.append(escapeXml(value));
		                attrs.append("\" ");
		            }
		           
		            final String nodeName = node.getNodeName();
		            sb.append("<");
		            sb.append(nodeName); sb.append(" "); sb.append(attrs); sb.append(">");
		        }
		        else{
		        	// Only a Document node emits the XML declaration, and it gets no closing tag.
		        	// docToString passes the root element, so its output has no declaration.
		        	sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		        }
		       
		        final NodeList nodes = node.getChildNodes();
		        for (int i = 0; i < nodes.getLength(); i++) {
		            final Node child = nodes.item(i);
		            sb.append(nodeToString(child));
		        }
		       
		        if(node.getNodeType() != Node.DOCUMENT_NODE) {
		            sb.append("</");
		            sb.append(node.getNodeName());
		            sb.append(">");
		        }
	        }        
	        return sb.toString();
        }catch(final Exception e){
        	e.printStackTrace();
        	return null;
        }
    }	
}
