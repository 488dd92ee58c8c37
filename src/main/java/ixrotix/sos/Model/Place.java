package ixrotix.sos.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A nearby service provider. All values are kept as text; the phone, website and coordinates are
 * what the row's call, SMS, website, WhatsApp and direction buttons use.
 */
public class Place {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("location")
    @Expose
    private String location;
    @SerializedName("distance")
    @Expose
    private String distance;
    @SerializedName("opening_hour")
    @Expose
    private String opening_hour;
    @SerializedName("phone_no")
    @Expose
    private String phone_no;
    @SerializedName("website")
    @Expose
    private String website;
    @SerializedName("latitude")
    @Expose
    private String latitude;
    @SerializedName("longitude")
    @Expose
    private String longitude;

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getDistance() {
        return distance;
    }

    public String getOpening_hour() {
        return opening_hour;
    }

    public String getPhone_no() {
        return phone_no;
    }

    public String getWebsite() {
        return website;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
