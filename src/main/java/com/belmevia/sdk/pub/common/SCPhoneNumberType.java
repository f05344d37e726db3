/*
 * Converts a phone number category between four forms: an integer order, the string key that
 * SCProfile also uses for its phone map, the Android contacts phone type, and a localized label.
 * None is the fallback for anything unrecognised, with order -1 and a null key.
 */
package com.belmevia.sdk.pub.common;

import android.content.Context;
import android.provider.ContactsContract;

import com.belmevia.sdk.R;

public enum SCPhoneNumberType {

    /**
     * Both create methods return this when nothing matches, and its toString() yields null.
     */
    None(-1, null),
    Work(0, "NT_WORK"),
    Mobile(1, "NT_MOBILE"),
    Home(2, "NT_HOME"),
    Other(3, "NT_OTHER");
    private int _order;
    private String _value;

    private SCPhoneNumberType(int order, String value) {
        this._order = order;
        this._value = value;
    }

    public int order() {
        return _order;
    }

    /**
     * Scans values() in turn, so create(1) returns Mobile and create(7) returns None.
     */
    static public SCPhoneNumberType create(int order) {
        for(SCPhoneNumberType v : values()) {
            if(v._order == order) {
                return v;
            }
        }
        return None;
    }

    static public SCPhoneNumberType create(String key) {
        if(key == null) {
            return None;
        }
        for(SCPhoneNumberType v : values()) {
            if(key.equals(v._value)) {
                return v;
            }
        }
        return None;
    }

    /**
     * Any contacts type other than home, mobile or work maps to Other, custom types included, so
     * this never returns None.
     */
    static public SCPhoneNumberType fromContactsContract(int type) {
        switch(type) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                return Home;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                return Mobile;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                return Work;
        }
        return Other;
    }

    @Override
    public String toString() {
        return _value;
    }

    /**
     * None falls through to "-". If the lookup throws, for example with a null context, the plain
     * key is returned instead.
     */
    public String toString(Context context) {
        try {
            switch (this) {
                case Work: {
                    return context.getString(R.string.sc_std_label_phone_work);
                }
                case Mobile: {
                    return context.getString(R.string.sc_std_label_phone_mobile);
                }
                case Home: {
                    return context.getString(R.string.sc_std_label_phone_home);
                }
                case Other: {
                    return context.getString(R.string.sc_std_label_phone_other);
                }
            }
            return "-";
        } catch(Exception ex) {
            ex.printStackTrace();
            return toString();
        }
    }
}
