package com.yy.ui.fragment;

import android.support.v4.app.Fragment;

/** Base of the app's pages. */
public class MyFragment extends Fragment {

    /** Whether page statistics follow this page. */
    protected boolean isTrace() {
        return true;
    }

    /** Whether the page's state is kept. */
    public boolean isSaveState() {
        return true;
    }

    /** The host hands the back key to the page shown. */
    public void onBackPressed() {
    }

    /** Called each time the page becomes visible to the user. */
    protected void onVisible(boolean visible) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && !isHidden()) {
            onVisible(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onVisible(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            onVisible(true);
        }
    }
}
