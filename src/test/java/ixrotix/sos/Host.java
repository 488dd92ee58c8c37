package ixrotix.sos;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import ixrotix.sos.Notification.MyFirebaseMessagingService;
import ixrotix.sos.Notification.NotificationDatabase;
import ixrotix.sos.provider.DataManager;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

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
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature(UUID.randomUUID().toString().getBytes())};
        // A new process has its own AsyncTask queue: tasks that earlier tests left waiting don't hold it up.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
        backend.Backend.start();
        return app;
    }

    /** Runs the main looper until the condition holds: network replies come back on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Hands a push's data to the app's messaging service, as Firebase would. */
    public static void deliver(Map<String, String> data) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : data.entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
        }
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
    }

    /** The device's last known network location, with the location permission granted. */
    public static void setLocation(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        locationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /** A valid US mobile number that no other test uses. */
    public static String phone() {
        return "+1201" + (2000000 + (int) (Math.random() * 7999999));
    }

    /** Registers a user on the backend as UserInfo does, and gives the id. */
    public static String register(String name, String phone) throws Exception {
        return String.valueOf(post("put/user", "name", name, "address", "1 Main St", "phone_no", phone,
                "allergies", "", "madication", "", "remark", "", "versionCode", "1", "action", "add",
                "unique_device_id", UUID.randomUUID().toString(), "device_token", "token", "os_type", "android")
                .getInt("userID"));
    }

    /** Posts a multipart form to the backend as the app's OkHttp calls do. */
    public static JSONObject post(String path, String... fields) throws Exception {
        Request.Builder request = new Request.Builder().url("http://helpline.example/myapi/v2/" + path + "?");
        if (fields.length > 0) {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (int i = 0; i < fields.length; i += 2) {
                body.addFormDataPart(fields[i], fields[i + 1]);
            }
            request.post(body.build());
        }
        return new JSONObject(new OkHttpClient().newCall(request.build()).execute().body().string());
    }

    /** A content provider of another app that the tests only query: each fixture gives its query. */
    public abstract static class QueryOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
