/*
 * Wraps one private SharedPreferences file named "MyPreferences", holding typed single values and
 * lists of model objects stored as Gson JSON arrays. Each list has a saver that overwrites the
 * whole array. It also has a reader that returns null when the key is absent and otherwise a fresh
 * mutable ArrayList. Several lists add an append method that reads, adds one item and saves again.
 * Single-value setters go through one editor made in the constructor and commit synchronously,
 * while the list savers open a new editor on each call. Callers normally go through getInstance,
 * which keeps one process-wide instance built on the application context.
 */
package ixrotix.sos;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixrotix.sos.Model.Group;
import ixrotix.sos.Model.LoyalStatusInfo;
import ixrotix.sos.Model.MedicalService;
import ixrotix.sos.Model.Member;
import ixrotix.sos.Model.PendingRequest;
import ixrotix.sos.Model.ServiceCategory;
import ixrotix.sos.Model.TrusteeOfList;

public class SharedPreferenceUtils
{
	//All SharedPreferences Keys here
    public static final String GROUP_SERVICE_lIST          = "Group_Service_List";
    /**
     * Fixed keys for the JSON lists and the recovery and OTP entries; changing a value leaves data
     * already stored under the old key unread.
     */
    public static final String GROUPMEMBER_SERVICE_lIST    = "GroupMember_Service_List";
    public static final String GROUPMEMBER_OPERATION_SERVICE_lIST    = "GroupMember_Operation_Service_List";
    public static final String RECOVERY_STATUS             = "Recovery_staus";
    public static final String OTP_STATUS                  = "Otp_status";
    public static final String RECOVERY_MAIL               = "Recovery_main";
    public static final String SERVICE_CATEGORY_LIST       = "Service_Category_List";
    public static final String MEDICAL_SERVICE_lIST        = "Medical_Service_List";
    public static final String PENDING_REQUEST_OF_LIST     = "Pending_Request_of_List";
    public static final String LOYAL_OF                    = "Loyal_Of";
    public static final String LOYAL_STATUS_INFO           = "Loyal_Status_Info";
    /**
     * Process-wide instance created lazily by getInstance; constructing with new gives a separate
     * object over the same file.
     */
    private static SharedPreferenceUtils mSharedPreferenceUtils;
    protected Context mContext;
    private SharedPreferences mSharedPreferences;
    /**
     * One editor reused by the single-value setters, removeKey and clear; each of them commits at
     * once, so no edits wait on it between calls.
     */
    private SharedPreferences.Editor mSharedPreferencesEditor;

    public SharedPreferenceUtils(Context aContext)
    {
        mContext = aContext;
        // Every instance opens the same private "MyPreferences" file, so all of them see the same
        // data.
        mSharedPreferences = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE
        );
        mSharedPreferencesEditor = mSharedPreferences.edit();
    }
    /**
     * Returns the count as it was before this call and stores it plus one: the first call returns
     * 0 and leaves 1, the next returns 1 and leaves 2; apply writes to disk in the background.
     */
    public int getStarts() {
        // Read the stored starts value
        int starts = mSharedPreferences.getInt("starts",0);
        // Increment the value, then save new value for next time
        SharedPreferences.Editor edit = mSharedPreferences.edit().putInt("starts",(starts + 1));
        edit.apply();
        return starts;
    }

    /**
     * Read, append, write: loads the stored list, or starts a new one when the key is absent, adds
     * obj at the end with no duplicate check, and rewrites the whole JSON array.
     */
    public void addLoyalStatusInfoList(LoyalStatusInfo obj)
    {
        List<LoyalStatusInfo> loyalStatusInfoList  = getLoyalStatusInfoList();
        if (loyalStatusInfoList == null)
        {
            loyalStatusInfoList = new ArrayList();
        }
        loyalStatusInfoList.add(obj);
        saveLoyalStatusInfo(loyalStatusInfoList);
    }

    public void saveLoyalStatusInfo( List<LoyalStatusInfo> obj) {
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        // commit writes synchronously, so a following getLoyalStatusInfoList already sees the new
        // array.
        mSharedPreferences.edit().putString(LOYAL_STATUS_INFO, json).commit();
    }
    /**
     * Returns null when nothing was ever saved, otherwise a new ArrayList copied from the decoded
     * array; the copy matters because Arrays.asList is fixed-size and the add methods append to
     * the result.
     */
    public ArrayList<LoyalStatusInfo> getLoyalStatusInfoList() {
        ArrayList<LoyalStatusInfo> loyalStatusInfoList;

        if (mSharedPreferences.contains(LOYAL_STATUS_INFO)) {
            String jsonFavorites = mSharedPreferences.getString(LOYAL_STATUS_INFO, null);
            Gson gson = new Gson();
            LoyalStatusInfo[] favoriteItems = gson.fromJson(jsonFavorites,LoyalStatusInfo[].class);

            List<LoyalStatusInfo> favoriteList = Arrays.asList(favoriteItems);
            loyalStatusInfoList = new ArrayList<LoyalStatusInfo>(favoriteList);
            return loyalStatusInfoList;
        } else
            return null;
    }

    /**
     * Same read, append and write cycle as addLoyalStatusInfoList, on the list stored under
     * LOYAL_OF.
     */
    public void addLoyalOfList(TrusteeOfList trusteeOfList)
    {
        List<TrusteeOfList> trusteeOfListList  = getTrusteeOfList();
        if (trusteeOfListList == null)
        {
            trusteeOfListList = new ArrayList();
        }
        trusteeOfListList.add(trusteeOfList);
        saveTrusteeOf(trusteeOfListList);
    }

    public void saveTrusteeOf( List<TrusteeOfList> trusteeOfListList) {
        Gson gson = new Gson();
        String json = gson.toJson(trusteeOfListList);
        mSharedPreferences.edit().putString(LOYAL_OF, json).commit();
    }
    /**
     * Null when LOYAL_OF is absent, otherwise a mutable copy of the decoded array.
     */
    public ArrayList<TrusteeOfList> getTrusteeOfList() {
        ArrayList<TrusteeOfList> trusteeOfListList;

        if (mSharedPreferences.contains(LOYAL_OF)) {
            String jsonFavorites = mSharedPreferences.getString(LOYAL_OF, null);
            Gson gson = new Gson();
            TrusteeOfList[] favoriteItems = gson.fromJson(jsonFavorites,
                    TrusteeOfList[].class);

            List<TrusteeOfList> favoriteList = Arrays.asList(favoriteItems);
            trusteeOfListList = new ArrayList<TrusteeOfList>(favoriteList);
            return trusteeOfListList;
        } else
            return null;
    }

    /**
     * Removes only the first entry whose TrusteeOfId equals id ignoring case, so "ab12" matches
     * "AB12"; nothing changes when the list is absent or no entry matches.
     */
    public void removeLoyalOf(String id)
    {
        ArrayList<TrusteeOfList> trusteeOfListList = getTrusteeOfList();
        if(trusteeOfListList !=null)
        {
            for (TrusteeOfList trusteeOfListTemp : trusteeOfListList)
            {
                if(trusteeOfListTemp.TrusteeOfId.equalsIgnoreCase(id))
                {
                    // Breaking right after the removal keeps the for-each iterator from advancing
                    // over a modified list, which would raise ConcurrentModificationException.
                    trusteeOfListList.remove(trusteeOfListTemp);
                    saveTrusteeOf(trusteeOfListList);
                    break;
                }
            }

        }
    }

    /**
     * Overwrites the whole group list; groups have no append helper here.
     */
    public void saveGroup( List<Group> groupList) {
        Gson gson = new Gson();
        String json = gson.toJson(groupList);
        mSharedPreferences.edit().putString(GROUP_SERVICE_lIST, json).commit();
    }
    public ArrayList<Group> getGroupList() {
        ArrayList<Group> GroupList;

        if (mSharedPreferences.contains(GROUP_SERVICE_lIST)) {
            String jsonFavorites = mSharedPreferences.getString(GROUP_SERVICE_lIST, null);
            Gson gson = new Gson();
            Group[] favoriteItems = gson.fromJson(jsonFavorites,
                    Group[].class);

            List<Group> favoriteList = Arrays.asList(favoriteItems);
            GroupList = new ArrayList<Group>(favoriteList);
            return GroupList;
        } else
            return null;
    }

    /**
     * The key is groupMemberList and Name joined with no separator, for example "Members" +
     * "Family" gives "MembersFamily"; the reader must be given the same pair to find the list.
     */
    public void saveGroupMember( List<Member> groupList ,String groupMemberList,String Name) {
        Gson gson = new Gson();
        String json = gson.toJson(groupList);
        mSharedPreferences.edit().putString(groupMemberList+Name, json).commit();
    }
    /**
     * Rebuilds the key exactly as saveGroupMember does; null when no list was saved for that pair.
     */
    public ArrayList<Member> getGroupMemberList(String groupMemberList,String Name) {
        ArrayList<Member> GroupMemberList;

        if (mSharedPreferences.contains(groupMemberList+Name)) {
            String jsonFavorites = mSharedPreferences.getString(groupMemberList+Name, null);
            Gson gson = new Gson();
            Member[] favoriteItems = gson.fromJson(jsonFavorites,
                    Member[].class);

            List<Member> favoriteList = Arrays.asList(favoriteItems);
            GroupMemberList = new ArrayList<Member>(favoriteList);
            return GroupMemberList;
        } else
            return null;
    }

    /**
     * Stores a member list under a key the caller supplies whole, unlike saveGroupMember, which
     * builds it from two parts.
     */
    public void saveGroupMemberOperation( List<Member> groupList ,String operationServiceList) {

        Gson gson = new Gson();
        String json = gson.toJson(groupList);

        mSharedPreferences.edit().putString(operationServiceList, json).commit();
    }
    /**
     * Null when the caller's key is absent, otherwise a mutable copy.
     */
    public ArrayList<Member> getGroupMemberOperationList(String operationServiceList) {
        ArrayList<Member> GroupMemberList;

        if (mSharedPreferences.contains(operationServiceList)) {
            String jsonFavorites = mSharedPreferences.getString(operationServiceList, null);
            Gson gson = new Gson();
            Member[] favoriteItems = gson.fromJson(jsonFavorites,
                    Member[].class);

            List<Member> favoriteList = Arrays.asList(favoriteItems);
            GroupMemberList = new ArrayList<Member>(favoriteList);
            return GroupMemberList;
        } else
            return null;
    }

    /**
     * Appends one pending request with the same read, append and write cycle as the other add
     * methods.
     */
    public void addPendingRequestList(PendingRequest pendingRequest)
    {
        List<PendingRequest> servicePendingRequests  = getPendingRequestList();
        if (servicePendingRequests == null)
        {
            servicePendingRequests = new ArrayList();
        }
        servicePendingRequests.add(pendingRequest);
        savePendingRequest(servicePendingRequests);
    }

    public void savePendingRequest( List<PendingRequest> pendingRequestList) {
        Gson gson = new Gson();
        String json = gson.toJson(pendingRequestList);
        mSharedPreferences.edit().putString(PENDING_REQUEST_OF_LIST, json).commit();
    }
    /**
     * Null when no pending requests were saved, otherwise a mutable copy.
     */
    public ArrayList<PendingRequest> getPendingRequestList() {
        ArrayList<PendingRequest> pendingRequestList;

        if (mSharedPreferences.contains(PENDING_REQUEST_OF_LIST)) {
            String jsonFavorites = mSharedPreferences.getString(PENDING_REQUEST_OF_LIST, null);
            Gson gson = new Gson();
            PendingRequest[] favoriteItems = gson.fromJson(jsonFavorites,PendingRequest[].class);

            List<PendingRequest> favoriteList = Arrays.asList(favoriteItems);
            pendingRequestList = new ArrayList<PendingRequest>(favoriteList);
            return pendingRequestList;
        } else
            return null;
    }

    public void addServiceCategory(ServiceCategory serviceCategory)
    {
        List<ServiceCategory> serviceCategoryList  = getServiceCategoryList();
        if (serviceCategoryList == null)
        {
            serviceCategoryList = new ArrayList();
        }
        serviceCategoryList.add(serviceCategory);
        saveServiceCategory(serviceCategoryList);
    }

    /**
     * Uses apply, so the disk write happens in the background, though reads through this
     * SharedPreferences see the new value at once.
     */
    public void saveServiceCategory( List<ServiceCategory> categoryList)
    {
        Gson gson = new Gson();
        String json = gson.toJson(categoryList);
        mSharedPreferences.edit().putString(SERVICE_CATEGORY_LIST, json).apply();
    }

    public ArrayList<ServiceCategory> getServiceCategoryList()
    {
        ArrayList<ServiceCategory> serviceCategoryList;
        if (mSharedPreferences.contains(SERVICE_CATEGORY_LIST))
        {
            String jsonFavorites = mSharedPreferences.getString(SERVICE_CATEGORY_LIST, null);
            Gson gson = new Gson();
            ServiceCategory[] favoriteItems = gson.fromJson(jsonFavorites,ServiceCategory[].class);
            List<ServiceCategory> favoriteList = Arrays.asList(favoriteItems);
            serviceCategoryList = new ArrayList<ServiceCategory>(favoriteList);
            return serviceCategoryList;
        } else
            return null;
    }

    public void addMedicalService(MedicalService medicalService)
    {
        List<MedicalService> medicalServiceList = getMedicalService();
        if (medicalServiceList == null)
        {
            medicalServiceList = new ArrayList();
        }
        medicalServiceList.add(medicalService);
        saveMedicalService(medicalServiceList);
    }

    /**
     * Also written with apply, like saveServiceCategory.
     */
    public void saveMedicalService( List<MedicalService> medicalService)
    {
        Gson gson = new Gson();
        String json = gson.toJson(medicalService);
        mSharedPreferences.edit().putString(MEDICAL_SERVICE_lIST, json).apply();
    }

    public ArrayList<MedicalService> getMedicalService()
    {
        ArrayList<MedicalService> medicalServiceList;
        if (mSharedPreferences.contains(MEDICAL_SERVICE_lIST))
        {
            String jsonFavorites = mSharedPreferences.getString(MEDICAL_SERVICE_lIST, null);
            Gson gson = new Gson();
            MedicalService[] favoriteItems = gson.fromJson(jsonFavorites,MedicalService[].class);
            List<MedicalService> favoriteList = Arrays.asList(favoriteItems);
            medicalServiceList = new ArrayList<MedicalService>(favoriteList);
            return medicalServiceList;
        } else
            return null;
    }

    /*Return SharedPreferenceUtils instance*/
    public static synchronized SharedPreferenceUtils getInstance(Context context)
    {
        // Built once from the application context, so the passed Activity or Service is not kept
        // alive by the singleton, and later calls ignore their context argument; synchronized
        // stops two threads from each creating an instance.
        if (null == mSharedPreferenceUtils)
        {
            mSharedPreferenceUtils = new SharedPreferenceUtils(context.getApplicationContext());
        }
        return mSharedPreferenceUtils;
    }

    /*To set the String Value in SharedPreferences*/
    public void setValue(String key, String value)
    {
        mSharedPreferencesEditor.putString(key, value);
        mSharedPreferencesEditor.commit();
    }

    /*To set the int Value in SharedPreferences*/
    public void setValue(String key, int value)
    {
        mSharedPreferencesEditor.putInt(key, value);
        mSharedPreferencesEditor.commit();
    }

    /*To set the double Value in SharedPreferences*/
    public void setValue(String key, double value)
    {
        // Doubles are stored as strings, for example 2.5 becomes "2.5"; read them back with
        // getStringValue and Double.parseDouble.
        setValue(key, Double.toString(value));
    }

    /*To set the long Value in SharedPreferences*/
    public void setValue(String key, long value)
    {
        mSharedPreferencesEditor.putLong(key, value);
        mSharedPreferencesEditor.commit();
    }

    /*To set the boolean Value in SharedPreferences*/
    public void setValue(String key, boolean value)
    {
        mSharedPreferencesEditor.putBoolean(key, value);
        mSharedPreferencesEditor.commit();
    }

    /*To get the String Value from SharedPreferences*/
    public String getStringValue(String key, String defaultValue)
    {
        return mSharedPreferences.getString(key, defaultValue);
    }

    public void setRecoveryStatus(boolean value)
    {
        mSharedPreferencesEditor.putBoolean(RECOVERY_STATUS, value);
        mSharedPreferencesEditor.commit();
    }

    public boolean getRecoveryStatus()
    {
        // False until setRecoveryStatus has stored a value.
        return mSharedPreferences.getBoolean(RECOVERY_STATUS, false);
    }

    public void setOTPStatus(boolean value)
    {
        mSharedPreferencesEditor.putBoolean(OTP_STATUS, value);
        mSharedPreferencesEditor.commit();
    }

    public boolean getOTPStatus()
    {
        // False until setOTPStatus has stored a value.
        return mSharedPreferences.getBoolean(OTP_STATUS, false);
    }
    public void setRecoveryEmail(String value)
    {
        mSharedPreferencesEditor.putString(RECOVERY_MAIL, value);
        mSharedPreferencesEditor.commit();
    }

    public String getRecoveryMail()
    {
        // Empty string when no recovery address was stored.
        return mSharedPreferences.getString(RECOVERY_MAIL, "");
    }
    /*To get the int Value from SharedPreferences*/
    public int getIntValue(String key, int defaultValue)
    {
        return mSharedPreferences.getInt(key, defaultValue);
    }

    /*To get the Long Value from SharedPreferences*/
    public long getLongValue(String key, long defaultValue)
    {
        return mSharedPreferences.getLong(key, defaultValue);
    }

    /*To get the Boolean Value from SharedPreferences*/
    public boolean getBoolanValue(String key, boolean defaultValue)
    {
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    /* Remove value from shared preference */
    public void removeKey(String aKey)
    {
        // Deletes just this one key; a list key can be dropped this way too, after which its
        // reader returns null.
        if (mSharedPreferencesEditor != null)
        {
            mSharedPreferencesEditor.remove(aKey);
            mSharedPreferencesEditor.commit();
        }
    }

    /*To clear all SharedPreferences values*/
    public void clear()
    {
        // Wipes every key in "MyPreferences", including the stored lists and the getStarts
        // counter, and commits synchronously.
        mSharedPreferencesEditor.clear().commit();
    }
}
