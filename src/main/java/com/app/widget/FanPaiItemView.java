/*
 * A card-style list item that shows a user's avatar, nickname and distance, with a speed-contact
 * area and a flip area, and can play a two-stage 3D flip between its front container and its back
 * image. bindUser fills the views and connects the clicks: the avatar opens the member space, and
 * the two areas call the FanPaiListener. flipAfterDelay flips to the back quickly, then flips back
 * after the delay on the view's Handler. Pending flips are dropped when the view is detached.
 */
package com.app.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.model.Image;
import com.app.model.UserBase;
import com.app.ui.activity.MemberSpaceActivity;
import com.app.util.ToastUtil;
import com.wbtech.ums.UmsAgent;
import com.yy.util.Rotate3dAnimation;
import com.yy.util.image.BitmapUtil;
import com.yy.util.image.DisplayOptions;
import com.yy.util.text.StringUtil;

import java.util.Random;

/***
 * 翻翻卡item
 */
public class FanPaiItemView extends FrameLayout {

	private View itemView;

	private TextView flipButton;
	private SelectableRoundedImageView avatarImage;
	private TextView nicknameText;
	private TextView distanceText;
	private RelativeLayout speedContainer;
	private RelativeLayout flipContainer;
	public ImageView backImage;
	public RelativeLayout container;
	private CancelableTask task;
	/**
	 * Measured from the fanpai_item_image dimension; the height is set equal to it, so the avatar
	 * is requested as a square.
	 */
	private int imageWidth = 0;
	private int imageHeight = 0;
	private Random random;
	private Handler handler;
	/**
	 * Used both while the avatar loads and when it fails or there is no URL.
	 */
	private Bitmap placeholderBitmap;

	public FanPaiItemView(Context context) {
		super(context);
		initViews(context);
	}

	public FanPaiItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public FanPaiItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		// Inflated with no parent, so the root's layout_ attributes are ignored and FrameLayout's
		// default params apply when it is added.
		itemView = View.inflate(context, R.layout.fanpai_item_layout, null);
		this.addView(itemView);

		handler = new Handler();
		placeholderBitmap = BitmapUtil.decodeResource(YYApplication.getInstance(), R.drawable.square_women_focused_bg);
		imageWidth = (int) getResources().getDimension(
				R.dimen.fanpai_item_image);
		imageHeight = imageWidth;

		random = new Random();
		container = (RelativeLayout)itemView.findViewById(R.id.rl_contain);
		backImage = (ImageView)itemView.findViewById(R.id.iv_back);
		avatarImage = (SelectableRoundedImageView) itemView
				.findViewById(R.id.iv_fanpai_item_layout_img);
		nicknameText = (TextView) itemView
				.findViewById(R.id.tv_fanpai_item_layout_nickname);
		distanceText = (TextView) itemView
				.findViewById(R.id.tv_fanpai_item_layout_distance);
		speedContainer=(RelativeLayout)itemView.findViewById(R.id.rl_speed_contact);
		flipButton = (TextView) itemView
				.findViewById(R.id.fanpai_item_layout_btn_flip_cards);
		flipContainer=(RelativeLayout)itemView.findViewById(R.id.rl_flip_cards);
	}

	public interface FanPaiListener {
		public abstract void onSpeedContact();

		public abstract void onFlipCards();
	}

	/**
	 * With a null user only the action areas are connected, and the avatar and texts keep whatever
	 * they showed before. A matchesUsed of 1 marks the card as already flipped.
	 */
	public void bindUser(final Context context, int matchesUsed, final UserBase user,
						 final FanPaiListener listener) {
		if (user != null) {
			Image image = user.getImage();
			if (image != null && !StringUtil.isEmpty(image.getImageUrl())) {
				String url = image.getImageUrl();
				if (!StringUtil.isEmpty(url)) {
					// The image is requested at imageWidth by imageHeight, with placeholderBitmap
					// passed for both the default and the error image.
					YYApplication.getInstance().getImageLoader().loadImage(url, DisplayOptions.getImageListener(avatarImage, placeholderBitmap, placeholderBitmap), imageWidth, imageHeight, true, 20);
				} else {
					avatarImage.setImageBitmap(placeholderBitmap);
				}
			} else {
				avatarImage.setImageBitmap(placeholderBitmap);
			}
			avatarImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, MemberSpaceActivity.class);
					i.putExtra("userBase", user);
					// NEW_TASK lets this start from a context that is not an Activity.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			});
			String nickName = user.getNickName();
			// An empty nickname or distance leaves the text views unchanged, not cleared.
			if (!StringUtil.isEmpty(nickName)) {
				nicknameText.setText(nickName);
			}
			random.nextInt(10);
			if (!StringUtil.isEmpty(user.getDistance())) {
				distanceText.setText(user.getDistance());
			}
		}

		speedContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click is acted on only when ToastUtil.isFastClick(1000) returns false.
				if (!ToastUtil.isFastClick(1000)) {
					UmsAgent.onEvent(context, "fanpai_item_speed_contact_btn");
					listener.onSpeedContact();
				}
			}
		});

		// An already-flipped card shows the gray background and the "已翻牌" label, and no click
		// listener is set on its flip area.
		if (matchesUsed == 1) {
			flipContainer
					.setBackgroundResource(R.drawable.bg_round_13_gray_selector);
			flipButton.setText("   已翻牌");
		} else {
			flipContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!ToastUtil.isFastClick(1000)) {
						UmsAgent.onEvent(context, "fanpai_item_flip_cards_btn");
						listener.onFlipCards();
					}
				}
			});
		}
	}

	/**
	 * The first flip hides container and shows backImage in two 150 ms halves. The delay is
	 * counted from this call, so it includes those 300 ms. The delay is unboxed, so null throws.
	 */
	public void flipAfterDelay(Long delay) {

		if (container != null && backImage != null) {
			flipAnimation(itemView, container, backImage, new Runnable() {
				@Override
				public void run() {

				}
			}, 150);
		}

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Duration 0 turns the card back to the front at once.
				flipAnimation(itemView, backImage, container, new Runnable() {
					@Override
					public void run() {

					}
				}, 0);
			}
		}, delay);
	}

	/**
	 * 翻牌
	 *
	 * @param container
	 *            容器
	 * @param from
	 *            从UI
	 * @param to
	 *            到UI
	 */
	private void flipAnimation(final View container, final View from, final View to,
							   final Runnable onEnd, final long duration) {
		// 计算中心点
		final float centetX = container.getWidth() / 2.0f;
		// The center is read when the call is made, so it is 0,0 if the view has not been laid out
		// yet.
		final float centetY = container.getHeight() / 2.0f;
		// 构建动画对象，旋转角度0-90
		final Rotate3dAnimation flip = new Rotate3dAnimation(0.0f, 90.0f, centetX,
				centetY, 400f, true);
		flip.setDuration(duration);
		// Fill-after holds the view at 90 degrees, edge-on, until the second half starts.
		flip.setFillAfter(true);
		flip.setInterpolator(new AccelerateInterpolator());
		flip.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 启动显示动画
				from.setVisibility(View.GONE);
				to.setVisibility(View.VISIBLE);

				// 构建显示动画对象
				final Rotate3dAnimation showAnimation = new Rotate3dAnimation(
						-90.0f, 0.0f, centetX, centetY,
						400f, false);
				showAnimation.setDuration(duration);
				showAnimation.setFillAfter(true);
				showAnimation.setInterpolator(new DecelerateInterpolator());
				showAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (onEnd != null) {
							// onEnd is posted to the container's queue and is not run inside the
							// animation callback.
							container.post(onEnd);
						}
					}
				});

				// 启动动画
				container.startAnimation(showAnimation);
			}
		});
		// 设置动画，执行翻牌操作
		container.startAnimation(flip);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removes a pending flip-back so it cannot run on a detached view.
		handler.removeCallbacksAndMessages(null);
		if (task != null) {
			task.cancel();
			task = null;
		}
	}
}
