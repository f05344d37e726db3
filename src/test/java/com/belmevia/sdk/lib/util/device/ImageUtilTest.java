package com.belmevia.sdk.lib.util.device;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The orientation of a picked picture comes from its EXIF data when that can be read. */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {
    @Test
    public void uprightPictureNeedsNoTurnAndNoMediaStoreEntry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picked = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // its EXIF data names no turn; the media store, which refuses new rows that name a file (_data), is not asked
        assertEquals(0, ImageUtil.getImageOrientation(app, picked.getPath()));
    }
}
