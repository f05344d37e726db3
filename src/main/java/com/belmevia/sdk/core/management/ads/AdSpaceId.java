/*
 * Names each ad placement by the string key that AdMemory counts under and that AffiliateApp
 * compares with ad space names; create maps such a key back to its constant.
 */
package com.belmevia.sdk.core.management.ads;

public enum AdSpaceId {
   //Banner-Add Spaces
   FRIEND_LIST_BANNER("SCFriendListBannerAdSpace"),
   BOARD_BANNER("SCBoardBannerAdSpace"),
   DIALPAD_BANNER("SCDialPadBannerAdSpace"),
   ADDRESS_BOOK_BANNER("SCAddressBookBannerAdSpace"),
   FRIEND_DETAIL_BANNER("SCFriendDetailBannerAdSpace"),
   CONTACT_DETAIL_BANNER("SCContactDetailBannerAdSpace"),
   GROUP_DETAIL_BANNER("SCGroupDetailBannerAdSpace"),
   
   //Interstitial-AdSpaces
   LOCATION_VIEWER_INTERSTITIAL("SCLocationViewerInterstitialAdSpace"),
   VIDEO_PLAYER_INTERSTITIAL("SCVideoPlayerInterstitialAdSpace"),
   PHOTO_VIEWER_INTERSTITIAL("SCPhotoViewerInterstitialAdSpace"),
   AUIO_PLAYER_INTERSTITIAL("SCAudioPlayerInterstitialAdSpace"),
   
   //In-Call-Interstitial-AdSpaces
   CALL_INTERSTITIAL("SCCallInterstitialAdSpace");
   
    private static AdSpaceId[] __values = AdSpaceId.values();
    
    private String _value;
    
    AdSpaceId(String value) {
        _value = value;
    }
    
    /**
     * This string, not the constant's name, is what gets stored and compared, so renaming a
     * constant is harmless but changing its string breaks saved counts and configuration lookups.
     */
    public String value() {
        return _value;
    }
    
    public static AdSpaceId create(String value) {
        // Null returns early, and the loop calls equals on the argument, so an empty or unknown
        // key just falls through to null.
        if(value == null)
            return null;
        
        for(AdSpaceId item : __values) {
            if(value.equals(item._value)) {
                return item;
            }
        }
        
        return null;
    }
}
