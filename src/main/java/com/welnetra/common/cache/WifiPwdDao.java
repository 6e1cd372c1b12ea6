/*
 * Reads, saves and updates Wi-Fi passwords keyed by SSID in the WiFiPwd table through the shared
 * DatabaseManager. Each method opens the database, runs its SQL and then calls close, which keeps
 * the manager's open count balanced. Rows are returned as maps holding _id, ssidName and ssidPwd.
 * A save inserts or replaces the row and then trims the table to the 20 newest rows.
 */
package com.welnetra.common.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WifiPwdDao {

    private DatabaseManager dbManager;

    public WifiPwdDao(Context context) {
        // The new helper is used only if this is the first DatabaseManager creation in the
        // process.
        dbManager = DatabaseManager.getInstance(new DatabaseHelper(context));
    }

    public ArrayList<Map<String, Object>> getAll() {
        ArrayList<Map<String, Object>> pwdObjs = new ArrayList<>();
        SQLiteDatabase db = dbManager.openReadDatabase();
        Cursor cursor = db.rawQuery("select * from WiFiPwd" , new String[]{});
        try {
            while (cursor.moveToNext()) {
                Map<String, Object> pwdData = new HashMap<>();
                pwdData.put("_id", cursor.getString(cursor.getColumnIndex("_id")));
                pwdData.put("ssidName", cursor.getString(cursor.getColumnIndex("ssidName")));
                pwdData.put("ssidPwd", cursor.getString(cursor.getColumnIndex("ssidPwd")));
                pwdObjs.add(pwdData);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        dbManager.closeDatabase();
        return pwdObjs;
    }

    // 按ssid查询已保存的wifi密码，没有时返回空串
    public String getPassword(String ssidName) {
        SQLiteDatabase db = dbManager.openReadDatabase();
        Cursor cursor = db.rawQuery("select * from WiFiPwd where ssidName = ?",
                new String[]{ssidName});
        if (cursor != null) {
            try {
                // An empty password stored for the SSID falls through to the same empty-string
                // result as a missing row.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    String pwdData = cursor.getString(cursor.getColumnIndex("ssidPwd"));
                    if (!TextUtils.isEmpty(pwdData)) {
                        return pwdData;
                    }
                }
            } finally {
                cursor.close();
                dbManager.closeDatabase();
            }
        }
        return "";
    }

    public void savePassword(String ssidName, String password) {
        SQLiteDatabase db = dbManager.openWriteDatabase();
        // The delete below keeps the 20 newest rows by addTime: offset 20 skips the newest 20, so
        // with 23 rows the 3 oldest SSIDs are removed, and the count check makes it do nothing at
        // 20 rows or fewer.
        db.execSQL("insert or replace into WiFiPwd(ssidName,ssidPwd)values(?,?)", new Object[]{ssidName, password});
        // 最多保存20个记录
        db.execSQL("delete from WiFiPwd where (select count(ssidName) from WiFiPwd)> 20 and ssidName in " +
                        "(select ssidName from WiFiPwd order by addTime desc limit (select count(ssidName) from WiFiPwd) offset 20 )"
        );
        dbManager.closeDatabase();
    }

    public boolean updatePassword(String ssidPwd, String ssidName) {
        SQLiteDatabase db = dbManager.openReadDatabase();
        // If the update throws, false is returned, but finally still ends the transaction and
        // closes, keeping the open count balanced. An SSID with no row updates nothing and still
        // returns true.
        db.beginTransaction();
        try {
            db.execSQL("update WiFiPwd set ssidPwd = ? where ssidName = ?", new Object[]{ssidPwd, ssidName});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            return false;
        } finally {
            db.endTransaction();
            dbManager.closeDatabase();
        }
        return true;
    }
}
