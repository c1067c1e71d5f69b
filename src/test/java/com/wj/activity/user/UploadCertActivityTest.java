/*
 * Follows a certificate upload through three screens. The upload button starts a picker for a
 * result, and the picker's album option starts a gallery pick for a result. Each result is fed
 * back by hand with receiveResult, innermost first. The test then checks the success toast, the
 * server's cer_status for the user, and the status label on a newly opened profile.
 */
package com.wj.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import res.R;
import testsupport.AppTest;
import testsupport.Login;
import testsupport.Pictures;
import testsupport.Routes;
import testsupport.TestServer;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class UploadCertActivityTest extends AppTest {

    @Test
    public void aPickedCertificateIsUploadedForReview() throws Exception {
        TestServer.get().addUser("uncertified", "pass1234", "uncertified@example.com", "");
        Login.as("uncertified", "pass1234");
        UploadCertActivity screen = Robolectric.buildActivity(UploadCertActivity.class).setup().get();
        screen.findViewById(R.id.btn_upload).performClick();
        // The request intent is kept so the picker's result can later be delivered against the
        // same request.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        SelectPictureActivity picker = Robolectric.buildActivity(SelectPictureActivity.class, pick.intent).setup().get();
        picker.findViewById(R.id.layout_album).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        // The gallery result carries only the photo's URI as its data. The picker must turn it
        // into its own result code and intent, which the next step forwards unchanged to the
        // upload screen.
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Pictures.galleryPhoto()));
        shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Waits.until(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject space = new JSONObject(TestServer.get().actAs("uncertified", "module=profile"))
                .getJSONObject("Variables").getJSONObject("space");
        // Status 2 on the server is the state the profile below must show as "审核中".
        assertEquals(2, space.getInt("cer_status"));
        UserDataActivity profile = Robolectric.buildActivity(UserDataActivity.class, Routes.open("user", "profile")).setup().get();
        TextView cert = profile.findViewById(R.id.cert_status);
        Waits.until(() -> "审核中".equals(cert.getText().toString()));
    }
}
