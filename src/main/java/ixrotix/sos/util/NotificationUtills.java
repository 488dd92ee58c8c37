/*
 * A view model that exposes three notification lists as LiveData and writes changes to them
 * through a DAO. The constructor gets the database, then its DAO, then the three query results,
 * and screens observe these to receive updates. Each insert or delete method builds a fresh
 * AsyncTask subclass bound to the DAO and executes it with one entity, so the DAO call runs on a
 * background thread. Three base task classes, one per entity type, hold the DAO and do no work
 * themselves. Their subclasses override doInBackground with a single DAO call on the first
 * argument.
 */
package ixrotix.sos.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import java.util.List;

import ixrotix.sos.Model.Emergency;
import ixrotix.sos.Model.OtherNotification;
import ixrotix.sos.Model.PendingRequest;
import ixrotix.sos.Notification.NotificationDatabase;
import ixrotix.sos.interfaces.NotificationDao;

public class NotificationUtills extends AndroidViewModel {
    /**
     * Set once in the constructor. The getters always return these same instances, so observers
     * keep receiving updates without fetching again.
     */
    LiveData<List<Emergency>> emergencyList;
    LiveData<List<PendingRequest>> pendingRequestList;
    LiveData<List<OtherNotification>> listOtherNotification;

    private NotificationDao noteDao;
    private NotificationDatabase noteDB;

    public NotificationUtills(@NonNull Application application) {
        super(application);
        // The order matters: the DAO comes from the database, and the three lists come from the
        // DAO.
        noteDB = NotificationDatabase.getNoteRoomDatabase(application);
        noteDao = noteDB.notificationDao();
        emergencyList = noteDao.getAllEmergenct_nofification();
        pendingRequestList = noteDao.getAllPendingRequest();
        listOtherNotification=noteDao.getAllOtherNotification();
    }

    public LiveData<List<Emergency>> getEmergencyList() {
        return emergencyList;
    }

    public LiveData<List<PendingRequest>> getPendingRequestList() {
        return pendingRequestList;
    }
    public LiveData<List<OtherNotification>> getListOtherNotification(){return listOtherNotification;}

    public void insert(Emergency emergency) {
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once. execute queues it on AsyncTask's default serial executor, so calls made in order
        // run in that order.
        new NotificationUtills.InsertAsyncTaskEmergency(noteDao).execute(emergency);
    }

    public void setPendingInsert(PendingRequest pendingRequest) {
        new InsertPendingAsyncTaskEmergency(noteDao).execute(pendingRequest);
    }
    public void setNotificationInsert(OtherNotification otherNotification)
    {
        new InsertNofificationAsyncTaskEmergency(noteDao).execute(otherNotification);
    }


    public void deleteEmergency(Emergency emergency) {
        new NotificationUtills.DeleteAsyncTask(noteDao).execute(emergency);
    }

    public void deletePendingRequest(PendingRequest pendingRequest) {
        new NotificationUtills.DeletePendingRequestAsyncTask(noteDao).execute(pendingRequest);
    }
    public void deleteNotification(OtherNotification otherNotification) {
        new NotificationUtills.DeleteNotificationAsyncTask(noteDao).execute(otherNotification);
    }

    /**
     * Does nothing beyond the superclass, and tasks already queued still run.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
    }

    @SuppressLint("StaticFieldLeak")
    private class NofificationOprationAsyncTask extends AsyncTask<OtherNotification, Void, Void> {
        NotificationDao mAsyncDoa;

        public NofificationOprationAsyncTask(NotificationDao dao) {
            mAsyncDoa = dao;
        }
        @Override
        protected Void doInBackground(final OtherNotification... params) {

            return null;
        }
    }
    @SuppressLint("StaticFieldLeak")
    private class PendingRequestOprationAsyncTask extends AsyncTask<PendingRequest , Void, Void> {
        NotificationDao mAsyncDoa;

        public PendingRequestOprationAsyncTask(NotificationDao dao) {
            mAsyncDoa = dao;
        }

        @Override
        protected Void doInBackground(final PendingRequest... params) {

            return null;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class EmergencyOprationAsyncTask extends AsyncTask<Emergency, Void, Void> {
        NotificationDao mAsyncDoa;

        public EmergencyOprationAsyncTask(NotificationDao dao) {
            mAsyncDoa = dao;
        }

        @Override
        protected Void doInBackground(final Emergency... params) {

            return null;
        }
    }

    private class DeleteNotificationAsyncTask extends NofificationOprationAsyncTask {

        public DeleteNotificationAsyncTask(NotificationDao dao) {
            super(dao);
        }

        @Override
        protected Void doInBackground(OtherNotification... params) {
            // Only params[0] is handled. Every public method here passes exactly one entity, and
            // calling execute with none would throw ArrayIndexOutOfBoundsException.
            mAsyncDoa.DeleteNotificationRequest(params[0]);
            return null;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class DeletePendingRequestAsyncTask extends PendingRequestOprationAsyncTask {

        public DeletePendingRequestAsyncTask(NotificationDao dao) {
            super(dao);
        }

        @Override
        protected Void doInBackground(PendingRequest... params) {
            // Runs on the background thread, as do all the DAO calls in these tasks.
            mAsyncDoa.DeletePendingRequest(params[0]);
            return null;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class DeleteAsyncTask extends EmergencyOprationAsyncTask {

        public DeleteAsyncTask(NotificationDao dao) {
            super(dao);
        }

        @Override
        protected Void doInBackground(Emergency... params) {
            // Removes the given Emergency. The emergencyList LiveData receives the change only
            // through whatever the DAO's query emits.
            mAsyncDoa.DeleteEmergency(params[0]);
            return null;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class InsertNofificationAsyncTaskEmergency extends NofificationOprationAsyncTask {

        public InsertNofificationAsyncTaskEmergency(NotificationDao dao) {
            super(dao);
        }

        @Override
        protected Void doInBackground(final OtherNotification... params) {
            // Inserts the notification on the background thread.
            mAsyncDoa.InsertNotification(params[0]);
            return null;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class InsertPendingAsyncTaskEmergency extends PendingRequestOprationAsyncTask {

        public InsertPendingAsyncTaskEmergency(NotificationDao dao) {
            super(dao);
        }

        @Override
        protected Void doInBackground(final PendingRequest... params) {
            // Inserts the pending request on the background thread.
            mAsyncDoa.InsertPending(params[0]);
            return null;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class InsertAsyncTaskEmergency extends EmergencyOprationAsyncTask {

        public InsertAsyncTaskEmergency(NotificationDao dao) {
            super(dao);
        }

        @Override
        protected Void doInBackground(final Emergency... params) {
            // The DAO's Insert method handles Emergency rows, while InsertPending and
            // InsertNotification handle the other two types.
            mAsyncDoa.Insert(params[0]);
            return null;
        }
    }
}
