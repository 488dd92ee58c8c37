/*
 * Keeps background work running through a self-renewing loop. On each start command, when power
 * saving is off, a task is posted on the main thread that starts BootEventService, takes the
 * headless JS wake lock and sets an exact alarm to restart this service about two minutes later.
 * That restart comes back through onStartCommand, so the cycle repeats until power saving turns
 * on, the permission check fails or the service is stopped. A silent, low-importance channel
 * created in onCreate carries the ongoing foreground notification shown on each cycle.
 */
package ixrotix.sos

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.facebook.react.HeadlessJsTaskService
import resources.Drawables

class BootService : Service() {

    /**
     * Bound to the main looper, so the restart task runs on the main thread after the current
     * onStartCommand returns.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single shared instance lets onDestroy remove exactly the run that was posted.
     */
    private val restartTask = RestartRunnable()

    private inner class RestartRunnable : Runnable {
        override fun run() {
            val context = applicationContext

            // Start EventService
            val eventServiceIntent = Intent(context, BootEventService::class.java)
            // A plain service start on each cycle. If BootEventService is still running, the
            // existing instance receives another start command.
            context.startService(eventServiceIntent)

            // Keep the device awake for headless JS tasks
            HeadlessJsTaskService.acquireWakeLockNow(context)

            // Schedule the next run with an exact alarm
            scheduleAlarm()
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // On Android 8.0 and later, the channel must exist before showForegroundNotification posts
        // to "BACKGROUND". onCreate runs before the first onStartCommand, which guarantees this
        // order.
        createNotificationChannel()
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_LOW // Reduced importance
            val channel = NotificationChannel(
                    "BACKGROUND",
                    "Background Service Channel",
                    importance
            ).apply {
                description = "Channel for Background Service notifications"
                // Disable sound and vibration
                setSound(null, null)
                enableVibration(false)
            }
            val notificationManager = getSystemService(NotificationManager::class.java)
            // Creating a channel whose id already exists makes no duplicate, so repeated service
            // creation still leaves a single channel.
            notificationManager?.createNotificationChannel(channel)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("BootService", "call onStartCommand")
        // After a failed check, START_NOT_STICKY keeps the system from recreating the stopped
        // service.
        if (!hasForegroundServicePermission()) {
            Log.e("BootService", "Required permission not granted. Stopping service.")
            stopSelf()
            return START_NOT_STICKY
        }

        if (!isPowerSaveEnabled()) {
            Log.d("BootService", "Battery optimization is not enabled")
            // Start the task immediately
            handler.post(restartTask)

            // Show a low-priority foreground notification
            showForegroundNotification()
        } else {
            // In this branch no task is posted and no alarm is set, so the two-minute cycle ends
            // here until something starts the service again.
            Log.w("BootService", "Battery optimization is enabled. Service may not run reliably.")
        }

        // Start as sticky to restart the service if killed
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the queued restart task so that it cannot run after the service is destroyed.
        handler.removeCallbacks(restartTask)
    }

    private fun hasForegroundServicePermission(): Boolean {
        // The permission exists from Android 9 (P) on; older versions need none.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P || ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.FOREGROUND_SERVICE
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun isPowerSaveEnabled(): Boolean {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // True while the system battery saver is on, and this value picks the branch in
        // onStartCommand.
        return powerManager.isPowerSaveMode
    }

   private fun scheduleAlarm() {
    try {
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmIntent = Intent(this, BootService::class.java)
        // Request code 0 with the same intent yields the same PendingIntent on every cycle.
        // AlarmManager replaces an alarm set with a matching PendingIntent, so at most one restart
        // alarm is pending.
        val pendingIntent = PendingIntent.getService(
            this,
            0,
            alarmIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // 2 * 60 * 1000 = 120000 ms is added to the time since boot. That clock keeps counting in
        // deep sleep, which matches ELAPSED_REALTIME_WAKEUP.
        val triggerTime = SystemClock.elapsedRealtime() + 2 * 60 * 1000 // 2 minutes from now

        // setExactAndAllowWhileIdle lets the alarm fire during Doze on M and later. Older versions
        // use setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                triggerTime,
                pendingIntent
            )
        } else {
            alarmManager.setExact(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                triggerTime,
                pendingIntent
            )
        }
    } catch (e: SecurityException) {
        // A denied exact-alarm permission is only logged, not rethrown, and in that case no next
        // cycle is scheduled.
        Log.e("BootService", "SecurityException while scheduling exact alarm: ${e.message}")
    }
}

    private fun showForegroundNotification() {
        val notificationIntent = Intent(this, MainActivity::class.java)
        // FLAG_CANCEL_CURRENT replaces the previous PendingIntent on every cycle. Tapping the
        // notification opens MainActivity.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            notificationIntent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification: Notification = NotificationCompat.Builder(this, "BACKGROUND")
            .setContentTitle("Service Running")
            .setContentText("SOS Life Saver is active.")
            .setSmallIcon(Drawables.smallIcon)
            .setPriority(NotificationCompat.PRIORITY_LOW) // Low priority
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .build()

        // The fixed id 100001 means later calls update the same notification instead of adding new
        // ones.
        startForeground(100001, notification) // Unique ID
    }

    companion object
}
