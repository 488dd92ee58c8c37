/*
 * Room entity for table notification, one row per general notification, keyed by id and storing
 * title, description, tag and timestamp as strings.
 */
package ixrotix.sos.Model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity(tableName = "notification")
public class OtherNotification {
    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "id")
    public String id;

    @NonNull
    @ColumnInfo(name = "title")
    public String title;

    @NonNull
    @ColumnInfo(name = "desc")
    public String desc;

    @NonNull
    @ColumnInfo(name = "tag")
    public String tag;

    /**
     * The Java field is date, but the column is datetime.
     */
    @NonNull
    @ColumnInfo(name = "datetime")
    public String date;


    /**
     * Room can use this constructor because each parameter name matches a field name.
     */
    public OtherNotification(@NonNull String id, @NonNull String title, @NonNull String desc, @NonNull String tag, @NonNull String date) {

        this.id = id;
        this.title = title;
        this.desc = desc;
        this.tag = tag;
        this.date = date;

    }
}
