package com.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.app.R;
import com.app.util.audio.VoiceRecorder;

/**
 * The "recording" dialog shown while the record button is held. setFileName shows it and starts
 * recording into that file; dismiss stops the recording, and VoiceRecorder then posts the result
 * (EventRecordComplete, or EventRecordStatus when it was too short).
 */
public class RecordVoiceDialog extends Dialog {
	/** 最长录音时长(毫秒) */
	private static final int MAX_DURATION_MS = 30000;

	public RecordVoiceDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_record_voice_dialog);
	}

	public void setFileName(String fileName) {
		show();
		recorder().startRecord(fileName, true, MAX_DURATION_MS);
	}

	@Override
	public void dismiss() {
		// After an automatic stop at the maximum length the recorder has already finished, and
		// this stop does nothing.
		if (isShowing()) {
			recorder().stopRecord(false);
		}
		super.dismiss();
	}

	private VoiceRecorder recorder() {
		return VoiceRecorder.getInstance(getContext().getApplicationContext());
	}
}
