/*
 * Provides Universal Image Loader DisplayImageOptions for each kind of picture. networkBuilder is
 * the base for server pictures. The common sets are built lazily by synchronized getters and then
 * reused. Rounded sets that take a context are built fresh on each call, because their radius in
 * pixels depends on the screen density. Many getters are aliases that return the same shared
 * object.
 */
package com.bramerel.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import res.R;

/**
 * The image loader's display options for each kind of picture the app shows. Network pictures are
 * cached in memory and on disk and show a placeholder while loading, when missing and on failure;
 * local files are not copied to the disk cache. The shared option sets are built once.
 */
public class ImageOptionsUtil {

    private static DisplayImageOptions defaultOptions;
    private static DisplayImageOptions avatarOptions;
    private static DisplayImageOptions imageOptions;
    private static DisplayImageOptions localOptions;
    private static DisplayImageOptions emotionOptions;
    private static DisplayImageOptions captchaOptions;

    /**
     * Returns the Builder unbuilt so callers can change the displayer or scale type before build.
     * RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
     */
    private static DisplayImageOptions.Builder networkBuilder(int placeholder) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    private static int dpToPx(Context context, float dp) {
        // Uses the same rounding as ConfigUtil.dip2px: 5dp at density 2.75 is 13.75, plus 0.5,
        // which the cast cuts to 14.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Thumbnails and list pictures from the server, with the picture placeholder. */
    public static synchronized DisplayImageOptions getDefaultOptions() {
        // synchronized makes the null check and the build one step, so only one instance is ever
        // stored.
        if (defaultOptions == null) {
            defaultOptions = networkBuilder(R.drawable.default_image).build();
        }
        return defaultOptions;
    }

    public static DisplayImageOptions defaultOptions() {
        return getDefaultOptions();
    }

    public static DisplayImageOptions getDisplayOptions() {
        return getDefaultOptions();
    }

    public static DisplayImageOptions getThumbOptions() {
        return getDefaultOptions();
    }

    public static DisplayImageOptions getHouseOptions() {
        return getDefaultOptions();
    }

    public static DisplayImageOptions getActivityThumbOptions() {
        return getDefaultOptions();
    }

    public static DisplayImageOptions getOrderThumbOptions() {
        return getDefaultOptions();
    }

    public static DisplayImageOptions getDynamicThumbOptions() {
        return getDefaultOptions();
    }

    /** Pictures inside a thread, which fade in as they arrive. */
    public static DisplayImageOptions getPostImageOptions() {
        // Built anew on each call. IN_SAMPLE_INT decodes the picture subsampled by a whole-number
        // factor instead of scaling it to the view's exact size, and each picture fades in over
        // 200 ms.
        return networkBuilder(R.drawable.default_image)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new FadeInBitmapDisplayer(200))
                .build();
    }

    /** Round user avatars, with the avatar placeholder. */
    public static synchronized DisplayImageOptions getAvatarOptions() {
        if (avatarOptions == null) {
            // A radius of 1000px is larger than half of any normal avatar, so the corners meet and
            // a square avatar is drawn as a circle.
            avatarOptions = networkBuilder(R.drawable.default_avatar)
                    .displayer(new RoundedBitmapDisplayer(1000))
                    .build();
        }
        return avatarOptions;
    }

    /**
     * context is ignored; this returns the shared round set.
     */
    public static DisplayImageOptions getAvatarOptions(Context context) {
        return getAvatarOptions();
    }

    public static DisplayImageOptions avatarOptions() {
        return getAvatarOptions();
    }

    /** Avatars in the message lists. */
    public static DisplayImageOptions getOptions(Context context) {
        // Corners of 9dp, converted to pixels at this context's density.
        return getRoundedOptions(9f, context);
    }

    /** Avatars with corners of radiusDp, with the avatar placeholder. */
    public static DisplayImageOptions getRoundedOptions(float radiusDp, Context context) {
        // Not cached: every call builds a new options object.
        return networkBuilder(R.drawable.default_avatar)
                .displayer(new RoundedBitmapDisplayer(dpToPx(context, radiusDp)))
                .build();
    }

    public static DisplayImageOptions roundedOptions(float radiusDp, Context context) {
        return getRoundedOptions(radiusDp, context);
    }

    public static DisplayImageOptions createOptions(float radiusDp, Context context) {
        return getRoundedOptions(radiusDp, context);
    }

    /** Topic cards: pictures with 5dp corners. */
    public static DisplayImageOptions cardOptions(Context context) {
        return networkBuilder(R.drawable.default_image)
                .displayer(new RoundedBitmapDisplayer(dpToPx(context, 5f)))
                .build();
    }

    /** Large single pictures (dialogs, chat images): decoded at a reduced size, no placeholder. */
    public static synchronized DisplayImageOptions getImageOptions() {
        if (imageOptions == null) {
            // resetViewBeforeLoading clears the view first, so a reused view does not show its
            // previous picture while the new one loads.
            imageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return imageOptions;
    }

    /** Chat pictures: like getImageOptions, with 5dp corners. */
    public static DisplayImageOptions getImageOptions(Context context) {
        // cloneFrom copies the shared set into a new builder, so the placeholders and corners set
        // here leave the shared object unchanged.
        return new DisplayImageOptions.Builder()
                .cloneFrom(getImageOptions())
                .showImageOnLoading(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image)
                .displayer(new RoundedBitmapDisplayer(dpToPx(context, 5f)))
                .build();
    }

    /** Files on the device: memory cache only, reset before loading, sampled down. */
    public static synchronized DisplayImageOptions getLocalOptions() {
        if (localOptions == null) {
            localOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .considerExifParams(true)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return localOptions;
    }

    /** The picture picker's grid of device files. */
    public static DisplayImageOptions getGalleryOptions() {
        // Switches the scale type to EXACTLY for the grid cells and keeps the memory-only caching
        // from getLocalOptions.
        return new DisplayImageOptions.Builder()
                .cloneFrom(getLocalOptions())
                .showImageOnLoading(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    /** Emotion icons stored on the device: kept in memory, drawn as they are. */
    public static synchronized DisplayImageOptions getEmotionOptions() {
        if (emotionOptions == null) {
            // NONE decodes the icons without any scaling, so each is drawn at its stored size.
            emotionOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .imageScaleType(ImageScaleType.NONE)
                    .build();
        }
        return emotionOptions;
    }

    /** Captcha images: never cached, since each request draws a new code. */
    public static synchronized DisplayImageOptions getCaptchaOptions() {
        if (captchaOptions == null) {
            // With both caches off, every display fetches the image again. resetViewBeforeLoading
            // blanks the old code while the new one loads.
            captchaOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .resetViewBeforeLoading(true)
                    .build();
        }
        return captchaOptions;
    }
}
