/*
 * Plays a matching animation chosen by the "from" extra, shows the current user's avatar and then,
 * after the "time" extra in milliseconds, opens MessageContentActivity with the matched UserBase.
 * onCreate reads the extras and then calls initTitle, initView, initHeadView and toMessageContent.
 * initTitle has to run before initView because initView sets the title on actionBarFragment. Each
 * branch of initView shows one animation container and hides the others. onDestroy cancels the
 * pending jump and every animation that was started.
 */
package com.app.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.R;
import com.app.YYApplication;
import com.app.model.User;
import com.app.model.UserBase;
import com.app.ui.YYBaseActivity;
import com.app.util.ToastUtil;
import com.app.widget.RadarView;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.text.StringUtil;
import com.yy.util.image.DisplayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 速配动画
 */
public class MatchAnimActivity extends YYBaseActivity {

	/**
	 * Holds the delayed jump to the chat screen; onDestroy clears it so no navigation happens
	 * after destruction.
	 */
	private Handler handler;
	private String fromTag;
	private User user;
	private ActionBarFragment actionBarFragment;
	/**
	 * Matched user passed on to MessageContentActivity; when it is null, the jump shows a toast
	 * instead.
	 */
	private UserBase mUserBase;//速配成功的实体
	private ImageView headerView;
	/**
	 * Read from the "time" extra with a default of 0; it is used both as the jump delay and as the
	 * duration of the image-match rotations.
	 */
	private int dalayMillis;//跳转界面的延迟时间
	
	private RelativeLayout rlContent;
	//颜值速配
	private RotateAnimation animImage1;
	private RotateAnimation animImage2;
	private ImageView imAnimImage1;
	private ImageView imAnimImage2;
	private RelativeLayout rlAnimImage;
	//标签速配
	private RelativeLayout rlAnimTag;
	//距离速配
	private RelativeLayout rlAnimDistance;
	private RadarView rvMain;
	private ImageView ivAnimDistance;
	/** The endless tag and distance animators, cancelled in onDestroy. */
	private List<Animator> animators = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.match_anim_activity_layout);
		handler = new Handler();
		fromTag = getIntent().getStringExtra("from");
		mUserBase = (UserBase)getIntent().getSerializableExtra("userBase");
		dalayMillis = getIntent().getIntExtra("time", 0);
		initTitle();
		initView();
		initHeadView();
		//延迟跳转到速配的详情聊天界面
		toMessageContent();
	}
	
	/**
	 * 头部显示
	 */
	private void initTitle(){
		actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.actionbar_anim_match_activity);
		actionBarFragment.setLeftButton(R.drawable.btn_back_selector, new ActionBarFragment.ClickListener() {
			@Override
			public void onClick(View v) {
				UmsAgent.onEvent(mContext, "btnBack");
				finish();
			}
		});
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		rlContent = (RelativeLayout) findViewById(R.id.rl_content);
		rlAnimImage = (RelativeLayout) findViewById(R.id.rl_anim_image);
		rlAnimTag = (RelativeLayout) findViewById(R.id.rl_anim_tag);
		rlAnimDistance = (RelativeLayout) findViewById(R.id.rl_anim_distance);
		ivAnimDistance = (ImageView) findViewById(R.id.iv_anim_distance);
		
		// A tag that matches no case starts no animation and sets no title, but the delayed jump
		// still runs.
		switch (fromTag) {
		case "imageMatch":
			actionBarFragment.setTitle("颜值速配");
			initImageMatch();
			break;
		case "tagMatch":
			actionBarFragment.setTitle("灵魂速配");
			initTagMatch();
			break;
		case "distanceMatch":
			actionBarFragment.setTitle("附近速配");
			initDistanceMatch();
			break;
		}
		
	}

	/**
	 * 颜值速配图片
	 */
	private void initImageMatch(){
		rlContent.setBackgroundResource(R.drawable.image_match_layout_bg);
		imAnimImage1 = (ImageView) findViewById(R.id.im_anim_image_1);
		imAnimImage2 = (ImageView) findViewById(R.id.im_anim_image_2);
		
		rlAnimImage.setVisibility(View.VISIBLE);
		rlAnimTag.setVisibility(View.GONE);
		rlAnimDistance.setVisibility(View.GONE);
		ivAnimDistance.setVisibility(View.GONE);
		
		// Each image turns 1080 degrees, three full turns, about its own centre, in opposite
		// directions; with "time" 3000 that averages one turn per second and ends just as the jump
		// fires.
		animImage1 = new RotateAnimation(1080.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animImage2 = new RotateAnimation(0.0f, 1080.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// fillAfter keeps each image at its final angle once the rotation ends.
		animImage1.setFillAfter(true);
		animImage1.setDuration(dalayMillis);
		animImage1.setInterpolator(new AccelerateDecelerateInterpolator());
		animImage1.setRepeatMode(Animation.REVERSE);
		animImage2.setFillAfter(true);
		animImage2.setDuration(dalayMillis);
		animImage2.setInterpolator(new AccelerateDecelerateInterpolator());
		animImage2.setRepeatMode(Animation.REVERSE);
		imAnimImage1.startAnimation(animImage1);
		imAnimImage2.startAnimation(animImage2);
		
	}
	
	/**
	 * 初始化标签动画
	 */
	private void initTagMatch(){
		rlContent.setBackgroundResource(R.drawable.tag_match_layout_bg);
		
		rlAnimImage.setVisibility(View.GONE);
		rlAnimTag.setVisibility(View.VISIBLE);
		rlAnimDistance.setVisibility(View.GONE);
		ivAnimDistance.setVisibility(View.GONE);
		
		ImageView ivTagItem1 = (ImageView) findViewById(R.id.im_tag_match_layout_item1);
		ImageView ivTagItem2 = (ImageView) findViewById(R.id.im_tag_match_layout_item2);
		ImageView ivTagItem3 = (ImageView) findViewById(R.id.im_tag_match_layout_item3);
		ImageView ivTagItem4 = (ImageView) findViewById(R.id.im_tag_match_layout_item4);
		ImageView ivTagItem5 = (ImageView) findViewById(R.id.im_tag_match_layout_item5);
		
		// All five tags use the same factor and period, so they pulse together.
		startTagAnim(ivTagItem1, 1.5f, (long) 1000);
		startTagAnim(ivTagItem2, 1.5f, (long) 1000);
		startTagAnim(ivTagItem3, 1.5f, (long) 1000);
		startTagAnim(ivTagItem4, 1.5f, (long) 1000);
		startTagAnim(ivTagItem5, 1.5f, (long) 1000);
		
	}
	
	private void startTagAnim(ImageView image,float fac,Long yuntime){
		// Pulses scale 1.0 → fac → 1.0. With 1.5 and 1000 ms, an image peaks at 1.5x around 500 ms
		// and repeats until onDestroy.
		ObjectAnimator animX = ObjectAnimator.ofFloat(image, "scaleX", new float[]{1.0f,fac,1.0f});
		ObjectAnimator animY = ObjectAnimator.ofFloat(image, "scaleY", new float[]{1.0f,fac,1.0f});
		animX.setRepeatCount(ObjectAnimator.INFINITE);
		animY.setRepeatCount(ObjectAnimator.INFINITE);
		animX.setDuration(yuntime);
		animY.setDuration(yuntime);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animX,animY);
		set.start();
		animators.add(set);
	}
	
	/**
	 * 距离动画
	 */
	private void initDistanceMatch(){
		rlContent.setBackgroundResource(R.drawable.distance_match_layout_bg);
		rvMain = (RadarView) findViewById(R.id.rv_main);
		
		rlAnimImage.setVisibility(View.GONE);
		rlAnimTag.setVisibility(View.GONE);
		rlAnimDistance.setVisibility(View.VISIBLE);
		ivAnimDistance.setVisibility(View.VISIBLE);
		
		rvMain.setDirection(1);
		rvMain.start();
		// Moves the image 100 px down and back each second, until onDestroy.
		ObjectAnimator animImg = ObjectAnimator.ofFloat(ivAnimDistance, "translationY", new float[]{0.0f,100.0f,0.0f});
		animImg.setDuration(1000);
		animImg.setRepeatCount(ObjectAnimator.INFINITE);
		animImg.start();
		animators.add(animImg);
	}
	
	/**
	 * 初始化头像
	 */
	private void initHeadView(){
		// The avatar loads only when the current user has an image with a non-empty URL; the
		// default drawable is used while loading and on error.
		headerView = (ImageView) findViewById(R.id.match_anim_header_view);
		user = YYApplication.getInstance().getCurrentUser();
		if (user != null && user.getImage() != null) {
			String headImgUrl = user.getImage().getImageUrl();
			if (!StringUtil.isEmpty(headImgUrl)) {
				YYApplication.getInstance().getImageLoader().loadImage(headImgUrl, DisplayOptions.getImageListener(headerView, R.drawable.radio_men_default_bg, R.drawable.radio_men_default_bg), headerView.getWidth(), headerView.getHeight(), true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending callback, so leaving before the delay also cancels
		// the jump to the chat screen.
		handler.removeCallbacksAndMessages(null);
		if(animImage1 != null){
			animImage1.cancel();
			animImage1 = null;
		}
		if(animImage2 != null){
			animImage2.cancel();
			animImage2 = null;
		}
		if(rvMain != null){
			rvMain.stop();
			rvMain = null;
		}
		// Stops the endless tag and distance animators so that they no longer run after the
		// activity is gone.
		for (Animator animator : animators) {
			animator.cancel();
		}
	}
	
	private void toMessageContent(){
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The matched user is checked only when the delay expires.
				if(mUserBase != null){
					Intent intent = new Intent(mContext,MessageContentActivity.class);
					intent.putExtra("userBase", mUserBase);
					intent.putExtra("from", fromTag);
					// NEW_TASK is added because the start goes through mContext; finish then
					// removes this screen so back does not return to the animation.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					finish();
				}else{
					// With no matched user the activity stays open on the animation after the
					// toast.
					ToastUtil.showToast("用户为空");
				}
			}
		}, dalayMillis);
	}
}
