package com.app.model.db;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.app.YYApplication;
import com.app.ui.activity.VisitorMeActivity;

/** One row of the scrolling head menu: type 1 unread messages, type 2 visitors, others notices. */
public class DBHeadMenu {
    private String text;
    private int typeInt;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTypeInt() {
        return typeInt;
    }

    public void setTypeInt(int typeInt) {
        this.typeInt = typeInt;
    }

    public static class Tool {
        /** After the close button the menu stays hidden this long. */
        public static final long CLOSE_MILLIS = 60 * 60 * 1000L;

        private static SharedPreferences prefs() {
            return YYApplication.getInstance().getSharedPreferences("head_menu", Context.MODE_PRIVATE);
        }

        /** True while the menu is closed, i.e. within CLOSE_MILLIS of the last close(). */
        public static boolean checkCloseTime() {
            long closeTime = prefs().getLong("close_time", 0);
            return System.currentTimeMillis() - closeTime < CLOSE_MILLIS;
        }

        public static void close() {
            prefs().edit().putLong("close_time", System.currentTimeMillis()).apply();
        }

        public static void click(Context context, DBHeadMenu menu) {
            if (menu.getTypeInt() == 2) {
                Intent intent = new Intent(context, VisitorMeActivity.class);
                intent.putExtra("currentMember", YYApplication.getInstance().getCurrentUser());
                context.startActivity(intent);
            }
        }
    }
}
