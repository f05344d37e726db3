/*
 * Converts between offer collections and the ad list XML exchanged with the server. toXml wraps
 * the offers in an AdListResponse and serializes it with a UTF-8 prolog. fromXml parses a reply
 * and builds offers through OfferFactory. Both return null on failure.
 */
package com.belmevia.sdk.ads.provider.base;

import com.belmevia.sdk.ads.model.AdItem;
import com.belmevia.sdk.ads.model.AdListResponse;
import com.belmevia.sdk.lib.util.Utf8OutputStream;
import com.belmevia.sdk.lib.util.Xml;
import com.belmevia.sdk.lib.util.device.StringUtil2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

public class OfferXml {
    public static String toXml(Collection<Offer> offers) {
        try {
            AdListResponse listResponse = new AdListResponse(offers);
            // Indent 0 produces unindented output, and the given prolog is written first.
            Serializer serializer = new Persister(new Format(0,
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
            Utf8OutputStream sb = new Utf8OutputStream();
            serializer.write(listResponse, sb);
            return sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Collection<Offer> fromXml(String xml) {
        if(StringUtil2.isEmpty(xml)) {
            return null;
        }
        try {
            AdListResponse response = Xml.read(AdListResponse.class, xml);

            List<Offer> items = new ArrayList<Offer>();
            // Counts only offers that were created, so ranks stay contiguous: if ads A and C build
            // but B yields null, they get ranks 0 and 1.
            int i = 0;
            if(response != null && response.getAds() != null) {
                for (AdItem adItem : response.getAds()) {
                    try {
                        Offer caOffer = OfferFactory.getInstance().create(adItem);
                        if (caOffer != null ) {
                            caOffer.setRank(i);
                            items.add(caOffer);
                            i++;
                        }
                    } catch(Exception e) {
                        // A failing item is skipped and the remaining ads are still converted.
                        e.printStackTrace();
                    }
                }
            }

            return items;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
