/*
 * Opens the database file "WELNETRA.db" at schema version 4 using the application context. It
 * creates a WiFiPwd table with unique SSIDs and a device-password table, named by tableName, whose
 * rows carry a userID. An upgrade simply reruns the create statements, which, because of IF NOT
 * EXISTS, leave existing tables and their columns unchanged.
 */
package com.welnetra.common.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norbenia.projectframe.util.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * The field is public, static and not final, so whatever value it holds when onCreate runs is
     * the table that gets created.
     */
    public static String tableName = "DevicePwd";

    public DatabaseHelper(Context context) {
        super(context.getApplicationContext(), "WELNETRA.db", null, 4);
    }

    public void onCreate(SQLiteDatabase db) {
        String createWifiPwdTable = "CREATE TABLE IF NOT EXISTS WiFiPwd (" +
                "_id INTEGER PRIMARY KEY," +
                "ssidName TEXT UNIQUE," +
                "ssidPwd TEXT," +
                "addTime TIMESTAMP NOT NULL ON CONFLICT REPLACE DEFAULT CURRENT_TIMESTAMP" +
                ")";
        db.execSQL(createWifiPwdTable);

        String createDevicePwdTable = "CREATE TABLE IF NOT EXISTS " + tableName +
                "(_id INTEGER PRIMARY KEY," +
                "userID TEXT," +
                "stationID TEXT," +
                "deviceID TEXT," +
                "devicePwd TEXT," +
                "isChangePwd INTEGER," +
                "isFirst INTEGER" +
                ")";
        db.execSQL(createDevicePwdTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("更新数据库 - V "+ oldVersion + "TO: "+newVersion);
        // Reruns only the create statements: tables missing at the old version are added, and
        // existing ones are left as they are.
        onCreate(db);
    }
}
