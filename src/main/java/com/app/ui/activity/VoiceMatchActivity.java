/*
 * Shows how many voice matches remain today and starts a match on tap. The remaining count is
 * fetched from the server in onCreate and again in every onStart. This activity is the listener
 * for both the count request and the match request, and onSuccess and onFailure tell them apart by
 * URL. A match that returns a user opens PhoneMatchNewActivity with that user and its pay flag. A
 * count of zero blocks the request with a toast.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.R;
import com.app.http.HttpClient;
import com.app.model.UserBase;
import com.app.model.request.GetSpeedMatchTimesRequest;
import com.app.model.response.GetSpeedMatchTimesResponse;
import com.app.model.response.SeekFateResponse2;
import com.app.ui.YYBaseActivity;
import com.app.util.ToastUtil;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.http.ResponseListener;

/**
 * @description 声线速配功能界面
 */
public class VoiceMatchActivity extends YYBaseActivity implements ResponseListener {

	private ActionBarFragment actionBarFragment;
	/**
	 * 开始匹配提交
	 */
	private RelativeLayout btnStartMatch;
	/**
	 * 今日剩余次数
	 */
	private TextView tvTodayRest;
	/**
	 * Starts at 0, so taps made before the count arrives get the used-up toast. Set again from
	 * each count response.
	 */
	private int restTimes = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_match_activity_layout);
		initTitle();
		initView();
		initData();
		initEvents();
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		actionBarFragment = (ActionBarFragment) getSupportFragmentManager()
				.findFragmentById(R.id.actionbar_voice_match_activity);
		actionBarFragment.setTitle("声线速配");
		actionBarFragment.setLeftButton(R.drawable.btn_back_selector, new ActionBarFragment.ClickListener() {
			@Override
			public void onClick(View v) {
				UmsAgent.onEvent(mContext, "btnBack");
				finish();
			}
		});
	}

	private void initView() {
		btnStartMatch = (RelativeLayout) findViewById(R.id.btn_start_match);
		tvTodayRest = (TextView) findViewById(R.id.tv_today_rest);
	}

	private void initData() {
		GetSpeedMatchTimesRequest request = new GetSpeedMatchTimesRequest(490);

		HttpClient.getInstance().send(request,GetSpeedMatchTimesResponse.class,this);
	}

	private void initEvents() {
		btnStartMatch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rapid repeated taps are dropped by isFastClick.
				if(!ToastUtil.isFastClick()){
					UmsAgent.onEvent(mContext, "voice_match_start_match_btn");

					// Any nonzero count, a negative one included, sends the match request.
					if(restTimes != 0) {
						HttpClient.getInstance().seekFate(SeekFateResponse2.class,VoiceMatchActivity.this );
					} else {
						ToastUtil.showToast("今日次数已用完，试试其他匹配吧~");
					}
				}
			}
		});
	}

	@Override
	public void onLoading(String url, long total, long current) {

	}

	@Override
	public void onResponeStart(String url) {
		// A loading dialog appears only for the upload path; the count and match requests start
		// without one.
		if("/photo/uploadImg".equals(url)){
			showLoadingDialog("正在上传...");
		}
	}

	@Override
	public void onSuccess(String url, Object response) {
		// Called for every response, whether or not a dialog is showing.
		dismissLoadingDialog();
		if("/search/getSpeedMatchTimes".equals(url)){
			if(response instanceof GetSpeedMatchTimesResponse){
				if (response != null){
					GetSpeedMatchTimesResponse res = (GetSpeedMatchTimesResponse)response;
					restTimes = res.getTimes();
					tvTodayRest.setText("今日剩余" + restTimes + "次");
				}else {
					tvTodayRest.setText("网络错误，请稍后重试");
				}
			}
		} else if ("/onlineDating/seekFate".equals(url)){
			if(response instanceof SeekFateResponse2){
				if (response != null){
					SeekFateResponse2 res = (SeekFateResponse2)response;
					UserBase userBase = res.getUserView();

					int isPay = res.getIsPay();

					if(userBase != null) {
						Intent intent = new Intent(VoiceMatchActivity.this,PhoneMatchNewActivity.class);
						intent.putExtra("userBase", userBase);
						intent.putExtra("isPay",isPay);
						startActivity(intent);
					} else {
						ToastUtil.showToast("用户为空");
					}
				}else {
					tvTodayRest.setText("网络错误，请稍后重试");
				}
			}
		}
	}

	@Override
	public void onFailure(String url, Throwable error, int stateCode, String message) {
		dismissLoadingDialog();
		// A failed count request shows the error in the count label. Any other failure shows the
		// server message as a toast.
		if ("/search/getSpeedMatchTimes".equals(url)) {
			tvTodayRest.setText("网络错误，请稍后重试");
		} else {
			ToastUtil.showToast(message);
		}
	}

	/**
	 * Fetches the count again whenever the screen becomes visible, such as after returning from a
	 * match. On first launch this follows the request sent from onCreate, so two requests go out.
	 */
	@Override
	public void onStart() {
		super.onStart();
		initData();
	}
}
