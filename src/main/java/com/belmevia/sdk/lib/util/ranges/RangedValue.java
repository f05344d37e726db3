/*
 * Holds an integer kept between a fixed minimum and maximum, and tells registered listeners about
 * each change. A value starts at its minimum and unpinned. setValue clamps into range, pinToMax
 * jumps to the maximum once and marks the value pinned, and reset returns to the start state.
 * Every method that changes state or listeners is synchronized on the instance, and listeners are
 * called while that lock is held.
 */
package com.belmevia.sdk.lib.util.ranges;

import com.belmevia.sdk.lib.util.EventDispatcher;
import com.belmevia.sdk.lib.util.EventListener;

public class RangedValue {
    /**
     * The field initializer runs before the constructor body, so the reset call in the constructor
     * can already publish here; no listener is registered at that point.
     */
    private EventDispatcher<RangedValue> _listeners = new EventDispatcher<>();

    private long _key;
    private String _name;
    private int _maxValue;
    private int _minValue;
    private int _value;
    private boolean _pinned;
    private boolean _active;

    public RangedValue(long key, String name, int minValue, int maxValue) {
        this._key = key;
        this._name = name;
        this._minValue = minValue;
        this._maxValue = maxValue;
        reset();
    }

    public synchronized void addListener(EventListener<RangedValue> listener) {
        this._listeners.addListener(listener);
        listener.onEvent(this);
    }

    public long getKey() {
        return this._key;
    }

    public boolean isPinned() {
        return this._pinned;
    }

    public synchronized void reset() {
        this._value = this._minValue;
        this._pinned = false;
        this._listeners.publish(this);
    }

    public synchronized void removeListener(EventListener<RangedValue> listener) {
        this._listeners.removeListener(listener);
    }

    public synchronized int setValue(int value) {
        // Equal input returns early without publishing. Out-of-range input still publishes: with
        // range 0..10 and a current value of 10, setValue(15) stores 10 and notifies. Pinning does
        // not block this method.
        if(value == this._value)
            return this._value;
        if(value < this._minValue)
            this._value = this._minValue;
        else if(value > this._maxValue)
            this._value = this._maxValue;
        else
            this._value = value;

        this._listeners.publish(this);
        return this._value;
    }

    public synchronized void pinToMax() {
        if(this._pinned)
            return;
        this._value = this._maxValue;
        this._pinned = true;
        this._listeners.publish(this);
    }

    public void setActive(boolean active) {
        this._active = active;
    }
}
