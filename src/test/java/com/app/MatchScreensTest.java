/*
 * Drives the distance, image, tag and voice match screens, the match animation screen and the
 * voice match waiting screen against the test server. Most tests sign in, then call useUp, which
 * spends the day's three matches with a lifecycle restart between rounds, checks that a fourth tap
 * is refused, and returns the intent started by the first match. That intent is checked by
 * assertMatch for the animation screens or read directly for the voice waiting screen. The
 * animation and waiting screens are then built from those intents and driven by advancing the
 * clock: three seconds for the animation, five seconds per voice invite and 180 seconds per voice
 * round. Native graphics mode lets animators and drawables run as on a device.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.event.PhoneCallEvent;
import com.app.model.Image;
import com.app.model.UserBase;
import com.app.model.response.GetMyTagNewResponse;
import com.app.ui.activity.DistanceMatchActivity;
import com.app.ui.activity.ImageMatchActivity;
import com.app.ui.activity.MatchAnimActivity;
import com.app.ui.activity.MessageContentActivity;
import com.app.ui.activity.MyTagNewActivity;
import com.app.ui.activity.PhoneMatchNewActivity;
import com.app.ui.activity.PhonePayNewActivity;
import com.app.ui.activity.TagMatchActivity;
import com.app.ui.activity.VoiceCallActivity;
import com.app.ui.activity.VoiceMatchActivity;
import com.app.util.ActivityCallbackManager;
import com.app.util.ToastUtil;
import com.sp.core.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The four speed-match screens, the match animation and the voice match waiting screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatchScreensTest extends AppTestBase {

    @Before
    public void resetClickClock() {
        // the fast-click clock is static and outlives the previous test's looper clock
        ToastUtil.isFastClick();
    }

    /**
     * Used with waitFor, so the text is read again on each check.
     */
    static Callable<Boolean> shows(final Activity a, final int id, final String text) {
        return () -> text.equals(text(a, id));
    }

    /** Started for a result: taken off both of Robolectric's started lists. */
    static IntentForResult forResult(Activity a) {
        shadowOf(a).getNextStartedActivity();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /**
     * The class name of the activity an intent targets.
     */
    static String screen(Intent i) {
        return i.getComponent().getClassName();
    }

    /** Matches until today's 3 are used (a quick double tap counting once), then taps once more. */
    static Intent useUp(ActivityController<? extends Activity> c, int button) throws Exception {
        Activity a = c.get();
        Intent first = null;
        // left is the count the screen must show before each tap: 3, 2, then 1.
        for (int left = 3; left > 0; left--) {
            waitFor(shows(a, R.id.tv_today_rest, "今日剩余" + left + "次"));
            tap(a, button);
            // In the first round the button is clicked twice at once; since the count still drops
            // by one, the double tap counts as a single match.
            if (first == null) {
                a.findViewById(button).performClick();
            }
            Intent next = nextStarted(a);
            first = first == null ? next : first;
            // Each round the screen is paused and restarted, and the next round waits for the
            // count to read one less.
            c.pause().stop().restart().start().resume();
        }
        waitFor(shows(a, R.id.tv_today_rest, "今日剩余0次"));
        // At zero, a tap must show the used-up toast and start nothing, even after the looper has
        // run.
        tap(a, button);
        assertEquals("今日次数已用完，试试其他匹配吧~", lastToast());
        idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        return first;
    }

    static void assertMatch(Intent anim, String from, String nickName) {
        assertEquals(MatchAnimActivity.class.getName(), screen(anim));
        assertEquals(from, anim.getStringExtra("from"));
        // Every match opens the animation screen with a 3000 ms run time and the matched user.
        assertEquals(3000, anim.getIntExtra("time", 0));
        assertEquals(nickName, ((UserBase) anim.getSerializableExtra("userBase")).getNickName());
    }

    static Intent voiceMatched() throws Exception {
        // A fresh voice match screen with all three matches left; the returned intent opens the
        // waiting screen.
        VoiceMatchActivity v = Robolectric.buildActivity(VoiceMatchActivity.class).setup().get();
        waitFor(shows(v, R.id.tv_today_rest, "今日剩余3次"));
        tap(v, R.id.btn_start_match);
        return nextStarted(v);
    }

    @Test
    public void distanceMatchFindsSameCityUserUntilTimesRunOut() throws Exception {
        signIn("10001", "123456");
        Intent anim = useUp(Robolectric.buildActivity(DistanceMatchActivity.class).setup(), R.id.btn_start_match);
        assertMatch(anim, "distanceMatch", "小雨");
        // The same-city user carries a distance in km.
        assertTrue(((UserBase) anim.getSerializableExtra("userBase")).getDistance().endsWith("km"));
    }

    @Test
    public void imageMatchWithoutAvatarAsksForOneThenUploadsAndMatches() throws Exception {
        signIn("10006", "123456");
        // The user has no image object at all, not just an empty one.
        YYApplication.getInstance().getCurrentUser().setImage(null);   // no image object at all
        ActivityController<ImageMatchActivity> c = Robolectric.buildActivity(ImageMatchActivity.class).setup();
        final ImageMatchActivity a = c.get();
        waitFor(shows(a, R.id.tv_today_rest, "今日剩余3次"));
        // Without an avatar, the match button shows the avatar dialog and starts nothing.
        tap(a, R.id.btn_start_image_match);
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("HeadPortraitInterceptDialog") != null);
        assertNull(shadowOf(a).getNextStartedActivity());

        // Picking from the gallery, then cropping, uploads the photo; the header then shows a
        // layered drawable and the user's image URL points under the server's /img/ path.
        click(a, R.id.image_match_header_view);
        ShadowDialog.getLatestDialog().findViewById(R.id.yy_insert_gallery).performClick();
        pick(a);
        crop(a);
        toast("上传成功");
        final ImageView header = (ImageView) a.findViewById(R.id.image_match_header_view);
        waitFor(() -> header.getDrawable() instanceof LayerDrawable);
        Image mine = YYApplication.getInstance().getCurrentUser().getImage();
        assertTrue(mine.getImageUrl().startsWith(server.getBaseUrl() + "/img/"));
        set(Image.class, mine, "thumbnailUrl", server.getBaseUrl() + "/img/headcheck.jpg");   // still being checked
        // A new screen must still show the uploaded photo in its header, not the placeholder.
        ImageView again = Robolectric.buildActivity(ImageMatchActivity.class).setup().get().findViewById(R.id.image_match_header_view);
        waitFor(() -> again.getDrawable() instanceof LayerDrawable);   // the uploaded photo, not the placeholder

        // The first screen's controller is used again, so useUp restarts it for each round.
        assertMatch(useUp(c, R.id.btn_start_image_match), "imageMatch", "小雨");
    }

    @Test
    public void tagMatchShowsMyTagsAndMatchesOneSharingATag() throws Exception {
        signIn("10001", "123456");
        ActivityController<TagMatchActivity> c = Robolectric.buildActivity(TagMatchActivity.class).setup();
        final TagMatchActivity a = c.get();
        final GridView grid = (GridView) a.findViewById(R.id.id_gridview_mytag_select);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        View root = a.getWindow().getDecorView();
        // The window is measured and laid out at 480 by 800 so the grid creates a child view for
        // each tag.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        assertEquals(3, grid.getChildCount());
        assertEquals("幽默", ((TextView) grid.getChildAt(0)).getText().toString());
        assertTrue(grid.isFocusable());             // told of the tags once they were in, not while empty
        assertEquals(View.GONE, a.findViewById(R.id.tv_no_tag).getVisibility());

        click(a, R.id.tv_add_my_tag);
        IntentForResult add = forResult(a);
        assertEquals(MyTagNewActivity.class.getName(), screen(add.intent));
        // The add-tag screen is started for a result with request code 12.
        assertEquals(12, add.requestCode);

        assertMatch(useUp(c, R.id.btn_start_match), "tagMatch", "小雨");
        // An answer with no tags empties the grid's adapter.
        a.onSuccess("/search/getMyTag", new GetMyTagNewResponse());   // reload with all tags removed (the stand-in always lists all)
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void voiceMatchOpensWaitingScreenUntilTimesRunOut() throws Exception {
        signIn("10001", "123456");
        Intent wait = useUp(Robolectric.buildActivity(VoiceMatchActivity.class).setup(), R.id.btn_start_match);
        assertEquals(PhoneMatchNewActivity.class.getName(), screen(wait));
        assertEquals("小雨", ((UserBase) wait.getSerializableExtra("userBase")).getNickName());
        // An unpaid user's waiting screen gets isPay 0.
        assertEquals(0, wait.getIntExtra("isPay", -1));
    }

    @Test
    public void matchAnimShowsEachTypeThenOpensChat() throws Exception {
        signIn("10001", "123456");
        DistanceMatchActivity d = Robolectric.buildActivity(DistanceMatchActivity.class).setup().get();
        waitFor(shows(d, R.id.tv_today_rest, "今日剩余3次"));
        tap(d, R.id.btn_start_match);
        Intent opened = nextStarted(d);
        // The three animation types, with the title and panel each must show.
        String[] froms = {"distanceMatch", "imageMatch", "tagMatch"};
        String[] titles = {"附近速配", "颜值速配", "灵魂速配"};
        int[] panels = {R.id.rl_anim_distance, R.id.rl_anim_image, R.id.rl_anim_tag};
        for (int i = 0; i < 3; i++) {
            MatchAnimActivity a = Robolectric.buildActivity(MatchAnimActivity.class,
                    new Intent(opened).putExtra("from", froms[i])).setup().get();
            assertEquals(titles[i], text(a, R.id.yy_action_bar_title));
            for (int j = 0; j < 3; j++) {
                // Only the panel of the current type is visible.
                assertEquals(i == j ? View.VISIBLE : View.GONE, a.findViewById(panels[j]).getVisibility());
            }
            // After 3000 ms the screen opens the chat with the same from tag and user, then
            // finishes.
            later(3000);
            Intent chat = shadowOf(a).getNextStartedActivity();
            assertEquals(MessageContentActivity.class.getName(), screen(chat));
            assertEquals(froms[i], chat.getStringExtra("from"));
            assertEquals("小雨", ((UserBase) chat.getSerializableExtra("userBase")).getNickName());
            assertTrue(a.isFinishing());
        }
        ShadowChoreographer.setPaused(true);       // no frames now: an animation runs until cancelled
        for (String from : new String[] {"tagMatch", "distanceMatch"}) {    // left at once: no chat, its endless animations stop
            Robolectric.buildActivity(MatchAnimActivity.class, new Intent(opened).putExtra("from", from)).setup().pause().stop().destroy();
            assertEquals(0, ValueAnimator.getCurrentAnimationsCount());
            later(3000);
        }
        // The distance screen started nothing besides the one match popped above.
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void matchAnimWithoutUserStaysWithToast() throws Exception {
        MatchAnimActivity a = Robolectric.buildActivity(MatchAnimActivity.class,
                new Intent().putExtra("from", "tagMatch").putExtra("time", 3000)).setup().get();
        // With no user extra, the timer ends with the empty-user toast, and the screen neither
        // opens a screen nor finishes.
        later(3000);
        assertEquals("用户为空", lastToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void paidVoiceMatchInvitesThenCallsWhenAnswered() throws Exception {
        server.setPaid("101", true);
        signIn("10001", "123456");
        Intent wait = voiceMatched();
        // A paid user's waiting screen gets isPay 1.
        assertEquals(1, wait.getIntExtra("isPay", 0));
        ActivityController<PhoneMatchNewActivity> c = Robolectric.buildActivity(PhoneMatchNewActivity.class, wait).setup();
        PhoneMatchNewActivity a = c.get();
        ActivityCallbackManager.getInstance().post(new PhoneCallEvent());
        idle();
        // A call event before any invite starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());

        later(5000);                                // invites 小雨, asks for the next user
        waitFor(shows(a, R.id.tv_phone_match_des, "正在为你寻找有缘人..."));
        // The round timer reads 180 or 179 s, depending on whether a second has ticked yet.
        assertTrue(text(a, R.id.tv_phone_match_time).matches("1(80|79)s"));
        // Each invite stores its videoId in preferences; a new value marks a new invite.
        waitFor(() -> PreferenceStore.getInstance().getInt("videoId", 0) != 0);
        int first = PreferenceStore.getInstance().getInt("videoId", 0);
        later(5000);                                // cancels 小雨's invite, invites the next user without cancelling it
        waitFor(() -> PreferenceStore.getInstance().getInt("videoId", first) != first);
        Thread.sleep(500);                          // the next user sought (voiceChat) has answered too
        idle();
        ActivityCallbackManager.getInstance().post(new PhoneCallEvent());
        // The answered call opens the voice call with 晓晴 (user 103) and the pay URL, and the
        // waiting screen finishes.
        Intent call = nextStarted(a);
        assertEquals(VoiceCallActivity.class.getName(), screen(call));
        assertEquals("晓晴", call.getStringExtra("name"));      // the invited user, not the next one sought
        assertEquals("103", call.getStringExtra("userId"));
        assertEquals(server.getBaseUrl() + "/page/pay", call.getStringExtra("videoPayUrl"));
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void voiceMatchRoundTimeoutAsksToGoOnOrLeave() throws Exception {
        server.setPaid("101", true);
        signIn("10001", "123456");
        ActivityController<PhoneMatchNewActivity> c = Robolectric.buildActivity(PhoneMatchNewActivity.class, voiceMatched()).setup();
        final PhoneMatchNewActivity a = c.get();
        later(5000);
        // A new round must invite under a videoId other than the last round's.
        int sent = 0;                               // the last invite's videoId
        for (int id : new int[] {R.id.dialog_message_sure, R.id.dialog_message_cancel}) {
            waitFor(() -> text(a, R.id.tv_phone_match_time).matches("1(80|79)s"));
            // 180 s on the clock ends the round and shows the continue-or-leave dialog.
            later(180000);
            waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("dialog") != null);
            Thread.sleep(500);
            idle();
            int last = PreferenceStore.getInstance().getInt("videoId", 0);
            assertTrue(last != sent);               // this round (the retry too) invited
            // Ten more seconds pass with the dialog up; the stored videoId must not change.
            later(10000);                           // no more invites behind the dialog
            Thread.sleep(500);
            idle();
            assertEquals(last, PreferenceStore.getInstance().getInt("videoId", 0));
            sent = last;
            DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
            assertEquals("暂时没有匹配到合适的人，是否继续匹配？", text(dialog.getView(), R.id.dialog_message_text));
            // The confirm button starts a new round; the cancel button on the second pass closes
            // the screen.
            dialog.getView().findViewById(id).performClick();
            idle();
        }
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void unpaidVoiceMatchGoesToPayUnlessLeftFirst() throws Exception {
        signIn("10001", "123456");
        Intent wait = voiceMatched();
        ActivityController<PhoneMatchNewActivity> left = Robolectric.buildActivity(PhoneMatchNewActivity.class, wait).setup();
        // Leaving by the back button closes the screen before any invite goes out.
        click(left.get(), R.id.tv_phone_match_back);
        assertTrue(left.get().isFinishing());
        left.pause().stop().destroy();

        ActivityController<PhoneMatchNewActivity> c = Robolectric.buildActivity(PhoneMatchNewActivity.class, wait).setup();
        PhoneMatchNewActivity a = c.get();
        // Five seconds in, an unpaid user is sent to the pay screen for 小雨 with blankFlag 0, that
        // is the only screen started, and the waiting screen finishes.
        later(5000);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(PhonePayNewActivity.class.getName(), screen(pay));
        assertEquals("小雨", ((UserBase) pay.getSerializableExtra("userBase")).getNickName());
        assertEquals(0, pay.getIntExtra("blankFlag", -1));
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
    }
}
