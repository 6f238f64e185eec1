/*
 * Shows a grid of users loaded from /msg/getMatchUsers, and lets the user quick-contact or flip a
 * card on any row, which sends /msg/fastContact or /msg/turnSign. The fragment is the
 * ResponseListener for all three requests, and onSuccess picks its branch by request path. The tap
 * handlers store the row's user in currentUser, and the two action branches read it. Those
 * branches can open MessageContentActivity for that user after a one-second Handler delay, and
 * onDestroy clears that handler's pending work.
 */
package com.app.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.R;
import com.app.YYApplication;
import com.app.http.HttpClient;
import com.app.model.UserBase;
import com.app.model.request.FastContactRequest;
import com.app.model.request.GetMatchUsersRequest;
import com.app.model.request.TurnSignRequest;
import com.app.model.response.FastContactResponse;
import com.app.model.response.GetMatchUsersResponse;
import com.app.model.response.TurnSignResponse;
import com.app.ui.YYBaseActivity;
import com.app.ui.activity.MessageContentActivity;
import com.app.ui.activity.WebViewActivity;
import com.app.util.ToastUtil;
import com.app.widget.FanPaiItemView;
import com.app.widget.dialog.HeadPortraitInterceptDialog;
import com.yy.ui.fragment.MyFragment;
import com.yy.util.http.ResponseListener;
import com.yy.util.text.StringUtil;
import com.yy.util.image.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

/**翻牌我的*/
public class WhoTurnOverMeFragment extends MyFragment implements OnClickListener,ResponseListener {
	/**
	 * Inflated once and returned again on later onCreateView calls; isSaveState returns false.
	 */
	private View rootView;
	
	// 空列表布局
	private LinearLayout emptyView;
	// 推荐列表view
	private GridView gridView;
	private GetMatchUsersAdapter adapter;
	/**
	 * The list the adapter reads; a successful load refills it in place (clear then addAll), so
	 * the adapter keeps the same reference.
	 */
	private List<UserBase> data = new ArrayList<UserBase>();
	/**
	 * Both bitmaps are decoded from the same drawable in initData.
	 */
	private Bitmap defaultBitmap;
	private Bitmap loadingBitmap;
	private int imageW;
	private int imageH;
	/**
	 * Created in initData and used only to post the delayed chat launches, which onDestroy
	 * removes.
	 */
	private Handler handler;
	/**
	 * Set in onCreate by a cast, so the host activity must be a YYBaseActivity or
	 * ClassCastException is thrown; it shows and dismisses the loading dialog.
	 */
	private YYBaseActivity mActivity;
	//记录当前用户
	private UserBase currentUser;
	/**
	 * Made visible when scrolling stops at the last grid item; nothing here hides it again.
	 */
	private RelativeLayout rlTips;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (YYBaseActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates only when no root is kept; if that throws, inflation is tried once more outside
		// the check.
		try {
			if (rootView == null) {
				rootView = inflater.inflate(R.layout.fragment_who_turn_over_me, container, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			rootView = inflater.inflate(R.layout.fragment_who_turn_over_me, container, false);
		}
		// A kept root may still be attached to the previous container, and Android refuses to add
		// a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		// initView must run first because initEvents and initData use gridView; all three run on
		// each call, so each new view gets a new adapter and handler and reloads the list.
		initView(rootView);
		initEvents();
		initData();
		return rootView;
	}
	
	/**
	 * Left empty without calling super, so visibility hints stop here.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	}
	
	@Override
	protected void onVisible(boolean visible) {
	}
	
	/** 是否对Fragment状态进行保存 */
	@Override
	public boolean isSaveState() {
		return false;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private void initView(View view) {
		emptyView = (LinearLayout) view.findViewById(R.id.empty_layout);
		gridView = (GridView) view.findViewById(R.id.my_cards_grid_view);
		rlTips = (RelativeLayout) view.findViewById(R.id.rl_text_tips);
	}

	private void initEvents() {
		gridView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(final AbsListView view, final int scrollState) {
				
				switch (scrollState) {
				// 当不滚动时
				case OnScrollListener.SCROLL_STATE_IDLE:

					// 判断滚动到底部
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						rlTips.setVisibility(View.VISIBLE);
					}
					break;
				
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					break;
				}
				
			}
			
			@Override
			public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
			}
		});
	}
	
	private void initData() {
		defaultBitmap = BitmapUtil.decodeResource(YYApplication.getInstance(), R.drawable.radio_women_focused_bg);
        loadingBitmap = BitmapUtil.decodeResource(YYApplication.getInstance(), R.drawable.radio_women_focused_bg);
		
        // getDimension returns pixels as a float; the cast drops the fraction, and the height
        // copies the width so the size is square.
        imageW = (int) getResources().getDimension(R.dimen.image_smail_width);
        imageH = imageW;
        
		adapter = new GetMatchUsersAdapter();
		gridView.setAdapter(adapter);
		
		// 用于延迟跳转会话页面
		handler = new Handler();
		
		// 获取匹配用户列表
        getData();
	}
	
	/**
     * 获取匹配用户列表
     * 
     * 接口/msg/getMatchUsers
     */
    private void getData() {
    	GetMatchUsersRequest request = new GetMatchUsersRequest(2);
    	// The reply comes back to onSuccess or onFailure with path /msg/getMatchUsers.
    	HttpClient.getInstance().send(request, GetMatchUsersResponse.class, this);
    }
	
    @Override
    public void onClick(View v) {
    	
    }
	
	/**
	 * Reads the outer data list, so it must be notified after data changes.
	 */
	public class GetMatchUsersAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			
			return data != null ? data.size() : 0;
		}
		
		@Override
		public Object getItem(int position) {
			return data != null ? data.get(position) : null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final UserBase user = (UserBase)getItem(position);
			
			GetMatchUsersViewHolder holder = null;
			// New rows store their holder as the view tag; recycled rows take it back from the tag
			// instead of searching the view tree again.
			if (convertView == null) {
				holder = new GetMatchUsersViewHolder();
				
				convertView = View.inflate(getActivity(), R.layout.item_layout_get_matchusers_list, null);
				holder.item = (FanPaiItemView) convertView.findViewById(R.id.fanpai_item_view);
				convertView.setTag(holder);
			} else {
				holder = (GetMatchUsersViewHolder) convertView.getTag();
			}
			
			// The listener is bound again on every getView, so a recycled row reports the user now
			// at its own position, not the one it showed before.
			if (user != null) {
				holder.item.bindUser(getActivity(), 0, user, new FanPaiItemView.FanPaiListener() {
					@Override
					public void onSpeedContact() {
						speedContact(user);
					}
					
					@Override
					public void onFlipCards() {
						flipCards(user);
					}
				});
			}
			return convertView;
		}
	}
	
	private class GetMatchUsersViewHolder {
		//翻牌
		public FanPaiItemView item;
	}
    
	@Override
	protected boolean isTrace() {
		return false;
	}
	
	@Override
	public void onResponeStart(String path) {
		
	}
	
	@Override
	public void onLoading(String path, long count, long current) {
		
	}
	
	@Override
	public void onSuccess(String path, Object obj) {
		if ("/msg/getMatchUsers".equals(path)) {//获取匹配用户列表
			if (obj instanceof GetMatchUsersResponse) {
				// A missing or empty list only shows the empty view and leaves any earlier data in
				// the grid.
				if (obj != null && ((GetMatchUsersResponse) obj).getListView() != null && ((GetMatchUsersResponse) obj).getListView().size() != 0) {
					emptyView.setVisibility(View.GONE);
					data.clear();
					data.addAll(((GetMatchUsersResponse) obj).getListView());
					adapter.notifyDataSetChanged();
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		} else if ("/msg/fastContact".equals(path)) {//极速联系
			if (obj instanceof FastContactResponse) {
				if (obj != null) {
					// isPay 0 opens the pay page when payUrl is non-empty; any other value opens
					// the chat for currentUser.
					int isPay = ((FastContactResponse) obj).getIsPay();
					String payUrl = ((FastContactResponse) obj).getPayUrl();
					if (isPay == 0) {
						//非会员，跳转webview引导支付界面
						if (!StringUtil.isEmpty(payUrl)) {
							Intent intent = new Intent(getActivity(),WebViewActivity.class);
							intent.putExtra("url", payUrl);
							startActivity(intent);
						} else {
							ToastUtil.showToast("url为空");
						}
					} else {
						if (currentUser != null) {
							mActivity.showLoadingDialog("极速匹配中...");
							// currentUser is taken now, so a row tapped during the one-second
							// delay does not change whose chat opens.
							final UserBase user = currentUser;
							handler.postDelayed(new Runnable() {//延迟1s跳转会话页面
								@Override
								public void run() {
									Intent intent = new Intent(WhoTurnOverMeFragment.this.getActivity(),MessageContentActivity.class);
									intent.putExtra("userBase", user);
									intent.putExtra("from", "whoTurnOverMeFragment");
									WhoTurnOverMeFragment.this.getActivity().startActivity(intent);
									mActivity.dismissLoadingDialog();
								}
							},1000);
						} else {
							ToastUtil.showToast("用户为空");
						}
					}
				} else {
					ToastUtil.showToast("网络错误，请稍后重试");
				}
			}
		} else if ("/msg/turnSign".equals(path)) {//翻牌
			if (obj instanceof TurnSignResponse) {
				if (obj != null) {
					// checkIcon 1 wins over isMatch: checkIcon 1 with isMatch 2 shows only the
					// dialog. Otherwise isMatch 2 or 3 opens the chat after 1 s, 1 shows a toast,
					// and any other value does nothing.
					int checkIcon = ((TurnSignResponse) obj).getCheckIcon();
					int isMatch = ((TurnSignResponse) obj).getIsMatch();
					
					if (checkIcon == 1) {
						//拦截弹窗
						HeadPortraitInterceptDialog dilog = HeadPortraitInterceptDialog.newInstance();
						dilog.show(getActivity().getSupportFragmentManager(), "HeadPortraitInterceptDialog");
					} else if (isMatch == 2 || isMatch == 3) {
						//匹配中，跳转会话内容页面
						mActivity.showLoadingDialog("极速匹配中...");
						// Taken now so a tap during the delay does not change whose chat opens.
						final UserBase user = currentUser;
						handler.postDelayed(new Runnable() {//延迟1s跳转会话页面
							@Override
							public void run() {
								Intent intent = new Intent(WhoTurnOverMeFragment.this.getActivity(),MessageContentActivity.class);
								intent.putExtra("userBase", user);
								intent.putExtra("from", "whoTurnOverMeFragment");
								WhoTurnOverMeFragment.this.getActivity().startActivity(intent);
								mActivity.dismissLoadingDialog();
							}
						}, 1000);
					} else if (isMatch == 1) {
						ToastUtil.showToast("已翻牌，静候佳音");
					} 
				} else {
					ToastUtil.showToast("网络错误，请稍后重试");
				}
			}
		}
	}
	
	@Override
	public void onFailure(String path, Throwable error, int code, String msg) {
		// Only a failed list load shows the empty view; every failed path shows the server
		// message.
		if ("/msg/getMatchUsers".equals(path)) {
			emptyView.setVisibility(View.VISIBLE);
		}
		ToastUtil.showToast(msg);
	}
	
	/**
	 * 极速联系<br>
	 * 接口/msg/fastContact
	 */
	private void speedContact(UserBase user) {
		// currentUser is set even when the id is empty and no request is sent. The response
		// handlers use the user tapped last before the response arrives.
		currentUser = user;
		// With an empty id no request is sent, so no response or message follows the tap.
		if (!StringUtil.isEmpty(user.getId())) {
	    	FastContactRequest request = new FastContactRequest(user.getId(),0);
	    	HttpClient.getInstance().send(request, FastContactResponse.class, this);
		}
	}

	/**
	 * 翻牌<br>
	 * 接口/msg/turnSign
	 */
	private void flipCards(UserBase user) {
		// Sets the user the turnSign response will open a chat with; the id check reads the same
		// object through currentUser.
		currentUser = user;
		if (!StringUtil.isEmpty(currentUser.getId())) {
	    	TurnSignRequest request = new TurnSignRequest(user.getId());
	    	HttpClient.getInstance().send(request, TurnSignResponse.class, this);
		}
	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Drops any chat launch still waiting on its one-second delay, so it cannot run after
			// the fragment is destroyed, when getActivity may return null.
			handler.removeCallbacksAndMessages(null);
		}
	}
}
