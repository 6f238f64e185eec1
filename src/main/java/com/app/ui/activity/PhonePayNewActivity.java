/*
 * Shows a matched peer's blurred portrait and offers either a call row or a greeting button,
 * chosen by the "blankFlag" intent extra. It then starts a video call or sends a greeting through
 * the app's HTTP client. The activity is the ResponseListener for the sponsor-video request:
 * onResponeStart shows a loading dialog whose back key cancels that request, and onSuccess
 * branches on the returned state to a video dialog, an ongoing-video dialog, a PayManager payment
 * or a toast. Any other URL reaching onSuccess is handed to PayManager.handleResult. Greetings use
 * their own anonymous listener instead. Without the "userBase" extra the activity closes at once.
 */
package com.app.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.http.HttpClient;
import com.app.model.Image;
import com.app.model.User;
import com.app.model.UserBase;
import com.app.model.request.SayHelloRequest;
import com.app.model.request.SponsorVideoRequest;
import com.app.model.response.SayHelloResponse;
import com.app.model.response.SponsorVideoResponse;
import com.app.ui.YYBaseActivity;
import com.app.util.ToastUtil;
import com.app.util.cache.ImageCacheManager;
import com.bumptech.glide.Glide;
import com.sp.core.PayManager;
import com.sp.core.PreferenceStore;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.DebugLog;
import com.yy.util.http.ResponseListener;
import com.yy.util.text.StringUtil;
import com.yy.widget.LoadingDialog;
import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class PhonePayNewActivity extends YYBaseActivity
        implements View.OnClickListener, ResponseListener {

    private RelativeLayout rv_phone_pay_call;
    private TextView tv_call;
    private ImageView iv_phone_pay_sayhello;
    /**
     * Only the value 1 shows the greeting button and hides the call row; any other value,
     * including the -1 default when the extra is missing, shows the call row.
     */
    private int blankFlag;
    private TextView tv_phone_pay_des;
    /**
     * Matched peer from the "userBase" extra; every request and dialog later in the class uses its
     * id, nickname or image.
     */
    private UserBase user;
    private ImageView iv_head_big;
    private ImageView iv_head;
    private TextView tv_back;
    /**
     * When 1 or 3 a click on the call row does nothing; it is -1 when the extra is absent.
     */
    private int isSign;
    private ActionBarFragment actionBarFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIsInitViewShowMenu(false);
        setContentView(R.layout.phone_pay_new_layout);
        
        // Checked before any view lookup, so a missing peer ends the activity with a toast before
        // listeners are attached and before initTitle runs.
        user = (UserBase) getIntent().getSerializableExtra("userBase");
        if(user ==null){
            ToastUtil.showToast("接通失败");
            finish();
            return;
        }

        blankFlag = getIntent().getIntExtra("blankFlag", -1);
        isSign = getIntent().getIntExtra("isSign", -1);
        tv_phone_pay_des = (TextView) findViewById(R.id.tv_phone_pay_des);
        tv_back = (TextView) findViewById(R.id.iv_phone_pay_close);
        iv_head = (ImageView) findViewById(R.id.iv_phone_pay_head);
        iv_phone_pay_sayhello = (ImageView) findViewById(R.id.iv_phone_pay_sayhello);
        rv_phone_pay_call = (RelativeLayout) findViewById(R.id.rv_phone_pay_call);
        tv_call = (TextView) findViewById(R.id.tv_phone_pay_call);
        iv_head_big = (ImageView) findViewById(R.id.iv_phone_pay_head_big);

        tv_back.setOnClickListener(this);
        rv_phone_pay_call.setOnClickListener(this);
        iv_phone_pay_sayhello.setOnClickListener(this);

        // A null image skips both loads and leaves the two image views as the layout sets them.
        Image userimage = user.getImage();

        if (null != userimage) {
            String image_url = userimage.getImageUrl();
            if (!StringUtil.isEmpty(image_url)) {
                // The full image fills the large background view blurred, while the thumbnail
                // below is blurred and cropped to a circle for the small head view; an empty URL
                // skips its load instead of showing the placeholder.
                Glide.with(this)
                        .load(image_url)
                        .crossFade()
                        .placeholder(R.drawable.default_head)
                        .error(R.drawable.default_head)
                        .bitmapTransform(new BlurTransformation(mContext))
                        .into(iv_head_big);
            }

            String thumbnailUrl = userimage.getThumbnailUrl();
            if (!StringUtil.isEmpty(thumbnailUrl)) {
                Glide.with(mContext).load(thumbnailUrl)
                        .crossFade()
                        .placeholder(R.drawable.user_icon_default)
                        .error(R.drawable.user_icon_default)
                        .bitmapTransform(new BlurTransformation(mContext), new CropCircleTransformation(mContext))
                        .into(iv_head);
            }
        }

        // Example: blankFlag 1 hides the call row and shows the greeting button; blankFlag 0 or -1
        // sets the waiting text and shows only the call row.
        if (blankFlag == 1) {
            rv_phone_pay_call.setVisibility(View.GONE);
            iv_phone_pay_sayhello.setVisibility(View.VISIBLE);
        } else {
            tv_phone_pay_des.setText("已匹配，等待接通中");
            rv_phone_pay_call.setVisibility(View.VISIBLE);
            iv_phone_pay_sayhello.setVisibility(View.GONE);

        }

        initTitle();
    }

    private void initTitle() {

        // The fragment is looked up by id in the inflated layout, so this has to run after
        // setContentView.
        actionBarFragment = (ActionBarFragment)getSupportFragmentManager()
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

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onClick(View v) {
        int id = v.getId();
        // Closing also cancels the sponsor-video request that was sent with this activity as its
        // listener.
        if (R.id.iv_phone_pay_close == id) {
            UmsAgent.onEvent(this, "phone_pay_close");
            finish();
            HttpClient.getInstance().cancel(this,
                    "/onlineDating/sponsorVideo");
        } else if (id == R.id.rv_phone_pay_call) {
            // Calls are refused with no message for these two sign states.
            if(isSign==1||isSign==3){
                return;
            }
            UmsAgent.onEvent(this, "phone_pay_connect");
            User user2 = YYApplication.getInstance().getCurrentUser();
            // Both the peer and the logged-in user are required because the request carries both
            // ids.
            if (user == null || user2 == null) {
                return;
            }
            // 0 when the video app is installed, otherwise 1
            int videoType = ToastUtil.isAppInstalled(mContext, "com.huizheng.lasq.video") ? 0 : 1;
            // Arguments are the peer id, the own id, the constants 0 and 98, and the video type;
            // this activity receives the callbacks.
            SponsorVideoRequest request = new SponsorVideoRequest(user.getId(), user2.getId(),
                    0, 98, videoType);
            HttpClient.getInstance().send(request,
                    SponsorVideoResponse.class, this);
        } else if (id == R.id.iv_phone_pay_sayhello) {
            if (this.user == null) return;
            if (iv_phone_pay_sayhello != null)
                sayHello(user, iv_phone_pay_sayhello);
        }
    }


    /**
     * Sends a greeting to the given user behind a loading dialog. On success it marks the user as
     * greeted, swaps the button image and ends the dialog with a completed message; any other
     * outcome dismisses the dialog and shows a toast.
     */
    private void sayHello(final UserBase user, final ImageView imageView) {
        final String userId = user.getId();

        showLoadingDialog("打招呼中...");

        SayHelloRequest request = new SayHelloRequest(userId,
                101);

        HttpClient.getInstance().send(request,
                SayHelloResponse.class, new ResponseListener.SimpleResponseListener() {

                    public void onSuccess(String url, Object content) {
                        super.onSuccess(url, content);
                        if (content instanceof SayHelloResponse) {
                            SayHelloResponse hr = (SayHelloResponse) content;
                            if (DebugLog.DEBUG) {
                                DebugLog.d("打招呼是否成功：" + hr.getIsSucceed());
                            }

                            // Only an isSucceed of 1 counts as success; any other value dismisses
                            // the dialog and shows the server's message when it is not empty.
                            if (hr.getIsSucceed() == 1) {
                                user.setSayHello(true);
                                imageView.setImageResource(R.drawable.sayhello_press);
                                onCompleteLoadingDialog(getResources()
                                                .getString(R.string.str_sayed_hello_message),
                                        getResources().getDrawable(
                                                R.drawable.say_hello_completed_icon
                                                ));
                            } else
                            {
                                dismissLoadingDialog();

                                String msg = hr.getMsg();
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtil.showToast(msg);
                                }
                            }
                        } else {
                            // An unexpected body type goes through onFailure below, so the dialog
                            // is dismissed and the default text is shown.
                            onFailure(url, null, 0, "打招呼失败");
                        }
                    }

                    public void onFailure(String url, Throwable error,
                                          int errorNo, String content) {
                        super.onFailure(url, error, errorNo, content);
                        dismissLoadingDialog();

                        // The default text also covers the null content passed in from onSuccess.
                        if (TextUtils.isEmpty(content))
                            content = "打招呼失败";

                        ToastUtil.showToast(content);
                    }

                });
    }


    @Override
    public void onResponeStart(final String apiName) {

        // 需要在此显示dailog

        if ("/onlineDating/sponsorVideo".equals(apiName)) {
            // Only the sponsor-video call gets a loading dialog here; for other requests the
            // back-cancel listener is attached only if getLoadingDialog returns a dialog.
            showLoadingDialog("正在接通...");
        }

        // 设置返回键取消操作的监听器
        LoadingDialog dialog = getLoadingDialog();
        if (dialog != null) {
            dialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {

                @Override
                public void onBackCancel(DialogInterface dialog) {
                    // The back key cancels the request by the api name that started it.
                    HttpClient.getInstance().cancel(
                            PhonePayNewActivity.this, apiName);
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

        if ("/onlineDating/sponsorVideo".equals(url)) {
            if (content instanceof SponsorVideoResponse) {
                SponsorVideoResponse response = (SponsorVideoResponse) content;
                int videoState = response.getState();
                // The raw state is stored for every sponsor-video response, before branching.
                PreferenceStore.getInstance().put("videoState", videoState);

                // States 0 and 5 open the video dialog. videoStateUrl keeps the returned URL only
                // for state 5 and is set to an empty string for state 0, so a URL stored by an
                // earlier call is replaced.
                if (videoState == 0 || videoState == 5) {
                    int usableTime = response.getUsableTime();
                    int noPwdState = response.getNoPwdState();
                    String continueBuyUrl = response.getContinueBuyUrl();
                    int videoId = response.getVideoId();
                    PreferenceStore.getInstance().put("videoId", videoId);
                    String videoStateUrl = response.getUrl();
                    PreferenceStore.getInstance().put("videoStateUrl", videoState == 5 ? videoStateUrl : "");
                    if (user != null) {
                        Image image = user.getImage();
                        String imageUrl = "";
                        if (null != image) {
                            imageUrl = image.getImageUrl();
                        }
                        YYApplication yyApplication = YYApplication.getInstance();
                        yyApplication.showVideoDialog(
                                ImageCacheManager.getInstance().getLocalUserId(),
                                user.getId(),
                                user.getNickName(),
                                imageUrl, ImageCacheManager.getInstance()
                                        .getLocalUserAvatar(),
                                usableTime, false, 0, 0, noPwdState, continueBuyUrl,
                                getSupportFragmentManager());
                    }

                    // The activity finishes even when user is null and no dialog was shown.
                    finish();

                } else if (videoState == 6) {
                    // State 6 differs from states 0 and 5 only in calling showOngoingVideoDialog
                    // and in leaving videoStateUrl unchanged.
                    int usableTime = response.getUsableTime();
                    int noPwdState = response.getNoPwdState();
                    String continueBuyUrl = response.getContinueBuyUrl();
                    int videoId = response.getVideoId();
                    PreferenceStore.getInstance().put("videoId", videoId);
                    if (user != null) {
                        Image image = user.getImage();
                        String imageUrl = "";
                        if (null != image) {
                            imageUrl = image.getImageUrl();
                        }
                        YYApplication yyApplication = YYApplication.getInstance();
                        yyApplication.showOngoingVideoDialog(
                                ImageCacheManager.getInstance().getLocalUserId(),
                                user.getId(),
                                user.getNickName(),
                                imageUrl, ImageCacheManager.getInstance()
                                        .getLocalUserAvatar(),
                                usableTime, 0, noPwdState, continueBuyUrl,
                                getSupportFragmentManager());
                    }

                    finish();

                } else if (videoState == 1) {
                    // State 1 starts a payment with the returned URL and this activity passed in,
                    // and leaves the screen open; responses for other URLs reach the else branch
                    // below.
                    String videoPayUrl = response.getUrl();
                    PayManager.getInstance().pay(
                            ImageCacheManager.getInstance().getLocalUserId(),
                            YYApplication.getInstance().getChannelId(), this,
                            videoPayUrl, 7);
                } else if (videoState == 2) {
                    ToastUtil.showToast(response.getMsg(), 3000);
                } else if (videoState == 3) {
                    ToastUtil.showToast(response.getMsg(), 3000);
                }
                // States 0, 5 and 6 have already called finish at this point; states 2 and 3 get a
                // toast, and the screen stays open.
                if (videoState != 1) {
                    dismissLoadingDialog();
                }
            }

        } else {
            // Any response that is not for the sponsor-video path is treated as a payment result,
            // and the activity closes afterwards.
            PayManager.getInstance().handleResult(this, url, content);
            finish();
        }
    }

    @Override
    public void onFailure(String url, Throwable error, int errorNo,
                          String content) {
        // The content is toasted as it is, with no default text for empty content, unlike the
        // greeting listener.
        dismissLoadingDialog();
        ToastUtil.showToast(content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
