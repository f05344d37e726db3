/*
 * Turns a Billing XML element, or an XML string that contains one, into an SCMoneyAmount. fromXml
 * parses the string, looks up the Billing element and hands it to fromElement, which reads the
 * Charges attribute. Null input, a parse failure or a null element yields null.
 */
package com.belmevia.sdk.lib.util.billing;

import com.belmevia.sdk.lib.util.device.XmlUtil;
import com.belmevia.sdk.pub.common.SCCurrency;
import com.belmevia.sdk.pub.common.SCMoneyAmount;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BillingConverter {

    public static SCMoneyAmount fromElement(Element root, SCCurrency currency){
        // Wrong element names are rejected as well as null, so callers get null rather than
        // reading attributes off an unrelated element.
        if(root == null || !root.getNodeName().equals("Billing"))
            return null;

        if(currency == null)
            currency = SCCurrency.Dollar;

        float charges = Float.parseFloat(root.getAttribute("Charges"));
        return new SCMoneyAmount(charges, 4, 0.0001, currency);

    }

    public static SCMoneyAmount fromXml(String sXml, SCCurrency currency){
        if(sXml == null)
            return null;
        Document doc = null;
        try{
            doc = XmlUtil.parseXml(sXml);
        }catch(Exception ex){
            return null;
        }

        final Element e = XmlUtil.findElement(doc.getDocumentElement(), "Billing");
        return fromElement(e, currency);

    }
}
