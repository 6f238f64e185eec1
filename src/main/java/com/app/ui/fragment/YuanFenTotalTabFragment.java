/*
 * Hosts a two-page ViewPager whose first page is picked from two application flags and whose
 * second is always a WishWallFragment. The bottom tab areas move the pager, and each page change
 * swaps which bottom indicator is visible. The fragment registers with ActivityCallbackManager in
 * onCreateView and unregisters in onDestroy. A ShowWishWallEvent moves to the wish wall page, and
 * a tap on the top view posts GoTopWishListEvent.
 */
package com.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.app.R;
import com.app.YYApplication;
import com.app.event.GoTopWishListEvent;
import com.app.event.ShowWishWallEvent;
import com.app.ui.adapter.PersonalLetterTabFragmentAdapter;
import com.app.util.ActivityCallbackManager;
import com.app.widget.dialog.WriteLetterDialog;
import com.yy.ui.fragment.MyFragment;

import java.util.ArrayList;

public class YuanFenTotalTabFragment extends MyFragment{

	private ViewPager mPager;
	/**
	 * Indicator views; exactly one is visible after each page change.
	 */
	private View bottomTab1;
	private View bottomTab2;
	/**
	 * Tap areas that select page 0 and page 1.
	 */
	private LinearLayout llTab1;
	private LinearLayout llTab2;
	// 顶部view，点击移动到列表头部
	private View viewTopview;
	/**
	 * Kept in a field so pages built once are reused when the view is made again.
	 */
	private  ArrayList<MyFragment> fragmentsList;
	private String[] tabContent = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.yuanfen_total_tab_fragment_layout, container, false);
		// From here until onDestroy this fragment is registered, so events such as
		// ShowWishWallEvent reach it.
		ActivityCallbackManager.getInstance().register(this);
		initView(view);
		initData();
		initEvents();
		return view;
	}

	private void initView(View view) {
		mPager = (ViewPager) view.findViewById(R.id.vp_yuanfen_total_tab);
		bottomTab1 = view.findViewById(R.id.v_wishwall_yuanfen_bottom_tab1);
		bottomTab2 = view.findViewById(R.id.v_wishwall_yuanfen_bottom_tab2);
		llTab1 = (LinearLayout) view.findViewById(R.id.ll_wishwall_yuanfen_bottom_tab1);
		llTab2 = (LinearLayout) view.findViewById(R.id.ll_wishwall_yuanfen_bottom_tab2);
		viewTopview = view.findViewById(R.id.view_topview);
	}
	
	private void initData() {
		// The pages are made once; a view made again on this instance shows the same ones.
		if(fragmentsList == null) {
			fragmentsList = new ArrayList<MyFragment>();
			// Example: tab2 flag 1 gives YuanFenNewUiTabFragment2 and shows the letter dialog;
			// otherwise fragment flag 1 gives YuanfenFragment, and any other value gives
			// YuanFenNewUiTabFragment.
			if (YYApplication.getInstance().getYuanfenTab2Flag() == 1) {
				WriteLetterDialog.show(getActivity(), false);
				YuanFenNewUiTabFragment2 yuanfenFragment2 = new YuanFenNewUiTabFragment2();
				fragmentsList.add(yuanfenFragment2);
			} else {
				if (YYApplication.getInstance().getYuanfenFragmentFlag() == 1) {
					YuanfenFragment yuanfenFragment = new YuanfenFragment();
					fragmentsList.add(yuanfenFragment);
				} else {
					YuanFenNewUiTabFragment yuanfenFragment = new YuanFenNewUiTabFragment();
					fragmentsList.add(yuanfenFragment);
				}
			}
			// Always index 1, which llTab2, onPageSelected and the ShowWishWallEvent handler rely
			// on.
			WishWallFragment wishWallFragment = new WishWallFragment();
			fragmentsList.add(wishWallFragment);
		}
		if (tabContent == null) {
			// Titles in the same order as the pages.
			tabContent = new String[]{"缘分","心愿墙"};
		}
		// The pages are nested in this fragment, so the child manager holds them; a new adapter is
		// made on each view creation.
		PersonalLetterTabFragmentAdapter adapter = new PersonalLetterTabFragmentAdapter(getChildFragmentManager());
		adapter.setData(tabContent, fragmentsList);
		
		mPager.setAdapter(adapter);
		
	}
	
	private void initEvents() {
		viewTopview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityCallbackManager.getInstance().post(new GoTopWishListEvent());
			}
		});
		llTab1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mPager.setCurrentItem(0);
			}
		});
		llTab2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mPager.setCurrentItem(1);
			}
		});
		
		mPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Position 0 shows the first indicator; any other position shows the second.
				if (position == 0) {
					bottomTab1.setVisibility(View.VISIBLE);
					bottomTab2.setVisibility(View.GONE);
				} else {
					bottomTab1.setVisibility(View.GONE);
					bottomTab2.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	@Override
	protected void onVisible(boolean visible) {
		
	}
	
	/**
	 * Any non-null ShowWishWallEvent moves the pager to the wish wall page.
	 */
	public void onEventMainThread(ShowWishWallEvent event) {
		if (event != null) {
			mPager.setCurrentItem(1);
		}
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
		ActivityCallbackManager.getInstance().unregister(this);
    }

}
