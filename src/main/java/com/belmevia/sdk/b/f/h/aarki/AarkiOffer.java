/*
 * An offer in sort group 1 that also carries a priority, which OfferComparator compares only
 * between two AarkiOffer instances. It counts as free whenever its types include Free, even if
 * NonFree is present too. Its short and long titles are fixed strings that feed the debug name and
 * getKey.
 */
package com.belmevia.sdk.b.f.h.aarki;

import com.belmevia.sdk.ads.provider.base.BaseOffer;
import com.belmevia.sdk.ads.provider.base.OfferType;

import java.util.EnumSet;

public class AarkiOffer extends BaseOffer {

    private int priority = -1;

    public AarkiOffer(String id, String name, String detailUrl, String clickUrl, String logoUrl, String thumbUrl, EnumSet<OfferType> types, int baseAmount, int points, int priority) {
        super(id, name, detailUrl, clickUrl, logoUrl, thumbUrl, types, baseAmount, points);
        this.priority = priority;
    }

    @Override
    public boolean isFree() {
        return getType().contains(OfferType.Free);
    }

    @Override
    public int getSortGroup() {
        return 1;
    }

    @Override
    public String getTitle(boolean shortTitle) {
        return shortTitle ? "AAK" : "Aarki";
    }

    public int getPriority() {
        return priority;
    }

}
