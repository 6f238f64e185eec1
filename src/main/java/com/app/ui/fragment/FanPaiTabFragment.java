/*
 * Shows three user cards fetched by a search request and lets the user flip a card or
 * quick-contact its user; every HTTP reply comes back to onSuccess, which branches on the request
 * path. A flip records the card in mView and the user in currentUser. The turnSign reply then
 * animates that card, schedules a refresh and may open the match screen. A quick contact records
 * contactUser, and the fastContact reply opens either a payment web page or a chat with that user.
 * Refreshing slides the cards out, requests a new list and slides them back in on delayed Handler
 * posts, which onDestroy cancels. Event handlers keep a new-people badge in step with a per-user
 * cached count.
 */
package com.app.ui.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.http.HttpClient;
import com.app.db.DatabaseManager;
import com.app.event.ChangeInfoEvent;
import com.app.event.HideNewPeopleEvent;
import com.app.event.ShowNewPeopleEvent;
import com.app.model.User;
import com.app.model.UserBase;
import com.app.model.db.DBHeadMenu;
import com.app.model.request.FastContactRequest;
import com.app.model.request.TurnSignRequest;
import com.app.model.response.FastContactResponse;
import com.app.model.response.SearchWomenResponse;
import com.app.model.response.TurnSignResponse;
import com.app.ui.activity.FanPaiMatchSucceedDialogActivity;
import com.app.ui.activity.HomeActivity;
import com.app.ui.activity.MessageContentActivity;
import com.app.ui.activity.MyFlipCardsActivity;
import com.app.ui.activity.WebViewActivity;
import com.app.util.ActivityCallbackManager;
import com.app.util.ToastUtil;
import com.app.util.cache.ImageCacheManager;
import com.app.widget.FanPaiItemView;
import com.app.widget.HeadMenuView;
import com.app.widget.dialog.FanPaiRuleDialog;
import com.app.widget.dialog.HeadPortraitInterceptDialog;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.MyFragment;
import com.yy.util.http.ResponseListener;
import com.yy.util.text.StringUtil;

import java.util.List;

/**
 * The fragment is its own ResponseListener, so all three requests (search, fastContact, turnSign)
 * share one onSuccess and one onFailure.
 */
public class FanPaiTabFragment extends MyFragment implements ResponseListener {

    /**
     * Set in onCreate by casting the host activity, so this fragment only works inside a
     * HomeActivity; it is used for intents and to dismiss the loading dialog.
     */
    private HomeActivity mContext;
    private View rootView;
    /**
     * mView is the card whose flip was tapped last; it is set before the turnSign request so the
     * reply knows which card to animate.
     */
    private FanPaiItemView fanPaiItemView1,fanPaiItemView2,fanPaiItemView3,mView;
    private LinearLayout emptyView,topDynamicMenu;
    private TextView tvNewPeople,tvMyFlipCards,tvRule,tvRefresh;
    /**
     * The new-people count as text; it is cached per user id and passed to MyFlipCardsActivity.
     */
    private String newPeople;
    /**
     * Set by each flip; the turnSign reply reads it to decide on a refresh and to pass to the
     * match screen.
     */
    private UserBase currentUser;
    // the user of the last quick contact, kept apart from currentUser so a flip does not change it
    private UserBase contactUser;
    private ImageView ivRule;
    /**
     * Each delayed step has its own Handler, and onDestroy clears all four.
     */
    private Handler handler1,handler2,handler3,handler4;
    private HeadMenuView headMenuView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, which relies on mContext being set.
        mContext = (HomeActivity) getActivity();

    }

    @Override
    protected boolean isTrace() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The inflated view is kept and reused when the view is created again; if inflating
            // throws, the catch inflates once more.
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.fanpai_fragment_layout,container, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            rootView = inflater.inflate(R.layout.fanpai_fragment_layout,container, false);
        }
        // the cached root view may still be attached to a previous container
        final ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // This runs on every onCreateView, as do the view lookup, the data load and the listener
        // setup below.
        ActivityCallbackManager.getInstance().register(this);
        initView(rootView);
        // Each view creation therefore sends a new search request.
        initData();
        initEvents();
        return rootView;
    }

    @Override
    public boolean isSaveState() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Fills the view fields from the layout. This must run before initData and initEvents, which
     * use tvNewPeople and the other views.
     */
    private void initView(View rootView){
        fanPaiItemView1 = (FanPaiItemView) rootView.findViewById(R.id.fanpai_item_view_1);
        fanPaiItemView2 = (FanPaiItemView) rootView.findViewById(R.id.fanpai_item_view_2);
        fanPaiItemView3 = (FanPaiItemView) rootView.findViewById(R.id.fanpai_item_view_3);
        emptyView = (LinearLayout) rootView.findViewById(R.id.empty_layout);
        tvNewPeople = (TextView) rootView.findViewById(R.id.tv_new_people);
        tvMyFlipCards = (TextView) rootView.findViewById(R.id.tv_my_flip_cards);
        ivRule = (ImageView) rootView.findViewById(R.id.iv_rule_fanpai_fragment);
        tvRule = (TextView) rootView.findViewById(R.id.tv_rule_fanpai_fragment);
        topDynamicMenu = (LinearLayout) rootView.findViewById(R.id.top_dynamic_menu_view_fanpai);
        headMenuView = (HeadMenuView) rootView.findViewById(R.id.headmenu_view);
        tvRefresh = (TextView) rootView.findViewById(R.id.tv_refresh);
        // The no-argument Handler binds to the calling thread's Looper; onCreateView runs on the
        // main thread, so the posted animations run there too.
        handler1 = new Handler();
        handler2 = new Handler();
        handler3 = new Handler();
        handler4 = new Handler();

    }

    private void initData(){
        User user = YYApplication.getInstance().getCurrentUser();
        // With no logged-in user or an empty id, the badge keeps whatever visibility it already
        // had.
        if (user != null && !StringUtil.isEmpty(user.getId())){
            newPeople = ImageCacheManager.getInstance().getString("fanpai_new_people"+user.getId());
            if (!StringUtil.isEmpty(newPeople)){
                tvNewPeople.setText("新增"+newPeople);
                tvNewPeople.setVisibility(View.VISIBLE);
            } else {
                tvNewPeople.setVisibility(View.GONE);
            }
        }
        // The result arrives in onSuccess under the path "/search/searchWomen".
        HttpClient.getInstance().searchWomen(SearchWomenResponse.class, this);
    }

    private void initEvents(){

        // This and the badge listener below both open MyFlipCardsActivity with the current count;
        // only this one logs an analytics event.
        tvMyFlipCards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmsAgent.onEvent(getActivity(),"fanpai_myflip_btn");
                Intent intent = new Intent(mContext, MyFlipCardsActivity.class);
                intent.putExtra("newPeople",newPeople);
                startActivity(intent);
            }
        });

        tvNewPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyFlipCardsActivity.class);
                intent.putExtra("newPeople",newPeople);
                startActivity(intent);
            }
        });

        tvRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmsAgent.onEvent(getActivity(),"fanpai_rule_btn");
                FanPaiRuleDialog.newInstance().show(getActivity().getSupportFragmentManager(),"FanPaiRuleDialog");
            }
        });

        tvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
    }

    /**
     * Needs at least three entries or get() throws; onSuccess only calls this when the list has
     * exactly three. A null entry is skipped, so that card keeps its previous binding.
     */
    private void bindData(List<UserBase> userList){
        UserBase item1 = userList.get(0);
        UserBase item2 = userList.get(1);
        UserBase item3 = userList.get(2);
        if (item1 != null){
            bindDataToView(item1,fanPaiItemView1);
        }
        if (item2 != null){
            bindDataToView(item2,fanPaiItemView2);
        }
        if (item3 != null){
            bindDataToView(item3,fanPaiItemView3);
        }
    }

    private void bindDataToView(final UserBase user, final FanPaiItemView fanPaiItemView){
        // The listener captures this card's user and view, so each card's buttons act on its own
        // user.
        fanPaiItemView.bindUser(getActivity(),0,user, new FanPaiItemView.FanPaiListener() {
            @Override
            public void onSpeedContact() {
                speedContact(user);
            }

            @Override
            public void onFlipCards() {
                // Recorded before the request is sent, because the turnSign reply has no other way
                // to find the tapped card.
                mView = fanPaiItemView;
                flipCards(user);
            }
        });
    }

    private void speedContact(UserBase user){
        // Only the last quick-contact tap is tracked. The fastContact response opens the chat for
        // whoever that is when it arrives.
        contactUser = user;
        // The user here is never null, because bindData skips null entries; an empty id sends
        // nothing and gives no feedback.
        if (!StringUtil.isEmpty(contactUser.getId())){
            HttpClient.getInstance().send(new FastContactRequest(contactUser.getId(),0),FastContactResponse.class,this);
        }
    }

    private void flipCards(UserBase userBase){
        // Assigned even when the id is empty and no request goes out.
        currentUser = userBase;
        if (currentUser != null && !StringUtil.isEmpty(currentUser.getId())){
            HttpClient.getInstance().send(new TurnSignRequest(currentUser.getId()),TurnSignResponse.class,this);
        }
    }


    private void refreshData(){
        refreshAnim();
    }

    /**
     * Sequence: the cards slide out over 300 ms, a new search is sent at once, and after 300 ms
     * the cards slide back in. The search reply binds new users whenever it arrives, which is not
     * tied to these times.
     */
    private void refreshAnim(){
        outAnim();

        initData();

        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                inAnim();
            }
        },300);

    }

    // slides the cards back in one after another: first, third, then second
    private void inAnim(){
        // The cards left to the right (to 1600) and return from the left (from -1600). Card 1
        // starts at 0 ms, card 3 at 200 ms and card 2 at 400 ms; each runs 200 ms, so all are in
        // place 600 ms after inAnim starts.
        ObjectAnimator set1 = ObjectAnimator.ofFloat(fanPaiItemView1,"translationX",-1600,0);
        set1.setDuration(200);
        set1.start();

        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator set3 = ObjectAnimator.ofFloat(fanPaiItemView3,"translationX",-1600,0);
                set3.setDuration(200);
                set3.start();

                handler3.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ObjectAnimator set2 = ObjectAnimator.ofFloat(fanPaiItemView2,"translationX",-1600,0);
                        set2.setDuration(200);
                        set2.start();
                    }
                },200);
            }
        },200);
    }

    /**
     * All three cards move together for 300 ms, which matches the 300 ms delay in refreshAnim
     * before inAnim.
     */
    private void outAnim(){
        ObjectAnimator set1 = ObjectAnimator.ofFloat(fanPaiItemView1,"translationX",0,1600);
        ObjectAnimator set2 = ObjectAnimator.ofFloat(fanPaiItemView2,"translationX",0,1600);
        ObjectAnimator set3 = ObjectAnimator.ofFloat(fanPaiItemView3,"translationX",0,1600);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(set1,set2,set3);
        set.setDuration(300);
        set.start();
    }

    @Override
    public void onResponeStart(String method) {

    }

    @Override
    public void onLoading(String s, long l, long l1) {

    }

    @Override
    public void onSuccess(String s, Object o) {
        // The loading dialog is dismissed on every successful reply, whatever its path.
        mContext.dismissLoadingDialog();
        if ("/search/searchWomen".equals(s)){
            if (o instanceof SearchWomenResponse){
                // Only a list of exactly three users is shown. A list of two or four, for example,
                // shows the empty view and leaves the cards as they were.
                if (o != null && ((SearchWomenResponse) o).getListView().size() == 3){
                    List<UserBase> userList = ((SearchWomenResponse) o).getListView();
                    emptyView.setVisibility(View.GONE);
                    bindData(userList);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } else if ("/msg/fastContact".equals(s)){
            if (o instanceof FastContactResponse){
                if (o != null){
                    int isPay = ((FastContactResponse) o).getIsPay();
                    String webUrl = ((FastContactResponse) o).getPayUrl();
                    // When isPay is 0, the pay URL opens in a web view. Any other value opens the
                    // chat with contactUser.
                    if (isPay == 0){
                        // An empty pay URL gives a toast and opens nothing.
                        if (!StringUtil.isEmpty(webUrl)){
                            Intent intent = new Intent(mContext, WebViewActivity.class);
                            intent.putExtra("url",webUrl);
                            startActivity(intent);
                        } else {
                            ToastUtil.showToast("url为空");
                        }
                    } else {
                        // A null contactUser gives a toast instead of opening the chat.
                        if (contactUser != null){
                            Intent intent = new Intent(mContext, MessageContentActivity.class);
                            intent.putExtra("userBase",contactUser);
                            intent.putExtra("from","fanPaiTabFragment");
                            mContext.startActivity(intent);
                            mContext.dismissLoadingDialog();
                        } else {
                            ToastUtil.showToast("用户为空");
                        }
                    }
                } else {
                    ToastUtil.showToast("网络错误，请稍后重试");
                }
            }
        } else if ("/msg/turnSign".equals(s)){
            if (o instanceof TurnSignResponse){
                if (o != null){
                    int checkIcon = ((TurnSignResponse) o).getCheckIcon();
                    int isMatch = ((TurnSignResponse) o).getIsMatch();
                    // When checkIcon is 1, the head-portrait dialog is shown and there is no flip
                    // and no refresh. Any other value flips the card and schedules the refresh.
                    if (checkIcon == 1){
                        // A fragment no longer in its activity has nowhere to show the dialog.
                        if (getActivity() != null){
                            HeadPortraitInterceptDialog.newInstance().show(getActivity().getSupportFragmentManager(),"HeadPortraitInterceptDialog");
                        }
                    } else {
                        if (mView != null){
                            // 900 is passed as the delay for the tapped card's flip.
                            mView.flipAfterDelay(900L);
                        }

                        // Timeline from the reply: the refresh starts at 600 ms, its slide-out
                        // ends at 900 ms, and the cards slide back in from 900 ms to about 1500
                        // ms.
                        handler4.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (currentUser != null){
                                    refreshData();
                                }
                            }
                        },600);
                        // The match screen opens at once with currentUser; it does not wait for
                        // the refresh posted above.
                        if (isMatch == 2){
                            showSucceedDialog(currentUser);
                        }
                    }
                } else {
                    ToastUtil.showToast("网络错误，请稍后重试");
                }
            }
        }
    }

    @Override
    public void onFailure(String s, Throwable throwable, int i, String s1) {
        // Every failed request ends the same way, with a toast. mView, currentUser and contactUser
        // keep their values.
        mContext.dismissLoadingDialog();
        ToastUtil.showToast("接口请求失败，请稍后重试");
    }

    /**
     * Opens the match screen as a separate activity that carries the matched user.
     */
    private void showSucceedDialog(final UserBase user){
        Intent intent = new Intent(mContext, FanPaiMatchSucceedDialogActivity.class);
        intent.putExtra("userBase",user);
        mContext.startActivity(intent);
        mContext.dismissLoadingDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the Handlers drops any pending slide-in or refresh, so none runs after the
        // fragment is destroyed. The null checks cover a fragment destroyed before initView ran.
        ActivityCallbackManager.getInstance().unregister(this);
        if (handler1 != null){
            handler1.removeCallbacksAndMessages(null);
        }
        if (handler2 != null){
            handler2.removeCallbacksAndMessages(null);
        }
        if (handler3 != null){
            handler3.removeCallbacksAndMessages(null);
        }
        if (handler4 != null){
            handler4.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Stores the count under the same per-user key that initData reads, so the badge is restored
     * when the view is created again.
     */
    public void onEventMainThread(ShowNewPeopleEvent event){
        if (event != null){
            newPeople = event.getNewPersons();
            User user = YYApplication.getInstance().getCurrentUser();
            if (user != null && !StringUtil.isEmpty(user.getId())){
                // With no user id the count is not cached, but the badge below is still updated.
                ImageCacheManager.getInstance().putString("fanpai_new_people"+user.getId(),newPeople);
            }
            if (!StringUtil.isEmpty(newPeople)){
                tvNewPeople.setVisibility(View.VISIBLE);
                tvNewPeople.setText("新增"+newPeople);
            } else {
                tvNewPeople.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears only the field and the badge; the cached value under the per-user key stays as it
     * was, and initData reads that value on its next run.
     */
    public void onEventMainThread(HideNewPeopleEvent event){
        if (event != null){
            newPeople = null;
            tvNewPeople.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the top menu layout to HomeActivity so it can use the layout and set the menu height.
     */
    private void setChangeTab(){
        if (topDynamicMenu != null){
            mContext.setHeadMenuLinear(topDynamicMenu);
            mContext.initTopMenuHeight(topDynamicMenu);
        }
    }

    public void onEventMainThread(ChangeInfoEvent event){
        if (event != null){
            boolean changed = event.getIsChange();
            // The tab is only updated when the event is a change and the change updates the user
            // icon.
            if (changed && event.isUpdateUserIcon()){
                setChangeTab();
            }
        }
    }

    @Override
    protected void onVisible(boolean isVisible) {
        Log.i("neo","onVisible");
        if (headMenuView != null && ImageCacheManager.getInstance().getHeadMenuState() != 1){
            refreshHeadMenu();
        }
    }

    /**
     * Only runs while checkCloseTime is false and the activity is not finishing. Head menus are
     * read first, then the unread count, and both go to refreshMenu.
     */
    private void refreshHeadMenu() {
        if (!DBHeadMenu.Tool.checkCloseTime()){
            if (!getActivity().isFinishing()){
                final DatabaseManager db = DatabaseManager.getInstance(getActivity());
                db.getHeadMenus(new DatabaseManager.Callback<List<DBHeadMenu>>() {
                    @Override
                    public void callBack(final List<DBHeadMenu> list) {
                        db.getUnreadCount(new DatabaseManager.Callback<Integer>() {
                            @Override
                            public void callBack(Integer value) {
                                // The view is checked again because the database callbacks come
                                // back later, and a null menu list leaves the view as it is.
                                if (headMenuView != null && list != null) {
                                    headMenuView.refreshMenu(value,list);
                                }
                            }
                        });
                    }
                });
            }
        }
    }
}
