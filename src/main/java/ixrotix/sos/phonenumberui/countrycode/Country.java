package ixrotix.sos.phonenumberui.countrycode;

import java.io.Serializable;

/**
 * A country for the phone prefix: ISO code (e.g. "GB"), dialing code without "+" (e.g. "44") and
 * display name. Serializable, so the country picker can return it as an intent extra.
 */
public class Country implements Serializable {
    private String iso;
    private String phoneCode;
    private String name;

    public Country(String iso, String phoneCode, String name) {
        this.iso = iso;
        this.phoneCode = phoneCode;
        this.name = name;
    }

    public String getIso() {
        return iso;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getName() {
        return name;
    }
}
