/*
 * Passes a Flutter route and its argument map straight to FlutterNavigator.openPageWithParams,
 * adding no checks of its own.
 */
package cn.dorvalio.app.util;

import java.util.Map;

/**
 * Opens a page of the Flutter side by its route, e.g. "/user/dashboard", with its arguments.
 */
public class RouterUtil {

    public static void navigate(String route, Map<String, Object> arguments) {
        FlutterNavigator.openPageWithParams(route, arguments);
    }
}
