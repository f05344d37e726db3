/*
 * Robolectric tests of the timeline controller. One test parses a server XML answer, posts it as a
 * sticky SCTimelineUpdateEvent, and idles the main looper until the adapter lists both entries.
 * The other tests bind a single row through TimelineSizeRecorder.bindRow and click its like or
 * share button. Each test first opens its own named user database through
 * SCMissedCallManagerTest.openUserDatabase. The timeline() helper inflates sc_timeline and runs
 * onCreate, which bindRow expects to have happened.
 */
package com.belmevia.sdk.pub.gui.timeline.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.belmevia.sdk.R;
import com.belmevia.sdk.comments.events.TimelineEventListener;
import com.belmevia.sdk.lib.util.Xml;
import com.belmevia.sdk.pub.affiliate.AffiliateCredentials;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCTimelineEventData;
import com.belmevia.sdk.pub.db.datamanager.SCTimelineEventManager;
import com.belmevia.sdk.pub.db.SCMissedCallManagerTest;
import com.belmevia.sdk.pub.eventbus.events.SCTimelineUpdateEvent;
import com.belmevia.sdk.pub.gui.timeline.items.image.SCTimelineItemImage;
import com.belmevia.sdk.pub.gui.timeline.items.text.SCTimelineItemText;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;
import com.belmevia.sdk.xml.history.TimelineHistoryXml;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The server's timeline answer, stored and reloaded from the DB, lists its text and its picture (as a picture);
 * its entries' like and share buttons work. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SCTimelineListTest {
    @Test
    public void serverEntriesListOnTheTimeline() throws Exception {
        SCMissedCallManagerTest.openUserDatabase("tltest");
        // Called for its effect before the update is posted; the returned instance is not kept.
        TimelineEventListener.getInstance();
        TimelineSizeRecorder controller = timeline();

        // The text entry is stamped at t - 1000 and the picture at t, so the picture is the newer
        // of the two. It is asserted at index 0 below.
        long t = System.currentTimeMillis();
        String answer = "<C2CallHistory><C2CallEvent><EventId>e1</EventId><EventType>MessageOut</EventType><Contact>u1</Contact>"
                + "<Timevalue>" + (t - 1000) + "</Timevalue><Description>A text</Description></C2CallEvent>"
                + "<C2CallEvent><EventId>e2</EventId><EventType>SCTLE_Picture</EventType><Contact>u1</Contact><Timevalue>" + t
                + "</Timevalue><MediaUrl>image://k2.jpg</MediaUrl><MediaWidth>320</MediaWidth><MediaHeight>240</MediaHeight></C2CallEvent></C2CallHistory>";
        // Posted as sticky, so a subscriber that registers after the post still receives the
        // event.
        EventBus.getDefault().postSticky(new SCTimelineUpdateEvent(SCEventSource.APP, Xml.read(TimelineHistoryXml.class, answer).getEvents()));

        // Up to 200 rounds of 50 ms, about 10 seconds. Each round idles the main looper so work
        // posted to it runs.
        for (int i = 0; i < 200 && controller._adapter.getItemCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Item 0 is the picture, stamped 1000 ms later, and item 1 is the text, so the newer entry
        // comes first.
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

    private static TimelineSizeRecorder timeline() {
        TimelineSizeRecorder controller = new TimelineSizeRecorder(LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.sc_timeline, null));
        controller.onCreate(RuntimeEnvironment.getApplication(), null);
        return controller;
    }

    @Test
    public void likeTappedAgainAfterItsToggleFinishedTogglesAgain() throws Exception {
        SCMissedCallManagerTest.openUserDatabase("tllike");
        SCTimelineEventData data = new SCTimelineEventData("e1");
        data.setUserid("u1");
        // The row is bound straight from the controller's item, without the adapter's list
        // scrolling it into view.
        View like = timeline().bindRow(RuntimeEnvironment.getApplication(), data).findViewById(R.id.sc_timeline_item_btn_like);
        like.performClick();
        // The button is disabled as soon as the toggle starts.
        assertFalse(like.isEnabled());
        // Waits up to about 10 seconds for the toggle to finish and re-enable the button.
        for (int i = 0; i < 200 && !like.isEnabled(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A second tap must disable the button again, which shows that a second toggle started.
        like.performClick();
        assertFalse(like.isEnabled());
    }

    @Test
    public void downloadedVideoIsSharedThroughTheFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The SDK is initialised with affiliate credentials before the media file path is computed
        // from it.
        C2CallSdk.instance().init(app, new AffiliateCredentials("aff1", app.getPackageName(), "sec1"));
        SCMissedCallManagerTest.openUserDatabase("tlshare");
        SCTimelineEventData data = new SCTimelineEventData("e2");
        data.setUserid("u1");
        data.setType("SCTLE_Video");
        data.setMedia("video://v1.mp4");
        // An empty file at the media's local path is enough for the video to count as downloaded.
        new File(SCRichMessagingManager.getRichMediaFilepath(data.getMedia())).createNewFile();
        // A real Activity hosts the row so that the share intent it starts can be read from the
        // Activity's shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        timeline().bindRow(host, data).findViewById(R.id.sc_timeline_item_btn_share).performClick();
        Intent shared = shadowOf(host).getNextStartedActivity();
        // The stream is a content URI rather than a file path, and read permission is granted
        // through the intent's flags.
        assertEquals("content", ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertTrue((shared.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
