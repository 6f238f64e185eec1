package com.app.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.app.R;
import com.app.model.UserBase;
import com.app.ui.YYBaseActivity;

/** Space of the user of extra "userBase". */
public class MemberSpaceActivity extends YYBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_info);
		UserBase user = (UserBase) getIntent().getSerializableExtra("userBase");
		((TextView) findViewById(R.id.simple_info_text)).setText(user.getNickName() + "的空间");
	}
}
