/*
 * Creates ranged values under increasing numeric keys, relays their change events to one
 * dispatcher and the entry count to another. The manager registers itself as a listener on every
 * value it creates, so value changes flow back through onEvent. A value created as pending is
 * dropped from the registry as soon as it is seen pinned, whether through pinToMaxById or through
 * pinToMax called directly on the value. Values that are not pending stay until remove is called.
 * A shared instance is built in the static initializer.
 */
package com.belmevia.sdk.lib.util.ranges;

import com.belmevia.sdk.lib.util.EventDispatcher;
import com.belmevia.sdk.lib.util.EventListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RangedValueManager implements EventListener<RangedValue> {
    private static RangedValueManager _instance;

    static {
        _instance = new RangedValueManager();
    }


    private Map<Long, RangedValue> _entries;
    private Set<Long> _pending;
    private long _keyCounter;
    private EventDispatcher<RangedValue> _changes;
    private EventDispatcher<Integer> _sizes;

    public RangedValueManager() {
        this._keyCounter = 0;
        this._entries = new HashMap<>();
        this._pending = new HashSet<>();
        this._changes = new EventDispatcher<>();
        this._sizes = new EventDispatcher<>();
    }

    public static RangedValueManager getInstance() {
        return _instance;
    }

    private synchronized void discardPending(long key) {
        if(this._pending.remove(key)) {
            remove(key);
        }
    }

    /**
     * Shorthand for minimum 0, pending and active.
     */
    public Long createValue(String name, int maxValue) {
        return createValueWithOptions(name, 0, maxValue, true, true);
    }

    /**
     * Detaches the manager as a listener before dropping the entry. A size event is published only
     * if the key was present.
     */
    public synchronized RangedValue remove(long key) {
        RangedValue v = find(key);
        if(v != null) {
            v.removeListener(this);
        }
        RangedValue removed = this._entries.remove(key);
        if(removed != null) {
            this._sizes.publish(this._entries.size());
        }
        return removed;
    }

    public synchronized Long createValueWithOptions(String name, int minValue, int maxValue,
                                                    boolean pending, boolean active) {
        long key = nextKey();
        RangedValue rv = new RangedValue(key, name, minValue, maxValue);
        this._entries.put(key, rv);
        if(pending) {
            this._pending.add(key);
        }
        rv.setActive(active);
        // addListener calls onEvent at once, so the change dispatcher sees the new value before
        // this method returns.
        rv.addListener(this);
        onEvent(rv);
        this._sizes.publish(this._entries.size());
        return key;
    }

    public RangedValue find(long key) {
        return this._entries.get(key);
    }

    public synchronized int setValue(long key, int value) {
        RangedValue rv = find(key);
        // An unknown key gives -1 instead of a value.
        return rv != null ? rv.setValue(value) : -1;
    }

    /**
     * Trace for a pending key: pinToMax publishes, onEvent sees the value pinned and removes the
     * entry, so the discardPending call here finds nothing left.
     */
    public synchronized boolean pinToMaxById(long id) {
        RangedValue rv = find(id);
        if(rv != null) {
            rv.pinToMax();
            discardPending(id);
            return true;
        }

        return false;
    }


    protected long nextKey() {
        return this._keyCounter++;
    }


    @Override
    public synchronized void onEvent(RangedValue v) {
        this._changes.publish(v);
        if(v.isPinned()) {
            discardPending(v.getKey());
        }
    }
}
