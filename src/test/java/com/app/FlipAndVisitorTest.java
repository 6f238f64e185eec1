/*
 * Drives the home screen's flip-card tab, the my-flip-cards screen with its two lists and the
 * visitors screen, all against the test server. Most tests sign in as an account, wait for the
 * tab's three cards, then tap views and check the next started activity and the extras it carries,
 * such as the user id and the "from" tag. View animations move only when frame draws the card, and
 * delayed work runs only as later advances the clock, so flip tests interleave the two. Head-menu
 * tests seed the head_menu and message tables with raw SQL before the tab loads, then switch tabs
 * away and back to make the menu reload.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.app.db.DatabaseManager;
import com.app.event.ChangeInfoEvent;
import com.app.event.HideNewPeopleEvent;
import com.app.event.NearbyMenuClose;
import com.app.event.ShowNewPeopleEvent;
import com.app.ui.activity.FanPaiMatchSucceedDialogActivity;
import com.app.ui.activity.HomeActivity;
import com.app.ui.activity.MemberSpaceActivity;
import com.app.ui.activity.MessageContentActivity;
import com.app.ui.activity.MyFlipCardsActivity;
import com.app.ui.activity.VisitorMeActivity;
import com.app.ui.activity.WebViewActivity;
import com.app.util.ActivityCallbackManager;
import com.app.util.cache.ImageCacheManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/** The flip-card tab and its cards and head menu, my flip cards (both lists) and the visitors screen. */
public class FlipAndVisitorTest extends HomeTestBase {
    /**
     * The nickname view that every card and grid item has; texts joins all of them found under a
     * view, in order, with commas.
     */
    private static final int NICK = R.id.tv_fanpai_item_layout_nickname;
    /**
     * The three card slots of the tab, left to right.
     */
    private static final int[] CARDS = {R.id.fanpai_item_view_1, R.id.fanpai_item_view_2, R.id.fanpai_item_view_3};

    /** The flip-card tab of the account, its three cards dealt. */
    private static View fanPai(String account) throws Exception {
        // The fragment is found by its tag after home has signed in and opened the tab; the wait
        // ends once the first card shows 小雨, which every account used here is dealt first.
        View f = home(account, R.id.home_tab_fanpai).getSupportFragmentManager().findFragmentByTag("fanpai").getView();
        waitTexts(f.findViewById(CARDS[0]), NICK, "小雨");
        return f;
    }

    /**
     * Tab views are inflated in the home activity, so their context is that activity and its
     * started-activity list is the one to check.
     */
    private static HomeActivity host(View v) {
        return (HomeActivity) v.getContext();
    }

    /**
     * Writes straight into the app's database, so rows are there before the screen under test asks
     * for them.
     */
    private static void sql(String sql, Object... args) {
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(sql, args);
    }

    private static MyFlipCardsActivity myFlipCards() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyFlipCardsActivity.class);
        return Robolectric.buildActivity(MyFlipCardsActivity.class, i).setup().get();
    }

    /**
     * The visitors screen is given the signed-in user as its currentMember extra.
     */
    private static VisitorMeActivity visitors() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VisitorMeActivity.class)
                .putExtra("currentMember", YYApplication.getInstance().getCurrentUser());
        return Robolectric.buildActivity(VisitorMeActivity.class, i).setup().get();
    }

    /**
     * The frame that holds whichever list fragment is shown.
     */
    private static View grid(MyFlipCardsActivity a) {
        return a.findViewById(R.id.frameLayout_content);
    }

    /** "极速匹配中..." shows for a second before the chat opens. */
    private static void chatOpensAfterMatching(MyFlipCardsActivity a) throws Exception {
        // Nothing may be started while the loading dialog shows; advancing one second lets the
        // delayed start of the chat run, and callers then read it with opened.
        waitFor(() -> a.getLoadingDialog() != null && a.getLoadingDialog().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        later(1000);
    }

    @Test
    public void fanPaiDealsThreeCardsAndAMutualFlipOpensTheMatchThenDealsAgain() throws Exception {
        // Account 10001 is user 101, as the setPaid calls and the visitor test show.
        View f = fanPai("10001");
        assertEquals("小雨,若兰,晓晴", texts(f, NICK));
        // Near users show a distance in km, while the third card shows a city name instead.
        assertEquals("1.9km", texts(f.findViewById(CARDS[0]), R.id.tv_fanpai_item_layout_distance));
        assertEquals("上海", texts(f.findViewById(CARDS[2]), R.id.tv_fanpai_item_layout_distance));
        View card = f.findViewById(CARDS[0]);
        // Flipping 小雨, who has flipped this user too, opens the match dialog for user 102.
        tap(card, R.id.rl_flip_cards);
        assertEquals("102", userId(opened(host(f), FanPaiMatchSucceedDialogActivity.class), "userBase"));
        // The flip animation is drawn once, 200 ms pass, and it is drawn again; the card now shows
        // its back (iv_back) with its content hidden.
        frame(card);
        later(200);
        frame(card);
        assertEquals(View.VISIBLE, card.findViewById(R.id.iv_back).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.rl_contain).getVisibility());
        // After 500 ms more a new deal arrives in a new order, and 300 ms and two more frames
        // later the card shows its face again.
        later(500);
        waitTexts(f, NICK, "若兰,小雨,晓晴");
        later(300);
        frame(card);
        frame(card);
        assertEquals(View.VISIBLE, card.findViewById(R.id.rl_contain).getVisibility());
    }

    @Test
    public void speedContactOpensThePayPageUntilPaidThenTheChatAndIgnoresADoubleTap() throws Exception {
        View f = fanPai("10001");
        View card = f.findViewById(CARDS[1]);
        // Two clicks in a row; only one pay page may open, since the next started screen after it
        // must be the chat.
        tap(card, R.id.rl_speed_contact);
        card.findViewById(R.id.rl_speed_contact).performClick();
        assertEquals(server.getBaseUrl() + "/page/pay", opened(host(f), WebViewActivity.class).getStringExtra("url"));
        // Once user 101 has paid, speed contact opens the chat with 若兰 (user 104), tagged as
        // coming from the tab.
        server.setPaid("101", true);
        tap(card, R.id.rl_speed_contact);
        Intent chat = opened(host(f), MessageContentActivity.class);
        assertEquals("104", userId(chat, "userBase"));
        assertEquals("fanPaiTabFragment", chat.getStringExtra("from"));
        // The chat is the only screen started by that tap.
        assertNull(shadowOf(host(f)).getNextStartedActivity());
        tap(card, R.id.iv_fanpai_item_layout_img);
        assertEquals("104", userId(opened(host(f), MemberSpaceActivity.class), "userBase"));
    }

    @Test
    public void flipWithoutAvatarAsksForOneAndDealsNothingNew() throws Exception {
        // Account 10006 has no avatar, so a flip shows the avatar dialog instead of flipping.
        View f = fanPai("10006");
        tap(f.findViewById(CARDS[0]), R.id.rl_flip_cards);
        waitFor(() -> host(f).getSupportFragmentManager().findFragmentByTag("HeadPortraitInterceptDialog") != null);
        // A second later the names still stand in this order and no screen has been started.
        later(1000);
        assertEquals("小雨,晓晴,若兰", texts(f, NICK));
        assertNull(shadowOf(host(f)).getNextStartedActivity());
    }

    @Test
    public void failedRequestToasts() throws Exception {
        View f = fanPai("10001");
        // With the server down, a refresh request fails and the tab shows the failure toast.
        server.stop();
        tap(f, R.id.tv_refresh);
        toast("接口请求失败，请稍后重试");
    }

    @Test
    public void newPeopleAndIconEventsUpdateTheTab() throws Exception {
        View f = fanPai("10001");
        // The count posted in the event is shown on the tab and handed on as the newPeople extra
        // when the label is tapped.
        ActivityCallbackManager.getInstance().post(new ShowNewPeopleEvent("5"));
        assertEquals("新增5", texts(f, R.id.tv_new_people));
        tap(f, R.id.tv_new_people);
        assertEquals("5", opened(host(f), MyFlipCardsActivity.class).getStringExtra("newPeople"));
        ActivityCallbackManager.getInstance().post(new HideNewPeopleEvent());
        // The hide event clears the label's text.
        assertEquals("", texts(f, R.id.tv_new_people));

        View menu = f.findViewById(R.id.top_dynamic_menu_view_fanpai);
        ActivityCallbackManager.getInstance().post(new ChangeInfoEvent(true));
        // The info-change event makes the head menu's height wrap its content.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, menu.getLayoutParams().height);
    }

    @Test
    public void headMenuShowsRowsWithTextAndItsVisitorRowOpensTheVisitors() throws Exception {
        // Three rows: a message row whose %d takes the unread count, a visitors row and a row
        // whose text is empty.
        sql("INSERT INTO head_menu (type, text) VALUES (?, ?), (?, ?), (?, ?)", 1, "你有%d条新消息", 2, "3位新访客", 3, "");
        View f = fanPai("10001");
        View menu = f.findViewById(R.id.headmenu_view);
        waitShown(menu, View.VISIBLE);
        // Only the visitors row shows: there are no unread messages to count, and the third row
        // has no text.
        assertEquals("3位新访客", texts(menu, R.id.head_menu_text));
        ((ViewGroup) menu.findViewById(R.id.mbx_contnet)).getChildAt(0).performClick();
        // The visitors screen gets the signed-in user 101, and the menu hides once a row is
        // clicked.
        assertEquals("101", userId(opened(host(f), VisitorMeActivity.class), "currentMember"));
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void headMenuCountsUnreadAndHidesWhenNoRowIsLeftOrClosed() throws Exception {
        sql("INSERT INTO head_menu (type, text) VALUES (?, ?)", 1, "你有%d条新消息");
        sql("INSERT INTO message (read) VALUES (?), (?)", 0, 0);
        View f = fanPai("10001");
        View menu = f.findViewById(R.id.headmenu_view);
        waitShown(menu, View.VISIBLE);
        // Two unread messages fill the %d of the message row.
        assertEquals("你有2条新消息", texts(menu, R.id.head_menu_text));
        sql("UPDATE message SET read = ?", 1);
        // Switching away and back makes the tab reload the menu; with every message read, no row
        // is left and the menu hides.
        click(host(f), R.id.home_tab_supei);
        click(host(f), R.id.home_tab_fanpai);
        waitShown(menu, View.GONE);

        sql("UPDATE message SET read = ?", 0);
        click(host(f), R.id.home_tab_supei);
        click(host(f), R.id.home_tab_fanpai);
        waitShown(menu, View.VISIBLE);
        // From here on only the close events are collected; closing posts exactly one.
        Heard heard = hear(NearbyMenuClose.class);
        tap(menu, R.id.msg_close);
        assertEquals(1, heard.got.size());
        assertEquals(View.GONE, menu.getVisibility());
        click(host(f), R.id.home_tab_supei);
        click(host(f), R.id.home_tab_fanpai);
        // The sleep and the clock step give any reload after the tab switch time to land, so a
        // menu shown again would be caught.
        Thread.sleep(100);
        later(100);
        assertEquals(View.GONE, menu.getVisibility());
    }

    /** Whether the menu's rows scroll in the next 6 s (40 ms a pixel, 4 s on each row). */
    private static boolean scrolls(View menu) {
        // scrollY is read before and after six seconds on the clock; rows that scroll move it.
        View rows = menu.findViewById(R.id.scroll_view);
        int y = rows.getScrollY();
        later(6000);
        return y != rows.getScrollY();
    }

    /** Waits until the head-menu loads already asked of the database (list, then unread count) are answered. */
    private static void dbAnswered() throws Exception {
        // Each round asks for the unread count and waits for its answer; there are two rounds, one
        // for each load named above.
        for (int i = 0; i < 2; i++) {
            final boolean[] done = {false};
            DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getUnreadCount(v -> done[0] = true);
            waitFor(() -> done[0]);
        }
    }

    @Test
    public void headMenuScrollsItsRowsUntilDetachedOrClosed() throws Exception {
        // Two rows with text, so the menu has rows to scroll through.
        sql("INSERT INTO head_menu (type, text) VALUES (?, ?), (?, ?)", 2, "3位新访客", 3, "新活动");
        View f = fanPai("10001");
        View menu = f.findViewById(R.id.headmenu_view);
        waitShown(menu, View.VISIBLE);
        assertTrue(scrolls(menu));
        ViewGroup parent = (ViewGroup) menu.getParent();
        // While detached from its parent, the menu stops scrolling.
        parent.removeView(menu);
        assertFalse(scrolls(menu));
        // Put back at its old index, the menu scrolls again once a tab switch has reloaded it and
        // the database has answered.
        parent.addView(menu, 0);
        click(host(f), R.id.home_tab_supei);
        click(host(f), R.id.home_tab_fanpai);
        dbAnswered();
        assertTrue(scrolls(menu));
        // Closing the menu stops its scrolling too.
        tap(menu, R.id.msg_close);
        assertFalse(scrolls(menu));
    }

    @Test
    public void iTurnedOverListsMyFlipsAndContactsThemOncePaid() throws Exception {
        View f = fanPai("10001");
        tap(f, R.id.tv_my_flip_cards);
        // The screen is built from the intent that the tab's label started.
        MyFlipCardsActivity a = Robolectric.buildActivity(MyFlipCardsActivity.class, opened(host(f), MyFlipCardsActivity.class))
                .setup().get();
        waitTexts(grid(a), NICK, "晓晴");
        assertEquals("   已翻牌", texts(grid(a), R.id.fanpai_item_layout_btn_flip_cards));
        tap(grid(a), R.id.rl_speed_contact);
        // Unpaid, speed contact opens the pay page; once user 101 has paid, it waits on the
        // matching dialog and then opens the chat with user 103.
        assertEquals(server.getBaseUrl() + "/page/pay", opened(a, WebViewActivity.class).getStringExtra("url"));
        server.setPaid("101", true);
        tap(grid(a), R.id.rl_speed_contact);
        chatOpensAfterMatching(a);
        Intent chat = opened(a, MessageContentActivity.class);
        assertEquals("103", userId(chat, "userBase"));
        assertEquals("iTurnOverWhoFragment", chat.getStringExtra("from"));
    }

    @Test
    public void whoTurnedMeListsThemAndFlippingBackOpensTheChat() throws Exception {
        signIn("10001", "123456");
        server.setPaid("101", true);
        MyFlipCardsActivity a = myFlipCards();
        // The second bottom tab switches the grid to the users who flipped me.
        tap(a.getWindow().getDecorView(), R.id.ll_my_flip_cards_bottom_tab2);
        waitTexts(grid(a), NICK, "小雨,若兰");
        // Flipping back the first of them, 小雨 (user 102), opens the chat after the matching
        // dialog, tagged with this list's fragment.
        tap(grid(a), R.id.rl_flip_cards);
        chatOpensAfterMatching(a);
        Intent chat = opened(a, MessageContentActivity.class);
        assertEquals("102", userId(chat, "userBase"));
        assertEquals("whoTurnOverMeFragment", chat.getStringExtra("from"));
    }

    @Test
    public void noFlipsShowsTheEmptyGrid() throws Exception {
        signIn("10006", "123456");
        // Account 10006 has turned over no cards, so the grid's empty layout shows.
        waitShown(myFlipCards().findViewById(R.id.empty_layout), View.VISIBLE);
    }

    @Test
    public void visitorsArePagedThreeAtATimeAndMarkedWhenGreeted() throws Exception {
        signIn("10001", "123456");
        VisitorMeActivity a = visitors();
        ListView list = (ListView) a.findViewById(R.id.list_view);
        // Five visitors, in this order, reach the list.
        waitTexts(list, R.id.visitor_nick_name, "小雨,晓晴,若兰,大伟,明轩");
        // Row 3 is 大伟, user 105; its row position is passed on as the position extra.
        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent space = opened(a, MemberSpaceActivity.class);
        assertEquals("105", userId(space, "userBase"));
        assertEquals(3, space.getIntExtra("position", -1));
        MemberSpaceActivity m = Robolectric.buildActivity(MemberSpaceActivity.class, space).setup().get();
        click(m, R.id.member_space_say_hello);
        // Greeting from the member's space marks only that visitor's row in the list.
        waitTexts(list, R.id.visitor_say_hello, ",,,已打招呼,");
        click(m, R.id.member_space_say_hello);
        // A second greeting is refused with the already-greeted toast.
        toast("已经打过招呼了");
    }

    @Test
    public void noVisitorsSaysSoAndAFailedLoadToasts() throws Exception {
        signIn("10003", "123456");
        VisitorMeActivity a = visitors();
        // Account 10003 has no visitors, so the empty text shows and the list is hidden.
        waitTexts(a.getWindow().getDecorView(), R.id.empty, "暂无访客，快去缘分页找找");
        assertEquals(View.GONE, a.findViewById(R.id.list_view).getVisibility());

        // With the session id cleared, a new visitors screen shows the sign-in toast instead of
        // loading.
        ImageCacheManager.getInstance().putString("sessionId", null);
        visitors();
        toast("请先登录");
    }
}
