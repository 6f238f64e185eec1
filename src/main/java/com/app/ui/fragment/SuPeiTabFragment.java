/*
 * Shows a tab inside HomeActivity with four entries, each of which starts a different matching
 * activity; the second entry is shown or hidden by the voiceShowType value in the app's config.
 * The fragment registers with ActivityCallbackManager in onCreate and unregisters in onDestroy.
 * When the tab becomes visible, it refreshes the header menu from the database through two nested
 * asynchronous callbacks: menus first, then the unread count. A ChangeInfoEvent that carries both
 * a change and an avatar update hands the top menu view to the host activity.
 */
package com.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.app.R;
import com.app.YYApplication;
import com.app.event.ChangeInfoEvent;
import com.app.model.OtherCfg;
import com.app.model.db.DBHeadMenu;
import com.app.model.response.GetConfigInfoResponse;
import com.app.db.DatabaseManager;
import com.app.ui.activity.DistanceMatchActivity;
import com.app.ui.activity.HomeActivity;
import com.app.util.ActivityCallbackManager;
import com.app.ui.activity.ImageMatchActivity;
import com.app.ui.activity.TagMatchActivity;
import com.app.ui.activity.VoiceMatchActivity;
import com.app.util.cache.ImageCacheManager;
import com.app.widget.HeadMenuView;
import com.yy.ui.fragment.MyFragment;

import java.util.List;

public class SuPeiTabFragment extends MyFragment implements View.OnClickListener {
	private LinearLayout llItem1, llItem2, llItem3, llItem4;
	private HomeActivity mContext;
	private View rootView;
	private LinearLayout topDynamicMenu;
	private HeadMenuView headMenuView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires HomeActivity as the host; that activity builds the intents and
		// receives the top menu in setChangeTab.
		mContext = (HomeActivity) getActivity();
		// Paired with unregister in onDestroy, which keeps the registration for exactly the
		// fragment's lifetime.
		ActivityCallbackManager.getInstance().register(this);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A failed first inflation is logged and retried once. A second failure propagates out of
		// onCreateView.
		try {
			if (rootView == null) {
				rootView = inflater.inflate(R.layout.supei_fragment_layout, container, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			rootView = inflater.inflate(R.layout.supei_fragment_layout, container, false);
		}
		// 把View从原来的父控件移除
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// The kept root may still be attached to an earlier container and must be detached before
		// it is returned.
		if (parent != null) {
			parent.removeView(rootView);
		}
		// Runs on every onCreateView, so the entry listeners and the config-based visibility are
		// set again each time.
		initView(rootView);
		return rootView;
	}

	@Override
	public boolean isSaveState() {
		return false;
	}


	@Override
	protected void onVisible(boolean isUpdate) {
		// The refresh is skipped until the header view has been bound, and skipped whenever the
		// image cache manager reports a state of 1.
		if (headMenuView != null && ImageCacheManager.getInstance().getHeadMenuState() != 1) {
			refreshHeadMenu();
		}
	}
	
	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	private void initView(View rootView) {

		llItem1 = (LinearLayout) rootView.findViewById(R.id.ll_supei_fragment_item1);
		llItem1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ImageMatchActivity.class);
				SuPeiTabFragment.this.startActivity(intent);
			}
		});
		
		
		llItem2 = (LinearLayout) rootView.findViewById(R.id.ll_supei_fragment_item2);
		GetConfigInfoResponse info = YYApplication.getInstance().getConfigInfoResponse();
		// Visibility changes only when both the config and its OtherCfg exist; otherwise the entry
		// keeps its layout visibility. A value of 1 shows it and any other value hides it.
		if(info!=null){
			OtherCfg otherCfg = info.getOtherCfg();
			if(otherCfg!=null){
				int voiceShowType = otherCfg.getVoiceShowType();
				if(voiceShowType==1){
					llItem2.setVisibility(View.VISIBLE);
				}else{
					llItem2.setVisibility(View.GONE);
				}
			}
			
		}
		llItem2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, VoiceMatchActivity.class);
				SuPeiTabFragment.this.startActivity(intent);
			}
		});
		
		llItem3 = (LinearLayout) rootView.findViewById(R.id.ll_supei_fragment_item3);
		llItem3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TagMatchActivity.class);
				SuPeiTabFragment.this.startActivity(intent);
			}
		});
		
		llItem4 = (LinearLayout) rootView.findViewById(R.id.ll_supei_fragment_item4);
		llItem4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DistanceMatchActivity.class);
				SuPeiTabFragment.this.startActivity(intent);
			}
		});
		topDynamicMenu = (LinearLayout) rootView.findViewById(R.id.top_dynamic_menu_view_supei);
		headMenuView = (HeadMenuView) rootView.findViewById(R.id.headmenu_view);
	}

	
	/**
	 * Empty: each entry sets its own listener in initView, so nothing is routed through this
	 * method.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ActivityCallbackManager.getInstance().unregister(this);
	}

	@Override
	protected boolean isTrace() {
		return false;
	}

	/**
	 * 设置顶部menu样式
	 */
	private void setChangeTab() {

		// Null until initView has run, so an event that arrives before the view exists is ignored.
		if (topDynamicMenu != null) {
			mContext.setHeadMenuLinear(topDynamicMenu);
			mContext.initTopMenuHeight(topDynamicMenu);
		}

	}

	
	
	/**
	 * 监听头像切换接收事件
	 */
	public void onEventMainThread(ChangeInfoEvent event) {
		if (event != null) {
			// Both the change flag and the avatar flag must be set; any other ChangeInfoEvent is
			// ignored.
			if (event.getIsChange() && event.isUpdateUserIcon()) {
				setChangeTab();
			}
		}
	}
	private void refreshHeadMenu() {
		// When checkCloseTime returns true, nothing is refreshed. Otherwise, if the activity is
		// not finishing, menus are loaded first and the unread count second, so both are at hand
		// in the inner callback.
		if (DBHeadMenu.Tool.checkCloseTime()) {
		} else if (!getActivity().isFinishing()) {
			final DatabaseManager db = DatabaseManager.getInstance(getActivity());
			db.getHeadMenus(new DatabaseManager.Callback<List<DBHeadMenu>>() {

				@Override
				public void callBack(final List<DBHeadMenu> menuList) {
					db.getUnreadCount(new DatabaseManager.Callback<Integer>() {

						@Override
						public void callBack(Integer unread) {
							// If there is no menu list, the refresh is skipped and the header
							// keeps its current content.
							if(headMenuView!=null && menuList!=null){
								headMenuView.refreshMenu(unread, menuList);
							}
						}
					});
				}
			});
		}
	}

	

}
