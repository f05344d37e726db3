package com.belmevia.sdk.thirdparty.amazon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.util.IOUtils;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.common.SCStringLocation;
import com.belmevia.sdk.pub.eventbus.events.SCProfileUpdateEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.sip.BackendStandIn;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A file uploaded as the greeting screen does it goes to the S3 stand-in with the credentials of the login answer, and reads back by its key; a profile picture's key joins the profile. */
@RunWith(RobolectricTestRunner.class)
public class AwsUploadTest {
    @Test
    public void uploadedFileReadsBackWithLoginCredentials() throws Throwable {
        BackendStandIn backend = BackendStandIn.loggedInWithS3();
        try {

            byte[] content = "RIFF greeting recorded".getBytes();
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "greeting.wav");
            Files.write(file.toPath(), content);
            assertTrue(SCCoreFacade.instance().uploadFile("greeting1", file.getPath(), AwsBucket.File, null, false));

            S3Object object = (S3Object) AwsHandler.instance().getS3Object("file://greeting1");
            assertArrayEquals(content, IOUtils.toByteArray(object.getObjectContent()));

            // a profile picture's key goes into the profile once it is up, whether or not My account is still open
            SCProfile profile = new SCProfile("u1");
            EventBus.getDefault().postSticky(new SCProfileUpdateEvent(SCEventSource.APP, profile));
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "u1.jpg");
            Files.write(picture.toPath(), content);
            assertTrue(SCRichMessagingManager.instance().uploadUserImage("u1.jpg", picture.getPath(), true, false));
            assertEquals("userimage://u1.jpg", profile.getLargeImage());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void locationSentWithoutAddressReadsBack() {
        Location location = new Location("gps");
        location.setLatitude(52.5);
        location.setLongitude(13.25);
        SCStringLocation read = SCRichMessagingManager.extractLocation(SCRichMessagingManager.toRichMessage(location, null));
        assertEquals("52.5", read.getLatitude());
        assertEquals("13.25", read.getLongitude());
    }
}
