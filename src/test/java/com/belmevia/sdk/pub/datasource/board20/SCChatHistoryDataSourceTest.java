/*
 * Feeds board events to SCChatHistoryDataSource by hand, grouped by line, and checks its rows and
 * the index it reports for a change. The event helper builds outgoing messages of one user on one
 * line, so its events share a conversation unless the user id is changed. Each test starts from an
 * empty reload and dismisses the source at the end.
 */
package com.belmevia.sdk.pub.datasource.board20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat list keeps one row a conversation (user and line) as its events are stored and changed. */
@RunWith(RobolectricTestRunner.class)
public class SCChatHistoryDataSourceTest {

    private static SCBoardEventData event(String id, String text, long time) {
        SCBoardEventData e = new SCBoardEventData(id);
        e.setUserid("+4930123456");
        e.setLine("+441610000001");
        e.setType("MessageOut");
        e.setDescription(text);
        e.setTimestamp(time);
        return e;
    }

    @Test
    public void aChangedEventAndThenANewerOneLeaveOneRow() {
        SCChatHistoryDataSource source = new SCChatHistoryDataSource();
        // Set before the reload, so rows are kept per user and line.
        source.setGroupByLines(true);
        source.reloadBoardMessages(new ArrayList<SCBoardEventData>());
        source.insertEvent(event("m1", "Hi", 1000));
        source.updateEvent(event("m1", "Hi", 1000)); // its status changed: the same event, read again
        SCBoardEventData reply = event("m2", "Thanks", 2000);
        source.insertEvent(reply);
        // m1 twice and m2 share one conversation, so there is one row, holding the newest event,
        // m2.
        assertEquals(1, source.numberOfRowsInSection(0));
        assertSame(reply, source.chatHistoryItemAtIndexPath(new IndexPath(0, 0)));
        source.dismiss();
    }

    @Test
    public void aChangedEventIsReportedAtItsOwnRow() {
        SCChatHistoryDataSource source = new SCChatHistoryDataSource();
        source.setGroupByLines(true);
        source.reloadBoardMessages(new ArrayList<SCBoardEventData>());
        SCBoardEventData older = event("m1", "Hi", 1000);
        // Another user id makes this a second conversation.
        older.setUserid("+4930654321");
        source.insertEvent(older);
        source.insertEvent(event("m2", "Thanks", 2000));
        final IndexPath[] updated = new IndexPath[1];
        SCChatHistoryDataSourceDelegate delegate = new SCChatHistoryDataSourceDelegate() {
            public void dataSourceDidChangeObject(SCChatHistoryDataSource d, SCBoardEventData e, SCDataSourceChangeType type, IndexPath at, IndexPath to) {
                if (type == SCDataSourceChangeType.Update) updated[0] = at;
            }
            public void dataSourceDidChangeContent(SCChatHistoryDataSource d) {}
            public void dataSourceDidReloadContent(SCChatHistoryDataSource d) {}
            public void loaderManagerPerformReload(SCChatHistoryDataSource d) {}
        };
        // The delegate is held weakly, and the local variable keeps it alive for the test.
        source.setDelegate(new WeakReference<>(delegate));
        SCBoardEventData read = event("m1", "Hi", 1000); // its status changed: the older conversation, read again
        read.setUserid("+4930654321");
        source.updateEvent(read);
        // Reported at (1, 0), after the newer conversation, although it was inserted first.
        assertEquals(new IndexPath(1, 0), updated[0]);
        source.dismiss();
    }
}
