/*
 * Room entity for table emergency_notification, one row per received emergency alert, keyed by nId
 * and storing every column, coordinates and timestamp included, as text. Its column names nId,
 * nType and notification_datetime differ from PendingRequest's pId, pType and
 * pendingrequest_datetime, so both can be embedded in one query row without clashing.
 */
package ixrotix.sos.Model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity(tableName = "emergency_notification")
public class Emergency
{

    /**
     * The column is named nId rather than id so it stays distinct from PendingRequest's primary
     * key when both are embedded together.
     */
    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "nId")
    public String id;


    @NonNull
    @ColumnInfo(name = "helpId")
    public String helpId;

    /**
     * Coordinates are stored as strings, so readers must parse latitude and longitude before using
     * them as numbers.
     */
    @NonNull
    @ColumnInfo(name = "latitude")
    public String latitude;

    @NonNull
    @ColumnInfo(name = "longitude")
    public String longitude;

    @NonNull
    @ColumnInfo(name = "phone_no")
    public String phone_no;

    @NonNull
    @ColumnInfo(name = "remark")
    public String remark;

    /**
     * helptypeEn and helptypeHe hold the help type in two languages side by side.
     */
    @NonNull
    @ColumnInfo(name = "helptypeEn")
    public String helptypeEn;

    @NonNull
    @ColumnInfo(name = "helptypeHe")
    public String helptypeHe;

    @NonNull
    @ColumnInfo(name = "helpImg")
    public String helpImg;

    @NonNull
    @ColumnInfo(name = "name")
    public String name;

    @NonNull
    @ColumnInfo(name = "allergies")
    public String allergies;


    @NonNull
    @ColumnInfo(name = "medication")
    public String medication;

    /**
     * The Java field is date, but the column is notification_datetime.
     */
    @NonNull
    @ColumnInfo(name = "notification_datetime")
    public String date;

    @NonNull
    @ColumnInfo(name = "nType")
    public String type;

    /**
     * Room can build rows with this constructor because each of the 14 parameter names matches a
     * field name.
     */
    public Emergency(@NonNull String id, @NonNull String helpId, @NonNull String latitude, @NonNull String longitude, @NonNull String phone_no, @NonNull String remark, @NonNull String helptypeEn, @NonNull String helptypeHe, @NonNull String helpImg, @NonNull String name, @NonNull String allergies, @NonNull String medication, @NonNull String date, @NonNull String type) {
        this.id = id;
        this.helpId = helpId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.phone_no = phone_no;
        this.remark = remark;
        this.helptypeEn = helptypeEn;
        this.helptypeHe = helptypeHe;
        this.helpImg = helpImg;
        this.name = name;
        this.allergies = allergies;
        this.medication = medication;
        this.date = date;
        this.type = type;
    }
}
