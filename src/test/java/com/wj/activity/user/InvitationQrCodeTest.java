/*
 * Reads the invitation QR bitmap back with the ZXing QRCodeReader. The decoded text is compared
 * with the full register link, built from ApiUrls.baseUrl and the uid that Login.as returns for
 * the logged-in user.
 */
package com.wj.activity.user;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiUrls;
import res.R;
import testsupport.AppTest;
import testsupport.Login;
import testsupport.Routes;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class InvitationQrCodeTest extends AppTest {

    @Test
    public void theInvitationsQrCodeScansAsTheUsersInviteLink() throws Exception {
        String uid = Login.as("test", "123456");
        InvitationActivity screen = Robolectric.buildActivity(InvitationActivity.class, Routes.open("user", "invitation")).setup().get();
        ImageView qr = screen.findViewById(R.id.iv_qr);
        // Waits for a BitmapDrawable specifically, since only that type gives the Bitmap that the
        // next line casts to.
        Waits.until(() -> qr.getDrawable() instanceof BitmapDrawable);

        Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // getPixels fills the array row by row with a stride equal to the width, which is the
        // packed ARGB layout that RGBLuminanceSource takes. HybridBinarizer then turns it into
        // black and white for the reader.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String scanned = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The whole decoded string must match, so a different host, path or uid in the QR fails,
        // not just a different suffix.
        assertEquals(ApiUrls.baseUrl + "/api/mobile/index.php?module=register&fromuid=" + uid, scanned);
    }
}
