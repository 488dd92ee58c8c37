// Stand-in for React Native's DefaultNewArchitectureEntryPoint: Fabric stays off, as the new
// architecture is off in MainApplication.
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {
    private DefaultNewArchitectureEntryPoint() {
    }

    public static boolean getFabricEnabled() {
        return false;
    }
}
