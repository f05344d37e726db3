/*
 * Maps each ad space slot to the fixed space-name string stored with that constant, which
 * getSpaceName returns. By their names, the constants split into banner slots for the list, board,
 * dial pad, address book and detail screens and interstitial slots for the location, video, photo,
 * audio and call screens. The constants carry no behaviour beyond that string.
 */
package com.belmevia.sdk.ad.manager;

/**
 * Enum that contains and provides access to different ad spaces.
 * 
 */
public enum AdSpaceType {

    // ---------------------------------------------------------------------------------------------------------------------------------------------------------
    // Members
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------

    FRIEND_LIST_BANNER("SCFriendListBannerAdSpace")
    ,
    BOARD_BANNER("SCBoardBannerAdSpace")
    ,
    DIALPAD_BANNER("SCDialPadBannerAdSpace")
    ,
    ADDRESS_BOOK_BANNER("SCAddressBookBannerAdSpace")
    ,
    FRIEND_DETAIL_BANNER("SCFriendDetailBannerAdSpace")
    ,
    CONTACT_DETAIL_BANNER("SCContactDetailBannerAdSpace")
    ,
    GROUP_DETAIL_BANNER("SCGroupDetailBannerAdSpace")
    ,
    LOCATION_VIEWER_INTERSTITIAL("SCLocationViewerInterstitialAdSpace")
    ,
    VIDEO_PLAYER_INTERSTITIAL("SCVideoPlayerInterstitialAdSpace")
    ,
    PHOTO_VIEWER_INTERSTITIAL("SCPhotoViewerInterstitialAdSpace")
    ,
    AUIO_PLAYER_INTERSTITIAL("SCAudioPlayerInterstitialAdSpace")
    ,
    CALL_INTERSTITIAL("SCCallInterstitialAdSpace");

    // ---------------------------------------------------------------------------------------------------------------------------------------------------------
    // Members
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------

    private static AdSpaceType[] VALUES = AdSpaceType.values();

    // ---------------------------------------------------------------------------------------------------------------------------------------------------------
    // Members
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------
    private String spaceName;


    // ---------------------------------------------------------------------------------------------------------------------------------------------------------
    // Ctors
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------

    AdSpaceType(String spaceName) {
        // The name is assigned once per constant when the enum class loads, and nothing in the
        // enum writes it again.
        this.spaceName = spaceName;
    }

    /**
     * Returns the literal passed to the constant, not name(): CALL_INTERSTITIAL gives
     * "SCCallInterstitialAdSpace" rather than "CALL_INTERSTITIAL", so comparisons must use this
     * value.
     */
    public String getSpaceName() {
        return this.spaceName;
    }

}
