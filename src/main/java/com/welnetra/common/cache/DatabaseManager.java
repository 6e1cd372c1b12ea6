/*
 * Shares one SQLiteDatabase among callers by counting opens. Each open increments openCount, and
 * only the call that moves it from 0 to 1 fetches the database from the helper. Each close
 * decrements it and closes the database only when it returns to 0. Every open must therefore be
 * paired with exactly one close.
 */
package com.welnetra.common.cache;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
    public static String devicePwdTable = "DevicePwd";
    private AtomicInteger openCount = new AtomicInteger();

    private static DatabaseManager instance;
    private static SQLiteOpenHelper openHelper;

    private SQLiteDatabase database;

    public static synchronized DatabaseManager getInstance(SQLiteOpenHelper helper) {
        if (instance == null)
            init(helper);
        return instance;
    }

    public static synchronized void init(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
            // Only the helper given on first creation is kept; helpers passed to later calls are
            // ignored.
            openHelper = helper;
        }
    }

    /**
     * 关闭数据库
     */
    public synchronized void closeDatabase() {
        if (openCount.decrementAndGet() == 0) {
            database.close();
        }
    }

    /**
     * 打开数据库
     * @return SQLiteDatabase
     */
    public synchronized SQLiteDatabase openReadDatabase() {
        if (openCount.incrementAndGet() == 1) {
            database = openHelper.getReadableDatabase();
        }
        return database;
    }

    public synchronized  SQLiteDatabase openWriteDatabase() {
        // When a read open already holds the count above 0, this returns that same database and
        // does not call getWritableDatabase.
        if (openCount.incrementAndGet() == 1) {
            database = openHelper.getWritableDatabase();
        }
        return database;
    }
}
