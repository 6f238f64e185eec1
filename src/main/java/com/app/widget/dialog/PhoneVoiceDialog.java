/*
 * Builds a two-button message from the three strings given to newInstance and kept in the
 * fragment's arguments. Each button closes the dialog and then tells the Listener which one was
 * tapped.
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

/** A message with a cancel and a sure button, labelled as given. */
public class PhoneVoiceDialog extends DialogFragment {

	public interface Listener {
		void onCancelClick();

		void onSureClick();
	}

	private Listener listener;

	/**
	 * The texts go into the arguments rather than fields, so onCreateView can read them again
	 * whenever the view is rebuilt.
	 */
	public static PhoneVoiceDialog newInstance(String msg, String cancel, String sure) {
		PhoneVoiceDialog dialog = new PhoneVoiceDialog();
		Bundle args = new Bundle();
		args.putString("msg", msg);
		args.putString("cancel", cancel);
		args.putString("sure", sure);
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * Needed before either button is tapped, since both clicks call it.
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_message, container, false);
		((TextView) view.findViewById(R.id.dialog_message_text)).setText(getArguments().getString("msg"));
		Button cancel = (Button) view.findViewById(R.id.dialog_message_cancel);
		cancel.setText(getArguments().getString("cancel"));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onCancelClick();
			}
		});
		Button sure = (Button) view.findViewById(R.id.dialog_message_sure);
		sure.setText(getArguments().getString("sure"));
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onSureClick();
			}
		});
		return view;
	}
}
