/*
 * Checks that call history from the backend reaches the board event store. A history XML with one
 * incoming call is parsed and passed to the listener. The test then polls the database until the
 * stored row appears and checks its type, duration and empty line.
 */
package com.belmevia.sdk.comments.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.belmevia.sdk.lib.util.Xml;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.db.SCMissedCallManagerTest;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.eventbus.events.SCBoardUpdateEvent;
import com.belmevia.sdk.xml.history.HistoryXml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The call history the backend sends (CallsBoardThread's XML) is stored as board events, which the calls tab reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BoardEventListenerTest {

    @Test
    public void callsOfTheHistoryAreStoredThoughTheyCarryNoText() throws Exception {
        // Opens a user database named "boardtest" through a helper of another test, so the DAO has
        // a database to write to.
        SCMissedCallManagerTest.openUserDatabase("boardtest");

        // The Description element is empty. The test name holds that such text-less calls are
        // still stored.
        HistoryXml history = Xml.read(HistoryXml.class, "<C2CallHistory><C2CallEvent><EventId>c1</EventId><EventType>CallIn</EventType>"
                + "<Contact>u1</Contact><Timevalue>1000</Timevalue><Duration>19</Duration><Missed>false</Missed><Status>0</Status>"
                + "<Description /></C2CallEvent></C2CallHistory>");
        BoardEventListener.getInstance().onEvent(new SCBoardUpdateEvent(SCEventSource.APP, history.getEvents()));

        // The listener stores the event off the calling thread, so the test polls up to 100 times
        // at 50 ms, about five seconds. If the row never appears, stored stays null and the next
        // line throws a NullPointerException instead of failing an assertion.
        SCBoardEventData stored = null;
        for (int i = 0; i < 100 && stored == null; i++) {
            Thread.sleep(50);
            stored = SCBoardEventData.Companion.dao().queryForId("c1");
        }
        assertEquals("CallIn", stored.getType());
        assertEquals(19, stored.getDuration());
        // The history XML names no line, so the stored event must have none.
        assertNull(stored.getLine());
    }
}
