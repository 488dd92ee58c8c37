/*
 * A started service that plays or stops a looping SOS alert based on the "sound" extra. It holds
 * its players in static fields shared with the static ButtonSound helper. On Android O and later,
 * each start command first puts the service in the foreground with a notification on a
 * high-importance channel. A start with sound true replaces any current alert with the raw
 * resource given in "soundType", while a start with sound false stops the alert and ends the
 * service; destroying the service also stops the alert.
 */
package ixrotix.sos.Notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import ixrotix.sos.R;

public class MySoundService extends Service {
    /**
     * Static, so ButtonSound can reuse and release it without a service instance.
     */
    public static MediaPlayer player;
    public static MediaPlayer playerSos;

    public MySoundService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("MySoundService","onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("MySoundService","myservice running onStartCommand");
        if(intent==null){
            return super.onStartCommand(intent, flags, startId);
        }
        // startForeground runs before any playback; creating the same channel id again only
        // updates the existing channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "my_app";
            String CHANNEL_ONE_NAME = "MyApp";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ONE_ID)
                    .setContentTitle("sos")
                    .setContentText("sos service ").build();

            startForeground(1, notification);
        }

        boolean isPlay = intent.getBooleanExtra("sound", false);
        if(isPlay){
            // getExtras is non-null here because the "sound" extra was found true; getInt returns
            // 0 if "soundType" is absent.
            int soundtype = intent.getExtras().getInt("soundType");
            PlaySOSAlertSound(getApplicationContext(),soundtype);
        }else{
            StopSOSAlertSound();
            // Also ends the service when nothing was playing; it was made foreground above.
            stopMyService();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StopSOSAlertSound();
        stopMyService();
    }
    private void stopMyService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing true removes the foreground notification along with the service.
            stopForeground(true);
            stopSelf();
        } else {
            stopSelf();
        }
    }
    //***********Button Sound******************
    public static void ButtonSound(Context context) {
        // The previous button player is released before being replaced, so repeated taps do not
        // keep old players alive.
        if (player != null) {
            player.release();
        }
        player = MediaPlayer.create(context, R.raw.button);

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float volume = 80.0F / 100.0F;
        // Sets music volume to 80% of its maximum, truncated: a stream maximum of 15 gives
        // (int)(15 × 0.8) = 12. The flag 0 shows no volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*volume), 0);
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
    }

    //**********Play SOS Alert Sound***************************

    public void PlaySOSAlertSound(Context context,int soundtype) {
        // Stops any earlier alert first, so two looping players never overlap through this method.
        StopSOSAlertSound();
        Log.e("MySoundService","PlaySOSAlertSound");
        playerSos = MediaPlayer.create(context, soundtype);

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float volume = 80.0F / 100.0F;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*volume), 0);

        // Looping keeps the alert going until StopSOSAlertSound or onDestroy stops it.
        playerSos.setLooping(true);
        if (!playerSos.isPlaying()) {
            playerSos.start();
        }

    }

    //**********Stop SOS Alert Sound***************************

    public void StopSOSAlertSound() {
        // Only a player that is currently playing is stopped, released and cleared; a non-playing
        // one is left as is.
        if (playerSos != null) {
            if (playerSos.isPlaying()){
                Log.e("MySoundService","StopSOSAlertSound");
                playerSos.stop();
                playerSos.release();
                playerSos = null;
            }
        }
    }
}
