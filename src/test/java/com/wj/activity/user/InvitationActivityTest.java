/*
 * Checks that the invitation screen, opened by route for a logged-in user, greets the user by name
 * and draws a QR image. It also checks that the share-all button adds exactly one board share
 * whose web link ends with the register module and the uid that Login.as returned.
 */
package com.wj.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import res.R;
import testsupport.AppTest;
import testsupport.Login;
import testsupport.Routes;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class InvitationActivityTest extends AppTest {

    @Test
    public void theInvitationShowsTheUsersLinkAsAQrCodeAndSharesIt() {
        String uid = Login.as("test", "123456");
        InvitationActivity screen = Robolectric.buildActivity(InvitationActivity.class, Routes.open("user", "invitation")).setup().get();
        TextView text = screen.findViewById(R.id.tv_invite);
        ImageView qr = screen.findViewById(R.id.iv_qr);
        // The QR image is set asynchronously; waiting for its drawable also means the screen has
        // loaded before the greeting text is read.
        Waits.until(() -> qr.getDrawable() != null);
        assertEquals("test 邀请你加入论坛", text.getText().toString());

        // Counting the shares before the click lets the test find the new share as the last entry,
        // whatever earlier tests left in the list.
        int before = ShareAction.getShares().size();
        screen.findViewById(R.id.tv_share_all).performClick();
        List<ShareAction> shares = ShareAction.getShares();
        assertEquals(before + 1, shares.size());
        ShareAction board = shares.get(shares.size() - 1);
        assertTrue(board.isBoard());
        assertTrue(board.getWeb().toUrl().endsWith("module=register&fromuid=" + uid));
    }
}
