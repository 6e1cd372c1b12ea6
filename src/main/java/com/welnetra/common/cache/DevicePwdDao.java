/*
 * Reads and writes per-device password rows for the current account, with every query filtered on
 * the user id from AccountManager. Each method opens the database through DatabaseManager and
 * closes it through the same manager when done. Rows are returned as maps with the keys deviceID,
 * devicePwd, isChangePwd and isFirst. An empty password is replaced with a fixed default string
 * both when it is saved and when it is read.
 */
package com.welnetra.common.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnetra.common.control.AccountManager;

import java.util.HashMap;
import java.util.Map;

public class DevicePwdDao {

    private DatabaseManager dbManager;
    /**
     * Names of the two flag columns, suitable as the filedName argument of updateDeviceField.
     */
    public String changePwdColumn = "isChangePwd";
    public String firstColumn = "isFirst";

    public DevicePwdDao(Context context) {
        dbManager = DatabaseManager.getInstance(new DatabaseHelper(context));
    }

    public Map<String, Map<String, Object>> getAll() {
        SQLiteDatabase db = dbManager.openReadDatabase();
        // Concatenating with "" turns the user id into a string, since rawQuery takes only string
        // selection arguments.
        Cursor cursor = db.rawQuery("select * from " + DatabaseManager.devicePwdTable + " where userID = ?", new String[]{"" + AccountManager.getInstance().getUserId()});
        Map<String, Map<String, Object>> pwdObjs = new HashMap<>();
        try {
            while (cursor.moveToNext()) {
                Map<String, Object> pwdData = new HashMap<>();
                pwdData.put("deviceID", cursor.getString(cursor.getColumnIndex("deviceID")));
                String pwd = cursor.getString(cursor.getColumnIndex("devicePwd"));
                // An empty stored password becomes the default string; a null one stays null,
                // because "".equals(null) is false.
                pwdData.put("devicePwd", "".equals(pwd) ? "123456" : cursor.getString(cursor.getColumnIndex("devicePwd")));
                pwdData.put("isChangePwd", cursor.getInt(cursor.getColumnIndex("isChangePwd")));
                pwdData.put("isFirst", cursor.getInt(cursor.getColumnIndex("isFirst")));
                // Results are keyed by deviceID, so if two rows share a device id, the later row
                // overwrites the earlier one.
                pwdObjs.put(cursor.getString(cursor.getColumnIndex("deviceID")), pwdData);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        dbManager.closeDatabase();
        return pwdObjs;
    }

    public Map<String, Object> getByDeviceId(String deviceId) {
        SQLiteDatabase db = dbManager.openReadDatabase();
        Cursor cursor = db.rawQuery("select * from " + DatabaseManager.devicePwdTable + " where deviceID = ? and userID = ?", new String[]{deviceId, AccountManager.getInstance().getUserId() + ""});
        if (cursor != null) {
            try {
                // Only the first matching row is used; the method returns null when nothing
                // matches.
                if (!cursor.isClosed() && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    Map<String, Object> pwdData = new HashMap<>();
                    pwdData.put("deviceID", cursor.getString(cursor.getColumnIndex("deviceID")));
                    String pwd = cursor.getString(cursor.getColumnIndex("devicePwd"));
                    pwdData.put("devicePwd", "".equals(pwd) ? "123456" : cursor.getString(cursor.getColumnIndex("devicePwd")));
                    pwdData.put("isChangePwd", cursor.getInt(cursor.getColumnIndex("isChangePwd")));
                    pwdData.put("isFirst", cursor.getInt(cursor.getColumnIndex("isFirst")));
                    return pwdData;
                }
            } finally {
                // This finally block runs even on the early return above, so the cursor and the
                // database are closed on both paths.
                cursor.close();
                dbManager.closeDatabase();
            }
        }
        return null;
    }

    public void saveDevice(String stationID, String deviceId, String devicePwd, int isChangePwd) {
        SQLiteDatabase db = dbManager.openWriteDatabase();
        // The table's only key is _id, so INSERT OR REPLACE alone would not deduplicate; deleting
        // first keeps at most one row per device and user. isFirst is always written as 1.
        db.execSQL("delete from " + DatabaseManager.devicePwdTable + " where deviceID = ? and userID = ?", new Object[]{deviceId, AccountManager.getInstance().getUserId()});
        db.execSQL("insert or replace into " + DatabaseManager.devicePwdTable + "(userID,stationID,deviceID,devicePwd,isChangePwd,isFirst)" + "values(?,?,?,?,?,?)",
                new Object[]{AccountManager.getInstance().getUserId(), stationID, deviceId, "".equals(devicePwd) ? "123456" : devicePwd, isChangePwd,1});
        dbManager.closeDatabase();
    }

    public boolean exists(String deviceId) {
        SQLiteDatabase db = dbManager.openReadDatabase();
        Cursor cursor = db.rawQuery("select * from " + DatabaseManager.devicePwdTable + " where deviceID = ? and userID = ?", new String[]{deviceId, "" + AccountManager.getInstance().getUserId()});
        // moveToNext returns true exactly when at least one row matches.
        boolean result = cursor.moveToNext();
        cursor.close();
        dbManager.closeDatabase();
        return result;
    }

    /**
     * Sets devicePwd together with the column named by filedName, which is spliced into the SQL
     * text. It returns false only if execSQL throws, so an update that matches no row still
     * returns true. Example: ("d1", "p", "isChangePwd", "1") sets both columns for device d1 of
     * the current user.
     */
    public boolean updateDeviceField(String deviceId, String pwd,String filedName, String value) {
        SQLiteDatabase db = dbManager.openReadDatabase();
        db.beginTransaction();
        try {
            db.execSQL("update " + DatabaseManager.devicePwdTable + " set devicePwd = ? , "+filedName+" = ? where deviceID = ? and userID = ?",
                    new Object[]{pwd, value, deviceId, AccountManager.getInstance().getUserId()});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            // The return in the catch block still runs finally, which ends the transaction without
            // marking it successful, so the update is rolled back.
            return false;
        } finally {
            db.endTransaction();
            dbManager.closeDatabase();
        }
        return true;
    }

    public void deleteByDeviceId(String deviceId) {
        SQLiteDatabase db = dbManager.openWriteDatabase();
        Cursor cursor = db.rawQuery("select * from " + DatabaseManager.devicePwdTable + " where deviceID = ? and userID = ?", new String[]{deviceId, AccountManager.getInstance().getUserId() + ""});
        // The delete runs only when the lookup finds a matching row for this device and user.
        if (cursor.moveToNext()) {
            db.execSQL("delete from " + DatabaseManager.devicePwdTable + " where deviceID = ? and userID = ?", new Object[]{deviceId, AccountManager.getInstance().getUserId()});
        }
        cursor.close();
        dbManager.closeDatabase();
    }

}
