/*
 * Lists ad network providers by identifier string, and create returns the exactly matching
 * constant or null.
 */
package com.belmevia.sdk.core.management.ads;

public enum AdNetworkType {
    ADN_FLURRY("ADN_FLURRY"),
    ADN_AARKI("ADN_AARKI"),
    ADN_SPONSORPAY("ADN_SPONSORPAY"),
    ADN_RADIUMONE("ADN_RADIUMONE"),
    ADN_VUNGLE("ADN_VUNGLE"),
    ADN_TAPJOY("ADN_TAPJOY");
    
    /**
     * values() builds a new array on each call, so keeping one copy avoids an allocation per
     * lookup.
     */
    private static AdNetworkType[] __values = AdNetworkType.values();
    
    private String _value;
    
    AdNetworkType(String value) {
        _value = value;
    }
    
    public static AdNetworkType create(String value) {
        for(AdNetworkType item : __values) {
            if(item._value.equals(value)) {
                return item;
            }
        }
        
        return null;
    }
}
