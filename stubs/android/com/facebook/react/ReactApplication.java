// Stand-in for React Native's ReactApplication (React Native's runtime is native code that can't
// load on the JVM; see README).
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();

    ReactHost getReactHost();
}
