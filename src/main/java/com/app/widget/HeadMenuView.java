/*
 * A banner, hidden at first, that lists head menu messages in a ScrollView and scrolls through
 * them one row at a time. refreshMenu rebuilds the rows from a DBHeadMenu list, drops items whose
 * text ends up empty, jumps to the last row and starts autoScrollRunnable on the view's Handler.
 * The runnable posts itself again, moving back and forth between top and bottom, and pauses each
 * time the offset lands on a row boundary. Clicking a row passes it to DBHeadMenu.Tool.click and
 * removes it, and the close button hides the view and posts NearbyMenuClose. The refresh and click
 * paths clear the Handler before they post the runnable, so a restart replaces the scroll loop
 * instead of adding a second one.
 */
package com.app.widget;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.R;
import com.app.event.NearbyMenuClose;
import com.app.model.db.DBHeadMenu;
import com.app.util.ActivityCallbackManager;
import com.wbtech.ums.UmsAgent;
import com.yy.util.DebugLog;
import com.yy.util.text.StringUtil;

import java.util.List;

public class HeadMenuView extends RelativeLayout {

    /**
     * Kept for inflating rows in refreshMenu and for the analytics events.
     */
    private Context context;
    /**
     * scrollView
     */
    private ScrollView scrollView;
    /**
     * 行高，默认60px
     */
    private int rowHeight = 60;
    /**
     * 滚动类型 direction==-1表示向上滚动，direction==1表示向下滚动。
     */
    private int scrollDirection = -1;

    /**
     * 滚动速度，数字越大滚的越快
     */
    private int scrollStep = 1;
    /**
     * 滚动的延时
     */
    private int fastScrollDelay = 40;
    /**
     * 暂停滚动，每次暂停的时间
     */
    private int slowScrollDelay = 4 * 1000;
    /**
     * 自定义内容
     */
    private LinearLayout contentLayout;

    /**
     * Created when first needed by refreshMenu, the runnable or the click listener, so it may
     * still be null on detach.
     */
    private Handler handler = null;

    /**
     * 在线列表自动滚动
     */
    private Runnable autoScrollRunnable = new Runnable() {
        public void run() {
            if (scrollView == null)
                scrollView = (ScrollView) findViewById(R.id.scroll_view);
            // Stops without posting again until refreshMenu has found the content layout.
            if (contentLayout == null || scrollView == null) {
                return;
            }
            if (handler == null)
                handler = new Handler();
            try {
                // 正常滚动
                if (scrollDirection == -1) {
                    scrollView.scrollBy(0, -1 * scrollStep);
                    // Reaching the top makes the scroll run downward.
                    if (scrollView.getScrollY() == 0) {
                        scrollDirection = 1;
                    }
                } else {
                    scrollView.scrollBy(0, 1 * scrollStep);
                    // Turns upward once the visible bottom, scrollY plus the height, reaches the
                    // bottom of the last row.
                    if (scrollView != null
                            && contentLayout != null
                            && contentLayout.getChildAt(contentLayout.getChildCount() - 1) != null
                            && (scrollView.getScrollY() + scrollView.getHeight() >= contentLayout.getChildAt(contentLayout.getChildCount() - 1).getBottom())) {
                        scrollDirection = -1;
                    }
                }

                // 如果已经能够整除，暂停四秒
                if (scrollView.getScrollY() % rowHeight == 0) {
                    handler.postDelayed(this, slowScrollDelay);
                } else {
                    // 如果不能整除，正常滚动
                    handler.postDelayed(this, fastScrollDelay);
                }
            } catch (Exception ex) {
                // An exception stops the loop, because nothing posts the runnable again.
                ex.printStackTrace();
            }
        }
    };

    public HeadMenuView(Context context) {
        super(context);
        initView(context);
    }

    public HeadMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HeadMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * 初始化界面
     */
    private void initView(Context context) {
        this.context = context;
        // 默认隐藏
        this.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.head_menu_layout, null, false);
        addView(contentView);
    }

    /**
     * 更新头部Menu信息
     *
     */
    public void refreshMenu(final int unread, List<DBHeadMenu> listMenu) {
        LayoutInflater inflater = LayoutInflater.from(context);

        if (handler == null)
            handler = new Handler();
        if (DebugLog.DEBUG) {
            DebugLog.d("refreshHeadMenu listHeadMeun " + (listMenu != null ? listMenu.size() : "null"));
            DebugLog.d("refreshHeadMenu 未读消息数 " + unread);
        }

        if (listMenu != null && listMenu.size() > 0) {
            int count = listMenu.size();
            // 行高
            rowHeight = (int) this.getResources().getDimension(R.dimen.head_menu_height);
            contentLayout = (LinearLayout) findViewById(R.id.mbx_contnet);
            final ImageView msg_close = (ImageView) findViewById(R.id.msg_close);
            msg_close.setVisibility(View.GONE);
            // Rows are rebuilt from scratch on each refresh.
            contentLayout.removeAllViews();
            for (int index = 0; index < count; index++) {
                final DBHeadMenu msg = listMenu.get(index);
                if (msg != null) {
                    LinearLayout box = (LinearLayout) inflater.inflate(R.layout.head_menu_item, null);
                    // The tag carries the DBHeadMenu that itemClickListener reads.
                    box.setTag(msg);
                    box.setOnClickListener(itemClickListener);
                    TextView msg_tx = (TextView) box.findViewById(R.id.head_menu_text);
                    ImageView icon = (ImageView) box.findViewById(R.id.head_menu_icon);
                    String text = msg.getText();
                    switch (msg.getTypeInt()) {
                        case 1:
                            icon.setBackgroundResource(R.drawable.head_menu_icon_message);
                            // 如果没有未读则不显示含有未读的消息
                            if (unread > 0) {
                                try {
                                    text = String.format(text, unread);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                text = null;
                            }
                            break;
                        case 2:
                            icon.setBackgroundResource(R.drawable.head_menu_icon_visitor);
                            break;
                        default:
                            icon.setBackgroundResource(R.drawable.head_menu_icon_notification);
                            break;
                    }

                    // Rows with empty text are skipped, so validCount can be less than count.
                    if (!StringUtil.isEmpty(text)) {
                        msg_tx.setText(Html.fromHtml(text));
                        contentLayout.addView(box);
                    }
                }
            }

            // 计算出来的有效消息数
            final int validCount = contentLayout.getChildCount();
            if (validCount > 0) {
                msg_close.setVisibility(View.VISIBLE);
                msg_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmsAgent.onEvent(context, "deleteBtnClick");
                        setVisibility(GONE);
                        // The next refreshMenu that shows rows starts the scrolling again.
                        handler.removeCallbacksAndMessages(null);
                        DBHeadMenu.Tool.close();
                        ActivityCallbackManager.getInstance().post(new NearbyMenuClose(true));
                    }
                });
                scrollView = (ScrollView) findViewById(R.id.scroll_view);
                scrollView.setVerticalScrollBarEnabled(false);
                // Run through scrollView.post, so it happens on a later pass of the UI queue,
                // after the new rows have been added.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Starts at the last row; for example, 3 rows of 60 px give y = 120, and
                        // the scroll then moves up from there.
                        int y = (validCount - 1) * rowHeight;
                        scrollView.scrollTo(0, y);
                        // 直接取消回调和消息
                        handler.removeCallbacksAndMessages(null);
                        handler.post(autoScrollRunnable);
                    }
                });
                // INVISIBLE is kept as it is; GONE becomes VISIBLE.
                if (this.getVisibility() != View.INVISIBLE) {
                    this.setVisibility(View.VISIBLE);
                }
                // Skips the hide at the end of the method.
                return;
            }
        }

        // A null or empty list, or one where every item was filtered out, hides the view and
        // stops its scrolling.
        handler.removeCallbacksAndMessages(null);
        this.setVisibility(View.GONE);
    }

    /**
     * 点击Menu的选项按钮
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof DBHeadMenu) {
                UmsAgent.onEvent(context, "headMenuClick");
                DBHeadMenu.Tool.click(context, (DBHeadMenu) tag);
                if (handler == null)
                    handler = new Handler();
                if (contentLayout == null) {
                    contentLayout = (LinearLayout) findViewById(R.id.mbx_contnet);
                }
                // 直接取消回调和消息
                handler.removeCallbacksAndMessages(null);
                // The remaining rows keep scrolling from the current offset, or the view is hidden
                // when none are left.
                contentLayout.removeView(v);
                if (contentLayout.getChildCount() == 0) {
                    HeadMenuView.this.setVisibility(View.GONE);
                } else {
                    // 继续滚动
                    handler.post(autoScrollRunnable);
                }
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the scroll loop.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
