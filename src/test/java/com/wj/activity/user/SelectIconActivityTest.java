/*
 * Follows an avatar change from the profile screen. Tapping the avatar row starts
 * SelectIconActivity, and the album option asks for a gallery pick. The result with a test photo
 * makes the screen start a crop, and UCropActivity's result is fed back. The test then waits for
 * the screen to finish, checks the upload toast, and reads the profile from the server to confirm
 * the avatar field is not empty.
 */
package com.wj.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.yalantis.ucrop.UCropActivity;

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
public class SelectIconActivityTest extends AppTest {

    @Test
    public void aGalleryPhotoIsCroppedAndUploadedAsTheAvatar() throws Exception {
        // A fresh account with no phone is created so that the avatar check reads only this
        // account's profile.
        TestServer.get().addUser("avatarless", "pass1234", "avatarless@example.com", "");
        Login.as("avatarless", "pass1234");
        UserDataActivity profile = Robolectric.buildActivity(UserDataActivity.class, Routes.open("user", "profile")).setup().get();
        profile.findViewById(R.id.avatar_layout).performClick();
        SelectIconActivity screen = Robolectric.buildActivity(SelectIconActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();

        screen.findViewById(R.id.choose_album).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Pictures.galleryPhoto()));
        // The crop request is started only after the gallery result arrives, so it is read as the
        // next started-for-result intent after that.
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // UCropActivity is built with the crop intent, and its result code and intent are handed
        // straight back without any interaction on the cropper.
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        Waits.until(screen::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        JSONObject space = new JSONObject(TestServer.get().actAs("avatarless", "module=profile"))
                .getJSONObject("Variables").getJSONObject("space");
        assertFalse(space.getString("avatar").isEmpty());
    }
}
