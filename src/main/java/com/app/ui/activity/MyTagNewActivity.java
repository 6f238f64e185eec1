package com.app.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.app.R;
import com.app.ui.YYBaseActivity;

/** My tags (opened from TagMatchActivity, which reloads the tags when it returns). */
public class MyTagNewActivity extends YYBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_info);
		((TextView) findViewById(R.id.simple_info_text)).setText("我的标签");
	}
}
