/*
 * Gson model for a member-list reply, mapping JSON keys through @SerializedName to the success
 * code, the member list, a message and the group's sound and general-alert settings. @Expose marks
 * every field for inclusion when Gson is configured to skip fields that lack it.
 */
package ixrotix.sos.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MemberListResponse {

    /**
     * Boxed Integer, so the value is null when the "Success" key is absent.
     */
    @SerializedName("Success")
    @Expose
    private Integer success;
    @SerializedName("memberlist")
    @Expose
    private List<Member> memberlist = null;
    @SerializedName("Message")
    @Expose
    private String message;

    /**
     * Sent as an integer under "group_sound_status", unlike the Boolean soundStatus in
     * GroupEmergency.
     */
    @SerializedName("group_sound_status")
    @Expose
    private Integer groupSoundStatus;

    /**
     * Read from the "group_general_alert" key as raw text.
     */
    @SerializedName("group_general_alert")
    @Expose
    private String groupGeneralAlert;

    public Integer getSuccess() {
        return success;
    }

    public void setSuccess(Integer success) {
        this.success = success;
    }

    public List<Member> getMemberlist() {
        return memberlist;
    }

    public void setMemberlist(List<Member> memberlist) {
        this.memberlist = memberlist;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getGroupSoundStatus() {
        return groupSoundStatus;
    }

    public void setGroupSoundStatus(Integer groupSoundStatus) {
        this.groupSoundStatus = groupSoundStatus;
    }

    public String getGroupGeneralAlert() {
        return groupGeneralAlert;
    }

    public void setGroupGeneralAlert(String groupGeneralAlert) {
        this.groupGeneralAlert = groupGeneralAlert;
    }
}
