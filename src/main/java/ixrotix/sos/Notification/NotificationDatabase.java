/*
 * A Room database over Emergency, PendingRequest and OtherNotification records.
 * getNoteRoomDatabase hands out one lazily built instance per process, which exposes
 * notificationDao for queries.
 */
package ixrotix.sos.Notification;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import ixrotix.sos.Model.Emergency;
import ixrotix.sos.Model.OtherNotification;
import ixrotix.sos.Model.PendingRequest;
import ixrotix.sos.interfaces.NotificationDao;

/**
 * Because of fallbackToDestructiveMigration below, a version change without a migration drops and
 * recreates the tables, losing stored rows.
 */
@Database(entities = {Emergency.class, PendingRequest.class, OtherNotification.class}, version = 2,exportSchema = false)
public abstract class NotificationDatabase extends RoomDatabase {
    public abstract NotificationDao notificationDao();
    private static volatile NotificationDatabase notificationDatabase;

    // Uses double-checked locking on the volatile field; using the application context keeps the
    // instance from holding an activity.
    public static NotificationDatabase getNoteRoomDatabase(Context context) {
        if (notificationDatabase == null) {
            synchronized (NotificationDatabase.class) {
                if (notificationDatabase == null) {
                    notificationDatabase = Room.databaseBuilder(context.getApplicationContext(),
                            NotificationDatabase.class, "note_database").fallbackToDestructiveMigration().build();
                }
            }
        }
        return notificationDatabase;
    }
}
