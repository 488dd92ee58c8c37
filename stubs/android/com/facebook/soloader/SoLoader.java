// Stand-in for SoLoader, which loads React Native's native libraries. The served SoLoader's init
// fails under Robolectric (the app has no native library folder), and no native library loads on
// the JVM anyway: init only notes that it ran.
package com.facebook.soloader;

import android.content.Context;
import android.util.Log;

public final class SoLoader {
    private SoLoader() {
    }

    public static void init(Context context, boolean nativeExopackage) {
        Log.d("SoLoader", "init: no native libraries to load on this host");
    }
}
