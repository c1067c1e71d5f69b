// Stand-in for Umeng share's UMImage (com.umeng.socialize.media): an image given by URL or path.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    /**
     * Stand-in only: the URL or path the image was made from.
     */
    public String getUrl() {
        return url;
    }
}
