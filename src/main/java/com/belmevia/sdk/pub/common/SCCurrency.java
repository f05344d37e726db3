package com.belmevia.sdk.pub.common;

public enum SCCurrency {

    None("")
    , Euro("EUR")
    , Dollar("USD")
    , GBP("GBP");

    public static final String __currencyEUR = "EUR";
    public static final String __currencyGPB = "GBP";
    public static final String __currencyUSD = "USD";
    private final String _name;


    SCCurrency(String name) {
        _name = name;
    }

    /**
     * Matches case-insensitively, so "eur" yields Euro, while null or an unknown code yields None.
     */
    public static SCCurrency create(String currencyName) {
        if (currencyName == null) {
            return None;
        }

        for (SCCurrency currency : SCCurrency.values()) {
            if (currency._name.equalsIgnoreCase(currencyName)) {
                return currency;
            }
        }

        return None;
    }

    @Override
    public String toString() {
        return _name;
    }

    public String toSymbol() {
        switch (this) {
            case Euro:
                return "€";

            case Dollar:
                return "$";

            case GBP:
                return "£";
            // Reached only by None.
            default:
                return "?";
        }
    }
}
