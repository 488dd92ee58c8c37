/*
 * Gson model of a member: read-only fields filled from JSON, plus a local selection flag and two
 * setters that rewrite the sound and alert texts from booleans.
 */
package ixrotix.sos.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One group member from "memberlist". Sound and alert status are the texts "1" (on) and "0" (off),
 * the same values the add and update requests send.
 */
public class Member {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("member_name")
    @Expose
    private String memberName;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("sound_status")
    @Expose
    private String soundStatus;
    @SerializedName("alert_status")
    @Expose
    private String alertStatus;
    @SerializedName("group_name")
    @Expose
    private String groupName;

    public boolean isCheck;

    public String getId() {
        return id;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getPhone() {
        return phone;
    }

    public String getStatus() {
        return status;
    }

    public String getSoundStatus() {
        return soundStatus;
    }

    public String getAlertStatus() {
        return alertStatus;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    /**
     * true gives "1" and false gives "0", so after setPlaySound(true) getSoundStatus returns "1".
     */
    public void setPlaySound(boolean playSound) {
        soundStatus = playSound ? "1" : "0";
    }

    /**
     * Same mapping as setPlaySound, applied to alertStatus: setAlertStatus(false) makes
     * getAlertStatus return "0".
     */
    public void setAlertStatus(boolean alert) {
        alertStatus = alert ? "1" : "0";
    }
}
