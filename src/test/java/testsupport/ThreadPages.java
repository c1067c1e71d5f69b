/*
 * Plays the browser for WebDetailActivity's WebView. It fetches the URL the app last loaded over
 * HTTP with the WebView's cookies and pulls the page's var lines into a Page kept per WebView. It
 * then calls the app's onPageFinished and feeds page data to the app's JavaScript interfaces by
 * reflection. open() binds the session service before the screen is built, and every other call
 * reads the Page that load() stored, so load() must have run for that WebView first.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.wj.aidl.ProcessService;
import com.wj.activity.web.WebDetailActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The thread page in WebDetailActivity's WebView. Robolectric's WebView loads nothing and runs no
 * script, so this plays the browser: it fetches the page the app asked for from the stub server
 * with the cookies the app gave the WebView, tells the app's WebViewClient the page finished, and
 * runs the page's own script functions (androidGetInfo, androidActivityInfo, its copy links) as the
 * page defines them, calling the app's JavaScript interfaces ("app", "NativeAndroid") with the JSON
 * the script passes.
 */
public final class ThreadPages {
    /**
     * Matches a whole line of the form var name = value; (MULTILINE makes ^ and $ line bounds):
     * "var threadInfo = {\"tid\":\"7\"};" yields threadInfo and {"tid":"7"}. A value spread over
     * several lines is not captured.
     */
    private static final Pattern VAR = Pattern.compile("^var (\\w+) = (.*);$", Pattern.MULTILINE);
    private static final Pattern HREF = Pattern.compile("href=\"([^\"]*)\"");
    /**
     * One Page per WebView; each load() replaces the entry.
     */
    private static final Map<WebView, Page> pages = new HashMap<>();

    /**
     * What load() read from one page. threadInfo is changed in place when a like succeeds, so
     * later getInfo calls report the new state.
     */
    private static final class Page {
        String url;
        String html;
        JSONObject threadInfo;
        JSONObject userInfos;
        /**
         * activityInfo and signupFields stay raw text and go to the app unparsed.
         */
        String activityInfo;
        String signupFields;
    }

    private ThreadPages() {
    }

    /**
     * Opens WebDetailActivity with the intent, bound to the app's ProcessService as the system
     * binds it, and loads the page it asks for.
     */
    public static WebDetailActivity open(Intent intent) {
        // Must come before the screen is built, so that the screen's bind finds the registered
        // service.
        bindSession();
        WebDetailActivity screen = Robolectric.buildActivity(WebDetailActivity.class, intent).setup().get();
        WebView web = webView(screen);
        // The screen loads its URL after setup. String.valueOf turns a missing URL into "null", so
        // the wait holds only once an http(s) URL is recorded.
        Waits.until(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("http"));
        load(web);
        return screen;
    }

    /** The system binds the web screens (BaseWebActivity) to the app's ProcessService, which hands them the session. */
    public static void bindSession() {
        ProcessService service = Robolectric.buildService(ProcessService.class).create().get();
        // Any bindService for this component then receives this service's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ProcessService.class), service.onBind(null));
    }

    public static WebView webView(Activity screen) {
        return find(screen.getWindow().getDecorView());
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Loads the http page the app asked the web view for last, then does what a finished load does:
     * the app's onPageFinished, which asks for the page's androidGetInfo() and androidActivityInfo(),
     * and the page's own start-up script (it shows NativeAndroid.getUserInfo()'s user).
     */
    public static String load(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        Page page = new Page();
        page.url = url;
        // A status of 400 or above makes getInputStream throw, which http wraps in
        // IllegalStateException.
        page.html = http("GET", url, null);
        Matcher m = VAR.matcher(page.html);
        Map<String, String> vars = new HashMap<>();
        while (m.find()) {
            vars.put(m.group(1), m.group(2));
        }
        // Missing vars fall back to an empty object, the text "null" or an empty array, so a page
        // without them still loads.
        page.threadInfo = json(vars.getOrDefault("threadInfo", "{}"));
        page.userInfos = json(vars.getOrDefault("userInfos", "{}"));
        page.activityInfo = vars.getOrDefault("activityInfo", "null");
        page.signupFields = vars.getOrDefault("signupFields", "[]");
        // Stored before the calls below, because they read it back from pages.
        pages.put(web, page);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        androidGetInfo(web, null);
        androidActivityInfo(web);
        // Runs what the bridge calls posted to the main thread before the html is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return page.html;
    }

    /** The html of the page shown. */
    public static String html(WebView web) {
        return pages.get(web).html;
    }

    /** What the page's start-up script shows as the signed-in user (from NativeAndroid.getUserInfo()). */
    public static String shownUser(WebView web) {
        JSONObject me = json((String) call(web, "NativeAndroid", "getUserInfo"));
        // username is read with optString, so a missing key counts as no user.
        return me.optString("username").isEmpty() ? "未登录" : "当前用户：" + me.optString("username");
    }

    /** The links of the page, in page order. */
    public static List<String> links(WebView web) {
        List<String> links = new ArrayList<>();
        Matcher m = HREF.matcher(html(web));
        while (m.find()) {
            // Attribute values are HTML-escaped, so &amp; is turned back into & before a link is
            // compared or tapped.
            links.add(m.group(1).replace("&amp;", "&"));
        }
        return links;
    }

    /** The first link of the page that starts with prefix. */
    public static String link(WebView web, String prefix) {
        for (String link : links(web)) {
            if (link.startsWith(prefix)) {
                return link;
            }
        }
        throw new AssertionError("no link " + prefix + " in " + links(web));
    }

    /** A tap on a link of the page: the web view offers it to the app's WebViewClient. */
    public static boolean tap(WebView web, String href) {
        // Returns true when the app's client handles the link itself.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href);
    }

    /** A tap on a post's 复制 link: the page copies the post's text with navigator.clipboard.writeText, which the app redirected to NativeAndroid.writeToClipboard. */
    public static void copy(WebView web, String text) {
        // Only a link whose data-text attribute holds exactly this text counts; the text is not
        // escaped for the check.
        if (!html(web).contains("data-text=\"" + text + "\"")) {
            throw new AssertionError("no copy link for " + text);
        }
        call(web, "NativeAndroid", "writeToClipboard", text);
    }

    /** Runs the javascript: URL the app handed the web view last, as the page's script defines it. */
    public static void runScript(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        if (url.startsWith("javascript:androidGetInfo(")) {
            // Strips the prefix and the final ")":
            // "javascript:androidGetInfo({\"action\":\"doSupport\"})" gives
            // {"action":"doSupport"}, and "javascript:androidGetInfo()" gives an empty argument,
            // which is treated as null.
            String arg = url.substring("javascript:androidGetInfo(".length(), url.length() - 1);
            androidGetInfo(web, arg.isEmpty() ? null : json(arg));
        } else if (url.equals("javascript:androidActivityInfo()")) {
            androidActivityInfo(web);
        } else {
            throw new AssertionError("the page has no script for " + url);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void androidGetInfo(WebView web, JSONObject arg) {
        Page page = pages.get(web);
        try {
            // Works on a copy, so removing threadpay and myalert and adding action leave the
            // stored threadInfo unchanged.
            JSONObject info = new JSONObject(page.threadInfo.toString());
            String action = arg == null ? "" : arg.optString("action");
            if ("appendReply".equals(action)) {
                // appendReply reloads the same URL and re-runs the whole finished-load sequence
                // instead of answering getInfo.
                load(web, page.url);
                return;
            }
            if (!action.isEmpty()) {
                info.remove("threadpay");
                info.remove("myalert");
                info.put("action", action);
            }
            if ("doSupport".equals(action)) {
                // A like toggles: an issupport of "1" means liked, so the request removes the
                // like; any other value adds one.
                boolean liked = "1".equals(page.threadInfo.optString("issupport"));
                // For ".../index.php?module=thread&tid=7" the base is everything before index.php,
                // and a liked post is sent to base + "index.php?module=support&op=delete" with the
                // body tid=7; the URL must contain index.php.
                String base = page.url.substring(0, page.url.indexOf("index.php"));
                JSONObject reply = json(http("POST", base + "index.php?module=support" + (liked ? "&op=delete" : ""),
                        "tid=" + page.threadInfo.optString("tid")));
                if ("ok".equals(reply.optString("status"))) {
                    // Only an "ok" status changes state, both in the stored record and in the info
                    // sent now, so a second doSupport undoes the first.
                    page.threadInfo.put("issupport", liked ? "-1" : "1");
                    info.put("issupport", liked ? "-1" : "1");
                }
            }
            // The pid in param picks the poster; an unknown pid falls back to the first entry of
            // userInfos, which must then hold at least one.
            if ("userInfo".equals(action) && arg.has("param")) {
                JSONObject user = page.userInfos.optJSONObject(arg.getJSONObject("param").optString("pid"));
                info.put("userInfo", user != null ? user : page.userInfos.getJSONObject(page.userInfos.keys().next()));
            }
            call(web, "app", "getInfo", info.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void load(WebView web, String url) {
        // loadUrl records the URL as the last loaded one, which load(web) then reads.
        web.loadUrl(url);
        load(web);
    }

    private static void androidActivityInfo(WebView web) {
        Page page = pages.get(web);
        // getActivityInfo is called only when the page declared an activityInfo other than null.
        if (!"null".equals(page.activityInfo)) {
            call(web, "app", "getActivityInfo", page.activityInfo, page.signupFields);
        }
    }

    /**
     * Picks the first public method with the given name and argument count, passing every argument
     * as a String. Reflection errors, including a name with no registered interface, become
     * IllegalStateException, and no matching method is an AssertionError.
     */
    private static Object call(WebView web, String name, String method, String... args) {
        Object bridge = shadowOf(web).getJavascriptInterface(name);
        try {
            for (Method m : bridge.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(bridge, (Object[]) args);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new AssertionError(name + "." + method + " is not on the page's bridge");
    }

    private static String http(String method, String url, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            // Sends the cookies the app set in CookieManager for this URL, so the server sees the
            // app's session.
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null) {
                c.setRequestProperty("Cookie", cookie);
            }
            // A form turns the request into a urlencoded body written as UTF-8; the form must
            // already be encoded, e.g. "tid=7".
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    body.write(buf, 0, n);
                }
                // The whole body is read before it is decoded as UTF-8, so multi-byte characters
                // split across reads stay intact.
                return body.toString("UTF-8");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Parse failures carry the offending text as their message.
     */
    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new IllegalStateException(text, e);
        }
    }
}
