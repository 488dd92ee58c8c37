/*
 * Exposes to React Native JavaScript a set of promise-based checks and settings launchers for the
 * permissions and device state that an always-on service depends on: notification policy access,
 * drawing over other apps, the keyguard lock state and the device manufacturer. The check methods
 * read the current system state and resolve it at once. The request and open methods launch a
 * system settings screen with an intent and resolve without waiting for the user's choice.
 * startService and stopService start and stop BootService, which carries the background work.
 */
package ixrotix.sos

import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class AutostartService(private val reactContext: ReactApplicationContext) : 
ReactContextBaseJavaModule(reactContext) {
  /**
   * Looked up once when the module is built and reused by every isDeviceLocked call.
   */
  private val keyguardManager: KeyguardManager = reactContext.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
  /**
   * Passed as the request code with the overlay settings intent in checkOverlayPermission, so a
   * result delivered to the current activity can be told apart from other requests.
   */
  private val CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084
  @ReactMethod
fun checkNotificationPolicyPermission(promise: Promise) {
    val notificationManager = reactContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Notification policy access exists only from Android 6.0 (M) on, so older versions always
    // report true.
    val isGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        notificationManager.isNotificationPolicyAccessGranted
    } else {
        true // Assume granted for older versions
    }
    promise.resolve(isGranted)
}

  @ReactMethod
  fun checkOverlayPermission(promise: Promise) {
      val context:Context = this.getReactApplicationContext()
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          // If the draw over permission is not available open the settings screen
          // to grant the permission.
          if (!Settings.canDrawOverlays(context)) {
              val intent = Intent(
                  Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                  Uri.parse("package:" + context.getPackageName())
              )
              // The settings screen can be opened for result only from an activity. When there is
              // no current activity, the intent is skipped and the method still resolves.
              if (getCurrentActivity() != null) getCurrentActivity()!!.startActivityForResult(
                  intent,
                  CODE_DRAW_OVER_OTHER_APP_PERMISSION
              )
          }
          // This is read right after the settings screen is launched, so it gives the state at
          // call time, not the user's later choice. A caller must call again after returning from
          // settings to learn the outcome.
          promise.resolve(Settings.canDrawOverlays(context))
      } else {
          promise.resolve(true);  
      }
  }
  /**
   * JavaScript reaches this module as NativeModules.AutostartModule, so the name must match on
   * that side.
   */
  override fun getName(): String {
    return "AutostartModule"
  }
  @ReactMethod
  fun isDeviceLocked(promise: Promise) {
      try {
          // Reads the lock state at the moment of the call. Any exception becomes a rejected
          // promise with code ERROR.
          val locked = keyguardManager.isKeyguardLocked
          promise.resolve(locked) // Trả kết quả về React Native
      } catch (e: Exception) {
          promise.reject("ERROR", "Error checking device lock status", e)
      }
  }
  @ReactMethod
    fun isRequestOverlayPermissionGranted(promise: Promise) {
      try {
          val context: Context = reactContext
          if (Settings.canDrawOverlays(context)) {
              promise.resolve(false) // Permission is granted
          } else {
              promise.resolve(true)
          }
      } catch (error: Error) {
          promise.reject(error)
      }
    }
  @ReactMethod
  fun isXiaomiDevice(promise: Promise) {
      // The comparison ignores case, so any capitalization of the manufacturer name matches. The
      // same test picks the intent in openLockScreenSettings and openPopUpSettings.
      val isXiaomi = "xiaomi".equals(Build.MANUFACTURER, ignoreCase = true)
      promise.resolve(isXiaomi)
  }

  @ReactMethod
  fun openLockScreenSettings() {
      val intent = Intent()
      // On a matching manufacturer, a vendor action opens this app's permission page, keyed by the
      // package-name extra. On other devices, the standard app details page is addressed by a
      // package URI.
      if ("xiaomi".equals(Build.MANUFACTURER, ignoreCase = true)) {
          // Directly open the permission editor for your app
          intent.action = "miui.intent.action.APP_PERM_EDITOR"
          intent.putExtra("extra_pkgname", reactApplicationContext.packageName)
      } else {
          // Default app details settings
          intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
          intent.data = Uri.fromParts("package", reactApplicationContext.packageName, null)
      }
      // The activity is started from the application context rather than from an activity, which
      // Android allows only with FLAG_ACTIVITY_NEW_TASK.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      reactApplicationContext.startActivity(intent)
  }
  @ReactMethod
  fun openPopUpSettings() {
      val intent = Intent()
      if ("xiaomi".equals(Build.MANUFACTURER, ignoreCase = true)) {
          // Directly open the permission editor for your app
          intent.action = "miui.intent.action.APP_PERM_EDITOR"
          intent.putExtra("extra_pkgname", reactApplicationContext.packageName)
      } else {
          // Default app details settings
          intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
          intent.data = Uri.fromParts("package", reactApplicationContext.packageName, null)
      }
      // This flag is needed for the same reason as in openLockScreenSettings.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      reactApplicationContext.startActivity(intent)
  }
  @ReactMethod
  fun requestNotificationPolicyPermission(promise: Promise) {
      val notificationManager = reactContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      // The settings screen opens only on M and later, and only while access is missing. The
      // promise resolves true in every case, including when nothing is launched.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted) {
          val intent = Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          reactApplicationContext.startActivity(intent)
      }
      promise.resolve(true)
  }
  @ReactMethod
    fun requestOverlayPermission(promise: Promise) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(reactContext)) {
                    val intent = Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + reactContext.packageName)
                    )
                    // The intent is launched through the React context, with request code 0 and no
                    // options bundle.
                    reactContext.startActivityForResult(intent, 0, null)
                }
                // As for the notification policy, true once the settings screen is asked for.
                promise.resolve(true)
            } else {
                promise.resolve(true)
            }
        } catch (error: Error) {
            promise.reject(error)
        }
    }
  @ReactMethod
    fun showToast(message: String) {
        // LENGTH_LONG keeps the message on screen for the longer of the two standard toast
        // durations.
        Toast.makeText(reactApplicationContext, message, Toast.LENGTH_LONG).show()
    }
  @ReactMethod
  fun startService() {
      // Starting BootService runs its onStartCommand, which begins the repeating two-minute cycle
      // when power saving is off.
      val intent:Intent = Intent(this.reactContext, BootService::class.java)
      this.reactContext.startService(intent);
  }
  @ReactMethod
  fun stopService() {
      val intent:Intent = Intent(this.reactContext, BootService::class.java)
      // Stopping the service runs BootService.onDestroy, which drops any restart task still
      // queued.
      this.reactContext.stopService(intent)
  }
}
