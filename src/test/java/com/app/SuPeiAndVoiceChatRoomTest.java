/*
 * Checks the home screen's speed-match tab and VoiceChatRoomActivity. The first test writes a
 * head_menu row to the app database before HomeActivity is built. It then waits for the tab's head
 * menu to show and clicks each of four entries, checking which activity each one starts. The
 * second test signs in, then builds and recreates the voice chat room. It checks that the room
 * hosts a PopularTabFragment in place of the home tabs, leaves volume keys unhandled and finishes
 * on back.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.app.db.DatabaseManager;
import com.app.ui.activity.DistanceMatchActivity;
import com.app.ui.activity.HomeActivity;
import com.app.ui.activity.ImageMatchActivity;
import com.app.ui.activity.TagMatchActivity;
import com.app.ui.activity.VoiceChatRoomActivity;
import com.app.ui.activity.VoiceMatchActivity;
import com.app.ui.fragment.PopularTabFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The home screen's first tab (the speed-match entries) and the voice chat room built on the home screen. */
public class SuPeiAndVoiceChatRoomTest extends AppTestBase {

    @Test
    public void suPeiTabShowsHeadMenuAndOpensEachMatch() throws Exception {
        // The row is inserted before the home screen is built, so it is already in the table when
        // the tab first reads it; the values are bound to the ? placeholders.
        DatabaseManager.getInstance(YYApplication.getInstance()).getWritableDatabase()
                .execSQL("INSERT INTO head_menu (type, text) VALUES (?, ?)", new Object[] {2, "有人看过你"});
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("10001", "123456")).setup().get();
        // getView() is only non-null because setup() has already created the fragment tagged
        // "supei".
        View tab = home.getSupportFragmentManager().findFragmentByTag("supei").getView();
        final View headMenu = tab.findViewById(R.id.headmenu_view);
        // Visibility is polled with waitFor, not checked once, so the test tolerates it changing
        // after setup() returns.
        waitFor(() -> headMenu.getVisibility() == View.VISIBLE);
        assertTrue(home.findViewById(R.id.home_tab_supei).isSelected());

        // items[i] and screens[i] are paired by index, so both arrays must keep the same order and
        // hold at least the 4 entries the loop reads.
        int[] items = {R.id.ll_supei_fragment_item1, R.id.ll_supei_fragment_item2,
                R.id.ll_supei_fragment_item3, R.id.ll_supei_fragment_item4};
        Class<?>[] screens = {ImageMatchActivity.class, VoiceMatchActivity.class,
                TagMatchActivity.class, DistanceMatchActivity.class};
        for (int i = 0; i < 4; i++) {
            assertEquals(View.VISIBLE, tab.findViewById(items[i]).getVisibility());
            tab.findViewById(items[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only what
            // its own click started; a click that starts nothing gives null and a
            // NullPointerException here.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void voiceChatRoomShowsRoomInsteadOfTabsAndLeavesOnBack() throws Exception {
        // The returned intent is not used; only the signed-in state matters, because the room is
        // built without it.
        signIn("10001", "123456");
        // recreate() destroys the activity and rebuilds it from its saved state, which is what the
        // child-count check below relies on.
        VoiceChatRoomActivity room = Robolectric.buildActivity(VoiceChatRoomActivity.class).setup().recreate().get();
        assertEquals("语音聊天室", text(room, R.id.yy_action_bar_title));
        // The content frame must hold the popular-tab fragment, while the "supei" fragment and the
        // home tab bar are absent.
        assertTrue(room.getSupportFragmentManager().findFragmentById(R.id.frameLayout_content) instanceof PopularTabFragment);
        assertNull(room.getSupportFragmentManager().findFragmentByTag("supei"));
        assertNull(room.findViewById(R.id.home_tab_supei));
        assertEquals(1, ((ViewGroup) room.findViewById(R.id.frameLayout_content)).getChildCount());   // recreated: one room, not the restored one plus a new one

        assertFalse(room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));   // left to the system

        // Only an ACTION_DOWN is sent, so the room must start finishing on key down without
        // waiting for ACTION_UP.
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(room.isFinishing());
    }
}
