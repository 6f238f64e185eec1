package com.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.stubserver.ApiServer;
import com.app.ui.activity.LoginActivity;
import com.app.util.ActivityCallbackManager;
import com.yy.ui.BaseClipImageActivity;
import com.yy.util.http.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Starts the stand-in API server on a free loopback port and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ApiServer server;
    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("server_config", 0).edit()
                .putString("server_url", server.getBaseUrl()).commit();
        ServerConfig.reset();
    }

    @After
    public void stopServer() {
        server.stop();
        for (Heard h : hearing) {
            ActivityCallbackManager.getInstance().unregister(h);
        }
    }

    /** Runs the main looper until the condition holds (at most about 10 s). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the given one started, waited for. */
    protected static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    protected static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A user's tap, a while after the last one (past the app's double-tap guard). */
    protected static void tap(View root, int id) {
        later(1100);
        root.findViewById(id).performClick();
    }

    protected static void tap(Activity a, int id) {
        tap(a.getWindow().getDecorView(), id);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void toast(String text) throws Exception {
        waitFor(() -> text.equals(lastToast()));
    }

    /** The text of the view with this id in an activity, a dialog or a view. */
    protected static String text(Object root, int id) {
        View v = root instanceof Activity ? ((Activity) root).findViewById(id)
                : root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The texts of the shown views with this id under root (id 0: every shown text), in order, comma-separated. */
    protected static String texts(View root, int id) {
        StringBuilder s = new StringBuilder();
        collect(root, id, s);
        return s.length() > 0 ? s.substring(1) : "";
    }

    private static void collect(View v, int id, StringBuilder s) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (id == 0 ? v instanceof TextView && ((TextView) v).length() > 0 : v.getId() == id) {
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

    /** Records the app's events of these types until the test ends. */
    protected Heard hear(Class<?>... types) {
        Heard h = new Heard(types);
        hearing.add(h);
        ActivityCallbackManager.getInstance().register(h);
        return h;
    }

    private final List<Heard> hearing = new ArrayList<Heard>();

    public static class Heard {
        public final List<Object> got = Collections.synchronizedList(new ArrayList<Object>());
        private final Class<?>[] types;

        Heard(Class<?>... types) {
            this.types = types;
        }

        public void onEvent(Object e) {
            for (Class<?> t : types) {
                if (t.isInstance(e)) {
                    got.add(e);
                }
            }
        }
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }

    /** Signs in through the launcher screen as a user would; answers the intent it opened. */
    protected static Intent signIn(String account, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account, account);
        type(login, R.id.login_password, password);
        click(login, R.id.login_btn);
        return nextStarted(login);
    }

    private static File photo() throws Exception {
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return f;
    }

    /** Answers the gallery pick the screen opened with a photo. */
    protected static void pick(Activity a) throws Exception {
        Intent pick = nextStarted(a);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
    }

    /** Runs the crop screen the host opened, confirms it, and hands the result back; answers the cropped file. */
    protected static File crop(Activity host) throws Exception {
        Intent c = nextStarted(host);
        assertEquals(BaseClipImageActivity.class.getName(), c.getComponent().getClassName());
        BaseClipImageActivity clip = Robolectric.buildActivity(BaseClipImageActivity.class, c).setup().get();
        click(clip, R.id.yy_clip_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        shadowOf(host).receiveResult(c, Activity.RESULT_OK, null);
        return new File(((Uri) c.getParcelableExtra("imageOutput")).getPath());
    }

    /** Sets a private field (state the server or a clock would give). */
    protected static void set(Class<?> c, Object target, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }
}
