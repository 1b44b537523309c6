/*
 * Opens one ORMLite SQLite database per signed-in user, named by the user id, and builds or
 * migrates its tables. getInstance returns the shared helper and replaces it when the user id
 * changes. The constructor opens the writable database at once, so onCreate or onUpgrade runs
 * during construction. onUpgrade applies the version steps in ascending order, and each step
 * checks oldVersion itself. The version 15 step ends with migrateEncryptedPasswords, which
 * decrypts stored passwords with the account's key. Most errors are printed and swallowed, so a
 * step whose SQL fails does not stop the later steps.
 */
package com.mm.android.logic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHChannelExtra;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.device.DHDeviceExtra;
import com.mm.android.mobilecommon.entity.device.DHDeviceLite;
import com.mm.android.mobilecommon.entity.device.DHDeviceSort;
import com.mm.android.mobilecommon.entity.message.dbEntity.AlarmPicURL;
import com.mm.android.mobilecommon.entity.message.dbEntity.ChannelAlarmMessage;
import com.mm.android.mobilecommon.entity.message.dbEntity.ChannelLatestMessage;
import com.mm.android.mobilecommon.utils.StringHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.sql.Savepoint;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
  private static DatabaseHelper instance;
  /**
   * This is the schema version handed to the open helper: a stored database below 16 gets
   * onUpgrade, and a new one gets onCreate.
   */
  private static int dbVersion = 16;
  Context context;
  private String dbName;

  private DatabaseHelper(Context context, String dbName) {
    super(context, dbName, null, dbVersion);
    this.dbName = dbName;
    this.context = context;
    // Opening here forces onCreate or onUpgrade to run now, inside getInstance, rather than on
    // first DAO use.
    getWritableDatabase();
  }

  /**
   * Returns value decrypted with AesDecrypt256 under the account's encrypt key, or an empty string
   * when either the value or the key is empty.
   */
  private String decryptField(String value) {
    if (TextUtils.isEmpty(value))
      return "";
    String key = UnifiedApi.getAccountProvider().getEncryptKey();
    if (TextUtils.isEmpty(key))
      return "";
    value = Easy4IpComponentApi.instance().AesDecrypt256(key, value);
    return value;
  }

  // Each user has an own database; the helper is reopened when the user changes
  public static synchronized DatabaseHelper getInstance(Context context) {
    Context appContext = context.getApplicationContext();
    // The database file is named by the current user id, so comparing names below detects a user
    // switch.
    String dbName = String.valueOf(UnifiedApi.getAccountProvider().getUserId());
    try {
      if (instance == null) {
        synchronized (DatabaseHelper.class) {
          if (instance == null)
            instance = new DatabaseHelper(appContext, dbName);
        }
      } else if (!dbName.equals(instance.dbName)) {
        // The previous user's helper is closed before it is replaced.
        instance.close();
        instance = new DatabaseHelper(appContext, dbName);
      }
    } catch (Exception e) {
      // On any failure a fresh helper is built for the current user and returned, whatever state
      // instance was in.
      instance = new DatabaseHelper(appContext, dbName);
      e.printStackTrace();
    }
    return instance;
  }

  // Copies the encryption settings of the old Devices2 table and stores the passwords decrypted
  private void migrateEncryptedPasswords(int oldVersion) {
    // Runs only for oldVersion 10 through 13: for example, 9 and 14 return here, while 12 copies
    // and decrypts.
    if ((oldVersion > 13) || (oldVersion < 10))
      return;
    try {
      final Dao extraDao = getDao(DHDeviceExtra.class);
      extraDao.callBatchTasks(new Callable<Void>() {
        @Override
        public Void call() throws Exception {
          // Copies the device id and both encryption columns of every Devices2 row into
          // DHDeviceExtra in one statement.
          extraDao.executeRaw("INSERT INTO DHDeviceExtra (deviceId, PREVIEW_ENCRYPTION, CLOUD_ENCRYPTION) SELECT sn, devEncryptMode, cloudFreePwd FROM Devices2");
          return null;
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      // Without the copied rows there is nothing to decrypt, so the loop is skipped.
      return;
    }
    List<DHDeviceExtra> extras = UnifiedApi.getDeviceCacheManager().getDeviceExtras();
    if (extras != null) {
      Iterator<DHDeviceExtra> iterator = extras.iterator();
      while (iterator.hasNext()) {
        DHDeviceExtra extra = iterator.next();
        // Each password read back is replaced by its decrypted form; a row with an empty value, or
        // an account with no key, stores an empty string.
        UnifiedApi.getDeviceCacheManager().setCloudEncryptPassword(extra.getDeviceId(), decryptField(extra.getCloudEncryptPassword()));
        UnifiedApi.getDeviceCacheManager().setPreviewEncryptPassword(extra.getDeviceId(), decryptField(extra.getPreviewEncryptPassword()));
      }
    }
  }

  private void upgradeToV10(ConnectionSource source, int oldVersion) {
    // A database older than version 10 first gets the download and latest-message tables.
    if (oldVersion < 10) {
      try {
        TableUtils.createTableIfNotExists(source, DownloadRecord.class);
        TableUtils.createTableIfNotExists(source, ChannelLatestMessage.class);
        final Dao apAlarmDao = getDao(com.mm.android.mobilecommon.entity.message.dbEntity.ApAlarmMessage.class);
        final Dao channelAlarmDao = getDao(ChannelAlarmMessage.class);
        // The raw statements run as one batch task; the first one that throws skips the rest of
        // the batch and is only printed.
        apAlarmDao.callBatchTasks(new Callable<Void>() {
          @Override
          public Void call() throws Exception {
            // Old alarm rows are removed rather than carried over into the widened tables.
            channelAlarmDao.executeRaw("DELETE FROM GeneralAlarmMessage");
            apAlarmDao.executeRaw("DELETE FROM ApAlarmMessage");
            apAlarmDao.executeRaw("ALTER TABLE ApAlarmMessage ADD alarmQueryFlag INTEGER");
            apAlarmDao.executeRaw("ALTER TABLE ApAlarmMessage ADD remark TEXT");
            apAlarmDao.executeRaw("ALTER TABLE ApAlarmMessage ADD alarmTimeStr TEXT");
            channelAlarmDao.executeRaw("ALTER TABLE GeneralAlarmMessage ADD alarmQueryFlag INTEGER");
            channelAlarmDao.executeRaw("ALTER TABLE GeneralAlarmMessage ADD alarmTimeStr TEXT");
            return null;
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void upgradeToV11(ConnectionSource source, int oldVersion) {
    if (oldVersion < 11) {
      try {
        // Version 11 adds the alarm picture URL table and remark columns.
        TableUtils.createTableIfNotExists(source, AlarmPicURL.class);
        final Dao latestMessageDao = getDao(ChannelLatestMessage.class);
        final Dao channelAlarmDao = getDao(ChannelAlarmMessage.class);
        latestMessageDao.callBatchTasks(new Callable<Void>() {
          @Override
          public Void call() throws Exception {
            // A ChannelMessage table that upgradeToV10 has just created already has the column.
            if (oldVersion >= 10) latestMessageDao.executeRaw("ALTER TABLE ChannelMessage ADD remark TEXT");
            channelAlarmDao.executeRaw("ALTER TABLE GeneralAlarmMessage ADD remark TEXT");
            return null;
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void upgradeToV12(int oldVersion) {
    if (oldVersion < 12)
      try {
        final Dao downloadDao = getDao(DownloadRecord.class);
        downloadDao.callBatchTasks(new Callable<Void>() {
          @Override
          public Void call() throws Exception {
            // Adds channelIndex to the download table for databases older than 12.
            downloadDao.executeRaw("alter table download add column channelIndex integer");
            return null;
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
      }
  }

  private void upgradeToV13(int oldVersion) {
    if (oldVersion >= 13)
      return;
    try {
      final Dao apAlarmDao = getDao(com.mm.android.mobilecommon.entity.message.dbEntity.ApAlarmMessage.class);
      final Dao channelAlarmDao = getDao(ChannelAlarmMessage.class);
      final Dao latestMessageDao = getDao(ChannelLatestMessage.class);
      apAlarmDao.callBatchTasks(new Callable<Void>() {
        @Override
        public Void call() throws Exception {
          // Adds a title column to each of the three message tables; a failure on one skips the
          // ALTERs after it.
          apAlarmDao.executeRaw("ALTER TABLE ApAlarmMessage ADD title TEXT");
          channelAlarmDao.executeRaw("ALTER TABLE GeneralAlarmMessage ADD title TEXT");
          latestMessageDao.executeRaw("ALTER TABLE ChannelMessage ADD title TEXT");
          return null;
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Creates the device tables, then migrates the passwords before upgradeToV16, which also
   * rewrites DHDeviceExtra.
   */
  private void upgradeToV15(final int oldVersion) {
    if (oldVersion < 15) {
      try {
        // createTableIfNotExists leaves tables that already exist untouched, so repeated upgrade
        // attempts do not fail here.
        TableUtils.createTableIfNotExists(this.connectionSource, DHDevice.class);
        TableUtils.createTableIfNotExists(this.connectionSource, DHDeviceLite.class);
        TableUtils.createTableIfNotExists(this.connectionSource, DHChannel.class);
        TableUtils.createTableIfNotExists(this.connectionSource, DHAp.class);
        TableUtils.createTableIfNotExists(this.connectionSource, DHChannelExtra.class);
        TableUtils.createTableIfNotExists(this.connectionSource, DHDeviceExtra.class);
        TableUtils.createTableIfNotExists(this.connectionSource, DHDeviceSort.class);
      } catch (Exception e) {
        e.printStackTrace();
        // If any device table cannot be created, the password migration is not attempted.
        return;
      }
      // Runs after the tables exist, because it inserts into DHDeviceExtra; it acts only when
      // oldVersion is 10 to 13.
      migrateEncryptedPasswords(oldVersion);
    }
  }

  private void upgradeToV16(final int oldVersion) {
    if (oldVersion < 16)
      try {
        final Dao deviceDao = getDao(DHDevice.class);
        // The three batches share one try, so a failure in an earlier one skips the later ones.
        deviceDao.callBatchTasks(new Callable<Void>() {
          @Override
          public Void call() throws Exception {
            // A DHDevice table that upgradeToV15 has just created already has the column.
            if (oldVersion >= 15) deviceDao.executeRaw("ALTER TABLE DHDevice ADD lockState TEXT");
            return null;
          }
        });
        final Dao channelAlarmDao = getDao(ChannelAlarmMessage.class);
        final Dao apAlarmDao = getDao(com.mm.android.mobilecommon.entity.message.dbEntity.ApAlarmMessage.class);
        channelAlarmDao.callBatchTasks(new Callable<Void>() {
          @Override
          public Void call() throws Exception {
            channelAlarmDao.executeRaw("ALTER TABLE GeneralAlarmMessage ADD lRecordStopTime TEXT");
            apAlarmDao.executeRaw("ALTER TABLE ApAlarmMessage ADD lRecordStopTime TEXT");
            return null;
          }
        });
        final Dao extraDao = getDao(DHDeviceExtra.class);
        // Rewrites all device extras with converted device ids
        extraDao.callBatchTasks(new Callable<Void>() {
          @Override
          public Void call() throws Exception {
            // The extras are read into memory before the DELETE below, because the table is then
            // refilled only from this list; a null or empty list leaves the table as it is.
            List<DHDeviceExtra> extras = UnifiedApi.getDeviceCacheManager().getDeviceExtras();
            if (extras != null && !extras.isEmpty()) {
              for (DHDeviceExtra extra : extras) {
                extra.setDeviceId(StringHelper.convert(extra.getDeviceId()));
              }
              extraDao.executeRaw("DELETE FROM DHDeviceExtra");
              // The re-inserts run on a thread connection under a savepoint, which is committed
              // once after every extra has been written back.
              DatabaseConnection connection = extraDao.startThreadConnection();
              Savepoint savepoint = connection.setSavePoint(null);
              for (DHDeviceExtra extra : extras) {
                extraDao.createOrUpdate(extra);
              }
              connection.commit(savepoint);
              extraDao.endThreadConnection(connection);
            }
            return null;
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
      }
  }

  /**
   * Builds all twelve tables for a new database at the current version; a table that fails is
   * printed and the tables after it are not created.
   */
  @Override
  public void onCreate(SQLiteDatabase database, ConnectionSource source) {
    try {
      TableUtils.createTable(source, DownloadRecord.class);
      TableUtils.createTable(source, ChannelAlarmMessage.class);
      TableUtils.createTable(source, com.mm.android.mobilecommon.entity.message.dbEntity.ApAlarmMessage.class);
      TableUtils.createTable(source, ChannelLatestMessage.class);
      TableUtils.createTable(source, AlarmPicURL.class);
      TableUtils.createTable(source, DHDevice.class);
      TableUtils.createTable(source, DHDeviceLite.class);
      TableUtils.createTable(source, DHChannel.class);
      TableUtils.createTable(source, DHAp.class);
      TableUtils.createTable(source, DHChannelExtra.class);
      TableUtils.createTable(source, DHDeviceExtra.class);
      TableUtils.createTable(source, DHDeviceSort.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Makes sure the four base tables exist, then calls each step in ascending order. For oldVersion
   * 12, steps 10 to 12 return at once and step 13 adds titles. Step 15 then creates the device
   * tables and decrypts passwords, and step 16 skips lockState because DHDevice was just created.
   */
  @Override
  public void onUpgrade(SQLiteDatabase database, ConnectionSource source, int oldVersion, int newVersion) {
    try {
      TableUtils.createTableIfNotExists(source, ChannelAlarmMessage.class);
      TableUtils.createTableIfNotExists(source, com.mm.android.mobilecommon.entity.message.dbEntity.ApAlarmMessage.class);
      TableUtils.createTableIfNotExists(source, DownloadRecord.class);
      TableUtils.createTableIfNotExists(source, AlarmPicURL.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
    upgradeToV10(source, oldVersion);
    upgradeToV11(source, oldVersion);
    upgradeToV12(oldVersion);
    upgradeToV13(oldVersion);
    upgradeToV15(oldVersion);
    upgradeToV16(oldVersion);
  }
}
