/*
 * Draws tuning hints over six strings. hintStates holds -1 for no hint, 0 or 1 for a tuning
 * direction and 2 for a tuned string. Direction arrows are drawn only for the string given in the
 * last setHint call, while the finished mark is drawn for every string in state 2. The rect arrays
 * and the head view that supplies bitmaps come in through setters and must be set before any hint
 * is drawn.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralleza.R;

public class ACCTunnerHintLinearLayout extends LinearLayout
{
	/**
	 * Zero-based index of the string from the last setHint call.
	 */
	private int selectedString;

	private RectF[] rightRectFs;
	private RectF[] upDownHintRectFs;

	private Paint paint;

	private int[] hintStates;

	private ACCTunnerHeadImageView headImageView;

	public ACCTunnerHintLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		paint = new Paint();
		paint.setAntiAlias(true);

		// All -1 means no hint is shown for any string.
		hintStates = new int[] { -1, -1, -1, -1, -1, -1 };
	}

	public void clearHints()
	{
		for (int i = 0; i < 6; i++)
		{
			hintStates[i] = -1;
		}

		postInvalidate();
	}

	/**
	 * stringNumber runs from 1 to 6; other values fall outside hintStates and throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setHint(int stringNumber, int state)
	{
		selectedString = stringNumber - 1;

		hintStates[selectedString] = state;

		postInvalidate();
	}

	public RectF[] getRightRectFs()
	{
		return rightRectFs;
	}

	public RectF[] getUpDownHintRectFs()
	{
		return upDownHintRectFs;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		for (int i = 0; i < 6; i++)
		{
			// State 2 is drawn for any string that holds it, while states 0 and 1 are drawn only
			// for selectedString.
			int state = hintStates[i];

			if (state != -1)
			{
				// 对应提示信息显示

				if (state == 0)
				{
					// 提示向上

					if (i == selectedString)
					{
						// The arrow direction flips between indices 0 to 2 and 3 to 5: state 0
						// shows up for the first three and down for the last three, and state 1
						// shows the reverse.
						if (i < 3)
						{
							canvas.drawBitmap(headImageView.loadBitmap(R.drawable.tunner_scroll_up), null,
									upDownHintRectFs[i], paint);
						} else
						{
							canvas.drawBitmap(headImageView.loadBitmap(R.drawable.tunner_scroll_down), null,
									upDownHintRectFs[i], paint);
						}
					}
				} else if (state == 1)
				{
					// 提示向下

					if (i == selectedString)
					{
						if (i < 3)
						{
							canvas.drawBitmap(headImageView.loadBitmap(R.drawable.tunner_scroll_down), null,
									upDownHintRectFs[i], paint);
						} else
						{
							canvas.drawBitmap(headImageView.loadBitmap(R.drawable.tunner_scroll_up), null,
									upDownHintRectFs[i], paint);
						}
					}
				} else if (state == 2)
				{
					// 当前弦调音正确

					canvas.drawBitmap(headImageView.loadBitmap(R.drawable.tunner_scroll_finished), null,
							rightRectFs[i], paint);
				}
			}
		}
	}

	/**
	 * Bitmaps are loaded through this view's loadBitmap cache instead of being decoded here.
	 */
	public void setACCTunnerHeadImageView(ACCTunnerHeadImageView headImageView)
	{
		this.headImageView = headImageView;
	}

	public void setRightRectFs(RectF[] rightRectFs)
	{
		this.rightRectFs = rightRectFs;
	}

	public void setUpDownHintRectFs(RectF[] upDownHintRectFs)
	{
		this.upDownHintRectFs = upDownHintRectFs;
	}
}
