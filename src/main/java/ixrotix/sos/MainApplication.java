/*
 * Sets up the React Native host for the app. The JS entry module is index, and the packages are
 * the autolinked list plus AppModulePackage. Developer support is off and Hermes is on. onCreate
 * runs the base application setup, loads native libraries with SoLoader, and then gives the host's
 * instance manager to StartupInitializer.
 */
package ixrotix.sos;


import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.defaults.DefaultReactHost;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.soloader.SoLoader;

import java.util.ArrayList;
import java.util.List;

import ixrotix.sos.application.MyApplication;
import modules.AppModulePackage;
import startup.StartupInitializer;

public final class MainApplication extends MyApplication implements ReactApplication {
    private final ReactNativeHost reactNativeHost = new DefaultReactNativeHost(this) {
        // This is never assigned, so it stays false and the new architecture stays off.
        private boolean newArchEnabled;
        private final boolean hermesEnabled = true;

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }

        @Override
        protected List getPackages() {
            // Autolinked packages come first, and AppModulePackage is appended after them.
            ArrayList packages = new PackageList(this).getPackages();
            packages.add(new AppModulePackage());
            return packages;
        }

        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected Boolean isHermesEnabled() {
            return this.hermesEnabled;
        }

        @Override
        protected boolean isNewArchEnabled() {
            return this.newArchEnabled;
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return this.reactNativeHost;
    }

    @Override
    public ReactHost getReactHost() {
        // Built from the ReactNativeHost above, so it uses the same packages and entry module.
        return DefaultReactHost.getDefaultReactHost(getApplicationContext(), getReactNativeHost());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Native libraries are loaded before the instance manager is requested on the next line.
        SoLoader.init(this, false);
        ReactInstanceManager reactInstanceManager = getReactNativeHost().getReactInstanceManager();
        StartupInitializer.initialize(this, reactInstanceManager);
    }
}
