/*
 * Switches a content frame between an image tab (YuanFenNewUiTabFragment) and a video tab
 * (VideoModuleFragment) from a top tab bar. It hides the shown fragment and adds or shows the
 * other, with mContent tracking the one shown. It also decides whether a sign icon appears: config
 * flags start an /pay/isHaveAgency request, signed users may then get an /pay/isHaveService
 * request, and the replies pick the icon image and the page its click opens. The check runs from
 * initView and again in onResume when the application refresh flag is 1.
 */
package com.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.http.HttpClient;
import com.app.model.OtherCfg;
import com.app.model.response.GetConfigInfoResponse;
import com.app.model.response.IsHaveAgencyResponse;
import com.app.model.response.IsHaveServiceResponse;
import com.app.ui.activity.HomeActivity;
import com.yy.ui.fragment.MyFragment;
import com.yy.util.http.ResponseListener;
import com.wbtech.ums.UmsAgent;

public class YuanfenFragment extends MyFragment implements OnClickListener, ResponseListener {
	/**
	 * Inflated once and returned again on later onCreateView calls.
	 */
	private View rootView;
	private TextView tv_yuanfen_image, tv_yuanfen_video;
	/**
	 * Created the first time its tab is needed and then reused.
	 */
	private YuanFenNewUiTabFragment fragmentYuanfen;
	private VideoModuleFragment fragmentVideo;

	// 当前显示的fragment
	private Fragment mContent;
	/**
	 * Set in initView from getFragmentManager(), the manager this fragment belongs to rather than
	 * its child manager; all tab transactions go through it.
	 */
	private FragmentManager mFragmentManager;
	/**
	 * Set in onCreate by a cast, so the host must be a HomeActivity; used for the web view dialogs
	 * and analytics.
	 */
	private HomeActivity mContext;
	// 顶部标签栏
	private LinearLayout actionBar;
	// 缘分tab上显示的那个小签到图标
	private ImageView imSignIcon;
	// 是否显示语音豆无忧领取入口，0：无，1，有
	private int isLotSign;
	// 是否显示话费兑换入口
	private int isLotTelephoneBill;
	// 为1时话费入口打开getNofeeMessage页面，否则打开getPayGuide页面
	private int isLotEntrance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ClassCastException is thrown here if the activity is not a HomeActivity.
		mContext = (HomeActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			if (rootView == null) {
				rootView = inflater.inflate(R.layout.yuanfen_fragment_layout, container, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			rootView = inflater.inflate(R.layout.yuanfen_fragment_layout, container, false);
		}
		// Detaches a kept root from its previous container, since Android will not add a view that
		// still has a parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		initView(rootView);
		return rootView;
	}

	/** 是否对Fragment状态进行保存 */
	@Override
	public boolean isSaveState() {
		return false;
	}

	@Override
	protected void onVisible(boolean visible) {
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs the icon check again, then resets the flag to 0 so later resumes skip it until the
		// flag is 1 again.
		if (YYApplication.getInstance().getRefreshSignIconFlag() == 1) {
			showVoiceBeanPay();
			YYApplication.getInstance().setRefreshSignIconFlag(0);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void initView(View view) {
		actionBar = (LinearLayout) view.findViewById(R.id.ll_yuanfen_top_tab);
		// 按配置隐藏顶部标签栏
		if (YYApplication.getInstance().getHideYuanfenTopTab() == 1) {
			actionBar.setVisibility(View.GONE);
		}
		tv_yuanfen_image = (TextView) view.findViewById(R.id.tv_yuanfen_image);
		tv_yuanfen_video = (TextView) view.findViewById(R.id.tv_yuanfen_video);
		tv_yuanfen_image.setOnClickListener(this);
		tv_yuanfen_video.setOnClickListener(this);

		// 初始化默认显示
		// Only while the image tab is not added: a view made again over the kept root keeps the tab
		// that was shown.
		mFragmentManager = getFragmentManager();
		if (fragmentYuanfen == null || !fragmentYuanfen.isAdded()) {
			topTitleState(1);
			FragmentTransaction transaction = mFragmentManager.beginTransaction();
			if (fragmentYuanfen == null) {
				fragmentYuanfen = new YuanFenNewUiTabFragment();
			}
			// commit is asynchronous, but mContent is set at once so the next switchFragment hides
			// this tab.
			transaction.add(R.id.frame_yuanfen_content, fragmentYuanfen).commit();
			mContent = fragmentYuanfen;
		}

		imSignIcon = (ImageView) view.findViewById(R.id.im_yuanfen_sign_icon);
		// 根据配置显示语音豆无忧领取入口
		showVoiceBeanPay();
	}
	
	/**
	 * 根据后台控制信息显示语音豆无忧领取入口
	 */
	private void showVoiceBeanPay () {
		// With no config or no OtherCfg nothing changes, and the icon keeps its current state.
		GetConfigInfoResponse cfg = YYApplication.getInstance().getConfigInfoResponse();
		if (cfg != null) {
			OtherCfg otherCfg = cfg.getOtherCfg();
			if (otherCfg != null) {
				isLotSign = otherCfg.getIsLotSign();
				isLotTelephoneBill = otherCfg.getIsLotTelephoneBill();
				isLotEntrance = otherCfg.getIsLotEntrance();
				// Example: isLotSign 0 and isLotTelephoneBill 1 still sends the agency request;
				// both 0 hides the icon with no request.
				if (isLotSign == 1 || isLotTelephoneBill == 1) {
					HttpClient.getInstance().isHaveAgency(IsHaveAgencyResponse.class, this);
				}else {
					imSignIcon.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (R.id.tv_yuanfen_image == viewId) {
			topTitleState(1);
			if (fragmentYuanfen == null) {
				fragmentYuanfen = new YuanFenNewUiTabFragment();
			}
			switchFragment(fragmentYuanfen);
		} else if (viewId == R.id.tv_yuanfen_video) {
			// Only the video tab logs a click event.
			UmsAgent.onEvent(mContext, "short_title_click");
			topTitleState(2);
			if (fragmentVideo == null) {
				fragmentVideo = new VideoModuleFragment();
			}
			switchFragment(fragmentVideo);
		}
	}

	/**
	 * 切换fragment
	 */
	public void switchFragment(Fragment target) {
		// Tapping the tab already shown does nothing. A target not yet added is added to the
		// frame; one added earlier is only shown.
		if (mContent != target) {
			FragmentTransaction transaction = mFragmentManager.beginTransaction();
			if (!target.isAdded()) {
				// The current fragment is hidden in the same transaction, so only one tab is
				// visible after commit.
				transaction.hide(mContent).add(R.id.frame_yuanfen_content, target).commit();
			} else {
				transaction.hide(mContent).show(target).commit();
			}
			mContent = target;
		}
	}

	/**
	 * 1 highlights the image tab, 2 the video tab, and any other value behaves like 1.
	 */
	private void topTitleState(int tabIndex) {
		if (tabIndex == 1) {
			tv_yuanfen_image.setTextColor(getResources().getColor(R.color.color_f25e3d));
			tv_yuanfen_video.setTextColor(getResources().getColor(R.color.color_999999));
		} else if (tabIndex == 2) {
			tv_yuanfen_image.setTextColor(getResources().getColor(R.color.color_999999));
			tv_yuanfen_video.setTextColor(getResources().getColor(R.color.color_f25e3d));
		} else {
			tv_yuanfen_image.setTextColor(getResources().getColor(R.color.color_f25e3d));
			tv_yuanfen_video.setTextColor(getResources().getColor(R.color.color_999999));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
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
		// Uses the flags stored by the last showVoiceBeanPay. Example: signed with
		// isLotTelephoneBill 1 asks isHaveService; unsigned with isLotSign 1 shows the unsigned
		// icon; the other cases hide the icon.
		if ("/pay/isHaveAgency".equals(path)) {
			if (obj instanceof IsHaveAgencyResponse) {
				// 0：非签约，1：已签约
				int isSign = ((IsHaveAgencyResponse) obj).getStatus();
				if (isSign == 1) {
					// 如果已签约用户isLotTelephoneBill等于1才显示话费入口
					if (isLotTelephoneBill == 1) {
						HttpClient.getInstance().isHaveService(IsHaveServiceResponse.class, this);
					}else {
						imSignIcon.setVisibility(View.GONE);
					}
				}else {
					// 非签约用户isLotSign等于1才显示免费领取语音豆入口
					if (isLotSign == 1) {
						showUnsignedIcon();
					}else {
						imSignIcon.setVisibility(View.GONE);
					}
				}
			}
		} else if ("/pay/isHaveService".equals(path)) {
			if (obj instanceof IsHaveServiceResponse) {
				// '0'：无套餐，1：有套餐
				int isHaveService = ((IsHaveServiceResponse) obj).getStatus();
				// A user with a package sees no icon; any other status shows the signed icon.
				if (isHaveService == 1) {
					imSignIcon.setVisibility(View.GONE);
				} else {
					showSignedUnpaidIcon();
				}
			}
		}
	}

	/**
	 * Failures are ignored, so the icon keeps whatever state it had.
	 */
	@Override
	public void onFailure(String path, Throwable error, int code, String msg) {

	}

	/**
	 * 显示未签约用户语音豆无忧领取入口
	 */
	private void showUnsignedIcon() {
		// Each call sets the image and replaces the click listener, so the latest response decides
		// what a tap does.
		imSignIcon.setBackgroundResource(R.drawable.yuanfen_unsign_icon);
		imSignIcon.setVisibility(View.VISIBLE);
		imSignIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击统计
				UmsAgent.onEvent(getActivity(), "ubt_yuanfen_package_icon");

				// 打开webview弹窗
				mContext.showWebViewDialogActivity2("/pay/getPaySigningPop.gy", "语音豆复购", "webview_flag_yuanfen");
			}
		});
	}

	/**
	 * 显示已签约未领取语音豆无忧领取入口
	 */
	private void showSignedUnpaidIcon() {
		imSignIcon.setBackgroundResource(R.drawable.yuanfen_sign_icon);
		imSignIcon.setVisibility(View.VISIBLE);
		imSignIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isLotEntrance is read at click time; both branches log the same event and differ
				// only in the page opened.
				if (isLotEntrance == 1) {
					// 话费入口点击统计
					UmsAgent.onEvent(getActivity(), "ubt_phone_fee_icon");

					// 打开webview弹窗
					mContext.showWebViewDialogActivity2("/pay/getNofeeMessage.gy", "语音豆复购", "webview_flag_yuanfen");
				}else {
					// 话费入口点击统计
					UmsAgent.onEvent(getActivity(), "ubt_phone_fee_icon");

					// 打开webview弹窗
					mContext.showWebViewDialogActivity2("/pay/getPayGuide.gy", "语音豆复购", "webview_flag_yuanfen");
				}
			}
		});
	}
}
