/*
 * picture() writes a 320x240 JPEG into the cache directory. The first test overrides
 * localFileForImageKey to return that file, so getProfileImageforKey loads it locally with the
 * thumbnail flag set and must return an 80x80 bitmap. The second test uploads the picture through
 * SCCoreFacade to the S3 backend of BackendStandIn and deletes the loader's local copy, so the
 * image has to be downloaded. It then waits on a latch that either listener callback releases.
 */
package com.belmevia.sdk.pub.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.sip.BackendStandIn;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Profile pictures asked for as thumbnails come back as 80x80 thumbnails, from the local file or from a download. */
@RunWith(RobolectricTestRunner.class)
public class SCImageLoaderTest {
    /**
     * Each call writes a fresh 320x240 JPEG under the given name, replacing any earlier file with
     * that name.
     */
    private static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream os = new FileOutputStream(file)) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return file;
    }

    @Test
    public void storedPictureAskedAsThumbnailReturnsThumbnail() throws Exception {
        final File stored = picture("ann.jpg");
        SCImageLoader loader = new SCImageLoader() {
            @Override
            public File localFileForImageKey(String imageKey) {
                return stored;
            }
        };

        // The listener is null because the file is already local. true asks for a thumbnail, and
        // 320x240 in gives 80x80 out.
        Bitmap bitmap = loader.getProfileImageforKey("userimage://ann.jpg", null, true);
        assertEquals(80, bitmap.getWidth());
        assertEquals(80, bitmap.getHeight());
    }

    @Test
    public void downloadedImageKeyAskedAsThumbnailDeliversThumbnail() throws Throwable {
        BackendStandIn backend = BackendStandIn.loggedInWithS3();
        try {
            assertTrue(SCCoreFacade.instance().uploadFile("pic1.jpg", picture("pic1.jpg").getPath(), AwsBucket.Image, null, false));

            SCImageLoader loader = new SCImageLoader() { };
            // The local copy is deleted so the loader cannot find the image on disk and must
            // download it.
            loader.localFileForImageKey("image://pic1.jpg").delete();
            // One-element arrays hold the results because the anonymous listener can only capture
            // effectively final locals.
            final Bitmap[] delivered = new Bitmap[1];
            final String[] failed = new String[1];
            final CountDownLatch done = new CountDownLatch(1);
            // null here means the image was not available locally, so the bitmap arrives later
            // through the listener.
            assertNull(loader.getProfileImageforKey("image://pic1.jpg", new SCImageLoader.SCImageLoaderListener() {
                @Override
                public void imageDownloadSuccess(String imageKey, Bitmap bitmap) {
                    delivered[0] = bitmap;
                    done.countDown();
                }

                @Override
                public void imageDownloadFailed(String imageKey, int errorCode, String message) {
                    failed[0] = errorCode + " " + message;
                    done.countDown();
                }

                @Override
                public void imageDownloadProgress(String imageKey, int progressInPercent) {
                }
            }, true));
            // Waits up to 30 seconds; success and failure both count the latch down.
            assertTrue(done.await(30, TimeUnit.SECONDS));
            // Checked first so that a failure's code and message show up in the assertion's
            // output.
            assertNull(failed[0]);
            assertNotNull(delivered[0]);
            assertEquals(80, delivered[0].getWidth());
        } finally {
            backend.stop();
        }
    }
}
