/*
 * Transparent layout that draws score notes through SystemLayers using its own anti-aliased paint.
 * Setup and draw failures follow the same path: a short toast, two crash reports (a labelled
 * exception with the score title, then the original), a printed stack trace, and a back press on
 * the hosting activity.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.garterix.vivace.musicxml.layout.SystemLayers;
import com.github.garterix.vivace.musicxml.layout.TabStaffLayout;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;
import com.github.garterix.vivace.musicxml.util.ActivityProvider;
import com.pgyersdk.crash.PgyCrashManager;

public class ACCMusicNoteLinearLayout extends LinearLayout {

	public ACCMusicNoteLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// 这个时候必须是透明，不然会遮挡下层的东西
		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Stays null until setScore, and is set back to null when setup fails.
	 */
	private SystemLayers noteRenderer;
	/**
	 * Created in setScore; onDraw uses it only when the renderer is set, which also requires
	 * setScore.
	 */
	private Paint paint;

	public void setScore(ScoreRoot root, TabStaffLayout scoreConfig) {
		paint = new Paint();
		paint.setAntiAlias(true);
		
		noteRenderer = new SystemLayers();
		try {
			noteRenderer.setup(root, scoreConfig);
		} catch (Exception e) {
			// Cleared so onDraw skips drawing after a failed setup.
			noteRenderer = null;
			Toast.makeText(getContext(), "解析曲谱暂时遇到点问题，稍后会解决", Toast.LENGTH_SHORT).show();
			PgyCrashManager.reportCaughtException(getContext(), new Exception("解析错误，曲谱是：" +  root.getTitle()));
			PgyCrashManager.reportCaughtException(getContext(), e);
			e.printStackTrace();
			// Asks ActivityProvider for the activity behind this context and triggers its back
			// action.
			ActivityProvider.getActivity(getContext()).onBackPressed();
		}
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		if(noteRenderer != null){
			try {
				noteRenderer.draw(canvas,paint);
			} catch (Exception e) {
				Toast.makeText(getContext(), "曲谱绘制暂时遇到点问题，稍后会解决", Toast.LENGTH_SHORT).show();
				
				// The renderer is kept here, so any later redraw runs draw again.
				PgyCrashManager.reportCaughtException(getContext(), new Exception("绘制错误，曲谱是：" +  noteRenderer.getPart().getTitle()));
				PgyCrashManager.reportCaughtException(getContext(), e);
				e.printStackTrace();
				ActivityProvider.getActivity(getContext()).onBackPressed();
			}
		}
	}

}
