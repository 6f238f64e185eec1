// Stand-in for the billing SDK's MiGu member screen: a plain screen showing its title.
package com.sp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class MiGuMemberActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("咪咕会员");
		title.setTextSize(20);
		title.setGravity(Gravity.CENTER);
		setContentView(title);
	}
}
