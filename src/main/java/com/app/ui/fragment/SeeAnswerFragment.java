/*
 * Shows one answered question with the other user's answer and the current user's answer side by
 * side, each with its avatar, plus a button that moves on to the next question or opens the match
 * screen. onCreate reads the SendQaAnswerResponse from the arguments and, only when the host is
 * AnswerTaQuestionActivity, takes the other user and the question list from that activity, using
 * index 0 as the current question. onCreateView inflates the layout once, keeps it in a field and
 * reuses it, and init binds data and the click listener each time. The click handler changes the
 * host's question list and calls back into the host, so this fragment and the activity work on the
 * same list.
 */
package com.app.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.model.HaveAnswer;
import com.app.model.Image;
import com.app.model.QaQuestion;
import com.app.model.User;
import com.app.model.response.SendQaAnswerResponse;
import com.app.ui.YYBaseActivity;
import com.app.ui.activity.AnswerTaQuestionActivity;
import com.app.ui.activity.MatchQauestionActivity;
import com.app.util.ToastUtil;
import com.yy.util.text.StringUtil;
import com.yy.util.DebugLog;
import com.yy.util.image.DisplayOptions;

import java.util.ArrayList;

/**
 * 查看答案
 * 
 */
public class SeeAnswerFragment extends Fragment {
	// 下一题
	private TextView nextQuestion;
	// 问题的标题,TA和我的头像，名称，答案
	private TextView quesdtionTitle, hisText, myText;
	private ImageView myIcon, hisIcon;
	private YYBaseActivity mContext;
	private View view;
	private SendQaAnswerResponse info;
	private QaQuestion mQuestion;
	private User taUser;
	private ArrayList<QaQuestion> listQuestion;
	private Bitmap defaultBitmap;

	/**
	 * Puts the response into the arguments under "sendObj" so the framework keeps it across
	 * re-creation; onCreate reads it back under the same key.
	 */
	public static SeeAnswerFragment getInstatnce(SendQaAnswerResponse info){
		SeeAnswerFragment seeAnswerFragment = new SeeAnswerFragment();
		Bundle args=new Bundle();
		args.putSerializable("sendObj", info);
		seeAnswerFragment.setArguments(args);
		return seeAnswerFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (YYBaseActivity) getActivity();
		// Without this key, info stays null and init fills no answer text or avatars, though the
		// button listener is still set.
		if(getArguments().containsKey("sendObj")){
			info= (SendQaAnswerResponse) getArguments().getSerializable("sendObj");
		}
		
		// Under any other host activity, taUser and listQuestion stay null, so init shows nothing
		// and the button click does nothing.
		if(getActivity() instanceof AnswerTaQuestionActivity){
			taUser = ((AnswerTaQuestionActivity)getActivity()).getTaUser();
			listQuestion = ((AnswerTaQuestionActivity)getActivity()).getList();
			if(listQuestion!=null&&listQuestion.size()>0){
				mQuestion =listQuestion.get(0);
			}
		}
		
		// Decoded once here and reused as the empty-URL image and as both the loading and error
		// image in setHeadImage.
		defaultBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.qa_question_no_head);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls. It must be detached from its old
		// parent before being returned, because adding a view that already has a parent throws
		// IllegalStateException.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_see_answer, container, false);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		init();
		return view;
	}

	private void init() {
		nextQuestion = (TextView) view.findViewById(R.id.qa_change_question_id);
		quesdtionTitle = (TextView) view.findViewById(R.id.quesdtion_title);
		hisIcon = (ImageView) view.findViewById(R.id.his_icon);
		hisText = (TextView) view.findViewById(R.id.his_name);
		myIcon = (ImageView) view.findViewById(R.id.my_icon);
		myText = (TextView) view.findViewById(R.id.my_name);
		// All three must be present; haveAnswer comes from info and the title from mQuestion.
		if (info!=null&&mQuestion!=null&&taUser!=null) {
			HaveAnswer haveAnswer = info.getHaveAnswer();
			setQuestionTitle();

			// 设置TA用户头像地址
			Image image = taUser.getImage();
			if (image != null) {
				String url = image.getThumbnailUrl();
				setHeadImage(hisIcon, url);
			}

			hisText.setText(haveAnswer.getTaAnswer().getText());
			myText.setText(haveAnswer.getMyAnswer().getText());

			
			// 设置用户头像地址
			User u = YYApplication.getInstance().getCurrentUser();
			if (u != null) {
				Image _image = u.getImage();
				if (_image != null) {
					String url = _image.getThumbnailUrl();
					setHeadImage(myIcon, url);
				}

			}
			// 列表里只有一题时，则显示匹配度按钮
			if(listQuestion!=null&&listQuestion.size()==1){
				nextQuestion.setText("\u67e5\u770b\u5339\u914d\u5ea6");
			}
		}

		nextQuestion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Size 1 opens MatchQauestionActivity with taUser and finishes the host; size
				// above 1 drops the answered question and asks the host to rebuild; null or empty
				// does nothing. Example: with 3 questions, index 0 is removed, 2 remain, and the
				// next one is now at index 0.
				if(listQuestion!=null){
					if(listQuestion.size()==1){//查看个性匹配度
						Intent intent = new Intent(getActivity(),MatchQauestionActivity.class);
						intent.putExtra("user", taUser);
						getActivity().startActivity(intent);
						getActivity().finish();
					}else if(listQuestion.size()>1){
						// Removal comes before initAnswerFragment, so the host already sees the
						// next question at index 0 when it rebuilds.
						listQuestion.remove(0);//删除已经回答过的问题
						if(getActivity() instanceof AnswerTaQuestionActivity){
							((AnswerTaQuestionActivity)getActivity()).initAnswerFragment();
						}
					}
				}
			}
		});

	}

	/**
	 * 设置头像地址
	 */
	private void setHeadImage(ImageView icon, String url) {
		if (DebugLog.DEBUG) {
			DebugLog.d("setHeadImage url " + url);
		}

		// An empty URL shows the default image at once. Otherwise the image loader requests a 50dp
		// square and falls back to the default image while loading and on error.
		if (StringUtil.isEmpty(url)) {
			icon.setImageBitmap(defaultBitmap);
		} else {
			// 设置图像地址
			YYApplication.getInstance().getImageLoader().loadImage(url,
					DisplayOptions.getImageListener(icon, defaultBitmap, defaultBitmap),
					ToastUtil.dip2px(50.0F), ToastUtil.dip2px(50.0F), 12.0F);
		}
	}

	/**
	 * 设置属性的类型和名称
	 */
	private void setQuestionTitle() {
		// The question type picks one of five left-side drawables. Any other type leaves the
		// drawable unchanged, and the title text is set in every case.
		switch (mQuestion.getType()) {
		case "\u751f\u6d3b\u4e60\u60ef":
			quesdtionTitle.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.qa_life_pre),
					null, null, null);
			break;
		case "\u4e2a\u6027\u7279\u5f81":
			quesdtionTitle.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.qa_characteristics_pre),
					null, null, null);
			break;
		case "\u5174\u8da3\u7231\u597d":
			quesdtionTitle.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.qa_hobby_pre),
					null, null, null);
			break;
		case "\u604b\u7231\u60c5\u611f":
			quesdtionTitle.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.qa_love_pre),
					null, null, null);
			break;
		case "\u4ef7\u503c\u89c2":
			quesdtionTitle.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.qa_worth_pre),
					null, null, null);
			break;

		default:
			break;
		}
		quesdtionTitle.setText(mQuestion.getText());
	}

	
}
