/*
 * Robolectric tests for WelcomeActivity's consent dialog when the app starts from the launcher.
 * launch builds the screen. Each test then clicks a button in the latest dialog: agreeing must
 * start MainActivity, which is then built to prove it sets up, and declining must finish the
 * welcome screen.
 */
package com.wj.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.dorvalio.app.activity.main.MainActivity;
import res.R;
import testsupport.AppTest;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends AppTest {

    private static ActivityController<WelcomeActivity> launch() {
        // A MAIN/LAUNCHER intent makes the screen start as it would from the home screen.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
    }

    @Test
    public void acceptingTheTermsLeadsToTheMainScreen() {
        WelcomeActivity welcome = launch().get();
        // Relies on the consent dialog being the most recent dialog shown during setup.
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.agree_button).performClick();

        // The start may be posted after the click, so the test peeks without consuming and then
        // takes the intent on the next line.
        Waits.until(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building MainActivity from the captured intent fails the test if that screen throws
        // during setup.
        Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    @Test
    public void decliningTheTermsClosesTheApp() {
        WelcomeActivity welcome = launch().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.disagree_button).performClick();
        assertTrue(welcome.isFinishing());
    }
}
