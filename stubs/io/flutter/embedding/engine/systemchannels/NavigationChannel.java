// Stand-in for the Flutter engine's NavigationChannel: keeps the initial route it is given.
package io.flutter.embedding.engine.systemchannels;

public class NavigationChannel {

    private String initialRoute;

    /**
     * Only stored here; the real channel sends the route to Dart.
     */
    public void setInitialRoute(String initialRoute) {
        this.initialRoute = initialRoute;
    }
}
