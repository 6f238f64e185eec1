/*
 * Adds a centred text footer at construction and acts as its own scroll listener. Once pull-load
 * is enabled, onScroll calls onLoadMore when no load is pending, a listener is set and the last
 * row, the footer included, is on screen. It then sets loading so the call is not repeated.
 * loading clears on the adapter's next onChanged or on setPullLoadEnable, which also shows or
 * hides the footer text.
 */
package com.yy.widget.pullrefresh;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a "loading more" footer: while pull-load is enabled, the footer coming into view asks
 * the listener for more (once, until the adapter's data changes or pull-load is set again).
 */
public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView footerText;
    private XListViewListener listener;
    private boolean pullLoadEnabled;
    private boolean loading;

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout footer = new FrameLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setPadding(0, 30, 0, 30);
        footerText.setText("正在加载更多...");
        footerText.setVisibility(View.GONE);
        footer.addView(footerText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // The footer is not selectable, but it counts in totalItemCount, so scrolling it into view
        // is what triggers a load.
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    /** This list has no pull-down header; refreshing is only ever switched off. */
    public void setPullRefreshEnable(boolean enable) {
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        // Clearing loading lets the next scroll to the bottom trigger again, even without a data
        // change.
        loading = false;
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            // Re-arms loading when the adapter's data changes through notifyDataSetChanged; an
            // invalidation alone does not call onChanged.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    loading = false;
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With 20 items plus the footer, totalItemCount is 21; when rows 12 to 20 are visible, 12
        // + 9 = 21 triggers once. The visibleItemCount check skips calls made before any row is
        // laid out.
        if (pullLoadEnabled && !loading && listener != null && visibleItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            listener.onLoadMore();
        }
    }
}
