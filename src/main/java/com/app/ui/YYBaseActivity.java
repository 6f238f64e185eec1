/*
 * Base screen that lays a HeadMenuView over its content on resume, opens web pages, forwards
 * activity results to the picture dialog and handles sign-out. On each resume it checks its flag,
 * canShowHeadMenu() and the close window. It creates the view only once, then loads the menus and
 * the unread count from DatabaseManager in nested callbacks before it refreshes the view.
 */
package com.app.ui;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.YYApplication;
import com.app.db.DatabaseManager;
import com.app.model.db.DBHeadMenu;
import com.app.ui.activity.LoginActivity;
import com.app.ui.activity.WebViewActivity;
import com.app.util.cache.ImageCacheManager;
import com.app.widget.HeadMenuView;
import com.yy.ui.BaseActivity;
import com.yy.widget.InsertPictureDialog;

import java.util.List;

/**
 * The app's base screen. Unless a screen turns it off with setIsInitViewShowMenu(false) before
 * super.onCreate, the scrolling head menu is laid over the top of its content and refreshed on
 * every resume that canShowHeadMenu() allows.
 */
public class YYBaseActivity extends BaseActivity {

    /**
     * This flag is read on every onResume, so a change takes effect at the next resume; a menu
     * view that was already added is not removed.
     */
    private boolean isInitViewShowMenu = true;
    private HeadMenuView headMenuView;
    private InsertPictureDialog insertPictureDialog;

    public void setIsInitViewShowMenu(boolean isInitViewShowMenu) {
        this.isInitViewShowMenu = isInitViewShowMenu;
    }

    protected boolean canShowHeadMenu() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // checkCloseTime() is true within an hour of the last close. A resume 30 minutes after
        // close() skips the refresh, and one 61 minutes after close() shows the menu again.
        if (isInitViewShowMenu && canShowHeadMenu() && !DBHeadMenu.Tool.checkCloseTime()) {
            // The view is created once per activity and added to android.R.id.content, a
            // FrameLayout, so it overlays the top of the layout instead of shifting it down.
            if (headMenuView == null) {
                headMenuView = new HeadMenuView(this);
                ((ViewGroup) findViewById(android.R.id.content)).addView(headMenuView,
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT));
            }
            final DatabaseManager db = DatabaseManager.getInstance(this);
            db.getHeadMenus(new DatabaseManager.Callback<List<DBHeadMenu>>() {
                @Override
                public void callBack(final List<DBHeadMenu> menus) {
                    // The unread count is fetched only after the menus arrive, so both are at hand
                    // for the single refresh.
                    db.getUnreadCount(new DatabaseManager.Callback<Integer>() {
                        @Override
                        public void callBack(Integer unread) {
                            // A callback can arrive after the screen has begun finishing; in that
                            // case the refresh is skipped.
                            if (!isFinishing()) {
                                headMenuView.refreshMenu(unread, menus);
                            }
                        }
                    });
                }
            });
        }
    }

    public void showWebViewActivity(String url, String title) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /** Camera or gallery, then crop; the listener gets the cropped image. */
    public void showInsertCropHeadImageDialog(InsertPictureDialog.OnAddImageListener listener) {
        // Each call replaces the stored dialog, so only the dialog shown last receives later
        // activity results.
        insertPictureDialog = new InsertPictureDialog(this, listener);
        insertPictureDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code, after super has handled it.
        if (insertPictureDialog != null) {
            insertPictureDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Forgets the user and session and goes back to the sign-in screen. */
    public void restartLogin() {
        YYApplication.getInstance().setUser(null);
        ImageCacheManager.getInstance().putString("sessionId", null);
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK combined with NEW_TASK empties the back stack, so Back cannot return to a
        // signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
