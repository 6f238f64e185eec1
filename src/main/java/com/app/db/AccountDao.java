package com.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.model.AccountInfo;

/** The accounts signed in on this device (SQLite), for prefilling the sign-in screen. */
public class AccountDao extends SQLiteOpenHelper {

    private static AccountDao instance;
    private final Context app;

    private AccountDao(Context app) {
        super(app, "account.db", null, 1);
        this.app = app;
    }

    public static synchronized AccountDao getInstance(Context context) {
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new AccountDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE account (account TEXT PRIMARY KEY, password TEXT, memberId TEXT, time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Inserts the account or replaces the row with the same account name. */
    public void save(AccountInfo info) {
        ContentValues values = new ContentValues();
        values.put("account", info.getAccount());
        values.put("password", info.getPassword());
        values.put("memberId", info.getMemberId());
        values.put("time", info.getTime());
        getWritableDatabase().replace("account", null, values);
    }

    /** The most recently saved account, or null. */
    public AccountInfo getLastAccount() {
        Cursor c = getReadableDatabase().query("account", null, null, null, null, null, "time DESC", "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            AccountInfo info = new AccountInfo();
            info.setAccount(c.getString(0));
            info.setPassword(c.getString(1));
            info.setMemberId(c.getString(2));
            info.setTime(c.getString(3));
            return info;
        } finally {
            c.close();
        }
    }
}
