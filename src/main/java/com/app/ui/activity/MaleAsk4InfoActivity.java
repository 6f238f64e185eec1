package com.app.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.app.R;
import com.app.ui.YYBaseActivity;

/** Next step after the avatar upload screen: shows the photo path of extra "location_url". */
public class MaleAsk4InfoActivity extends YYBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_info);
		((TextView) findViewById(R.id.simple_info_text)).setText("完善资料\n" + getIntent().getStringExtra("location_url"));
	}
}
