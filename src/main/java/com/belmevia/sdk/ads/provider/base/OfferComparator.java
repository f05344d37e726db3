/*
 * Sorts offers by a chain of criteria, each consulted only when all earlier ones tie. The order
 * is: higher sort group first, then AarkiOffer priority, free before non-free, more types first,
 * more points first, and finally the string order of the key. BaseOffer.compareTo uses it whenever
 * either offer lacks a rank.
 */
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
        // Exact class match only: subclasses and mixed pairs tie at 0, and the lower priority
        // value sorts first.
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
        // Reversed so more points come first: 30 against 50 gives 20, placing o2 ahead.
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
            // Reversed so the higher group comes first: group 1 against group 0 gives -1, so lhs
            // sorts first.
            return rhs.getSortGroup() - lhs.getSortGroup();
        }
        int byPriority = comparePriority(lhs, rhs);
        int byFree = compareFree(lhs, rhs);
        int byTypeCount = compareTypeCount(lhs, rhs);
        int byPoints = comparePoints(lhs, rhs);

        if (byPriority != 0) {
            return byPriority;
        }
        if (byFree != 0) {
            return byFree;
        }
        if (byTypeCount != 0) {
            return byTypeCount;
        }
        if (byPoints != 0) {
            return byPoints;
        }
        return lhs.getKey().compareTo(rhs.getKey());
    }
}
