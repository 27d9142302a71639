/*
 * Stores the sign-in history in a SQLite table with one row per account, holding the encoded
 * password and the last save time in milliseconds. save inserts or replaces, so signing in again
 * moves an account back to the front. getAll reads the rows ordered by that time, newest first.
 */
package com.q1.sdk.internal.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.q1.sdk.internal.Q1SdkManager;
import com.q1.sdk.internal.database.bean.AccountHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts signed in on this device, newest first.
 */
public class AccountDao extends SQLiteOpenHelper {
    /**
     * Created on first use from the SDK context. getInstance is synchronized, so two threads
     * cannot create two helpers.
     */
    private static AccountDao instance;

    private AccountDao(Context context) {
        // Schema version 1. Raising it would call onUpgrade, which is empty here.
        super(context, "q1_account.db", null, 1);
    }

    public static synchronized AccountDao getInstance() {
        if (instance == null) {
            instance = new AccountDao(Q1SdkManager.getInstance().getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The account name is the primary key, which is what makes a repeated save replace the old
        // row.
        db.execSQL("CREATE TABLE account_history (account TEXT PRIMARY KEY, password TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(String account, String encodedPassword) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("password", encodedPassword);
        // The row's time is reset on each save, and getAll sorts on it.
        values.put("time", System.currentTimeMillis());
        // CONFLICT_REPLACE overwrites an existing row for the same account with the new password
        // and time.
        getWritableDatabase().insertWithOnConflict("account_history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteAccount(String account) {
        getWritableDatabase().delete("account_history", "account = ?", new String[]{account});
    }

    public List<AccountHistory> getAll() {
        List<AccountHistory> list = new ArrayList<AccountHistory>();
        Cursor cursor = getReadableDatabase().query("account_history", new String[]{"account", "password"},
                null, null, null, null, "time DESC");
        try {
            while (cursor.moveToNext()) {
                list.add(new AccountHistory(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            // The cursor is closed in finally even if reading a row throws.
            cursor.close();
        }
        return list;
    }
}
