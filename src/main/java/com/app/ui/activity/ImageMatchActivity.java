/*
 * Shows the current user's avatar, lets the user pick and crop a new one to upload, and starts a
 * speed match while showing how many tries are left today. All three server calls go through
 * HttpClient with this activity as the listener, and onSuccess branches on the request path. An
 * upload reply replaces the user's image and redraws the avatar. A times reply fills restTimes and
 * its label, and a match reply either opens a verification dialog or launches MatchAnimActivity.
 * The remaining-times request is sent from initData and again from every onStart, so on first
 * launch it goes out twice.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.app.R;
import com.app.YYApplication;
import com.app.http.HttpClient;
import com.app.model.Image;
import com.app.model.User;
import com.app.model.UserBase;
import com.app.model.request.GetSpeedMatchTimesRequest;
import com.app.model.request.SpeedMatchRequest;
import com.app.model.request.UploadImgRequest;
import com.app.model.response.GetSpeedMatchTimesResponse;
import com.app.model.response.SpeedMatchResponse;
import com.app.model.response.UploadImgResponse;
import com.app.ui.YYBaseActivity;
import com.app.util.ToastUtil;
import com.app.util.cache.ImageCacheManager;
import com.app.widget.dialog.HeadPortraitInterceptDialog;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.DebugLog;
import com.yy.util.file.FileUtil;
import com.yy.util.http.ResponseListener;
import com.yy.util.image.BitmapUtil;
import com.yy.util.image.DisplayOptions;
import com.yy.util.text.StringUtil;
import com.yy.widget.InsertPictureDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Desc :头像匹配页面
 */
public class ImageMatchActivity extends YYBaseActivity implements View.OnClickListener, ResponseListener {

    private ActionBarFragment actionBarFragment;
    private ImageView headerView;
    private ImageView iconsPhoto;
    private RelativeLayout btnStartMatch;
    /**
     * Overlay drawable loaded once in initData. When the image's isMain value is 10, it is shown
     * alone while the avatar loads and is then layered on top of the round avatar.
     */
    private Drawable checkImgCircle;
    private User user;
    /**
     * Set to true only after an upload request has been sent from the picker. onSuccess uses it to
     * decide whether the uploaded image also replaces the user's main image and redraws the
     * avatar.
     */
    private boolean isUploadHead;
    private TextView tvTodayRest;
    /**
     * Today's remaining match count from the last getSpeedMatchTimes reply. It is 0 both before
     * any reply arrives and when the count is used up, and the start button treats both cases the
     * same way.
     */
    private int restTimes;
    /**
     * Matched user from the last speedMatch reply, passed on to MatchAnimActivity.
     */
    private UserBase currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_match_activity_layout);
        // Order matters: initView must bind headerView before initData draws into it, and click
        // listeners are attached only once the views exist.
        initTitle();
        initView();
        initData();
        initEvents();
    }

    private void initTitle() {
        // The action bar fragment is declared in the layout, so this lookup depends on
        // setContentView having already run.
        actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.actionbar_image_match_activity);
        actionBarFragment.setTitle("颜值速配");
        actionBarFragment.setLeftButton(R.drawable.btn_back_selector, new ActionBarFragment.ClickListener() {
            @Override
            public void onClick(View view) {
                UmsAgent.onEvent(mContext, "btnBack");
                finish();
            }
        });
    }

    private void initView() {
        headerView = (ImageView) findViewById(R.id.image_match_header_view);
        iconsPhoto = (ImageView) findViewById(R.id.image_match_icons_photo);
        btnStartMatch = (RelativeLayout) findViewById(R.id.btn_start_image_match);
        tvTodayRest = (TextView) findViewById(R.id.tv_today_rest);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        user = YYApplication.getInstance().getCurrentUser();
        // Must be loaded before setHeaderImage, which draws it or layers it over the avatar.
        checkImgCircle = mContext.getResources().getDrawable(R.drawable.check_head_big_g);
        // Runs from onCreate, before the first layout pass, so the width and height read from
        // headerView inside are 0 here. It also requires a non-null current user, since
        // user.getImage() is called directly.
        setHeaderImage();

        //请求今日剩余匹配次数
        HttpClient.getInstance().send(new GetSpeedMatchTimesRequest(486), GetSpeedMatchTimesResponse.class, this);
    }

    private void initEvents() {
        headerView.setOnClickListener(this);
        iconsPhoto.setOnClickListener(this);
        btnStartMatch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The avatar and the small photo icon both open the same crop-and-upload picker.
        if (viewId == R.id.image_match_header_view || viewId == R.id.image_match_icons_photo) {
            //上传头像
            showInsertCropHeadImageDialog(new InsertPictureDialog.OnAddImageListener() {
                @Override
                public void onAddImageFinish(String matrixValue, Bitmap bitmap) {
                    UmsAgent.onEvent(mContext, "userImageClick");
                    //上传照片
                    if (!StringUtil.isEmpty(matrixValue) && user != null) {
                        String fileUrl = FileUtil.getFileName(matrixValue);
                        FileInputStream fis;
                        try {
                            // If the file can't be opened, the catch shows an upload-failed toast,
                            // no request is sent and isUploadHead keeps its previous value.
                            fis = new FileInputStream(new File(matrixValue));
                            UploadImgRequest request = new UploadImgRequest(1, fis, fileUrl, "header_view_btn");
                            HttpClient.getInstance().send(request, UploadImgResponse.class, ImageMatchActivity.this);
                            // Set after send returns, so onSuccess for this upload sees it as
                            // true.
                            isUploadHead = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast("上传失败");
                        }
                    }
                }
            });
        } else if (viewId == R.id.btn_start_image_match) {
            //开始匹配
            if (!ToastUtil.isFastClick()) {
                UmsAgent.onEvent(mContext, "image_match_start_match_btn");

                // Any nonzero count sends the request; for example, a reply of 3 allows the tap.
                // The count is not reduced locally and is only refreshed by the next times reply.
                if (restTimes != 0) {
                    SpeedMatchRequest request = new SpeedMatchRequest(486);
                    HttpClient.getInstance().send(request, SpeedMatchResponse.class, this);
                } else {
                    ToastUtil.showToast("今日次数已用完，试试其他匹配吧~");
                }
            }
        }
    }

    /**
     * 设置头像
     */
    private void setHeaderImage() {
        Image image = user.getImage();
        // URL choice: the thumbnail first, then the full image URL if the thumbnail is empty. It
        // stays "" when the user has no image.
        String userThumbnailUrl = "";
        if (image != null) {
            userThumbnailUrl = image.getThumbnailUrl();
        }
        if (StringUtil.isEmpty(userThumbnailUrl) && image != null) {
            userThumbnailUrl = image.getImageUrl();
        }

        // The tag records which URL this view currently expects. getBitmap's callbacks compare
        // against it so that replies for an older URL are dropped.
        headerView.setTag(userThumbnailUrl);
        if (image != null && image.getIsMain() == 10) {
            headerView.setImageDrawable(checkImgCircle);
            if (userThumbnailUrl != null) {
                // A URL containing headcheck.jpg or checking.jpg is swapped for the URL that
                // onSuccess saved with saveUploadImageUrl. The view is retagged so getBitmap's tag
                // check still matches.
                if (userThumbnailUrl.contains("headcheck.jpg") || userThumbnailUrl.contains("checking.jpg")) {
                    userThumbnailUrl = ImageCacheManager.getInstance().getUploadImageUrl();
                    headerView.setTag(userThumbnailUrl);
                }
            }

            if (userThumbnailUrl.startsWith("http://")) {
                getBitmap(headerView, userThumbnailUrl, headerView.getWidth(), headerView.getHeight(), true, true);
            } else {
                //获取头像
                Bitmap bitmap = BitmapUtil.decodeBitmap(userThumbnailUrl, headerView.getWidth(), headerView.getHeight());
                if (bitmap != null) {
                    Drawable[] drawables = new Drawable[2];
                    Bitmap bitmap3 = BitmapUtil.toRoundBitmap(bitmap);
                    // The decoded source is recycled once the round copy exists; only bitmap3 is
                    // put on screen.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    drawables[0] = new BitmapDrawable(bitmap3);
                    drawables[1] = checkImgCircle;
                    // LayerDrawable draws in array order, so the overlay at index 1 sits on top of
                    // the round avatar at index 0.
                    LayerDrawable layerDrawable = new LayerDrawable(drawables);
                    headerView.setImageDrawable(layerDrawable);
                }
            }
        } else if (ToastUtil.isMale()) {
            // Without the isMain value 10, the image is loaded with a placeholder and error image
            // chosen by ToastUtil.isMale. The same drawable is used for both roles.
            YYApplication.getInstance().getImageLoader()
                    .loadImage(userThumbnailUrl,
                            DisplayOptions.getImageListener(headerView,
                                    R.drawable.radio_men_default_bg,
                                    R.drawable.radio_men_default_bg), headerView.getWidth(), headerView.getHeight(), true);
        } else {
            YYApplication.getInstance().getImageLoader()
                    .loadImage(userThumbnailUrl,
                            DisplayOptions.getImageListener(headerView,
                                    R.drawable.radio_women_default_bg,
                                    R.drawable.radio_women_default_bg), headerView.getWidth(), headerView.getHeight(), true);
        }
    }

    /**
     * 获取头像
     */
    private void getBitmap(final ImageView imageView,
                           final String thumbnailUrl,
                           final int defaultWidth,
                           final int defaultHeight,
                           final boolean isAgain,
                           final boolean isCheck) {
        // Fetches thumbnailUrl through Volley's ImageLoader and paints a round bitmap into
        // imageView only while the view's tag still equals that URL. isCheck adds the overlay
        // layer. isAgain allows one retry, and the retry passes false, so each call from
        // setHeaderImage makes at most two attempts.
        if (DebugLog.DEBUG) DebugLog.d(" imageLoader.get = defaultWidth " + defaultWidth + ", defaultHeight "
                + defaultHeight + ", isCheck " + isCheck);
        YYApplication.getInstance().getImageLoader().get(
                thumbnailUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Error details are only logged. When the error carries no message, the
                        // stack trace of its cause, or of the error itself, is printed.
                        if (error != null) {
                            String msg = error.getMessage();
                            if (DebugLog.DEBUG)
                                DebugLog.d("msg ==onErrorResponse=== " + msg);
                            if (StringUtil.isEmpty(msg)) {
                                Throwable throwable = error.getCause();
                                if (throwable != null) {
                                    throwable.printStackTrace();
                                } else {
                                    error.printStackTrace();
                                }
                            }
                        }


                        if (!StringUtil.isEmpty(thumbnailUrl)) {
                            if (imageView != null) {
                                String tag = (String) imageView.getTag();
                                if (DebugLog.DEBUG)
                                    DebugLog.d("thumbnailUrl ==onErrorResponse===  " + thumbnailUrl + "tag ===== " + tag);
                                boolean isEquals = false;
                                if (thumbnailUrl.equals(tag)) {
                                    isEquals = true;
                                }

                                if (DebugLog.DEBUG)
                                    DebugLog.d("msg ==onErrorResponse=== 重复下载  " + isAgain + "isEquals ===== " + isEquals);
                                //重试
                                if (isAgain && isEquals) {
                                    getBitmap(imageView, thumbnailUrl,
                                            defaultWidth, defaultHeight, false, isCheck);
                                }
                            }
                        }
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                        // Volley's ImageLoader first calls onResponse immediately, with a null
                        // bitmap when the image isn't cached. The bitmap null check skips that
                        // call, and the later call delivers the image.
                        if (container != null) {
                            if (imageView != null) {
                                String url = container.getRequestUrl();
                                boolean isEquals = false;
                                // Guards against a late reply for an old URL overwriting a newer
                                // avatar.
                                if (url.equals((String) imageView.getTag())) {
                                    isEquals = true;
                                }

                                if (isEquals) {
                                    Bitmap bitmap = container.getBitmap();
                                    if (DebugLog.DEBUG)
                                        DebugLog.d("thumbnailUrl ==onResponse===  " + url + "bitmap ===== " + bitmap);
                                    if (bitmap != null) {
                                        // Without isCheck, the round bitmap is shown plainly; with
                                        // it, the round bitmap is layered under checkImgCircle.
                                        if (!isCheck) {
                                            Bitmap bitmap1 = BitmapUtil.toRoundBitmap(bitmap);
                                            imageView.setImageBitmap(bitmap1);
                                        } else {
                                            Drawable[] drawables = new Drawable[2];
                                            Bitmap bitmap2 = BitmapUtil.toRoundBitmap(bitmap);
                                            drawables[0] = new BitmapDrawable(bitmap2);
                                            drawables[1] = checkImgCircle;
                                            LayerDrawable layerDrawable = new LayerDrawable(drawables);
                                            imageView.setImageDrawable(layerDrawable);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }, defaultWidth, defaultHeight);
    }

    @Override
    public void onResponeStart(String path) {
        // The loading dialog is shown only for uploads, but it is dismissed on every success and
        // failure whatever the path.
        if ("/photo/uploadImg".equals(path)) {
            showLoadingDialog("正在上传...");
        }
    }

    @Override
    public void onLoading(String path, long total, long current) {
    }

    @Override
    public void onSuccess(String path, Object result) {
        dismissLoadingDialog();
        if ("/photo/uploadImg".equals(path)) {
            if (result instanceof UploadImgResponse) {
                UploadImgResponse response = (UploadImgResponse) result;
                if (response != null && response.getImage() != null) {
                    Image image = response.getImage();
                    if (image != null) {
                        // An uploaded image is always added to the list and its URL cached.
                        // isUploadHead only decides whether it also becomes the main image and the
                        // avatar is redrawn.
                        if (isUploadHead) {
                            user.setImage(image);
                            setHeaderImage();
                        }
                        // 设置图像信息
                        List<Image> listImage = user.getListImage();
                        if (listImage == null) {
                            listImage = new ArrayList<Image>();
                        }
                        // The new image goes to the front of the list; a user without a list gets
                        // a new one holding just this image.
                        listImage.add(0, image);
                        ImageCacheManager cacheManager = ImageCacheManager.getInstance();
                        String Url = image.getThumbnailUrl();
                        // Saved so setHeaderImage can substitute it for the headcheck/checking URL
                        // on later redraws.
                        cacheManager.saveUploadImageUrl(Url);

                        ToastUtil.showToast("上传成功");
                        if (user != null) {
                            user.setListImage(listImage);
                            // 保存到缓存
                            try {
                                // The same list is also set on the application's current user. Any
                                // exception there is printed and does not undo the update made
                                // above.
                                User curUser = YYApplication.getInstance().getCurrentUser();
                                curUser.setListImage(listImage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } else if ("/search/getSpeedMatchTimes".equals(path)) {
            if (result instanceof GetSpeedMatchTimesResponse) {
                GetSpeedMatchTimesResponse getResponse = (GetSpeedMatchTimesResponse) result;
                if (getResponse != null) {
                    // For example, a reply of 2 sets restTimes to 2 and the label to "今日剩余2次",
                    // which enables the start button.
                    restTimes = getResponse.getTimes();
                    tvTodayRest.setText("今日剩余" + restTimes + "次");
                } else {
                    tvTodayRest.setText("网络错误，请稍后重试");
                }
            }
        } else if ("/search/speedMatch".equals(path)) {
            if (result instanceof SpeedMatchResponse) {
                SpeedMatchResponse response = (SpeedMatchResponse) result;
                if (response != null) {
                    int checkIcon = response.getCheckIcon();
                    currentUser = response.getUserView();
                    // A checkIcon of 1 shows the verification dialog and returns, so the match
                    // screen is not opened even when a user came back.
                    if (checkIcon == 1) { // 去验证头像
                        HeadPortraitInterceptDialog.newInstance().show(getSupportFragmentManager(), "HeadPortraitInterceptDialog");
                        return;
                    }
                    if (currentUser != null) {
                        // The match screen receives the matched user, the source tag "imageMatch"
                        // and a time value of 3000. FLAG_ACTIVITY_NEW_TASK is added because the
                        // start goes through mContext.
                        Intent i = new Intent(mContext, MatchAnimActivity.class);
                        i.putExtra("userBase", currentUser);
                        i.putExtra("from", "imageMatch");
                        i.putExtra("time", 3000);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(i);
                    } else {
                        ToastUtil.showToast("用户为空");
                    }
                } else {
                    tvTodayRest.setText("网络错误，请稍后重试");
                }
            }
        }
    }

    @Override
    public void onFailure(String path, Throwable throwable, int errorCode, String msg) {
        // A failure only closes the dialog: no toast is shown and restTimes keeps its last value.
        dismissLoadingDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every return to this screen, for example after the match animation closes, so
        // the remaining count shown stays current.
        HttpClient.getInstance().send(new GetSpeedMatchTimesRequest(486), GetSpeedMatchTimesResponse.class, this);
    }
}
