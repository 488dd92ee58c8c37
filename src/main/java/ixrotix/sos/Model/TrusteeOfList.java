package ixrotix.sos.Model;

/**
 * Row model for one trustee-of entry, with id, name, phone, address and sound status strings, plus
 * a public isCheck flag for selection.
 */
public class TrusteeOfList {

    public String TrusteeOfId;
    public String TrusteeOfName;
    public String TrusteeOfPhoneNo;
    public String TrusteeOfAddress;
    /**
     * Held as a String here, unlike the Boolean soundStatus in GroupEmergency.
     */
    public String SoundStatus;

    public String getSoundStatus() {
        return SoundStatus;
    }

    public void setSoundStatus(String soundStatus) {
        SoundStatus = soundStatus;
    }

    /**
     * Reads the public isCheck field declared below the accessors.
     */
    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    /**
     * A primitive that defaults to false until setCheck or a direct write changes it.
     */
    public boolean isCheck;

    public String getTrusteeOfId() {
        return TrusteeOfId;
    }

    public void setTrusteeOfId(String trusteeOfId) {
        TrusteeOfId = trusteeOfId;
    }

    public String getTrusteeOfName() {
        return TrusteeOfName;
    }

    public void setTrusteeOfName(String trusteeOfName) {
        TrusteeOfName = trusteeOfName;
    }

    public String getTrusteeOfPhoneNo() {
        return TrusteeOfPhoneNo;
    }

    public void setTrusteeOfPhoneNo(String trusteeOfPhoneNo) {
        TrusteeOfPhoneNo = trusteeOfPhoneNo;
    }

    public String getTrusteeOfAddress() {
        return TrusteeOfAddress;
    }

    public void setTrusteeOfAddress(String trusteeOfAddress) {
        TrusteeOfAddress = trusteeOfAddress;
    }
}
