/*
 * Holds a loyal entry's id, name, number and status as strings, reachable both through public
 * fields and through getters and setters.
 */
package ixrotix.sos.Model;

public class LoyalStatusInfo {
    public String LoyalId;
    public String LoyalName;
    public String LoyalNumber;
    public String LoyalStatus;

    /**
     * Lets an instance be created empty and filled later, through the setters or direct field
     * writes.
     */
    public LoyalStatusInfo() {
    }

    /**
     * Arguments map one to one onto the four fields, in declaration order.
     */
    public LoyalStatusInfo(String loyalId, String loyalName, String loyalNumber, String loyalStatus) {
        LoyalId = loyalId;
        LoyalName = loyalName;
        LoyalNumber = loyalNumber;
        LoyalStatus = loyalStatus;
    }

    public String getLoyalId() {
        return LoyalId;
    }

    public void setLoyalId(String loyalId) {
        LoyalId = loyalId;
    }

    public String getLoyalName() {
        return LoyalName;
    }

    public void setLoyalName(String loyalName) {
        LoyalName = loyalName;
    }

    public String getLoyalNumber() {
        return LoyalNumber;
    }

    public void setLoyalNumber(String loyalNumber) {
        LoyalNumber = loyalNumber;
    }

    public String getLoyalStatus() {
        return LoyalStatus;
    }

    public void setLoyalStatus(String loyalStatus) {
        LoyalStatus = loyalStatus;
    }
}
