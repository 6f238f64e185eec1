/*
 * Shows the current user's saved tags in a grid with today's remaining number of speed matches,
 * and starts a match from them. getData sends two requests, one for the tags and one for the
 * remaining count, and onSuccess tells the replies apart by URL path. The tag reply is filtered
 * into mList, which is the list the adapter draws. The count reply sets restTimes, which gates the
 * start button together with a non-empty mList. The match reply either shows the head-portrait
 * dialog or opens MatchAnimActivity with the matched user.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.http.HttpClient;
import com.app.model.Tag;
import com.app.model.User;
import com.app.model.UserBase;
import com.app.model.request.GetMyTagNewRequest;
import com.app.model.request.GetSpeedMatchTimesRequest;
import com.app.model.request.SpeedMatchRequest;
import com.app.model.response.GetMyTagNewResponse;
import com.app.model.response.GetSpeedMatchTimesResponse;
import com.app.model.response.SpeedMatchResponse;
import com.app.ui.YYBaseActivity;
import com.app.ui.adapter.TagNewAdapter;
import com.app.util.ToastUtil;
import com.app.widget.DragGrid;
import com.app.widget.dialog.HeadPortraitInterceptDialog;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.http.ResponseListener;
import com.yy.util.text.StringUtil;

import java.util.ArrayList;

/**
 * 标签匹配页
 *
 */
public class TagMatchActivity extends YYBaseActivity implements ResponseListener{

    private ActionBarFragment actionBarFragment; // 头部Fragment封装类
    private TextView tv_no_tag, tv_add_my_tag, tv_today_rest;
    private RelativeLayout btn_start_match;
    private DragGrid dgMyTag;//标签的布局
    private TagNewAdapter dragAdapter;
    private static final int GET_CODE = 12;//跳转选择个人标签用到的；
    /**
     * Raw set labels from the latest tag reply, kept unfiltered; mList holds the filtered copy
     * that is shown.
     */
    private ArrayList<Tag> listSetLabel = new ArrayList<>();//标签集合
    /**
     * Stays 0 until the count reply arrives, so a tap on start before then shows the "used up"
     * toast.
     */
    private int restTimes;
    /**
     * Same instance handed to dragAdapter, so it is only cleared and refilled in place; assigning
     * a new list would leave the adapter drawing the old one.
     */
    private ArrayList<Tag> mList = new ArrayList<>();; //显示的集合
    /**
     * Holds the user returned by the match request, not the logged-in user fetched in getData.
     */
    private UserBase currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_match_activity_layout);
        // Order matters: the title and views must be looked up after setContentView, and initData
        // uses dgMyTag, so initView must run before it.
        initTitle();
        initView();
        initData();
        initEvents();
    }

    private void initTitle() {
        actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.actionbar_tag_match_activity);
        actionBarFragment.setTitle("灵魂速配");
        actionBarFragment.setLeftButton(R.drawable.btn_back_selector,
                new ActionBarFragment.ClickListener() {
                    @Override
                    public void onClick(View view) {
                        UmsAgent.onEvent(mContext, "btnBack");
                        finish();
                    }
                });
    }

    private void initView() {
        tv_no_tag = (TextView) findViewById(R.id.tv_no_tag);
        //标签布局
        dgMyTag = (DragGrid) findViewById(R.id.id_gridview_mytag_select);
        tv_add_my_tag = (TextView) findViewById(R.id.tv_add_my_tag);
        btn_start_match = (RelativeLayout) findViewById(R.id.btn_start_match);
        tv_today_rest = (TextView) findViewById(R.id.tv_today_rest);
    }

    private void initData() {
        // The adapter keeps a reference to mList, so later changes only need notifyDataSetChanged.
        dragAdapter = new TagNewAdapter(mContext, mList);
        dgMyTag.setAdapter(dragAdapter);
        getData();
    }

    /**
     * Sends the tag request only when there is a current user with a non-empty id, otherwise it
     * toasts. The remaining-count request is sent in every case.
     */
    private void getData() {
        User currentUser = YYApplication.getInstance().getCurrentUser();
        if(currentUser != null){
            String userId = currentUser.getId();
            if(!StringUtil.isEmpty(userId)){
                HttpClient.getInstance().send(new GetMyTagNewRequest(userId), GetMyTagNewResponse.class, this);
            }else{
                ToastUtil.showToast("用户id为空");
            }
        }else{
            ToastUtil.showToast("用户为空");
        }
        //请求今日剩余次数
        int from = 487; // 灵魂速配对应487
        HttpClient.getInstance().send(new GetSpeedMatchTimesRequest(from), GetSpeedMatchTimesResponse.class, this);
    }

    private void initEvents() {
        tv_add_my_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag editor's result is not read here; the list refreshes because onStart
                // calls getData again when this screen comes back.
                Intent intent = new Intent(TagMatchActivity.this, MyTagNewActivity.class);
                startActivityForResult(intent, GET_CODE);
            }
        });
        btn_start_match.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops rapid repeated taps so only one match request goes out per burst.
                if (!ToastUtil.isFastClick()) {
                UmsAgent.onEvent(mContext, "tag_match_start_match_btn");
                // A count of 0, including before the count reply arrives, blocks the match
                // request.
                if (restTimes != 0) {
                    if(mList != null && mList.size() != 0){
                    int from = 487; // 灵魂速配对应487
                    HttpClient.getInstance().send(new SpeedMatchRequest(from), SpeedMatchResponse.class, TagMatchActivity.this);
                }else{
                        ToastUtil.showToast("请至少选择一个标签哦~");
                    }
                }else{
                    ToastUtil.showToast("今日次数已用完，试试其他匹配吧~");
                }
            }
            }
        });
    }

    @Override
    public void onResponeStart(String url) {
        // Only the upload path opens a loading dialog; the other requests here open none, but
        // onSuccess and onFailure dismiss it anyway.
        if ("/photo/uploadImg".equals(url)) {
            showLoadingDialog("正在上传...");
        }
    }

    @Override
    public void onLoading(String url, long total, long loaded) {

    }

    @Override
    public void onSuccess(String url, Object obj) {
        dismissLoadingDialog();
        if ("/search/getMyTag".equals(url)) {
            if (obj != null && obj instanceof GetMyTagNewResponse) {
               GetMyTagNewResponse response = (GetMyTagNewResponse)obj;
                // Takes this branch when both lists are non-null and at least one has entries.
                // getListLabel only affects which branch runs; the grid is filled from
                // getListSetLabel alone.
                if (response.getListLabel() != null &&response.getListSetLabel() != null && (response.getListLabel().size() > 0 || response.getListSetLabel().size() > 0)) {
                    tv_no_tag.setVisibility(View.GONE);
                    // Both lists are cleared before refilling because setList only appends.
                    listSetLabel.clear();
                    mList.clear();
                    listSetLabel.addAll(0, response.getListSetLabel());
                    setList(mList, listSetLabel);
                    dragAdapter.notifyDataSetChanged();
                } else {
                    mList.clear();
                    dragAdapter.notifyDataSetChanged();
                    tv_no_tag.setVisibility(View.VISIBLE);
                    ToastUtil.showToast("暂无标签，点击下方按钮去添加标签吧~");
                }
            }
        }else if("/search/getSpeedMatchTimes".equals(url)){
            if(obj instanceof GetSpeedMatchTimesResponse){
                if(obj != null){
                    // The stored count is what the start button checks; for example, times 2 shows
                    // "今日剩余2次".
                    restTimes = ((GetSpeedMatchTimesResponse)obj).getTimes();
                    tv_today_rest.setText("今日剩余" + restTimes + "次");
                }else{
                    tv_today_rest.setText("网络错误，请稍后重试");
                }
            }
        }else if("/search/speedMatch".equals(url)){
            if(obj instanceof SpeedMatchResponse){
                if(obj != null){
                    int checkIcon = ((SpeedMatchResponse)obj).getCheckIcon();//检测头像
                    currentUser = ((SpeedMatchResponse)obj).getUserView();
                    // A checkIcon of 1 shows the head-portrait dialog instead of opening the match
                    // animation.
                    if(checkIcon == 1){
                        HeadPortraitInterceptDialog.newInstance().show(getSupportFragmentManager(), "HeadPortraitInterceptDialog");

                    }else{
                        if(currentUser != null){
                            Intent intent = new Intent(mContext, MatchAnimActivity.class);
                            // Passes the matched user, "tagMatch" as the source and 3000 as the
                            // time value to MatchAnimActivity.
                            intent.putExtra("userBase", currentUser);
                            intent.putExtra("from", "tagMatch");
                            intent.putExtra("time", 3*1000);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }else{
                            ToastUtil.showToast("用户为空");
                        }
                    }
                }else{
                    tv_today_rest.setText("网络错误，请稍后重试");
                }
            }
        }
    }

    @Override
    public void onFailure(String url, Throwable error, int errorNo, String strMsg) {
        // Failures only close the dialog, so the grid, label and restTimes keep their previous
        // values.
        dismissLoadingDialog();
    }

    /**
     * Appends, in order, each tag that is non-null and has non-empty text. It does not clear mList
     * first; the caller must do that. For example, entries [A, null, B with empty text] add only
     * A.
     */
    public void setList(ArrayList<Tag> mList, ArrayList<Tag> listSetLabel){
        for (int i=0 ; i < listSetLabel.size(); i++){
            if(listSetLabel.get(i) != null && !StringUtil.isEmpty(listSetLabel.get(i).getText())){
                mList.add(listSetLabel.get(i));

            }
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // Runs on every start, including the first one after onCreate and each return from the tag
        // editor, so tags and the count are requested again.
        getData();
    }
}
