/*
 * Describes a service category with an id, an image, a map pin icon and names in two languages.
 * getServiceName returns the English or the Hebrew name depending on the default locale.
 */
package ixrotix.sos.Model;

import java.util.Locale;

public class ServiceCategory {

    public String Id;
public String ServiceName;
public String ServiceImg;
    public String ServiceNameEn;
    public String ServiceNameHe;
    /**
     * Separate from ServiceImg and reachable through its own getter and setter.
     */
    public String ServicePinIcon;

    public String getServicePinIcon() {
        return ServicePinIcon;
    }

    public void setServicePinIcon(String servicePinIcon) {
        ServicePinIcon = servicePinIcon;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    /**
     * getDisplayLanguage() names the language in the default locale itself, so only an English
     * default returns "English" and the English name. A Hebrew, French or any other default
     * returns the Hebrew name, and the ServiceName field is never read.
     */
    public String getServiceName() {
        Locale locale=Locale.getDefault();
        if(locale.getDisplayLanguage().equals("English"))
        {
            return getServiceNameEn();
        }
        return getServiceNameHe();
    }

    public void setServiceName(String serviceName) {
        ServiceName = serviceName;
    }

    public String getServiceImg() {
        return ServiceImg;
    }

    public void setServiceImg(String serviceImg) {
        ServiceImg = serviceImg;
    }

    public String getServiceNameEn() {
        return ServiceNameEn;
    }

    public void setServiceNameEn(String serviceNameEn) {
        ServiceNameEn = serviceNameEn;
    }

    public String getServiceNameHe() {
        return ServiceNameHe;
    }

    public void setServiceNameHe(String serviceNameHe) {
        ServiceNameHe = serviceNameHe;
    }
}
