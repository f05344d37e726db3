/*
 * Wraps one friend-data record and derives display names and phone-number information from it,
 * changing the record's phone-number collection in place. Display names come from the SDK's
 * contact resolver when one is available. Otherwise they are built from first and last name, then
 * email, then a plus-prefixed id, then a localized "unknown" label. Phone edits go through
 * setPhoneNumber, which finds an entry of the same type with removeNumber, drops it and appends
 * the new one, so a type set this way keeps a single entry.
 */
package com.belmevia.sdk.pub.db.datamanager;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.common.NameOrder;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCPhoneNumberType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.IContactResolver;
import com.belmevia.sdk.pub.db.data.IBaseFriendData;
import com.belmevia.sdk.pub.db.data.SCPhoneData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class BaseFriendManager<T extends IBaseFriendData & Serializable> implements Serializable {
    // ------------------------------------------------
    // Private / Protected Attributes
    // ------------------------------------------------

    private final T _data;

    // ------------------------------------------------
    // Constructor / Init / Instances
    // ------------------------------------------------

    public BaseFriendManager(T data) {
        _data = data;
    }

    // ------------------------------------------------
    // Public
    // ------------------------------------------------

    public T getData() {
        return _data;
    }

    public String getDisplayName() {
        return getDisplayName(C2CallSdk.contactResolver());
    }

    public EnumSet<SCPhoneNumberType> getPhoneNumberMask() {
        return getPhoneNumberMask(true);
    }

    /**
     * False both when the record has no collection (null) and when the collection is empty.
     */
    public boolean hasPhoneNumbers() {
        return _data.getPhoneNumbers() != null && !_data.getPhoneNumbers().isEmpty();
    }

    public void removeEmptyNumbers() {
        // Entries are gathered first and removed afterwards, because removing from the collection
        // while iterating it would throw a ConcurrentModificationException; expects a non-null
        // collection.
        final List<SCPhoneData> list = new ArrayList<SCPhoneData>();
        for(SCPhoneData pd : _data.getPhoneNumbers()) {
            if(StringUtil2.isEmpty(pd.getNumber()))
                list.add(pd);
        }
        _data.getPhoneNumbers().removeAll(list);
    }

    /**
     * Only looks up the first entry whose stored type maps to numberType and returns it, or null;
     * the collection is left unchanged and the caller does the removal, as setPhoneNumber does.
     */
    public SCPhoneData removeNumber(SCPhoneNumberType numberType) {
        if(numberType == null)
            return null;

        SCPhoneData result = null;
        for(SCPhoneData pd : _data.getPhoneNumbers()) {
            if(SCPhoneNumberType.create(pd.getNumberType()) == numberType) {
                result = pd;
                break;
            }
        }
        return result;
    }

    public void setPhoneNumber (SCPhoneNumberType numberType, String number) {
        Ln.d("fc_tmp", "BaseFriendManager.setPhoneNumber() - type: %s, number: %s", numberType, number);
        // Without a type or a collection the call does nothing. Example: with one entry of type T
        // present, setting type T to a new number removes that entry and appends a new one, so the
        // count for T stays at one.
        if(numberType != null && _data.getPhoneNumbers() != null) {
            SCPhoneData pd = removeNumber(numberType);
            Ln.d("fc_tmp", "BaseFriendManager.setPhoneNumber() - remove old number: %s", pd);
            if(pd != null) {
                _data.getPhoneNumbers().remove(pd);
            }
            // The new entry stores the type by its toString form and is given the record itself.
            _data.getPhoneNumbers().add(new SCPhoneData(number, numberType.toString(), _data));
            Ln.d("fc_tmp", "BaseFriendManager.setPhoneNumber() - number count: %s", _data.getPhoneNumbers().size());
        }
    }


    public String getDisplayName(IContactResolver resolver) {
        if (resolver != null) {
            String result = resolver.getDisplayNameByFriend(getData());
            // A resolver that knows no name yields null; the fallback passes a null resolver so
            // the name is built locally instead of asking the resolver again.
            if (result == null) {
                Ln.w("fc_tmp", "* * * Warning: BaseFriendManager.getDisplayName() - name is null for: %s", this._data);
                result = getDisplayName(NameOrder.FirstSecond, null);
            }
            return result;
        } else {
            // The overload called here reads C2CallSdk.contactResolver() again, so local building
            // happens only if that is still null.
            return getDisplayName(NameOrder.FirstSecond);
        }
    }

    public EnumSet<SCPhoneNumberType> getPhoneNumberMask(boolean numberSet) {
        Ln.d("fc_tmp", "BaseFriendManager.getPhoneNumberMask() - %s", this);
        if (_data.getPhoneNumbers() == null) {
            Ln.d("fc_tmp", "BaseFriendManager.getPhoneNumberMask() - number collection is null");
            return EnumSet.noneOf(SCPhoneNumberType.class);
        }
        // Entries whose type maps to None add nothing; a null collection gives an empty set rather
        // than null.
        EnumSet<SCPhoneNumberType> result = EnumSet.noneOf(SCPhoneNumberType.class);
        for (SCPhoneData pd : _data.getPhoneNumbers()) {
            SCPhoneNumberType nt = SCPhoneNumberType.create(pd.getNumberType());
            if (nt != SCPhoneNumberType.None)
                result.add(nt);
        }
        return result;
    }

    public String getDisplayName(NameOrder order) {
        return getDisplayName(order, C2CallSdk.contactResolver());
    }

    public String getDisplayName(NameOrder order, IContactResolver resolver) {
        // With a resolver its answer is returned as is, even null, unlike the one-argument
        // resolver overload, which falls back.
        if (resolver != null) {
            return resolver.getDisplayNameByFriend(getData());
        } else {
            String result = getDisplayNameByNamesOnly(order);
            String email = getData().getEmail();
            String id = getData().getId();
            result = StringUtil2.isEmpty(result) ? email : result;
            // Example: no first or last name and an empty email, with id "+123", gives "+123";
            // with id "abc" it gives the unknown label.
            if (StringUtil2.isEmpty(result)) {
                result = StringUtil2.isPlusPrefixedNumber(id) ? id : C2CallSdk.instance()
                        .getContext().getString(R.string.sc_std_label_unknown);
            }
            return result;
        }
    }

    /**
     * order must not be null, since switching on a null enum throws NullPointerException; orders
     * not listed return null. Example: first " Ann ", last "Lee" gives "Ann Lee" for FirstSecond,
     * "Lee, Ann" for SecondCommaFirst and "Lee Ann" for SecondFirst; with only a first name all
     * three give "Ann".
     */
    protected String getDisplayNameByNamesOnly(NameOrder order) {
        final String first = getData().getFirstname();
        final String last = getData().getLastname();
        String result = null;
        switch (order) {
            case None:
            case FirstSecond:
                result = StringUtil2.nullToEmpty(first).trim();
                if (!StringUtil2.isEmpty(last)) {
                    result = (result + " " + StringUtil2.nullToEmpty(last)).trim();
                }
                break;
            case SecondCommaFirst:
                result = StringUtil2.nullToEmpty(last).trim();
                if (!StringUtil2.isEmpty(first)) {
                    // The comma is added only when a last name exists, so a first name alone is
                    // not prefixed with ", ".
                    if (!StringUtil2.isEmpty(result))
                        result += ", ";
                    result = (result + StringUtil2.nullToEmpty(first).trim()).trim();
                }
                break;
            case SecondFirst:
                result = StringUtil2.nullToEmpty(last).trim();
                if (!StringUtil2.isEmpty(first)) {
                    result = (result + " " + StringUtil2.nullToEmpty(first).trim()).trim();
                }
                break;
            default:
                break;
        }
        return result;
    }

}
