package com.mm.android.logic.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mm.android.unifiedapimodule.UnifiedApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private Application app;
    private String dbName;

    @Before
    public void forgetOpenHelper() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The database file is named after the account's user id, so that same name is used to
        // delete it and to build the old one.
        dbName = String.valueOf(UnifiedApi.getAccountProvider().getUserId());
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears the static singleton so that getInstance builds a new helper; a cached helper
        // would keep an already opened database and skip create or upgrade.
        instance.set(null, null);
        app.deleteDatabase(dbName);
    }

    private static Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> names = new HashSet<>();
        // table_info returns one row per column, with the column name at index 1; an unknown table
        // gives no rows and therefore an empty set.
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(1));
            }
        }
        return names;
    }

    @Test
    public void newDatabaseIsCreatedAtTheCurrentVersion() {
        SQLiteDatabase db = DatabaseHelper.getInstance(app).getReadableDatabase();
        assertEquals(16, db.getVersion());
        assertTrue(columns(db, "GeneralAlarmMessage").containsAll(java.util.Arrays.asList("title", "remark", "lRecordStopTime")));
        assertTrue(columns(db, "download").contains("channelIndex"));
        assertTrue(columns(db, "DHDevice").contains("lockState"));
    }

    @Test
    public void version13DatabaseIsUpgradedAndItsEncryptionSettingsCopied() {
        // Builds a version 13 schema by hand: the message and download tables plus Devices2, which
        // holds the device encryption settings to be copied.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(dbName), null);
        old.execSQL("CREATE TABLE GeneralAlarmMessage (id INTEGER PRIMARY KEY AUTOINCREMENT, deviceId TEXT, channelId TEXT, alarmId TEXT, alarmQueryFlag INTEGER, remark TEXT, alarmTimeStr TEXT, title TEXT)");
        old.execSQL("CREATE TABLE ApAlarmMessage (id INTEGER PRIMARY KEY AUTOINCREMENT, deviceId TEXT, apId TEXT, alarmId TEXT, alarmQueryFlag INTEGER, remark TEXT, alarmTimeStr TEXT, title TEXT)");
        old.execSQL("CREATE TABLE ChannelMessage (id INTEGER PRIMARY KEY AUTOINCREMENT, deviceId TEXT, channelId TEXT, alarmId TEXT, remark TEXT, title TEXT)");
        old.execSQL("CREATE TABLE download (id INTEGER PRIMARY KEY AUTOINCREMENT, deviceId TEXT, channelIndex INTEGER, filePath TEXT)");
        old.execSQL("CREATE TABLE Devices2 (sn TEXT, devEncryptMode TEXT, cloudFreePwd TEXT)");
        old.execSQL("INSERT INTO Devices2 VALUES ('SN0001', '1', '0')");
        old.execSQL("INSERT INTO GeneralAlarmMessage (deviceId, alarmId, title) VALUES ('SN0001', 'a1', 'motion')");
        // Stamping version 13 makes the helper run its upgrade from 13 to 16 on the next open, not
        // onCreate.
        old.setVersion(13);
        old.close();

        SQLiteDatabase db = DatabaseHelper.getInstance(app).getWritableDatabase();
        assertEquals(16, db.getVersion());
        assertTrue(columns(db, "GeneralAlarmMessage").contains("lRecordStopTime"));
        assertTrue(columns(db, "ApAlarmMessage").contains("lRecordStopTime"));
        assertTrue(columns(db, "DHDevice").contains("lockState"));
        // The alarm row inserted at version 13 must survive the upgrade with its title intact.
        try (Cursor c = db.rawQuery("SELECT title FROM GeneralAlarmMessage", null)) {
            assertTrue(c.moveToNext());
            assertEquals("motion", c.getString(0));
        }
        // The Devices2 row with devEncryptMode '1' is expected to reach DHDeviceExtra as
        // PREVIEW_ENCRYPTION, keyed by the same serial number as deviceId.
        try (Cursor c = db.rawQuery("SELECT PREVIEW_ENCRYPTION FROM DHDeviceExtra WHERE deviceId = ?", new String[]{"SN0001"})) {
            assertTrue(c.moveToNext());
            assertEquals("1", c.getString(0));
        }
    }
}
