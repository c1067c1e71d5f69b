/*
 * One Robolectric test posts a thread with two uploaded pictures through the app's HTTP helpers
 * and opens it in the thread's web view. It taps the second picture link and checks that the
 * full-screen viewer starts on that picture and shows its place as n/total. It then waits for the
 * bitmap, pages back to the first picture and closes the viewer with a tap. shownPicture reaches
 * into the pager's fragment adapter to find the PhotoView of the current page.
 */
package com.wj.activity.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.bramerel.util.HttpUtil;
import com.bramerel.util.UserSession;
import com.github.chrisbanes.photoview.PhotoView;
import com.wj.activity.web.WebDetailActivity;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.ApiUrls;
import res.R;
import testsupport.AppTest;
import testsupport.Dynamics;
import testsupport.Login;
import testsupport.ThreadPages;
import testsupport.Ui;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest extends AppTest {

    @Test
    public void aThreadsPictureOpensFullScreenAndTheViewerPagesThroughThem() throws Exception {
        consentGiven();
        Login.as("test", "123456");
        LinkedHashMap<String, String> form = new LinkedHashMap<>();
        form.put("subject", "病例图片");
        form.put("message", "术前和术后");
        for (String name : new String[]{"before.png", "after.png"}) {
            String picture = HttpUtil.uploadFile(ApiUrls.forumUploadUrl + "2", RuntimeEnvironment.getApplication(), Dynamics.picture(name));
            // Each upload reply is split on the pipe character and its third field is the
            // attachment id, which the new-thread form names as attachnew[id] to attach that
            // picture.
            form.put("attachnew[" + picture.split("\\|")[2] + "]", "");
        }
        form.put("formhash", UserSession.getFormHash());
        String tid = new JSONObject(HttpUtil.postForm(ApiUrls.newThreadSubmitUrl + "2&topicsubmit=yes", form, RuntimeEnvironment.getApplication()))
                .getJSONObject("Variables").getString("tid");
        WebDetailActivity thread = ThreadPages.open(new Intent(RuntimeEnvironment.getApplication(), WebDetailActivity.class).putExtra("tid", tid));
        WebView web = ThreadPages.webView(thread);
        List<String> pictures = ThreadPages.links(web);
        pictures.removeIf(link -> !link.startsWith("app://pic:"));

        ThreadPages.tap(web, pictures.get(1));
        ImagePagerActivity viewer = Ui.next(thread, ImagePagerActivity.class);
        ViewPager pager = viewer.findViewById(R.id.iv_pager);
        // The viewer opens on index 1 and its label counts from 1, so the second of two pictures
        // reads 2/2.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", Ui.text(viewer, R.id.tv_location));
        PhotoView shown = shownPicture(pager);
        Waits.until(() -> shown.getDrawable() instanceof BitmapDrawable);
        // Once the bitmap is set, the loading view beside the picture must be hidden.
        assertEquals(View.GONE, ((View) shown.getParent()).findViewById(R.id.image_detail_loading).getVisibility());

        pager.setCurrentItem(0);
        assertEquals("1/2", Ui.text(viewer, R.id.tv_location));
        PhotoView first = shownPicture(pager);
        Waits.until(() -> first.getDrawable() instanceof BitmapDrawable);
        // A tap on the picture must finish the viewer.
        first.performClick();
        assertTrue(viewer.isFinishing());
    }

    /** The zoomable picture of the page the pager shows. */
    private static PhotoView shownPicture(ViewPager pager) {
        androidx.fragment.app.FragmentPagerAdapter adapter = (androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter();
        // instantiateItem returns the fragment for the current page, and finishUpdate commits the
        // adapter's pending fragment transaction so the fragment has a view to search.
        androidx.fragment.app.Fragment page = (androidx.fragment.app.Fragment) adapter.instantiateItem(pager, pager.getCurrentItem());
        adapter.finishUpdate(pager);
        return page.getView().findViewById(R.id.image_detail);
    }
}
