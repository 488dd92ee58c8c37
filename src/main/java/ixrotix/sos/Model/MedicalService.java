/*
 * Describes a medical service with an id, an image reference and names in two languages.
 * getServiceName picks one of the two names based on the device's default locale.
 */
package ixrotix.sos.Model;

import java.util.Locale;

public class MedicalService {
    public String Id;
    public String ServiceName;
    public String ServiceImg;
    public String ServiceNameEn;
    public String ServiceNameHe;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    /**
     * The result never reads the ServiceName field. getDisplayLanguage() names the language in the
     * default locale itself, so an English default gives "English" and the English name. Any other
     * default, such as French ("français"), gives the Hebrew name.
     */
    public String getServiceName() {
        Locale locale=Locale.getDefault();
        if(locale.getDisplayLanguage().equals("English"))
        {
            return getServiceNameEn();
        }
        return getServiceNameHe();
    }

    /**
     * Writes the ServiceName field, which getServiceName above does not consult.
     */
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
