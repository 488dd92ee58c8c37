/*
 * Gson model for a trustee reply, mapping "Success", "uData" and "Message" to a result code, a
 * list of Trustee objects and a message.
 */
package ixrotix.sos.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TrusteeResponse {

    @SerializedName("Success")
    @Expose
    private Integer success;
    /**
     * Stays null when the reply has no "uData" key, so callers must check for null before
     * iterating.
     */
    @SerializedName("uData")
    @Expose
    private List<Trustee> uData = null;
    @SerializedName("Message")
    @Expose
    private String message;

    public Integer getSuccess() {
        return success;
    }

    public void setSuccess(Integer success) {
        this.success = success;
    }

    /**
     * The accessor is named getUData, matching the field rather than the JSON key.
     */
    public List<Trustee> getUData() {
        return uData;
    }

    public void setUData(List<Trustee> uData) {
        this.uData = uData;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
