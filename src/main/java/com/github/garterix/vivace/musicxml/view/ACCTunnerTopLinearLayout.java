/*
 * Draws the top half of a tuner screen and keeps it in step with a companion bottom layout, which
 * supplies the detected pitch and selected string. onLayout derives sizes and builds the text
 * blocks in setupLayout, which ends in reset to show placeholders. showPitch reads the pitch into
 * centOffset on the 0..40 scale, picks a colour and a label, and updates the bottom layout's
 * string state. A background thread then steps the highlighted tick towards that offset. onDraw
 * paints the texts, then the 41-tick scale with a pointer bitmap, and dims everything while
 * inactive.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralleza.R;
import com.github.garterix.vivace.musicxml.model.FretPosition;
import com.github.garterix.vivace.musicxml.model.StyledText;

import java.lang.ref.WeakReference;

public class ACCTunnerTopLinearLayout extends LinearLayout{

	private ACCTunnerBottomLinearLayout bottomLayout;
	private Paint paint;

	private Typeface typeface;

	private float viewWidth;
	private float viewHeight;

	
	private StyledText statusText;
	private StyledText centsValue;
	private StyledText pitchLabel;
	private StyledText frequencyText;
	private StyledText centsLabel;
	private StyledText centsText;
	private StyledText vocTunerLabel;
	
	
	/**
	 * When false, onDraw covers the whole view with a translucent white layer.
	 */
	private boolean active;
	/**
	 * Volatile because the animation thread clears it while the UI thread reads it in showPitch
	 * and drawScale.
	 */
	private volatile boolean animating;

	private RectF scaleRect;
	private int centOffset;//cent offset from 0 to 40, 20 is the middle, -1 when there is none
	
	private float centerY;
	private float centerX;
	private float scaleWidth;
	
	private WeakReference<Bitmap> bubbleBitmap;
	private WeakReference<Bitmap> rightBitmap;
	private WeakReference<Bitmap> circleButtonBitmap;
	private WeakReference<Bitmap> lowBubbleBitmap;
	private WeakReference<Bitmap> highBubbleBitmap;
	
	private int lineColor;
	private int vocTunerColor;

	private volatile int animIndex;//cent offset during animation, from 0 to 40, 20 is middle
	
	/**
	 * Colour tables indexed by scale position, 41 entries each, read by getColor and getCentColor.
	 */
	private int[] lowColors={-13312, -400635, -597499, -1188347, -1910523, -2632699, -1319675, -1451003, -1713660, -1844988,
			-2041852, -2238716, -2370044, -2567164, -2764028, -2895356, -3092220, -3289340, -3420412, -3420924,
			-3748859, -3945723, -4142587, -4339708, -4470780, -4667900, -4864764, -4996092, -5192956, -5389820,
			-5390076, -5586940, -5718268, -5915132, -6111996, -6243324, -6440444, -6637308, -6768636, -6965756,
			-6965756};
	private int[] highColors={-5848311, -5848311, -5654008, -5329657, -5393656, -5263864, -5134072, -5004280, -4808696,
			-4744696, -4549112, -4419320, -4223992, -4094200, -3964408, -3834873, -3704825, -3575289, -3445497,
			-3249913, -3120378, -2990330, -2860794, -2665210, -2601210, -2405882, -2275834, -2080506, -1950714,
			-1820922, -1691130, -1495802, -1562618, -1236218, -1106427, -976891, -781307, -651772, -651515, -521980,
			-1157888};
	

	/**
	 * Lays out 41 ticks across scaleWidth, so each step is 2.5 cents: tick 12 is (12-20)*2.5 =
	 * -20, matching its label. Even ticks get a dot above the scale, larger on multiples of 4.
	 * Every tick is drawn with the same colour; the one at animIndex is drawn twice as thick while
	 * animating.
	 */
	private void drawScale(Canvas canvas){
		paint.setColor(0xffff0000);
		float eachStep=scaleWidth/40;
		float x=(viewWidth-scaleWidth)/2;
		float height=scaleRect.height()*0.8f/2;
		float centerY=scaleRect.centerY();
		
		paint.setStyle(Paint.Style.FILL);
		float pointX=0;
		boolean center=false;
		float dotStartY=scaleRect.top-10;
		
		for(int i=0;i<41;i++){
			if(i%4==0){
				paint.setColor(0xff888888);
				paint.setStrokeWidth(1.5f);			
				canvas.drawCircle(x,dotStartY, 3, paint);
			}
			else if(i%2==0){
				paint.setColor(0xff888888);
				paint.setStrokeWidth(1.5f);			
				canvas.drawCircle(x,dotStartY, 1.5f, paint);
			}
			
			float top=centerY-height/2;
			//every tenth line is longer, except at both ends
			if(i%10==0&&i!=0&&i!=40){
				top=top-height/2;
			}
			float bottom=centerY+height;
			//centOffset == -1, no tunner currently
			if(centOffset!=-1&&i==centOffset){
				pointX=x;
				center=true;
			}
			float strokeWidth=2;
			if(animating&&i==animIndex){
				strokeWidth=4;
			}
			paint.setTypeface(null);
						
			float centsTopY=scaleRect.top-20;
			float bottomTextHeight=scaleRect.width()/25;
			float sideTextSize=getResources().getDimension(R.dimen.tunner_text_size_7);
			float PianoFontSize=getResources().getDimension(R.dimen.tunner_text_size_9);
			if(i==0){
				paint.setTextSize(sideTextSize);
				canvas.drawText("-50",x-paint.measureText("-50")/2,centsTopY,paint);
				paint.setTextSize(PianoFontSize);
				canvas.drawText("b", x-paint.measureText("b")/2, scaleRect.bottom+bottomTextHeight, paint);
			}
			else if(i==12){
				paint.setTextSize(sideTextSize);
				canvas.drawText("-20",x-paint.measureText("-20")/2,centsTopY,paint);
			}
			else if(i==20){
				paint.setTextSize(sideTextSize);
				canvas.drawText("0",x-paint.measureText("0")/2,centsTopY,paint);
			}
			else if(i==28){
				paint.setTextSize(sideTextSize);
				canvas.drawText("+20",x-paint.measureText("+20")/2,centsTopY,paint);
			}
			else if(i==40){
				paint.setTextSize(sideTextSize);
				canvas.drawText("+50",x-paint.measureText("+50")/2,centsTopY,paint);
				paint.setTextSize(PianoFontSize);
				canvas.drawText("#", x-paint.measureText("#")/2, scaleRect.bottom+bottomTextHeight, paint);
			}
			
			
			
			paint.setColor(Color.argb(100, 0x99, 0xBB, 0x11));

			paint.setStrokeWidth(strokeWidth);
			paint.setColor(0xff999999);
			canvas.drawLine(x, top, x, bottom, paint);
			x+=eachStep;
		}
		

		//pointer under the current cent position
		if(center){			
			float needleHeight=eachStep*2*129/27;			
			float top=scaleRect.bottom-needleHeight+needleHeight/20;
			float bottom=scaleRect.bottom+needleHeight/20;
			RectF rect=new RectF(pointX-eachStep,top,pointX+eachStep, bottom);
			Bitmap needleHead=bottomLayout.getHeadBitmap(R.drawable.music_kit_pointer);
			canvas.drawBitmap(needleHead, null, rect, paint);
		}
	}

	/**
	 * setACCTunnerBottomLinearLayout must be called before the first layout or draw, since reset,
	 * updateDisplay and onDraw all use bottomLayout.
	 */
	public ACCTunnerTopLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	/**
	 * Runs on every onLayout, so any relayout rebuilds the text blocks and, through reset, clears
	 * the readout.
	 */
	private void setupLayout() {
		
		centerY=viewHeight/2;
		centerX=viewWidth/2;

		scaleWidth=viewWidth*0.8f;

		// Pitch and cents labels sit two sixths of the scale width left and right of centre; the
		// scale band spans from half to two sixths of the view height below centre.
		int standardTextColor=getResources().getColor(R.color.tunner_text_color_normal);
		float bigTextSize=getResources().getDimension(R.dimen.tunner_text_size_12);
		lineColor=getResources().getColor(R.color.tunner_line_color);
		float hStep=viewHeight/6;
		float wStep=scaleWidth/6;
		
		statusText=new StyledText();
		statusText.setColor(standardTextColor);
		statusText.setTextSizeValue(bigTextSize);
		statusText.setTypeface(typeface);
		
		centsValue=new StyledText();
		centsValue.setTextSizeValue(getResources().getDimension(R.dimen.tunner_text_size_48));
	
		centsValue.setColor(lineColor);
		centsValue.setTypeface(typeface);
		
		pitchLabel=new StyledText();
		pitchLabel.setTextSizeValue(getResources().getDimension(R.dimen.tunner_text_size_9));
		pitchLabel.setColor(standardTextColor);
		pitchLabel.setTypeface(typeface);
				
		frequencyText=new StyledText();
		frequencyText.setTextSizeValue(getResources().getDimension(R.dimen.tunner_text_size_18));
		frequencyText.setColor(standardTextColor);
		frequencyText.setTypeface(typeface);
		
		centsLabel=new StyledText();
		centsLabel.copyFrom(pitchLabel);
		
		pitchLabel.layout(paint, "PITCH", centerX-2*wStep, 3*hStep/2);
		centsLabel.layout(paint, "CENTS", centerX+2*wStep, 3*hStep/2);
		
		centsText=new StyledText();
		centsText.copyFrom(frequencyText);
		float scaleLeft=(viewWidth-scaleWidth)/2;		
		float scaleRight=scaleLeft+scaleWidth;
		scaleRect=new RectF(scaleLeft, centerY+hStep/2, scaleRight, centerY+2*hStep);
		
		vocTunerLabel=new StyledText();
		vocTunerLabel.setTextSizeValue(getResources().getDimension(R.dimen.tunner_text_size_10));
		vocTunerColor=getResources().getColor(R.color.tunner_text_color_voctunner);
		vocTunerLabel.setColor(-3351245);
		vocTunerLabel.setTypeface(typeface);

		vocTunerLabel.layout(paint, "vocTuner", centerX, 11*viewHeight/12);
		
		reset();
	}
	
	
	
	private void initPaint(){
		paint=new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(getResources().getDimension(R.dimen.tunner_top_line_width));
		typeface=Typeface.createFromAsset(getResources().getAssets(), "fonts/DINEngschrift-Alternate.otf");
		centOffset=-1;
	}
	
	public void deactivate(){
		if(active){
			active=false;
			postInvalidate();
		}
	}
	
	/**
	 * Expects the bottom layout to return a non-null pitch here; its fields are read without a
	 * check.
	 */
	private void updateDisplay(){
		
		FretPosition fret=bottomLayout.getTopPitchStringCentDetail();
		
		float hStep=viewHeight/12;
		float wStep=scaleWidth/6;

		int offset=fret.getCentsOffset();
	
		// Worked mapping: +30 cents gives 30*20/50 = 12, so 32; -30 gives 8; +2 gives 0.8,
		// truncated to 0, so the bump below makes it 21.
		if(offset==0){
			centOffset=20;
		}
		else if(offset>0){
			//maps -50..+50 cents onto 0..40
			centOffset=(int) (1.0f*offset*(40-20)/(50-0))+20;
			//it should be >20 when offset is above 0
			if(centOffset==20){
				centOffset+=1;
			}
		}
		else{
			centOffset=(int) (1.0f*offset*(20-0)/(0-(-50)))+20;
			//it should be <20 when offset is below 0
			if(centOffset==20){
				centOffset-=1;
			}
		}
		
		String statusString=getNameString();
		statusText.layout(paint, statusString, centerX, hStep);
		
		centsValue.layout(paint, fret.getNoteName(),centerX,4*hStep);
		frequencyText.layout(paint, fret.getFrequency()+"Hz", centerX-2*wStep, 4*hStep);

		centsText.layout(paint, fret.getCentsText(), centerX+2*wStep, 4*hStep);
		
		int color=getColor();
		
		centsValue.setColor(color);
		statusText.setColor(color);
		
		vocTunerLabel.setColor(-3351245);
		
		// Within four steps of the middle (10 cents or less) the string is deselected; further
		// off, flat shows the bottom layout's hint and sharp hides it.
		if(offset==0){
			bottomLayout.setStringSelected(fret.getStringIndex(),false);
		}
		else if(Math.abs(centOffset-20)<5){
			bottomLayout.setStringSelected(fret.getStringIndex(),false);
		}
		else if(offset<0){
			bottomLayout.showStringHint(fret.getStringIndex());
		}
		else{
			bottomLayout.hideStringHint(fret.getStringIndex());
		}
		
	}
	
	/**
	 * Shows dashes in grey, marks the view inactive and removes the pointer; the status word
	 * depends on whether a string is selected in the bottom layout.
	 */
	public void reset(){
		float hStep=viewHeight/12;
		float wStep=scaleWidth/6;
		String statusString="";
		
		if(bottomLayout.isStringSelected()){
			statusString="MANUAL";
		}
		else{
			statusString="AUTO";
		}
		statusText.layout(paint, statusString, centerX, hStep);
		
		centsValue.layout(paint, "-",centerX,4*hStep);
		frequencyText.layout(paint, "-", centerX-2*wStep, 4*hStep);
		centsText.layout(paint, "-", centerX+2*wStep, 4*hStep);
		
		centsValue.setColor(0xff444444);
		statusText.setColor(0xff444444);
		vocTunerLabel.setColor(-3351245);
		
		active=false;
		centOffset=-1;
		postInvalidate();
	}
	
	
	/**
	 * Ignored while an animation runs, so a new pitch only shows once the previous sweep has
	 * finished.
	 */
	public void showPitch(){
		if(!animating){
			active=true;
			updateDisplay();
			startAnimation();
		}
	}

	/**
	 * A dead-centre reading needs no sweep and just repaints. Otherwise the interval spreads the
	 * sweep over about 500 ms: target 32 gives 500/12 = 41 ms per step over 12 steps.
	 */
	private void startAnimation() {
		if(centOffset==20){
			postInvalidate();
		}else{
			animating=true;
			final int target=centOffset;
			final int interval=(int) (500/Math.abs(20-target));
			
			//steps the highlighted line from the middle towards centOffset
			new Thread(){
				public void run(){
					animIndex=20;
					
					if(target<20){
						for(int i=20;i>target;i--){
							animIndex=i;
							postInvalidate();
							try {
								Thread.sleep(interval);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					else{
						for(int i=20;i<target;i++){
							animIndex=i;
							postInvalidate();
							try {
								Thread.sleep(interval);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					// Cleared last so showPitch accepts new readings only after the sweep; the
					// final repaint drops the thick highlight.
					animating=false;
					postInvalidate();
				}
			}.start();
		}
	}

	private Bitmap getBubbleBitmap(){
		if(bubbleBitmap==null||bubbleBitmap.get()==null||bubbleBitmap.get().isRecycled()){
			bubbleBitmap=new WeakReference<Bitmap>(BitmapFactory.decodeResource(getResources(), R.drawable.tunner_bubble));
		}
		return bubbleBitmap.get();
	}
	
	private Bitmap getRightBitmap(){
		if(rightBitmap==null||rightBitmap.get()==null||rightBitmap.get().isRecycled()){
			rightBitmap=new WeakReference<Bitmap>(BitmapFactory.decodeResource(getResources(), R.drawable.tunner_right));
		}
		return rightBitmap.get();
	}

	private Bitmap getCircleButtonBitmap(){
		if(circleButtonBitmap==null||circleButtonBitmap.get()==null||circleButtonBitmap.get().isRecycled()){
			circleButtonBitmap=new WeakReference<Bitmap>(BitmapFactory.decodeResource(getResources(), R.drawable.metronome_button));
		}
		return circleButtonBitmap.get();
	}

	private Bitmap getLowBubbleBitmap(){
		if(lowBubbleBitmap==null||lowBubbleBitmap.get()==null||lowBubbleBitmap.get().isRecycled()){
			lowBubbleBitmap=new WeakReference<Bitmap>(BitmapFactory.decodeResource(getResources(), R.drawable.tunner_bubble_low));
		}
		return lowBubbleBitmap.get();
	}

	private Bitmap getHighBubbleBitmap(){
		if(highBubbleBitmap==null||highBubbleBitmap.get()==null||highBubbleBitmap.get().isRecycled()){
			highBubbleBitmap=new WeakReference<Bitmap>(BitmapFactory.decodeResource(getResources(), R.drawable.tunner_bubble_high));
		}
		return highBubbleBitmap.get();
	}

	/**
	 * Centre uses lineColor. Sharp positions index highColors directly, clamped to the last entry.
	 * Flat positions use 20+centOffset, clamped at 0.
	 */
	private int getColor(){
		int color;
		if(centOffset==20){
			color=lineColor;
		}
		else if(centOffset>20){
			int index=centOffset;
			if(index>=highColors.length){
				index=highColors.length-1;
			}
			color=highColors[index];
		}
		else{
			int index=20+centOffset;
			if(index<0){
				index=0;
			}
			color=lowColors[index];
		}
		
		return color;
	}
	
	/**
	 * Picks the label from distance to the middle: under 2 steps, under 5, under 15, or more. All
	 * but the nearest band append a high or low marker by direction.
	 */
	private String getNameString(){
		String nameString;
		if(centOffset==20){
			nameString="完美";
		}
		else{
			String alphabet=centOffset>20?"高":"低";
			if(Math.abs(centOffset-20)<2){
				nameString="可以";
			}
			else if(Math.abs(centOffset-20)<5){
				nameString="稍"+alphabet;
			}
			else if(Math.abs(centOffset-20)<15){
				nameString="偏"+alphabet;
			}
			else{
				nameString="太"+alphabet;
			}
		}
		return nameString;		
	}
	
	public int getCentColor(){
		int centColor;
		if(centOffset==20){
			centColor=lineColor;
		}
		else if(centOffset>20){
			centColor=highColors[centOffset];
		}
		else{
			centColor=lowColors[centOffset];
		}
		return centColor;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		FretPosition fret=bottomLayout.getTopPitchStringCentDetail();
		statusText.draw(canvas,paint);
		centsValue.draw(canvas, paint);
		pitchLabel.draw(canvas, paint);
		frequencyText.draw(canvas, paint);
		centsText.draw(canvas, paint);
		
		vocTunerLabel.draw(canvas, paint);	
		centsLabel.draw(canvas, paint);
		
		// With no detected pitch the label is painted a second time over itself in another colour.
		if(fret==null){
			vocTunerLabel.setColor(-2134057677);
			vocTunerLabel.draw(canvas, paint);
		}
		drawScale(canvas);
		
		// The overlay is drawn last so it also covers the scale.
		if(!active){
			canvas.drawColor(0x80ffffff);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		viewWidth=r-l;
		viewHeight=b-t;
		
		setupLayout();
	
	}

	

	public void setACCTunnerBottomLinearLayout(ACCTunnerBottomLinearLayout bottomLayout){
		this.bottomLayout = bottomLayout;
	}

}
