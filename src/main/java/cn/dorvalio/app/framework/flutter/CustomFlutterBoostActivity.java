/*
 * Makes sure the Flutter engine and its method channel exist before the FlutterBoost container
 * starts. The engine is built only when the shared AppApplication.methodChannel is still null.
 */
package cn.dorvalio.app.framework.flutter;

import android.os.Bundle;

import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.wj.app.AppApplication;

/**
 * The app's FlutterBoost page container. Before the page's view is set up (FlutterBoostActivity's
 * onCreate sets it as the content view), the Flutter engine is built through
 * CustomFlutterEngineProvider when it is not there yet, so the method channel the Flutter page talks
 * through exists by then.
 */
public class CustomFlutterBoostActivity extends FlutterBoostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A non-null channel means the engine was already built, so it is not built a second time.
        if (AppApplication.methodChannel == null) {
            new CustomFlutterEngineProvider().provideFlutterEngine(this);
        }
        super.onCreate(savedInstanceState);
    }
}
