package com.belmevia.sdk.ads.provider.base;

import com.belmevia.sdk.b.f.h.aarki.AarkiOffer;

import java.util.Comparator;
import java.util.EnumSet;

public class OfferComparator implements Comparator<Offer> {

    private static OfferComparator instance = new OfferComparator();

    public static OfferComparator getInstance() {
        return instance;
    }

    public int comparePriority(Offer o1, Offer o2) {
        if (o1.getClass() == AarkiOffer.class && o2.getClass() == AarkiOffer.class) {
            return ((AarkiOffer) o1).getPriority() - ((AarkiOffer) o2).getPriority();
        }
        return 0;
    }

    public int compareFree(Offer o1, Offer o2) {
        if (o1.isFree() && !o2.isFree()) {
            return -1;
        } else if (o2.isFree() && !o1.isFree()) {
            return 1;
        } else {
            return 0;
        }
    }

    public int comparePoints(Offer o1, Offer o2) {
        return o2.getPoints() - o1.getPoints();
    }

    public int compareTypeCount(Offer o1, Offer o2) {
        EnumSet<OfferType> types1 = o1.getType();
        EnumSet<OfferType> types2 = o2.getType();
        return types2.size() - types1.size();
    }

    @Override
    public int compare(Offer lhs, Offer rhs) {
        if (lhs.getSortGroup() != rhs.getSortGroup()) {
            return rhs.getSortGroup() - lhs.getSortGroup();
        }
        int p = comparePriority(lhs, rhs);
        int f = compareFree(lhs, rhs);
        int p2 = compareTypeCount(lhs, rhs);
        int p3 = comparePoints(lhs, rhs);

        if (p != 0) {
            return p;
        }
        if (f != 0) {
            return f;
        }
        if (p2 != 0) {
            return p2;
        }
        if (p3 != 0) {
            return p3;
        }
        return lhs.getKey().compareTo(rhs.getKey());
    }
}
