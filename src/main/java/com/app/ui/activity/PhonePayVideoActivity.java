/*
 * Plays a clip from the "videoUrl" extra in a custom video view and, over it, shows a two-button
 * dialog that either closes the activity or leads to payment. Payment opens a web page when the
 * "payUrl" extra is set; otherwise PayManager.pay runs with this activity as the listener.
 * onSuccess hands every response to PayManager.handleResult and then finishes. A missing video URL
 * ends the activity with a toast before anything is shown.
 */
package com.app.ui.activity;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.app.R;
import com.app.YYApplication;
import com.app.http.HttpClient;
import com.app.ui.YYBaseActivity;
import com.app.util.ToastUtil;
import com.app.util.cache.ImageCacheManager;
import com.app.widget.CustomVideoView;
import com.app.widget.dialog.PhoneVoiceDialog;
import com.sp.core.PayManager;
import com.wbtech.ums.UmsAgent;
import com.yy.util.http.ResponseListener;
import com.yy.util.text.StringUtil;
import com.yy.widget.LoadingDialog;

/**
 * 短视频和声线速配提示
 *
 */
public class PhonePayVideoActivity extends YYBaseActivity implements View.OnClickListener, ResponseListener {


    private CustomVideoView videoView;
    private String videoUrl;
    /**
     * May be empty or null, and which one it is picks the payment path in the dialog's sure
     * button.
     */
    private String payUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIsInitViewShowMenu(false);
        setContentView(R.layout.phone_pay_video_layout);

        videoUrl=getIntent().getStringExtra("videoUrl");
        payUrl=getIntent().getStringExtra("payUrl");

        // Ends the activity with a toast before the video view or the dialog is set up.
        if(StringUtil.isEmpty(videoUrl)){
            ToastUtil.showToast("接通失败");
            finish();
            return;
        }
        videoView= (CustomVideoView) findViewById(R.id.id_video_phone_pay);

        if(!StringUtil.isEmpty(videoUrl)){
            Uri uri=Uri.parse(videoUrl);
            videoView.setVisibility(View.VISIBLE);
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });
            videoView.setVideoURI(uri);
            videoView.start();
            videoView.requestFocus();
        }else{
            videoView.setVisibility(View.GONE);
        }

        // The dialog is shown right away over the playing video; its cancel button records an
        // event and closes the activity.
        PhoneVoiceDialog phoneVoiceDialog = PhoneVoiceDialog.newInstance("您未办理会员服务，无法进行聊天", "继续单身", "去办理");

        phoneVoiceDialog.setListener(new PhoneVoiceDialog.Listener() {
            @Override
            public void onCancelClick() {
                UmsAgent.onEvent(mContext, "popular_video_speed_dialog_single");
                finish();
            }

            @Override
            public void onSureClick() {
                UmsAgent.onEvent(mContext, "popular_video_speed_dialog_pay");
                // With a pay URL the web page opens and this screen closes; without one,
                // PayManager.pay is called and the activity stays open until onSuccess or
                // onFailure.
                if(!StringUtil.isEmpty(payUrl)){
                    showWebViewActivity(payUrl,"支付");
                    finish();
                }else{
                    PayManager.getInstance().pay(ImageCacheManager.getInstance().getLocalUserId(),
                            YYApplication.getInstance().getChannelId(), PhonePayVideoActivity.this,
                            payUrl, 7);
                }

            }
        });
        phoneVoiceDialog.show(getSupportFragmentManager(), "phoneVoiceDialog");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onClick(View v) {
    }


    @Override
    public void onResponeStart(final String apiName) {

        // 设置返回键取消操作的监听器
        LoadingDialog dialog = getLoadingDialog();
        // This activity shows no loading dialog itself, so the back-cancel listener is attached
        // only when one is already showing.
        if (dialog != null) {
            dialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {

                @Override
                public void onBackCancel(DialogInterface dialog) {
                    HttpClient.getInstance().cancel(
                            PhonePayVideoActivity.this, apiName);
                }
            });
        }
    }

    @Override
    public void onLoading(String url, long totalSize, long currentSize) {
        // 可以在此获取文件下载的进度和大小
    }

    @Override
    public void onSuccess(String url, Object content) {
        dismissLoadingDialog();

            // Every response is treated as a payment result, after which the screen closes.
            PayManager.getInstance().handleResult(this, url, content);
            finish();
    }

    @Override
    public void onFailure(String url, Throwable error, int errorNo,
                          String content) {
        dismissLoadingDialog();
        ToastUtil.showToast(content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
