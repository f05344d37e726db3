package com.tallanix.mobile.android.data.billing;

import com.belmevia.sdk.pub.common.SCCurrency;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A store product id of the app, "kind_currency_value": credit ("cred_gbp_10", value in whole
 * currency units), a new number ("num_gbp_12") or a number's renewal ("ext_gbp_12", value in months).
 */
public class BillingProductNew {
    private static final int[] CREDITS = {5, 10, 20};
    private static final int[] MONTHS = {1, 12};

    private final String _kind;
    private final String _currency;
    private final int _value;

    public BillingProductNew(final String sku) {
        final String[] parts = sku.split("_");
        if (parts.length != 3 || !(parts[0].equals("cred") || parts[0].equals("num") || parts[0].equals("ext"))) {
            throw new IllegalArgumentException("not a product id of the app: " + sku);
        }
        _kind = parts[0];
        _currency = parts[1].toUpperCase(Locale.US);
        _value = Integer.parseInt(parts[2]);
    }

    public static boolean isLineProduct(final String sku) {
        return sku != null && (sku.startsWith("num_") || sku.startsWith("ext_"));
    }

    /** The product ids of one kind ("cred", "num" or "ext") in the currency, in display order. */
    public static List<String> generateProductIds(final SCCurrency currency, final String kind) {
        final List<String> ids = new ArrayList<>();
        for (int value : kind.equals("cred") ? CREDITS : MONTHS) {
            ids.add(kind + "_" + currency.name().toLowerCase(Locale.US) + "_" + value);
        }
        return ids;
    }

    public int getCredit() {
        return _kind.equals("cred") ? _value : 0;
    }

    public String getCurrency() {
        return _currency;
    }

    /** The backend's price model of a line product: SWY_<months>M. */
    public String toPriceModelName() {
        return "SWY_" + _value + "M";
    }

    @Override
    public String toString() {
        return "BillingProductNew [" + _kind + ", " + _currency + ", " + _value + "]";
    }
}
