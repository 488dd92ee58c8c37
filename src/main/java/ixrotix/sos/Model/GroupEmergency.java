/*
 * Plain in-memory holder for a group alert, carrying the sender, location, medical details and the
 * group's alert and sound settings. It is not a Room entity, and its @NonNull marks only annotate
 * the constructor: they do not stop nulls, and every field stays public and writable.
 */
package ixrotix.sos.Model;

import android.support.annotation.NonNull;

public class GroupEmergency
{

    public String id;
    public String groupId;
    public String groupName;
    public String userName;
    public String phoneNo;
    public String latitude;
    public String longitude;
    public String remark;
    /**
     * Capitalized field name, filled from the constructor's alertMessage parameter.
     */
    public String AlertMessage;
    public String allergies;
    public String medication;
    public String date;
    public String type;
    public String group_general_alert;
    public  Boolean soundStatus;

    /**
     * The arguments follow the field order except that alertMessage is assigned to AlertMessage.
     */
    public GroupEmergency(@NonNull String id, @NonNull String groupId, @NonNull String groupName, @NonNull String userName, @NonNull String phoneNo, @NonNull String latitude, @NonNull String longitude, @NonNull String remark, @NonNull String alertMessage, @NonNull String allergies, @NonNull String medication, @NonNull String date, @NonNull String type, @NonNull String group_general_alert,@NonNull  Boolean soundStatus) {
        this.id = id;
        this.groupId = groupId;
        this.groupName = groupName;
        this.userName = userName;
        this.phoneNo = phoneNo;
        this.latitude = latitude;
        this.longitude = longitude;
        this.remark = remark;
        this.AlertMessage = alertMessage;
        this.allergies = allergies;
        this.medication = medication;
        this.date = date;
        this.type = type;
        this.group_general_alert = group_general_alert;
        this.soundStatus= soundStatus;
    }
}
