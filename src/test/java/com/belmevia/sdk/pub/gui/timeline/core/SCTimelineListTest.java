package com.belmevia.sdk.pub.gui.timeline.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.LayoutInflater;

import com.belmevia.sdk.R;
import com.belmevia.sdk.comments.events.TimelineEventListener;
import com.belmevia.sdk.lib.util.Xml;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.db.data.SCTimelineEventData;
import com.belmevia.sdk.pub.db.datamanager.SCTimelineEventManager;
import com.belmevia.sdk.pub.db.SCMissedCallManagerTest;
import com.belmevia.sdk.pub.eventbus.events.SCTimelineUpdateEvent;
import com.belmevia.sdk.pub.gui.timeline.items.image.SCTimelineItemImage;
import com.belmevia.sdk.pub.gui.timeline.items.text.SCTimelineItemText;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;
import com.belmevia.sdk.xml.history.TimelineHistoryXml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The server's timeline answer, stored and reloaded from the DB, lists its text and its picture (as a picture). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SCTimelineListTest {
    @Test
    public void serverEntriesListOnTheTimeline() throws Exception {
        SCMissedCallManagerTest.openUserDatabase("tltest");
        TimelineEventListener.getInstance();
        TimelineSizeRecorder controller = new TimelineSizeRecorder(LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.sc_timeline, null));
        controller.onCreate(RuntimeEnvironment.getApplication(), null);

        long t = System.currentTimeMillis();
        String answer = "<C2CallHistory><C2CallEvent><EventId>e1</EventId><EventType>MessageOut</EventType><Contact>u1</Contact>"
                + "<Timevalue>" + (t - 1000) + "</Timevalue><Description>A text</Description></C2CallEvent>"
                + "<C2CallEvent><EventId>e2</EventId><EventType>SCTLE_Picture</EventType><Contact>u1</Contact><Timevalue>" + t
                + "</Timevalue><MediaUrl>image://k2.jpg</MediaUrl><MediaWidth>320</MediaWidth><MediaHeight>240</MediaHeight></C2CallEvent></C2CallHistory>";
        EventBus.getDefault().postSticky(new SCTimelineUpdateEvent(SCEventSource.APP, Xml.read(TimelineHistoryXml.class, answer).getEvents()));

        for (int i = 0; i < 200 && controller._adapter.getItemCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, controller._adapter.getItemCount());
        assertTrue(controller._adapter.getItem(0) instanceof SCTimelineItemImage);
        assertTrue(controller._adapter.getItem(1) instanceof SCTimelineItemText);
    }

    @Test
    public void sendersProfileImageIsTheUserImageKey() {
        SCTimelineEventData event = new SCTimelineEventData("e1");
        event.setUserid("u1");
        assertEquals("userimage://thumb-u1.jpg", new SCTimelineEventManager(event).getSendersProfileImage());
    }
}
