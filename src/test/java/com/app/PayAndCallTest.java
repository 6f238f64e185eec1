/*
 * Runs the greeting editor, the intercept and pay-result dialog, the pay-and-call screen and its
 * video variant, the voice call screen, the member centre and the flip-card tabs under
 * Robolectric, against the test server inherited from AppTestBase. Most tests sign in a seeded
 * account and open an activity through start(), which copies the given extras onto an explicit
 * intent and idles the main looper. They then click views and check toasts, visibility and the
 * next started intent. Other seeded users are put into call states with as(), which logs in and
 * posts over plain HTTP. Billing state lives in the shared PayManager instance, so unpay() resets
 * it after each test.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.event.HideNewPeopleEvent;
import com.app.event.ShowNewPeopleEvent;
import com.app.model.Advert;
import com.app.model.UserBase;
import com.app.ui.activity.CustomCallActivity;
import com.app.ui.activity.DialogActivity;
import com.app.ui.activity.MemberCenterActivity;
import com.app.ui.activity.MyFlipCardsActivity;
import com.app.ui.activity.PhonePayNewActivity;
import com.app.ui.activity.PhonePayVideoActivity;
import com.app.ui.activity.VoiceCallActivity;
import com.app.ui.activity.WebViewActivity;
import com.app.ui.fragment.ITurnOverWhoFragment;
import com.app.ui.fragment.WhoTurnOverMeFragment;
import com.app.util.ActivityCallbackManager;
import com.app.util.cache.ImageCacheManager;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sp.core.PayManager;
import com.sp.core.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;

/** Greeting, dialogs, the pay-and-call screens, the member centre and my flip cards. */
public class PayAndCallTest extends AppTestBase {
    /**
     * Builds the explicit intents, and its shadow records the broadcasts and the activities
     * started through the application context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * PayManager is a singleton, so a paid flag set by one test would otherwise stay set and
     * change the outcome of whichever test runs next.
     */
    @After
    public void unpay() throws Exception {
        billingPaid(false);
    }

    @Test
    public void customCallChecksLengthThenSavesGreeting() throws Exception {
        signIn("10001", "123456");
        CustomCallActivity a = start(CustomCallActivity.class, null);
        click(a, R.id.custom_call_submit_button);
        assertEquals("招呼内容不能为空", lastToast());
        // Three characters are under the five-character minimum named in the toast.
        type(a, R.id.custom_call_edittext, "你好呀");
        click(a, R.id.custom_call_submit_button);
        assertEquals("招呼内容不能少于5个字", lastToast());
        // Five spaces pass the length check by count but get a different blank message, so the
        // blank test is a separate, later step; the screen must stay open and start no save.
        type(a, R.id.custom_call_edittext, "     ");
        click(a, R.id.custom_call_submit_button);
        toast("招呼语不能为空");
        assertFalse(a.isFinishing() || a.getLoadingDialog().isShowing());

        type(a, R.id.custom_call_edittext, "你好，交个朋友吧");
        click(a, R.id.custom_call_submit_button);
        // The save is asynchronous, so the toast is checked only after the activity has finished.
        waitFor(a::isFinishing);
        assertEquals("设置成功", lastToast());
        // A fresh activity shows the saved greeting, so it was stored and not just kept in the
        // closed instance.
        assertEquals("你好，交个朋友吧", text(start(CustomCallActivity.class, null), R.id.custom_call_edittext));
    }

    @Test
    public void dialogActivityAnswerInterceptAndPaySucceed() throws Exception {
        // MSG carries HTML that the dialog shows with its tags stripped, and the URL extra decides
        // where OK leads.
        String url = server.getBaseUrl() + "/page/vip";
        DialogActivity d = start(DialogActivity.class, new Intent().putExtra(DialogActivity.TYPE,
                DialogActivity.ANSWER_INTERCEPT).putExtra(DialogActivity.MSG, "<b>开通会员</b>即可接听")
                .putExtra(DialogActivity.URL, url));
        assertEquals("开通会员即可接听", text(d, R.id.tv_content));
        click(d, R.id.tv_ok);
        assertWeb(nextStarted(d), url, "");
        assertTrue(d.isFinishing());
        // Confirming also sends the cancel-video-invite broadcast, and it is the first broadcast
        // this test records.
        assertEquals("com.huizheng.lasq.CANCEL_VIDEO_INVITE", shadowOf(app).getBroadcastIntents().get(0).getAction());

        // Without MSG a default prompt is shown; without URL, OK neither starts a page nor closes
        // the dialog, and only cancel does.
        d = start(DialogActivity.class, new Intent().putExtra(DialogActivity.TYPE, DialogActivity.ANSWER_INTERCEPT));
        assertEquals("对方邀请你视频聊天，开通会员后即可接听", text(d, R.id.tv_content));
        click(d, R.id.tv_ok);
        assertFalse(d.isFinishing());
        assertNull(shadowOf(d).getNextStartedActivity());
        click(d, R.id.tv_cancel);
        assertTrue(d.isFinishing());

        // The result dialog strips the font tag from its message in the same way.
        d = start(DialogActivity.class, new Intent().putExtra(DialogActivity.TYPE, DialogActivity.PAY_SUCCEED)
                .putExtra(DialogActivity.MSG, "已开通<font color='red'>VIP会员</font>"));
        assertEquals("已开通VIP会员", text(d, R.id.tv_content));
        click(d, R.id.tv_cancel);
        assertTrue(d.isFinishing());
    }

    @Test
    public void phonePaySaysHelloOnceAndNeedsAUser() throws Exception {
        signIn("10001", "123456");
        // blankFlag 1 gives the say-hello layout: the call button is hidden and the hello image
        // shows its default drawable.
        PhonePayNewActivity a = start(PhonePayNewActivity.class, matched("102", 1));
        assertEquals(View.GONE, a.findViewById(R.id.rv_phone_pay_call).getVisibility());
        ImageView hello = a.findViewById(R.id.iv_phone_pay_sayhello);
        assertEquals(View.VISIBLE, hello.getVisibility());
        assertEquals(R.drawable.sayhello_default, shadowOf(hello.getDrawable()).getCreatedFromResId());
        // The first tap sends the greeting; waitFor polls until the loading dialog confirms it,
        // and then the image shows its pressed drawable.
        hello.performClick();
        waitFor(() -> "已打招呼".equals(text(ShadowDialog.getLatestDialog(), R.id.yy_loading_text)));
        assertEquals(R.drawable.sayhello_press, shadowOf(hello.getDrawable()).getCreatedFromResId());
        // A second tap is refused with a toast and sends no second greeting.
        hello.performClick();
        toast("已经打过招呼了");
        click(a, R.id.iv_phone_pay_close);
        assertTrue(a.isFinishing());

        // With no userBase extra, the screen toasts a connection failure and closes at once.
        a = start(PhonePayNewActivity.class, new Intent().putExtra("blankFlag", 1));
        assertEquals("接通失败", lastToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void phonePayCallStates() throws Exception {
        signIn("10001", "123456");
        // blankFlag 0 gives the call layout with the matched-and-waiting text.
        PhonePayNewActivity a = start(PhonePayNewActivity.class, matched("102", 0));
        assertEquals("已匹配，等待接通中", text(a, R.id.tv_phone_pay_des));
        click(a, R.id.rv_phone_pay_call);           // unpaid: state 1, billing says not paid
        toast("支付未完成");
        assertFalse(a.isFinishing());

        billingPaid(true);                          // state 1, billing pays: the screen closes
        click(a, R.id.rv_phone_pay_call);
        waitFor(a::isFinishing);
        // A payment through billing only closes the screen; it starts no call activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        // From here on, the paid flags set on the server decide the outcome instead of billing.
        billingPaid(false);

        // With users 101 and 105 paid, account 10005 starts a video call to user 102, so the
        // server reports 102 as busy.
        server.setPaid("101", true);
        server.setPaid("105", true);
        as("10005", "/onlineDating/sponsorVideo", "{\"userId\":\"102\"}");
        a = start(PhonePayNewActivity.class, matched("102", 0));
        click(a, R.id.rv_phone_pay_call);           // state 3: TA busy
        toast("对方正在通话中，请稍后再试");
        assertFalse(a.isFinishing());

        // Once 102 is paid and account 10002 calls user 101, the server answers state 0, and the
        // screen hands over to VoiceCallActivity with an empty video URL.
        server.setPaid("102", true);
        as("10002", "/onlineDating/sponsorVideo", "{\"userId\":\"101\"}");
        click(a, R.id.rv_phone_pay_call);           // state 0: TA is calling me
        Intent call = nextStarted(a);
        assertTrue(a.isFinishing());
        assertEquals(VoiceCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("小雨", call.getStringExtra("name"));
        assertEquals("", call.getStringExtra("videoUrl"));

        // User 104 has no call in progress, so it rings; the call intent carries the server's pay
        // page as videoPayUrl, and a positive videoId is stored in preferences.
        a = start(PhonePayNewActivity.class, matched("104", 0));
        click(a, R.id.rv_phone_pay_call);           // state 6: ringing
        call = nextStarted(a);
        assertEquals("若兰", call.getStringExtra("name"));
        assertEquals(server.getBaseUrl() + "/page/pay", call.getStringExtra("videoPayUrl"));
        assertTrue(PreferenceStore.getInstance().getInt("videoId", 0) > 0);
    }

    @Test
    public void phonePayVideoOffersPayment() throws Exception {
        String video = server.getBaseUrl() + "/img/a102.png", pay = server.getBaseUrl() + "/page/pay";
        PhonePayVideoActivity a = start(PhonePayVideoActivity.class,
                new Intent().putExtra("videoUrl", video).putExtra("payUrl", pay));
        View dialog = dialog(a);
        assertEquals("您未办理会员服务，无法进行聊天", text(dialog, R.id.dialog_message_text));
        dialog.findViewById(R.id.dialog_message_sure).performClick();
        assertWeb(nextStarted(a), pay, "支付");
        assertTrue(a.isFinishing());

        a = start(PhonePayVideoActivity.class, new Intent().putExtra("videoUrl", video));
        dialog(a).findViewById(R.id.dialog_message_sure).performClick();
        assertEquals("支付未完成", lastToast());
        assertFalse(a.isFinishing());

        a = start(PhonePayVideoActivity.class, new Intent().putExtra("videoUrl", video));
        dialog(a).findViewById(R.id.dialog_message_cancel).performClick();
        assertTrue(a.isFinishing());

        a = start(PhonePayVideoActivity.class, new Intent().putExtra("payUrl", pay));
        assertEquals("接通失败", lastToast());
        assertTrue(a.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)     // windows count as shown, so the call's clock ticks
    public void voiceCallHangsUpEndsTheCallAndTimesOut() throws Exception {
        signIn("10001", "123456");
        server.setPaid("101", true);
        server.setPaid("102", true);
        as("10001", "/onlineDating/sponsorVideo", "{\"userId\":\"104\"}");
        // startVoiceCall starts the activity through the application context, so its intent is
        // taken from the application's shadow and replayed through start().
        YYApplication.getInstance().startVoiceCall("101", "104", "若兰", "", "", 300, 0, 1, "", null);
        VoiceCallActivity a = start(VoiceCallActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals("若兰", text(a, R.id.nick_name));
        assertEquals(View.GONE, a.findViewById(R.id.tv_listen).getVisibility());
        // onKeyDown returns true for back, so the key is used up and the call stays open; only
        // hang-up closes it.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(a.isFinishing());
        click(a, R.id.tv_hangup);
        assertTrue(a.isFinishing());
        // After hang-up, a new call to 104 from account 10002 is retried until the server reports
        // it ringing (state 6), which shows the earlier call was ended on the server.
        waitFor(() -> as("10002", "/onlineDating/sponsorVideo", "{\"userId\":\"104\"}").contains("\"state\":6"));

        YYApplication.getInstance().startVoiceCall("101", "103", "晓晴", "", "", 300, 0, 1, "", null);
        a = start(VoiceCallActivity.class, shadowOf(app).getNextStartedActivity());
        // This moves the looper clock only. The call is still open at 29 s and closed at 32 s, so
        // an unanswered call times out between 29 and 32 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(a.isFinishing());
    }

    @Test
    public void voiceCallWithVideoOffersListenThatPaysOrEnds() throws Exception {
        signIn("10001", "123456");
        String base = server.getBaseUrl();
        // With unpaid billing and a pay URL on the call, listen opens that page and ends the call.
        VoiceCallActivity a = videoCall(base + "/page/pay");
        click(a, R.id.tv_listen);                   // unpaid: the pay page of the call
        assertWeb(nextStarted(a), base + "/page/pay", "");
        assertTrue(a.isFinishing());

        a = videoCall("");                          // no pay URL: the monthly one of the config
        click(a, R.id.tv_listen);
        assertWeb(nextStarted(a), base + "/page/monthly", "");

        // With billing paid, listen closes the call without opening any page.
        billingPaid(true);
        a = videoCall("");
        click(a, R.id.tv_listen);
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void phonePayCallToARecordedClipDownloadsItAndOffersListen() throws Exception {
        signIn("10002", "123456");
        server.setPaid("102", true);
        PhonePayNewActivity p = start(PhonePayNewActivity.class, matched("105", 0));
        click(p, R.id.rv_phone_pay_call);           // state 5: 大伟's recorded clip
        // The captured intent is replayed through start() so that VoiceCallActivity really runs
        // and can download the clip.
        VoiceCallActivity a = start(VoiceCallActivity.class, nextStarted(p));
        waitFor(() -> a.findViewById(R.id.tv_listen).getVisibility() == View.VISIBLE);
        assertEquals("接听", text(a, R.id.tv_listen));
        // The clip is saved in the activity's downloadDir as c105.amr; the AMR header at its start
        // shows that audio was stored, not an error body.
        assertTrue(new String(Files.readAllBytes(new File(a.downloadDir, "c105.amr").toPath()), "UTF-8").startsWith("#!AMR"));
    }

    @Test
    public void memberCenterShowsServicesAndOpensTheirPages() throws Exception {
        signIn("10001", "123456");
        String base = server.getBaseUrl();
        // The Advert is parsed from JSON by Gson, so the test sets the title and URL that the
        // extra entry opens.
        MemberCenterActivity m = start(MemberCenterActivity.class, new Intent().putExtra("advCenterMigu",
                new Gson().fromJson("{\"title\":\"咪咕\",\"url\":\"" + base + "/page/migu\"}", Advert.class)));
        TextView title = m.findViewById(R.id.member_center_bean_title);
        assertEquals("豆币25个", title.getText().toString());
        // The first ForegroundColorSpan of the title must cover exactly the count, 25 here, in
        // color_5dbe6d.
        Spanned s = (Spanned) title.getText();
        ForegroundColorSpan span = s.getSpans(0, s.length(), ForegroundColorSpan.class)[0];
        assertEquals("25", s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString());
        assertEquals(m.getResources().getColor(R.color.color_5dbe6d), span.getForegroundColor());
        assertEquals("服务有效期：2030-12-31", text(m, R.id.member_write_letters_explain));
        assertEquals("恋爱无忧，失恋有赔", text(m, R.id.member_center_insurance_explain));
        assertEquals("豆币可用于打招呼和通话", text(m, R.id.member_center_bean_explain));
        for (int id : new int[]{R.id.member_center_receive_letters_layout, R.id.member_center_welfare_layout,
                R.id.member_center_migu}) {
            assertEquals(View.VISIBLE, m.findViewById(id).getVisibility());
        }
        // With the advert extra present, the advert entry shows, but the other advert layout and
        // the sp_special block stay hidden.
        assertEquals(View.GONE, m.findViewById(R.id.member_center_migu_layout).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.member_center_sp_special).getVisibility());
        click(m, R.id.member_center_bean_layout);
        assertWeb(nextStarted(m), base + "/page/bean", "购买豆币");
        click(m, R.id.member_center_insurance_layout);
        assertWeb(nextStarted(m), base + "/page/insurance", "恋爱无忧险");
        click(m, R.id.member_center_migu);
        assertWeb(nextStarted(m), base + "/page/migu", "咪咕");

        // Account 10002 has zero beans and no services; without the advert extra, the centre hides
        // the explanations, letter and insurance rows and the advert entry.
        signIn("10002", "123456");
        m = start(MemberCenterActivity.class, null);
        assertEquals("豆币0个", text(m, R.id.member_center_bean_title));
        for (int id : new int[]{R.id.member_center_bean_explain, R.id.member_write_letters_layout,
                R.id.member_center_receive_letters_layout, R.id.member_center_insurance_layout,
                R.id.member_center_migu}) {
            assertEquals(View.GONE, m.findViewById(id).getVisibility());
        }
    }

    @Test
    public void myFlipCardsTabsCheckPayment() throws Exception {
        signIn("10001", "123456");
        // The newPeople extra of 2 fills the badge, and the first tab shows ITurnOverWhoFragment.
        MyFlipCardsActivity f = start(MyFlipCardsActivity.class, new Intent().putExtra("newPeople", "2"));
        assertEquals("新增2", text(f, R.id.tv_new_people));
        assertTrue(content(f) instanceof ITurnOverWhoFragment);
        // While unpaid, the second tab opens the pay page and the first fragment stays in place.
        click(f, R.id.ll_my_flip_cards_bottom_tab2);
        assertWeb(nextStarted(f), server.getBaseUrl() + "/page/pay", null);
        assertTrue(content(f) instanceof ITurnOverWhoFragment);

        // Once the user is paid on the server and a count is cached under the user-keyed entry,
        // switching tabs posts one HideNewPeopleEvent, hides the badge, moves the underline to tab
        // 2 and removes the cached count.
        server.setPaid("101", true);
        ImageCacheManager.getInstance().putString("fanpai_new_people101", "2");
        Heard heard = hear(HideNewPeopleEvent.class);
        click(f, R.id.ll_my_flip_cards_bottom_tab2);
        waitFor(() -> content(f) instanceof WhoTurnOverMeFragment);
        assertEquals(1, heard.got.size());
        assertEquals(View.GONE, f.findViewById(R.id.tv_new_people).getVisibility());
        assertEquals(View.VISIBLE, f.findViewById(R.id.v_my_flip_cards_bottom_tab2).getVisibility());
        assertEquals(View.GONE, f.findViewById(R.id.v_my_flip_cards_bottom_tab1).getVisibility());
        assertNull(ImageCacheManager.getInstance().getString("fanpai_new_people101"));

        click(f, R.id.ll_my_flip_cards_bottom_tab1);
        // Lets the fragment transaction commit before the content is checked.
        idle();
        assertTrue(content(f) instanceof ITurnOverWhoFragment);
        assertEquals(View.VISIBLE, f.findViewById(R.id.v_my_flip_cards_bottom_tab1).getVisibility());

        // The badge is checked with no idle, so the event updates it straight away; an empty count
        // hides it.
        ActivityCallbackManager.getInstance().post(new ShowNewPeopleEvent("3"));
        assertEquals("新增3", text(f, R.id.tv_new_people));
        ActivityCallbackManager.getInstance().post(new ShowNewPeopleEvent(""));
        assertEquals(View.GONE, f.findViewById(R.id.tv_new_people).getVisibility());

        MyFlipCardsActivity again = Robolectric.buildActivity(MyFlipCardsActivity.class).setup().recreate().get();
        idle();
        assertEquals(1, ((ViewGroup) again.findViewById(R.id.frameLayout_content)).getChildCount());   // recreated: one list, not the restored one plus a new one
    }

    /**
     * Points videoStateUrl at a served image, has the application show the video call from user
     * 102 with the given pay URL, then runs the resulting VoiceCallActivity. It returns once
     * listen is offered, in the waiting state with the video view shown; an empty payUrl makes
     * listen use the monthly page from the config.
     */
    private VoiceCallActivity videoCall(String payUrl) throws Exception {
        PreferenceStore.getInstance().put("videoStateUrl", server.getBaseUrl() + "/img/a102.png");
        YYApplication.getInstance().showVideoDialog("101", "102", "小雨", "", "", 300, false, 0, 0, 1, payUrl, null);
        VoiceCallActivity a = start(VoiceCallActivity.class, shadowOf(app).getNextStartedActivity());
        waitFor(() -> a.findViewById(R.id.tv_listen).getVisibility() == View.VISIBLE);
        assertEquals("对方已接通，等候中...", text(a, R.id.tv_desc));
        assertEquals(View.VISIBLE, a.findViewById(R.id.id_video_view).getVisibility());
        return a;
    }

    /**
     * Builds the extras of a matched user. The UserBase is parsed from JSON with the id, one
     * nickname for 102 and another for every other id, and the served image /img/a<id>.png.
     * blankFlag is added as given; tests pass 1 for the say-hello layout and 0 for the call
     * layout.
     */
    private Intent matched(String id, int blankFlag) {
        String img = server.getBaseUrl() + "/img/a" + id + ".png";
        UserBase u = new Gson().fromJson("{\"id\":\"" + id + "\",\"nickName\":\"" + (id.equals("102") ? "小雨" : "若兰")
                + "\",\"image\":{\"imageUrl\":\"" + img + "\",\"thumbnailUrl\":\"" + img + "\"}}", UserBase.class);
        return new Intent().putExtra("userBase", u).putExtra("blankFlag", blankFlag);
    }

    /**
     * Intent.putExtras(Intent) copies only the extras of i, so intents captured from
     * getNextStartedActivity can be replayed onto c; null means no extras. setup() brings the
     * activity to resumed, and idle() runs the work it posted.
     */
    private <T extends Activity> T start(Class<T> c, Intent i) {
        Intent intent = new Intent(app, c);
        if (i != null) {
            intent.putExtras(i);
        }
        T a = Robolectric.buildActivity(c, intent).setup().get();
        idle();
        return a;
    }

    private static View dialog(Activity a) {
        // Idles first so the DialogFragment tagged phoneVoiceDialog has been committed before it
        // is looked up.
        idle();
        return ((DialogFragment) ((FragmentActivity) a).getSupportFragmentManager()
                .findFragmentByTag("phoneVoiceDialog")).getView();
    }

    private static Object content(MyFlipCardsActivity f) {
        return f.getSupportFragmentManager().findFragmentById(R.id.frameLayout_content);
    }

    /**
     * A null title skips the title check, for callers that don't pin one.
     */
    private static void assertWeb(Intent web, String url, String title) {
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("url"));
        if (title != null) {
            assertEquals(title, web.getStringExtra("title"));
        }
    }

    /**
     * Sets the paid field of the PayManager singleton through the inherited set helper; it is
     * package-visible so other test classes can call it.
     */
    static void billingPaid(boolean paid) throws Exception {
        set(PayManager.class, PayManager.getInstance(), "paid", paid);
    }

    /** Acts as another seeded user straight against the server; answers the body. */
    private String as(String account, String path, String body) throws Exception {
        // Logs in afresh on each call and reads sessionId from the login JSON, so the request runs
        // as that account without touching the app's session; the password is fixed at 123456.
        String login = post("/user/login", "{\"account\":\"" + account + "\",\"password\":\"123456\"}", null);
        return post(path, body, JsonParser.parseString(login).getAsJsonObject().get("sessionId").getAsString());
    }

    /**
     * setDoOutput makes the request a POST, and the session, when given, goes in a sessionId
     * header.
     */
    private String post(String path, String body, String sid) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        if (sid != null) {
            c.setRequestProperty("sessionId", sid);
        }
        c.getOutputStream().write(body.getBytes("UTF-8"));
        // A non-200 reply is read from the error stream, so its body is returned instead of
        // getInputStream throwing.
        InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream();
        // The \A delimiter makes Scanner return the whole body as one token.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
}
