package ixrotix.sos;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

import ixrotix.sos.Notification.NotificationDatabase;
import ixrotix.sos.provider.DataManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a device gives the app and Robolectric's host does not: a device id, a signed package and
 * playable sounds; and the backend stand-in. The app's singletons keep the context of the first
 * application they saw, so each new application starts them afresh, as a new process would.
 */
public final class Host {
    private Host() {
    }

    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(SharedPreferenceUtils.class, "mSharedPreferenceUtils", null);
        ReflectionHelpers.setStaticField(DataManager.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationDatabase.class, "notificationDatabase", null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature(UUID.randomUUID().toString().getBytes())};
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
        backend.Backend.start();
        return app;
    }
}
