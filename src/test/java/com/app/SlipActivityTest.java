package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.app.event.PhoneCallEvent;
import com.app.model.UserBase;
import com.app.ui.activity.MaleRegisterUploadImageActivity;
import com.app.ui.activity.PhoneMatchNewActivity;
import com.app.util.ActivityCallbackManager;
import com.google.gson.Gson;
import com.sp.core.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

/** Plain slips mended in the first commit's activities, one test each. */
public class SlipActivityTest extends AppTestBase {

    /** The answered call goes to the user who was invited, not to the next one already sought. */
    @Test
    public void voiceMatchCallsTheInvitedUserNotTheNextOne() throws Exception {
        server.setPaid("101", true);
        signIn("10001", "123456");
        UserBase invited = new Gson().fromJson("{\"id\":\"103\",\"nickName\":\"晓晴\"}", UserBase.class);
        ActivityController<PhoneMatchNewActivity> c = Robolectric.buildActivity(PhoneMatchNewActivity.class,
                new Intent().putExtra("userBase", invited).putExtra("isPay", 1)).setup();
        final PhoneMatchNewActivity a = c.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // the voiceChat answer (the next user, 小雨) has arrived and the invite to 晓晴 is out
        waitFor(() -> "正在为你寻找有缘人...".equals(
                ((TextView) a.findViewById(R.id.tv_phone_match_des)).getText().toString()));
        waitFor(() -> PreferenceStore.getInstance().getInt("videoId", 0) != 0);
        ActivityCallbackManager.getInstance().post(new PhoneCallEvent());
        Intent call = nextStarted(a);
        assertEquals("晓晴", call.getStringExtra("name"));
        assertEquals("103", call.getStringExtra("userId"));
        c.pause().stop().destroy();
    }

    /** The camera's bitmap is recycled once its path has been read from it. */
    @Test
    public void cameraBitmapIsRecycledAfterReading() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MaleRegisterUploadImageActivity a = Robolectric.buildActivity(MaleRegisterUploadImageActivity.class).setup().get();
        Bitmap shot = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        a.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        assertTrue(shot.isRecycled());
    }

    /** Without storage the camera's bitmap is saved in the app's files and handed to the crop. */
    @Test
    public void cameraPhotoWithoutStorageIsSavedAndCropped() throws Exception {
        MaleRegisterUploadImageActivity a = Robolectric.buildActivity(MaleRegisterUploadImageActivity.class).setup().get();
        a.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        Uri photo = nextStarted(a).getParcelableExtra("imagePath");
        assertTrue(new File(photo.getPath()).isFile());
    }
}
