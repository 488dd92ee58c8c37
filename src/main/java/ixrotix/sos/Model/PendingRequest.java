/*
 * Room entity for table pending_request, holding one request between two users with names, group,
 * timestamp and type strings, keyed by pId. It has no explicit constructor, so rows are built
 * through the default constructor and filled through the public fields. The column names pId,
 * pType and pendingrequest_datetime differ from Emergency's, which lets both embed into
 * EmergencyAndPendingRequest.
 */
package ixrotix.sos.Model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * The unique index on response_toId allows at most one row per recipient id. A second insert with
 * the same value breaks the constraint, and the outcome then depends on the insert's conflict
 * strategy.
 */
@Entity(tableName = "pending_request",indices = {@Index(value = "response_toId",unique = true)})
public class PendingRequest  {

    @NonNull
    @PrimaryKey
   @ColumnInfo(name = "pId")
    public String id;
    @NonNull
    @ColumnInfo(name = "response_byId")
    public String response_byId;

    @NonNull
    @ColumnInfo(name = "response_toId")
    public String response_toId;

    // The misspelled name is used as is by the column, the setter and the getter below.
    @NonNull
    @ColumnInfo(name = "requsted_trustee_Name")
    public String requsted_trustee_Name;
    @NonNull
    @ColumnInfo(name = "groupName")
    public String groupName;

    @NonNull
    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(@NonNull String groupName) {
        this.groupName = groupName;
    }

    // The Java field is date, but the column is pendingrequest_datetime.
    @NonNull
    @ColumnInfo(name = "pendingrequest_datetime")
    public String date;

    @NonNull
    @ColumnInfo(name = "pType")
    public String type;

    @NonNull
    @ColumnInfo(name = "requestType")
    public String requestType;



    public void setId(@NonNull String id) {
        this.id = id;
    }

    public void setResponse_byId(@NonNull String response_byId) {
        this.response_byId = response_byId;
    }

    public void setResponse_toId(@NonNull String response_toId) {
        this.response_toId = response_toId;
    }

    public void setRequsted_trustee_Name(@NonNull String requsted_trustee_Name) {
        this.requsted_trustee_Name = requsted_trustee_Name;
    }



    public void setDate(@NonNull String date) {
        this.date = date;
    }

    public void setType(@NonNull String type) {
        this.type = type;
    }

    @NonNull
    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(@NonNull String requestType) {
        this.requestType = requestType;
    }

    // The getter names differ from the snake_case field names, but Room reads the public fields
    // directly, so this does not affect mapping.
    public String getResponseById() {
        return this.response_byId;
    }

    public String getResponseToId() {
        return this.response_toId;
    }


    public String getRequstedTrusteeName() {
        return this.requsted_trustee_Name;
    }
}
