/*
 * Runs a timed call screen. onCreate calls bindData, which lays out the views from intent extras,
 * starts the counter and the bundled call sound, and downloads the video at videoUrl into
 * downloadDir. When the download ends, whether it succeeded or not, playVideo plays either the
 * local file or the original URL muted, restarts the call sound once the video is prepared, and
 * loops the video. Every way out goes through onEvent, which stops the counter, releases the
 * player and finishes: a tap on hang-up, either outcome of the pay request behind the listen
 * button, or 30 seconds on the counter. The back key is swallowed, so it cannot close the screen.
 */
package com.app.ui.activity;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FileDownloadRequest;
import com.app.R;
import com.app.YYApplication;
import com.app.helper.ActivityHelper;
import com.app.model.PayUrlCfg;
import com.app.model.response.GetConfigInfoResponse;
import com.app.ui.MediaPlayerActivity;
import com.app.util.cache.ImageCacheManager;
import com.app.widget.UniversalVideoView;
import com.sp.core.PayManager;
import com.yy.BaseApplication;
import com.yy.media.PlaySoundListener;
import com.app.util.ToastUtil;
import com.yy.util.file.FileUtil;
import com.yy.util.http.ResponseListener;

public class VoiceCallActivity extends MediaPlayerActivity implements PlaySoundListener {

    private TextView tvDesc;
    private View hangup;
    private View listen;
    private Chronometer chronometer;

    private UniversalVideoView videoView;
    private View rootView;
    private String videoUrl;
    private String payUrl;
    /**
     * When false, the screen opens with the video filling the parent, the listen button hidden and
     * the hang-up button centred; playVideo then shows listen and moves hang-up to the left.
     */
    private boolean preDownLoad;

    /**
     * Built when the activity is constructed: the app storage directory plus "/video/", where
     * downloaded videos are saved.
     */
    public final String downloadDir = FileUtil.getStorageDir(BaseApplication.getInstance()).getAbsolutePath() + "/video/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_voice_call);
        setPlaySoundListener(this);
        bindData();
    }

    /**
     * Starts the counter at the current elapsed-realtime and ends the call once more than 30
     * seconds have passed.
     */
    private void countDown() {
        chronometer = (Chronometer) findViewById(R.id.tv_countdown);
        chronometer.setBase(SystemClock.elapsedRealtime());

        try {
            // Read right after setBase, countTime is about 0, so minute is 0 and the format
            // becomes "00:%s": a fixed "00:" placed before the counter's own text.
            long countTime = SystemClock.elapsedRealtime() - chronometer.getBase();
            String strMinute;
            long minute = countTime / 1000 / 60;
            strMinute = "0" + String.valueOf(minute);

            chronometer.setFormat(strMinute + ":%s");
        } catch (Exception e) {
            e.printStackTrace();
        }
        chronometer.start();
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Checked on every tick. onEvent stops the chronometer, so ticks stop after the
                // first one past 30 000 ms.
                if (SystemClock.elapsedRealtime() - chronometer.getBase() > 30 * 1000) {
                    onEvent();
                }
            }
        });
    }

    /**
     * Does nothing when no video URL is set. bindData calls it only after a download attempt has
     * finished.
     */
    private void playVideo() {
        if (!TextUtils.isEmpty(videoUrl)) {
            if (!preDownLoad) {
                listen.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hangup.getLayoutParams();
                // removeRule exists only from API 17, so on older devices the centring rule added
                // in bindData stays next to ALIGN_PARENT_LEFT.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                }
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // The 60 dp margin is converted to pixels for the current screen.
                params.leftMargin = ToastUtil.dip2px(60.0F);
                hangup.setLayoutParams(params);
                tvDesc.setText("对方已接通，等候中...");
            }
            videoView.setVisibility(View.VISIBLE);
            videoView.setFitXY(true);
            videoView.requestFocus();
            videoView.setVideoPath(videoUrl);
            videoView.start();
            // The video is muted. When it is prepared, the current sound is stopped and the
            // bundled call sound starts again, so the audio comes from the asset and not from the
            // video.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setVolume(0, 0);
                    stop();
                    play("file:///android_asset/live_call_sound.mp3");
                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Restarts the clip and sets it to loop, so the video keeps playing until the
                    // call ends.
                    mp.start();
                    mp.setLooping(true);
                }
            });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the error as handled; under MediaPlayer's contract the
                    // completion listener is then not called for this error.
                    return true;
                }
            });
        }
    }

    private void bindData() {
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        rootView = findViewById(R.id.root_view);
        // Sizes the root view to the full screen in pixels.
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels);
        rootView.setLayoutParams(param);
        tvDesc = (TextView) (findViewById(R.id.tv_desc));
        hangup = findViewById(R.id.tv_hangup);
        listen = findViewById(R.id.tv_listen);
        hangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEvent();
            }
        });

        listen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time and may be empty; in that case onFailure falls back to the
                // configured monthly purchase URL.
                payUrl = getIntent().getStringExtra("videoPayUrl");
                // Every outcome of this request ends the call through onEvent. On success the
                // result goes to PayManager; on failure a web page may open first.
                PayManager.getInstance().pay(ImageCacheManager.getInstance().getLocalUserId(), YYApplication.getInstance().getChannelId(), new ResponseListener() {
                    @Override
                    public void onFailure(String url, Throwable error, int stateCode, String message) {
                        // The fallback is used only when the intent gave no URL. If the config or
                        // its pay settings are missing, no page opens.
                        if( TextUtils.isEmpty(payUrl) ) {
                            GetConfigInfoResponse config = YYApplication.getInstance().getConfigInfoResponse();
                            if(config != null) {
                                PayUrlCfg payUrlCfg = config.getPayUrlCfg();
                                if (payUrlCfg != null){
                                    payUrl = payUrlCfg.getBuyMonthlyUrl();
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(payUrl)) {
                            showWebViewActivity(payUrl, "");
                        }

                        dismissLoadingDialog();
                        onEvent();

                    }

                    @Override
                    public void onSuccess(String url, Object response) {
                        // Passes this listener itself to PayManager together with the URL and the
                        // response.
                        PayManager.getInstance().handleResult(this, url, response);
                        dismissLoadingDialog();
                        onEvent();
                    }

                    @Override
                    public void onResponeStart(String url) {
                        showLoadingDialog("正在加载...");
                    }

                    @Override
                    public void onLoading(String url, long total, long current) {

                    }
                }, payUrl, 4);
            }
        });

        TextView name = (TextView) findViewById(R.id.nick_name);
        final String nickName = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(nickName)) {
            name.setText(nickName);
        }

        videoUrl = getIntent().getStringExtra("videoUrl");
        preDownLoad = getIntent().getBooleanExtra("preDownLoad", false);
        videoView = (UniversalVideoView) findViewById(R.id.id_video_view);
        // Without pre-download, the video fills the parent, listen is hidden, hang-up is centred
        // with no left margin, and the description text turns green.
        if (!preDownLoad) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoView.setLayoutParams(params);
            listen.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) hangup.getLayoutParams();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.leftMargin = 0;
            hangup.setLayoutParams(lp);
            tvDesc.setTextColor(Color.parseColor("#16cd13"));
        }
        // The counter and the call sound start before the download finishes, so the 30-second
        // limit includes the download time.
        countDown();
        play("file:///android_asset/live_call_sound.mp3");
        if (!TextUtils.isEmpty(videoUrl)) {
            // On success the response string replaces videoUrl, so playVideo plays the downloaded
            // file. On error it plays the original URL.
            new FileDownloadRequest(BaseApplication.getInstance().getRequestQueue(), videoUrl, downloadDir, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    videoUrl = response;
                    playVideo();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    playVideo();
                }
            });
        }
    }

    /**
     * The single exit path. It stops the counter if one was created, releases the media player,
     * reports the call end to ActivityHelper and finishes the activity.
     */
    private void onEvent() {
        if (chronometer != null) {
            chronometer.stop();
        }
        release();
        ActivityHelper.onCallEnded(this);
        finish();
    }

    /**
     * Back is consumed and does nothing, so the call can end only through onEvent.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) // 按下的如果是BACK
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // When the sound finishes, control passes to reStart in the player base class.
        reStart();
    }

    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {

    }

    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        // A sound player error stops and releases the player, then returns false, so the error is
        // reported as not handled.
        stop();
        release();
        return false;
    }

    @Override
    public void rebackDefaultStatus() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
