// Stand-in for Flutter's platform views controller (io.flutter): holds the registry; createView(...)
// is the Dart side asking for a view of a registered type.
package io.flutter.plugin.platform;

import android.content.Context;

public class PlatformViewsController {

    private final PlatformViewRegistry registry = new PlatformViewRegistry();

    public PlatformViewRegistry getRegistry() {
        return registry;
    }

    /** For the Dart side (tests): makes the view of the registered type; unknown type throws. */
    public PlatformView createView(String viewType, int viewId, Object args, Context context) {
        PlatformViewFactory factory = registry.getFactory(viewType);
        if (factory == null) {
            throw new IllegalStateException("no platform view factory registered for " + viewType);
        }
        return factory.create(context, viewId, args);
    }
}
