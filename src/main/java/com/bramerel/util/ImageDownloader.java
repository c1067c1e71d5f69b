/*
 * Downloads an image over HTTP with the Apache client and decodes the body into a Drawable,
 * returning null on any failure.
 */
package com.bramerel.util;

import android.graphics.drawable.Drawable;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 图片下载类
 *
 */
public class ImageDownloader {


    /**
     * Blocks until the download ends; on the Android main thread the network call throws, which is
     * caught and gives null.
     */
    public static Drawable loadDrawable(String imageUrl) {
        Drawable drawable = null;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            // Sets only the connection timeout, 15000 ms; reading the body has no limit set here.
            httpClient.getParams().setParameter("http.connection.timeout", 15000);

            HttpGet request = new HttpGet(imageUrl);
            HttpResponse response = httpClient.execute(request);
            Log.i("rr", "response="  + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                // Any status other than 200 is thrown and caught below, so the caller just sees
                // null.
                throw new Exception("请求码为：="  + response);
            }

            HttpEntity httpEntity = response.getEntity();
            Log.i("rr", "----图片下载---") ;
            drawable = Drawable.createFromStream(httpEntity.getContent(), "src");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

}
