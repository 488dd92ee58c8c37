/*
 * Top-level Gson response whose "grouplist" array becomes a list of Group; the field stays null
 * when the key is absent.
 */
package ixrotix.sos.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupListResponse {

    @SerializedName("grouplist")
    @Expose
    private List<Group> groupList = null;

    public List<Group> getGroupList() {
        return groupList;
    }
}
