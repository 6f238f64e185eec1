/*
 * Shows two tabs in one content container. The first tab's fragment appears on open and on its tab
 * tap, while the second tab first asks the server whether the user has paid. A paid reply swaps in
 * the second fragment, hides the new-people badge, posts HideNewPeopleEvent and clears a per-user
 * cached value; an unpaid reply opens the returned pay URL in WebViewActivity instead. The badge
 * starts from the "newPeople" Intent extra and is later updated by the two onEventMainThread
 * handlers, while registration with ActivityCallbackManager spans onCreate to onDestroy.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.event.HideNewPeopleEvent;
import com.app.event.ShowNewPeopleEvent;
import com.app.http.HttpClient;
import com.app.model.User;
import com.app.model.request.CheckIsPayRequest;
import com.app.model.response.CheckIsPayResponse;
import com.app.ui.YYBaseActivity;
import com.app.ui.fragment.ITurnOverWhoFragment;
import com.app.ui.fragment.WhoTurnOverMeFragment;
import com.app.util.ActivityCallbackManager;
import com.app.util.ToastUtil;
import com.app.util.cache.ImageCacheManager;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.http.ResponseListener;
import com.yy.util.text.StringUtil;

/**
 * 我的翻牌（谁翻了我的牌...我翻了谁的牌...）
 *
 */
public class MyFlipCardsActivity extends YYBaseActivity implements ResponseListener {

    /** 自定义ActionBar */
    private ActionBarFragment actionBarFragment;

    /** 我翻了谁的牌 */
    private ITurnOverWhoFragment turnOverWhoFragment;

    /**谁翻了我的牌 */
    private WhoTurnOverMeFragment turnOverMeFragment;

    /** FragmentManager */
    private FragmentManager manager;

    /** FragmentTransaction */
    private FragmentTransaction transaction;

    /** "我翻了谁的牌"布局          下方布局*/
    private LinearLayout llTab1;

    /**"谁翻了我的牌"布局 */
    private LinearLayout llTab2;

    /** 显示新增 */
    private TextView tvNewPeople;

    /** 之前页面传递过来的新加人数                  下面两个View利用View的显示和隐藏，用来显示那个页面*/
    private String newPeopleNum;
    /**
     * Indicator views under the two tabs; each show method makes one VISIBLE and the other GONE.
     * Until a tab is tapped, they keep their layout-default visibility.
     */
    private View bottomTab1, bottomTab2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_flip_cards_activity_layout);
        // Paired with the unregister call in onDestroy.
        ActivityCallbackManager.getInstance().register(this);
        // Order matters here: initView must fill the view fields before initData and initEvents
        // use them.
        initTitle();
        initView();
        initData();
        initEvents();
    }

    /**
     * 初始化头部
     */
    private void initTitle() {
        actionBarFragment =(ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.actionbar_my_flip_cards_activity);
        actionBarFragment.setTitle("我的翻牌");
        actionBarFragment.setLeftButton(R.drawable.btn_back_selector, new ActionBarFragment.ClickListener() {
            @Override
            public void onClick(View v) {
                UmsAgent.onEvent(mContext, "btnBack");
                finish();
            }
        });
    }

    /**
     * 初始化View
     */
    private void initView() {
        bottomTab1 = findViewById(R.id.v_my_flip_cards_bottom_tab1);
        bottomTab2 = findViewById(R.id.v_my_flip_cards_bottom_tab2);
        llTab1 = (LinearLayout) findViewById(R.id.ll_my_flip_cards_bottom_tab1);
        llTab2 = (LinearLayout) findViewById(R.id.ll_my_flip_cards_bottom_tab2);
        tvNewPeople = (TextView) findViewById(R.id.tv_new_people);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        newPeopleNum = getIntent().getStringExtra("newPeople");
        if (!StringUtil.isEmpty(newPeopleNum)) {
            // A non-numeric extra makes Integer.parseInt throw NumberFormatException. A value of 0
            // hides the badge, and 3, for example, shows 新增3; a null or empty extra leaves the
            // badge at its layout default.
            int newNum = Integer.parseInt(newPeopleNum);
            if (newNum == 0) {
                tvNewPeople.setVisibility(View.GONE);
            }else {
                tvNewPeople.setVisibility(View.VISIBLE);
                tvNewPeople.setText("新增" + newNum);
            }
        }

        // Each fragment is created once here, and later tab switches put these same instances back
        // into the container.
        turnOverWhoFragment = new ITurnOverWhoFragment();
        turnOverMeFragment = new WhoTurnOverMeFragment();
        manager = getSupportFragmentManager();
        // The first commit uses commit because it runs inside onCreate, before any instance state
        // has been saved.
        transaction = manager.beginTransaction();
        transaction.replace(R.id.frameLayout_content, turnOverWhoFragment);
        // 提交
        transaction.commit();
    }

    /**
     * 设置点击等响应事件
     */
    private void initEvents() {
        llTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmsAgent.onEvent(mContext, "myflip_i_turn_who_btn");// 我翻了谁的牌
                showFragment1();
            }
        });

        llTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second tab is not shown on tap; the switch happens only in onSuccess after
                // the pay check. A failed request changes nothing, since onFailure is empty.
                UmsAgent.onEvent(mContext, "myflip_who_turn_me_btn");// 谁翻了我的牌
                //判断是否付费
                HttpClient.getInstance().send(new CheckIsPayRequest(1), CheckIsPayResponse.class, MyFlipCardsActivity.this);
            }
        });
    }

    /**
     * 显示Fragment
     */
    private void showFragment1() {
        // commitAllowingStateLoss lets the switch go through even after onSaveInstanceState,
        // instead of throwing IllegalStateException; such a change may be lost if the activity is
        // later restored.
        transaction = manager.beginTransaction();
        transaction.replace(R.id.frameLayout_content, turnOverWhoFragment);
        // 提交
        transaction.commitAllowingStateLoss();
        bottomTab1.setVisibility(View.VISIBLE);
        bottomTab2.setVisibility(View.GONE);
    }

    /**
     * 显示Fragment
     */
    private void showFragment2() {
        // Called from the network callback in onSuccess, which can arrive after state is saved, so
        // it also commits with commitAllowingStateLoss.
        transaction = manager.beginTransaction();
        transaction.replace(R.id.frameLayout_content, turnOverMeFragment);
        // 提交
        transaction.commitAllowingStateLoss();
        bottomTab1.setVisibility(View.GONE);
        bottomTab2.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        newPeopleNum = null;
        ActivityCallbackManager.getInstance().unregister(this);
    }

    @Override
    public void onResponeStart(String apiName) {

    }

    @Override
    public void onLoading(String apiName, long total, long current) {

    }

    @Override
    public void onSuccess(String apiName, Object data) {
        // Only the pay-check reply is handled; other API names and response types are ignored.
        if ("/msg/checkIsPay".equals(apiName) && data instanceof CheckIsPayResponse) {
            if (data != null) {
                // 是否付过款(0:没付，1：付过)
                int isPay = ((CheckIsPayResponse) data).getIsPay();
                // 付款的url地址
                String payUrl = ((CheckIsPayResponse) data).getPayUrl();
                // An isPay of 0 means unpaid: the pay URL opens in WebViewActivity under the "url"
                // extra, or a toast reports an empty URL. Any other value is treated as paid.
                if (isPay == 0) {
                    // 跳转到付款页面
                    if (!StringUtil.isEmpty(payUrl)) {
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        intent.putExtra("url", payUrl);
                        startActivity(intent);
                    } else {
                        ToastUtil.showToast("url为空");
                    }
                } else {
                    //跳转
                    showFragment2();

                    // 清除新加人数
                    ActivityCallbackManager.getInstance().post(new HideNewPeopleEvent());
                    // The badge on this screen is hidden directly as well, without depending on
                    // delivery of the posted event.
                    tvNewPeople.setVisibility(View.GONE);// 本页面直接隐藏
                    //清除以前红点状态：这个跳转通知客户端已经看了，所以清除红点。
                    User user = YYApplication.getInstance().getCurrentUser();
                    if (user != null && !StringUtil.isEmpty(user.getId())) {
                        // Stores null under the key formed from fanpai_new_people plus the user
                        // id; this is skipped when there is no user or the id is empty.
                        ImageCacheManager.getInstance().putString("fanpai_new_people"+user.getId(), null);
                    }
                }
            }else {
                ToastUtil.showToast("网络错误，请稍后重试");
            }
        }
    }

    @Override
    public void onFailure(String apiName, Throwable error, int errorNo, String strMsg) {

    }

    /**
     * Shows the event's string as given, with none of initData's numeric parse or zero check. Any
     * non-empty value, including "0", shows the badge, and an empty value hides it.
     */
    public void onEventMainThread(ShowNewPeopleEvent event) {
        if (event != null) {
            String newPeoples = event.getNewPersons();
            if (!StringUtil.isEmpty(newPeoples)) { // 有新增
                tvNewPeople.setVisibility(View.VISIBLE);
                tvNewPeople.setText("新增" + newPeoples);
            }else {
                tvNewPeople.setVisibility(View.GONE);
            }
        }

    }

    public void onEventMainThread(HideNewPeopleEvent event) {
        if (event != null)
            tvNewPeople.setVisibility(View.GONE);
    }

}
