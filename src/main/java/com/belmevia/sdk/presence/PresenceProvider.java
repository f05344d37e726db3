/*
 * Keeps the latest online status per user ID in one shared map and notifies Observable observers
 * when an update changes it. How updateStatuses merges depends on the SIP presence mode. In mode
 * 1, entries missing from an update are first marked Offline and then dropped on the next update.
 * In any other mode, only entries named in the update are written and the rest stay as they are.
 * Reads fall back to Offline, or to a given default, for unknown IDs.
 */
package com.belmevia.sdk.presence;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.sip.AndroidSipHandler;
import com.belmevia.sdk.pub.common.SCOnlineStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class PresenceProvider extends Observable {

    private static PresenceProvider instance = new PresenceProvider();

    /**
     * Every method also synchronizes on this instance, so the synchronized map adds a second lock
     * taken inside the first.
     */
    private final Map<String, SCOnlineStatus> statuses = Collections.synchronizedMap(new HashMap<String, SCOnlineStatus>());

    public static PresenceProvider getInstance() {
        return instance;
    }

    /**
     * Marks every known user Offline but keeps the entries, so they are removed only by the
     * removeOffline call of a later mode 1 update.
     */
    private synchronized void setAllOffline() {

        Iterator<Map.Entry<String, SCOnlineStatus>> it = statuses.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String, SCOnlineStatus> entry = it.next();
            entry.setValue(SCOnlineStatus.Offline);
        }

    }

    /**
     * New status map will NOT replace old absent status entries!
     */
    public synchronized boolean updateStatuses(Map<String, SCOnlineStatus> newStatusMap) {

        boolean somethingChanged = false;

        try {
            // Mode 1 treats the new map as a full snapshot; for example, with statuses {a: Online}
            // and an update {c: Online}, the map becomes {a: Offline, c: Online}, and the next
            // update first drops a.
            if(AndroidSipHandler.getPresenceMode() == 1) {
                // Offline entries are dropped before comparing, so entries marked Offline by the
                // last update cannot make an unchanged snapshot look different.
                removeOffline();
                Ln.d("fc_eventlistener", "PresenceProvider.update():\n%s\n%s", statuses, newStatusMap);
                if (newStatusMap.equals(statuses)) {
                    Ln.d("fc_eventlistener", "PresenceProvider.update() - no update needed");
                    somethingChanged = false;
                    return somethingChanged;
                } else {
                    setAllOffline();
                    statuses.putAll(newStatusMap);
                    somethingChanged = true;
                }
            } else {

                // Any other mode merges only: entries absent from the new map keep their old
                // status.
                somethingChanged = hasChanges(newStatusMap);
                Ln.d("fc_eventlistener", "PresenceProvider.update() - somethingChanged (X-Version=2): %b", somethingChanged);
                if(!somethingChanged) {
                    //No need to update statuses
                    return somethingChanged;
                }
                statuses.putAll(newStatusMap);
            }

            // Observable.notifyObservers does nothing unless setChanged has been called first.
            // Observers run on this thread while this object's lock is still held.
            setChanged();
            notifyObservers();
        }
        finally {

            // Runs on the early returns too, so the current map is logged after every call.
            Ln.d("fc_eventlistener", "PresenceProvider.update() - data: %s", statuses);
        }

        return somethingChanged;
    }

    // X-Version 2:

    private synchronized boolean hasChanges(Map<String, SCOnlineStatus> newStatusMap) {
        // A null map counts as no change, so the caller returns false without notifying.
        if(newStatusMap == null)
            return false;
        Iterator<Map.Entry<String, SCOnlineStatus>> it = newStatusMap.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String, SCOnlineStatus> newEntry = it.next();
            SCOnlineStatus oldStatus = statuses.get(newEntry.getKey());
            //If any of the statuses are different => send update
            if(newEntry.getValue() != oldStatus) {
                // A user not yet in the map has a null old status, so any new user counts as a
                // change.
                return true;
            }
        }
        //No differences found
        return false;
    }

    public synchronized SCOnlineStatus getStatus(String cpnId) {
        // An unknown or null ID reads as Offline.
        return getStatusOrDefault(cpnId, SCOnlineStatus.Offline);
    }

    public synchronized SCOnlineStatus getStatusOrDefault(String cpnId, SCOnlineStatus def) {

        if(cpnId == null)
            return def;

        final SCOnlineStatus status = statuses.get(cpnId);
        return status != null ? status : def;
    }

    private synchronized void removeOffline() {

        // Keys are gathered first and removed afterwards, because removing from the map while
        // iterating its entry set would fail.
        List<String> offlineKeys = new ArrayList<>();
        Iterator<Map.Entry<String, SCOnlineStatus>> it = statuses.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String, SCOnlineStatus> entry = it.next();
            if(entry.getValue() == SCOnlineStatus.Offline)
                offlineKeys.add(entry.getKey()) ;
        }
        Iterator<String> itOfflineKeys = offlineKeys.iterator();
        while(itOfflineKeys.hasNext()) {
            statuses.remove(itOfflineKeys.next());
        }

    }

    public synchronized void setStatus(String userId, SCOnlineStatus status) {
        // Writes one status directly without notifying observers.
        statuses.put(userId, status);
    }

}
