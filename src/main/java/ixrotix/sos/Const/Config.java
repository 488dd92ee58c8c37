/*
 * Holds the server endpoint and page URLs, each built at class load by appending a path to
 * baseURL. Most myapi paths end in "?" so callers can append query parameters directly. Some, such
 * as Get_Service_Category, Get_AdditionalServices and the recovery and check group, have no "?",
 * so parameters must be joined to them differently. The constants from CREATE_RECOVERY through
 * INVITE_GROUP_MEMBER are not final and can be reassigned at runtime.
 */
package ixrotix.sos.Const;

public class Config {

//*********************************************** Main URL ********************************************************************//

    public static final String baseURL = "https://helpline.example/";

//*********************************************** User URL ********************************************************************//

    public static final String Get_User_Data = baseURL + "myapi/v2/get/user?";
    /**
     * The "put" paths are the write calls, and the matching "get" paths read the same records.
     */
    public static final String Add_n_UPDATE_User = baseURL + "myapi/v2/put/user?";
    public static final String Get_Loyal_Of_List = baseURL + "myapi/v2/get/loyelIn?";
    public static final String Get_Data_User_Loyel = baseURL + "myapi/v2/get/user/loyel?";
    public static final String Add_n_Update_User_Loyel = baseURL + "myapi/v2/put/user/loyel?";
    public static final String Check_User = baseURL + "myapi/v2/get/checkuser?";
    public static final String Get_Service_Category = baseURL + "myapi/v2/get/service_category";
    /**
     * This holds the same string as Add_n_Update_User_Loyel, so both names reach one endpoint.
     */
    public static final String Update_User_Loyel = baseURL + "myapi/v2/put/user/loyel?";

//******************************************* Call Back Request URL **********************************************************//

    public static final String Service_Call_Back = baseURL + "myapi/v2/callMeBack?";
    public static final String Service_Call_Back2 = baseURL + "myapi/v2/callMeBack2?";
    public static final String Delete_TrusteeOf = baseURL + "myapi/v2/removeFromloyel?";
    /**
     * Like the other call-back group, this ends in "?" so the query string follows directly.
     */
    public static final String Get_Pending_Request = baseURL + "myapi/v2/get/pendingRequest?";

//********************************************** Service URL ****************************************************************//

    public static final String Service_Data = baseURL + "myapi/v2/get/service?";

//********************************************* Help URL ********************************************************************//

    public static final String Get_Help = baseURL + "myapi/v2/get/help?";
    /**
     * This holds the same string as Get_Help.
     */
    public static final String Help_Api = baseURL + "myapi/v2/get/help?";
    public static final String Loyel_User_Response_Api = baseURL + "myapi/v2/get/user_loyal_response?";

//********************************************& Update URL *****************************************************************//
    public static final String Get_Service_Update = baseURL + "myapi/v2/get/service_check_update?";
    /**
     * There is no trailing "?" here, unlike its test variant below.
     */
    public static final String Get_AdditionalServices = baseURL + "myapi/v2/get/additionalServices";
    public static final String Get_Test_AdditionalServices = baseURL + "myapi/v2/get/test/additionalServices?";

//********************************************& Explanation URL *****************************************************************//
    public static final String Terms_Condition = baseURL + "terms-and-conditions/";
    public static final String Service_Detail_Explanation_He = baseURL + "2018/11/17/140/";
    public static final String Service_Detail_Explanation_En = baseURL + "2018/12/30/operation-guide/";
    public static final String Service_Registration_He = baseURL + "service-registration/";
    public static final String Service_Registration_En = baseURL + "service-providers-registration/";

//------------------- Forget Your ID URL------------------------//
    public static String CREATE_RECOVERY=baseURL+"myapi/v2/get/recovery_email";
    public static String CHANGE_RECOVERY_EMAIL=baseURL+"myapi/v2/get/change_recovery_email";
    public static String CHECK_ID=baseURL+"myapi/v2/get/check_existing";
    public static String CHECK_OTP=baseURL+"myapi/v2/get/submit_otp";
//------------- Create Group Api ----------------------//
    public static String ADD_UPDATE_GROUP=baseURL+"myapi/v2/put/group_add?";
    public static String ADD_GROUP_MEMBER=baseURL+"myapi/v2/put/group_details_list?";
    public static String INVITEAll_GROUP_MEMBER=baseURL+"myapi/v2/get/invite_all_member?";
    public static String INVITE_GROUP_MEMBER_RESPONSE=baseURL+"myapi/v2/get/sos_invite_member_response?";
    public static String EXIT_FROM_GROUP=baseURL+"myapi/v2/exitgroup?";
    public static String INVITE_GROUP_MEMBER=baseURL+"myapi/v2/get/invite_member?";
    public static final String GET_HELP_FROM_GROUP_MEMBERS=baseURL+"myapi/v2/getHelpFromGroupMembers?";
    public static final String Service_Update_GroupDetail=baseURL+"myapi/v2/updateGroupDetail?";
    public static final String Service_Update_GroupMemberDetail=baseURL+"myapi/v2/UpdateGroupMemberDetail?";

    /**
     * Like the other write calls, this ends in "?" so the parameters are appended directly.
     */
    public static final String Service_Update_SoundStatus=baseURL + "myapi/v2/updateSoundStatus?";

}
