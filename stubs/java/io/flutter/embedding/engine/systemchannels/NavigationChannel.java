// Stand-in for the Flutter engine's navigation channel (io.flutter): counts the routes the app
// asks the Dart side to pop.
package io.flutter.embedding.engine.systemchannels;

public class NavigationChannel {

    private int poppedRoutes;

    public synchronized void popRoute() {
        poppedRoutes++;
    }

    /** For the Dart side (tests): how many times popRoute was called. */
    public synchronized int poppedRoutes() {
        return poppedRoutes;
    }
}
