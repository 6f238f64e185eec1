/*
 * Nearby quick-match screen: it shows how many matches remain today and, on tap, asks the server
 * for one nearby user. initData fetches the remaining count from onCreate and again in onStart,
 * and stores it in restTimes, which gates the start button. A successful nearby-user response
 * opens MatchAnimActivity with that user. Both calls return through the ResponseListener methods
 * here, told apart by apiName.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.model.LocationInfo;
import com.app.model.UserBase;
import com.app.model.request.GetNearbyUserRequest;
import com.app.model.request.GetSpeedMatchTimesRequest;
import com.app.model.response.GetNearbyUserResponse;
import com.app.model.response.GetSpeedMatchTimesResponse;
import com.app.ui.YYBaseActivity;
import com.app.util.ToastUtil;
import com.app.http.HttpClient;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.http.ResponseListener;

/**
 * 附近速配
 *
 */
public class DistanceMatchActivity extends YYBaseActivity implements
        ResponseListener {

    private RelativeLayout btnStartMatch;
    private TextView tvTodayRest;
    private UserBase currentUser;
    /**
     * Today's remaining matches as last reported by the server. It stays 0 until the count
     * response arrives, so early taps get the used-up toast, and it is never decremented locally.
     */
    private int restTimes;
    private ActionBarFragment actionBarFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.distance_match_activity_layout);
        initTitle();
        // initView has to run before initEvents, which attaches a listener to the button it looks
        // up.
        initView();
        initData();
        initEvents();
    }

    private void initTitle() {
        actionBarFragment = (ActionBarFragment) getSupportFragmentManager()
                .findFragmentById(R.id.actionbar_distance_match_activity);
        actionBarFragment.setTitle("附近速配");
        actionBarFragment.setLeftButton(R.drawable.btn_back_selector, new ActionBarFragment.ClickListener() {

            @Override
            public void onClick(View view) {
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
        // Built with the fixed value 488; the response is handled in the getSpeedMatchTimes branch
        // of onSuccess.
        GetSpeedMatchTimesRequest request = new GetSpeedMatchTimesRequest(488);
        HttpClient.getInstance().send(request, GetSpeedMatchTimesResponse.class, this);
    }

    private void initEvents() {
        btnStartMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that ToastUtil.isFastClick flags are dropped entirely, including the
                // analytics event.
                if (!ToastUtil.isFastClick()) {
                    UmsAgent.onEvent(mContext, "distance_match_start_match_btn");
                    // Any nonzero count sends a request with the last known location and "2"; a
                    // count of zero shows the used-up toast instead.
                    if (restTimes != 0) {
                        LocationInfo lastLocation = YYApplication
                                .getInstance().getLastLocation();
                        GetNearbyUserRequest request = new GetNearbyUserRequest(lastLocation, "2");
                        HttpClient.getInstance().send(request, GetNearbyUserResponse.class,
                                DistanceMatchActivity.this);
                    } else {
                        ToastUtil.showToast("今日次数已用完，试试其他匹配吧~");
                    }
                }
            }
        });
    }

    @Override
    public void onResponeStart(String apiName) {
        // Only the upload path shows a loading dialog, so the two calls this screen makes start
        // without one.
        if ("/photo/uploadImg".equals(apiName)) {
            showLoadingDialog("正在上传...");
        }
    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    @Override
    public void onSuccess(String apiName, Object object) {
        // Dismissed for every success, whichever api it was.
        dismissLoadingDialog();
        if ("/nearby/getNearbyUser".equals(apiName)) {
            // The cast relies on this api returning GetNearbyUserResponse; a null response is
            // silently ignored.
            GetNearbyUserResponse response = (GetNearbyUserResponse) object;
            if (response != null) {
                currentUser = response.getUserView();
                if (currentUser != null) {
                    // The match animation gets the user, the source tag distanceMatch and 3000
                    // under time. NEW_TASK is added because the start goes through mContext.
                    Intent intent = new Intent(mContext,
                            MatchAnimActivity.class);
                    intent.putExtra("userBase", currentUser);
                    intent.putExtra("from", "distanceMatch");
                    intent.putExtra("time", 3000);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else {
                    ToastUtil.showToast("用户为空");
                }

            }
        } else if ("/search/getSpeedMatchTimes".equals(apiName)) {
            // 更新今日剩余速配次数
            if(object instanceof GetSpeedMatchTimesResponse){
                if (object != null) {
                    restTimes = ((GetSpeedMatchTimesResponse) object).getTimes();
                    // For example, a times value of 3 shows 今日剩余3次.
                    tvTodayRest.setText("今日剩余" + restTimes + "次");
                } else {
                    tvTodayRest.setText("网络错误，请稍后重试");
                }
            }

        }

    }

    @Override
    public void onFailure(String apiName, Throwable error, int errorNo,
                          String strMsg) {
        // Failures only close the dialog: there is no toast, and the label and restTimes keep
        // their last values.
        dismissLoadingDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the count each time the screen becomes visible, for example after returning
        // from the match animation. On first launch this runs right after the same request sent
        // from onCreate.
        initData();
    }
}
