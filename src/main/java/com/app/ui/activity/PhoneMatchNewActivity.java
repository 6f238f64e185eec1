/*
 * Runs a voice-matching wait screen. When the intent carries a user, a short match timer starts.
 * When it expires it either sends that user to the pay page or, when isPay is 1, cancels the last
 * invite, invites the current candidate through sponsorVideo and asks for the next candidate. The
 * SeekFateResponse for that request restarts the match timer, so invites repeat until the total
 * countdown ends or the page closes. The first response of each round (initFrist) also starts the
 * total countdown and, when configured, rotating hint lines; when the countdown ends a dialog
 * restarts the round or closes the page.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.event.PhoneCallEvent;
import com.app.model.Image;
import com.app.model.User;
import com.app.model.UserBase;
import com.app.model.request.CancelVideoRequest;
import com.app.model.request.SponsorVideoRequest;
import com.app.model.response.CancelVideoResponse;
import com.app.model.response.GetConfigInfoResponse;
import com.app.model.response.SeekFateResponse;
import com.app.model.response.SponsorVideoResponse;
import com.app.http.HttpClient;
import com.app.ui.YYBaseActivity;
import com.app.util.ActivityCallbackManager;
import com.app.util.ToastUtil;
import com.app.util.cache.ImageCacheManager;
import com.app.widget.RippleBackground;
import com.app.widget.VoisePlayingIcon;
import com.app.widget.dialog.PhoneMatchDialog;
import com.sp.core.PayManager;
import com.sp.core.PreferenceStore;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.http.ResponseListener;
import com.yy.util.text.StringUtil;
import com.yy.util.DebugLog;
import com.yy.util.image.DisplayOptions;

import java.util.List;

/**
 * 语音相亲的等待匹配页面
 */
public class PhoneMatchNewActivity extends YYBaseActivity implements
		OnClickListener, ResponseListener {

	private TextView tv_back;
	private TextView tv_all_time;
	private TextView tv_des;
	/**
	 * Total countdown for one round, shown in tv_all_time. It is created on the first voiceChat
	 * response of each round.
	 */
	private CountDownTimer countDownTimer;
	/**
	 * Per-candidate match timer. Its expiry decides between inviting the next user and opening the
	 * pay page.
	 */
	private CountDownTimer randomTimer;
	private RippleBackground mRippleBackground;
	private UserBase mUserBase;
	private ActionBarFragment actionBarFragment;
	private User user;
	private ImageView headerView;
	// 提示语句
	private List<String> desContentList;
	/**
	 * Created lazily in setPageDes and set to null in onDestroy once the hint rotation is removed.
	 */
	private Handler mHandler;
	private VoisePlayingIcon voiseIcon1;
	private VoisePlayingIcon voiseIcon2;
	/**
	 * Latest candidate, taken from the intent at first and then from each SeekFateResponse. It may
	 * become null if a response carries no user, and then the next timer expiry does nothing.
	 */
	private UserBase userMatch;
	/**
	 * Candidate of the most recent sponsorVideo invite. cancelVoice uses it to cancel that invite,
	 * and the call event uses it for the callee's id, name and image.
	 */
	private UserBase userMatchCurrent;
	/**
	 * True from onCreate, or from the dialog's OK, until a round's first voiceChat response is
	 * handled. While true, that response starts the countdown and uses randomTime instead of
	 * fixedTime, the loading dialog is shown and failures close the page.
	 */
	private boolean initFrist = false;
	/**
	 * Cleared before each new invite, so a PhoneCallEvent does nothing until that invite's
	 * response arrives.
	 */
	private SponsorVideoResponse currentSponsorResponse;

	private Runnable desUpdateRun = new Runnable() {
		@Override
		public void run() {
			if (desContentList != null && desContentList.size() != 0) {
				// Advances with wrap-around; with three hints the index goes 0, 1, 2, 0. The
				// runnable then reposts itself every 3 seconds for as long as it stays queued.
				desIndex++;
				if (desIndex >= desContentList.size()) {
					desIndex = 0;
				}
				tv_des.setText(desContentList.get(desIndex));
				mHandler.postDelayed(desUpdateRun, 3 * 1000);
			}

		}
	};
	/**
	 * Not reset between rounds, so a restarted round resumes the hints where the previous round
	 * stopped.
	 */
	private int desIndex = 0;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setIsInitViewShowMenu(false);
		setContentView(R.layout.phone_matching_new_activity_layout);
		ActivityCallbackManager.getInstance().register(this);
		tv_back = (TextView) findViewById(R.id.tv_phone_match_back);
		tv_all_time = (TextView) this.findViewById(
				R.id.tv_phone_match_time);
		tv_des = (TextView) this.findViewById(R.id.tv_phone_match_des);
		mRippleBackground = (RippleBackground) this
				.findViewById(R.id.rb_phone_match_ripplr);
		tv_back.setOnClickListener(this);
		if (mRippleBackground != null) {
			mRippleBackground.startRippleAnimation();
		}
		initFrist = true;
		// The first candidate comes from the caller. Without it no timer starts, so matching never
		// begins and only the toast appears.
		userMatch = (UserBase) getIntent().getSerializableExtra("userBase");
		int isPay = getIntent().getIntExtra("isPay", 0);
		if (userMatch != null) {
			int randomTimerTime = 5;// 默认是5s

			// The first wait uses the intent's isPay. userMatchCurrent is still null here, so the
			// first expiry's cancelVoice sends nothing.
			countRandomTimerDown(randomTimerTime, isPay, 0);

		} else {
			ToastUtil.showToast("用户为空");
		}
		initTitle();
		initHeadView();
		initAnim();
	}

	private void initAnim() {
		voiseIcon1 = (VoisePlayingIcon) findViewById(R.id.voise_playint_icon1);
		voiseIcon2 = (VoisePlayingIcon) findViewById(R.id.voise_playint_icon2);
		voiseIcon1.start();
		voiseIcon2.start();
	}

	private void initTitle() {
		actionBarFragment = (ActionBarFragment) getSupportFragmentManager()
				.findFragmentById(R.id.actionbar_voice_match_activity);
		actionBarFragment.setTitle("声线速配");
		actionBarFragment.setLeftButton(
				R.drawable.btn_back_selector,
				new ActionBarFragment.ClickListener() {

					@Override
					public void onClick(View v) {
						// Leaves through finish without removing listeners here; onDestroy removes
						// them.
						UmsAgent.onEvent(mContext, "btnBack");
						finish();
					}
				});
	}

	private void initHeadView() {
		headerView = (ImageView) findViewById(R.id.voice_match_header_view);
		user = YYApplication.getInstance().getCurrentUser();
		// Loads the current user's own avatar, using the default drawable as placeholder and on
		// error; without a user or URL the layout's image stays.
		if (user != null && user.getImage() != null) {
			String imageUrl = user.getImage().getImageUrl();
			if (!StringUtil.isEmpty(imageUrl)) {
				YYApplication
						.getInstance()
						.getImageLoader()
						.loadImage(imageUrl,
								DisplayOptions.getImageListener(
										headerView,
										R.drawable.radio_men_default_bg,
										R.drawable.radio_men_default_bg),
								headerView.getWidth(), headerView.getHeight(),
								true);
			}
		}
	}

	private void seekFateUser() {
		HttpClient.getInstance().requestSeekFate(SeekFateResponse.class, this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Removes the two polling listeners before finishing; onDestroy removes them again.
		if (R.id.tv_phone_match_back == id) {
			UmsAgent.onEvent(this, "phone_match_close");
			HttpClient.getInstance().removeListener(this,
					"/onlineDating/sponsorVideo");
			HttpClient.getInstance().removeListener(this,
					"/onlineDating/voiceChat");
			finish();
		}
	}

	@Override
	public void onResponeStart(String url) {
		// Only the first voiceChat request of a round shows the loading dialog; later requests
		// made after each timer expiry run without it.
		if ("/onlineDating/voiceChat".equals(url) && initFrist) {
			showLoadingDialog("正在加载...");
		}
	}

	@Override
	public void onSuccess(String url, Object rspObj) {
		dismissLoadingDialog();
		if ("/onlineDating/voiceChat".equals(url)) {
			if (rspObj instanceof SeekFateResponse) {
				SeekFateResponse response = (SeekFateResponse) rspObj;
				if (response == null) {
					ToastUtil.showToast("暂无匹配，请重试");
					finish();
				} else {
					// Set-up for a new round: hints come from the app's config, and the total
					// countdown uses allTime in seconds, for example 90 gives a 90 s round, with
					// 180 s when allTime is 0 or less.
					if (initFrist) {
						GetConfigInfoResponse configResp = YYApplication.getInstance()
								.getConfigInfoResponse();
						if (configResp != null) {
							List<String> seekFateCft = configResp
									.getSeekFateCft();
							if (seekFateCft != null
									&& seekFateCft.size() != 0) {
								setPageDes(seekFateCft);
							}

						}
						int allTime = response.getAllTime();
						if (allTime > 0) {
							countDown(allTime);
						} else {
							countDown(3 * 60);// 默认是180s
						}

					}
					int randomTime = response.getRandomTime();
					int fixedTime = response.getFixedTime();
					int isPay = response.getIsPay();
					// Replaces the candidate; the next timer expiry invites this user.
					userMatch = response.getUser();

					// Cancelling first keeps a single match timer running, so two expiries cannot
					// each send an invite.
					if (randomTimer != null) {
						randomTimer.cancel();
					}
					DebugLog.d("Test", "发起了语音邀请randomTimeTime:" + randomTime);
					// With randomTime 10 and fixedTime 20, the first wait of a round lasts 10 s
					// and every later wait 20 s.
					if (initFrist) {
						countRandomTimerDown(randomTime, isPay, 0);
					} else {
						countRandomTimerDown(fixedTime, isPay, 0);
					}
					initFrist = false;
				}
			}

		} else if ("/onlineDating/sponsorVideo".equals(url)) {
			if (rspObj instanceof SponsorVideoResponse) {
				currentSponsorResponse = (SponsorVideoResponse) rspObj;
				int state = currentSponsorResponse.getState();
				// State 6 keeps the invite's videoId in preferences so cancelVoice can cancel this
				// invite after the next expiry; state 1 starts payment with the response URL.
				if (state == 6) {
					int videoId = currentSponsorResponse.getVideoId();
					DebugLog.d("Test", "一键呼叫----发起了语音邀请videoId:" + videoId);
					PreferenceStore.getInstance().put("videoId", videoId);
				} else if (state == 1) {
					String payUrl = currentSponsorResponse.getUrl();
					PayManager.getInstance().pay(
							ImageCacheManager.getInstance().getLocalUserId(),
							YYApplication.getInstance().getChannelId(), this, payUrl, 7);
				}
			}
		} else if ("/msg/getUserPayType".equals(url)) {
			// The pay-type result goes to PayManager, then the page closes.
			PayManager.getInstance().handleResult(this, url,
					rspObj);
			finish();
		}
	}

	private void sponsorVoice() {
		currentSponsorResponse = null;
		userMatchCurrent = null;
		User user = YYApplication.getInstance().getCurrentUser();
		if (userMatch != null && user != null) {
			userMatchCurrent = userMatch;
			int needPassword = 0;
			// needPassword becomes 1 when the named package is not installed on the device.
			if (!ToastUtil.isAppInstalled(mContext,
					"com.example.voicechat.video")) {
				needPassword = 1;
			}
			SponsorVideoRequest sponsorVoiceRequest = new SponsorVideoRequest(
					userMatch.getId(), user.getId(), 0, 98, needPassword);
			HttpClient.getInstance().send(sponsorVoiceRequest,
					SponsorVideoResponse.class, this);
		}
	}

	private void cancelVoice() {
		if (userMatchCurrent != null) {
			// Reads the videoId stored from the last state-6 response, falling back to 0 when none
			// was stored.
			int videoId = PreferenceStore.getInstance().getInt("videoId", 0);
			DebugLog.d("Test", "取消上一个语音videoId:" + videoId);

			CancelVideoRequest mCancelVoiceRequest = new CancelVideoRequest(
					userMatchCurrent.getId(), videoId, 1);
			HttpClient.getInstance().send(mCancelVoiceRequest,
					CancelVideoResponse.class, this);
		}
	}

	private void countRandomTimerDown(int time, final int isPay,
			final int blankFlag) {
		// Seconds become milliseconds, for example 5 becomes 5000 ms; ticks only log the remaining
		// seconds.
		randomTimer = new CountDownTimer(time * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				DebugLog.d("Test", "randomTimer:" + (millisUntilFinished / 1000)
						+ "s");
			}

			@Override
			public void onFinish() {
				DebugLog.d("Test", "randomTimer==finish");
				// blankFlag 1 goes straight to the pay page whatever isPay is.
				if (blankFlag == 1) {
					Intent intent = new Intent(PhoneMatchNewActivity.this,
							PhonePayNewActivity.class);
					intent.putExtra("userBase", userMatch);
					intent.putExtra("blankFlag", blankFlag);
					PhoneMatchNewActivity.this.startActivity(intent);
					PhoneMatchNewActivity.this.finish();
				} else {
					if (isPay == 1) {
						if (userMatch != null) {
							DebugLog.d("Test", "randomTimer==finish:真实接通下一位");
							// cancelVoice must run before sponsorVoice, because sponsorVoice
							// overwrites userMatchCurrent and the cancel has to name the
							// previously invited user.
							cancelVoice();
							sponsorVoice();
							// The voiceChat response restarts this timer with fixedTime, so
							// matching keeps looping until the round ends or the page closes.
							seekFateUser();
						}
					} else {
						// When isPay is not 1, the candidate is handed to the pay page and this
						// page closes instead of inviting.
						if (userMatch != null) {
							Intent intent = new Intent(PhoneMatchNewActivity.this,
									PhonePayNewActivity.class);
							intent.putExtra("userBase", userMatch);
							intent.putExtra("blankFlag", blankFlag);
							PhoneMatchNewActivity.this.startActivity(intent);
							PhoneMatchNewActivity.this.finish();
						}
					}
				}

			}
		};
		randomTimer.start();
	}

	@Override
	public void onFailure(String url, Throwable error, int statusCode,
			String content) {
		dismissLoadingDialog();
		ToastUtil.showToast(content);
		// A failure closes the page only before the round's first voiceChat response; later
		// failures just show the toast.
		if (initFrist) {
			finish();
		}
	}

	@Override
	public void onLoading(String key, long count, long current) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases everything the page started: animations, both timers, the hint rotation,
		// candidates and the polling listeners.
		stopMatchUser();
		ActivityCallbackManager.getInstance().unregister(this);
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (randomTimer != null) {
			randomTimer.cancel();
		}
		if (voiseIcon1 != null) {
			voiseIcon1.stop();
		}
		if (voiseIcon2 != null) {
			voiseIcon2.stop();
		}

		if (mHandler != null) {
			// The callbacks are removed before the handler is dropped, since the runnable reposts
			// itself through mHandler.
			if (desUpdateRun != null) {
				mHandler.removeCallbacks(desUpdateRun);
			}

			mHandler = null;
		}

		userMatch = null;
		userMatchCurrent = null;
		HttpClient.getInstance().removeListener(this,
				"/onlineDating/sponsorVideo");
		HttpClient.getInstance().removeListener(this,
				"/onlineDating/voiceChat");
	}

	/*
	 * 等待匹配的总倒计时
	 */
	private void countDown(int time) {
		countDownTimer = new CountDownTimer(time * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Shows whole seconds left, from integer division of the remaining milliseconds.
				tv_all_time.setText(millisUntilFinished / 1000 + "s");
			}

			@Override
			public void onFinish() {
				// Runs countDownFinish, which stops the match timer and animation and shows the
				// OK/cancel dialog.
				countDownFinish();
			}
		};
		countDownTimer.start();
	}

	/*
	 * 设置提示语句并定时轮换
	 */
	private void setPageDes(List<String> desContent) {
		// Without the TextView or a non-empty list, nothing changes and no rotation is scheduled.
		if (tv_des != null && desContent != null && desContent.size() != 0) {
			desContentList = desContent;
			tv_des.setText(desContentList.get(desIndex));
			tv_des.setVisibility(View.VISIBLE);
			if (mHandler == null) {
				mHandler = new Handler();
			}
			// Removing any queued rotation first keeps one rotation running when a new round calls
			// this again.
			mHandler.removeCallbacks(desUpdateRun);
			mHandler.postDelayed(desUpdateRun, 3 * 1000);
		}

	}

	/*
	 * 结束匹配的动画
	 */
	private void stopMatchUser() {
		if (mRippleBackground != null) {
			mRippleBackground.stopRippleAnimation();
		}
	}

	/**
	 * Calls the invited user with the latest invite's usableTime and settings. Does nothing until a
	 * sponsorVideo response has arrived, and it uses an empty header when the user has no image.
	 */
	public void onEventMainThread(PhoneCallEvent event) {
		if (event != null && currentSponsorResponse != null) {
			// The call length comes from the same sponsorVideo response that was stored for this
			// invite.
			int usableTime = currentSponsorResponse.getUsableTime();
			if (userMatchCurrent != null) {
				Image image = userMatchCurrent.getImage();
				String header = "";
				if (image != null) {
					header = image.getImageUrl();
				}
				YYApplication
						.getInstance()
						.startVoiceCall(ImageCacheManager.getInstance().getLocalUserId(),
								userMatchCurrent.getId(), userMatchCurrent.getNickName(),
								header,
								ImageCacheManager.getInstance().getSessionId(),
								usableTime,
								2,
								currentSponsorResponse.getNoPwdState(),
								currentSponsorResponse.getContinueBuyUrl(),
								getSupportFragmentManager());
				// Closing after handing off the call triggers onDestroy, which stops the timers
				// and the matching loop.
				finish();
			}
		}

	}

	/**
	 * 倒计时结束后显示弹窗
	 */
	private void countDownFinish() {
		// The round ends: its match timer, pending next-user request and animation stop.
		if (randomTimer != null) {
			randomTimer.cancel();
		}
		// Only the voiceChat listener is removed, so a sponsorVideo response already on its way is
		// still handled.
		HttpClient.getInstance().removeListener(this, "/onlineDating/voiceChat");
		stopMatchUser();

		// OK restarts a round: initFrist set to true makes the next response restart the total
		// countdown and the match timer. Cancel closes the page.
		PhoneMatchDialog dialog = PhoneMatchDialog.newInstance();
		dialog.setDialogActionListener(new PhoneMatchDialog.DialogActionListener() {

			@Override
			public void onClickOk() {
				if (mRippleBackground != null) {
					mRippleBackground.startRippleAnimation();
				}
				initFrist = true;
				seekFateUser();
			}

			@Override
			public void onClickCancal() {
				finish();
			}
		});
		dialog.show(getSupportFragmentManager(), "dialog");

	}

}
