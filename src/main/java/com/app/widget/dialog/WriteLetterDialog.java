/*
 * Shows a fixed invitation in the shared message layout with one relabelled button that only
 * closes the dialog; show builds and displays it in one call.
 */
package com.app.widget.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.R;

/** Invites the user to write a letter to someone they like. */
public class WriteLetterDialog extends DialogFragment {

	public static void show(FragmentActivity activity, boolean cancelable) {
		WriteLetterDialog dialog = new WriteLetterDialog();
		// When false, the back key and touches outside the dialog no longer close it, so the
		// button is the only way out.
		dialog.setCancelable(cancelable);
		// Each call adds a new dialog, even while one with the same tag is already shown.
		dialog.show(activity.getSupportFragmentManager(), "WriteLetterDialog");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_message, container, false);
		((TextView) view.findViewById(R.id.dialog_message_text)).setText("给心仪的TA写一封信吧，TA回信后就能开始聊天啦~");
		view.findViewById(R.id.dialog_message_cancel).setVisibility(View.GONE);
		Button sure = (Button) view.findViewById(R.id.dialog_message_sure);
		sure.setText("知道了");
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}
}
