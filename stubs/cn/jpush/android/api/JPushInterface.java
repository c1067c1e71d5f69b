// Stand-in for JPush (cn.jpush.android), the push service: no network here. The registration id is
// derived from the device (ANDROID_ID and the package name), so it is stable per device and app.
package cn.jpush.android.api;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class JPushInterface {

    // No push service here: nothing to start, and no alias to bind a user's pushes to.
    public static void init(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
    }

    public static void deleteAlias(Context context, int sequence) {
    }

    /**
     * Answers at once with an id made from the device, where JPush gives the server-assigned id,
     * empty until registration succeeds.
     */
    public static String getRegistrationID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = (androidId == null ? "" : androidId) + "/" + context.getPackageName();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(seed.getBytes(StandardCharsets.UTF_8));
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < 10; i++) {
                id.append(String.format("%02x", digest[i]));
            }
            return id.substring(0, 19);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
