/*
 * Persists tag updates. A non-null list of SCTagData is stored in one DAO batch, the tag DAO's
 * observers are notified, and the event is re-posted as sticky on the default EventBus so later
 * subscribers can read the last update. A null list instead clears the whole tag table and posts
 * nothing. The callback consumes the event and runs on a single background thread.
 */
package com.belmevia.sdk.comments.events;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.db.data.SCTagData;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCTagUpdateEvent;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class TagEventListener extends BaseEventListener {

    // Properties
    private static TagEventListener instance;
    
    // Constructor
    private TagEventListener() {
    }
    
    
    
    /**
     * callBatchTasks runs the callable as one batch on the tag DAO. Each item is stored through
     * its own manager, and observers are notified once after the loop rather than once per item.
     * Any exception from the batch is printed and swallowed, so onEvent still posts the sticky
     * event after a failed store. The method is synchronized, so two batches on this instance do
     * not overlap.
     */
    private synchronized void storeTags(final List<SCTagData> tags) {
        Ln.e("fc_tmp", "TagEventListener.store()...");
        try {
            SCTagData.dao().callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for(SCTagData data : tags) {
                        Ln.e("fc_tmp", "TagEventListener.store: " + data.getTag() + " / " + data.getUrl());
                        data.getManager().store();                        
                    }
                    SCTagData.dao().notifyObservers(null);
                    Ln.e("fc_tmp", "TagEventListener.callBatchTasks()... - done");

                    return null;
                }
            });
            Ln.d("fc_tmp", "TagEventListener.store()... - done");

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Return the singleton instance
     */
    public static TagEventListener getInstance() {
        if (instance == null) {
            synchronized (TagEventListener.class) {
                if (instance == null) {
                    instance = new TagEventListener();
                }
            }
        }
        return instance;
    }

    @SCEventCallback(consume=true, threadMode=SCThreadMode.SingleBackground)
    public void onEvent(SCTagUpdateEvent evt) {
         Ln.d("fc_tmp", "TagEventListener.onEvent() - evt: %s", evt);
        final List<SCTagData> evts = evt.getValue();
        // A null list is treated as "no tags": the table is emptied, and a failure to clear it is
        // printed and ignored. Either way the method returns without re-posting.
        if(evts == null) {
            Ln.e("fc_tmp", "-- -- TagEventListener.handleEvent(): - event list is null! -> ignore");
            try {
                TableUtils.clearTable(SCTagData.dao().getConnectionSource(), SCTagData.class);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            return;
        }
        storeTags(evts);
        // The repost runs only after storeTags has returned, so sticky readers get the event after
        // the writes have been attempted.
        EventBus.getDefault().postSticky(evt, this);
    }
}
