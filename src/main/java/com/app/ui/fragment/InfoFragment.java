/*
 * Base for the profile-editing pages hosted by CompleteInfoActivity. onCreateView puts the
 * subclass's content under a shared description, takes the user and save widget from the activity,
 * and wires this page's save slot to upload(false). Edits collect in one UploadMyInfoRequest made
 * lazily by create() and kept until a subclass clears it; upload sends it with this fragment as
 * listener. A network callback that arrives off the main looper is passed through the fragment's
 * Handler before the responeStart, success or failure hook runs.
 */
package com.app.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.R;
import com.app.http.HttpClient;
import com.app.model.User;
import com.app.model.request.UploadMyInfoRequest;
import com.app.model.response.UploadMyInfoResponse;
import com.app.ui.activity.CompleteInfoActivity;
import com.app.util.ActivityCallbackManager;
import com.app.util.ToastUtil;
import com.app.widget.viewflow.ItemSaveWidget;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.BaseActivity;
import com.yy.ui.fragment.MyFragment;
import com.yy.util.http.ResponseListener;
import com.yy.util.text.StringUtil;

public abstract class InfoFragment extends MyFragment implements ResponseListener {

	/**
	 * Message codes for the handler; they share names with the callback methods but are separate
	 * int constants.
	 */
	public static final int onResponeStart = 0;
	public static final int onSuccess = 1;
	public static final int onFailure = -2;
	protected LinearLayout container;
	protected ItemSaveWidget saveWidget;
	private TextView tv_desc;
	protected View rootView;
	/**
	 * Pending request; null means nothing has been edited since the page was built or since a
	 * subclass last cleared it.
	 */
	protected UploadMyInfoRequest uploadInfo;
	protected User user;
	/**
	 * Copied from the activity in onCreateView, before subclasses read it in initView.
	 */
	protected boolean init;
	protected boolean finishActivity=false;

	/**
	 * Returns the same request until uploadInfo is reset, so edits on one page add up: setting
	 * hobbies and then dispositions sends both in one upload.
	 */
	protected UploadMyInfoRequest create() {
		if (uploadInfo == null)
			uploadInfo = new UploadMyInfoRequest(UmsAgent.getLastPage());
		return uploadInfo;
	}

	/**
	 * Pushes this page's user to the activity, posts an empty String array to
	 * ActivityCallbackManager listeners, then lets the subclass refresh its save state.
	 */
	protected void change() {
		CompleteInfoActivity ac = (CompleteInfoActivity) getActivity();
		ac.user = user;
		ActivityCallbackManager.getInstance().post(new String[0]);
		checkState();
	}

	protected void checkState() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root is inflated once and reused; it is detached from a former parent first, since a
		// view with a parent cannot be added again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.info_base_layout, container, false);
		}
		ViewGroup vg = (ViewGroup) rootView.getParent();
		if (vg != null)
			vg.removeView(rootView);
		CompleteInfoActivity ac = (CompleteInfoActivity) getActivity();
		user = ac.user;
		tv_desc = (TextView) rootView.findViewById(R.id.tv_desc);
		tv_desc.setText(getDesc());
		container = (LinearLayout) rootView.findViewById(R.id.container);
		View view = createContentView();
		saveWidget = ac.itemSaveWidget;
		init = ac.init;
		// Because save taps pass false, they never set finishActivity.
		saveWidget.setOnSaveClickListener(getCurrentIndex(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				upload(false);
			}
		});
		// A kept root still holds the content view added the last time.
		container.removeAllViews();
		if(view!=null)
			container.addView(view);
		// Runs last, so user, init, saveWidget and the content view are all in place for the
		// subclass.
		initView();
		return rootView;
	}

	protected String getDesc() {
		return "";
	}

	protected void initView() {

	}

	public boolean hasChanged() {
		return uploadInfo != null;
	}

	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case onResponeStart:
				responeStart();
				break;
			case onSuccess:
				success(msg.obj);
				break;
			case onFailure:
				String str = (String) msg.obj;
				failure(str);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows the given message, or a default text when it is empty, and closes the loading dialog;
	 * does nothing once the fragment is detached.
	 */
	protected void failure(String strMsg) {
		if(getActivity()!=null){
			if (!StringUtil.isEmpty(strMsg))
				ToastUtil.showToast(strMsg);
			else{
				ToastUtil.showToast("修改资料失败");
			}
				
			((BaseActivity) getActivity()).dismissLoadingDialog();
		}
		
	}

	private void onFailure(String strMsg) {
		// On the main looper the hook runs at once; from any other thread the message goes through
		// handler.
		if (Looper.getMainLooper() != Looper.myLooper()) {
			Message msg = handler.obtainMessage(onFailure, strMsg);
			handler.sendMessage(msg);
		} else {
			failure(strMsg);
		}
	}

	private void onSuccess(Object obj) {
		if (Looper.getMainLooper() != Looper.myLooper()) {
			Message msg = handler.obtainMessage(onSuccess, obj);
			handler.sendMessage(msg);
		} else {
			success(obj);
		}
	}

	protected void success(Object obj) {

	}

	public void setState(boolean enable, int i) {
		saveWidget.setSaveEnabled(enable, i);
	}

	private void onResponeStart() {
		if (Looper.getMainLooper() != Looper.myLooper()) {
			handler.sendEmptyMessage(onResponeStart);
		} else {
			responeStart();
		}
	}

	private void responeStart() {
		// Disables this page's save slot while the request runs and shows the loading dialog.
		if(getActivity()!=null){
			setState(false, getCurrentIndex());
			((BaseActivity) getActivity()).showLoadingDialog("正在修改资料");
		}
		
	}

	public int getCurrentIndex() {
		return 0;
	}

	protected abstract View createContentView();

	/**
	 * 当前Fragment对用户可见状态改变监听器
	 */
	@Override
	protected void onVisible(boolean currentUserVisible) {

	}

	/**
	 * 启动响应
	 */
	@Override
	public void onResponeStart(String key) {
		onResponeStart();
	}

	@Override
	public void onLoading(String key, long count, long current) {
	}

	/**
	 * 响应成功
	 */
	@Override
	public void onSuccess(String key, Object obj) {
		onSuccess(obj);
	}

	/**
	 * 响应失败
	 */
	@Override
	public void onFailure(String key, Throwable error, int errorNo, String strMsg) {
		onFailure(strMsg);
	}

	/**
	 * Stores b in finishActivity for success to read, logs the save event, and sends the pending
	 * request; with no edits it only shows a toast.
	 */
	public void upload(boolean b) {
		if(getActivity()!=null){
			finishActivity=b;
			UmsAgent.onEvent(getActivity(), "sureSaveClick");
			if (uploadInfo != null) {
				HttpClient.getInstance().send(uploadInfo, UploadMyInfoResponse.class, this);
			} else {
				ToastUtil.showToast("没有编辑任何资料");
			}
		}
		
	}

	protected String message() {
		// When CompleteInfoActivity.arrive80() returns true, the text asks the user to keep
		// filling in the profile; otherwise the plain success text is used.
		if (getActivity() instanceof CompleteInfoActivity && ((CompleteInfoActivity) getActivity()).arrive80())
			return "资料度不足80%，请继续完善";
		else
			return "修改资料成功";

	}

}
