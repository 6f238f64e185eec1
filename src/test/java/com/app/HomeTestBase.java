package com.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.app.model.UserBase;
import com.app.ui.activity.HomeActivity;
import com.app.util.ToastUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


/** For the home screen's tabs: signs in and opens a tab, draws frames, checks the screens it opens, sets state. */
public abstract class HomeTestBase extends AppTestBase {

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

    /** Draws the view once, as a screen frame would (view animations move on when drawn). */
    protected static void frame(View v) {
        v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    protected static void waitShown(View v, int visibility) throws Exception {
        waitFor(() -> v.getVisibility() == visibility);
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
}
