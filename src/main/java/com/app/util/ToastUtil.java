/*
 * Static helpers used across screens. They cover toasts on the application context, a click
 * debounce around one shared timestamp, dp-to-pixel conversion, package, keyboard and vibration
 * checks, the signed-in user's gender, the saved server environment, and a deep copy by
 * serialization. Using the application context lets any screen show a toast without holding an
 * activity.
 */
package com.app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.app.YYApplication;
import com.app.model.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ToastUtil {

    /**
     * Elapsed-realtime ms of the last isFastClick call, shared by all callers; 0 means none yet.
     */
    private static long lastClickTime;

    public static void showToast(String msg) {
        Toast.makeText(YYApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        Toast.makeText(YYApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }

    /** duration in ms; 3000 or more shows the long toast. */
    public static void showToast(String msg, int duration) {
        Toast.makeText(YYApplication.getInstance(), msg,
                duration >= 3000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** True when the previous click was less than 500 ms ago. */
    public static boolean isFastClick() {
        return isFastClick(500);
    }

    public static synchronized boolean isFastClick(int ms) {
        long now = SystemClock.elapsedRealtime();
        // The first call is never fast. With ms 500, calls at 1000 and 1300 make the second fast,
        // while 1300 then 1900 is not.
        boolean fast = lastClickTime != 0 && now - lastClickTime < ms;
        // Updated even when the click is fast, so steady taps under the limit keep counting as
        // fast.
        lastClickTime = now;
        return fast;
    }

    public static int dip2px(float dp) {
        // Adding 0.5 rounds positive values to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
        // 0.5, cast to 5.
        return (int) (dp * YYApplication.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The signed-in user's gender: 0 is male. */
    public static boolean isMale() {
        User user = YYApplication.getInstance().getCurrentUser();
        // When no user is signed in, this answers not male.
        return user != null && user.getGender() == 0;
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** The server environment chosen on the test page ("product" unless set). */
    public static String getEnvironment() {
        return YYApplication.getInstance().getSharedPreferences("server_config", Context.MODE_PRIVATE)
                .getString("env", "product");
    }

    /** A copy made by serializing the object and reading it back. */
    public static Object deepCopy(Object src) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(src);
        out.close();
        // Every object in the graph must be serializable, otherwise writeObject throws and the
        // exception passes to the caller.
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    /** Vibrates for the given milliseconds (the cue that recording starts). */
    public static void remind(Context context, long ms) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A missing vibrator service means no vibration and no error.
        if (vibrator != null) {
            vibrator.vibrate(ms);
        }
    }
}
