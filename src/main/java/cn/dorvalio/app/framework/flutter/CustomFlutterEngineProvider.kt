/*
 * Supplies one shared FlutterEngine to Flutter hosts and builds it the first time it is asked for.
 * Building the engine sets the route "/" and starts the Dart "main" entry point if Dart is not
 * already running. It then stores a MethodChannel on the engine's messenger in
 * AppApplication.methodChannel and calls FlutterEvent.registerMethodHandler. The lazy delegate
 * runs buildEngine only once, so this channel setup happens once per process, and every
 * provideFlutterEngine call returns the same engine.
 */
package cn.dorvalio.app.framework.flutter

import android.content.Context
import cn.dorvalio.app.event.FlutterEvent
import com.elvishew.xlog.XLog
import com.wj.app.AppApplication
import io.flutter.FlutterInjector
import io.flutter.embedding.android.FlutterEngineProvider
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel

/**
 * Custom provider for FlutterEngine that implements lazy initialization.
 * The FlutterEngine is only created when it's first needed.
 */
class CustomFlutterEngineProvider : FlutterEngineProvider {

    /**
     * FlutterEngine is lazily initialized on first access.
     */
    private val engineLazy: FlutterEngine by lazy {
        // Built from the application instance rather than the caller's context, so the engine is
        // not tied to any one screen; the default lazy mode is synchronized, so concurrent first
        // calls still build only one engine.
        buildEngine(AppApplication.instance)
    }

    /**
     * Builds and configures a FlutterEngine instance.
     * This includes setting up the engine's initial route and method channel.
     *
     * @param context The application context.
     * @return The configured FlutterEngine instance.
     */
    private fun buildEngine(context: Context): FlutterEngine {
        val engine = FlutterEngine(context)  // Create Flutter Engine with the application context

        XLog.d("CustomFlutterEngineProvider: Creating new FlutterEngine, isExecutingDart: ${engine.dartExecutor.isExecutingDart}")

        // A new engine is normally not running Dart yet; this guard keeps a second entry point
        // from starting on an engine that already runs one.
        if (!engine.dartExecutor.isExecutingDart) {
            // The initial route has to be set before the entry point runs so that Dart can read it
            // at startup.
            engine.navigationChannel.setInitialRoute("/")  // Start the initial route
            // Run the Dart entry point
            engine.dartExecutor.executeDartEntrypoint(
                DartExecutor.DartEntrypoint(
                    FlutterInjector.instance().flutterLoader().findAppBundlePath(), "main"
                )
            )

            XLog.d("CustomFlutterEngineProvider: FlutterEngine prewarmed, isExecutingDart: ${engine.dartExecutor.isExecutingDart}")
        }

        // Setup/register method channels
        AppApplication.methodChannel =
            MethodChannel(engine.dartExecutor.binaryMessenger, "cn.dorvalio.platform_channel/method")

        FlutterEvent.registerMethodHandler()

        return engine
    }

    /**
     * Provides the FlutterEngine instance.
     *
     * @param context The context associated with this engine.
     * @return The FlutterEngine instance, which will be initialized lazily.
     */
    override fun provideFlutterEngine(context: Context): FlutterEngine? {
        // The context argument is ignored; every call returns the same engine.
        return engineLazy
    }
}
