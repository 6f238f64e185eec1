/*
 * Records AMR-NB microphone audio into the voice store, one recording at a time through a shared
 * instance. startRecord makes a new MediaRecorder and Timer, starts recording and schedules a tick
 * every 50 ms. Each tick posts the mic level and, in the last five seconds, a countdown, and it
 * stops the recording as complete when one second remains. stopRecord, the max-duration callback
 * and the error callback each end a recording under the lock object: they release the recorder,
 * delete recordings that are too short and post complete, status or cancel events. The recorder,
 * the flags and the timing fields are shared by the caller's thread, the Timer thread and the
 * recorder callbacks.
 */
package com.app.util.audio;

import android.content.Context;
import android.media.MediaRecorder;

import com.app.event.EventCancelRecord;
import com.app.event.EventRecordComplete;
import com.app.event.EventRecordMicVol;
import com.app.event.EventRecordStatus;
import com.app.util.ActivityCallbackManager;
import com.yy.util.DebugLog;
import com.app.util.ToastUtil;
import com.yy.util.file.FileUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceRecorder {
	private static VoiceRecorder instance = null;
	/** 不超过这时长的录音将会被自动删除 */
	private final int minValidSeconds = 2;
	/** 最长录音时长 */
	private int maxDurationMs = 30000;
	/** 最后五秒被看作是警告时间 */
	private final int warnWindowMs = 5000;

	private Context context = null;
	private MediaRecorder recorder = null;
	private String filePath = null;
	/**
	 * Reset to 0 when each tick task is built, and set to whole elapsed seconds when a recording
	 * ends.
	 */
	private int recordedSeconds = 0;
	/**
	 * Set by the RecordTickTask constructor, so elapsed time is counted from just after
	 * recorder.start().
	 */
	private long startTimeMs = 0;
	private Timer timer = null;
	private String fileName = null;
	private boolean finished = false;
	/**
	 * Read and written inside synchronized(lock); stopRecord does nothing to the recorder unless
	 * this is true.
	 */
	private Boolean recording = false;
	private final Object lock = new Object();

	private VoiceRecorder(Context context) {
		this.context = context;
	}

	/**
	 * A cancelled java.util.Timer cannot schedule again, so every recording needs a new one.
	 */
	private void startTimer() {
		timer = new Timer();
		finished = false;
	}

	/**
	 * Only the context from the first call is kept; later calls get the same instance with that
	 * first context.
	 */
	public static synchronized VoiceRecorder getInstance(Context context) {
		if (instance == null) {
			instance = new VoiceRecorder(context);
		}
		return instance;
	}

	/**
	 * 将录音文件转移到可播放目录下
	 * 
	 * @return true: 转移成功; false: 转移失败
	 * */
	public static boolean transferVoiceFile(String source, String dest) {
		// 将文件拷贝到可播放目录下
		dest = VoiceFileStore.getInstance().getFilePath(dest);

		// dest is a bare name here, so the copy lands at the store path with ".amr" added.
		return FileUtil.copyFile(source, dest);
	}

	/**
	 * 获取录音时长
	 * 
	 * @return 录音时长
	 * */
	public int getRecordedSeconds() {

		// Recordings of 2 s or less report 0. For example, 2 gives 0 and 3 gives 3.
		if (recordedSeconds > minValidSeconds)
			return recordedSeconds;
		else
			return 0;
	}

	private void prepareRecorder(int maxDuration) {
		try {
			// Any previous recorder is released and dropped so each recording starts from a fresh
			// instance.
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			if (recorder == null) {
				recorder = new MediaRecorder();
				recorder.reset();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				// MediaRecorder needs the audio source set before the output format, and the
				// format set before the encoder.
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				// Kept only for the countdown in getRemainingSeconds and for the recorded length
				// in the info callback.
				this.maxDurationMs = maxDuration;
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
					@Override
					public void onError(MediaRecorder mr, int what, int extra) {
						switch (what) {
						case MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN:
							synchronized (lock) {
								recording = false;
								try {
									// filePath was set by startRecord before this recorder was
									// made.
									File internalFile = new File(filePath);
									if (internalFile != null
											&& internalFile.exists()) {
										internalFile.delete();
									}
								} catch (Exception ex) {
									if (DebugLog.DEBUG) {
										ex.printStackTrace();
									}
								}
								ActivityCallbackManager
										.getInstance()
										.post(new EventRecordStatus(
												"录音失败!请重新录音 !"));
								ActivityCallbackManager.getInstance().post(
										new EventCancelRecord());
							}
							break;
						}
					}
				});
				recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
					@Override
					public void onInfo(MediaRecorder mr, int what, int extra) {
						switch (what) {
						case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
							synchronized (lock) {
								recording = false;
								// A full-length recording counts as maxDurationMs / 1000 seconds;
								// for example, 30000 ms gives 30.
								recordedSeconds = maxDurationMs / 1000;
								timer.cancel();
								try {
									recorder.release();
									recorder = null;
									// Runs after recordedSeconds is set, so a full-length file is
									// kept and only has its modified time updated.
									cleanupFile();
									ActivityCallbackManager
											.getInstance()
											.post(new EventRecordComplete(filePath
													.toString().trim(),
													fileName,
													getRecordedSeconds(), true));
								} catch (Exception e) {
									DebugLog.error(e);
								}
							}
							break;
						}
					}
				});
			}
		} catch (Exception e) {
			DebugLog.error(e);
		}
	}

	private int getMicVolume() {
		int volume = 0;
		if (recorder != null) {
			// getMaxAmplitude gives the peak since the last call, from 0 to 32767. Scaling by
			// 10/16384 maps that to 0 to 19; for example, 16384 gives 10.
			volume = recorder.getMaxAmplitude() * 10 / 16384;
		} else {
			volume = 0;
		}
		return volume;
	}

	private int getRemainingSeconds() {
		int remaining = 0;
		long elapsedMs = System.currentTimeMillis() - startTimeMs;
		// A value is produced only in the last warnWindowMs. With 30000 ms, an elapsed 26500 ms
		// gives 3500/1000 = 3, an elapsed 28001 ms gives 1, and an elapsed 24999 ms or 29001 ms
		// gives 0.
		if (elapsedMs >= maxDurationMs - warnWindowMs
				&& elapsedMs <= maxDurationMs) {
			remaining = (int) (maxDurationMs - elapsedMs) / 1000;
		}
		return remaining;
	}

	private String formatCountdown(int remaining) {
		// For example, 3 gives "剩余3秒".
		String value = "剩余" + remaining + "秒";
		return value;
	}

	/**
	 * 对录音文件进行清扫
	 */
	private void cleanupFile() {
		File internalFile = new File(filePath);
		if (internalFile != null && internalFile.exists()) {
			// Uses the same 2 s limit as getRecordedSeconds, so a file is deleted exactly when its
			// reported length would be 0.
			if (recordedSeconds <= minValidSeconds) {
				internalFile.delete();
			} else {
				internalFile.setLastModified(System.currentTimeMillis());
			}
		}
	}

	/**
	 * 启动录音(保存在yyhlvoice文件夹中)
	 * 
	 * @param fileName
	 *            生成的文件名
	 * @param needDelay
	 *            是否需要提示
	 * @param maxDuration
	 *            最长录音时长(毫秒)
	 * */
	public void startRecord(String fileName, boolean needDelay,
			int maxDuration) {
		this.fileName = fileName;
		// 获取用于录音的文件存取路径
		filePath = VoiceFileStore.getInstance().getFilePath(fileName);
		// The Timer is made before the lock is taken, and it is replaced even if preparing the
		// recorder fails.
		startTimer();
		if (needDelay) {
			ToastUtil.remind(context, 100L);
		}
		synchronized (lock) {
			try {
				// 建立用于voice记录的MediaRecorder,并进行相关变量的初始化
				prepareRecorder(maxDuration);
				// 设置录音生成的文件
				recorder.setOutputFile(filePath);
				recorder.prepare();
				recorder.start();
				// 已进行过初始化,此时启动录音任务
				timer.schedule(new RecordTickTask(), 500, 50);
				// Set only after start and schedule both succeed, so a failed start leaves
				// stopRecord with nothing to stop.
				recording = true;
			} catch (Exception e) {
				DebugLog.error(e);
				recording = false;
				ActivityCallbackManager.getInstance().post(new EventRecordStatus("录音失败!请重新录音 !"));
				ActivityCallbackManager.getInstance().post(new EventCancelRecord());
			}
		}
	}

	/**
	 * 取消录音任务
	 * */
	public void cancelRecord() {
		// Ends the recording as not complete.
		if (!finished) {
			this.stopRecord(false);
		}
	}

	/**
	 * 停止本轮的录音任务
	 * 
	 * @param complete
	 *            是否为完整录制完毕的
	 */
	public void stopRecord(boolean complete) {
		synchronized (lock) {
			// Ticks are stopped before the recorder, so no tick reads a released recorder. There is
			// no timer before the first startRecord.
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}
			if (recording) {
				try {
					if (recorder != null) {
						recorder.stop();
						// Integer division truncates, so 2900 ms gives 2 and counts as too short.
						recordedSeconds = (int) Math.abs((System
								.currentTimeMillis() - startTimeMs) / 1000);
						recorder.release();
						recorder = null;
					}
					cleanupFile();
					// 将录音结束的相关信息发送出去
					EventRecordComplete complete_message = new EventRecordComplete(
							filePath.toString().trim(), fileName,
							getRecordedSeconds(), complete);
					// A timeLength of 0 means 2 s or less. The file is already gone, so only the
					// too-short status is posted.
					if (complete_message.timeLength == 0) {
						ActivityCallbackManager.getInstance().post(
								new EventRecordStatus("时间太短了..."));

					} else {
						ActivityCallbackManager.getInstance().post(complete_message);
					}
				} catch (Exception e) {
					// stop throws when it comes right after start; the recorder is released all
					// the same and the caller is told.
					DebugLog.error(e);
					if (recorder != null) {
						recorder.release();
						recorder = null;
					}
					ActivityCallbackManager.getInstance().post(new EventRecordStatus("录音失败!请重新录音 !"));
					ActivityCallbackManager.getInstance().post(new EventCancelRecord());
				}
				// Cleared on both the success and the failure path, so a second stopRecord does
				// nothing to the recorder.
				recording = false;
			}
		}
	}

	/**
	 * Runs on the Timer thread. Its constructor resets the shared timing fields, so it must be
	 * built only when recording starts.
	 */
	private class RecordTickTask extends TimerTask {
		public RecordTickTask() {
			recordedSeconds = 0;
			startTimeMs = System.currentTimeMillis();
		}

		@Override
		public void run() {
			try {
				int remaining = getRemainingSeconds();
				if (remaining > 0) {
					ActivityCallbackManager.getInstance().post(
							new EventRecordStatus(formatCountdown(remaining)));
					// Remaining first equals 1 between 28001 ms and 29000 ms of a 30000 ms limit.
					// stopRecord then cancels this Timer, but the current run still continues and
					// posts a volume of 0, because the recorder is now null.
					if (remaining == 1) {
						// 结束录音并提交
						VoiceRecorder.this.stopRecord(true);
					}
				}
				int vol = getMicVolume();
				ActivityCallbackManager.getInstance().post(new EventRecordMicVol(vol));
			} catch (Exception e) {
				DebugLog.error(e);
			}
		}
	}
}
