/*
 * Maps a Credit XML document onto an SCCredit using Simple XML annotations on the nested CreditXml
 * class. convertToCredits parses the string into CreditXml and logs the raw XML with the credit
 * count. It then builds a money amount from Credits and Currency and wraps it with the calling
 * plans and the VAT flag.
 */
package com.belmevia.sdk.lib.util.billing;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.Xml;
import com.belmevia.sdk.pub.common.SCCredit;
import com.belmevia.sdk.pub.common.SCCurrency;
import com.belmevia.sdk.pub.common.SCMoneyAmount;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

public class CreditsConverter {

    public static SCCredit convertToCredits(String sXml) {
        if(sXml == null)
            return null;
        final CreditXml cXml = CreditXml.parse(sXml);
        Ln.d("fc_tmp", "CreditsConverter.convertToCredits() - xml: %s\n-->\n%s", sXml, cXml.credits);
        final SCCredit credit = cXml.toCredit();
        Ln.d("fc_tmp", "CreditsConverter.convertToCredits() - credit: %s", credit);
        return credit;
    }

    /**
     * strict=false lets the parser ignore elements and attributes not mapped here. Every mapping
     * is optional, so missing ones keep Java defaults: 0 credits, null currency and plans, and
     * false VAT.
     */
    @Root(name = "Credit", strict=false)
    public static class CreditXml {
        @Attribute(name = "Credits", required = false)
        public int credits;

        /**
         * inline=true reads CallingPlan elements that sit directly under Credit, with no wrapping
         * list element.
         */
        @ElementList(entry = "CallingPlan", required = false, type= SCCredit.CallingPlan.class, inline=true)
        public List<SCCredit.CallingPlan> callingPlans;

        @Attribute(name = "Currency", required = false)
        public String currency;

        @Attribute(name = "VAT", required = false)
        public boolean isVat;

        public SCMoneyAmount toMoneyAmount() {
            final SCCurrency ccy = SCCurrency.create(currency);
            return new SCMoneyAmount(credits, 0.0001, ccy);
        }

        public SCCredit toCredit() {
            final SCMoneyAmount mc = toMoneyAmount();
            return new SCCredit(mc, callingPlans, isVat);
        }

        public static CreditXml parse(String xml) {
            return Xml.read(CreditXml.class, xml);
        }
    }
}
