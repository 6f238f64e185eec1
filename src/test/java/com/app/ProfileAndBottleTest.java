/*
 * Runs the profile and bottle screens under Robolectric with native graphics: password change,
 * avatar capture and upload, the environment and address test page, hobby and character tags in
 * CompleteInfoActivity, text, image and voice bottles, and the video grid. Most tests sign in a
 * seeded account, open screens with open() and drive them through helpers inherited from
 * AppTestBase. Server refusals come from expireSession(), which swaps the cached session id for
 * one the server rejects and returns the real one for the test to put back. VideoManager.videos is
 * static, so clearVideos() empties it after each test.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.app.event.ChangeInfoEvent;
import com.app.model.BaseVideoBean;
import com.app.model.response.UploadMyInfoResponse;
import com.app.ui.activity.CompleteInfoActivity;
import com.app.ui.activity.HomeActivity;
import com.app.ui.activity.LoginActivity;
import com.app.ui.activity.MaleAsk4InfoActivity;
import com.app.ui.activity.MaleRegisterUploadImageActivity;
import com.app.ui.activity.ModifyPasswordActivity;
import com.app.ui.activity.TestPageActivity;
import com.app.ui.activity.ThrowBottleActivity;
import com.app.ui.fragment.HobbiesFragemnt;
import com.app.ui.fragment.SelectVideoFragment;
import com.app.util.VideoManager;
import com.app.util.cache.ImageCacheManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Profile screens (password, avatar, test page, hobbies), the bottle screen and the video picker. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileAndBottleTest extends AppTestBase {

    @After
    public void clearVideos() {
        // A new empty list, so clips set by one test cannot fill the grid that another test
        // expects to be empty.
        VideoManager.videos = new ArrayList<BaseVideoBean>();
    }

    /**
     * Passes no extras and does not idle after setup; callers idle or wait themselves where
     * needed.
     */
    private static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    private static void tap(AdapterView<?> v, int pos) {
        // The item view comes fresh from the adapter, not from the laid-out children, so this
        // works before layout; the row id passed is the position.
        v.performItemClick(v.getAdapter().getView(pos, null, v), pos, pos);
    }

    /** The grid's own cell, after the grid has laid it out. */
    private static boolean shownChecked(AdapterView<?> v, int pos) {
        later(100);
        // The checked look is the activated flag, and the child index equals the adapter position
        // only while the first cell is the first one shown.
        return v.getChildAt(pos).isActivated();
    }

    /** The server no longer knows the session; answers the one to put back. */
    private static String expireSession() {
        String session = ImageCacheManager.getInstance().getSessionId();
        ImageCacheManager.getInstance().putString("sessionId", "expired");
        return session;
    }

    // ---- ModifyPasswordActivity

    @Test
    public void modifyPasswordSignsOutAndTheNewPasswordSignsIn() throws Exception {
        signIn("10001", "123456");
        ModifyPasswordActivity a = open(ModifyPasswordActivity.class);
        // The current-password field is already filled with the signed-in password.
        assertEquals("123456", text(a, R.id.account_manage_current_password));
        click(a, R.id.account_manage_btn_submit);
        assertEquals("请填写新密码", lastToast());

        // Only the confirmation is filled. Submitting signs the user out, opens LoginActivity, and
        // the new password then leads to HomeActivity.
        type(a, R.id.account_manage_confirm_password, "654321");
        click(a, R.id.account_manage_btn_submit);
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertEquals("修改成功!请重新登录!", lastToast());
        assertNull(YYApplication.getInstance().getCurrentUser());
        assertEquals(HomeActivity.class.getName(), signIn("10001", "654321").getComponent().getClassName());
    }

    @Test
    public void modifyPasswordRefusals() throws Exception {
        signIn("10001", "123456");
        ModifyPasswordActivity a = open(ModifyPasswordActivity.class);
        // A new value equal to the old one is refused before any request is sent.
        type(a, R.id.account_manage_current_password, "111111");
        type(a, R.id.account_manage_confirm_password, "111111");
        click(a, R.id.account_manage_btn_submit);
        assertEquals("新密码与旧密码一样", lastToast());

        // The server rejects the wrong current password; the screen stays open, starts nothing and
        // hides its loading dialog again.
        type(a, R.id.account_manage_confirm_password, "654321");
        click(a, R.id.account_manage_btn_submit);
        toast("原密码错误");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        assertFalse(a.getLoadingDialog().isShowing());
    }

    // ---- MaleRegisterUploadImageActivity

    @Test
    public void avatarIsPickedCroppedUploadedRetriedThenNextStep() throws Exception {
        signIn("10001", "123456");
        MaleRegisterUploadImageActivity a = open(MaleRegisterUploadImageActivity.class);
        // A 10x10 bitmap serves as the camera thumbnail in the data extra. The activity writes it
        // to a file, recycles it and starts the next screen with that file's Uri as imagePath.
        Bitmap shot = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        a.getApplicationInfo().targetSdkVersion = 24;   // as on newer platforms: no world-writable files
        a.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("data", shot));   // the camera's photo, no storage
        assertTrue(shot.isRecycled());
        assertTrue(new File(((Uri) nextStarted(a).getParcelableExtra("imagePath")).getPath()).isFile());

        // Cancelling the first gallery pick starts nothing more.
        click(a, R.id.upload_user_icon_localhost_images);
        Intent first = nextStarted(a);
        shadowOf(a).receiveResult(first, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(a).getNextStartedActivity());

        click(a, R.id.upload_user_icon_localhost_images);
        pick(a);
        // The session expires between pick and crop, so the upload fails: the overlay shows the
        // retry text, its progress child is hidden and the image stays visible.
        String session = expireSession();
        File cropped = crop(a);
        ViewGroup overlay = (ViewGroup) a.findViewById(R.id.upload_progress_layout);
        TextView status = (TextView) overlay.getChildAt(1);
        waitFor(() -> "点击重新上传".equals(status.getText().toString()));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.GONE, overlay.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.upload_image).getVisibility());

        // Tapping the overlay with the session restored retries the upload. Success posts a
        // ChangeInfoEvent marked as an icon update, hides the overlay and sets the user's image to
        // a served /img/p…jpg URL.
        ImageCacheManager.getInstance().putString("sessionId", session);
        Heard heard = hear(ChangeInfoEvent.class);
        overlay.performClick();
        toast("上传头像成功");
        assertTrue(((ChangeInfoEvent) heard.got.get(0)).isUpdateUserIcon());
        assertEquals(View.GONE, overlay.getVisibility());
        String url = YYApplication.getInstance().getCurrentUser().getImage().getImageUrl();
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/img/p") && url.endsWith(".jpg"));
        // The next step is delayed: nothing starts until about 2000 ms later, then
        // MaleAsk4InfoActivity gets the cropped file's path as location_url and this screen
        // finishes.
        assertNull(shadowOf(a).getNextStartedActivity());
        later(2000);
        Intent next = nextStarted(a);
        assertEquals(MaleAsk4InfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(cropped.getAbsolutePath(), next.getStringExtra("location_url"));
        assertTrue(a.isFinishing());
    }

    // ---- TestPageActivity

    @Test
    public void testPageSavesEnvironmentAndAddress() throws Exception {
        TestPageActivity a = open(TestPageActivity.class);
        assertEquals("product", text(a, R.id.tv_test_env));
        assertEquals("安徽马鞍山市区", text(a, R.id.tv_test_address));
        click(a, R.id.rv_test_env);
        // Picks the second entry of the environment list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("huluprep", text(a, R.id.tv_test_env));

        click(a, R.id.rv_test_address);
        idle();
        View dialog = a.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        // Province index 3 with city index 1 gives the address checked below.
        tap((ListView) dialog.findViewById(R.id.residence_province), 3);
        tap((ListView) dialog.findViewById(R.id.residence_city), 1);
        dialog.findViewById(R.id.residence_ok).performClick();
        assertEquals("广东深圳南山区", text(a, R.id.tv_test_address));

        String fid = YYApplication.getInstance().getFid();
        // A fid of a single space leaves the stored fid unchanged on save.
        type(a, R.id.et_test_fid, " ");
        click(a, R.id.btn_test_save);
        assertEquals("保存成功", lastToast());
        assertTrue(a.isFinishing());
        // The environment is stored under env in the server_config preferences. The location is
        // read back through Gson's JSON tree by the field names province, city and district.
        assertEquals("huluprep", a.getSharedPreferences("server_config", 0).getString("env", null));
        assertEquals(fid, YYApplication.getInstance().getFid());
        JsonObject at = new Gson().toJsonTree(YYApplication.getInstance().getLastLocation()).getAsJsonObject();
        assertEquals("广东/深圳/南山区", at.get("province").getAsString() + "/" + at.get("city").getAsString()
                + "/" + at.get("district").getAsString());
    }

    // ---- HobbiesFragemnt / InfoFragment in CompleteInfoActivity

    private static HobbiesFragemnt hobbies(CompleteInfoActivity a) {
        return (HobbiesFragemnt) a.getSupportFragmentManager().findFragmentById(R.id.complete_info_content);
    }

    @Test
    public void hobbyIsToggledAndSaved() throws Exception {
        signIn("10001", "123456");
        // After recreate, the content holds one step, not the restored one plus a new one.
        CompleteInfoActivity a = Robolectric.buildActivity(CompleteInfoActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.complete_info_content)).getChildCount());   // recreated: one step
        // Detaching and re-attaching rebuilds the fragment's view, and the container must still
        // hold a single child.
        a.getSupportFragmentManager().beginTransaction().detach(hobbies(a)).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(hobbies(a)).commitNow();
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.container)).getChildCount());
        AdapterView<?> hobbies = (AdapterView<?>) a.findViewById(R.id.hobby_gridview);
        // The save button is the first child of itemSaveWidget.
        Button save = (Button) a.itemSaveWidget.getChildAt(0);
        // The account starts with hobby 0 checked and 1 unchecked; saving with nothing changed is
        // refused.
        assertTrue(shownChecked(hobbies, 0));
        assertFalse(shownChecked(hobbies, 1));
        save.performClick();
        assertEquals("没有编辑任何资料", lastToast());

        // Checking hobby 1 enables save; saving posts one ChangeInfoEvent, and after signing in
        // again the server's hobby list reads 1, 2, 5.
        tap(hobbies, 1);
        assertTrue(shownChecked(hobbies, 1));
        assertTrue(save.isEnabled());
        Heard heard = hear(ChangeInfoEvent.class);
        save.performClick();
        toast("修改资料成功");
        assertEquals(1, heard.got.size());
        signIn("10001", "123456");
        assertEquals(Arrays.asList("1", "2", "5"), YYApplication.getInstance().getCurrentUser().getListHobby());
    }

    @Test
    public void saveNeedsATagInBothGroups() throws Exception {
        signIn("10001", "123456");
        CompleteInfoActivity a = open(CompleteInfoActivity.class);
        AdapterView<?> characters = (AdapterView<?>) a.findViewById(R.id.gridview);
        Button save = (Button) a.itemSaveWidget.getChildAt(0);
        assertTrue(save.isEnabled());
        // Unchecking position 2 of the character grid disables save and makes arrive80() true;
        // checking position 0 reverses both.
        tap(characters, 2);
        assertFalse(shownChecked(characters, 2));
        assertFalse(save.isEnabled());
        assertTrue(a.arrive80());
        tap(characters, 0);
        assertTrue(save.isEnabled());
        assertFalse(a.arrive80());
    }

    @Test
    public void infoSaveFailureShowsTheServerMessage() throws Exception {
        signIn("10001", "123456");
        CompleteInfoActivity a = open(CompleteInfoActivity.class);
        tap((AdapterView<?>) a.findViewById(R.id.hobby_gridview), 1);
        // With the session expired, the save is refused; the loading dialog closes and the screen
        // stays open.
        expireSession();
        a.itemSaveWidget.getChildAt(0).performClick();
        toast("请先登录");
        assertFalse(a.getLoadingDialog().isShowing());
        assertFalse(a.isFinishing());

        Heard heard = hear(ChangeInfoEvent.class);
        // onSuccess is called directly with isSucceed 0. The server's msg is shown, no event is
        // posted and hasChanged() stays true, so the edit can still be saved.
        hobbies(a).onSuccess("/setting/uploadMyInfo",
                new Gson().fromJson("{\"isSucceed\":0,\"msg\":\"保存失败\"}", UploadMyInfoResponse.class));
        assertEquals("保存失败", lastToast());
        assertTrue(heard.got.isEmpty() && hobbies(a).hasChanged());
    }

    // ---- ThrowBottleActivity

    private static void thrown(ThrowBottleActivity a) throws Exception {
        // Waits until the letter view shows and the editor hides; the screen finishes only after a
        // further 800 ms.
        waitFor(() -> a.findViewById(R.id.bottle_letter).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.edit_layout).getVisibility());
        assertFalse(a.isFinishing());
        later(800);
        assertTrue(a.isFinishing());
    }

    @Test
    public void bottleIsThrownAsTextAndAsImage() throws Exception {
        signIn("10001", "123456");
        ThrowBottleActivity a = open(ThrowBottleActivity.class);
        // The voice image switches to text mode: the editor appears and the hint button becomes
        // the throw button.
        click(a, R.id.voice_img);
        click(a, R.id.hint_btn);
        assertEquals(View.VISIBLE, a.findViewById(R.id.edit_text).getVisibility());
        assertEquals("扔出去", text(a, R.id.hint_btn));
        click(a, R.id.hint_btn);
        assertEquals("请输入信息", lastToast());
        type(a, R.id.edit_text, "你好，陌生人");
        // With the session expired, throwing toasts a sign-in prompt and no letter appears; the
        // text stays for the retry after the session is restored.
        String session = expireSession();
        click(a, R.id.hint_btn);
        toast("请先登录");
        assertEquals(View.GONE, a.findViewById(R.id.bottle_letter).getVisibility());
        ImageCacheManager.getInstance().putString("sessionId", session);
        click(a, R.id.hint_btn);
        thrown(a);

        a = open(ThrowBottleActivity.class);
        // The photo image opens a chooser dialog; the gallery entry, then pick and crop, send the
        // picked image as the bottle.
        click(a, R.id.photo_img);
        ShadowDialog.getLatestDialog().findViewById(R.id.yy_insert_gallery).performClick();
        pick(a);
        crop(a);
        thrown(a);
    }

    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same, and (5, 5) lies inside the button.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
    }

    @Test
    @Config(shadows = AudioTest.Mic.class)
    public void bottleIsThrownAsVoiceButNotWhenTooShort() throws Exception {
        signIn("10001", "123456");
        ThrowBottleActivity a = open(ThrowBottleActivity.class);
        View hint = a.findViewById(R.id.hint_btn);
        touch(hint, MotionEvent.ACTION_DOWN);
        Dialog recording = ShadowDialog.getLatestDialog();
        assertTrue(recording.isShowing());
        assertEquals("松开 扔出", text(a, R.id.hint_btn));
        // Letting go at once is too short: a toast, the label resets and nothing is thrown.
        touch(hint, MotionEvent.ACTION_UP);
        idle();
        assertEquals("时间太短了...", lastToast());
        assertEquals("按住 说话", text(a, R.id.hint_btn));
        assertEquals(View.GONE, a.findViewById(R.id.bottle_letter).getVisibility());

        touch(hint, MotionEvent.ACTION_DOWN);
        // Sleeps in real time rather than idling the looper, holding the button 3.1 s before
        // release so the recording is kept and thrown.
        Thread.sleep(3100);
        touch(hint, MotionEvent.ACTION_UP);
        assertFalse(recording.isShowing());
        thrown(a);
    }

    // ---- SelectVideoFragment

    private static SelectVideoFragment host(View.OnClickListener listener) {
        // Hosts the fragment in a bare FragmentActivity and lays out the decor at 480x800;
        // RecyclerView creates its item views only on layout, so without it the grid would have no
        // children.
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SelectVideoFragment f = SelectVideoFragment.newInstance(listener);
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return f;
    }

    @Test
    public void videoIsPickedFromTheGrid() throws Exception {
        SelectVideoFragment old = host(null);
        // With VideoManager.videos empty, the fragment shows this toast.
        toast("\u672a\u627e\u5230\u89c6\u9891\u6587\u4ef6");

        BaseVideoBean clip = video("125000");
        VideoManager.videos = new ArrayList<BaseVideoBean>(Arrays.asList(clip, video("abc")));
        final View[] picked = new View[1];
        // The grid is the first child of the fragment's root, and the listener stores the clicked
        // view.
        RecyclerView grid = (RecyclerView) ((ViewGroup) host(v -> picked[0] = v).getView()).getChildAt(0);
        assertEquals(2, grid.getChildCount());
        // Removes the first, empty-list fragment so that only the filled grid remains.
        old.getFragmentManager().beginTransaction().remove(old).commitNow();
        View first = grid.getChildAt(0);
        // "125000" is expected as 2:5, which matches milliseconds: 125 s is 2 min 5 s, with no
        // zero padding; the non-numeric "abc" shows as empty.
        assertEquals("2:5", ((TextView) first.findViewById(R.id.tv_duration)).getText().toString());
        assertEquals("", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_duration)).getText().toString());
        // Clicking the first cell's cover passes a view tagged with the same bean instance.
        first.findViewById(R.id.iv_video_override).performClick();
        assertSame(clip, picked[0].getTag());
    }

    /**
     * Builds a bean whose path under /sdcard/DCIM/ includes the duration, so each test clip gets
     * its own path.
     */
    private static BaseVideoBean video(String duration) {
        BaseVideoBean b = new BaseVideoBean();
        b.setPath("/sdcard/DCIM/v" + duration + ".mp4");
        b.setDuration(duration);
        return b;
    }
}
