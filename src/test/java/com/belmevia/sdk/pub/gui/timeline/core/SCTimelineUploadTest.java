package com.belmevia.sdk.pub.gui.timeline.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.LayoutInflater;

import com.amazonaws.services.s3.AmazonS3Client;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.richmessage.SCMediaSendObject;
import com.belmevia.sdk.sip.BackendStandIn;
import com.belmevia.sdk.sip.SipMediator;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;
import com.belmevia.sdk.thirdparty.amazon.AwsHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A picked picture uploaded for the timeline posts its entry with the picture's size, though the upload moved the file. */
@RunWith(RobolectricTestRunner.class)
public class SCTimelineUploadTest {
    @Test
    public void uploadedPicturePostsEntryWithItsSize() throws Throwable {
        int s3Port;
        try (ServerSocket free = new ServerSocket(0)) {
            s3Port = free.getLocalPort();
        }
        BackendStandIn backend = new BackendStandIn("--s3-port", "" + s3Port);
        try {
            BackendStandIn.setUpSdkClient();
            SipMediator mediator = new SipMediator();
            assertEquals(0, mediator.register(new SCRegistrationData("Ann", "Lee", "Germany", "ann@mail.example", "Secret1", "dev1"), null));
            assertEquals(0, mediator.loginWithEmailPassword("ann@mail.example", "Secret1", "Android"));
            ((AmazonS3Client) AwsHandler.instance().getS3client()).setEndpoint("http://127.0.0.1:" + s3Port);

            File picked = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "pic.jpg");
            try (FileOutputStream os = new FileOutputStream(picked)) {
                Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            TimelineSizeRecorder controller = new TimelineSizeRecorder(LayoutInflater.from(RuntimeEnvironment.getApplication())
                    .inflate(R.layout.sc_timeline, null));

            assertTrue(controller.upload(new SCMediaSendObject("ann", AwsBucket.Image, picked.getPath())));
            assertTrue(!picked.exists());
            assertEquals(320, controller.w);
            assertEquals(240, controller.h);
        } finally {
            backend.stop();
        }
    }
}
