/*
 * Shows a grid of matched users and lets the user contact one quickly. Each view creation loads
 * the list through a GetMatchUsersRequest; the fragment is the listener for both that call and the
 * FastContactRequest sent from a row, and onSuccess tells the two apart by the response key.
 * speedContact keeps the chosen user in currentUser so the fast-contact reply knows whom to open.
 * That reply opens a payment page in WebViewActivity or, after a one-second loading dialog,
 * MessageContentActivity; the Handler delays the chat launch and onDestroy cancels it.
 */
package com.app.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.app.model.response.FastContactResponse;
import com.app.model.response.GetMatchUsersResponse;
import com.app.ui.YYBaseActivity;
import com.app.ui.activity.MessageContentActivity;
import com.app.ui.activity.WebViewActivity;
import com.app.util.ToastUtil;
import com.app.widget.FanPaiItemView;
import com.yy.ui.fragment.MyFragment;
import com.yy.util.http.ResponseListener;
import com.yy.util.image.BitmapUtil;
import com.yy.util.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ITurnOverWhoFragment extends MyFragment implements View.OnClickListener, ResponseListener {

	/**
	 * Taken in onCreate; used to show and dismiss the loading dialog around the delayed chat
	 * launch.
	 */
	private YYBaseActivity mActivity;
	private GridView gridView;
	private LinearLayout emptyView;
	private RelativeLayout rlTips;// 显示gridview下方的提示语
	private GetMatchUsersAdapter adapter;

	/**
	 * Backing list read directly by the adapter; each non-empty match reply replaces its whole
	 * content.
	 */
	private List<UserBase> data = new ArrayList<UserBase>();
	private Handler handler;

	private Bitmap defaultBitmap;
	private Bitmap loadingBitmap;
	private int imageW;
	private int imageH;
	/**
	 * User of the last fast-contact tap, read when the reply arrives; a second tap before the
	 * reply replaces it.
	 */
	private UserBase currentUser;

	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (YYBaseActivity) getActivity();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			if (rootView == null) {
				rootView = inflater.inflate(R.layout.fragment_i_turn_over_who, container, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			rootView = inflater.inflate(R.layout.fragment_i_turn_over_who, container, false);
		}
		ViewGroup vg = (ViewGroup) rootView.getParent();
		if (vg != null)
			vg.removeView(rootView);

		initView(rootView);
		initEvents();

		initData();

		return rootView;
	}

	@Override
	public boolean isSaveState() {
		return false;
	}

	/**
	 * 当前Fragment对用户可见状态改变监听器
	 */
	@Override
	protected void onVisible(boolean currentUserVisible) {

	}

	/**
	 * 返回键监听器
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 初始化View
	 */
	private void initView(View view) {
		emptyView = (LinearLayout) view.findViewById(R.id.empty_layout);
		gridView = (GridView) view.findViewById(R.id.my_cards_grid_view);
		rlTips = (RelativeLayout) view.findViewById(R.id.rl_text_tips);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		defaultBitmap = BitmapUtil.decodeResource(YYApplication.getInstance(),
				R.drawable.radio_women_focused_bg);

		loadingBitmap = BitmapUtil
				.decodeResource(YYApplication.getInstance(), R.drawable.radio_women_focused_bg);

		imageW = (int) getResources().getDimension(R.dimen.image_smail_width);
		imageH = imageW;

		adapter = new GetMatchUsersAdapter();
		gridView.setAdapter(adapter);
		// Used only to delay the chat launch after a fast-contact reply.
		handler = new Handler();

		getData();

	}

	/**
	 * 滚动到最后一项时显示提示语
	 */
	private void initEvents() {
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					int gPos = view.getLastVisiblePosition();
					int gTotalCount = view.getCount();
					if (gPos == gTotalCount - 1) { // 当前已经是最后一个item
						rlTips.setVisibility(View.VISIBLE);
					}

					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

	}

	/**
	 * 请求数据
	 */
	private void getData() {
		// The reply comes back to onSuccess or onFailure under the key "/msg/getMatchUsers".
		HttpClient.getInstance().send(new GetMatchUsersRequest(1), GetMatchUsersResponse.class , this);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 是否需要埋点
	 */
	@Override
	protected boolean isTrace() {
		return false;
	}

	/**
	 * Reads the fragment's data list directly, so notifyDataSetChanged after changing data is
	 * enough to redraw.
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
		public View getView(int index, View convertView, ViewGroup parent) {

			final UserBase user = (UserBase) getItem(index);
			GetMatchUsersViewHolder holder;
			if (convertView == null) {
				holder = new GetMatchUsersViewHolder();
				convertView = View.inflate(getActivity(), R.layout.item_layout_get_matchusers_list, null);

				holder.item = (FanPaiItemView) convertView.findViewById(R.id.fanpai_item_view);

				convertView.setTag(holder);
			} else {
				holder = (GetMatchUsersViewHolder) convertView.getTag();
			}
			if (user != null) {
				holder.item.bindUser(getActivity(), 1, user , new FanPaiItemView.FanPaiListener() {
					@Override
					public void onSpeedContact() {
						speedContact(user);
					}

					@Override
					public void onFlipCards() {

					}
				});
			}

			return convertView;
		}
	}

	private class GetMatchUsersViewHolder {
		public FanPaiItemView item;
	}

	/**
	 * 快速联系该用户
	 * @param currentUser
	 */
	private void speedContact(UserBase currentUser) {
		this.currentUser = currentUser;
		// Stores the user first, since the reply handler reads currentUser; for an empty id no
		// request is sent, but the stored user is still replaced.
		if (!StringUtil.isEmpty(this.currentUser.getId())) {
			HttpClient.getInstance().send(new FastContactRequest(currentUser.getId(), 0), FastContactResponse.class, this);
		}
	}

	@Override
	public void onResponeStart(String key) {
	}

	@Override
	public void onLoading(String key, long count, long current) {
	}

	@Override
	public void onSuccess(String key, Object obj) {
		if ("/msg/getMatchUsers".equals(key)) {
			if(obj instanceof GetMatchUsersResponse){
				if (obj == null || ((GetMatchUsersResponse) obj).getListView() == null
						|| ((GetMatchUsersResponse) obj).getListView().size() == 0) {
					// 数据为空
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
					data.clear();
					data.addAll(((GetMatchUsersResponse) obj).getListView());
					adapter.notifyDataSetChanged();
				}
			}
		}else if("/msg/fastContact".equals(key)){
			if(obj instanceof FastContactResponse){
				if(obj != null){
					// An isPay of 0 leads to payment: a non-empty payUrl opens in WebViewActivity
					// under the extra "url", and an empty one only shows a toast. Any other value
					// goes to the chat.
					int  isPay = ((FastContactResponse) obj).getIsPay();
					String payUrl = ((FastContactResponse) obj).getPayUrl();
					if(isPay == 0){//付费
						if(!StringUtil.isEmpty(payUrl)){
							//xianshi 支付界面
							Intent intent = new Intent(getActivity() , WebViewActivity.class);
							intent.putExtra("url", payUrl);
							startActivity(intent);
						}else{
							ToastUtil.showToast("url为空");
						}
					}else{//跳转聊天界面
						if(currentUser != null){
							mActivity.showLoadingDialog("极速匹配中...");
							// Waits one second with the loading dialog shown before opening the
							// chat. onDestroy removes the callback if the fragment goes first. The
							// user is taken now, so a row tapped during the wait does not change it.
							final UserBase user = currentUser;
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent(getActivity() , MessageContentActivity.class);
									intent.putExtra("userBase", user);
									intent.putExtra("from", "iTurnOverWhoFragment");
									getActivity().startActivity(intent);
									mActivity.dismissLoadingDialog();
								}
							}, 1000);
						}else{
							ToastUtil.showToast("用户为空");
						}
					}
				}else{
					ToastUtil.showToast("网络错误，请稍后重试");
				}
			}
		}
	}

	@Override
	public void onFailure(String key, Throwable error, int errorNo, String strMsg) {
		if ("/msg/getMatchUsers".equals(key)) {
			emptyView.setVisibility(View.VISIBLE);
		}
		ToastUtil.showToast(strMsg);
	}
}
