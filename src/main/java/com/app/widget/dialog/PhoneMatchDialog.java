/*
 * Fills the shared message layout with a no-match prompt and passes the choice to a
 * DialogActionListener. Cancel reports onClickCancal and the relabelled sure button reports
 * onClickOk, each after closing the dialog.
 */
package com.app.widget.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.R;

/** Shown when a voice match round ran out: match again (ok) or leave (cancel). */
public class PhoneMatchDialog extends DialogFragment {

	public interface DialogActionListener {
		void onClickOk();

		void onClickCancal();
	}

	/**
	 * Must be set before either button is tapped, since both clicks call it.
	 */
	private DialogActionListener listener;

	public static PhoneMatchDialog newInstance() {
		return new PhoneMatchDialog();
	}

	public void setDialogActionListener(DialogActionListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_message, container, false);
		((TextView) view.findViewById(R.id.dialog_message_text)).setText("暂时没有匹配到合适的人，是否继续匹配？");
		view.findViewById(R.id.dialog_message_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button closes the dialog and then calls the listener once per click.
				dismiss();
				listener.onClickCancal();
			}
		});
		Button sure = (Button) view.findViewById(R.id.dialog_message_sure);
		sure.setText("继续匹配");
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onClickOk();
			}
		});
		return view;
	}
}
