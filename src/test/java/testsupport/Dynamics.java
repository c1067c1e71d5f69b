/*
 * Setup helpers for video-circle posts made by other users. Text posts, comments and likes go
 * straight to the stub server as the named user through Accounts.call. Posts with pictures log
 * this app in, upload each file with HttpUtil and submit the form, as the app's post screen would.
 * Every post returns its tid, and a reply without one fails the test.
 */
package testsupport;

import android.content.Context;
import android.util.Base64;

import com.bramerel.util.HttpUtil;
import com.bramerel.util.UserSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

import org.robolectric.RuntimeEnvironment;

import app.net.ApiUrls;
import json.JsonUtil;

/**
 * Video-circle posts ("dynamics") made by other users as setup, with the requests the app's
 * PostTopicalActivity sends, and small pictures such as the album hands over.
 */
public final class Dynamics {
    /**
     * Base64 text that picture() decodes into the bytes of the file it writes.
     */
    private static final String PNG_1X1 =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    private Dynamics() {
    }

    /** A new user (password Accounts.PASSWORD) whose likes, follows, blacklist and upload quota no other test shares. */
    public static String newUser() {
        // Zero coins means no recharge is made, so the user gets only a fresh account.
        return Accounts.withCoins(0);
    }

    /** A small picture file in the app's cache, as a picked album image would be. */
    public static String picture(String name) {
        // The file is written to the cache directory, so reusing a name overwrites the earlier
        // file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(PNG_1X1, Base64.DEFAULT));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file.getAbsolutePath();
    }

    /** The user (from their own app) posts a text dynamic; returns its tid. */
    public static String post(String user, String text) {
        // Posts go to the fid "vod" board, and tid() turns a reply without a tid into an assertion
        // failure.
        return tid(Accounts.call(user, "module=newthread&fid=vod&topicsubmit=yes", "subject", text, "message", text));
    }

    /** The user (from their own app) comments on the dynamic. */
    public static void comment(String user, String tid, String text) {
        Accounts.call(user, "module=sendreply&tid=" + tid + "&replysubmit=yes", "message", text);
    }

    /** The user (from their own app) likes the dynamic. */
    public static void like(String user, String tid) {
        Accounts.call(user, "module=support", "tid", tid);
    }

    /** Logs this app in as the user, who posts a dynamic with the pictures uploaded; returns its tid. */
    public static String postWithPictures(String user, String text, String... pictures) {
        // The upload and the submit use the app's session, so this app must be logged in as the
        // user first.
        Login.as(user, Accounts.PASSWORD);
        Context context = RuntimeEnvironment.getApplication();
        LinkedHashMap<String, String> form = new LinkedHashMap<>();
        form.put("subject", text);
        form.put("message", text);
        for (String picture : pictures) {
            // The third '|'-separated field of the upload reply is the attachment id, which names
            // the attachnew[...] form entry. A reply with fewer fields throws here.
            String reply = HttpUtil.uploadFile(ApiUrls.forumUploadUrl + "vod&simple=1&mobile=no", context, picture);
            form.put("attachnew[" + reply.split("\\|")[2] + "]", "");
        }
        // formhash is added after the attachments and comes from the session made by the login
        // above.
        form.put("formhash", UserSession.getFormHash());
        return tid(HttpUtil.postForm(ApiUrls.newThreadSubmitUrl + "vod&topicsubmit=yes", form, context));
    }

    private static String tid(String reply) {
        String tid = JsonUtil.getString("tid", JsonUtil.parseObject(reply));
        if (tid.isEmpty()) {
            throw new AssertionError("posting failed: " + reply);
        }
        return tid;
    }
}
