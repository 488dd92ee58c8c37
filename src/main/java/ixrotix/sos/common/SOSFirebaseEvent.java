/*
 * Sends the app's user actions to Firebase Analytics as named events through static methods that
 * share one analytics instance, created on first use. Callers run initilization with a Context
 * first. Each event method then copies its arguments into a Bundle under fixed parameter keys,
 * logs it under a name taken from EventConstants and calls extraTask to re-apply the collection
 * and session settings. Until initilization has run, the shared field is null, so every event
 * method builds its Bundle, sends nothing and raises no error. Depending on the method, numeric
 * arguments are stored either as ints or as their decimal text.
 */
package ixrotix.sos.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import ixrotix.sos.Const.EventConstants;

/**
 * Holds only static state and static methods, so all callers in the process share the same
 * analytics instance and settings.
 */
public class SOSFirebaseEvent {

    /**
     * Shared by every event method. It stays null until initilization runs and is never cleared,
     * so the instance obtained on the first call is kept for the life of the process.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Tag for the Log.e lines in initilization and menuButtonClick; the call-me-back method logs
     * under its own "btnClick" tag instead.
     */
    private static String TAG = "SOSFirebaseEvent";

    /**
     * Repeated calls find the field already set and do nothing, so several entry points can call
     * this safely; it must run before any event method or those events are dropped.
     */
    public static void initilization(Context context) {

        if (mFirebaseAnalytics == null){
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            // Written only when the instance is first created, so one such line in the log marks
            // the point where events start being sent.
            Log.e(TAG,"mFirebaseAnalytics mFirebaseAnalytics");
        }

    }

    /**
     * Builds the richest emergency payload: the emergency, whether an alert is being sent, the
     * trustees as single strings, the user, the device and the app version.
     */
    public static void medicalEmergencyClick(String emergencyName, String emergencyId, String sendingAlert,
                                             String trusteePhoneNumbers, String trusteeNames, String userId,
                                             String userName, String deviceType, String deviceLanguage, int appVersionCode){
        Bundle bundle = new Bundle();
        bundle.putString("Emergency_Name", emergencyName);
        bundle.putString("Emergency_Id", emergencyId);
        bundle.putString("Sending_Alert", sendingAlert);
        bundle.putString("Trustee_Phone_Numbers", trusteePhoneNumbers);
        bundle.putString("Trustee_names", trusteeNames);
        bundle.putString("User_Id", userId);
        bundle.putString("User_Name", userName);
        bundle.putString("Device_Type", deviceType);
        bundle.putString("Device_Language", deviceLanguage);
        // The int becomes its decimal text, so 57 is logged as the string "57" rather than as a
        // number; the other methods that take appVersionCode do the same.
        bundle.putString("App_Version_Code", appVersionCode+"");

        // This null check is the only guard: without initilization the Bundle is discarded.
        // extraTask sits inside it because extraTask uses the field without checking it.
        if (mFirebaseAnalytics != null){
            mFirebaseAnalytics.logEvent(EventConstants.MEDICAL_EMERGENCY_CLICK, bundle);
            extraTask();
        }
    }

    /**
     * Uses the same keys as medicalEmergencyClick, minus the alert and trustee fields, so shared
     * parameters such as Emergency_Id and User_Id carry the same names in both events.
     */
    public static void technicalEmergencyClick(String emergencyName, String emergencyId,
                                               String userId, String userName,
                                               String deviceType, String deviceLanguage, int appVersionCode){
        Bundle bundle = new Bundle();
        bundle.putString("Emergency_Name", emergencyName);
        bundle.putString("Emergency_Id", emergencyId);
        bundle.putString("User_Id", userId);
        bundle.putString("User_Name", userName);
        bundle.putString("Device_Type", deviceType);
        bundle.putString("Device_Language", deviceLanguage);
        bundle.putString("App_Version_Code", appVersionCode+"");

        if (mFirebaseAnalytics != null){
            mFirebaseAnalytics.logEvent(EventConstants.TECHNICAL_EMERGENCY_CLICK, bundle);
            extraTask();
        }
    }

    /**
     * The smallest payload apart from syncButtonClick and deleteTrusteeOfClick: just which button
     * and which screen.
     */
    public static void menuButtonClick(String buttonType, String screenName){
        Bundle bundle = new Bundle();
        bundle.putString("Button_type", buttonType);
        bundle.putString("Screen_name", screenName);
        // Runs before the null check, so the event name and the Bundle's contents reach logcat
        // even when nothing is sent to Analytics.
        Log.e(TAG,"menuClickEvent"+EventConstants.MENU_BUTTON_CLICK+" :: "+bundle.toString());
        if (mFirebaseAnalytics != null){
            mFirebaseAnalytics.logEvent(EventConstants.MENU_BUTTON_CLICK, bundle);
            extraTask();
        }
    }

    /**
     * Builds the same seven parameters as emergencyHelpListItemDelete; only the logged event name
     * differs.
     */
    public static void emergencyHelpListSelection(String victimName, String victimNumber,
                                                  String emergencyId, String emergencyType,
                                                  int position, String userId, String userName){
        Bundle bundle = new Bundle();
        bundle.putString("Victim_Name", victimName);
        bundle.putString("Victim_Number", victimNumber);
        bundle.putString("Emergency_Id", emergencyId);
        bundle.putString("Emergency_Type", emergencyType);
        // Position goes in with putInt, so it stays numeric in the event, unlike App_Version_Code,
        // which the other methods store as text.
        bundle.putInt("Position", position);
        bundle.putString("User_Id", userId);
        bundle.putString("User_Name", userName);
        if (mFirebaseAnalytics != null){
            mFirebaseAnalytics.logEvent(EventConstants.EMERGENCY_HELP_LIST_SELECTION, bundle);
            extraTask();
        }
    }

    /**
     * Mirrors emergencyHelpListSelection key for key, so both events can be compared on the same
     * parameters.
     */
    public static void emergencyHelpListItemDelete(String victimName, String victimNumber,
                                                   String emergencyId, String emergencyType,
                                                   int position, String userId, String userName){
        Bundle bundle = new Bundle();
        bundle.putString("Victim_Name", victimName);
        bundle.putString("Victim_Number", victimNumber);
        bundle.putString("Emergency_Id", emergencyId);
        bundle.putString("Emergency_Type", emergencyType);
        bundle.putInt("Position", position);
        bundle.putString("User_Id", userId);
        bundle.putString("User_Name", userName);
        if (mFirebaseAnalytics != null){
            mFirebaseAnalytics.logEvent(EventConstants.EMERGENCY_HELP_LIST_ITEM_DELETE, bundle);
            extraTask();
        }
    }

    /**
     * Shares its parameter set with emergencyAlertCallEvent; only the event name tells a share
     * from a call.
     */
    public static void emergencyAlertShareEvent(String screenName, String victimName, String victimNumber,
                                                String emergencyType, String userId, String userName){

        Bundle bundle = new Bundle();
        bundle.putString("Screen_Name", screenName);
        bundle.putString("Victim_Name", victimName);
        bundle.putString("Victim_Number", victimNumber);
        bundle.putString("Emergency_Type", emergencyType);
        bundle.putString("User_Id", userId);
        bundle.putString("User_Name", userName);
        if (mFirebaseAnalytics != null){
            mFirebaseAnalytics.logEvent(EventConstants.EMERGENCY_ALERT_SHARE_EVENT, bundle);
            extraTask();
        }
    }

    /**
     * Unlike emergencyAlertShareEvent, this carries the three service numbers in place of the
     * victim's number and the user's identity.
     */
    public static void userEmergencyAlertShareEvent(String screenName, String victimName, String emergencyType,
                                                    String policeNumber, String ambulanceNumber, String fireNumber) {
        Bundle bundle = new Bundle();
        bundle.putString("Screen_Name", screenName);
        bundle.putString("Victim_Name", victimName);
        bundle.putString("Emergency_Type", emergencyType);
        bundle.putString("Police_Number", policeNumber);
        bundle.putString("Ambulance_Number", ambulanceNumber);
        bundle.putString("Fire_Number", fireNumber);
        if (mFirebaseAnalytics != null){
            mFirebaseAnalytics.logEvent(EventConstants.USER_EMERGENCY_ALERT_SHARE_EVENT, bundle);
            extraTask();
        }
    }

    public static void emergencyAlertCallEvent(String screenName, String victimName, String victimNumber,
                                               String emergencyType, String userId, String userName){
        Bundle bundle = new Bundle();
        bundle.putString("Screen_Name", screenName);
        bundle.putString("Victim_Name", victimName);
        bundle.putString("Victim_Number", victimNumber);
        bundle.putString("Emergency_Type", emergencyType);
        bundle.putString("User_Id", userId);
        bundle.putString("User_Name", userName);
        if (mFirebaseAnalytics != null){
            mFirebaseAnalytics.logEvent(EventConstants.EMERGENCY_ALERT_CALL_EVENT, bundle);
            extraTask();
        }
    }

    /**
     * Carries one Trustee_Number and no user fields, in contrast to emergencyAlertCallEvent.
     */
    public static void userEmergencyAlertCallEvent(String screenName, String victimName,
                                                   String trusteeNumber, String emergencyType) {
        Bundle bundle = new Bundle();
        bundle.putString("Screen_Name", screenName);
        bundle.putString("Victim_Name", victimName);
        bundle.putString("Trustee_Number", trusteeNumber);
        bundle.putString("Emergency_Type", emergencyType);
        if (mFirebaseAnalytics != null){
            mFirebaseAnalytics.logEvent(EventConstants.USER_EMERGENCY_ALERT_CALL_EVENT, bundle);
            extraTask();
        }
    }

    /**
     * The list position is passed as rawPosition and stored with putInt under Raw_Position, next
     * to which button in the row was clicked.
     */
    public static void trusteePendingRequestListSelection(String screenName,String trusteeName, String userId,
                                                          String userName,String buttonClick,int rawPosition) {
        Bundle bundle = new Bundle();
        bundle.putString("Screen_Name", screenName);
        bundle.putString("Trustee_Name", trusteeName);
        bundle.putString("User_Id", userId);
        bundle.putString("User_Name", userName);
        bundle.putString("Button_Click", buttonClick);
        bundle.putInt("Raw_Position", rawPosition);
        if (mFirebaseAnalytics != null){
            mFirebaseAnalytics.logEvent(EventConstants.TRUSTEE_PENDING_REQUEST_lIST_SELECTION, bundle);
            extraTask();
        }
    }

    /**
     * Carries only the screen on which sync was pressed.
     */
    public static void syncButtonClick(String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString("Screen_Name", screenName);

        if (mFirebaseAnalytics != null){
            mFirebaseAnalytics.logEvent(EventConstants.SYNC_BUTTON_CLICK, bundle);
            extraTask();
        }
    }

    /**
     * loyalPosition arrives as a String and is stored with putString, unlike the int positions
     * used by the list events.
     */
    public static void callMeBackButtonClick(String trusteeName, String trusteeNumber,
                                             String userId, String userName, String loyalPosition) {
        Bundle bundle = new Bundle();
        bundle.putString("Trustee_Name", trusteeName);
        bundle.putString("Trustee_Number", trusteeNumber);
        bundle.putString("User_Id", userId);
        bundle.putString("User_Name", userName);
        bundle.putString("Loyal_Position", loyalPosition);
        // Written before the null check, so it appears in logcat even when analytics was never
        // initialised.
        Log.d("btnClick","callMeBackButtonClick");
        if (mFirebaseAnalytics != null){
            mFirebaseAnalytics.logEvent(EventConstants.CALL_ME_BACK_BUTTON_CLICK, bundle);
            extraTask();
            // Reached only after logEvent and extraTask have run, so this line confirms that the
            // event was actually handed to Analytics.
            Log.d("btnClick","mFirebaseAnalytics extraTask");
        }
    }

    public static void callMeBackCallClick(String screenName, String trusteeName, String trusteeNumber,
                                           String userId, String userName) {
        Bundle bundle = new Bundle();
        bundle.putString("Screen_Name", screenName);
        bundle.putString("Trustee_Name", trusteeName);
        bundle.putString("Trustee_Number", trusteeNumber);
        bundle.putString("User_Id", userId);
        bundle.putString("User_Name", userName);
        if (mFirebaseAnalytics != null){
            mFirebaseAnalytics.logEvent(EventConstants.CALL_ME_BACK_CALL_CLICK, bundle);
            extraTask();
        }
    }

    /**
     * Records which settings button was pressed, with the screen name alongside.
     */
    public static void settingScreenButtonClick(String screenName, String buttonType) {
        Bundle bundle = new Bundle();
        bundle.putString("Screen_Name", screenName);
        bundle.putString("Button_Type", buttonType);
        if (mFirebaseAnalytics != null){
            mFirebaseAnalytics.logEvent(EventConstants.SETTING_SCREEN_BUTTON_CLICK, bundle);
            extraTask();
        }
    }

    /**
     * The largest payload, with thirteen parameters covering user, contacts, emergency numbers,
     * OS, device and app version.
     */
    public static void updateRegisterClick(String userId, String action, String deviceId,
                                           String userName, String userAddress, String userNumber,
                                           String policeNumber, String ambulanceNumber, String fireNumber,
                                           String osType, int appVersionCode, String deviceType, String deviceLanguage) {
        Bundle bundle = new Bundle();
        bundle.putString("User_Id", userId);
        bundle.putString("Action", action);
        bundle.putString("Device_Id", deviceId);
        bundle.putString("User_Name", userName);
        bundle.putString("User_Address", userAddress);
        bundle.putString("User_Number", userNumber);
        bundle.putString("Police_Number", policeNumber);
        bundle.putString("Ambulance_Number", ambulanceNumber);
        bundle.putString("Fire_Number", fireNumber);
        bundle.putString("Os_Type", osType);
        // The key here is written App_version_Code, while the other methods use App_Version_Code;
        // Bundle keys match exactly as written, so this value lands under a different parameter
        // name.
        bundle.putString("App_version_Code", appVersionCode+"");
        bundle.putString("Device_Type", deviceType);
        bundle.putString("Device_Language", deviceLanguage);

        if (mFirebaseAnalytics != null){
            mFirebaseAnalytics.logEvent(EventConstants.UPDATE_REGISTER_CLICK, bundle);
            extraTask();
        }
    }

    /**
     * trusteePosition is kept as a String rather than an int.
     */
    public static void trusteeButtonOnLongClick(String trusteeName, String trusteePosition,
                                                String userName, String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("Trustee_Name", trusteeName);
        bundle.putString("Trustee_Position", trusteePosition);
        bundle.putString("User_Name", userName);
        bundle.putString("User_Id", userId);
        if (mFirebaseAnalytics != null){
            mFirebaseAnalytics.logEvent(EventConstants.TRUSTEE_BUTTON_ONLONGCLICK, bundle);
            extraTask();
        }
    }

    /**
     * appVersionCode is turned into decimal text here too, for example 57 becomes "57".
     */
    public static void sendRequestClick(String trusteeName, String phoneNumber, String trusteeNo,
                                        String requestSendType, String action, int appVersionCode) {
        Bundle bundle = new Bundle();
        bundle.putString("Trustee_Name", trusteeName);
        bundle.putString("Phone_Number", phoneNumber);
        bundle.putString("Trustee_No", trusteeNo);
        bundle.putString("Request_Send_Type", requestSendType);
        bundle.putString("Action", action);
        bundle.putString("App_Version_Code", appVersionCode+"");
        if (mFirebaseAnalytics != null){
            mFirebaseAnalytics.logEvent(EventConstants.SEND_REQUEST_CLICK, bundle);
            extraTask();
        }
    }

    /**
     * Logs which mute button was used and identifies the trustee by id, name and number.
     */
    public static void muteTrusteeOfClick(String buttonType, String trusteeId,
                                          String trusteeName, String trusteeNo) {
        Bundle bundle = new Bundle();
        bundle.putString("Button_Type", buttonType);
        bundle.putString("Trustee_Id", trusteeId);
        bundle.putString("Trustee_Name", trusteeName);
        bundle.putString("Trustee_No", trusteeNo);
        if (mFirebaseAnalytics != null){
            mFirebaseAnalytics.logEvent(EventConstants.MUTE_TRUSTEE_OF_CLICK, bundle);
            extraTask();
        }
    }

    /**
     * All deleted trustees travel as one string, so how they are joined is up to the caller.
     */
    public static void deleteTrusteeOfClick(String deletedTrustees) {
        Bundle bundle = new Bundle();
        bundle.putString("Deleted_Trustees", deletedTrustees);
        if (mFirebaseAnalytics != null){
            mFirebaseAnalytics.logEvent(EventConstants.DELETE_TRUSTEE_OF_CLICK, bundle);
            extraTask();
        }
    }

    /**
     * Uses the same five place parameters as technicalPersonSMSClick; only the event name
     * separates calling from texting.
     */
    public static void technicalPersonCallClick(String placeName, String placeLocation,
                                                String placeDistance, String openingHour, String phoneNo) {
        Bundle bundle = new Bundle();
        bundle.putString("Place_Name", placeName);
        bundle.putString("Place_Location", placeLocation);
        bundle.putString("Place_Distance", placeDistance);
        bundle.putString("Opening_Hour", openingHour);
        bundle.putString("Phone_No", phoneNo);
        if (mFirebaseAnalytics != null){
            mFirebaseAnalytics.logEvent(EventConstants.TECHNICAL_PERSON_CALL_CLICK, bundle);
            extraTask();
        }
    }

    public static void technicalPersonSMSClick(String placeName, String placeLocation,
                                               String placeDistance, String openingHour, String phoneNo) {
        Bundle bundle = new Bundle();
        bundle.putString("Place_Name", placeName);
        bundle.putString("Place_Location", placeLocation);
        bundle.putString("Place_Distance", placeDistance);
        bundle.putString("Opening_Hour", openingHour);
        bundle.putString("Phone_No", phoneNo);
        if (mFirebaseAnalytics != null){
            mFirebaseAnalytics.logEvent(EventConstants.TECHNICAL_PERSON_SMS_CLICK, bundle);
            extraTask();
        }
    }

    /**
     * Extends the place parameters of the call and SMS events with latitude and longitude, both
     * passed and stored as strings.
     */
    public static void technicalPersonDirectionClick(String placeName, String placeLocation,
                                                     String placeDistance, String openingHour,
                                                     String phoneNo, String latitude, String longitude) {
        Bundle bundle = new Bundle();
        bundle.putString("Place_Name", placeName);
        bundle.putString("Place_Location", placeLocation);
        bundle.putString("Place_Distance", placeDistance);
        bundle.putString("Opening_Hour", openingHour);
        bundle.putString("Phone_No", phoneNo);
        bundle.putString("Latitude", latitude);
        bundle.putString("Longitude", longitude);
        if (mFirebaseAnalytics != null){
            mFirebaseAnalytics.logEvent(EventConstants.TECHNICAL_PERSON_DIRECTION_CLICK, bundle);
            extraTask();
        }
    }


    // Re-applies the analytics collection and session settings after each logged event
    private static void extraTask(){
        // Runs after every logged event, so collection is switched back on each time even if other
        // code turned it off in between.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // The value is in milliseconds, so a session needs 10 seconds of engagement to count.
        mFirebaseAnalytics.setMinimumSessionDuration(10000);
        // The value is in milliseconds: 1800000 means 30 minutes of inactivity end the session,
        // Analytics' own default.
        mFirebaseAnalytics.setSessionTimeoutDuration(1800000);
    }
}
