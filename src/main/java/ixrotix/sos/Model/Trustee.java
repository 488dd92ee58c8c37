package ixrotix.sos.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One trustee slot from "uData". order_no is "1", "2" or "3"; response is the trustee's answer,
 * such as "accepted" or "pending".
 */
public class Trustee {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("phone_no")
    @Expose
    private String phoneNo;
    @SerializedName("order_no")
    @Expose
    private String orderNo;
    @SerializedName("response")
    @Expose
    private String response;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getResponse() {
        return response;
    }
}
