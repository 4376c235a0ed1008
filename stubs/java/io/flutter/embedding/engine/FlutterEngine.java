// Stand-in for the Flutter engine (io.flutter): holds the messenger, the platform views and the
// navigation channel that the Dart side (played by tests) talks to.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;
import io.flutter.plugin.platform.PlatformViewsController;

public class FlutterEngine {

    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewsController platformViewsController = new PlatformViewsController();
    private final NavigationChannel navigationChannel = new NavigationChannel();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    public NavigationChannel getNavigationChannel() {
        return navigationChannel;
    }
}
