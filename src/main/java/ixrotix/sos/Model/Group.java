/*
 * Gson model of one group from the group list: its id, its name and whether the current user owns
 * it, each read from the key in its annotation.
 */
package ixrotix.sos.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Group {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * A JSON boolean; null when the key is absent.
     */
    @SerializedName("owner_of_group")
    @Expose
    private Boolean ownerOfGroup;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Boolean getOwnerOfGroup() {
        return ownerOfGroup;
    }
}
