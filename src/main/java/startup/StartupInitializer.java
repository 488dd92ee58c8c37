package startup;

import android.app.Application;

import com.facebook.react.ReactInstanceManager;

/** Starts the React instance when the app starts, so its native modules are there before any screen. */
public final class StartupInitializer {
    private StartupInitializer() {
    }

    public static void initialize(Application application, ReactInstanceManager reactInstanceManager) {
        if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
            reactInstanceManager.createReactContextInBackground();
        }
    }
}
