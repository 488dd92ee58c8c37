/*
 * Stores three kinds of notification records (emergency alerts, pending requests and general
 * notifications) in three SQLite tables through Room, and exposes each table as an observable
 * list. Each insert and delete method runs a prepared-statement adapter inside its own
 * transaction. The adapters bind entity string fields by position and bind SQL NULL for null
 * fields. Each query method returns LiveData backed by ComputableLiveData: its compute() registers
 * a weak invalidation observer on its table, runs a SELECT ordered by the date column
 * newest-first, and maps each cursor row to a new entity, so a write to that table causes any
 * active list over it to be recomputed.
 */
package ixrotix.sos.interfaces;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ixrotix.sos.Model.Emergency;
import ixrotix.sos.Model.OtherNotification;
import ixrotix.sos.Model.PendingRequest;

public class NotificationDao_Impl implements NotificationDao {
  /**
   * Shared by every adapter and every query. Transactions begin and end on it, and its
   * invalidation tracker drives the LiveData refreshes.
   */
  private final RoomDatabase __db;

  /**
   * INSERT OR ABORT makes a row that breaks a table constraint abort the statement and throw,
   * instead of replacing the existing row. The caller's transaction then rolls back.
   */
  private final EntityInsertionAdapter __insertionAdapterOfEmergency;

  private final EntityInsertionAdapter __insertionAdapterOfPendingRequest;

  private final EntityInsertionAdapter __insertionAdapterOfOtherNotification;

  /**
   * The deletion adapters bind only the entity's id into a DELETE keyed on the table's id column,
   * so the entity's other fields play no part in which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfEmergency;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPendingRequest;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfOtherNotification;

  public NotificationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEmergency = new EntityInsertionAdapter<Emergency>(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is the binding contract: bind index 1 fills `nId` from value.id, and
        // so on up to index 14. Field and column names differ here: index 13 is
        // `notification_datetime` from value.date, and index 14 is `nType` from value.type.
        // Reordering columns without changing bind() would store values in the wrong columns.
        return "INSERT OR ABORT INTO `emergency_notification`(`nId`,`helpId`,`latitude`,`longitude`,`phone_no`,`remark`,`helptypeEn`,`helptypeHe`,`helpImg`,`name`,`allergies`,`medication`,`notification_datetime`,`nType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Emergency value) {
        // Each field is bound either as NULL or as text, so every column in this table receives a
        // string or NULL, never a number.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.helpId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.helpId);
        }
        if (value.latitude == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.latitude);
        }
        if (value.longitude == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.longitude);
        }
        if (value.phone_no == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.phone_no);
        }
        if (value.remark == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.remark);
        }
        if (value.helptypeEn == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.helptypeEn);
        }
        if (value.helptypeHe == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.helptypeHe);
        }
        if (value.helpImg == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.helpImg);
        }
        if (value.name == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.name);
        }
        if (value.allergies == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.allergies);
        }
        if (value.medication == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.medication);
        }
        if (value.date == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.date);
        }
        if (value.type == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.type);
        }
      }
    };
    this.__insertionAdapterOfPendingRequest = new EntityInsertionAdapter<PendingRequest>(__db) {
      @Override
      public String createQuery() {
        // Eight columns, bound in order by the bind() below. value.date goes to
        // `pendingrequest_datetime` (index 5) and value.type goes to `pType` (index 6).
        return "INSERT OR ABORT INTO `pending_request`(`pId`,`response_byId`,`response_toId`,`requsted_trustee_Name`,`pendingrequest_datetime`,`pType`,`requestType`,`groupName`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PendingRequest value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.response_byId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.response_byId);
        }
        if (value.response_toId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.response_toId);
        }
        if (value.requsted_trustee_Name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.requsted_trustee_Name);
        }
        if (value.date == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.date);
        }
        if (value.type == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.type);
        }
        if (value.requestType == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.requestType);
        }
        if (value.groupName == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.groupName);
        }
      }
    };
    this.__insertionAdapterOfOtherNotification = new EntityInsertionAdapter<OtherNotification>(__db) {
      @Override
      public String createQuery() {
        // Five columns. value.date is written to `datetime` at index 5, which
        // getAllOtherNotification later sorts on.
        return "INSERT OR ABORT INTO `notification`(`id`,`title`,`desc`,`tag`,`datetime`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OtherNotification value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        if (value.desc == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.desc);
        }
        if (value.tag == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.tag);
        }
        if (value.date == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.date);
        }
      }
    };
    this.__deletionAdapterOfEmergency = new EntityDeletionOrUpdateAdapter<Emergency>(__db) {
      @Override
      public String createQuery() {
        // With a null id, bindNull turns the condition into `nId` = NULL. In SQL that comparison
        // is never true, so the statement deletes no row and does not fail.
        return "DELETE FROM `emergency_notification` WHERE `nId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Emergency value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
      }
    };
    this.__deletionAdapterOfPendingRequest = new EntityDeletionOrUpdateAdapter<PendingRequest>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `pending_request` WHERE `pId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PendingRequest value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
      }
    };
    this.__deletionAdapterOfOtherNotification = new EntityDeletionOrUpdateAdapter<OtherNotification>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `notification` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OtherNotification value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
      }
    };
  }

  @Override
  public void Insert(Emergency emergency) {
    // setTransactionSuccessful is reached only if the insert returns normally. endTransaction in
    // the finally block commits a transaction marked successful and rolls back otherwise, so a
    // failed insert leaves the table untouched and its exception reaches the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfEmergency.insert(emergency);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void InsertPending(PendingRequest pendingRequest) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPendingRequest.insert(pendingRequest);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void InsertNotification(OtherNotification otherNotification) {
    __db.beginTransaction();
    try {
      // Writing to `notification` marks that table changed, and any active getAllOtherNotification
      // LiveData recomputes.
      __insertionAdapterOfOtherNotification.insert(otherNotification);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void DeleteEmergency(Emergency emergency) {
    __db.beginTransaction();
    try {
      // handle() runs the DELETE. If no row has that id, nothing is deleted, no error is raised,
      // and the empty transaction still commits.
      __deletionAdapterOfEmergency.handle(emergency);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void DeletePendingRequest(PendingRequest pendingRequest) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfPendingRequest.handle(pendingRequest);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void DeleteNotificationRequest(OtherNotification otherNotification) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfOtherNotification.handle(otherNotification);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Emergency>> getAllEmergenct_nofification() {
    // Dates are bound as strings, so ORDER BY compares them as text. Newest-first order is correct
    // only if the stored format sorts the same way as time, as "yyyy-MM-dd HH:mm:ss" does.
    final String _sql = "SELECT * FROM emergency_notification ORDER BY notification_datetime DESC";
    // Zero arguments means the query has no placeholders. The statement lives as long as this
    // LiveData and is released in finalize().
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // getLiveData() returns a LiveData whose value is produced by compute(). compute() runs when
    // the LiveData becomes active and again after each invalidate().
    return new ComputableLiveData<List<Emergency>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Emergency> compute() {
        // The observer is created once, on the first compute, and then reused. The tracker keeps
        // only a weak reference to it, so this field is what keeps it reachable for as long as
        // this LiveData exists.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("emergency_notification") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any change to emergency_notification, including inserts and deletes made through
              // this class, marks the data stale and schedules another compute().
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Each compute runs a fresh query and builds a whole new list. Observers receive a new
        // list each time, never one updated in place.
        final Cursor _cursor = __db.query(_statement);
        try {
          // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing. A schema
          // that lacks any of these fourteen columns fails here, before any rows are read.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("nId");
          final int _cursorIndexOfHelpId = _cursor.getColumnIndexOrThrow("helpId");
          final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfPhoneNo = _cursor.getColumnIndexOrThrow("phone_no");
          final int _cursorIndexOfRemark = _cursor.getColumnIndexOrThrow("remark");
          final int _cursorIndexOfHelptypeEn = _cursor.getColumnIndexOrThrow("helptypeEn");
          final int _cursorIndexOfHelptypeHe = _cursor.getColumnIndexOrThrow("helptypeHe");
          final int _cursorIndexOfHelpImg = _cursor.getColumnIndexOrThrow("helpImg");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfAllergies = _cursor.getColumnIndexOrThrow("allergies");
          final int _cursorIndexOfMedication = _cursor.getColumnIndexOrThrow("medication");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("notification_datetime");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("nType");
          // getCount() only sets the initial capacity. An empty table yields an empty list, never
          // null.
          final List<Emergency> _result = new ArrayList<Emergency>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Emergency _item;
            final String _tmpId;
            // Cursor.getString returns null for a NULL column, so a field bound as NULL on insert
            // comes back as null.
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpHelpId;
            _tmpHelpId = _cursor.getString(_cursorIndexOfHelpId);
            final String _tmpLatitude;
            _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
            final String _tmpLongitude;
            _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
            final String _tmpPhone_no;
            _tmpPhone_no = _cursor.getString(_cursorIndexOfPhoneNo);
            final String _tmpRemark;
            _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
            final String _tmpHelptypeEn;
            _tmpHelptypeEn = _cursor.getString(_cursorIndexOfHelptypeEn);
            final String _tmpHelptypeHe;
            _tmpHelptypeHe = _cursor.getString(_cursorIndexOfHelptypeHe);
            final String _tmpHelpImg;
            _tmpHelpImg = _cursor.getString(_cursorIndexOfHelpImg);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpAllergies;
            _tmpAllergies = _cursor.getString(_cursorIndexOfAllergies);
            final String _tmpMedication;
            _tmpMedication = _cursor.getString(_cursorIndexOfMedication);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            // The fourteen values are passed in table column order. `notification_datetime`
            // becomes the date argument and `nType` becomes the type argument, matching how bind()
            // stored them.
            _item = new Emergency(_tmpId,_tmpHelpId,_tmpLatitude,_tmpLongitude,_tmpPhone_no,_tmpRemark,_tmpHelptypeEn,_tmpHelptypeHe,_tmpHelpImg,_tmpName,_tmpAllergies,_tmpMedication,_tmpDate,_tmpType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releasing the statement returns it to RoomSQLiteQuery's pool once this LiveData wrapper is
      // garbage collected. It is not tied to observer removal.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<PendingRequest>> getAllPendingRequest() {
    // Sorted on `pendingrequest_datetime`, which insertion fills from PendingRequest.date. The
    // same text-ordering rule as in the emergency query applies.
    final String _sql = "SELECT * FROM pending_request ORDER BY pendingrequest_datetime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<PendingRequest>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<PendingRequest> compute() {
        if (_observer == null) {
          // The observer watches only pending_request. Writes to the other two tables do not
          // trigger this list's recompute.
          _observer = new InvalidationTracker.Observer("pending_request") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // `pId` and `pType` map back to the id and type fields, mirroring the insertion binding.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("pId");
          final int _cursorIndexOfResponseById = _cursor.getColumnIndexOrThrow("response_byId");
          final int _cursorIndexOfResponseToId = _cursor.getColumnIndexOrThrow("response_toId");
          final int _cursorIndexOfRequstedTrusteeName = _cursor.getColumnIndexOrThrow("requsted_trustee_Name");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("pendingrequest_datetime");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("pType");
          final int _cursorIndexOfRequestType = _cursor.getColumnIndexOrThrow("requestType");
          final int _cursorIndexOfGroupName = _cursor.getColumnIndexOrThrow("groupName");
          final List<PendingRequest> _result = new ArrayList<PendingRequest>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PendingRequest _item;
            // PendingRequest is built with a no-argument constructor and its fields are assigned
            // one by one, unlike the other two entities, which receive every value through a
            // constructor.
            _item = new PendingRequest();
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.id = _tmpId;
            final String _tmpResponse_byId;
            _tmpResponse_byId = _cursor.getString(_cursorIndexOfResponseById);
            _item.response_byId = _tmpResponse_byId;
            final String _tmpResponse_toId;
            _tmpResponse_toId = _cursor.getString(_cursorIndexOfResponseToId);
            _item.response_toId = _tmpResponse_toId;
            final String _tmpRequsted_trustee_Name;
            _tmpRequsted_trustee_Name = _cursor.getString(_cursorIndexOfRequstedTrusteeName);
            _item.requsted_trustee_Name = _tmpRequsted_trustee_Name;
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            _item.date = _tmpDate;
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            _item.type = _tmpType;
            final String _tmpRequestType;
            _tmpRequestType = _cursor.getString(_cursorIndexOfRequestType);
            _item.requestType = _tmpRequestType;
            final String _tmpGroupName;
            _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
            _item.groupName = _tmpGroupName;
            // Rows are appended in cursor order, so the newest `pendingrequest_datetime` comes
            // first.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled query statement when this LiveData instance is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<OtherNotification>> getAllOtherNotification() {
    // Sorts on `datetime`, which holds OtherNotification.date as text, newest-first under string
    // comparison.
    final String _sql = "SELECT * FROM notification ORDER BY datetime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<OtherNotification>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<OtherNotification> compute() {
        if (_observer == null) {
          // The observer is bound to the `notification` table name, so only writes there, such as
          // InsertNotification or DeleteNotificationRequest, refresh this list.
          _observer = new InvalidationTracker.Observer("notification") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
          final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
          // The `datetime` column is read into the date argument, reversing the insertion binding
          // at index 5.
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("datetime");
          final List<OtherNotification> _result = new ArrayList<OtherNotification>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final OtherNotification _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDesc;
            _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
            final String _tmpTag;
            _tmpTag = _cursor.getString(_cursorIndexOfTag);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            // The five values are passed in column order (id, title, desc, tag, then datetime as
            // the date), the same order insertion binds them.
            _item = new OtherNotification(_tmpId,_tmpTitle,_tmpDesc,_tmpTag,_tmpDate);
            _result.add(_item);
          }
          // The list returned here becomes the LiveData's new value. An empty `notification` table
          // delivers an empty list.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Same pooled-statement release as the other two queries. Each call to
        // getAllOtherNotification acquires its own statement, and each is released separately.
        _statement.release();
      }
    }.getLiveData();
  }
}
