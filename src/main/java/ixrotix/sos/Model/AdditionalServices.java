/*
 * Holds one additional service as Gson reads it from JSON: a title, an image path, a website and a
 * phone number, each under the key named in its @SerializedName.
 */
package ixrotix.sos.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdditionalServices {

    @SerializedName("title")
    @Expose
    private String title;
    /**
     * Path relative to the image host.
     */
    @SerializedName("image")
    @Expose
    private String image;
    /**
     * website and phone_no are public and have setters but no getters, so readers access the
     * fields directly.
     */
    @SerializedName("website")
    @Expose
    public String website;
    @SerializedName("phone_no")
    @Expose
    public String phone_no;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setPhone_no(String phone_no) {
        this.phone_no = phone_no;
    }
}
