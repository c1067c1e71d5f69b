/*
 * A Robolectric test of board ordering across two screens. A long press on a community board opens
 * CommPlateActivity. There the test drags the first cell of DragGridComm onto the third with
 * synthetic touch events, and confirming must reorder the community grid to match. touch sends one
 * MotionEvent of the given action at the centre of a child view, so DOWN, MOVE and UP can be aimed
 * at particular cells.
 */
package com.wj.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.wj.activity.common.TabFragmentContainerActivity;
import com.wj.customview.DragGridComm;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import res.R;
import testsupport.AppTest;
import testsupport.Community;
import testsupport.Screens;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class CommPlateActivityTest extends AppTest {

    private static void touch(View view, int action, View at) {
        // The centre is computed in the parent's coordinates, for example left 0 and width 200
        // give x 100.
        float x = at.getLeft() + at.getWidth() / 2f;
        float y = at.getTop() + at.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment and meta state is 0, which is enough for
        // the grid's touch handling.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled only after dispatch has finished with it.
        event.recycle();
    }

    @Test
    public void boardsDraggedIntoANewOrderAreKeptAndTheCommunityGridFollows() {
        consentGiven();
        TabFragmentContainerActivity community = Community.open();
        List<String> before = Community.boards(community);
        Community.board(community, before.get(0)).performLongClick();
        Intent intent = shadowOf(community).getNextStartedActivity();
        assertEquals(CommPlateActivity.class.getName(), intent.getComponent().getClassName());

        CommPlateActivity plate = Robolectric.buildActivity(CommPlateActivity.class, intent).setup().get();
        assertEquals("板块定制", plate.titleView.getText().toString());
        DragGridComm grid = plate.findViewById(R.id.userGridView);
        Waits.until(() -> grid.getChildCount() >= 3);
        // Before the drag, the first cell must show the board that was first on the community
        // screen.
        assertEquals(before.get(0), Screens.visibleTexts(grid.getChildAt(0)).get(0));

        View first = grid.getChildAt(0);
        View third = grid.getChildAt(2);
        // The order matters: DOWN records the start point, the long-click listener is called
        // directly to begin the drag, then MOVE and UP over the third cell drop it there.
        touch(grid, MotionEvent.ACTION_DOWN, first);
        grid.getOnItemLongClickListener().onItemLongClick(grid, first, 0, 0);
        touch(grid, MotionEvent.ACTION_MOVE, third);
        touch(grid, MotionEvent.ACTION_UP, third);
        plate.findViewById(R.id.confirm_post).performClick();
        assertTrue(plate.isFinishing());

        // Dropping the first of [A, B, C] on the third slot gives [B, C, A], so the old first
        // board is expected at index 2 and the old second at index 0.
        Waits.until(() -> Community.boards(community).size() > 2 && Community.boards(community).get(2).equals(before.get(0)));
        assertEquals(before.get(1), Community.boards(community).get(0));
    }
}
