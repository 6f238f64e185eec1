package com.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.app.model.db.DBHeadMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The local SQLite store behind the head menu: its rows (type, text) and the messages whose
 * unread count a type-1 row shows. Queries run off the main thread and answer on it.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    public interface Callback<T> {
        void callBack(T result);
    }

    private static DatabaseManager instance;
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context app;

    private DatabaseManager(Context app) {
        super(app, "app.db", null, 1);
        this.app = app;
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE head_menu (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, text TEXT)");
        db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, read INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void getHeadMenus(final Callback<List<DBHeadMenu>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<DBHeadMenu> list = new ArrayList<DBHeadMenu>();
                Cursor c = getReadableDatabase().rawQuery("SELECT type, text FROM head_menu ORDER BY _id", null);
                while (c.moveToNext()) {
                    DBHeadMenu menu = new DBHeadMenu();
                    menu.setTypeInt(c.getInt(0));
                    menu.setText(c.getString(1));
                    list.add(menu);
                }
                c.close();
                answer(callback, list);
            }
        });
    }

    public void getUnreadCount(final Callback<Integer> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM message WHERE read = 0", null);
                int count = c.moveToFirst() ? c.getInt(0) : 0;
                c.close();
                answer(callback, count);
            }
        });
    }

    private <T> void answer(final Callback<T> callback, final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.callBack(result);
            }
        });
    }
}
