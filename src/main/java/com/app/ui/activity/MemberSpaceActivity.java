/*
 * Shows whose space this is and wires the greet button to send one request per tap. The response
 * listener is anonymous, so results go to a toast or to the app bus rather than back to the
 * activity. Other screens learn of a successful greeting from the posted event.
 */
package com.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.R;
import com.app.event.SayHelloEvent;
import com.app.http.HttpClient;
import com.app.model.UserBase;
import com.app.model.request.SayHelloRequest;
import com.app.model.response.SayHelloResponse;
import com.app.ui.YYBaseActivity;
import com.app.util.ActivityCallbackManager;
import com.app.util.ToastUtil;
import com.yy.util.http.ResponseListener;

/** Space of the user of extra "userBase"; 打招呼 greets that user and posts SayHelloEvent on success. */
public class MemberSpaceActivity extends YYBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_space);
		// Final so that the click listener and the response callbacks can read its id.
		final UserBase user = (UserBase) getIntent().getSerializableExtra("userBase");
		((TextView) findViewById(R.id.simple_info_text)).setText(user.getNickName() + "的空间");
		findViewById(R.id.member_space_say_hello).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpClient.getInstance().send(new SayHelloRequest(user.getId(), 101), SayHelloResponse.class,
						new ResponseListener.SimpleResponseListener() {
							@Override
							public void onSuccess(String url, Object content) {
								SayHelloResponse hr = (SayHelloResponse) content;
								// Only an isSucceed of 1 counts as success; any other value shows
								// the server's message instead.
								if (hr.getIsSucceed() == 1) {
									ActivityCallbackManager.getInstance().post(new SayHelloEvent(user.getId(), true));
								} else {
									ToastUtil.showToast(hr.getMsg());
								}
							}

							@Override
							public void onFailure(String url, Throwable error, int errorNo, String content) {
								ToastUtil.showToast(content);
							}
						});
			}
		});
	}
}
