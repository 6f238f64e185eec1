/*
 * Shows the paged list of visitors for the current member, adding each page the server returns to
 * one list behind a pull-to-load-more list view. onCreate sends the first page request before it
 * builds the views and the adapter. The shared listener httpRespone handles the first page and
 * every load-more page, and takes the page number and size from each response. Tapping a row opens
 * that visitor's member space. A say-hello event marks the matching visitor and redraws the list.
 * The registration with ActivityCallbackManager in onCreate is paired with the unregistration in
 * onDestroy.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.app.R;
import com.app.http.HttpClient;
import com.app.event.SayHelloEvent;
import com.app.model.SeeMe;
import com.app.model.User;
import com.app.model.request.GetSeeMeListRequest;
import com.app.model.response.GetSeeMeListResponse;
import com.app.ui.YYBaseActivity;
import com.app.ui.adapter.VisitorMeAdapter;
import com.app.util.ActivityCallbackManager;
import com.app.util.ToastUtil;
import com.app.util.cache.ImageCacheManager;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.http.ResponseListener;
import com.yy.util.text.StringUtil;
import com.yy.widget.pullrefresh.PullRefreshListView;
import com.wbtech.ums.UmsAgent;

import java.util.ArrayList;

/**
 * @description 访客列表界面
 */
public class VisitorMeActivity extends YYBaseActivity implements PullRefreshListView.XListViewListener {

	private PullRefreshListView listView;
	private VisitorMeAdapter adapter;
	private ArrayList<SeeMe> adapterList;
	private TextView emptyView;
	/**
	 * Holds the page of the last response received, not the page of a request in flight;
	 * loadMoreData asks for the page after it.
	 */
	private int pageNum = 1;
	/**
	 * Replaced by the server's page size on each successful response.
	 */
	private int pageSize = 20;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visitor_me);
		ActivityCallbackManager.getInstance().register(this);

		user = (User) getIntent().getSerializableExtra("currentMember");
		initActionBarView();
		GetSeeMeListRequest request = new GetSeeMeListRequest(pageNum,pageSize);
		HttpClient.getInstance().send(request, GetSeeMeListResponse.class, httpRespone);
		initView();
		initData();
	}

	/**
	 * The first request and every load-more request share this listener, so all pages go through
	 * the same merge and the same load-more decision.
	 */
	ResponseListener httpRespone = new ResponseListener() {

		@Override
		public void onSuccess(String url, Object respone) {
			if (respone != null && respone instanceof GetSeeMeListResponse) {
				GetSeeMeListResponse getSeeMeListResponse = (GetSeeMeListResponse) respone;
				if (getSeeMeListResponse != null) {
					pageNum = getSeeMeListResponse.getPageNum();
					pageSize = getSeeMeListResponse.getPageSize();
					int totalCount = getSeeMeListResponse.getTotalCount();
					if (getSeeMeListResponse != null && getSeeMeListResponse.getListSeeMe() != null) {
						// Each page is added to the rows already shown.
						adapterList.addAll(getSeeMeListResponse.getListSeeMe());
						adapter.setData(adapterList);
						adapter.notifyDataSetChanged();
					}
					// Load-more stays on while the server total is above the rows shown and turns
					// off when they are equal. With pageSize 20 and totalCount 45, responses bring
					// the count to 20, 40 and 45, so only the third response disables it. If the
					// count ever goes above the total, neither branch changes the flag.
					if (totalCount > adapter.getCount()) {
						listView.setPullLoadEnable(true);
					}
					if (totalCount == adapter.getCount()) {
						listView.setPullLoadEnable(false);
					}
					// An empty result hides the list and shows the empty-state text in its place.
					if (adapter.getCount() <= 0) {
						listView.setVisibility(View.GONE);
						emptyView.setText("暂无访客，快去缘分页找找");
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			}
			// The dialog is dismissed on every success, even when the response is not of the
			// expected type.
			dismissLoadingDialog();
		}

		@Override
		public void onFailure(String url, Throwable error, int stateCode, String message) {
			if (!StringUtil.isEmpty(message)) {
				ToastUtil.showToast(message);
			} else {
				ToastUtil.showToast("加载失败");
			}
			dismissLoadingDialog();
		}

		@Override
		public void onResponeStart(String url) {
			// pageNum changes only when a response arrives, so this check sees the page of the
			// last response, not the page just requested.
			if(pageNum == 1) {
				showLoadingDialog("正在加载中...");
			}
		}

		@Override
		public void onLoading(String url, long total, long current) {
			
		}
	};

	/**
	 * @description 初始化视图
	 */
	private void initView() {

		listView = (PullRefreshListView) findViewById(R.id.list_view);
		// Pull-to-refresh is off, so pulls never drive onRefresh. Load-more starts off and is
		// turned on by a response whose total is larger than the rows shown.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				UmsAgent.onEvent(mContext, "listItemClick");
				if (adapterView.getAdapter() != null) {
					SeeMe seeMe = (SeeMe) adapterView.getAdapter().getItem(position);
					if(seeMe != null) {
						Intent intent = new Intent(VisitorMeActivity.this,MemberSpaceActivity.class);
						// The visitor's user record, its row position and the last tracked page go
						// to the member space screen.
						intent.putExtra("userBase", seeMe.getUserBase());
						intent.putExtra("position", position);
						intent.putExtra("from", UmsAgent.getLastPage());
						startActivity(intent);
					}
				}
			}
		});
		emptyView = (TextView) findViewById(R.id.empty);
	}

	@Override
	protected boolean canShowHeadMenu() {
		// The head menu is hidden only when the cached state equals 1.
		return ImageCacheManager.getInstance().getHeadMenuState() != 1;
	}

	/**
	 * @description 初始化数据
	 */
	private void initData() {
		// Created here, after the first request has already been sent; rows from each response are
		// appended to this list.
		adapterList = new ArrayList();
		
		if(adapter == null){
			adapter = new VisitorMeAdapter(this);
		}
		
		listView.setAdapter(adapter);
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		ActivityCallbackManager.getInstance().unregister(this);
	}

	/**
	 * Finds the first visitor whose user id matches the event, copies the event's say-hello flag
	 * onto that user and sets its isSayHello to 1. The list is redrawn even when no row matches.
	 */
	public void onEventMainThread(SayHelloEvent event) {
		if(adapter != null && adapterList != null){
			String userId = event.getUserId();
			for (int i = 0; i < adapterList.size(); i++) {
				if(adapterList.get(i).getUserBase().getId().equals(userId)) {
					adapterList.get(i).getUserBase().setSayHello(event.isSayHello());
					adapterList.get(i).setIsSayHello(1);
					break;
				}
			}
			adapter.setData(adapterList);
			adapter.notifyDataSetChanged();
		}
	}

	private void initActionBarView() {
		ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(
				R.id.action_bar_fragment);
		actionBarFragment.setRightButtonVisibility(View.GONE);
		actionBarFragment.setTitle(getText(R.string.str_vist_me_title).toString());
		actionBarFragment.setLeftButton(R.drawable.btn_back_selector, new ActionBarFragment.ClickListener() {

			@Override
			public void onClick(View v) {
				UmsAgent.onEvent(mContext, "btnBack");
				VisitorMeActivity.this.finish();
			}
		});
	}

	/**
	 * Does nothing; pull-to-refresh is switched off in initView.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		loadMoreData();
	}

	private void loadMoreData() {
		// Requests the page after the last one received, using the server's page size.
		GetSeeMeListRequest request = new GetSeeMeListRequest(pageNum+1,pageSize);
		HttpClient.getInstance().send(request, GetSeeMeListResponse.class, httpRespone);
	}

}
