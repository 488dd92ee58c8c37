/*
 * Builds the open helper that creates, checks and opens the three notification tables, keeps an
 * invalidation tracker over those same tables so observers learn of writes, and hands out one
 * shared NotificationDao. Room calls createOpenHelper while building the database: the delegate
 * creates the schema on a new file, validates each table after a migration and records the
 * database when it opens. clearAllTables empties all three tables in one transaction off the main
 * thread, then checkpoints and compacts the file.
 */
package ixrotix.sos.Notification;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import ixrotix.sos.interfaces.NotificationDao;
import ixrotix.sos.interfaces.NotificationDao_Impl;

/**
 * Room database implementation for NotificationDatabase, found by Room.databaseBuilder under this
 * name. The tables follow the entities Emergency, PendingRequest and OtherNotification with the
 * column order of NotificationDao_Impl's inserts; every column is TEXT NOT NULL because every
 * entity field is @NonNull. The identity hash (the MD5 of the three tables' and the index's
 * CREATE statements) is stored in room_master_table; a database file holding another hash is
 * refused when opened.
 */
public class NotificationDatabase_Impl extends NotificationDatabase {
  /**
   * volatile, so the double-checked creation in notificationDao publishes a fully built DAO to
   * other threads.
   */
  private volatile NotificationDao _notificationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 2; RoomOpenHelper calls the delegate's methods, and the hash passed at the
    // end must equal the one written into room_master_table below.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // nId alone is the primary key, so a second row with the same nId conflicts under whatever
        // conflict rule the insert uses.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `emergency_notification` (`nId` TEXT NOT NULL, `helpId` TEXT NOT NULL, `latitude` TEXT NOT NULL, `longitude` TEXT NOT NULL, `phone_no` TEXT NOT NULL, `remark` TEXT NOT NULL, `helptypeEn` TEXT NOT NULL, `helptypeHe` TEXT NOT NULL, `helpImg` TEXT NOT NULL, `name` TEXT NOT NULL, `allergies` TEXT NOT NULL, `medication` TEXT NOT NULL, `notification_datetime` TEXT NOT NULL, `nType` TEXT NOT NULL, PRIMARY KEY(`nId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pending_request` (`pId` TEXT NOT NULL, `response_byId` TEXT NOT NULL, `response_toId` TEXT NOT NULL, `requsted_trustee_Name` TEXT NOT NULL, `pendingrequest_datetime` TEXT NOT NULL, `pType` TEXT NOT NULL, `requestType` TEXT NOT NULL, `groupName` TEXT NOT NULL, PRIMARY KEY(`pId`))");
        // Unique index: two pending requests with the same response_toId cannot coexist, even when
        // their pId values differ.
        _db.execSQL("CREATE UNIQUE INDEX `index_pending_request_response_toId` ON `pending_request` (`response_toId`)");
        // The backticks matter here: desc is an SQL keyword and would break the statement
        // unquoted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notification` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `desc` TEXT NOT NULL, `tag` TEXT NOT NULL, `datetime` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Room's bookkeeping table; INSERT OR REPLACE keeps a single hash row instead of adding
        // one on each call.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"b1172896150531dac980afcb8a34355d\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three entity tables are dropped; the hash row in room_master_table survives and
        // is overwritten when createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `emergency_notification`");
        _db.execSQL("DROP TABLE IF EXISTS `pending_request`");
        _db.execSQL("DROP TABLE IF EXISTS `notification`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks registered on the builder and is null when none were,
        // hence the check.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened database is stored first and the invalidation tracker is prepared on it
        // before any registered onOpen callback runs, so those callbacks see a working database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Validation builds the expected shape of each table and compares it with what
        // TableInfo.read finds in the file, table by table; the first mismatch throws and stops
        // the open.
        final HashMap<String, TableInfo.Column> _columnsEmergencyNotification = new HashMap<String, TableInfo.Column>(14);
        // The last argument is the column's position in the primary key, 1 for nId and 0 for
        // columns outside it; true means NOT NULL.
        _columnsEmergencyNotification.put("nId", new TableInfo.Column("nId", "TEXT", true, 1));
        _columnsEmergencyNotification.put("helpId", new TableInfo.Column("helpId", "TEXT", true, 0));
        _columnsEmergencyNotification.put("latitude", new TableInfo.Column("latitude", "TEXT", true, 0));
        _columnsEmergencyNotification.put("longitude", new TableInfo.Column("longitude", "TEXT", true, 0));
        _columnsEmergencyNotification.put("phone_no", new TableInfo.Column("phone_no", "TEXT", true, 0));
        _columnsEmergencyNotification.put("remark", new TableInfo.Column("remark", "TEXT", true, 0));
        _columnsEmergencyNotification.put("helptypeEn", new TableInfo.Column("helptypeEn", "TEXT", true, 0));
        _columnsEmergencyNotification.put("helptypeHe", new TableInfo.Column("helptypeHe", "TEXT", true, 0));
        _columnsEmergencyNotification.put("helpImg", new TableInfo.Column("helpImg", "TEXT", true, 0));
        _columnsEmergencyNotification.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsEmergencyNotification.put("allergies", new TableInfo.Column("allergies", "TEXT", true, 0));
        _columnsEmergencyNotification.put("medication", new TableInfo.Column("medication", "TEXT", true, 0));
        _columnsEmergencyNotification.put("notification_datetime", new TableInfo.Column("notification_datetime", "TEXT", true, 0));
        _columnsEmergencyNotification.put("nType", new TableInfo.Column("nType", "TEXT", true, 0));
        // The empty sets state that this table has no foreign keys and no indexes.
        final HashSet<TableInfo.ForeignKey> _foreignKeysEmergencyNotification = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEmergencyNotification = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEmergencyNotification = new TableInfo("emergency_notification", _columnsEmergencyNotification, _foreignKeysEmergencyNotification, _indicesEmergencyNotification);
        final TableInfo _existingEmergencyNotification = TableInfo.read(_db, "emergency_notification");
        if (! _infoEmergencyNotification.equals(_existingEmergencyNotification)) {
          // The message prints both the expected and the found shape, so a failed migration shows
          // which column differs.
          throw new IllegalStateException("Migration didn't properly handle emergency_notification(ixrotix.sos.Model.Emergency).\n"
                  + " Expected:\n" + _infoEmergencyNotification + "\n"
                  + " Found:\n" + _existingEmergencyNotification);
        }
        final HashMap<String, TableInfo.Column> _columnsPendingRequest = new HashMap<String, TableInfo.Column>(8);
        _columnsPendingRequest.put("pId", new TableInfo.Column("pId", "TEXT", true, 1));
        _columnsPendingRequest.put("response_byId", new TableInfo.Column("response_byId", "TEXT", true, 0));
        _columnsPendingRequest.put("response_toId", new TableInfo.Column("response_toId", "TEXT", true, 0));
        _columnsPendingRequest.put("requsted_trustee_Name", new TableInfo.Column("requsted_trustee_Name", "TEXT", true, 0));
        _columnsPendingRequest.put("pendingrequest_datetime", new TableInfo.Column("pendingrequest_datetime", "TEXT", true, 0));
        _columnsPendingRequest.put("pType", new TableInfo.Column("pType", "TEXT", true, 0));
        _columnsPendingRequest.put("requestType", new TableInfo.Column("requestType", "TEXT", true, 0));
        _columnsPendingRequest.put("groupName", new TableInfo.Column("groupName", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPendingRequest = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPendingRequest = new HashSet<TableInfo.Index>(1);
        // Expects the unique index on response_toId that createAllTables makes; a migrated file
        // lacking it, or holding it as non-unique, fails the comparison.
        _indicesPendingRequest.add(new TableInfo.Index("index_pending_request_response_toId", true, Arrays.asList("response_toId")));
        final TableInfo _infoPendingRequest = new TableInfo("pending_request", _columnsPendingRequest, _foreignKeysPendingRequest, _indicesPendingRequest);
        final TableInfo _existingPendingRequest = TableInfo.read(_db, "pending_request");
        if (! _infoPendingRequest.equals(_existingPendingRequest)) {
          throw new IllegalStateException("Migration didn't properly handle pending_request(ixrotix.sos.Model.PendingRequest).\n"
                  + " Expected:\n" + _infoPendingRequest + "\n"
                  + " Found:\n" + _existingPendingRequest);
        }
        final HashMap<String, TableInfo.Column> _columnsNotification = new HashMap<String, TableInfo.Column>(5);
        _columnsNotification.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsNotification.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsNotification.put("desc", new TableInfo.Column("desc", "TEXT", true, 0));
        _columnsNotification.put("tag", new TableInfo.Column("tag", "TEXT", true, 0));
        _columnsNotification.put("datetime", new TableInfo.Column("datetime", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotification = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotification = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotification = new TableInfo("notification", _columnsNotification, _foreignKeysNotification, _indicesNotification);
        final TableInfo _existingNotification = TableInfo.read(_db, "notification");
        if (! _infoNotification.equals(_existingNotification)) {
          throw new IllegalStateException("Migration didn't properly handle notification(ixrotix.sos.Model.OtherNotification).\n"
                  + " Expected:\n" + _infoNotification + "\n"
                  + " Found:\n" + _existingNotification);
        }
      }
    }, "b1172896150531dac980afcb8a34355d");
    // The file name and the callback come from the builder's configuration; a null name gives an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The builder's factory turns this configuration into the helper that actually opens the file.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers are told of writes to these three tables; the names must match those in the CREATE
    // statements above.
    return new InvalidationTracker(this, "emergency_notification","pending_request","notification");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // The three deletes share one transaction: if any of them throws, setTransactionSuccessful is
    // skipped and endTransaction rolls all of them back.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `emergency_notification`");
      _db.execSQL("DELETE FROM `pending_request`");
      _db.execSQL("DELETE FROM `notification`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves pending pages into the main file;
      // the returned cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open, for example when clearAllTables is called within runInTransaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public NotificationDao notificationDao() {
    // Fast path without locking once the DAO exists; the synchronized block checks again, so two
    // threads making the first call cannot each build one.
    if (_notificationDao != null) {
      return _notificationDao;
    } else {
      synchronized(this) {
        if(_notificationDao == null) {
          // The DAO receives this database and runs its queries through it.
          _notificationDao = new NotificationDao_Impl(this);
        }
        return _notificationDao;
      }
    }
  }
}
