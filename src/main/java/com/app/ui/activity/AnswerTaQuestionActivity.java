/*
 * Runs a question round for another user. onCreate requests that user's questions, and the head of
 * the list is shown with one button per answer; a tap sends the chosen ids. Both calls report back
 * to this activity, which tells them apart in onSuccess by response type. The list is shared with
 * SeeAnswerFragment through getList(), which hands out the same object.
 */
package com.app.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.R;
import com.app.http.HttpClient;
import com.app.model.QaAnswer;
import com.app.model.QaQuestion;
import com.app.model.User;
import com.app.model.request.GetQaQuestionRequest;
import com.app.model.request.SendQaAnswerRequest;
import com.app.model.response.GetQaQuestionResponse;
import com.app.model.response.SendQaAnswerResponse;
import com.app.ui.YYBaseActivity;
import com.app.ui.fragment.SeeAnswerFragment;
import com.app.util.ToastUtil;
import com.yy.util.http.ResponseListener;

import java.util.ArrayList;

/**
 * Answers the questions of the user of extra "user" one by one: the head question's answers are
 * offered, the pick is sent, and SeeAnswerFragment shows both answers. SeeAnswerFragment drops the
 * head question and calls initAnswerFragment() for the next one.
 */
public class AnswerTaQuestionActivity extends YYBaseActivity implements ResponseListener {
	private User taUser;
	private ArrayList<QaQuestion> list;
	private View questionPanel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer_ta_question);
		questionPanel = findViewById(R.id.answer_ta_question_panel);
		// The screen requires this extra, because getId is called on it at once.
		taUser = (User) getIntent().getSerializableExtra("user");
		HttpClient.getInstance().send(new GetQaQuestionRequest(taUser.getId()), GetQaQuestionResponse.class, this);
	}

	public User getTaUser() {
		return taUser;
	}

	/**
	 * Returns the live list, not a copy, so removals made by a caller change what
	 * initAnswerFragment shows next.
	 */
	public ArrayList<QaQuestion> getList() {
		return list;
	}

	/** Shows the answers of the head question in place of the last SeeAnswerFragment. */
	public void initAnswerFragment() {
		// Removes the fragment of the previous answer so that the next question replaces it.
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.answer_ta_content);
		if (shown != null) {
			getSupportFragmentManager().beginTransaction().remove(shown).commit();
		}
		// Precondition: list is non-null and non-empty, which onSuccess checks before the first
		// call.
		final QaQuestion question = list.get(0);
		((TextView) findViewById(R.id.answer_ta_question_text)).setText(question.getText());
		LinearLayout answers = (LinearLayout) findViewById(R.id.answer_ta_answers);
		// The old buttons are cleared first; otherwise each question would append its answers to
		// the previous question's buttons.
		answers.removeAllViews();
		for (final QaAnswer answer : question.getListAnswer()) {
			Button button = new Button(this);
			button.setText(answer.getText());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The captured question and answer give each button its own ids, and every tap
					// sends a new request, even a repeated one.
					HttpClient.getInstance().send(new SendQaAnswerRequest(taUser.getId(), question.getId(), answer.getId()),
							SendQaAnswerResponse.class, AnswerTaQuestionActivity.this);
				}
			});
			answers.addView(button);
		}
		questionPanel.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResponeStart(String apiName) {
		// One loading dialog serves both calls, and each success or failure dismisses it.
		showLoadingDialog("加载中...");
	}

	@Override
	public void onLoading(String apiName, long count, long current) {
	}

	@Override
	public void onSuccess(String apiName, Object data) {
		dismissLoadingDialog();
		if (data instanceof GetQaQuestionResponse) {
			list = ((GetQaQuestionResponse) data).getListQuestion();
			// A null or empty list only shows a toast, and the question panel keeps its layout
			// state.
			if (list == null || list.isEmpty()) {
				ToastUtil.showToast("TA还没有设置问题");
			} else {
				initAnswerFragment();
			}
		} else if (data instanceof SendQaAnswerResponse) {
			// The answer panel is hidden while the fragment shows both answers; initAnswerFragment
			// makes it visible again.
			questionPanel.setVisibility(View.GONE);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.answer_ta_content, SeeAnswerFragment.getInstatnce((SendQaAnswerResponse) data)).commit();
		}
	}

	@Override
	public void onFailure(String apiName, Throwable error, int errorNo, String strMsg) {
		dismissLoadingDialog();
		// On failure the list and the panel stay as they were, so the same answer can be tapped
		// again.
		ToastUtil.showToast(strMsg);
	}
}
