/*
 * Fills the shared message layout with a prompt to upload a real avatar. Cancel only closes the
 * dialog; the relabelled sure button opens the upload screen and then closes.
 */
package com.app.widget.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.R;
import com.app.ui.activity.MaleRegisterUploadImageActivity;

/** Asks for a real avatar before going on; its button opens the avatar upload screen. */
public class HeadPortraitInterceptDialog extends DialogFragment {

	public static HeadPortraitInterceptDialog newInstance() {
		return new HeadPortraitInterceptDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_message, container, false);
		((TextView) view.findViewById(R.id.dialog_message_text)).setText("上传真实头像后才能继续哦~");
		view.findViewById(R.id.dialog_message_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button sure = (Button) view.findViewById(R.id.dialog_message_sure);
		// Replaces the layout's own sure label so that the button names its action.
		sure.setText("上传头像");
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The upload screen is started from the hosting activity, and no result comes back
				// to whoever showed this dialog.
				startActivity(new Intent(getActivity(), MaleRegisterUploadImageActivity.class));
				dismiss();
			}
		});
		return view;
	}
}
