/*
 * Keeps a process-wide singleton of named selections: each key maps to a set of account strings,
 * and java.util.Observer instances can be registered per key. Every key gets a SelectionObserver
 * on first use, kept even after its selection is removed, so registered observers survive clear.
 * Methods that add or remove accounts notify that key's observers with the key as argument, while
 * clear and clear(key) drop data silently. Only the observer map is wrapped for synchronization;
 * the selection map is a plain HashMap.
 */
package com.belmevia.sdk.pub.util;

import com.belmevia.lib.androidlog.Ln;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Allows to manage (multiple select) selections for contacts (e.g for invites) in various
 * SDK (UI) components.
 *
 */
public class SCSelectionManager {

    /**
     * Predefined keys; most methods accept any Object as key, but getSelection and
     * getSelectionCount take only a String.
     */
    public static final String KEY_ACTIVE_FRIEND = "active_friend";
    public static final String KEY_FRIEDNS = "friends";
    public static final String KEY_CONTACTS = "contacts";
    public static final String KEY_FACEBOOK_INVITE = "facebook_invite";
    public static final String KEY_LOCAL_INVITE = "localinvite";
    public static final String KEY_GROUP_MEMBERS = "group_members";
    public static final String KEY_NUMBERS = "pick_numbers";

    private static SCSelectionManager __instance = new SCSelectionManager();

    /**
     * Exposes Observable's protected setChanged, without which notifyObservers delivers nothing.
     */
    private static class SelectionObserver extends Observable {
        private final Object _key;

        public SelectionObserver(Object key) {
            _key = key;
        }

        public void setChangedAndNotify() {
            setChanged();
            notifyObservers(_key);
        }
    }

    private final Map<Object, SelectionObserver> _observableMap;
    /**
     * A key missing from this map means no selection, which getSelection reports as null.
     */
    private final Map<Object, Set<String>> _data;

    private SCSelectionManager() {
        _observableMap = Collections.synchronizedMap(new HashMap<Object, SelectionObserver>());
        _data = new HashMap<Object, Set<String>>();
    }

    private Set<String> createSelection(Object key) {
        final Set<String> set = new HashSet<String>();
        _data.put(key, set);
        // Ensures an observable exists for the key even before any observer is registered.
        getObservableInstance(key);
        return set;
    }

    /**
     * Creates the observable on first request; the lookup and the put are separate calls on the
     * synchronized map.
     */
    private SelectionObserver getObservableInstance(Object key) {
        SelectionObserver o = _observableMap.get(key);
        if (o == null) {
            o = new SelectionObserver(key);
            _observableMap.put(key, o);
        }
        return o;
    }

    public static SCSelectionManager instance() {
        return __instance;
    }

    public void addObserver(Object key, Observer observer) {
        final SelectionObserver o = getObservableInstance(key);
        o.addObserver(observer);
    }

    /**
     * Null accounts are ignored without notification; adding an account already present still
     * notifies.
     */
    public void addToSelection(Object key, String localAccount) {
        if (localAccount == null)
            return;
        Set<String> set = _data.get(key);
        if (set == null) {
            set = createSelection(key);
        }
        set.add(localAccount);
        getObservableInstance(key).setChangedAndNotify();
    }

    /**
     * Removes every selection but keeps all observers and sends no notification.
     */
    public void clear() {
        Ln.d("sc_selection", "SelectionManager.clear()");
        _data.clear();
    }

    public void deleteObserver(Object key, Observer observer) {
        final SelectionObserver o = getObservableInstance(key);
        o.deleteObserver(observer);
    }

    public void deleteObservers(Object key) {
        final SelectionObserver o = getObservableInstance(key);
        o.deleteObservers();
    }

    /**
     * Returns the live set or null; changes made directly to it bypass notification.
     */
    public Set<String> getSelection(String key) {
        return _data.get(key);
    }

    public int getSelectionCount(String key) {
        final Set<String> data = getSelection(key);
        return data != null ? data.size() : 0;
    }

    public boolean isSelected(Object key, String localAccount) {
        Set<String> set = _data.get(key);
        if (set == null)
            return false;
        return set.contains(localAccount);
    }

    public boolean removeFromSelection(Object key, String localAccount) {
        if (localAccount == null)
            return false;
        Set<String> set = _data.get(key);
        if (set == null)
            return false;
        boolean removed = set.remove(localAccount);
        if (removed) {
            getObservableInstance(key).setChangedAndNotify();
        }
        return removed;
    }

    /**
     * With a non-null collection observers are notified twice, once by addToSelection and once
     * here; with null only the second notification happens, after the selection has been removed.
     */
    public void replace(Object key, Collection<String> localAccounts) {
        clear(key);
        addToSelection(key, localAccounts);
        getObservableInstance(key).setChangedAndNotify();
    }

    /**
     *
     * @param key
     * @param localAccount
     * @return True if the localAccount has been added to the selection. False
     *         otherwise (aka removed from selection)
     */
    public boolean toogleSelection(Object key, String localAccount) {
        // When the key has no set yet, addToSelection creates it, adds the account and notifies.
        if (localAccount == null)
            return false;
        Set<String> set = _data.get(key);
        if (set == null) {
            addToSelection(key, localAccount);
            return true;
        }
        if (set.contains(localAccount)) {
            set.remove(localAccount);
            getObservableInstance(key).setChangedAndNotify();
            return false;
        } else {
            set.add(localAccount);
            getObservableInstance(key).setChangedAndNotify();
            return true;
        }
    }

    /**
     * Removes the selection without notifying and keeps the key's observers.
     */
    public void clear(Object key) {
        Ln.d("sc_selection", "SelectionManager.clear(%s)", key);
        _data.remove(key);
    }

    /**
     * A null collection is ignored; an empty one still creates the set and notifies.
     */
    public void addToSelection(Object key, Collection<String> localAccounts) {
        if (localAccounts == null)
            return;
        Set<String> set = _data.get(key);
        if (set == null) {
            set = createSelection(key);
        }
        set.addAll(localAccounts);
        getObservableInstance(key).setChangedAndNotify();
    }
}
