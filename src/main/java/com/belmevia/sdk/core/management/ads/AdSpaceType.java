/*
 * Lists placement kinds, marks the two banner positions as banners and the interstitial as not,
 * and create resolves an identifier string or returns null.
 */
package com.belmevia.sdk.core.management.ads;

public enum AdSpaceType {
    AS_BANNER_TOP("AS_BANNER_TOP", true),
    AS_BANNER_BOTTOM("AS_BANNER_BOTTOM", true),
    AS_INTERSTITIAL("AS_INTERSTITIAL", false);
    
    private static AdSpaceType[] __values = AdSpaceType.values();
    
    private String _value;
    private boolean _isBanner;
    
    AdSpaceType(String value, boolean isBanner) {
        _value = value;
        _isBanner = isBanner;
    }
    
    /**
     * Callers can branch on this flag instead of naming banner constants, so a new banner position
     * needs only true here.
     */
    public boolean isBanner() {
        return _isBanner;
    }
    
    public static AdSpaceType create(String value) {
        for(AdSpaceType item : __values) {
            if(item._value.equals(value)) {
                return item;
            }
        }
        
        return null;
    }
}
