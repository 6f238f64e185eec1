/*
 * A single-text screen on the shared simple-info layout, built once from the intent when it is
 * created.
 */
package com.app.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.app.R;
import com.app.model.UserBase;
import com.app.ui.YYBaseActivity;

/** Chat with the user of extra "userBase". */
public class MessageContentActivity extends YYBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_info);
		// The caller must put a UserBase under this key, because its nickname is read at once.
		UserBase user = (UserBase) getIntent().getSerializableExtra("userBase");
		((TextView) findViewById(R.id.simple_info_text)).setText("与" + user.getNickName() + "聊天");
	}
}
