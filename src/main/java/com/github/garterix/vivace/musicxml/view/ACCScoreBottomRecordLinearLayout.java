/*
 * Records, plays back and uploads a practice take in a bottom panel that is drawn in two phases
 * chosen by recordFinished. While recording, a status line, a re-record text, a stop indicator and
 * the running time are drawn, and a Timer ticks every updateIntervalMillis to move the level meter
 * and the seconds. Once stopped, close, play and upload buttons replace them; playback uses a
 * MediaPlayer on filePath with a polling thread for time and progress. An upload goes through
 * ScoreDetailViewManager, whose result comes back through onUploadSuccess or onUploadFailed. A
 * RecordCtrlListener, if set, supplies the score and hears about cancel, finish and hide.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ralleza.MainActivity;
import com.ralleza.PermissionRequest;
import com.ralleza.R;
import com.ralleza.manager.ScoreDetailViewManager;
import com.b.logging.DebugLog;
import com.github.garterix.vivace.musicxml.canvas.ACCRecorder;
import com.github.garterix.vivace.musicxml.model.ImageSprite;
import com.github.garterix.vivace.musicxml.model.SelectableText;
import com.github.garterix.vivace.musicxml.model.StyledText;
import com.github.garterix.vivace.musicxml.util.HitTest;
import com.github.garterix.vivace.musicxml.util.PermissionUtil;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ACCScoreBottomRecordLinearLayout extends ACCBaseLinearLayout {
	public RecordCtrlListener ctrlListener;
	private ACCScoreBottomNormalLinearLayout normalLayout;
	private ImageSprite closeButton;
	private ImageSprite playButton;
	private ImageSprite uploadButton;
	private StyledText timeText;
	private StyledText statusText;
	private SelectableText reRecordButton;
	private ACCScoreBottomRecordPlayingLinearLayout playingLayout;
	private ACCScoreBottomRecordRunningLinearLayout runningLayout;
	private RectF indicatorRect;
	private int indicatorColor;
	private MediaPlayer player;

	private ACCRecorder recorder;
	/**
	 * Raw amplitude is divided by gainDivisor before the decibel conversion; the meter range is
	 * minLevel..maxLevel, and ticks are 50 ms apart.
	 */
	private int gainDivisor = 1;
	private int updateIntervalMillis = 50;
	private int maxLevel = 100;
	private int minLevel = 0;

	private Timer timer;
	private int elapsedSeconds;
	private int elapsedMillis;
	private String filePath;
	private boolean recordFinished;
	private boolean initialized;
	private boolean playing;

	private ScoreDetailViewManager scoreDetailViewManager;
	private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Default score sent with an upload unless ctrlListener supplies one at upload time.
	 */
	private int currentScore = 85;

	private boolean uploading;
	private AVLoadingIndicatorView loadingIndicator;
	private boolean dirCreated;
	private PermissionRequest permissionCallback;
	private boolean pendingRecordNewFile;

	public ACCScoreBottomRecordLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Formats seconds as mm:ss with zero padding, e.g. 125 gives "02:05"; minutes are not capped,
	 * so 6000 gives "100:00".
	 */
	private void updateTimeText(int i) {
		int m = i / 60;
		int s = i % 60;
		String minute = (m < 10 ? "0" + m : "" + m) + ":";
		String second = s < 10 ? minute + "0" + s : minute + s;
		timeText.setText(second);
		postInvalidate();
	}

	/**
	 * The recorder is built lazily with a one-hour cap; reaching the cap ends the take as a
	 * finished recording through stopRecord(true).
	 */
	private void startRecorder(boolean recordNewFile) {
		if (recorder == null) {
			recorder = ACCRecorder.create(false);
			recorder.setMaxDurationMillis(60 * 60 * 1000);
			recorder.setLimitListener(new ACCRecorder.RecorderLimitListener() {
				@Override
				public void onLimitReached() {
					stopRecord(true);
				}
			});
		}
		try {
			// A new take gets a fresh timestamped path, and a restart reuses filePath.
			String path = recordNewFile ? getRecordFileName() : filePath;
			recorder.setOutputPath(path);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			return;
		}
		// Runs only once prepare and start have succeeded.
		startTimer();
	}

	private String getRecordFileDir() {
		String path = Environment.getExternalStoragePublicDirectory(
				"score-acc-data/media").getAbsolutePath();
		if (!dirCreated) {
			File root = new File(path);
			if (!root.exists()) {
				root.mkdirs();
			}
			dirCreated = true;
		}
		return path;
	}

	/**
	 * Also stores the path in filePath, which playback, upload and delete read later; names carry
	 * the time only to the second, so two takes in the same second share a path.
	 */
	private String getRecordFileName() {
		String timestamp = timeFormat.format(new Date());
		File sdcard = Environment.getExternalStorageDirectory();
		filePath = getRecordFileDir() + File.separator + timestamp + ".wav";
		return filePath;
	}

	/**
	 * Maps the notation engine's play mode to the upload's training type: 0 gives 3, 1 gives 2,
	 * anything else gives 1.
	 */
	private int getTrainingType() {
		int mode = normalLayout.getAccFingerBoardLinearLayout()
				.getMusicConfig().getNotationEngine().getPlayMode();
		int type;
		if (mode == 0) {
			type = 3;
		} else if (mode == 1) {
			type = 2;
		} else {
			type = 1;
		}
		return type;
	}

	/**
	 * Sets uploading first so that onDraw hides the upload button and taps on it are ignored; with
	 * no manager set, nothing is sent.
	 */
	private void uploadRecord() {
		uploading = true;
		loadingIndicator.show();
		if (scoreDetailViewManager != null) {
			if (ctrlListener != null) {
				currentScore = ctrlListener.getScore();
			}
			scoreDetailViewManager.uploadScoreVoice(getTrainingType(),
					elapsedMillis, currentScore, filePath);
		}
		postInvalidate();
	}

	/**
	 * Backs the re-record text: the take is stopped without finishing and its file deleted, then
	 * showPanel(false) starts recording again into the same filePath without another permission
	 * request.
	 */
	private void cancelRecord() {
		stopRecord(false);
		deleteRecordFile();

		runningLayout.reset();
		showPanel(false);
		if (ctrlListener != null) {
			ctrlListener.onCancel();
		}
	}

	private void deleteRecordFile() {
		try {
			File recordFile = new File(filePath);
			if (recordFile.exists()) {
				recordFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startPlayback() {
		try {
			// A null filePath means the last stop failed and its file was deleted, so the play
			// button is reset instead.
			if (filePath != null) {
				// A player left by seekPlayback is reused so that playback starts from the seeked
				// position.
				if (player == null) {
					player = new MediaPlayer();
					player.setDataSource(filePath);
					player.prepare();
				}
				player.start();
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// On completion the player is released, then seekPlayback(0) prepares a
						// new one at the start and the progress bar returns to zero.
						stopPlayback();
						seekPlayback(0);
						playingLayout.setProgress(0);
					}
				});
				final int duration = player.getDuration();
				new Thread() {
					@Override
					public void run() {
						// Polls every updateIntervalMillis until playing turns false or the player
						// is released; progress is position over duration, e.g. 2500 / 10000 =
						// 0.25.
						while (playing && player != null) {
							try {
								elapsedSeconds = player.getCurrentPosition()
										/ 1000;
								updateTimeText(elapsedSeconds);
								playingLayout
										.setProgress(player.getCurrentPosition() * 1.0f
												/ duration);
								Thread.sleep(updateIntervalMillis);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}.start();
			} else {
				playing = false;
				playButton.setImageId(R.drawable.score_record_play);
			}
		} catch (IOException e) {
			e.printStackTrace();
			stopPlayback();
		}
	}

	private void startTimer() {
		stopTimer();
		// Starts at minus one interval because the first tick runs at once (delay 0) and brings
		// the count to 0.
		elapsedMillis = -updateIntervalMillis;
		elapsedSeconds = 0;
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				updateVolumeLevel();
				elapsedMillis += updateIntervalMillis;
				// The seconds move only when the count reaches the next whole second, e.g. at 1000
				// ms with 0 s shown the text becomes "00:01".
				if (elapsedMillis >= elapsedSeconds * 1000 + 1000) {
					elapsedSeconds = elapsedMillis / 1000;
					updateTimeText(elapsedSeconds);
				}
			}
		}, 0, updateIntervalMillis);
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/**
	 * Converts amplitude to 20·log10(amplitude / gainDivisor); a ratio of 1 or less counts as 0
	 * dB, and amplitude 1000 gives 60 dB before scaling to minLevel..maxLevel. The meter freezes
	 * once the take is finished.
	 */
	private void updateVolumeLevel() {
		if (recorder != null && !recordFinished) {
			double ratio = (double) recorder.getAmplitude() / gainDivisor;
			double db = 0;
			if (ratio > 1) {
				db = 20 * Math.log10(ratio);
			}
			runningLayout.setLevel((float) HitTest.scaleLevel(db, minLevel, maxLevel));
		}
	}

	/**
	 * Setting playing false ends the polling thread; a missing player is prepared from filePath.
	 * For an 8000 ms file, 0.5 seeks to 4000 ms and shows "00:04".
	 */
	public void seekPlayback(float seekPercent) {
		playing = false;
		if (player == null) {
			try {
				DebugLog.log("new media...");
				player = new MediaPlayer();
				player.setDataSource(filePath);
				player.prepare();
			} catch (Exception e) {
				e.printStackTrace();
				player.release();
				player = null;
				return;
			}
		}
		int duration = player.getDuration();
		DebugLog.log("totalDuration:" + duration);
		int position = (int) (duration * seekPercent);
		DebugLog.log("shouldPosition:" + position);
		player.seekTo(position);
		updateTimeText(position / 1000);
	}

	/**
	 * result true switches to the playback phase once, resetting the time and stopping the timer;
	 * stopping the recorder runs whenever one exists.
	 */
	public void stopRecord(boolean result) {
		if (result && !recordFinished) {
			runningLayout.reset();
			runningLayout.setVisibility(View.GONE);
			playingLayout.setVisibility(View.VISIBLE);
			timeText.setText("00:00");
			recordFinished = true;
			stopTimer();
		}
		if (recorder != null) {
			try {
				recorder.stop();
				recorder.release();
				recorder = null;
			} catch (RuntimeException stopException) {
				recorder.release();
				recorder = null;
				deleteRecordFile();
				filePath = null;
			}
			postInvalidate();
			// onFinish fires only for a finishing stop that also had a live recorder.
			if (ctrlListener != null && result) {
				ctrlListener.onFinish();
			}
		}
	}

	/**
	 * Runs once and places the parts by proportion. The recording meter (child 0) and the playback
	 * bar (child 1) share one centred rect, 165/375 of the width wide, 2/9 of the height tall,
	 * centred at 54/90 of the height; visibility picks which one shows. Child 2 must be the
	 * loading indicator.
	 */
	@Override
	public void initLayout() {
		if (!initialized) {
			statusText = new StyledText();
			statusText.setColor(-12303292);
			statusText.setTextSizeValue(height * 14 / 90.0f);
			statusText.layout(paint, "正在录音...", (float) width / 2, (float) height / 4);
			float opHeight = height * 2 / 9.0f;
			float opWidth = width * 165 / 375.0f;
			float layoutY = height * 54 / 90.0f;
			runningLayout = (ACCScoreBottomRecordRunningLinearLayout) getChildAt(0);
			runningLayout.layout((int) ((float) width / 2 - opWidth / 2),
					(int) (layoutY - opHeight / 2),
					(int) ((float) width / 2 + opWidth / 2),
					(int) (layoutY + opHeight / 2));
			playingLayout = (ACCScoreBottomRecordPlayingLinearLayout) getChildAt(1);
			playingLayout.layout((int) ((float) width / 2 - opWidth / 2),
					(int) (layoutY - opHeight / 2),
					(int) ((float) width / 2 + opWidth / 2),
					(int) (layoutY + opHeight / 2));
			playingLayout.setAccScoreBottomRecordLinearLayout(this);

			// Splits the space outside the centre rect into four slots. With width 375, opWidth is
			// 165 and gap is 52.5: close sits at 26.25, play at 78.75, time at 296.25, and both
			// the stop indicator and upload sit at 348.75, so each phase fills the same slots.
			float gap = (width - opWidth) / 4;
			reRecordButton = new SelectableText();
			reRecordButton.setColor(statusText.getColor());
			reRecordButton.setTextSizeValue(statusText.getTextSize());
			reRecordButton.layout(paint, "重录", gap, layoutY);
			reRecordButton.updateBounds();
			timeText = reRecordButton.copy();
			timeText.layout(paint, "00:00", (float) width / 2 + opWidth / 2 + gap
					/ 2, layoutY);
			indicatorColor = 0xFFFA0505;
			float indicatorSize = height / 5.0f;
			float indicatorLeft = (float) width / 2 + opWidth / 2 + gap * 3
					/ 2 - indicatorSize / 2;
			indicatorRect = new RectF(indicatorLeft, layoutY - indicatorSize
					/ 2, indicatorLeft + indicatorSize, layoutY + indicatorSize
					/ 2);
			float buttonSize = height / 3.0f;
			closeButton = new ImageSprite(resources, paint);
			closeButton.placeCenteredNarrow(gap / 2, layoutY,
					R.drawable.score_record_close, buttonSize);

			playButton = closeButton.copy();
			playButton.placeCenteredNarrow(gap * 3 / 2, layoutY,
					R.drawable.score_record_play, buttonSize);

			uploadButton = closeButton.copy();
			uploadButton.placeCenteredNarrow((float) width - gap / 2, layoutY,
					R.drawable.score_record_upload, buttonSize);
			// The loading spinner is laid over the upload button's enlarged bounds, so it takes
			// the button's place while uploading is true.
			uploadButton.scaleBounds(1.5f);
			loadingIndicator = (AVLoadingIndicatorView) getChildAt(2);
			loadingIndicator.layout((int) uploadButton.getScaledBounds().left,
					(int) uploadButton.getScaledBounds().top,
					(int) uploadButton.getScaledBounds().right,
					(int) uploadButton.getScaledBounds().bottom);
			loadingIndicator.setIndicatorColor(0xFF7547A3);
			loadingIndicator.hide();
			initialized = true;
		}
	}

	/**
	 * Once initLayout has placed the parts in their slots, a later layout pass (e.g. on showing the
	 * panel) must not stack them again as a LinearLayout would.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (!initialized) {
			super.onLayout(changed, l, t, r, b);
		}
	}

	/**
	 * The permission callback is made once and reads pendingRecordNewFile, so a reused callback
	 * still records into the path the latest call asked for. Only a new file triggers the
	 * permission request. A restart calls onGranted directly. The storage-read check only shows a
	 * toast and does not stop recording.
	 */
	public void showPanel(final boolean recordNewFile) {
		if (normalLayout == null) {
			// the bottom bar beside this panel, whose mode the upload reports
			normalLayout = (ACCScoreBottomNormalLinearLayout) ((View) getParent()).findViewById(R.id.ll_music_bottom_normal);
		}
		setVisibility(View.VISIBLE);
		runningLayout.setVisibility(View.VISIBLE);
		playingLayout.setVisibility(View.GONE);
		pendingRecordNewFile = recordNewFile;
		if (permissionCallback == null) {
			permissionCallback = new PermissionRequest(true) {
				@Override
				public void onGranted() {
					startRecorder(pendingRecordNewFile);
				}

				@Override
				public void onRetry() {
					startRecorder(pendingRecordNewFile);
				}
			};
		}
		if (!recordNewFile) {
			permissionCallback.onGranted();
		} else {
			MainActivity.requestPermission(getContext(), permissionCallback);
		}

		boolean fileReadGranted = PermissionUtil.hasPermission(getContext(),
				"android.permission.READ_EXTERNAL_STORAGE");
		if (!fileReadGranted) {
			Toast.makeText(getContext(), "请打开读写权限", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Releasing and clearing the player makes the next play prepare it again, and clearing playing
	 * ends the polling thread.
	 */
	public void stopPlayback() {
		if (player != null) {
			player.release();
			player = null;
			playing = false;
			playButton.setImageId(R.drawable.score_record_play);
			postInvalidate();
		}
	}

	/**
	 * recordFinished is cleared before stopRecord(false) so that the next showPanel opens in the
	 * recording phase; onHide fires only when isSuccess is false, including the call from
	 * onUploadSuccess.
	 */
	public void hidePanel(boolean isSuccess) {
		setVisibility(View.GONE);
		recordFinished = false;
		stopRecord(false);
		stopPlayback();
		uploading = false;
		loadingIndicator.hide();
		playingLayout.setProgress(0);
		postInvalidate();
		if (ctrlListener != null && !isSuccess) {
			ctrlListener.onHide();
		}
	}

	public void onUploadSuccess() {
		System.out.println("Haha sucees comming....");
		// The toast and view changes are handed to runOnUiThread, since these callbacks come from
		// the upload manager.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(), "上传成功", Toast.LENGTH_LONG).show();
				loadingIndicator.hide();
				hidePanel(false);
			}
		});
	}

	public void onUploadFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(), "上传失败", Toast.LENGTH_LONG).show();
				uploading = false;
				loadingIndicator.hide();
				postInvalidate();
			}
		});
	}

	/**
	 * Depends on normalLayout, which is set by showPanel or the setter.
	 */
	public boolean isMusicPlaying() {
		return normalLayout.isMusicPlaying();
	}

	public int getCurrentScore() {
		return currentScore;
	}

	public RecordCtrlListener getOnCtrlListener() {
		return ctrlListener;
	}

	public ScoreDetailViewManager getScoreDetailViewManager() {
		return scoreDetailViewManager;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the timer and playback and destroys the recorder when the view leaves the window.
		super.onDetachedFromWindow();
		stopTimer();
		stopPlayback();
		if (recorder != null) {
			recorder.destroy();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The status text is reset on every draw to match the phase.
		if (recordFinished) {
			statusText.setText("录音已完成");
			closeButton.draw(canvas);
			playButton.draw(canvas);
			if (!uploading) {
				uploadButton.draw(canvas);
			}
		} else {
			statusText.setText("正在录音...");
			reRecordButton.draw(canvas, paint);
			paint.setColor(indicatorColor);
			canvas.drawRoundRect(indicatorRect, 10, 10, paint);
		}
		timeText.draw(canvas, paint);
		statusText.draw(canvas, paint);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// In the recording phase a tap on re-record restarts the take and a tap on the indicator
		// finishes it. After that, upload is tested first (unless an upload is running), then
		// close, then play, which toggles between starting and stopping playback.
		if (!recordFinished) {
			if (reRecordButton.isTouched(e)) {
				cancelRecord();
			} else if (HitTest.contains(indicatorRect, e)) {
				stopRecord(true);
			}
		} else {
			if (!uploading && uploadButton.hitTest(e)) {
				uploadRecord();
			} else if (closeButton.hitTest(e)) {
				hidePanel(false);
			} else if (playButton.hitTest(e)) {
				if (!playing) {
					playing = true;
					playButton.setImageId(R.drawable.bottom_record_stop);
					startPlayback();
				} else {
					stopPlayback();
				}
				postInvalidate();
			}
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public void setAccScoreBottomNormalLinearLayout(
			ACCScoreBottomNormalLinearLayout accScoreBottomNormalLinearLayout) {
		normalLayout = accScoreBottomNormalLinearLayout;
	}

	public void setCurrentScore(int currentScore) {
		this.currentScore = currentScore;
	}

	public void setOnCtrlListener(RecordCtrlListener ctrlListener) {
		this.ctrlListener = ctrlListener;
	}

	public void setScoreDetailViewManager(
			ScoreDetailViewManager scoreDetailViewManager) {
		this.scoreDetailViewManager = scoreDetailViewManager;
	}

	/**
	 * Implemented by the host screen: getScore feeds uploads, and the other three report cancel,
	 * finish and hide.
	 */
	public interface RecordCtrlListener {
		int getScore();

		void onCancel();

		void onFinish();

		void onHide();
	}
}
