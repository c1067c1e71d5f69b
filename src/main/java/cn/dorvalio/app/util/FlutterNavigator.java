package cn.dorvalio.app.util;

import com.idlefish.flutterboost.c_2;
import com.idlefish.flutterboost.u_2;

import java.util.HashMap;
import java.util.Map;

public class FlutterNavigator {
    public static void openPage(String name) {
        // Passes a fresh empty map, never null, so callers without parameters share the same path.
        openPageWithParams(name, new HashMap<>());
    }

    public static void openPageWithParams(String name, Map<String, Object> ext) {
        u_2 request = new u_2.b_2()
                .i(name)
                .f(ext)
                .h(true)
                .g();
        c_2.l().n(request);
    }
}
