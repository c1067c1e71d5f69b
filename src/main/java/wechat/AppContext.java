/*
 * Holds one WeChat IWXAPI for the whole process in INSTANCE. The first getIwxapi call reads the
 * app id from application meta-data, creates the API, and registers the id; later calls return the
 * same handle. synchronized keeps two threads from creating it twice.
 */
package wechat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wj.app.AppApplication;

/**
 * The app's one WeChat API handle, registered with the app id from the manifest's "WX_APP_ID"
 * meta-data. Created on first use.
 */
public class AppContext {

    public static final AppContext INSTANCE = new AppContext();

    private IWXAPI iwxapi;

    private AppContext() {
    }

    public synchronized IWXAPI getIwxapi() {
        if (iwxapi == null) {
            // AppApplication.appContext must already be set before the first call.
            Context context = AppApplication.appContext;
            String appId = readAppId(context);
            iwxapi = WXAPIFactory.createWXAPI(context, appId, true);
            iwxapi.registerApp(appId);
        }
        return iwxapi;
    }

    private static String readAppId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get("WX_APP_ID");
                if (value != null) {
                    // String.valueOf is used because a purely numeric meta-data value comes back
                    // from the Bundle as a number, not a String.
                    return String.valueOf(value);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A missing key gives an empty id. Because the handle is cached, later calls do not read
        // the meta-data again.
        return "";
    }
}
