/*
 * Keeps, per filter id, a LineFilter that marks which line ids are selected, in one shared
 * instance returned by instance(). Ids FILTER_CALLS and FILTER_CHATS exist from construction, and
 * other ids are created on their first set(). Every set() and every unset() on a known filter
 * posts a FilterEvent through SCCoreFacade, so listeners see the change. getFilteredNumbers joins
 * the selected line ids with NumberManager's data to turn them into phone numbers.
 */
package com.tallanix.mobile.android.util;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.tallanix.mobile.android.data.numbermanagment.NumberManager;
import com.tallanix.mobile.android.db.NumberData;
import com.tallanix.mobile.android.events.FilterEvent;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LineFilterManager {
    // <editor-fold defaultstate="collapsed" desc="Constants">
    public final static int FILTER_CALLS = 0;
    public final static int FILTER_CHATS = 1;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Members">
    private static LineFilterManager        __instance = new LineFilterManager();
    /**
     * Map keys are filter ids; ConcurrentHashMap lets lookups and lazy inserts from different
     * threads share the map without external locking.
     */
    private Map<Integer, LineFilter>        _data = new ConcurrentHashMap<>();
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Public methods">
    public static LineFilterManager instance() {
        return __instance;
    }

    /**
     * The constructor is protected, so only subclasses can make more instances; instance() always
     * returns the eagerly built one.
     */
    protected LineFilterManager() {
        _data.put(FILTER_CALLS, new LineFilter(-1));
        _data.put(FILTER_CHATS, new LineFilter(-1));
    }

    /**
     * An unknown filter id reads as "not set" instead of throwing, e.g. isSet(7, 3) is false while
     * filter 7 has never been set.
     */
    public boolean isSet(int filterid, int lineid) {
        final LineFilter filter = _data.get(filterid);
        return filter != null && filter.isSet(lineid);
    }

    /**
     * Only logs and dispatches, so set(id, line, true) and set(id, line) behave the same,
     * including the event.
     */
    public void set(int filterid, int lineid, boolean set) {
        Ln.d("tallanix", "LineFilterManager.set() - filterid: %d, lineid: %s, set: %b", filterid, lineid, set);
        if(set) {
            set(filterid, lineid);
        } else {
            unset(filterid, lineid);
        }
    }

    /**
     * An unknown filter id gets a new no-argument LineFilter on first use; the event fires on
     * every call, even if the line was already set.
     */
    public void set(int filterid, int lineid) {
        LineFilter filter = _data.get(filterid);
        if(filter == null) {
            filter = new LineFilter();
            _data.put(filterid, filter);
        }
        filter.set(lineid);
        fireEvent(filterid);
    }

    /**
     * For an unknown filter id nothing is stored and no event is posted.
     */
    public void unset(int filterid, int lineid) {
        LineFilter filter = _data.get(filterid);
        if(filter == null) return;
        filter.unset(lineid);
        fireEvent(filterid);
    }

    /**
     * NumberManager's keys are used as line ids; entries with null data or a null number are
     * skipped, and two lines with the same number give one entry in the returned set.
     */
    public Set<String> getFilteredNumbers(int filterid) {
        final Set<String> ret = new HashSet<>();
        for(final Map.Entry<Integer, NumberData> e : NumberManager.instance().getData().entrySet()) {
            if(e.getValue() != null && e.getValue().getNumber() != null) {
                if(isSet(filterid, e.getKey())) {
                    ret.add(e.getValue().getNumber());
                }
            }
        }

        return ret;
    }

    public void fireEvent(int filterid) {
        // The event carries the live stored filter, so for an id that was never set the filter
        // passed is null.
        FilterEvent ev = new FilterEvent(filterid, getFilter(filterid));
        SCCoreFacade.instance().postEvent(ev, false);
    }

    /**
     * Returns the stored object itself, so changes made through it act on the manager's state
     * without firing an event.
     */
    public LineFilter getFilter(int filterid) { return _data.get(filterid); }
    // </editor-fold>
}
