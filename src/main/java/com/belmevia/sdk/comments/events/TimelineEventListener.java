/*
 * Persists timeline updates arriving on a single background thread. Each event in a non-null list
 * is either stored or, when flagged as deleted, removed from the database, all within one DAO
 * batch. After that, the timeline's comments are loaded through SCComments and the update is
 * re-posted as sticky on the default EventBus. A null list empties the timeline table and stops
 * there, with no comment loading and no re-post.
 */
package com.belmevia.sdk.comments.events;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.comments.SCComments;
import com.belmevia.sdk.pub.db.data.SCTimelineEventData;
import com.belmevia.sdk.pub.db.datamanager.SCTimelineEventManager;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCTimelineUpdateEvent;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class TimelineEventListener extends BaseEventListener {

    // Properties
    private static TimelineEventListener instance;

    // Constructor
    private TimelineEventListener() {
    }

    /**
     * Stores the given timeline events in one batch; events marked as deleted
     * are removed from the database instead.
     */
    private synchronized void storeTimelineEvents(final List<SCTimelineEventData> timelineEvents) {
        Ln.d("fc_tmp", "TimelineEventListener.store()...");
        // Exceptions from the batch are printed and swallowed, so onEvent goes on to load comments
        // and re-post even if storing failed.
        try {
            SCTimelineEventData.dao().callBatchTasks(new Callable<Void>() {

                @Override
                public Void call() throws Exception {
                    for (SCTimelineEventData data : timelineEvents) {
                        // An item is stored only when both checks pass: its status differs from
                        // STATUS_DELETED and isDeleted() is false. Either one marking it deleted
                        // sends it to delete(), so an item whose status is deleted but whose
                        // isDeleted() is false is still removed.
                        if (data.getStatus() != SCTimelineEventManager.Companion.getSTATUS_DELETED() && !data.isDeleted()) {
                             data.getManager().storeSelf(false);
                        } else {
                             Ln.d("fc_tmp", "TimelineEventListener.store()... - message is deleted: %s", data);
                             SCTimelineEventData.dao().delete(data);
                        }
                    }
                    // Observers are notified once per batch, after all stores and deletes.
                    SCTimelineEventData.dao().notifyObservers(null);
                     Ln.d("fc_tmp",
                     "TimelineEventListener.callBatchTasks()... - done");

                    return null;
                }
            });
             Ln.d("fc_tmp", "TimelineEventListener.store()... - done");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Return the singleton instance
     */
    public static TimelineEventListener getInstance() {
        if (instance == null) {
            synchronized (TimelineEventListener.class) {
                if (instance == null) {
                    instance = new TimelineEventListener();
                }
            }
        }
        return instance;
    }

    @SCEventCallback(consume = true, threadMode = SCThreadMode.SingleBackground)
    public void onEvent(SCTimelineUpdateEvent evt) {
         Ln.d("fc_tmp", "TimelineEventListener.onEvent() - evt: %s", evt);
        final List<SCTimelineEventData> evts = evt.getValue();
        if (evts == null) {
             Ln.d("fc_tmp", "-- -- TimelineEventListener.handleEvent(): - event list is null! -> ignore");
            try {
                // A failure to clear the table is printed and ignored, and the method returns
                // either way.
                TableUtils.clearTable(SCTimelineEventData.dao().getConnectionSource(), SCTimelineEventData.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return;
        }
        // storeTimelineEvents returns only after its batch ends, so comment loading and the sticky
        // post always follow the database writes.
        storeTimelineEvents(evts);
        SCComments comments = SCComments.Companion.getInstance();
        comments.loadCommentsForTimeline();
        EventBus.getDefault().postSticky(evt, this);
    }
}
