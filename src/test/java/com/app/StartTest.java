/*
 * Drives LoginActivity through a rejected sign-in and then an accepted one, builds HomeActivity
 * from the intent the accepted sign-in returns, checks the texts on its window and saves a drawing
 * of that window as a PNG. The rejected attempt must start no activity and leave the login screen
 * open. The accepted one must set the application's current user before the home screen is built.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.app.ui.activity.HomeActivity;
import com.app.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start: sign in on the launcher screen against the stand-in server, land on the home screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

    @Test
    public void wrongPasswordStaysThenSignInOpensHome() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // anything is typed.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account, "10001");
        type(login, R.id.login_password, "bad");
        click(login, R.id.login_btn);
        toast("账号或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        Intent home = signIn("10001", "123456");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The account typed is "10001" but the id checked is "101", so the account name and the
        // user id are separate values.
        assertEquals("101", YYApplication.getInstance().getCurrentUser().getId());

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        idle();
        View root = activity.getWindow().getDecorView();
        String shown = texts(root, 0);
        System.out.println("Home screen texts: " + shown);
        // The whole joined string is compared, so adding, removing or reordering any text on the
        // home screen fails here.
        assertEquals("颜值速配,声线速配,灵魂速配,附近速配,速配,翻牌,缘分", shown);
        // Measuring and laying out at a fixed 480x800 keeps the drawing independent of the
        // simulated display, and the bitmap matches that size so nothing is clipped.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // The bitmap gets real pixels only because the class runs in native graphics mode.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if the target directory does not exist.
        File png = new File("target/home.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Home screen picture: " + png.getAbsolutePath());
    }
}
