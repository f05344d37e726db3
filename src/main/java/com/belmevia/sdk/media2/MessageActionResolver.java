/*
 * Maps a message's partner id and text to an action type. It returns LocalOfferwall only for one
 * fixed partner id whose text contains the offerwall link, and None in every other case.
 */
package com.belmevia.sdk.media2;

import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCMessageActionType;

public class MessageActionResolver {
    
    // Properties
    private static final MessageActionResolver instance = new MessageActionResolver();
    
    public static MessageActionResolver getInstance() {
        return instance;
    }
    
    public SCMessageActionType resolveActionType(final String partnerId, final String text) {
        
        try {
            // Empty text or a null partner id returns None before any string test is made.
            if(StringUtil2.isEmpty(text) || partnerId == null) {
                return SCMessageActionType.None;
            }
            
            // Both conditions must hold, so the same link from any other partner gives None. The
            // match is a substring test, so text with other characters around the link still
            // matches.
            if(text.contains("://www.messenger.example/offerwall") && partnerId.equals("OFFERWALL_PARTNER_ID_PLACEHOLDER")) {
                return SCMessageActionType.LocalOfferwall;
            }
            
            return SCMessageActionType.None;
        }
        catch (Exception e) {
            // Any exception is printed and mapped to None, so callers get None rather than an
            // exception.
            e.printStackTrace();
        }
        return SCMessageActionType.None;
    }
}
