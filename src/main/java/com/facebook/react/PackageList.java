package com.facebook.react;

import java.util.ArrayList;

/**
 * The autolinked package list. This app autolinks no package: its own AppModulePackage is added by
 * MainApplication after these.
 */
public class PackageList {
    private final ReactNativeHost reactNativeHost;

    public PackageList(ReactNativeHost reactNativeHost) {
        this.reactNativeHost = reactNativeHost;
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
