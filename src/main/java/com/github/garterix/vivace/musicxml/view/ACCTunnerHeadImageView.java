/*
 * Draws a tuner head image with highlight overlays for one selected string and plays per-string
 * sounds from assets. onLayout records the view size, creates the paint and colors on the first
 * pass only, then rebuilds every overlay rectangle in layoutRects as fixed fractions of the width
 * and height. setCurrentSelectIndex stores an index from 1 to 6 and requests a redraw, and onDraw
 * draws the matching overlays through loadBitmap's weak-reference cache, which
 * ACCTunnerHintLinearLayout also uses. Sound players are created and prepared the first time
 * playStringSound needs them, and onDetachedFromWindow releases them and clears the fields.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralleza.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ACCTunnerHeadImageView extends ImageView
{
	/**
	 * Radius shared by all six peg circles, set to 40/528 of the width; a 1056-wide view gives 80.
	 */
	private float barCircleRadius;

	private Paint paint;

	private AssetManager assetManager;

	private float totalWidth;
	private float totalHeight;

	private RectF sixStringRect;
	private RectF fiveStringRect;
	private RectF fourStringRect;

	private float firstY;
	private float secondY;
	private float thirdY;

	private float firstLeftX;
	private float firstRightX;
	private float secondLeftX;
	private float secondRightX;
	private float thirdLeftX;
	private float thirdRightX;

	private float perCircleHeight;
	private float circleRadius;
	private float circlesXPadding;

	private RectF fiveStringCircleRectF;
	private RectF oneStringCircleRectF;
	private RectF twoStringCircleRectF;
	private RectF threeStringCircleRectF;
	private RectF fourStringCircleRectF;
	private RectF sixStringCircleRectF;

	/**
	 * Holds 0 until the first layout, -1 after it, and 1 to 6 once a string is selected; only 1 to
	 * 6 draw anything in onDraw.
	 */
	private int currentSelectIndex;
	private int nonSelectColor;
	private int selectColor;

	private MediaPlayer okPlayer;
	private MediaPlayer sixStringPlayer;
	private MediaPlayer fiveStringPlayer;
	private MediaPlayer fourStringPlayer;
	private MediaPlayer threeStringPlayer;
	private MediaPlayer twoStringPlayer;
	private MediaPlayer oneStringPlayer;

	private int currentSting;
	/**
	 * True once setCurrentSting has stored a value, so that the next value below 1 is dropped.
	 */
	private boolean stringSet;

	/**
	 * Keyed by drawable resource id; the weak references let bitmaps be collected, and loadBitmap
	 * decodes them again when that happens.
	 */
	private Map<Integer, WeakReference<Bitmap>> bitmapCache;

	public ACCTunnerHeadImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		assetManager = getResources().getAssets();
	}

	/**
	 * Called from onLayout only while paint is still null, so the reset of the selection to -1
	 * happens once.
	 */
	private void initPaintAndColors()
	{
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		selectColor = getResources().getColor(R.color.tunner_circle_select);
		nonSelectColor = getResources().getColor(R.color.tunner_circle_non_select);

		currentSelectIndex = -1;
	}

	/**
	 * Passes the descriptor's start offset and length so only the asset's own bytes are read. The
	 * descriptor is closed once the data source is set, then the player is prepared synchronously.
	 * On IOException the trace is printed and the player stays unprepared.
	 */
	private void loadSound(String fileName, MediaPlayer mp)
	{
		try
		{
			AssetFileDescriptor fd = assetManager.openFd(fileName);

			mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			mp.prepare();
		} catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Needs totalWidth and totalHeight from onLayout. X values are taken from the width over 528
	 * and Y values from the height over 855, so a 528 by 855 view gets exactly the listed numbers.
	 */
	private void layoutRects()
	{
		// 初始化四弦部分

		float fouseStringWidth = 112 * totalWidth / 528;
		// The height comes from the scaled width, not from totalHeight, so the image keeps its
		// 111:621 ratio; at width 528 the rect is 112 wide and about 626.6 tall.
		float fouseStringHeight = 621 * fouseStringWidth / 111;
		float fourStringLeft = 140 * totalWidth / 528;
		float fourStringTop = 240 * totalHeight / 855;

		fourStringRect = new RectF(fourStringLeft, fourStringTop, fourStringLeft + fouseStringWidth, fourStringTop
				+ fouseStringHeight);

		float fiveStringWidth = 80 * totalWidth / 528;
		float fiveStringHeight = 423 * fiveStringWidth / 54;
		float fiveStringLeft = 155 * totalWidth / 528;
		float fiveStringTop = 425 * totalHeight / 855;

		fiveStringRect = new RectF(fiveStringLeft, fiveStringTop, fiveStringLeft + fiveStringWidth, fiveStringTop
				+ fiveStringHeight);

		float sixStringWidth = 65 * totalWidth / 528;
		float sixStringHeight = 255 * sixStringWidth / 57;
		float sixStringLeft = 125 * totalWidth / 528;
		float sixStringTop = 605 * totalHeight / 855;

		sixStringRect = new RectF(sixStringLeft, sixStringTop, sixStringLeft + sixStringWidth, sixStringTop
				+ sixStringHeight);

		// 初始化六弦部分

		barCircleRadius = 40 * totalWidth / 528;

		float fourCircleCenterX = 125 * totalWidth / 528;
		// The right-hand circles mirror the left ones across the vertical center; at width 528,
		// center 125 gives 403.
		float threeCircleCenterX = totalWidth - fourCircleCenterX;
		float fourCircleCenterY = 263 * totalHeight / 855;

		fourStringCircleRectF = new RectF(fourCircleCenterX - barCircleRadius, fourCircleCenterY - barCircleRadius,
				fourCircleCenterX + barCircleRadius, fourCircleCenterY + barCircleRadius);

		float fiveCircleCenterX = 137 * totalWidth / 528;
		float twoCircleCenterX = totalWidth - fiveCircleCenterX;
		float fiveCircleCenterY = 438 * totalHeight / 855;

		fiveStringCircleRectF = new RectF(fiveCircleCenterX - barCircleRadius, fiveCircleCenterY - barCircleRadius,
				fiveCircleCenterX + barCircleRadius, fiveCircleCenterY + barCircleRadius);

		float sixCircleCenterX = 134 * totalWidth / 528;
		float oneCircleCenterX = totalWidth - sixCircleCenterX;
		float sixCircleCenterY = 613 * totalHeight / 855;

		sixStringCircleRectF = new RectF(sixCircleCenterX - barCircleRadius, sixCircleCenterY - barCircleRadius,
				sixCircleCenterX + barCircleRadius, sixCircleCenterY + barCircleRadius);

		// Right-hand circles reuse the Y of their mirror, so string 1 sits level with 6, 2 with 5,
		// and 3 with 4.
		oneStringCircleRectF = new RectF(oneCircleCenterX - barCircleRadius, sixCircleCenterY - barCircleRadius,
				oneCircleCenterX + barCircleRadius, sixCircleCenterY + barCircleRadius);

		twoStringCircleRectF = new RectF(twoCircleCenterX - barCircleRadius, fiveCircleCenterY - barCircleRadius,
				twoCircleCenterX + barCircleRadius, fiveCircleCenterY + barCircleRadius);

		threeStringCircleRectF = new RectF(threeCircleCenterX - barCircleRadius, fourCircleCenterY - barCircleRadius,
				threeCircleCenterX + barCircleRadius, fourCircleCenterY + barCircleRadius);
	}

	/**
	 * Plays the sound in slot 0, the same as playStringSound(0).
	 */
	public void playOkSound(int index)
	{
		playStringSound(0);
	}

	/**
	 * Slot 0 is the ok sound and slots 1 to 6 are the strings. Each player is created and loaded
	 * on first use and then reused until detach. Any other index leaves player null, so nothing
	 * plays.
	 */
	public void playStringSound(int index)
	{
		MediaPlayer player = null;

		switch (index)
		{
		case 0:
			if (okPlayer == null)
			{
				okPlayer = new MediaPlayer();
				loadSound("mp3/ok.mp3", okPlayer);
			}

			player = okPlayer;
			break;
		case 1:
			if (oneStringPlayer == null)
			{
				oneStringPlayer = new MediaPlayer();
				loadSound("mp3/one_e1.mp3", oneStringPlayer);
			}

			player = oneStringPlayer;
			break;
		case 2:
			if (twoStringPlayer == null)
			{
				twoStringPlayer = new MediaPlayer();
				loadSound("mp3/two_b.mp3", twoStringPlayer);
			}

			player = twoStringPlayer;
			break;
		case 3:
			if (threeStringPlayer == null)
			{
				threeStringPlayer = new MediaPlayer();
				loadSound("mp3/three_g.mp3", threeStringPlayer);
			}

			player = threeStringPlayer;
			break;
		case 4:
			if (fourStringPlayer == null)
			{
				fourStringPlayer = new MediaPlayer();
				loadSound("mp3/four_d.mp3", fourStringPlayer);
			}

			player = fourStringPlayer;
			break;
		case 5:
			if (fiveStringPlayer == null)
			{
				fiveStringPlayer = new MediaPlayer();
				loadSound("mp3/five_a.mp3", fiveStringPlayer);
			}

			player = fiveStringPlayer;
			break;
		case 6:
			if (sixStringPlayer == null)
			{
				sixStringPlayer = new MediaPlayer();
				loadSound("mp3/six_e2.mp3", sixStringPlayer);
			}

			player = sixStringPlayer;
			break;
		}

		if (player != null)
		{
			// Errors from start are printed rather than thrown, so a failed sound does not end the
			// caller.
			try
			{
				player.start();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public boolean isStringSelected(int index)
	{
		if (currentSelectIndex == index)
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Decodes again when there is no entry, when the referent was collected or when the bitmap was
	 * recycled, and replaces the entry.
	 */
	public Bitmap loadBitmap(int resId)
	{
		if (bitmapCache == null)
		{
			bitmapCache = new HashMap<Integer, WeakReference<Bitmap>>();
		}

		WeakReference<Bitmap> ref = bitmapCache.get(resId);

		if (ref == null || ref.get() == null || ref.get().isRecycled())
		{
			ref = new WeakReference<Bitmap>(BitmapFactory.decodeResource(getResources(), resId));

			bitmapCache.put(resId, ref);
		}

		return ref.get();
	}

	public float getBarCircleRadius()
	{
		return barCircleRadius;
	}

	public float getCircleRadius()
	{
		return circleRadius;
	}

	public float getCirclesXPadding()
	{
		return circlesXPadding;
	}

	public int getCurrentSelectIndex()
	{
		return currentSelectIndex;
	}

	public int getCurrentSting()
	{
		return currentSting;
	}

	public float getFirstLeftX()
	{
		return firstLeftX;
	}

	public float getFirstRightX()
	{
		return firstRightX;
	}

	public float getFirstY()
	{
		return firstY;
	}

	public RectF getFiveStringCircleRectF()
	{
		return fiveStringCircleRectF;
	}

	public RectF getFourStringCircleRectF()
	{
		return fourStringCircleRectF;
	}

	public int getNonSelectColor()
	{
		return nonSelectColor;
	}

	public RectF getOneStringCircleRectF()
	{
		return oneStringCircleRectF;
	}

	public float getPerCircleHeight()
	{
		return perCircleHeight;
	}

	public float getSecondRightX()
	{
		return secondRightX;
	}

	public float getSecondY()
	{
		return secondY;
	}

	public float getSecondtLeftX()
	{
		return secondLeftX;
	}

	public RectF getSixStringCircleRectF()
	{
		return sixStringCircleRectF;
	}

	public float getThirdLeftX()
	{
		return thirdLeftX;
	}

	public float getThirdRightX()
	{
		return thirdRightX;
	}

	public float getThirdY()
	{
		return thirdY;
	}

	public RectF getThreeStringCircleRectF()
	{
		return threeStringCircleRectF;
	}

	public float getTotalHeight()
	{
		return totalHeight;
	}

	public float getTotalWidth()
	{
		return totalWidth;
	}

	public RectF getTwoStringCircleRectF()
	{
		return twoStringCircleRectF;
	}

	/**
	 * Fields are nulled after release so that playStringSound builds fresh players instead of
	 * reusing released ones.
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		// All players are released here and recreated on next use.
		releasePlayer(okPlayer);
		releasePlayer(oneStringPlayer);
		releasePlayer(twoStringPlayer);
		releasePlayer(threeStringPlayer);
		releasePlayer(fourStringPlayer);
		releasePlayer(fiveStringPlayer);
		releasePlayer(sixStringPlayer);
		okPlayer = null;
		oneStringPlayer = null;
		twoStringPlayer = null;
		threeStringPlayer = null;
		fourStringPlayer = null;
		fiveStringPlayer = null;
		sixStringPlayer = null;
	}

	private static void releasePlayer(MediaPlayer mp)
	{
		if (mp != null)
		{
			mp.release();
		}
	}

	/**
	 * Overlays are drawn after super.onDraw, so they sit on top of the head image.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Strings 1 to 4 form one chain, so selecting string 1 skips the checks for 2 to 4.
		// Strings 5 and 6 are checked on their own. Only one index is stored, so at most one
		// branch draws.
		if (isStringSelected(1))
		{
			// 一弦显示

			canvas.drawBitmap(loadBitmap(R.drawable.tunner_head_scroll_select), null, oneStringCircleRectF, paint);
		} else
		{
			if (isStringSelected(2))
			{
				// 二弦显示

				canvas.drawBitmap(loadBitmap(R.drawable.tunner_head_scroll_select), null, twoStringCircleRectF, paint);
			}

			if (isStringSelected(3))
			{
				// 三弦显示

				canvas.drawBitmap(loadBitmap(R.drawable.tunner_head_scroll_select), null, threeStringCircleRectF, paint);
			}

			// Strings 4, 5 and 6 also draw a string image in their string rect under the circle;
			// strings 1 to 3 draw the circle only.
			if (isStringSelected(4))
			{
				// 四弦显示

				canvas.drawBitmap(loadBitmap(R.drawable.tunner_string_four), null, fourStringRect, paint);
				canvas.drawBitmap(loadBitmap(R.drawable.tunner_head_scroll_select), null, fourStringCircleRectF, paint);
			}
		}

		if (isStringSelected(5))
		{
			// 五弦显示

			canvas.drawBitmap(loadBitmap(R.drawable.tunner_string_five), null, fiveStringRect, paint);
			canvas.drawBitmap(loadBitmap(R.drawable.tunner_head_scroll_select), null, fiveStringCircleRectF, paint);
		}

		if (isStringSelected(6))
		{
			// 六弦显示

			canvas.drawBitmap(loadBitmap(R.drawable.tunner_string_six), null, sixStringRect, paint);
			canvas.drawBitmap(loadBitmap(R.drawable.tunner_head_scroll_select), null, sixStringCircleRectF, paint);
		}
	}

	/**
	 * Paint and colors are created on the first layout pass, which also sets the selection to -1;
	 * later relayouts keep the current selection.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// The size must be stored before layoutRects, which scales everything from it.
		totalWidth = right - left;
		totalHeight = bottom - top;

		if (paint == null)
		{
			initPaintAndColors();
		}

		// Runs on every layout pass, so the rects follow any size change.
		layoutRects();
	}

	/**
	 * postInvalidate lets this be called from a thread other than the UI thread.
	 */
	public void setCurrentSelectIndex(int index)
	{
		currentSelectIndex = index;

		postInvalidate();
	}

	/**
	 * After a value has been stored, one value below 1 is dropped and clears stringSet. For
	 * example, 3, 0, 0 stores 3, drops the first 0, then stores 0.
	 */
	@Deprecated
	public void setCurrentSting(int currentSting)
	{
		if (currentSting < 1 && stringSet)
		{
			// 已设置过弦时，忽略一次小于1的值

			stringSet = false;
		} else
		{
			stringSet = true;

			this.currentSting = currentSting;
		}
	}
}
