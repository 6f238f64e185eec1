/*
 * Lets the user compose a bottle as text, as a held-down voice recording, or as a picked image,
 * and send it. hintBtnType switches hint_btn between voice mode, where a touch listener drives
 * RecordVoiceDialog, and text mode, where taps reveal the text box and then send. A finished
 * recording arrives as an EventRecordComplete event and is uploaded. Any successful send hides the
 * compose area, plays the letter animation and finishes the screen after the animation's total
 * length. Registration in onCreate is paired with unregistration in onDestroy.
 */
package com.app.ui.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.R;
import com.app.http.HttpClient;
import com.app.event.EventRecordComplete;
import com.app.event.EventRecordStatus;
import com.app.model.request.SendImgBottleRequest;
import com.app.model.request.SendTextBottleRequest;
import com.app.model.request.SendVoiceBottleRequest;
import com.app.model.response.SendImgBottleResponse;
import com.app.model.response.SendTextBottleResponse;
import com.app.model.response.SendVoiceBottleResponse;
import com.app.ui.YYBaseActivity;
import com.app.util.ActivityCallbackManager;
import com.app.util.ToastUtil;
import com.app.util.cache.ImageCacheManager;
import com.app.widget.RecordVoiceDialog;
import com.yy.util.http.ResponseListener;
import com.yy.util.text.StringUtil;
import com.yy.widget.InsertPictureDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ThrowBottleActivity extends YYBaseActivity implements View.OnClickListener, ResponseListener {
    private EditText edit_text;
    private ImageView bottle_letter;
    private AnimationDrawable bottleLetterDrawable;
    private ImageView voice_img;
    private ImageView photo_img;
    private Button hint_btn;
    /**
     * 1 means voice mode and 0 text mode; it starts at 1 to match the touch listener attached in
     * initView.
     */
    private int hintBtnType = 1;
    /**
     * Total animation length in milliseconds, summed once in initView and used as the delay before
     * finishing.
     */
    int animationTime = 0;
    /**
     * Created on the thread that builds the activity and used only for the delayed finish.
     */
    private Handler handler = new Handler();
    /**
     * Created on the first touch of hint_btn and reused afterwards.
     */
    private RecordVoiceDialog voiceDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.throw_bottle_dialog_layout);
        // Paired with unregister in onDestroy.
        ActivityCallbackManager.getInstance().register(this);
        initView();
    }

    private void initView() {
        edit_text = (EditText) findViewById(R.id.edit_text);
        bottle_letter = (ImageView) findViewById(R.id.bottle_letter);
        voice_img = (ImageView) findViewById(R.id.voice_img);
        photo_img = (ImageView) findViewById(R.id.photo_img);
        hint_btn = (Button) findViewById(R.id.hint_btn);
        voice_img.setOnClickListener(this);
        photo_img.setOnClickListener(this);
        hint_btn.setOnClickListener(this);
        hint_btn.setOnTouchListener(onTouchListener);
        bottle_letter.setImageResource(R.drawable.throw_bottle_animation);
        // The cast needs the resource to be a frame animation; the null check skips the timing and
        // playback when there is no drawable.
        bottleLetterDrawable = (AnimationDrawable) bottle_letter.getDrawable();
        if (bottleLetterDrawable != null) {
            // Sums each frame's duration; for example three frames of 100 ms give 300.
            for (int i = 0; i < bottleLetterDrawable.getNumberOfFrames(); i++) {
                animationTime += bottleLetterDrawable.getDuration(i);
            }
        }
    }

    public void onEventMainThread(EventRecordStatus eventRecordStatus) {
        if (eventRecordStatus != null) {
            ToastUtil.showToast(eventRecordStatus.msg);
        }
    }

    public void onEventMainThread(EventRecordComplete eventRecordComplete) {
        if (eventRecordComplete != null) {
            // auto is set when the recording hit its length limit, so the dialog is closed here
            // rather than by the finger lifting.
            if (eventRecordComplete.auto) {
                //到达设定最长时间，自动将语音发送
                voiceDialog.dismiss();
            }

            // A missing file is only logged: no request is sent and no message is shown.
            File file = new File(eventRecordComplete.filePath);
            try {
                HttpClient.getInstance().send(new SendVoiceBottleRequest("", 0, new FileInputStream(file),
                        eventRecordComplete.timeLength, file.length()), SendVoiceBottleResponse.class, this);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.voice_img) {
            ToastUtil.hideKeyboard(edit_text);

            // Switching from text to voice: reattaches the record listener, clears and hides the
            // text box, and restores the voice hint.
            if (hintBtnType == 0) {
                hint_btn.setOnTouchListener(onTouchListener);
                edit_text.setText("");
                edit_text.setVisibility(View.GONE);
                hint_btn.setText(getResources().getString(R.string.str_voice_hint_1));
                hintBtnType = 1;
                voice_img.setImageDrawable(getResources().getDrawable(R.drawable.soft_icon_default));
            } else {
                // Switching to text mode: detaches the record listener and blanks the button text,
                // which the hint_btn branch uses to tell the first tap from later ones.
                hint_btn.setOnTouchListener(null);
                hint_btn.setText("");
                hintBtnType = 0;
                voice_img.setImageDrawable(getResources().getDrawable(R.drawable.voice_default));
            }

        } else if (i == R.id.photo_img) {
            ToastUtil.hideKeyboard(edit_text);

            // A non-empty image path is uploaded as a stream; an open or send error is only
            // logged.
            showInsertCropHeadImageDialog(new InsertPictureDialog.OnAddImageListener() {
                @Override
                public void onAddImageFinish(String imgName, Bitmap bitmap) {
                    if (!StringUtil.isEmpty(imgName)) {
                        try {
                            FileInputStream fis = new FileInputStream(new File(imgName));
                            HttpClient.getInstance().send(new SendImgBottleRequest("", "", 0, fis, 0),
                                    SendImgBottleResponse.class, ThrowBottleActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else if (i == R.id.hint_btn) {
            // Only text mode reacts to taps; in voice mode the touch listener does the work.
            if (hintBtnType == 0) {
                // With an empty box, a blank label means the first tap, which reveals the box and
                // sets the label to "扔出去". A non-blank label means the box is already shown, so
                // the user is asked to type something.
                if (StringUtil.isEmpty(edit_text.getText().toString().trim())) {
                    if (!StringUtil.isEmpty(hint_btn.getText().toString())) {
                        ToastUtil.showToast("请输入信息");
                    } else {
                        edit_text.setVisibility(View.VISIBLE);
                        edit_text.requestFocus();
                        ToastUtil.showKeyboard(edit_text);
                        hint_btn.setText("扔出去");
                        voice_img.setImageDrawable(getResources().getDrawable(R.drawable.voice_default));
                    }
                } else {
                    // Non-empty trimmed text is sent and the keyboard hidden before the loading
                    // dialog appears.
                    ToastUtil.hideKeyboard(edit_text);
                    HttpClient.getInstance().send(new SendTextBottleRequest("",
                            edit_text.getText().toString().trim(), 0), SendTextBottleResponse.class, this);
                }
            }
        }
    }

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (voiceDialog == null) {
                voiceDialog = new RecordVoiceDialog(ThrowBottleActivity.this);
            }
            // Each press names the recording file after the local user id and the current
            // millisecond, so repeated recordings get distinct names.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hint_btn.setText(getResources().getString(R.string.str_voice_hint_2));
                hint_btn.setBackgroundResource(R.drawable.edit_bg_press);
                voiceDialog.setFileName(ImageCacheManager.getInstance().getLocalUserId() + "_" + System.currentTimeMillis());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Dismisses and resets the button only if the dialog is showing, so a release
                // after an automatic dismissal changes nothing here.
                if (voiceDialog.isShowing()) {
                    voiceDialog.dismiss();
                    hint_btn.setBackgroundResource(R.drawable.edit_bg_default);
                    hint_btn.setText(getResources().getString(R.string.str_voice_hint_1));
                }
            }
            // Returning false lets the click listener still receive the gesture.
            return false;
        }
    };

    @Override
    public void onResponeStart(String url) {
        // Every request here shows the same loading dialog; success and failure both dismiss it.
        showLoadingDialog("正在加载...");
    }

    @Override
    public void onLoading(String url, long total, long loaded) {

    }

    @Override
    public void onSuccess(String url, Object obj) {
        dismissLoadingDialog();

        // Any of the three send paths triggers the same throw animation.
        if ("/bottle/sendVoiceBottle".equals(url) || "/bottle/sendTextBottle".equals(url) || "/bottle/sendImgBottle".equals(url)) {
            throwBottle();
        }
    }

    @Override
    public void onFailure(String url, Throwable error, int errorNo, String strMsg) {
        dismissLoadingDialog();
        // Shows the failure message and leaves the compose area as it was, so the user can retry.
        ToastUtil.showToast(strMsg);
    }

    /**
     * Hides the compose area, shows the letter and starts the animation. The finish is scheduled
     * only when a drawable exists; without one the screen stays open.
     */
    private void throwBottle() {
        findViewById(R.id.edit_layout).setVisibility(View.GONE);
        bottle_letter.setVisibility(View.VISIBLE);
        edit_text.setVisibility(View.GONE);
        if (bottleLetterDrawable != null) {
            bottleLetterDrawable.start();
            handler.postDelayed(mRunnable, animationTime);
        }
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips finishing if the screen is already closing.
            if (!isFinishing()) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending finish so it cannot run after destruction.
        if (handler != null) {
            handler.removeCallbacks(mRunnable);
        }
        if (bottleLetterDrawable != null && bottleLetterDrawable.isRunning()) {
            bottleLetterDrawable.stop();
        }
        ActivityCallbackManager.getInstance().unregister(this);
    }
}
