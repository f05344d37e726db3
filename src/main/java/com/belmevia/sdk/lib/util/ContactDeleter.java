/*
 * Deletes friends and contacts in bulk through the service mediator and returns how many
 * succeeded. deleteAll runs DeleteRunnable on the calling thread. DeleteRunnable queues one
 * DeleteTask per id on a shared pool of eight threads, then blocks until every task has reported
 * to DeleteProgress through the ListenerThread callback. DeleteProgress counts the outcomes,
 * pushes a percentage to RangedValueManager and collects the removed ids, which are then removed
 * from the local friend table before friends and relation events are refreshed. finishedCount and
 * lock are the handshake between the worker threads and the waiting caller.
 */
package com.belmevia.sdk.lib.util;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.lib.util.ranges.RangedValueManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContactDeleter {

    /**
     * Static, so all ContactDeleter instances share these eight threads, and tasks from concurrent
     * calls queue behind one another.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(8);
    private final DeleteProgress progress = new DeleteProgress();
    private final Object lock = new Object();
    private int finishedCount = 0;

    private class DeleteRunnable implements Runnable {

        private final Collection<String> friendIds;
        private final Collection<String> contactIds;

        public DeleteRunnable(Collection<String> friendIds, Collection<String> contactIds) {
            this.friendIds = friendIds;
            this.contactIds = contactIds;
        }

        @Override
        public void run() {

            // A range of 100 lets the percentage computed in DeleteProgress be written to it
            // directly.
            final long taskId = RangedValueManager.getInstance().createValue("Deleting friends", 100);

            try {

                final int friendsCount = friendIds != null ? friendIds.size() : 0;
                final int contactsCount = contactIds != null ? contactIds.size() : 0;

                Ln.d("fc_tmp", "DeleteThread : %d / %d", friendsCount, contactsCount);

                // Must run before any task is queued: it resets the counters and sets the total
                // that waitForFinish compares against.
                progress.start(taskId, friendsCount + contactsCount);

                if (friendIds != null) {
                    for (String id : friendIds) {
                        try {
                            Ln.d("fc_tmp", "Deleting friend... : %s", id);
                            // DeleteTask is a Thread, but it is never started; the pool calls its
                            // run method, so internalRun and the callback both execute on a pool
                            // thread.
                            executor.execute(new DeleteTask(id, true, progress));

                            Ln.d("fc_tmp", "Deleting friend... - done");

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }// if(friendIds != null) ->


                if (contactIds != null) {
                    for (String id : contactIds) {
                        try {
                            Ln.d("fc_tmp", "Deleting contact... : %s", id);

                            executor.execute(new DeleteTask(id, false, progress));
                            Ln.d("fc_tmp", "Deleting contact... - done");

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                // Blocks until each queued id has reported back, so the local table is only
                // changed after every remote deletion has finished.
                waitForFinish();

                SCFriendData.dao().deleteIds(progress.getDeletedIds());
                C2CallServiceMediator.getInstance().refreshFriends();
                C2CallServiceMediator.getInstance().refreshRelationEvents();

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Inside finally, so this call is made even when a step above throws.
                RangedValueManager.getInstance().pinToMaxById(taskId);
            }
        }
    }

    private void waitForFinish() {
        synchronized (lock) {
            // A loop rather than a single wait, so every wake-up is checked against the total; an
            // interrupt is only logged and the waiting goes on.
            while (finishedCount < progress.getTotal()) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class DeleteProgress implements ThreadCallback {

        private long taskId;
        private int deletedCount = 0;
        private int failedCount = 0;
        private int total = 0;
        private final List<String> deletedIds = new ArrayList<String>();

        public void start(long taskId, int total) {
            this.taskId = taskId;
            this.deletedCount = 0;
            this.failedCount = 0;
            this.total = total;
            this.deletedIds.clear();
            synchronized (lock) {
                finishedCount = 0;
            }
        }

        public List<String> getDeletedIds() {
            return deletedIds;
        }

        public int getDeletedCount() {
            return deletedCount;
        }

        @Override
        public synchronized void onThreadStart(Thread thread) {
            try {
                final DeleteTask task = (DeleteTask) thread;
                // A null id counts as a failure; the return still passes through finally, so
                // finishedCount advances.
                if (task.getContactId() == null) {
                    failedCount++;
                    return;
                }
                final boolean deleted = task.isDeleted();

                try {
                    if(deleted) {
                        deletedIds.add(task.getContactId());
                        deletedCount++;
                    }
                    else {
                        failedCount++;
                    }

                    // For example, total 250 gives pps 2.5, so 5 finished ids report progress 2;
                    // total 50 gives pps 0.5, and 10 finished report 20. Failed ids count toward
                    // progress too.
                    final float pps = total / 100.0f;
                    final int progress = (int)((deletedCount + failedCount) / pps);
                    RangedValueManager.getInstance().setValue(taskId, progress);

                    Ln.d("fc_tmp", "deleting progress: %d - %b", progress, deleted);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            finally {
                // Runs on every path, including the early return, because waitForFinish needs one
                // increment per task; notify then wakes the caller waiting in waitForFinish.
                finishedCount++;
                synchronized (lock) {
                    lock.notify();
                }
            }


        }

        public int getTotal() {
            return total;
        }
    }

    private class DeleteTask extends ListenerThread {

        private final String contactId;
        private boolean isFriend = false;
        private boolean deleted = false;

        public DeleteTask(String contactId, boolean isFriend, ThreadCallback callback) {
            super(callback);
            this.contactId = contactId;
            this.isFriend = isFriend;
        }

        public String getContactId() {
            return contactId;
        }

        public boolean isDeleted() {
            return deleted;
        }

        @Override
        protected void internalRun() {
            try {
                // Returns with deleted still false; the callback fires anyway from
                // ListenerThread.run.
                if(contactId == null) {
                    return;
                }

                if(isFriend) {
                    Ln.d("fc_tmp", "Deleting friend: %s", contactId);

                    // The boolean result becomes isDeleted; if the call throws, deleted stays
                    // false and the id counts as failed.
                    deleted = C2CallServiceMediator.getInstance().removeFriend(contactId, false);
                }
                else {

                    Ln.d("fc_tmp", "Deleting contact: %s", contactId);

                    deleted = C2CallServiceMediator.getInstance().removeContact(contactId, false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public int deleteAll(Collection<String> friendIds, Collection<String> contactIds) {

        try {
            final boolean hasFriends = friendIds != null && !friendIds.isEmpty();
            final boolean hasContacts = contactIds != null && !contactIds.isEmpty();

            if (hasFriends || hasContacts) {
                final Runnable r = new DeleteRunnable(friendIds, contactIds);
                // Called directly rather than on a new thread, so deleteAll returns only after the
                // deletions and refreshes are done.
                r.run();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // When both collections are null or empty nothing runs, and the count left by this
        // instance's previous call is returned, or 0 on first use.
        return progress.getDeletedCount();
    }

}
