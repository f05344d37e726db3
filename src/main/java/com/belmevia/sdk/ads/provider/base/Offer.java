/*
 * Describes one offer: its display data, points, type set, key and click action, plus the rank and
 * sort group that BaseOffer.compareTo and OfferComparator sort by.
 */
package com.belmevia.sdk.ads.provider.base;

import android.content.Context;
import android.graphics.Bitmap;

import com.belmevia.sdk.lib.common.ValueSupplier;

import java.util.EnumSet;

public interface Offer extends ValueSupplier, Comparable<Offer> {

    String getName();

    String getDetailUrl();

    String getClickUrl();

    EnumSet<OfferType> getType();

    Bitmap getBitmap(boolean large);

    int getPoints();

    String getKey();

    String getTitle(boolean isShort);

    boolean open(Context context);

    void setTopOffer(boolean topOffer);

    boolean isFree();

    boolean getItems();

    int getSortGroup();

    public int getRank();

    public void setRank(int rank);
}
