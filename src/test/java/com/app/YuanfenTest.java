/*
 * Tests HomeActivity's fate tab and AnswerTaQuestionActivity. The helpers find the tab by its
 * "yuanfen" tag and poll its child fragment manager until the pager has made a page of a given
 * class with a view. They also rewrite fields of the config object the application holds, so that
 * a later tab click or resume reads the new values. The sign-icon tests use accounts 10001, 10002
 * and 10005. They check whether the icon shows and which page path it opens in WebViewActivity,
 * before and after config or refresh-flag changes. The answer tests open the question screen for a
 * given user id, pick an answer by its button text and follow the next-question button.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.event.GoTopWishListEvent;
import com.app.event.ShowWishWallEvent;
import com.app.model.OtherCfg;
import com.app.model.User;
import com.app.model.response.GetConfigInfoResponse;
import com.app.ui.activity.AnswerTaQuestionActivity;
import com.app.ui.activity.HomeActivity;
import com.app.ui.activity.MatchQauestionActivity;
import com.app.ui.activity.WebViewActivity;
import com.app.ui.fragment.VideoModuleFragment;
import com.app.ui.fragment.YuanFenNewUiTabFragment;
import com.app.ui.fragment.YuanFenNewUiTabFragment2;
import com.app.ui.fragment.YuanfenFragment;
import com.app.util.ActivityCallbackManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/** The fate tab (its pager and the fate page's sign icon) and seeing the answers to TA's questions. */
public class YuanfenTest extends HomeTestBase {

    private static Fragment yuanfenTab(HomeActivity h) {
        // This gives null if no fragment has the tag, so callers rely on the tab already being
        // added.
        return h.getSupportFragmentManager().findFragmentByTag("yuanfen");
    }

    /** The page's fragment of the class, once the pager made it. */
    private static Fragment page(Fragment tab, Class<?> cls) throws Exception {
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the found fragment back.
        final Fragment[] found = new Fragment[1];
        waitFor(() -> {
            // Each poll rescans the list. Fragments without a view are skipped, and if several
            // match, the last one in list order wins.
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (cls.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static View signIcon(HomeActivity h) throws Exception {
        // Going through page() waits for YuanfenFragment's view to exist before the icon is looked
        // up.
        return page(yuanfenTab(h), YuanfenFragment.class).getView().findViewById(R.id.im_yuanfen_sign_icon);
    }

    /** Changes a value of the config the server gave at sign-in. */
    private static void cfg(String field, int value) throws Exception {
        // The live response object is changed in place, so every later read in the same test sees
        // the new value.
        GetConfigInfoResponse c = YYApplication.getInstance().getConfigInfoResponse();
        // The field is tried on GetConfigInfoResponse first; on NoSuchFieldException it is set on
        // the nested OtherCfg, and a failure there is not caught.
        try {
            set(GetConfigInfoResponse.class, c, field, value);
        } catch (NoSuchFieldException e) {
            set(OtherCfg.class, c.getOtherCfg(), field, value);
        }
    }

    private static void assertOpensPage(HomeActivity h, String path) throws Exception {
        tap(signIcon(h), R.id.im_yuanfen_sign_icon);
        Intent web = opened(h, WebViewActivity.class);
        assertEquals(path, web.getStringExtra("url").replaceFirst("^http://[^/]+", ""));
        assertEquals("语音豆复购", web.getStringExtra("title"));
    }

    @Test
    public void fateTabPagesBetweenFateAndTheWishWall() throws Exception {
        HomeActivity h = home("10001", R.id.home_tab_yuanfen);
        View tab = yuanfenTab(h).getView();
        ViewPager pager = (ViewPager) tab.findViewById(R.id.vp_yuanfen_total_tab);
        // Waiting for the first page ensures the pager is populated before its current item is
        // read.
        page(yuanfenTab(h), YuanfenFragment.class);
        assertEquals(0, pager.getCurrentItem());
        // Tapping the second bottom tab moves the pager to page 1 and swaps which underline view
        // is visible; tapping the first switches the underline back.
        tap(tab, R.id.ll_wishwall_yuanfen_bottom_tab2);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, tab.findViewById(R.id.v_wishwall_yuanfen_bottom_tab1).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.v_wishwall_yuanfen_bottom_tab2).getVisibility());
        tap(tab, R.id.ll_wishwall_yuanfen_bottom_tab1);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.v_wishwall_yuanfen_bottom_tab1).getVisibility());
        // The pager is checked right after post with no idle, so it must move to page 1 during
        // post itself.
        ActivityCallbackManager.getInstance().post(new ShowWishWallEvent());
        assertEquals(1, pager.getCurrentItem());
        // The listener is registered before the tap so it catches the GoTopWishListEvent; exactly
        // one must arrive.
        Heard heard = hear(GoTopWishListEvent.class);
        tap(tab, R.id.view_topview);
        assertEquals(1, heard.got.size());
    }

    @Test
    public void secondFateLayoutInvitesALetter() throws Exception {
        // The test starts on the speed-match tab so the flag is set before the fate tab is first
        // opened.
        HomeActivity h = home("10001", R.id.home_tab_supei);
        cfg("yuanfenTab2Flag", 1);
        click(h, R.id.home_tab_yuanfen);
        idle();
        // The dialog is looked up only after idle(), by its fragment tag.
        assertNotNull(h.getSupportFragmentManager().findFragmentByTag("WriteLetterDialog"));
        page(yuanfenTab(h), YuanFenNewUiTabFragment2.class);
    }

    @Test
    public void unsignedUserGetsTheFreeBeansIconUntilTheConfigDropsIt() throws Exception {
        // The controller is kept so the same activity can be paused and resumed below.
        ActivityController<HomeActivity> c = homeAt("10001", R.id.home_tab_yuanfen);
        View icon = signIcon(c.get());
        waitShown(icon, View.VISIBLE);
        assertOpensPage(c.get(), "/pay/getPaySigningPop.gy");
        // With isLotSign cleared and the refresh flag set, the resume must re-evaluate the icon
        // and hide it.
        cfg("isLotSign", 0);
        YYApplication.getInstance().setRefreshSignIconFlag(1);
        c.pause().resume();
        waitShown(icon, View.GONE);
    }

    @Test
    public void signedUserWithoutServiceGetsThePhoneFeeIconRecheckedOnResumeWhenAsked() throws Exception {
        ActivityController<HomeActivity> c = homeAt("10002", R.id.home_tab_yuanfen);
        waitShown(signIcon(c.get()), View.VISIBLE);
        assertOpensPage(c.get(), "/pay/getNofeeMessage.gy");
        // Only the config changes here, so the resume keeps the earlier page; the page changes
        // only after the refresh flag is set.
        cfg("isLotEntrance", 0);
        c.pause().resume();
        assertOpensPage(c.get(), "/pay/getNofeeMessage.gy");
        YYApplication.getInstance().setRefreshSignIconFlag(1);
        c.pause().resume();
        // The resume consumes the flag and resets it to 0, and the icon then follows the changed
        // config.
        assertEquals(0, YYApplication.getInstance().getRefreshSignIconFlag());
        assertOpensPage(c.get(), "/pay/getPayGuide.gy");
    }

    @Test
    public void signedUserWithServiceGetsNoIcon() throws Exception {
        View icon = signIcon(homeAt("10005", R.id.home_tab_yuanfen).get());
        // An expected GONE gives nothing to wait for, so the test idles ten times, 50 ms apart
        // (about 500 ms), to give a late load the chance to show the icon before asserting it
        // stayed hidden.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(View.GONE, icon.getVisibility());
    }

    @Test
    public void fatePageSwitchesBetweenImagesAndVideos() throws Exception {
        HomeActivity h = home("10001", R.id.home_tab_yuanfen);
        Fragment fate = page(yuanfenTab(h), YuanfenFragment.class);
        // page() scans only the tab's own child fragments, so the images fragment must be
        // registered there too.
        Fragment images = page(yuanfenTab(h), YuanFenNewUiTabFragment.class);
        tap(fate.getView(), R.id.tv_yuanfen_video);
        idle();
        Fragment videos = page(yuanfenTab(h), VideoModuleFragment.class);
        // Switching to videos hides the images fragment rather than removing it, so the same
        // instance comes back later.
        assertTrue(images.isHidden());
        // Detaching and reattaching with commitNow rebuilds the tab's view; the pager must still
        // have 2 pages and the video label must stay highlighted.
        h.getSupportFragmentManager().beginTransaction().detach(yuanfenTab(h)).commitNow();
        h.getSupportFragmentManager().beginTransaction().attach(yuanfenTab(h)).commitNow();
        idle();
        assertEquals(2, ((ViewPager) yuanfenTab(h).getView().findViewById(R.id.vp_yuanfen_total_tab)).getAdapter().getCount());
        // A selected label is recognised by having color_f25e3d as its current text color.
        int on = h.getResources().getColor(R.color.color_f25e3d);
        assertEquals(on, ((TextView) fate.getView().findViewById(R.id.tv_yuanfen_video)).getCurrentTextColor());
        tap(fate.getView(), R.id.tv_yuanfen_image);
        idle();
        assertTrue(videos.isHidden() && !images.isHidden());
        assertEquals(on, ((TextView) fate.getView().findViewById(R.id.tv_yuanfen_image)).getCurrentTextColor());
    }

    private static AnswerTaQuestionActivity answer(String taId) throws Exception {
        signIn("10001", "123456");
        // The user carries only an id parsed from JSON; for "102" the JSON is {"id":"102"}.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AnswerTaQuestionActivity.class)
                .putExtra("user", new Gson().fromJson("{\"id\":\"" + taId + "\"}", User.class));
        AnswerTaQuestionActivity a = Robolectric.buildActivity(AnswerTaQuestionActivity.class, i).setup().get();
        // Setup returns before the answer buttons are added, so the helper waits until at least
        // one exists.
        waitFor(() -> ((ViewGroup) a.findViewById(R.id.answer_ta_answers)).getChildCount() > 0);
        return a;
    }

    private static void pick(AnswerTaQuestionActivity a, String answer) throws Exception {
        ViewGroup answers = (ViewGroup) a.findViewById(R.id.answer_ta_answers);
        // Every button whose text equals the answer is clicked, none if nothing matches;
        // afterwards the question panel must become GONE.
        for (int i = 0; i < answers.getChildCount(); i++) {
            if (((Button) answers.getChildAt(i)).getText().toString().equals(answer)) {
                answers.getChildAt(i).performClick();
            }
        }
        waitShown(a.findViewById(R.id.answer_ta_question_panel), View.GONE);
        idle();
    }

    @Test
    public void seeAnswerShowsBothAnswersThenTheNextQuestion() throws Exception {
        AnswerTaQuestionActivity a = answer("102");
        pick(a, "在家睡懒觉");
        View root = a.findViewById(R.id.answer_ta_content);
        assertEquals("周末你更喜欢怎么过？", texts(root, R.id.quesdtion_title));
        // Index 0 of getCompoundDrawables() is the left drawable, so the title must carry an icon
        // on its left.
        assertNotNull(((TextView) root.findViewById(R.id.quesdtion_title)).getCompoundDrawables()[0]);
        assertEquals("出门逛街", texts(root, R.id.his_name));
        assertEquals("在家睡懒觉", texts(root, R.id.my_name));
        assertEquals("下一题", texts(root, R.id.qa_change_question_id));
        root.findViewById(R.id.qa_change_question_id).performClick();
        idle();
        assertEquals("你能接受异地恋吗？", texts(root, R.id.answer_ta_question_text));
        // After moving to the next question, the other user's answer is cleared to an empty
        // string.
        assertEquals("", texts(root, R.id.his_name));
    }

    @Test
    public void lastQuestionLeadsToTheMatchDegree() throws Exception {
        AnswerTaQuestionActivity a = answer("103");
        pick(a, "约朋友运动");
        View root = a.findViewById(R.id.answer_ta_content);
        assertEquals("在家睡懒觉", texts(root, R.id.his_name));
        // The button shows a different text here than the "下一题" it shows for user 102, and
        // clicking it opens MatchQauestionActivity instead of another question.
        assertEquals("\u67e5\u770b\u5339\u914d\u5ea6", texts(root, R.id.qa_change_question_id));
        root.findViewById(R.id.qa_change_question_id).performClick();
        // The match screen must receive this user with id "103", and the question screen closes
        // once it opens.
        assertEquals("103", userId(opened(a, MatchQauestionActivity.class), "user"));
        assertTrue(a.isFinishing());
    }
}
