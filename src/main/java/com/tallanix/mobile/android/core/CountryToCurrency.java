package com.tallanix.mobile.android.core;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.common.SCCurrency;
import com.belmevia.sdk.pub.facade.SCCoreFacade;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton lookup from international dialling code to currency. Any code not listed falls back to
 * Dollar.
 */
public class CountryToCurrency {

    // An integer map of international dialling codes to their currency (dollar, euro, pound, etc)

    // attributes
    private static CountryToCurrency __instance = new CountryToCurrency();
    private Map<Integer, SCCurrency> _data = new HashMap<>();

    //----------------------------------------------------------------------
    public static CountryToCurrency instance() { return __instance; }

    /**
     * Keys must stay prefix-free: 35 is absent while 351 to 359 are present. get(String) returns
     * the first prefix match, and HashMap iteration order is unspecified, so a key that starts
     * another key could win at random.
     */
    private CountryToCurrency() {
        // EUROS
        _data.put( 376, SCCurrency.Euro );	// AD - ANDORRA
        _data.put( 43, SCCurrency.Euro );	// AT - AUSTRIA
        _data.put( 32, SCCurrency.Euro );	// BE - BELGIUM
        _data.put( 359, SCCurrency.Euro );	// BG - BULGARIA
        _data.put( 357, SCCurrency.Euro );	// CY - CYPRUS
        _data.put( 420, SCCurrency.Euro );	// CZ - CZECH REPUBLIC
        _data.put( 372, SCCurrency.Euro );	// EE - ESTONIA
        _data.put( 358, SCCurrency.Euro );	// FI - FINLAND
        _data.put( 33, SCCurrency.Euro );	// FR - FRANCE
        _data.put( 49, SCCurrency.Euro );	// DE - GERMANY
        _data.put( 30, SCCurrency.Euro );	// GR - GREECE
        _data.put( 36, SCCurrency.Euro );	// HU - HUNGARY
        _data.put( 353, SCCurrency.Euro );	// IE - IRELAND, REPUBLIC OF (EIRE)
        _data.put( 39, SCCurrency.Euro );	// IT - ITALY, INCLUDING VATICAN CITY STATE
        _data.put( 371, SCCurrency.Euro );	// LV - LATVIA
        _data.put( 370, SCCurrency.Euro );	// LT - LITHUANIA
        _data.put( 352, SCCurrency.Euro );	// LU - LUXEMBOURG
        _data.put( 356, SCCurrency.Euro );	// MT - MALTA
        _data.put( 377, SCCurrency.Euro );	// MC - MONACO
        _data.put( 31, SCCurrency.Euro );	// NL - NETHERLANDS
        _data.put( 48, SCCurrency.Euro );	// PL - POLAND
        _data.put( 351, SCCurrency.Euro );	// PT - PORTUGAL
        _data.put( 40, SCCurrency.Euro );	// RO - ROMANIA
        _data.put( 378, SCCurrency.Euro );	// SM - SAN MARINO
        _data.put( 421, SCCurrency.Euro );	// SK - SLOVAKIA
        _data.put( 386, SCCurrency.Euro );	// SI - SLOVENIA
        _data.put( 34, SCCurrency.Euro );	// ES - SPAIN, BALEARIC ISLANDS, CANARY ISLANDS
        _data.put( 44, SCCurrency.GBP );	// GB - UNITED KINGDOM (GREAT BRITAIN)
        _data.put( 379, SCCurrency.Euro );	// VA - VATICAN CITY STATE (HOLY SEE)
    }

    /**
     * Exact match on the numeric code. For example, 44 gives GBP and 1 gives Dollar.
     */
    public SCCurrency get( int countryCode ) {
        SCCurrency ret = _data.get( countryCode );
        if( ret == null )
            return SCCurrency.Dollar;
        return ret;
    }

    //----------------------------------------------------------------------
    // Get by number
    //----------------------------------------------------------------------
    public SCCurrency get( String number ) {
        Ln.d( "c2app", "CountryToCurrency.get() - number: %s", number );
        // The number is first normalised to E.164 using the SDK's default country, so a local
        // number without a leading + is matched in its full international form.
        String e164 = SCCoreFacade.instance().convertToE164( number, SCCoreFacade.instance().getDefaultCountryCode() );
        for( Map.Entry<Integer, SCCurrency> e : _data.entrySet() ) {
            // For example, "+4420..." matches key 44 and returns GBP, while "+1212..." matches
            // nothing and returns Dollar.
            if( e164.startsWith( "+" + e.getKey() )) {
                Ln.d( "c2app", "CountryToCurrency.get() - found matching prefix: %d (%s)", e.getKey(), number );
                return e.getValue();
            }
        }
        return SCCurrency.Dollar;
    }
}
