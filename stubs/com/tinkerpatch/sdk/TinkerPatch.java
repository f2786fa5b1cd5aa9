/* Stand-in for TinkerPatch's hot-patch SDK: the patch check never finds a patch. */
package com.tinkerpatch.sdk;

public class TinkerPatch {
    private static final TinkerPatch INSTANCE = new TinkerPatch();
    private static boolean initialized;

    public static void init() {
        initialized = true;
    }

    public static TinkerPatch with() {
        if (!initialized) throw new IllegalStateException("TinkerPatch.init() was not called");
        return INSTANCE;
    }

    public TinkerPatch fetchPatchUpdate(boolean immediately) {
        return this;
    }
}
