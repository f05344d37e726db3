/*
 * Keeps the list of countries and their calling codes, parsed from the countrycodes XML resource
 * into a singleton. Lookups by code read countriesByCode directly, while lookups by name or ISO
 * code scan the sorted set that getCountries builds. Names holding a '/' get a swapped copy in
 * extraCountries. getCountries can cut each such name down to its first part, so every alternative
 * becomes its own searchable entry. Each lookup calls load first until a load has succeeded.
 */
package com.belmevia.sdk.phone.number.country;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.util.SCCountry;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class CountryRegistry {

    /**
     * Case-insensitive match on trimmed names, returning the first hit in sort order; any
     * exception during the scan is printed and gives null.
     */
    public SCCountry findByName(Context context, String countryName) {
        if (countryName == null) {
            return null;
        }

        try {
            SortedSet<SCCountry> countries = getCountries(context, true);
            for (SCCountry country : countries) {
                if (country.getName().equalsIgnoreCase(countryName)) {
                    return country;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Returns true at once when already loaded. A failed parse returns false and leaves loaded
     * unset, so the next lookup tries again.
     */
    public synchronized boolean load(Context context) {

        if (isLoaded())
            return true;

        XmlResourceParser xml = null;
        try {
            // Both collections are emptied first, so a retry after a failed parse does not keep
            // entries from the earlier attempt.
            countriesByCode.clear();
            extraCountries.clear();
            xml = context.getResources().getXml(R.xml.countrycodes);
            int eventType = xml.getEventType();
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlResourceParser.START_TAG:
                        String name = xml.getName();
                        if (name.equals("country")) {
                            try {
                                String countryName = xml.getAttributeValue(null,
                                        "name");
                                String iso2 = xml.getAttributeValue(null, "iso");
                                String scode = xml.getAttributeValue(null,
                                        "code");

                                // A missing or non-numeric code throws here, and the inner catch
                                // skips only that country.
                                Integer code = Integer.parseInt(scode);

                                if (countryName != null && code != null) {
                                    SCCountry country = new SCCountry(countryName, code, iso2);
                                    // A later country with the same code replaces the earlier one
                                    // in this map.
                                    countriesByCode.put(code, country);
                                    int i = countryName.indexOf("/");
                                    // Only a '/' that is neither first nor last counts: "Foo/Bar"
                                    // with iso "FO/BA" adds the copy "Bar/Foo" with "BA/FO" under
                                    // the same code.
                                    if (i > 0 && i < countryName.length() - 1) {
                                        String[] split = countryName.split("/");
                                        String[] isoSplit = iso2.split("/");
                                        countryName = split[1] + "/" + split[0];
                                        iso2 = isoSplit[1] + "/" + isoSplit[0];
                                        extraCountries.add(new SCCountry(countryName.trim(), code, iso2 ));
                                    }
                                }


                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;
                    case XmlResourceParser.END_TAG:

                        break;
                    case XmlResourceParser.TEXT:
                        break;
                }
                eventType = xml.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (xml != null) {
                xml.close();
            }
        }
        // Reached only when the whole document was read without an error escaping the inner catch.
        loaded = true;
        return true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * A new set is built on each call. Trimming puts renamed copies in it, so the registry's own
     * objects keep their full names.
     */
    public synchronized SortedSet<SCCountry> getCountries(Context context, boolean trimAlternativeNames) {
        if (!isLoaded()) {
            load(context);
        }

        // Ordering and duplicate removal follow SCCountry's own comparison.
        SortedSet<SCCountry> countries = new TreeSet<SCCountry>(
                countriesByCode.values());

        for (SCCountry cx : extraCountries) {
            countries.add(cx);
        }

        // Each alternative name keeps only its first part, so "Foo/Bar" becomes "Foo" and its
        // swapped copy "Bar/Foo" becomes "Bar".
        if (trimAlternativeNames) {
            SortedSet<SCCountry> trimmed = new TreeSet<SCCountry>();
            for(SCCountry cx : countries) {
                String name = cx.getName();
                String iso2 = cx.getIso2();
                int i = name.indexOf("/");
                if (i > 0 && i < name.length() - 1) {
                    String[] split = name.split("/");
                    String[] isoSplit = iso2.split("/");
                    cx = new SCCountry(split[0].trim(), cx.getCode(), isoSplit[0].trim());
                }
                trimmed.add(cx);
            }
            countries = trimmed;
        }

        return countries;
    }

    /**
     * Case-insensitive match on trimmed ISO codes, so "BA" finds the swapped copy; the first hit
     * in sort order wins, and exceptions give null.
     */
    public SCCountry findByIso2(Context context, String iso2) {
        if (iso2 == null) {
            return null;
        }

        try {
            SortedSet<SCCountry> countries = getCountries(context, true);
            for (SCCountry country : countries) {
                if (country.getIso2().equalsIgnoreCase(iso2)) {
                    return country;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads only primary entries, never swapped copies, and gives null for an unknown code or
     * after a failed load. load is synchronized and the map is a synchronized wrapper, though this
     * method is not.
     */
    public SCCountry findByCode(Context context, int code) {
        if (!isLoaded()) {
            load(context);
        }
        return countriesByCode.get(code);
    }

    public static CountryRegistry getInstance() {
        return instance;
    }

    private CountryRegistry() {
        this.enabled = false;
    }

    private final Map<Integer, SCCountry> countriesByCode = Collections
            .synchronizedMap(new TreeMap<Integer, SCCountry>());
    /**
     * Swapped-name copies are kept apart from countriesByCode, so code lookups return the primary
     * entry.
     */
    private final Set<SCCountry> extraCountries = new HashSet<SCCountry>();
    private boolean loaded = false;
    private final boolean enabled;

    private static CountryRegistry instance = new CountryRegistry();

}
