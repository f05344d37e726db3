/*
 * Holds the shared data of one offer and implements most of Offer on it. Subclasses supply
 * getTitle and getSortGroup. getKey joins the long title with the id, isFree reads the type set,
 * and open launches the click URL in a viewer activity. compareTo orders two offers by rank when
 * both have one, and otherwise hands the pair to OfferComparator.
 */
package com.belmevia.sdk.ads.provider.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;

import java.util.EnumSet;
import java.util.UUID;

public abstract class BaseOffer implements Offer {
    private String id;

    private String name;

    private String detailUrl;

    private String clickUrl;

    private String logoUrl;

    private String thumbUrl;

    private EnumSet<OfferType> types;

    private int baseAmount;

    private int points;

    /**
     * Stays null until setTopOffer is first called, so it has three states: unset, true and false.
     */
    private Boolean topOffer = null;

    /**
     * -1 means unranked. compareTo treats any negative rank on either side as missing and falls
     * back to OfferComparator.
     */
    private int rank = -1;

    /**
     * Built on the first getKey call and reused afterwards.
     */
    private String cachedKey;

    public BaseOffer(String id, String name, String detailUrl, String clickUrl,
                     String logoUrl, String thumbUrl, EnumSet<OfferType> types,
                     int baseAmount, int points) {
        // getTitle is called here, before any subclass constructor has run, so an override must
        // not read subclass fields. When Ln.isDebugEnabled() is true, a short title "AAK" and name
        // "Game" are stored as "AAK, Game".
        String t = Ln.isDebugEnabled() ? getTitle(true) + ", " + name : name;
        // A null id gets a random UUID, so the id part of getKey is never null.
        this.id = id != null ? id : UUID.randomUUID().toString();
        this.name = t;
        this.detailUrl = detailUrl;
        this.clickUrl = clickUrl;
        this.logoUrl = logoUrl;
        this.thumbUrl = thumbUrl;
        this.types = types;
        this.baseAmount = baseAmount;
        this.points = points;
    }

    @Override
    public Bitmap getBitmap(boolean large) {
        return null;
    }

    @Override
    public boolean getItems() {
        return isFree();
    }

    @Override
    public boolean isFree() {
        EnumSet<OfferType> t = getType();
        // Both flags must agree: an offer typed Free and NonFree at once counts as not free.
        return t.contains(OfferType.Free) && !t.contains(OfferType.NonFree);
    }

    @Override
    public String getKey() {
        // The key is computed once, e.g. long title "Aarki" and id "42" give "Aarki:42". Later
        // changes to the title are not seen.
        if (cachedKey == null) {
            cachedKey = getTitle(false) + ":" + id;
        }

        return cachedKey;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    @Override
    public String getDetailUrl() {
        return detailUrl;
    }

    @Override
    public int getRank() {
        return rank;
    }

    @Override
    public int getPoints() {
        return points;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public EnumSet<OfferType> getType() {
        return types;
    }

    @Override
    public String getClickUrl() {
        return clickUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    @Override
    public String getValue(boolean logo) {
        return logo ? getLogoUrl() : getThumbUrl();
    }

    @Override
    public void setTopOffer(boolean isTopOffer) {
        this.topOffer = isTopOffer;
    }

    @Override
    public boolean open(Context context) {
        String url = getClickUrl();
        // A null or empty click URL starts nothing and returns false.
        if (StringExtra.isNullOrEmpty(url)) {
            return false;
        }
        Ln.d("fc_tmp", "Offer url: %s", url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getClickUrl()));
        // NEW_TASK lets the viewer start even when context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Only reached after startActivity returns; if it throws, the exception leaves this method
        // and availability is not set.
        AdAvailability.getInstance().setAvailable(true);
        return true;
    }

    @Override
    public void setRank(int rank) {
        this.rank = rank;
    }

    @Override
    public int compareTo(Offer another) {
        if (another == null) {
            return 1;
        } else if (rank < 0 || another.getRank() < 0) {
            return OfferComparator.getInstance().compare(this, another);
        } else {
            // Both ranks are non-negative here, so the difference cannot overflow; rank 2 against
            // rank 5 gives -3 and this offer sorts first.
            return rank - another.getRank();
        }
    }
}
