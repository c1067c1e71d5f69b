/*
 * Exposes two methods to JavaScript in any WebView this object is added to. One returns the
 * signed-in user's uid, name and avatar as JSON; the other copies text to the system clipboard.
 */
package cn.dorvalio.app.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.webkit.JavascriptInterface
import com.bramerel.util.JsonUtils
import com.bramerel.util.UserSession

class WebViewInterface(private val context: Context) {

    @JavascriptInterface
    fun getUserInfo(): String {
        var userInfo: MutableMap<String, String> = hashMapOf()
        // Without a non-empty auth value, the empty map is serialized instead.
        if (UserSession.getAuth() != null && UserSession.getAuth().isNotEmpty()) {
            userInfo["uid"] = UserSession.getUid()
            userInfo["username"] = UserSession.getName()
            userInfo["avatar"] = UserSession.getUserHeaderUrl()
            userInfo["uid"] = UserSession.getUid()
        }
        return JsonUtils.toJson(userInfo)
    }

    @JavascriptInterface
    fun writeToClipboard(message: String): Boolean {
        // Returns false instead of throwing when the clipboard service cannot be obtained.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            ?: return false
        val clip = ClipData.newPlainText("webview", message)
        clipboard.setPrimaryClip(clip)
        return true
    }
}
