/*
 * Builds an Offer from a parsed AdItem, choosing the concrete class by the item's provider key.
 * The reward amount is parsed into the points argument and the base amount is always 0. Afterwards
 * the top-offer flag is set from the type set. Returns null for a null item, an empty title, an
 * empty or unmatched provider key, or any exception while building.
 */
package com.belmevia.sdk.ads.provider.base;

import com.belmevia.sdk.affiliate.AffiliateManager;
import com.belmevia.sdk.b.f.h.aarki.AarkiOffer;
import com.belmevia.sdk.ads.provider.flurry.FlurryAdProvider;
import com.belmevia.sdk.ads.model.AdItem;
import com.belmevia.sdk.ads.provider.radiumone.RadiumOneAdProvider;
import com.belmevia.sdk.ads.provider.sponsorpay.SponsorPayAdProvider;
import com.belmevia.sdk.ads.provider.supersonic.SupersonicAdProvider;
import com.belmevia.sdk.ads.provider.trialpay.TrialpayAdProvider;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.core.SCProfileHandler;

import java.util.EnumSet;

public class OfferFactory {
    private static OfferFactory instance = new OfferFactory();

    public static OfferFactory getInstance() {
        return instance;
    }

    /**
     * Reads the reward amount as an int: "250" gives 250. An empty value gives 0, and "abc" also
     * gives 0 after the parse exception is printed.
     */
    private int parseRank(AdItem item) {
        String code = item.getRewardAmount();
        int rank = 0;
        try {
            if (!StringUtil2.isEmpty(code)) {
                rank = Integer.parseInt(code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rank;
    }

    /**
     * Decodes the item's hex image data into bytes, or returns null when the item or its data is
     * empty.
     */
    private byte[] getKeyBytes(AdItem item) {
        if (item != null && !StringUtil2.isEmpty(item.getImageData())) {
            return StringUtil2.hexToBytes(item.getImageData());
        }
        return null;
    }

    public Offer create(AdItem item) {
        if(item == null) {
            return null;
        }
        try {
            OfferNetwork network = OfferNetwork.fromKey(item.getProvider());
            // fromKey returns None rather than null for unknown keys, and None falls to the
            // default branch, which returns null.
            if(network == null || StringUtil2.isEmpty(item.getTitle())) {
                return null;
            }
            Offer result = null;
            int rank = parseRank(item);
            byte[] keyImageBytes = getKeyBytes(item);
            // A null type set makes the contains call at the end throw, and the catch then returns
            // null.
            EnumSet<OfferType> types = item.getAdTypes();

            switch (network) {
                case TrialPay: {
                    result = new TrialpayAdProvider(item.getKey(), item
                            .getTitle(), item.getDescription(), item
                            .getUrl(), item.getImageUrl(), types, 0, rank);
                    break;
                }

                case SuperSonic: {
                    result = new SupersonicAdProvider(item.getKey(), item
                            .getTitle(), item.getDescription(), item
                            .getUrl(), item.getImageUrl(), item.getImageUrl(), types, 0, rank);
                    break;
                }

                case Aarki: {
                    // Description goes into the detail URL slot and the image URL serves as both
                    // logo and thumbnail. Priority is always 0, so factory-built offers of this
                    // class tie on priority.
                    result = new AarkiOffer(item.getKey(),
                            item.getTitle(), item.getDescription(),
                            item.getUrl(), item.getImageUrl(),
                            item.getImageUrl(), types, 0, rank, 0);
                    break;
                }
                case RadiumOne: {
                    result = new RadiumOneAdProvider(item.getKey(),
                            item.getTitle(), item.getDescription(),
                            item.getUrl(), item.getImageUrl(),
                            item.getImageUrl(), types, 0, rank);
                    break;
                }
                case SponsorPay: {
                    result = new SponsorPayAdProvider(item.getKey(),
                            item.getTitle(), item.getDescription(),
                            item.getUrl(), item.getImageUrl(),
                            item.getImageUrl(), types, 0, rank);
                    break;
                }
                // MdotM items are built exactly like Flurry items.
                case MdotM:
                case Flurry: {
                    String uid = SCProfileHandler.instance().getProfileUserId();
                    // The user id is qualified only when both the profile user id and the item URL
                    // are non-empty.
                    if (!StringUtil2.anyEmpty(uid, item.getUrl())) {
                        AffiliateManager.getInstance().qualifyUid(uid);
                    }

                    // Flurry
                    result = new FlurryAdProvider(item.getKey(), item
                            .getTitle(), item.getDescription(), item
                            .getUrl(), item.getImageUrl(), item.getImageUrl(), types, 0, rank);
                    break;
                }
                default:
                    return null;
            }
            // The top-offer flag comes only from the TopOffer entry in the item's types.
            result.setTopOffer(types.contains(OfferType.TopOffer));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
