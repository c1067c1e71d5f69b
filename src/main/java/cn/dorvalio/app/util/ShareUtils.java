package cn.dorvalio.app.util;

import android.app.Activity;
import android.webkit.WebView;

import app.net.ApiUrls;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.wj.app.AppApplication;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ShareUtils {
    /**
     * 打开分享板
     *
     * @param activity 上下文
     * @param web      分享数据
     * @param listener 监听
     */
    public static void openShareBoard(Activity activity, UMWeb web, ShareBoardlistener listener) {
        // The board offers only these six platforms, in this order; listener receives the board
        // click.
        new ShareAction(activity)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE,
                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                .setShareboardclickCallback(listener)
                .open();
    }

    /**
     * 根据当前页面数据组装分享数据
     *
     * @param webView        当前 Web 控件
     * @param iconUrl       图标地址
     * @param title         标题，为空自动根据 webView 获取
     * @param url           网页地址，为空自动根据 webView 获取
     * @return 分享的数据
     */
    public static UMWeb createWebMediaFromView(WebView webView, List<String> iconUrl, String title,
                                               String url) {
        // 网页
        if (StringUtils.isBlank(url) && webView != null) {
            // Falls back to the page's current URL only when webView is present; otherwise url
            // stays as passed.
            url = webView.getUrl();
        }
        // 标题
        if (StringUtils.isBlank(title) && webView != null) {
            // Same fallback for the title, using the page's current title.
            title = webView.getTitle();
        }
        // The title is used for both title and description.
        return createWebMedia(url, title, title, iconUrl);
    }

    /**
     * 组装分享数据
     *
     * @param url           网页
     * @param title         标题
     * @param description   描述
     * @param iconUrls      图标地址
     * @return 分享的数据
     */
    public static UMWeb createWebMedia(String url, String title, String description,
                                       List<String> iconUrls) {
        // 网页
        UMWeb mWebMedia = new UMWeb(url);
        // 标题
        if (StringUtils.isNotBlank(title)) {
            mWebMedia.setTitle(title);
        }
        // 图标
        String icon;
        // Without icons, a default icon on baseUrl is used. Otherwise only the first entry counts:
        // kept if it is already an HTTP URL, else resolved against baseUrl.
        if (iconUrls == null || iconUrls.isEmpty()) {
            icon = HttpUrlChecker.toFullUrl(ApiUrls.baseUrl, "/app/ic.png");
        } else {
            if (HttpUrlChecker.isHttpUrl(iconUrls.get(0))) {
                icon = iconUrls.get(0);
            } else {
                icon = HttpUrlChecker.toFullUrl(ApiUrls.baseUrl, iconUrls.get(0));
            }
        }
        mWebMedia.setThumb(new UMImage(AppApplication.appContext, icon));
        // 描述
        mWebMedia.setDescription(description);
        return mWebMedia;
    }
}
