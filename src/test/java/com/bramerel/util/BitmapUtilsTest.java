/*
 * Robolectric tests of BitmapUtils.saveBitmapAsJpeg. A 120×80 red bitmap written into a temporary
 * folder must decode back at the same size, and a target whose folder doesn't exist must make the
 * call throw FileNotFoundException.
 */
package com.bramerel.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppTest;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest extends AppTest {
    /**
     * A fresh folder for each test, removed by JUnit afterwards.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /** The avatar screen saves the cropped picture this way before uploading it. */
    @Test
    public void savedAvatarReadsBackAsTheSamePicture() throws Exception {
        Bitmap avatar = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        avatar.eraseColor(Color.RED);
        String path = new File(dir.getRoot(), "1.png").getPath();

        BitmapUtils.saveBitmapAsJpeg(avatar, path);

        // BitmapFactory detects the format from the file's bytes, so the .png name doesn't stop
        // the saved file from decoding; only width and height are compared.
        Bitmap read = BitmapFactory.decodeFile(path);
        assertEquals(120, read.getWidth());
        assertEquals(80, read.getHeight());
    }

    @Test(expected = FileNotFoundException.class)
    public void aPathInAMissingFolderIsReportedNotSaved() throws Exception {
        Bitmap avatar = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        // The "gone" subfolder is never created, so the target's parent directory is missing.
        BitmapUtils.saveBitmapAsJpeg(avatar, new File(dir.getRoot(), "gone/1.png").getPath());
    }
}
