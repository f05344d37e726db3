/*
 * Logs in through BackendStandIn with S3, writes a 320x240 JPEG into the external cache, and
 * uploads it through TimelineSizeRecorder. That class's onSendTimelineEvent override records the
 * width and height instead of sending the entry. The test expects the upload to succeed, the
 * picked file to be gone afterwards, and the recorded size to be 320x240. The backend is stopped
 * in finally whether or not the assertions pass.
 */
package com.belmevia.sdk.pub.gui.timeline.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.LayoutInflater;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.richmessage.SCMediaSendObject;
import com.belmevia.sdk.sip.BackendStandIn;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A picked picture uploaded for the timeline posts its entry with the picture's size, though the upload moved the file. */
@RunWith(RobolectricTestRunner.class)
public class SCTimelineUploadTest {
    @Test
    public void uploadedPicturePostsEntryWithItsSize() throws Throwable {
        BackendStandIn backend = BackendStandIn.loggedInWithS3();
        try {

            File picked = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "pic.jpg");
            try (FileOutputStream os = new FileOutputStream(picked)) {
                // The bitmap's 320 by 240 dimensions are the values the posted entry must report.
                // Quality 90 only affects the file's size.
                Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            TimelineSizeRecorder controller = new TimelineSizeRecorder(LayoutInflater.from(RuntimeEnvironment.getApplication())
                    .inflate(R.layout.sc_timeline, null));

            assertTrue(controller.upload(new SCMediaSendObject("ann", AwsBucket.Image, picked.getPath())));
            // The file no longer exists at this point, yet the checks below still expect its
            // original dimensions to have been passed on.
            assertTrue(!picked.exists());
            assertEquals(320, controller.w);
            assertEquals(240, controller.h);
        } finally {
            backend.stop();
        }
    }
}
