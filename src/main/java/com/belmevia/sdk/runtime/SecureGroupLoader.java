/*
 * Rechecks a group's stored private key in the background and, when that key has changed,
 * refreshes friends and message history. updateGroupForMessage first drops message ids it has
 * already seen, using a bounded cache. updateGroup then skips any group already recorded in a
 * shared in-flight set. The key stored before the update is captured on the calling thread and
 * compared on a pool thread with the key stored after the group is fetched and parsed. The task
 * removes its group from the in-flight set however it ends.
 */
package com.belmevia.sdk.runtime;

import android.util.Base64;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.security.C2Keystore;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.storage.Cache;

import java.security.KeyPair;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SecureGroupLoader {

    private static SecureGroupLoader instance = new SecureGroupLoader();

    /**
     * At most three group updates run at once; further tasks wait in the executor's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Keyed by message id with null values; only whether a key is present is read.
     */
    private final Cache<String, String> cache = new Cache<String, String>(100);

    /**
     * Group ids with a task queued or running, guarded by locking the set itself because tasks
     * remove entries from pool threads.
     */
    private final Set<String> inFlight = new HashSet<>();

    private SecureGroupLoader() {

    }

    public static SecureGroupLoader getInstance() {
        return instance;
    }

    public void updateGroupForMessage(String groupid, String mid){
        Ln.d("fc_tmp", "SecureGroupLoaderHandler.updateGroupForMessage() - groupid: %s, mid: %s", groupid, mid);
        // The id is recorded before updateGroup runs, so a repeat of this message id returns here
        // even when its first call was dropped because the group was in flight.
        if(cache.containsKey(mid)){
            Ln.d("fc_tmp", "SecureGroupLoaderHandler.updateGroupForMessage() - message already processed: %s -> ignore", mid);
            return;
        }
        cache.put(mid, null);
        updateGroup(groupid);
    }

    public void updateGroup(String groupid) {
        Ln.d("fc_tmp", "SecureGroupLoaderHandler.updateGroup() - groupid: %s", groupid);
        // Check and add happen under one lock, so two concurrent calls for the same group queue
        // only one task.
        synchronized (inFlight){
            if(inFlight.contains(groupid)){
                Ln.d("fc_tmp", "SecureGroupLoaderHandler.updateGroup() - already processing groupid: %s -> igonre", groupid);
                return;
            }
            inFlight.add(groupid);
        }
        // Snapshot taken before the update on the calling thread; null when no key is stored yet
        // for this group.
        KeyPair key = C2Keystore.instance().loadUserKey(C2CallSdk.context(), groupid);
        executor.execute(new UpdateGroupTask(groupid, key));
    }

    private class UpdateGroupTask implements Runnable {

        private final String groupid;
        private final String bExistingKey;

        public UpdateGroupTask(String groupid, KeyPair key) {
            this.groupid = groupid;
            // Keeps only the private key, encoded as single-line Base64, so the later check is
            // plain string equality.
            this.bExistingKey = key != null ? Base64.encodeToString(key.getPrivate().getEncoded(), Base64.NO_WRAP) : null;
        }

        @Override
        public void run() {
            Ln.d("fc_tmp", "SecureGroupLoaderHandler.UpdateGroup.run() - groupid: %s", groupid);
            try {
                String groupxml = C2CallServiceMediator.getInstance().getGroup(groupid, false);
                if (!StringUtil2.isEmpty(groupxml)) {
                    SCFriendGroup group = SCFriendGroup.fromXml(groupxml);
                    if(group == null) {
                        Ln.w("fc_tmp", "* * * Warning - SecureGroupLoaderHandler.UpdateGroup.run() - group is null, xml was: %s", groupxml);
                        return;
                    }
                    // Reloaded after the group was fetched and parsed, so a key stored in the
                    // meantime shows up here.
                    KeyPair key = C2Keystore.instance().loadUserKey(C2CallSdk.context(), groupid);
                    Ln.d("fc_tmp", "SecureGroupLoaderHandler.UpdateGroup.run() - new key: %s", key);
                    if (key == null) {
                        Ln.w("fc_tmp", "* * * Warning - SecureGroupLoaderHandler.UpdateGroup.run() - new key is null", key);
                        return;
                    }

                    String bNewKey = Base64.encodeToString(key.getPrivate().getEncoded(), Base64.NO_WRAP);
                    Ln.d("fc_tmp", "SecureGroupLoaderHandler.UpdateGroup.run() - old prv.-key present: %b", bExistingKey != null);
                    Ln.d("fc_tmp", "SecureGroupLoaderHandler.UpdateGroup.run() - new prv.-key present: %b", bNewKey != null);

                    // A null old key never equals the new string, so the first key found for a
                    // group also triggers the refresh.
                    if (!bNewKey.equals(bExistingKey)) {
                        Ln.d("fc_tmp", "SecureGroupLoaderHandler.UpdateGroup.run() - new prv.-key found -> refresh message history");
                        C2CallServiceMediator.getInstance().refreshFriends();
                        C2CallServiceMediator.getInstance().refreshMsgHistory(true, false, 30);
                    }
                } else {
                    Ln.w("fc_tmp", "* * * Warning - SecureGroupLoaderHandler.UpdateGroup.run() - groupxml is null");
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Runs on every exit, including the early returns and exceptions, so the group can
                // be queued again.
                synchronized (inFlight){
                    inFlight.remove(groupid);
                }
                Ln.d("fc_tmp", "SecureGroupLoaderHandler.UpdateGroup.run() - done. - groupid: %s", groupid);
            }
        }
    }
}
