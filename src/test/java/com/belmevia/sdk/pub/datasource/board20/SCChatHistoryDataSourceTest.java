package com.belmevia.sdk.pub.datasource.board20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;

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
        source.setGroupByLines(true);
        source.reloadBoardMessages(new ArrayList<SCBoardEventData>());
        source.insertEvent(event("m1", "Hi", 1000));
        source.updateEvent(event("m1", "Hi", 1000)); // its status changed: the same event, read again
        SCBoardEventData reply = event("m2", "Thanks", 2000);
        source.insertEvent(reply);
        assertEquals(1, source.numberOfRowsInSection(0));
        assertSame(reply, source.chatHistoryItemAtIndexPath(new IndexPath(0, 0)));
        source.dismiss();
    }
}
