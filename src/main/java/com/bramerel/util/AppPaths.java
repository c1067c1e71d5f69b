/*
 * A static holder. The final folder paths are computed once from the shared-storage root. The
 * mutable credit fields start empty, are overwritten in place when settings load, and are then
 * read by other screens. Nothing here creates folders or synchronises access.
 */
package com.bramerel.util;

import android.os.Environment;

import com.wj.bean.ExchangeCreditBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's folders on shared storage, and the credit settings shared between screens.
 * CheckResourceService fills the credit fields from the cached "setting" object.
 */
public class AppPaths {

    /** The app's root folder on shared storage; ads, emotions and pictures live below it. */
    public static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "dorvalio";
    /** The same folder as rootDir. */
    public static final String rootPath = rootDir;
    /** Photos taken with the camera app. */
    public static final String photoDir = rootDir + File.separator + "photo";
    public static final String PHOTO_DIR = photoDir;
    /** Local copies of picked images, such as the avatar before cropping. */
    public static final String imageDir = rootDir + File.separator + "image";
    /** Photos taken for the avatar. */
    public static final String cameraDir = rootDir + File.separator + "camera";

    // Credit settings read from the cached "setting" object.
    /** "ratio": credits per yuan. */
    public static int creditRatio;
    /** "ec_maxcredits" / "ec_mincredits": bounds of one recharge, in credits. */
    public static int maxCredits;
    public static int minCredits;
    /** "creditstrans": id of the credit used for payments, and its title. */
    public static String creditsTrans = "";
    /**
     * creditsTrans, toCredits and fromCredits start as "", while creditsTransTitle and
     * accountBalance start as null.
     */
    public static String creditsTransTitle;
    /** exchange "tocredits" / "fromcredits": ids of the default exchange pair, and their beans. */
    public static String toCredits = "";
    public static String fromCredits = "";
    /**
     * Both start as empty beans rather than null, so they can be read before settings load.
     */
    public static ExchangeCreditBean toCreditBean = new ExchangeCreditBean();
    public static ExchangeCreditBean fromCreditBean = new ExchangeCreditBean();
    /** fromCreditBean's ratio over toCreditBean's ratio. */
    public static double exchangeRatio;
    /**
     * The three lists are final, so they are refilled with clear and add rather than replaced.
     * They are shared between screens without synchronisation.
     */
    public static final List<ExchangeCreditBean> exchangeInCredits = new ArrayList<ExchangeCreditBean>();
    public static final List<ExchangeCreditBean> exchangeOutCredits = new ArrayList<ExchangeCreditBean>();
    public static final List<ExchangeCreditBean> allCredits = new ArrayList<ExchangeCreditBean>();

    /** Balance last read from the server ("account"). */
    public static String accountBalance;
}
