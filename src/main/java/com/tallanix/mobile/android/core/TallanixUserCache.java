package com.tallanix.mobile.android.core;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCFriendsUpdateEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.tallanix.mobile.android.events.TallanixUserUpdateEvent;
import com.tallanix.mobile.android.util.ContactsUtil;
import com.tallanix.mobile.android.util.Str;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which phone numbers and address-book contacts belong to users of the service, read from the
 * user's friends each time the SDK reports them.
 */
public class TallanixUserCache {

    private static TallanixUserCache __instance;

    private final Map<String, SCFriendData> _byNumber = new ConcurrentHashMap<>();
    private final Map<Long, String> _useridByContactId = new ConcurrentHashMap<>();

    public static synchronized TallanixUserCache instance() {
        if (__instance == null) {
            __instance = new TallanixUserCache();
            SCCoreFacade.instance().subscribe(__instance);
        }
        return __instance;
    }

    @SCEventCallback(isSticky = true, threadMode = SCThreadMode.BackgroundThread)
    private void onEvent(final SCFriendsUpdateEvent evt) {
        update(evt.getValue());
    }

    void update(final List<SCFriendData> friends) {
        final Map<String, SCFriendData> byNumber = new HashMap<>();
        final Map<Long, String> useridByContactId = new HashMap<>();
        for (SCFriendData friend : friends) {
            final String number = friend.getOwnNumber();
            if (Str.isEmpty(number)) {
                continue;
            }
            byNumber.put(number, friend);
            final Long contactId = ContactsUtil.phoneNumberLookup(number, true);
            if (contactId != null) {
                useridByContactId.put(contactId, friend.getId());
            }
        }
        _byNumber.putAll(byNumber);
        _byNumber.keySet().retainAll(byNumber.keySet());
        _useridByContactId.putAll(useridByContactId);
        _useridByContactId.keySet().retainAll(useridByContactId.keySet());
        SCCoreFacade.instance().postEvent(new TallanixUserUpdateEvent(), false);
    }

    public boolean containsNumber(final String number) {
        return number != null && _byNumber.containsKey(number);
    }

    public boolean containsId(final long contactId) {
        return _useridByContactId.containsKey(contactId);
    }

    public Collection<Long> getAllContactIds() {
        return _useridByContactId.keySet();
    }

    public String getSCUserid(final Long contactId) {
        return _useridByContactId.get(contactId);
    }

    /** The user's name for a number of a user of the service, else the number itself. */
    public String nameLookup(final String number) {
        final SCFriendData friend = number != null ? _byNumber.get(number) : null;
        return friend != null ? friend.getDisplayName() : number;
    }
}
