/*
 * Holds the event name strings used for Firebase events. Each value is the lower-case,
 * underscore-separated form of its constant's name. Every field is public static and not final, so
 * any caller can reassign a name at runtime.
 */
package ixrotix.sos.Const;

/**
 * Constant class for Firebase event
 */

public class EventConstants {

    /**
     * These are button and list interaction events, each named after the screen element it refers
     * to.
     */
    public static String SYNC_BUTTON_CLICK="sync_button_click";
    public static String CALL_ME_BACK_CALL_CLICK="call_me_back_call_click";
    public static String SETTING_SCREEN_BUTTON_CLICK="setting_screen_button_click";
    public static String MENU_BUTTON_CLICK="menu_button_click";
    public static String TECHNICAL_PERSON_CALL_CLICK="technical_person_call_click";
    public static String TECHNICAL_PERSON_SMS_CLICK="technical_person_sms_click";
    public static String TECHNICAL_PERSON_DIRECTION_CLICK="technical_person_direction_click";
    public static String MEDICAL_EMERGENCY_CLICK="medical_emergency_click";
    public static String TECHNICAL_EMERGENCY_CLICK="technical_emergency_click";
    public static String UPDATE_REGISTER_CLICK="update_register_click";
    public static String TRUSTEE_BUTTON_ONLONGCLICK="trustee_button_onlongclick";
    public static String MUTE_TRUSTEE_OF_CLICK="mute_trustee_of_click";
    public static String DELETE_TRUSTEE_OF_CLICK="delete_trustee_of_click";
    public static String EMERGENCY_HELP_LIST_SELECTION="emergency_help_list_selection";
    public static String EMERGENCY_HELP_LIST_ITEM_DELETE ="emergency_help_list_item_delete";
    /**
     * The constant's name uses a lower-case "l" in "lIST", but its value is spelled in plain lower
     * case.
     */
    public static String TRUSTEE_PENDING_REQUEST_lIST_SELECTION="trustee_pending_request_list_selection";
    public static String SEND_REQUEST_CLICK="send_request_click";
    public static String CALL_ME_BACK_BUTTON_CLICK="call_me_back_button_click";

    /**
     * The alert call and share events come in pairs, one plain and one with a user_ prefix.
     */
    public static String EMERGENCY_ALERT_CALL_EVENT = "emergency_alert_call_event";
    public static String EMERGENCY_ALERT_SHARE_EVENT= "emergency_alert_share_event";
    public static String USER_EMERGENCY_ALERT_CALL_EVENT = "user_emergency_alert_call_event";
    public static String USER_EMERGENCY_ALERT_SHARE_EVENT= "user_emergency_alert_share_event";
}
