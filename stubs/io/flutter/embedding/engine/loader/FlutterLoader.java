// Stand-in for the Flutter engine's FlutterLoader: there is no compiled Dart bundle here; it names the
// path a Flutter app's bundle has in its APK.
package io.flutter.embedding.engine.loader;

public class FlutterLoader {

    /**
     * Fixed value here, not read from the app's manifest metadata.
     */
    public String findAppBundlePath() {
        return "flutter_assets";
    }
}
