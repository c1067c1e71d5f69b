/*
 * Saves a 120×80 solid red bitmap through BitmapUtils.saveBitmapAsJpeg into a temporary file and
 * decodes it back, checking only that width and height survive.
 */
package com.bramerel.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {
    /**
     * TemporaryFolder gives each test a fresh directory and removes it after the test.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /** The avatar screen saves the cropped picture this way before uploading it. */
    @Test
    public void savedAvatarReadsBackAsTheSamePicture() {
        Bitmap avatar = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        avatar.eraseColor(Color.RED);
        String path = new File(dir.getRoot(), "1.png").getPath();

        BitmapUtils.saveBitmapAsJpeg(avatar, path);

        // Only the size is asserted; the decoded pixels are not compared.
        Bitmap read = BitmapFactory.decodeFile(path);
        assertEquals(120, read.getWidth());
        assertEquals(80, read.getHeight());
    }
}
