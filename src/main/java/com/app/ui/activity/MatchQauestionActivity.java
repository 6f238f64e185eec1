/*
 * A single-text screen on the shared simple-info layout, filled once from the intent when it is
 * created.
 */
package com.app.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.app.R;
import com.app.model.User;
import com.app.ui.YYBaseActivity;

/** Personality match with the user of extra "user". */
public class MatchQauestionActivity extends YYBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_info);
		// Unlike the other simple screens, this one expects a full User under "user", and it reads
		// the nickname at once.
		User user = (User) getIntent().getSerializableExtra("user");
		((TextView) findViewById(R.id.simple_info_text)).setText("你和" + user.getNickName() + "的个性匹配度");
	}
}
