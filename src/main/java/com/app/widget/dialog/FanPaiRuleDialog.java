/*
 * Shows fixed rule text in the shared message layout with only the sure button, which closes the
 * dialog.
 */
package com.app.widget.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.R;

/** The rules of the flip-card tab. */
public class FanPaiRuleDialog extends DialogFragment {

	public static FanPaiRuleDialog newInstance() {
		return new FanPaiRuleDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every dialog here fills this same message layout and then sets its own text and buttons.
		View view = inflater.inflate(R.layout.dialog_message, container, false);
		((TextView) view.findViewById(R.id.dialog_message_text))
				.setText("翻牌规则：\n1. 每次推荐三位异性，点击卡片即可翻牌；\n2. 对方也翻了你的牌即配对成功；\n3. 配对成功后可以直接聊天。");
		// With cancel hidden, sure and the back key are the only ways to close it.
		view.findViewById(R.id.dialog_message_cancel).setVisibility(View.GONE);
		view.findViewById(R.id.dialog_message_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}
}
