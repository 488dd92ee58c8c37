/*
 * Receives Firebase Cloud Messaging data messages and turns each one into local alerts, choosing
 * the path by the payload's "tag" value. The emergency, group-emergency and call-me-back tags
 * start MySoundService with a raw sound clip, open their alert activity at once and post an
 * ongoing full-screen notification; the two emergency kinds are also saved through
 * SharedPreference. The loyal and invite tags go to sendNotification, which either posts
 * notifications with Accept and Denied actions or sends a local "request_received" broadcast. Any
 * other tag is stored as an OtherNotification and shown by getNotification. The soundBtn field is
 * computed first for each message and read later by the builders.
 */
package ixrotix.sos.Notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import ixrotix.sos.Activity.CallMeBackActivity;
import ixrotix.sos.Activity.HomeActivity;
import ixrotix.sos.Activity.NotificationAlertActivity;
import ixrotix.sos.Activity.NotificationGroupAlertActivity;
import ixrotix.sos.Model.Emergency;
import ixrotix.sos.Model.GroupEmergency;
import ixrotix.sos.Model.OtherNotification;
import ixrotix.sos.R;
import ixrotix.sos.SharedPreferenceUtils;
import ixrotix.sos.storage.SharedPreference;
import ixrotix.sos.util.NotificationUtills;

/**
 * Each message is handled by one onMessageReceived call, and the fields below carry state between
 * calls for as long as this service instance lives.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Holds whether the current alert should play sound. onMessageReceived sets it from
     * sound_status or group_sound_status, and it is then copied into the MySoundService intent and
     * the alert-activity extras, so every builder must run after it is set.
     */
    boolean soundBtn;
    private static final String TAG = "MyFirebaseMessagingServ";
    private static final String CHANNEL_NAME = "FCM";
    private static final String CHANNEL_DESC = "Firebase Cloud Messaging";
    /**
     * Running count passed to setNumber. Each posted notification pre-increments it, so the first
     * shows 1 and the second shows 2, and it starts again at 0 only when a new service instance is
     * created.
     */
    private int numMessages = 0;
    Bitmap image;
    /**
     * Created anew for each uncategorised message and used only to insert its OtherNotification
     * record.
     */
    NotificationUtills notificationUtills;
    /**
     * Each sendNotification branch assigns LocalBroadcastManager to this field, and broadcasts
     * sent through it reach only receivers registered inside this app's process.
     */
    private LocalBroadcastManager broadcaster;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Every value is read from the data payload map, and a missing key yields null, so tag,
        // title and message may each be null here.
        String tag = remoteMessage.getData().get("tag");
        String title = remoteMessage.getData().get("title");
        String message = remoteMessage.getData().get("message");
        String id = remoteMessage.getData().get("id");
        String soundIcon = remoteMessage.getData().get("sound_status");
        String groupSoundIcon = remoteMessage.getData().get("group_sound_status");
        Date now;
        String NowDate;
        String UId;

        // A sound_status of "y" turns sound on. Failing that, a group_sound_status of "1" turns it
        // on, and anything else turns it off, including a missing value or the literal text
        // "null". Example: sound_status "0" with group_sound_status "1" gives true here, which the
        // group branch below may override.
        if (soundIcon != null && !soundIcon.isEmpty() && !soundIcon.equals("null") &&
                soundIcon.equals("y")) {

            soundBtn = true;
        } else if ((groupSoundIcon != null && !groupSoundIcon.isEmpty() && !groupSoundIcon.equals("null") &&
                groupSoundIcon.equals("1"))) {

            soundBtn = true;
        } else {
            soundBtn = false;
        }

        // Every branch calls equals on tag, so a message without a tag throws NullPointerException
        // at the first comparison. The catch at the end prints that exception, and the message
        // then produces no alert.
        try {

            //Emergency Help
            if (tag.equals("user_request_help")) {

                // The sound flag is fixed to true with the ambulance clip rather than taken from
                // soundBtn, so individual help requests always reach the sound service with sound
                // enabled.
                Intent myService = new Intent(this, MySoundService.class);
                myService.putExtra("sound", true);
                myService.putExtra("soundType", R.raw.ambulance);

                String helpId = remoteMessage.getData().get("helpId");
                String latitude = remoteMessage.getData().get("latitude");
                String longitude = remoteMessage.getData().get("longitude");
                String phoneNo = remoteMessage.getData().get("phone_no");
                String fire = remoteMessage.getData().get("remark");
                String helptypeEn = remoteMessage.getData().get("helptype_en");
                String helptypeHe = remoteMessage.getData().get("helptype");
                String helpImg = remoteMessage.getData().get("helpImg");
                String name = remoteMessage.getData().get("name");
                String police = remoteMessage.getData().get("allergies");
                String ambulance = remoteMessage.getData().get("madication");


                // From Android O on, a service started from the background must be started with
                // startForegroundService, and that service then has to call startForeground
                // shortly afterwards. Older versions use a plain startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(this, myService);

                } else {
                    startService(myService);
                }

                // Called after the sound service has been requested. It opens
                // NotificationAlertActivity, stores the alert and posts the notification.
                NotificationForEmergencyHelp(this, helpId, latitude, longitude, phoneNo, fire, helptypeEn, helptypeHe,
                        helpImg, name, police, ambulance);

                //Group member help
            } else if (tag.equals("group_member_request_help")) {

                // A personal sound_status of "0" overrides a group_sound_status of "1". With those
                // two values the check at the top set soundBtn to true, and this block turns it
                // off again. Example: "0" with "1" gives false, while sound_status "y" keeps it
                // true.
                if (soundIcon != null && !soundIcon.isEmpty() && !soundIcon.equals("null") &&
                        groupSoundIcon != null && !groupSoundIcon.isEmpty() && !groupSoundIcon.equals("null")
                        && groupSoundIcon.equals("1") && soundIcon.equals("0")) {
                    soundBtn = false;

                }


                // Unlike individual help, the group alert passes soundBtn through, so the sound
                // service receives the user's preference along with the group_alert_sound clip.
                Intent myService = new Intent(this, MySoundService.class);
                myService.putExtra("sound", soundBtn);
                myService.putExtra("soundType", R.raw.group_alert_sound);

                String GroupId = remoteMessage.getData().get("GroupId");
                String GroupName = remoteMessage.getData().get("GroupName");
                String title1 = remoteMessage.getData().get("title");
                String name = remoteMessage.getData().get("name");
                String phoneNo = remoteMessage.getData().get("phone_no");
                String latitude = remoteMessage.getData().get("latitude");
                String longitude = remoteMessage.getData().get("longitude");
                String fire = remoteMessage.getData().get("remark");
                String alertMessage = remoteMessage.getData().get("AlertMessage");
                String police = remoteMessage.getData().get("allergies");
                String ambulance = remoteMessage.getData().get("madication");
                String General = remoteMessage.getData().get("group_general_alert");


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(this, myService);
                } else {
                    startService(myService);
                }

                // The payload title becomes the notification text, and
                // NotificationForEmergencyHelpFromGroup substitutes "Emergency Help" when the
                // title is missing.
                NotificationForEmergencyHelpFromGroup(this, GroupId, GroupName, title1, latitude, longitude,
                        phoneNo, fire, alertMessage, name, police, ambulance, General);

                //Call me back
            } else if (tag.equals("call_me_back")) {

                // For this tag, soundBtn comes only from the check at the top of the method,
                // because the group override runs only in the group branch.
                Intent myService = new Intent(this, MySoundService.class);
                myService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                myService.putExtra("sound", soundBtn);
                myService.putExtra("soundType", R.raw.call_me_alert);


                String phoneNo = remoteMessage.getData().get("phone_no");
                String callerName = remoteMessage.getData().get("name");


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(this, myService);

                } else {
                    startService(myService);
                }
                // Opens CallMeBackActivity straight away and also posts the call-style
                // notification.
                NotificationForCallMeBack(this, phoneNo, callerName);

                //Loyal Request Received
            } else if (tag.equals("loyal_request_received")) {

                // response_to_id must hold a decimal integer, because sendNotification parses it
                // into request codes and the notification id for this tag.
                String response_to_id = remoteMessage.getData().get("response_to_id");
                String response_by_id = remoteMessage.getData().get("response_by_id");
                String loyal_id = remoteMessage.getData().get("isFromCheckUser");

                // LoyalId1 to LoyalId3 are the three stored ids. A slot is marked accepted only
                // when its id equals response_by_id and the title contains "accepted". Example: if
                // LoyalId2 matches and the title contains "accepted", AcceptedLoyal2 is set to
                // "accepted" and the other two keys stay as they were.
                String LoyalId1 =
                        SharedPreferenceUtils.getInstance(getApplicationContext()).getStringValue("LoyalId1", "");

                String LoyalId2 =
                        SharedPreferenceUtils.getInstance(getApplicationContext()).getStringValue("LoyalId2", "");

                String LoyalId3 =
                        SharedPreferenceUtils.getInstance(getApplicationContext()).getStringValue("LoyalId3", "");

                // The id comparison runs first, so title is dereferenced only for a matching slot.
                // If the title is null in that case, the exception skips the rest of the branch
                // and no notification is posted.
                if (LoyalId1.equals(response_by_id) && title.contains("accepted")) {

                    SharedPreferenceUtils.getInstance(getApplicationContext()).setValue("AcceptedLoyal1",
                            "accepted");
                }

                if (LoyalId2.equals(response_by_id) && title.contains("accepted")) {

                    SharedPreferenceUtils.getInstance(getApplicationContext()).setValue("AcceptedLoyal2",
                            "accepted");
                }

                if (LoyalId3.equals(response_by_id) && title.contains("accepted")) {

                    SharedPreferenceUtils.getInstance(getApplicationContext()).setValue("AcceptedLoyal3",
                            "accepted");
                }

                // Handled by the loyal_request_received branch of sendNotification, which adds
                // Accept and Denied actions routed to ActionReceiver.
                sendNotification(title, message, tag, response_to_id, response_by_id);

                //Loyal Response Received
            } else if (tag.equals("loyal_response_received")) {

                // Marks the slots the same way as the request branch. sendNotification, however,
                // handles this tag in its final branch, which broadcasts Loyal_Accepted true and
                // posts a plain notification that opens HomeActivity.
                String response_to_id = remoteMessage.getData().get("response_to_id");
                String response_by_id = remoteMessage.getData().get("response_by_id");
                String loyal_id = remoteMessage.getData().get("isFromCheckUser");

                String LoyalId1 =
                        SharedPreferenceUtils.getInstance(getApplicationContext()).getStringValue("LoyalId1", "");

                String LoyalId2 =
                        SharedPreferenceUtils.getInstance(getApplicationContext()).getStringValue("LoyalId2", "");

                String LoyalId3 =
                        SharedPreferenceUtils.getInstance(getApplicationContext()).getStringValue("LoyalId3", "");

                if (LoyalId1.equals(response_by_id) && title.contains("accepted")) {

                    SharedPreferenceUtils.getInstance(getApplicationContext()).setValue("AcceptedLoyal1",
                            "accepted");
                }

                if (LoyalId2.equals(response_by_id) && title.contains("accepted")) {

                    SharedPreferenceUtils.getInstance(getApplicationContext()).setValue("AcceptedLoyal2",
                            "accepted");
                }

                if (LoyalId3.equals(response_by_id) && title.contains("accepted")) {

                    SharedPreferenceUtils.getInstance(getApplicationContext()).setValue("AcceptedLoyal3",
                            "accepted");
                }


                sendNotification(title, message, tag, response_to_id, response_by_id);

                //Invite Member Request
            } else if (tag.equals("invite_request_received")) {

                // Only this invite tag gets Accept and Denied actions, and they are routed to
                // InviteMemberActionReceiver.
                String response_to_id = remoteMessage.getData().get("response_to_id");
                String response_by_id = remoteMessage.getData().get("response_by_id");

                sendNotification(title, message, tag, response_to_id, response_by_id);

                //Invite Member Request Response received
            } else if (tag.equals("member_invite_response_received")) {

                // sendNotification has no branch of its own for this tag, so it takes the final
                // branch, and response_to_id is never parsed for it.
                String response_to_id = remoteMessage.getData().get("response_to_id");
                String response_by_id = remoteMessage.getData().get("response_by_id");

                sendNotification(title,message,tag,response_to_id,response_by_id);

            } else {
                // Every tag not matched above lands here. The message is saved as an
                // OtherNotification with a fresh random UUID and a timestamp in the yyyy-MM-dd
                // HH:mm:ss pattern, using the device's default time zone.
                now = Calendar.getInstance().getTime();
                System.out.println("Current time => " + now);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                NowDate = simpleDateFormat.format(now);
                UId = UUID.randomUUID().toString();
                OtherNotification notification = new OtherNotification(UId, title, message, tag, NowDate);

                // A new NotificationUtills is built from the Application for each such message,
                // and the record is inserted before the notification is posted.
                notificationUtills = new NotificationUtills(getApplication());
                notificationUtills.setNotificationInsert(notification);

                getNotification(title, message);

            }
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Posts the generic notification, which opens HomeActivity with the extra data = "fromoutside"
     * and shows the running numMessages count as its number.
     */
    private void getNotification(String title, String message1) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("data", "fromoutside");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and updates its
        // extras in place on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The builder receives several setColor calls, and only the last one before build takes
        // effect. In this method that is green_dark on every SDK level.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "Default")
                .setContentTitle(title).setContentText(message1).setAutoCancel(true)
                .setContentIntent(pendingIntent).setSound(defaultSoundUri).setLights(Color.RED, 1000, 300)
                .setDefaults(Notification.DEFAULT_VIBRATE).setNumber(++numMessages).setSmallIcon(R.drawable.logo3)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.green_dark));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            mBuilder.setSmallIcon(R.drawable.logo3);
            mBuilder.setColor(getResources().getColor(R.color.white));
            mBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.green_dark));


        } else {
            //noinspection deprecation
            mBuilder.setSmallIcon(R.drawable.logo3);
            mBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.green_dark));
        }
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on. Creating "Default" again on every call is
        // allowed, and creating an existing id again does not reset settings the user has changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel("Default",
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(CHANNEL_DESC);
            notificationChannel.setShowBadge(true);
            notificationChannel.canShowBadge();
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});

            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The fixed id 1001 means a newer generic message replaces the one still on screen instead
        // of stacking beside it.
        notificationManager.notify(1001 /* ID of notification */, mBuilder.build());

    }

    /**
     * Builds the notification for the loyal and invite tags according to the tag.
     * loyal_request_received and invite_request_received get Accept and Denied action buttons and
     * use response_to_id as the notification id. Every other tag sent here gets a plain
     * notification that opens HomeActivity under a random id. The loyal-request branch and the
     * final branch also send a local "request_received" broadcast, and its two boolean extras tell
     * listeners which kind of event arrived.
     */
    private void sendNotification(String title, String message, String tag, String response_to_id, String response_by_id) {

        PendingIntent piAccept = null;
        PendingIntent piDeny = null;
        Uri defaultSoundUri;
        NotificationCompat.Builder mBuilder = null;

        if (tag.equals("loyal_request_received")) {

            // Tells "request_received" listeners that a new loyal request arrived, with
            // Loyal_Request true and Loyal_Accepted false.
            broadcaster = LocalBroadcastManager.getInstance(getBaseContext());
            Intent intent = new Intent("request_received");
            intent.putExtra("Loyal_Request", true);
            intent.putExtra("Loyal_Accepted", false);

            broadcaster.sendBroadcast(intent);

            // The accept and deny intents are explicit to ActionReceiver. Each carries both user
            // ids plus notify_id, which equals the id this notification is posted under.
            Intent acceptIntent = new Intent("ixrotix.sos.OtherNotification.ActionReceiver.accept");
            acceptIntent.putExtra("response_to_id", response_to_id);
            acceptIntent.putExtra("response_by_id", response_by_id);
            acceptIntent.putExtra("notify_id", Integer.parseInt(response_to_id));
            acceptIntent.setClass(this, ActionReceiver.class);

            // Both PendingIntents use response_to_id as their request code. They stay separate
            // because their actions differ, and PendingIntent matching compares actions. Example:
            // response_to_id "42" gives request code 42 for both accept and deny, and notification
            // id 42.
            piAccept = PendingIntent.getBroadcast(this, Integer.parseInt(response_to_id),
                    acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent denyIntent = new Intent("ixrotix.sos.OtherNotification.ActionReceiver.denied");
            denyIntent.putExtra("response_to_id", response_to_id);
            denyIntent.putExtra("response_by_id", response_by_id);
            denyIntent.putExtra("notify_id", Integer.parseInt(response_to_id));
            denyIntent.setClass(this, ActionReceiver.class);

            piDeny = PendingIntent.getBroadcast(this, Integer.parseInt(response_to_id),
                    denyIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            // Tapping the notification body starts MyService with the two ids and the title rather
            // than opening an activity.
            Intent i = new Intent(this, MyService.class);

            i.putExtra("response_to_id", response_to_id);
            i.putExtra("response_by_id", response_by_id);
            i.putExtra("title", title);

            // The request code is response_to_id, so each request's notification keeps its own extras.
            PendingIntent pIntent = PendingIntent.getService(this, Integer.parseInt(response_to_id), i, PendingIntent.FLAG_UPDATE_CURRENT);

            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // setColor is called more than once, and the last call wins. After the SDK branch
            // below, the color is white on Lollipop and later and green_dark before it.
            mBuilder = new NotificationCompat.Builder(this, "Default")
                    .setContentTitle(title).setContentText(message).setAutoCancel(true).setContentIntent(pIntent)
                    .setSound(defaultSoundUri).addAction(R.drawable.ic_accept, "Accept", piAccept)
                    .addAction(R.drawable.ic_denied, "Denied", piDeny).setContentInfo("Hello").
                            setColor(getResources().getColor(R.color.white)).setLights(Color.RED, 1000, 300)
                    .setDefaults(Notification.DEFAULT_VIBRATE).setNumber(++numMessages).setSmallIcon(R.drawable.logo3)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.green_dark));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                mBuilder.setSmallIcon(R.drawable.logo3).
                        setColor(ContextCompat.getColor(getApplicationContext(), R.color.green_dark));
                mBuilder.setColor(getResources().getColor(R.color.white));


            } else {
                //noinspection deprecation
                mBuilder.setSmallIcon(R.drawable.logo3).setColor
                        (ContextCompat.getColor(getApplicationContext(), R.color.green_dark));
            }
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Uses the same "Default" channel id and settings as getNotification, so both kinds of
            // notification appear in one user-visible channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationChannel notificationChannel = new NotificationChannel("Default",
                        CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(CHANNEL_DESC);
                notificationChannel.setShowBadge(true);
                notificationChannel.canShowBadge();
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});

                //noinspection ConstantConditions
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // Because the notification is posted under response_to_id, a second request with the
            // same id replaces the first instead of stacking.
            notificationManager.notify(Integer.parseInt(response_to_id) /* ID of notification */, mBuilder.build());

        } else if (tag.equals("invite_request_received")) {

            broadcaster = LocalBroadcastManager.getInstance(getBaseContext());
            // Unlike the loyal branch, no "request_received" broadcast is sent for invites. The
            // invite actions go to InviteMemberActionReceiver with the same extras: both ids, plus
            // notify_id equal to the parsed response_to_id.
            Intent acceptIntent = new Intent("ixrotix.sos.Notification.InviteMemberActionReceiver" +
                    ".accept");
            acceptIntent.putExtra("response_to_id", response_to_id);
            acceptIntent.putExtra("response_by_id", response_by_id);
            acceptIntent.putExtra("notify_id", Integer.parseInt(response_to_id));
            acceptIntent.setClass(this, InviteMemberActionReceiver.class);

            piAccept = PendingIntent.getBroadcast(this, Integer.parseInt(response_to_id),
                    acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent denyIntent = new Intent("ixrotix.sos.Notification.InviteMemberActionReceiver" +
                    ".denied");
            denyIntent.putExtra("response_to_id", response_to_id);
            denyIntent.putExtra("response_by_id", response_by_id);
            denyIntent.putExtra("notify_id", Integer.parseInt(response_to_id));
            denyIntent.setClass(this, InviteMemberActionReceiver.class);

            piDeny = PendingIntent.getBroadcast(this, Integer.parseInt(response_to_id),
                    denyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // This builder sets no content intent, so the user responds through the action
            // buttons. PRIORITY_HIGH matters only before O, because from O on the channel's
            // IMPORTANCE_DEFAULT decides how the notification is shown.
            mBuilder = new NotificationCompat.Builder(this, "Default")
                    .setContentTitle(title).setContentText(message).setAutoCancel(true)
                    .setSound(defaultSoundUri).addAction(R.drawable.ic_accept, "Accept", piAccept)
                    .addAction(R.drawable.ic_denied, "Denied", piDeny).setContentInfo("Hello").
                            setColor(getResources().getColor(R.color.white)).setLights(Color.RED, 1000, 300)
                    .setDefaults(Notification.DEFAULT_VIBRATE).setPriority(Notification.PRIORITY_HIGH)
                    .setNumber(++numMessages).setSmallIcon(R.drawable.logo3)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.green_dark));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                mBuilder.setSmallIcon(R.drawable.logo3).
                        setColor(ContextCompat.getColor(getApplicationContext(), R.color.green_dark));
                mBuilder.setColor(getResources().getColor(R.color.white));


            } else {
                //noinspection deprecation
                mBuilder.setSmallIcon(R.drawable.logo3).
                        setColor(ContextCompat.getColor(getApplicationContext(), R.color.green_dark));
            }
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationChannel notificationChannel = new NotificationChannel("Default",
                        CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(CHANNEL_DESC);
                notificationChannel.setShowBadge(true);
                notificationChannel.canShowBadge();
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});

                //noinspection ConstantConditions
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // As with loyal requests, an invite carrying the same response_to_id replaces the
            // earlier notification.
            notificationManager.notify(Integer.parseInt(response_to_id) /* ID of notification */, mBuilder.build());
        } else {
            // Reached by loyal_response_received and member_invite_response_received. Both send
            // Loyal_Request false and Loyal_Accepted true, whatever the title says.
            broadcaster = LocalBroadcastManager.getInstance(getBaseContext());
            Intent intent = new Intent("request_received");
            intent.putExtra("Loyal_Request", false);
            intent.putExtra("Loyal_Accepted", true);
            broadcaster.sendBroadcast(intent);
            Intent i = new Intent(getApplicationContext(), HomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Fixed request code 2 with flags 0 means later calls return the first matching
            // PendingIntent unchanged. The intent carries no extras, so reusing it gives the same
            // result each time.
            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 2, i, 0);

            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            mBuilder = new NotificationCompat.Builder(this, "Default")
                    .setContentTitle(title).setContentText(message).setAutoCancel(true).setContentIntent(pIntent)
                    .setSound(defaultSoundUri).setContentInfo("Hello").
                            setColor(getResources().getColor(R.color.white)).setLights(Color.RED, 1000, 300)
                    .setDefaults(Notification.DEFAULT_VIBRATE).setNumber(++numMessages).setSmallIcon(R.drawable.logo3)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.green_dark));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                mBuilder.setSmallIcon(R.drawable.logo3).
                        setColor(ContextCompat.getColor(getApplicationContext(), R.color.green_dark));
                mBuilder.setColor(getResources().getColor(R.color.white));


            } else {
                //noinspection deprecation
                mBuilder.setSmallIcon(R.drawable.logo3).
                        setColor(ContextCompat.getColor(getApplicationContext(), R.color.green_dark));
            }

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationChannel notificationChannel = new NotificationChannel("Default",
                        CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(CHANNEL_DESC);
                notificationChannel.setShowBadge(true);
                notificationChannel.canShowBadge();
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});

                //noinspection ConstantConditions
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // nextInt(500) yields 0 to 499, so the id falls between 10 and 509. Responses
            // therefore usually stack as separate notifications, and two that draw the same number
            // replace each other.
            notificationManager.notify(new Random().nextInt(500) + 10 /* ID of notification */, mBuilder.build());
        }

    }


    /**
     * Shows the call-me-back alert in two ways. It sends the content PendingIntent at once,
     * opening CallMeBackActivity with the phone number, caller name and soundBtn. It also posts an
     * ongoing high-priority notification on channel01 that uses the same PendingIntent as both its
     * tap target and its full-screen target.
     */
    private void NotificationForCallMeBack(Context context, String Phone, String callerName) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        Intent notifyIntent = new Intent(context.getApplicationContext(), CallMeBackActivity.class);

        notifyIntent.putExtra("PhoneNo", Phone);
        notifyIntent.putExtra("CallerName", callerName);
        notifyIntent.putExtra("soundIcon", soundBtn);

        // NEW_TASK is required because a Service context has no task in which to start an
        // activity. CLEAR_TOP removes any activities above an existing instance of the target.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // A random request code between 10 and 509 keeps each call's extras separate.
        // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent with the same code before
        // the new one is created.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), new Random().nextInt(500) + 10,
                notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The empty fill-in intent adds nothing, so the activity receives exactly the extras set
        // above.
        Intent fillInIntent = new Intent();
        try {
            // send fires the PendingIntent immediately, so the activity opens when the message
            // arrives rather than on a tap. If the intent was cancelled, the failure is only
            // printed and the notification is still posted.
            contentIntent.send(this, 0, fillInIntent);
        } catch (PendingIntent.CanceledException e) {
            System.out.println("Sending contentIntent failed: ");
        }

        // High importance lets the notification appear as a heads-up from O on, and PUBLIC
        // lock-screen visibility shows its content without unlocking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel
                    ("channel01", "YOUR_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notificationChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
            notificationChannel.enableLights(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setLightColor(Color.RED);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Ongoing combined with auto-cancel means the user cannot swipe the notification away, but
        // tapping its content clears it.
        Notification mNotification = new NotificationCompat.Builder(context, "channel01")
                .setContentIntent(contentIntent).setCategory(NotificationCompat.CATEGORY_CALL).setSmallIcon(R.drawable.logo3)
                .setAutoCancel(true).setDefaults(Notification.DEFAULT_VIBRATE)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(context.getString(R.string.call_me_back)).setVisibility(Notification.VISIBILITY_PUBLIC)
                .setOngoing(true).setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                .setPriority(Notification.PRIORITY_HIGH).setFullScreenIntent(contentIntent, true)
                .build();

        // A random id between 10 and 509 lets repeated call-me-back requests usually stack as
        // separate ongoing notifications.
        notificationManager.notify(new Random().nextInt(500) + 10, mNotification);

    }

    /**
     * Passes every help field to NotificationAlertActivity with SoundIcon fixed to true, then
     * saves the alert as an Emergency record. After that it opens the activity at once and posts
     * an ongoing full-screen notification on channel201 with the text "Emergency Help".
     */
    private void NotificationForEmergencyHelp(Context context, String helpId, String latitude, String longitude, String phoneNo,
                                              String fire, String helptypeEn, String helptypeHe, String helpImg, String name,
                                              String police, String ambulance) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        Intent notifyIntent = new Intent(getApplicationContext(), NotificationAlertActivity.class);
        notifyIntent.putExtra("helpId", helpId);
        notifyIntent.putExtra("latitude", latitude);
        notifyIntent.putExtra("longitude", longitude);
        notifyIntent.putExtra("phone_no", phoneNo);
        notifyIntent.putExtra("fire", fire);
        notifyIntent.putExtra("helptypeEn", helptypeEn);
        notifyIntent.putExtra("helptypeHe", helptypeHe);
        notifyIntent.putExtra("helpImg", helpImg);
        notifyIntent.putExtra("name", name);
        notifyIntent.putExtra("police", police);
        notifyIntent.putExtra("ambulance", ambulance);
        notifyIntent.putExtra("SoundIcon", true);

        // The record gets a fresh UUID, a yyyy-MM-dd HH:mm:ss timestamp and the type label
        // "Emergency". It is saved before the activity launch is requested.
        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String NowDate = simpleDateFormat.format(now);

        SharedPreference sharedPreference = new SharedPreference();
        String UId = UUID.randomUUID().toString();
        Emergency emergency = new Emergency(UId, helpId, latitude, longitude, phoneNo, fire, helptypeEn, helptypeHe
                , helpImg, name, police, ambulance, NowDate, "Emergency");
        sharedPreference.addFavorite(this, emergency);

        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Request codes are drawn at random between 10 and 509, so consecutive alerts usually get
        // separate PendingIntents. A draw that repeats an earlier code cancels that earlier
        // PendingIntent because of FLAG_CANCEL_CURRENT.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), new Random().
                nextInt(500) + 10, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Intent fillInIntent = new Intent();
        try {
            // Sent immediately to bring up the alert screen. A CanceledException is ignored, and
            // the notification below is still posted.
            pendingIntent.send(this, 0, fillInIntent);
        } catch (PendingIntent.CanceledException e) {
        }


        // channel201 is a high-importance channel with public lock-screen visibility, kept apart
        // from the call-me-back and group channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel
                    ("channel201", "emergency_help", NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
            notificationChannel.enableLights(true);
            notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setLightColor(Color.RED);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification mNotification = new NotificationCompat.Builder(context, "channel201"
        ).setContentIntent(pendingIntent).setCategory(NotificationCompat.CATEGORY_CALL).setSmallIcon(R.drawable.logo3).
                setAutoCancel(true).setDefaults(Notification.DEFAULT_VIBRATE).
                setContentTitle(context.getResources().getString(R.string.app_name)).setContentText
                        ("Emergency Help").setVisibility(Notification.VISIBILITY_PUBLIC).setOngoing(true).
                setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400}).
                setPriority(Notification.PRIORITY_HIGH).setFullScreenIntent(pendingIntent, true).build();

        // A random id between 10 and 509 lets several help alerts usually stay on screen together.
        notificationManager.notify(new Random().nextInt(500) + 10, mNotification);

    }

    /**
     * Follows the same flow as NotificationForEmergencyHelp for a group alert.
     * NotificationGroupAlertActivity receives the group fields plus soundBtn, a GroupEmergency
     * record is saved, the activity opens at once and an ongoing full-screen notification is
     * posted on channel301.
     */
    private void NotificationForEmergencyHelpFromGroup(Context context, String groupId, String groupName, String title1, String latitude,
                                                       String longitude, String phoneNo, String fire, String alertMsg, String name,
                                                       String police, String ambulance, String generalAlertMsg) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);


        Intent notifyIntent = new Intent(getApplicationContext(), NotificationGroupAlertActivity.class);
        notifyIntent.putExtra("GroupId", groupId);
        notifyIntent.putExtra("GroupName", groupName);
        notifyIntent.putExtra("name", name);
        notifyIntent.putExtra("phone_no", phoneNo);
        notifyIntent.putExtra("latitude", latitude);
        notifyIntent.putExtra("longitude", longitude);
        notifyIntent.putExtra("fire", fire);
        notifyIntent.putExtra("AlertMessage", alertMsg);
        notifyIntent.putExtra("police", police);
        notifyIntent.putExtra("ambulance", ambulance);
        notifyIntent.putExtra("SoundIcon", soundBtn);
        notifyIntent.putExtra("generalAlertMsg", generalAlertMsg);

        // A missing title, an empty one or the literal text "null" falls back to "Emergency Help".
        // Any other title is shown exactly as it was sent.
        if (title1 == null || title1.isEmpty() || title1.equals("null")) {
            title1 = "Emergency Help";
        }

        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String NowDate = simpleDateFormat.format(now);

        SharedPreference sharedPreference = new SharedPreference();
        String UId = UUID.randomUUID().toString();
        // Unlike the individual record, this one also keeps generalAlertMsg and the soundBtn
        // value, and its type label is "GroupEmergency".
        GroupEmergency emergency = new GroupEmergency(UId, groupId, groupName, name, phoneNo, latitude, longitude,
                fire, alertMsg, police, ambulance, NowDate, "GroupEmergency", generalAlertMsg, soundBtn);

        sharedPreference.addGroupEmergency(this, emergency);

        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), new Random().
                nextInt(500) + 10, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Intent fillInIntent = new Intent();
        try {
            pendingIntent.send(this, 0, fillInIntent);
        } catch (PendingIntent.CanceledException ignored) {
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel
                    ("channel301", "group_emergency_help", NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
            notificationChannel.enableLights(true);
            notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setLightColor(Color.RED);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The content text is title1 after the fallback above, and the content title is always the
        // app name.
        Notification mNotification = new NotificationCompat.Builder(context, "channel301"
        ).setContentIntent(pendingIntent).setCategory(NotificationCompat.CATEGORY_CALL).setSmallIcon(R.drawable.logo3).
                setAutoCancel(true).setDefaults(Notification.DEFAULT_VIBRATE).
                setContentTitle(context.getResources().getString(R.string.app_name)).setContentText
                        (title1).setVisibility(Notification.VISIBILITY_PUBLIC).setOngoing(true).
                setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400}).
                setPriority(Notification.PRIORITY_HIGH).setFullScreenIntent(pendingIntent, true).build();

        // A random id between 10 and 509 lets group alerts usually stack, and two alerts that draw
        // the same id replace each other.
        notificationManager.notify(new Random().nextInt(500) + 10, mNotification);

    }

}
