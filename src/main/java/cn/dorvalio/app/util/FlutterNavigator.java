/*
 * Opens a FlutterBoost route by page name, with an argument map, as an opaque page.
 */
package cn.dorvalio.app.util;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;

import java.util.HashMap;
import java.util.Map;

public class FlutterNavigator {
    public static void openPage(String name) {
        // Passes an empty map rather than null as the arguments.
        openPageWithParams(name, new HashMap<>());
    }

    public static void openPageWithParams(String name, Map<String, Object> ext) {
        FlutterBoostRouteOptions request = new FlutterBoostRouteOptions.Builder()
                .pageName(name)
                .arguments(ext)
                .opaque(true)
                .build();
        FlutterBoost.instance().open(request);
    }
}
