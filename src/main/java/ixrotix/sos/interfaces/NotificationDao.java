/*
 * Room data-access interface over three tables: emergency_notification, pending_request and
 * notification. Each table has an insert, a delete and a query that returns all rows newest-first
 * as LiveData, so observers get fresh lists when rows change.
 */
package ixrotix.sos.interfaces;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

import ixrotix.sos.Model.Emergency;
import ixrotix.sos.Model.OtherNotification;
import ixrotix.sos.Model.PendingRequest;

@Dao
public interface NotificationDao {
    /**
     * Sorted descending by timestamp, so the most recent emergency comes first.
     */
    @Query("SELECT * FROM emergency_notification ORDER BY notification_datetime DESC")
    LiveData<List<Emergency>> getAllEmergenct_nofification();

    /**
     * Room's default conflict strategy aborts, so inserting a duplicate primary key throws.
     */
    @Insert
    void Insert(Emergency emergency);

    @Query("SELECT * FROM pending_request ORDER BY pendingrequest_datetime DESC")
    LiveData<List<PendingRequest>> getAllPendingRequest();

    @Insert
    void InsertPending(PendingRequest pendingRequest);

    @Insert
    void InsertNotification(OtherNotification otherNotification);

    @Query("SELECT * FROM notification ORDER BY datetime DESC")
    LiveData<List<OtherNotification>> getAllOtherNotification();

    /**
     * Room matches rows by primary key; an unmatched entity deletes nothing.
     */
    @Delete
    void DeleteEmergency(Emergency emergencies);

    @Delete
    void DeleteNotificationRequest(OtherNotification notification);

    @Delete
    void DeletePendingRequest(PendingRequest pendingRequest);
}
