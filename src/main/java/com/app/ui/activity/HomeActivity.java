package com.app.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.app.R;
import com.app.ui.YYBaseActivity;
import com.app.ui.fragment.FanPaiTabFragment;
import com.app.ui.fragment.SuPeiTabFragment;
import com.app.ui.fragment.YuanFenTotalTabFragment;
import com.yy.util.http.ServerConfig;

/**
 * Home: three tabs (速配, 翻牌, 缘分) over one container; the tab fragments call back into it.
 */
public class HomeActivity extends YYBaseActivity {
	private static final String[] TAGS = { "supei", "fanpai", "yuanfen" };
	private View[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the tabs carry their own head menu
		setIsInitViewShowMenu(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		tabs = new View[] { findViewById(R.id.home_tab_supei), findViewById(R.id.home_tab_fanpai),
				findViewById(R.id.home_tab_yuanfen) };
		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
		}
		// Subclasses (VoiceChatRoomActivity) replace this layout, so only a plain home adds tabs.
		if (getClass() == HomeActivity.class) {
			showTab(0);
		}
	}

	private void showTab(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction t = fm.beginTransaction();
		for (int i = 0; i < TAGS.length; i++) {
			Fragment f = fm.findFragmentByTag(TAGS[i]);
			if (i != index) {
				if (f != null) {
					t.hide(f);
				}
			} else if (f == null) {
				t.add(R.id.home_content, i == 0 ? new SuPeiTabFragment()
						: i == 1 ? new FanPaiTabFragment() : new YuanFenTotalTabFragment(), TAGS[i]);
			} else {
				t.show(f);
			}
			tabs[i].setSelected(i == index);
		}
		t.commit();
	}

	/** Shows the tab's top menu slot (the head menu row). */
	public void setHeadMenuLinear(LinearLayout linear) {
		linear.setVisibility(View.VISIBLE);
	}

	public void initTopMenuHeight(LinearLayout linear) {
		linear.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.screens_top_menu_height);
		linear.requestLayout();
	}

	/** Opens the server page at path in WebViewActivity. */
	public void showWebViewDialogActivity2(String path, String title, String flag) {
		showWebViewActivity(ServerConfig.getBaseUrl() + path, title);
	}
}
