/*
 * Registers a new account through RegisterStep1Activity. The test asks for an SMS code, attaches a
 * certificate photo by going through SelectPictureActivity with a simulated gallery result, fills
 * the form and submits. Success means the screen finishes, the new user is in the session and
 * MainActivity is started. The server profile must also hold the typed real name, mobile and
 * hospital, plus the cer_status value.
 */
package com.wj.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bramerel.util.UserSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.dorvalio.app.activity.main.MainActivity;
import res.R;
import testsupport.AppTest;
import testsupport.Pictures;
import testsupport.TestServer;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class RegisterStep1ActivityTest extends AppTest {

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void registeringWithACertificatePhotoLogsTheNewUserIn() throws Exception {
        // Consent is given before the screen is built, as in the login-based tests.
        consentGiven();
        RegisterStep1Activity screen = Robolectric.buildActivity(RegisterStep1Activity.class).setup().get();
        type(screen, R.id.register_mobile, "13911112222");
        screen.findViewById(R.id.get_captcha).performClick();
        // The code toast is awaited so that the captcha request has completed before the form goes
        // on.
        Waits.until(() -> "验证码获取成功".equals(ShadowToast.getTextOfLatestToast()));

        screen.findViewById(R.id.certificate_layout).performClick();
        ShadowActivity.IntentForResult pickCert = shadowOf(screen).getNextStartedActivityForResult();
        SelectPictureActivity picker = Robolectric.buildActivity(SelectPictureActivity.class, pickCert.intent).setup().get();
        picker.findViewById(R.id.layout_album).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        // Results are handed on by hand, as the framework would: first the gallery photo goes to
        // the picker.
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Pictures.galleryPhoto()));
        // Then the picker's own result code and intent go back to the register screen, matched to
        // the request intent it started.
        shadowOf(screen).receiveResult(pickCert.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        type(screen, R.id.register_username, "newvet");
        type(screen, R.id.register_password, "vetpass1");
        type(screen, R.id.register_password_again, "vetpass1");
        type(screen, R.id.register_realname, "王医生");
        type(screen, R.id.register_hospital, "城东宠物医院");
        ((CheckBox) screen.findViewById(R.id.agreement_checkbox)).setChecked(true);
        screen.findViewById(R.id.register_submit).performClick();

        Waits.until(screen::isFinishing);
        assertEquals("newvet", UserSession.getUsername());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        JSONObject stored = new JSONObject(TestServer.get().actAs("newvet", "module=profile")).getJSONObject("Variables").getJSONObject("space");
        assertEquals("王医生", stored.getString("realname"));
        assertEquals("13911112222", stored.getString("mobile"));
        // The hospital typed on the form is stored on the server as field1.
        assertEquals("城东宠物医院", stored.getString("field1"));
        // cer_status is read with getInt, so the server may send it as a number or as a numeric
        // string.
        assertEquals(2, stored.getInt("cer_status"));
    }
}
