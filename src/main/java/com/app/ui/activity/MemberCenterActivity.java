/*
 * Builds a member-center screen from the current user and the app's cached member-center config.
 * It shows a title with the sum of bean and video-diamond counts, rows for paid services with
 * their validity text, and two optional advert slots filled from Advert objects in the launching
 * Intent. onCreate runs initData once, and initData wires the rows to this activity's onClick.
 * onClick logs an analytics event and opens the matching purchase URL from the config's PayUrlCfg
 * in a web view. Row visibility is decided only while initData runs, from the config flags, the
 * user's gender value and the user's insurance flag.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.model.Advert;
import com.app.model.MemberCenterCfg;
import com.app.model.PayUrlCfg;
import com.app.model.User;
import com.app.model.response.GetConfigInfoResponse;
import com.app.ui.YYBaseActivity;
import com.app.widget.viewflow.MemberCenterMiguLayout;
import com.app.widget.viewflow.MemberCenterSpSpecialLayout;
import com.floaticon.PageStatistics;
import com.sp.activity.MiGuMemberActivity;
import com.sp.core.PreferenceStore;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.text.StringUtil;

public class MemberCenterActivity extends YYBaseActivity implements View.OnClickListener{
	/**
	 * Set to this in onCreate and used as the context for UmsAgent events, including inside the
	 * action bar's back-button listener.
	 */
	private YYBaseActivity mContext;
	
	private User user;
	private ActionBarFragment actionBarFragment;//自定义的actionBar
	
	/**
	 * Holds the Advert read from the "advCenterMigu" Intent extra in initData; it is null when the
	 * extra is absent, and then its slot is hidden.
	 */
	private Advert advCenterMigu;// 个人中心MIGU会员
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.member_center_layout);
		
		initData();
		
		//统计
		PageStatistics.start(this);
		
	}

	/**
	 * 初始化数据及数据的显示
	 * */
	private void initData() {
		// The action bar is set up before the user check, so the back button works even when
		// initData returns early with no current user.
		initActionBarView();
		
		user = YYApplication.getInstance().getCurrentUser();
		// With no current user, every row keeps its layout-default visibility and text, and no row
		// gets a click listener.
		if (user == null) {
			return;
		}
		int beanNumber = user.getBeanCurrencyCount();
		int videoDiamonCount = user.getVideoDiamondCount();
		
		//默认值
		String vip_time = "";
		// These defaults apply when memberCenterCfg is null: empty validity strings skip the
		// validity text, and the 0 flags hide the message-helper and welfare rows.
		String month_time = "";
		String msgHelper = "";
		int isMsgHelper = 0;
		int isWelfare = 0;
		String isInsuranceIntroduction = "";//爱无忧提示语，由后台控制
		String beanMsg = "";
		MemberCenterCfg memberCenterCfg = YYApplication.getInstance()
				.getConfigInfoResponse().getMemberCenterCfg();
		if(memberCenterCfg != null){
			month_time = memberCenterCfg.getMonthlyValidTime();
			vip_time = memberCenterCfg.getVipValidTime();
			msgHelper = memberCenterCfg.getMsgHelperValidTime();
			isMsgHelper = memberCenterCfg.getIsShowMsgHelper();
			isWelfare = memberCenterCfg.getIsShowWelfare();
			isInsuranceIntroduction = memberCenterCfg.getInsuranceMsg();
			beanMsg = memberCenterCfg.getBeanMsg();
		}
		
		//标题显示豆币和钻石总和
		int total = beanNumber + videoDiamonCount;
		// getColor returns an ARGB int; turning it into a String and parsing it back with
		// Integer.parseInt yields the same int, including the negative values of opaque colors.
		String price = getResources().getColor(R.color.color_5dbe6d)+"";
		String str_price = String.format(getResources().getString(R.string.str_member_center_bean_title), total+"");
		TextView tv_bean_number = (TextView) findViewById(R.id.member_center_bean_title);
		// Colors from index 2 up to but not including the last character; for a 10-character title
		// that is indices 2 through 8. The formatted title needs at least 3 characters, or the
		// span range is invalid.
		setTextSpannable(tv_bean_number, str_price, Integer.parseInt(price), 2, str_price.length()-1);
		
		//米果
		RelativeLayout mgLayout = (RelativeLayout) findViewById(R.id.member_center_migu_layout);
		// The row is shown only when the string from PreferenceStore is non-empty, but the click
		// listener is attached either way.
		String migID = PreferenceStore.getInstance().getStoredString();
		if(StringUtil.isEmpty(migID)){
			mgLayout.setVisibility(View.GONE);
		}else{
			mgLayout.setVisibility(View.VISIBLE);
		}
		mgLayout.setOnClickListener(this);
		//豆币
		RelativeLayout btnBeanLayout = (RelativeLayout) findViewById(R.id.member_center_bean_layout);
		TextView tv_bean_explain = (TextView) btnBeanLayout.findViewById(R.id.member_center_bean_explain);
		// A gender value of 1 hides only the explanation text; the bean row itself stays visible
		// and clickable.
		if(user.getGender() == 1){
			tv_bean_explain.setVisibility(View.GONE);
		}
		tv_bean_explain.setText(beanMsg);
		btnBeanLayout.setOnClickListener(this);
		//写信包月控制
		if(month_time != null && !"".equals(month_time.trim())){
			TextView monthTV = (TextView) findViewById(R.id.member_write_letters_explain);
			str_price = "服务有效期：";
			setServiceExplainText(monthTV, str_price + month_time);
		}
		RelativeLayout btnMonthLayout = (RelativeLayout) findViewById(R.id.member_write_letters_layout);
		if(user.getGender() == 1){
			btnMonthLayout.setVisibility(View.GONE);
		}
		btnMonthLayout.setOnClickListener(this);
		
		//vip
		RelativeLayout btnVipLayout = (RelativeLayout) findViewById(R.id.member_center_vip_layout);
		btnVipLayout.setOnClickListener(this);
		// For gender value 1, only the divider line is hidden; the VIP row stays visible and
		// clickable.
		if(user.getGender() == 1){
			findViewById(R.id.member_vip_line).setVisibility(View.GONE);
		}
		//vip时间控制
		if(vip_time != null && !"".equals(vip_time.trim())){
			TextView vipTV = (TextView) findViewById(R.id.member_center_vip_explain);
			str_price = "服务有效期：";
			setServiceExplainText(vipTV, str_price +vip_time);
		}
		
		//收信宝
		if(isMsgHelper == 0){//是否显示收信宝
			// Either a 0 config flag or gender value 1 hides this row. Both checks only ever set
			// GONE, so neither one can show the row again once the other has hidden it.
			findViewById(R.id.member_center_receive_letters_layout).setVisibility(View.GONE);
		}
		RelativeLayout btnAutoReceivedLayout = (RelativeLayout) findViewById(R.id.member_center_receive_letters_layout);
		if(user.getGender() == 1){
			btnAutoReceivedLayout.setVisibility(View.GONE);
		}
		// Unlike the monthly and VIP checks, this value is not trimmed, so a whitespace-only value
		// still produces validity text.
		if(msgHelper != null && !"".equals(msgHelper)){
			TextView autoTV = (TextView) findViewById(R.id.member_center_recieve_letter_explain);
			str_price = "服务有效期：";
			setServiceExplainText(autoTV, str_price + msgHelper);
		}
		btnAutoReceivedLayout.setOnClickListener(this);
		
		//福利
		if(isWelfare == 0){
			// The welfare row follows the same two hiding rules as the message-helper row above.
			findViewById(R.id.member_center_welfare_layout).setVisibility(View.GONE);
		}
		RelativeLayout btnWlefareLayout = (RelativeLayout) findViewById(R.id.member_center_welfare_layout);
		if(user.getGender() == 1){
			btnWlefareLayout.setVisibility(View.GONE);
		}
		btnWlefareLayout.setOnClickListener(this);
		
		//爱无忧
		RelativeLayout insuranceLayout = (RelativeLayout) findViewById(R.id.member_center_insurance_layout);
		// A 0 insurance flag on the user hides the row. Otherwise a non-empty config message is
		// parsed by Html.fromHtml, so any markup in it renders as styled text.
		if(user.getIsShowLoveInsurance() == 0){
			insuranceLayout.setVisibility(View.GONE);
		}else if(!StringUtil.isEmpty(isInsuranceIntroduction)){
			TextView insuranceTV = (TextView) findViewById(R.id.member_center_insurance_explain);
			insuranceTV.setText(Html.fromHtml(isInsuranceIntroduction));
		}
		insuranceLayout.setOnClickListener(this);
		
		//Migu会员广告位
		MemberCenterMiguLayout miguAdLayout = (MemberCenterMiguLayout) findViewById(R.id.member_center_migu);
		// Each advert slot depends on a Serializable extra in the launching Intent; a missing
		// extra leaves its slot GONE and without a click handler.
		advCenterMigu = (Advert) getIntent().getSerializableExtra("advCenterMigu");
		if (advCenterMigu != null) {
			miguAdLayout.setVisibility(View.VISIBLE);
			miguAdLayout.setAdvert(advCenterMigu);
			// 点击事件
			miguAdLayout.setMiguOnClickListener(new MemberCenterMiguLayout.OnMiguClickListener() {
				@Override
				public void onClick(Advert adv) {
					Advert.Tool.execAdvert(adv, MemberCenterActivity.this);
				}
			});
		}else{
			miguAdLayout.setVisibility(View.GONE);
		}
		
		// 贵族特权广告位
		MemberCenterSpSpecialLayout spSpecialLayout = (MemberCenterSpSpecialLayout) findViewById(R.id.member_center_sp_special);
		Advert advSpecialDisplay = (Advert) getIntent().getSerializableExtra("advSpecialDisplay");
		if (advSpecialDisplay != null) {
			spSpecialLayout.setVisibility(View.VISIBLE);
			spSpecialLayout.setAdvert(advSpecialDisplay);
			// 点击事件
			spSpecialLayout.setMiguOnClickListener(new MemberCenterSpSpecialLayout.OnSpecialClickListener() {
				@Override
				public void onClick(Advert adv) {
					Advert.Tool.execAdvert(adv, MemberCenterActivity.this);
				}
			});
		}else {
			spSpecialLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置价格的显示
	 * @param tv:要改变的TextView
	 * @param str:要显示的内容
	 * @param color:要设置的新的颜色
	 * @param one_index:要改变的开始位置
	 * @param two_index:要改变的结束位置
	 */
	private void setTextSpannable(TextView tv, String str, int color, int one_index, int two_index) {
		SpannableStringBuilder style=new SpannableStringBuilder(str);
		// SPAN_EXCLUSIVE_INCLUSIVE makes text inserted later at the span's end take the color,
		// while text inserted at its start does not. Callers must keep 0 <= one_index <= two_index
		// <= str.length().
		style.setSpan(new ForegroundColorSpan(color), one_index,two_index,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv.setText(style);
	}
	
	/**设置自定义的ActionBar*/
	private void initActionBarView() {
		// The fragment is found by id in the inflated layout, so this must run after
		// setContentView.
		actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.member_center_action_bar_fragment);
		actionBarFragment.setTitle(getResources().getString(R.string.str_member_center_lic));
		actionBarFragment.setLeftButton(R.drawable.btn_back_selector, new ActionBarFragment.ClickListener() {
					@Override
					public void onClick(View v) {
						UmsAgent.onEvent(mContext, "btnBack");
						finish();
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		// Each branch logs its own UmsAgent event first. It then opens the matching purchase URL
		// with a fixed page title, but only when both the config response and its PayUrlCfg exist;
		// if either is null, the tap only records the event.
		int viewID = v.getId();
		if(viewID == R.id.member_center_migu_layout){//米果
			UmsAgent.onEvent(mContext,"miguClick");
			// The MiGu row opens MiGuMemberActivity directly instead of a purchase web page.
			Intent intent = new Intent(this, MiGuMemberActivity.class);
			startActivity(intent);
		}else if(viewID == R.id.member_center_bean_layout){//豆币
			UmsAgent.onEvent(mContext,"doubiRechargeClick");
			GetConfigInfoResponse response = YYApplication.getInstance().getConfigInfoResponse();
			if(response != null){
				PayUrlCfg payUrlCfg = response.getPayUrlCfg();
				if(payUrlCfg != null){
					showWebViewActivity(payUrlCfg.getBuyBeanUrl(), "购买豆币");
				}
			}
		}else if(viewID == R.id.member_write_letters_layout){//写信包月
			UmsAgent.onEvent(mContext,"writeLettersRechargeClick");
			GetConfigInfoResponse response = YYApplication.getInstance().getConfigInfoResponse();
			if(response != null){
				PayUrlCfg payUrlCfg = response.getPayUrlCfg();
				if(payUrlCfg != null){
					showWebViewActivity(payUrlCfg.getBuyMonthlyUrl(), "写信包月");
				}
			}
		}else if(viewID == R.id.member_center_vip_layout){//vip
			UmsAgent.onEvent(mContext,"vipRechargeClick");
			GetConfigInfoResponse response = YYApplication.getInstance().getConfigInfoResponse();
			if(response != null){
				PayUrlCfg payUrlCfg = response.getPayUrlCfg();
				if(payUrlCfg != null){
					showWebViewActivity(payUrlCfg.getBuyVipUrl(), "购买vip会员");
				}
			}
		}else if(viewID == R.id.member_center_receive_letters_layout){//收信宝
			UmsAgent.onEvent(mContext,"receiveLettersRechargeClick");
			GetConfigInfoResponse response = YYApplication.getInstance().getConfigInfoResponse();
			if(response != null){
				PayUrlCfg payUrlCfg = response.getPayUrlCfg();
				if(payUrlCfg != null){
					showWebViewActivity(payUrlCfg.getBuyMsgHelp(), "购买收信宝");
				}
			}
		}else if(viewID == R.id.member_center_welfare_layout){//福利
			UmsAgent.onEvent(mContext,"welfareRechargeClick");
			GetConfigInfoResponse response = YYApplication.getInstance().getConfigInfoResponse();
			if(response != null){
				PayUrlCfg payUrlCfg = response.getPayUrlCfg();
				if(payUrlCfg != null){
					showWebViewActivity(payUrlCfg.getBuyWelfare(), "福利");
				}
			}
		}else if(viewID == R.id.member_center_insurance_layout){//恋爱无忧险
			UmsAgent.onEvent(mContext,"insuranceRechargeClick");
			GetConfigInfoResponse response = YYApplication.getInstance().getConfigInfoResponse();
			if(response != null){
				PayUrlCfg payUrlCfg = response.getPayUrlCfg();
				if(payUrlCfg != null){
					showWebViewActivity(payUrlCfg.getBuyInsuranceUrl(), "恋爱无忧险");
				}
			}
		}
	}
	
	/**
	 * 设置有效期的显示
	 * @param textView:要改变的textView
	 * @param str:要显示的内容
	 * */
	private void setServiceExplainText(TextView textView, String str){
		int color = getResources().getColor(R.color.color_f58773);
		// 6 is the length of the prefix 服务有效期： that every caller prepends, so only the value after
		// it is colored. For example, 服务有效期：30天 has 9 characters, and the span covers indices 6 to
		// 9, which is the 30天 part.
		int start = 6;
		int end = str.length();
		setTextSpannable(textView, str, color, start, end);
	}
	
	//统计
	@Override
    public void onResume() {
    	super.onResume();
    	// Reports this page under the key p7t each time the screen resumes, while
    	// PageStatistics.start in onCreate runs once per creation.
    	PageStatistics.pageResume(this, "p7t");
    }
	
}
