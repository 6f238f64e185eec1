package com.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.event.GoTopWishListEvent;
import com.app.event.NearbyMenuClose;
import com.app.model.UserBase;
import com.app.ui.activity.HomeActivity;
import com.app.util.ToastUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Shared by T3's tests: home tabs, taps past the double-tap guard, texts, started screens. */
public abstract class T3TestBase extends AppTestBase {

    @Before
    public void forgetLastClick() throws Exception {
        set(ToastUtil.class, null, "lastClickTime", 0L);
    }

    /** Signs in and opens the home screen's tab (its button id). */
    protected static ActivityController<HomeActivity> homeAt(String account, int tab) throws Exception {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, signIn(account, "123456")).setup();
        click(c.get(), tab);
        idle();
        return c;
    }

    protected static HomeActivity home(String account, int tab) throws Exception {
        return homeAt(account, tab).get();
    }

    protected static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A user's tap, a while after the last one. */
    protected static void tap(View root, int id) {
        later(1100);
        root.findViewById(id).performClick();
    }

    /** Draws the view once, as a screen frame would (view animations move on when drawn). */
    protected static void frame(View v) {
        v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    protected static void waitShown(View v, int visibility) throws Exception {
        waitFor(() -> v.getVisibility() == visibility);
    }

    /** The texts of the shown views with this id under root, in order, comma-separated. */
    protected static String texts(View root, int id) {
        StringBuilder s = new StringBuilder();
        collect(root, id, s);
        return s.length() > 0 ? s.substring(1) : "";
    }

    private static void collect(View v, int id, StringBuilder s) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.getId() == id) {
            s.append(',').append(((TextView) v).getText());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), id, s);
        }
    }

    protected static void waitTexts(View root, int id, String expected) throws Exception {
        try {
            waitFor(() -> expected.equals(texts(root, id)));
        } catch (AssertionError e) {
            assertEquals(expected, texts(root, id));
        }
    }

    /** Subscribes to the app's events for the test. */
    public static class Heard {
        public final List<Object> events = new ArrayList<Object>();

        public void onEventMainThread(NearbyMenuClose e) {
            events.add(e);
        }

        public void onEventMainThread(GoTopWishListEvent e) {
            events.add(e);
        }
    }

    /** The next screen the activity opened must be cls; returns its intent. */
    protected static Intent opened(Activity a, Class<?> cls) throws Exception {
        Intent next = nextStarted(a);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    protected static String userId(Intent i, String extra) {
        return ((UserBase) i.getSerializableExtra(extra)).getId();
    }

    /** Sets a private field (state the server or a clock would give). */
    protected static void set(Class<?> c, Object target, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }
}
