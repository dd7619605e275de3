/*
 * A toolbar button that centres a single image inside itself and flips between an on and an off
 * icon chosen by its view id. Touch handling dims the image while pressed. Moving outside the
 * bounds cancels the press. On release inside, selection toggles and the listener is told. refresh
 * applies both the pressed alpha and the selected icon after each change.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.ralleza.R;
import com.github.garterix.vivace.musicxml.util.DimensionUtil;

public class SelectButtonLinearLayout extends LinearLayout{

	private int viewWidth;
	private int viewHeight;
	
	private int contentWidth;
	private int contentHeight;
	
	/**
	 * Read once from getId() at construction; setupIcons chooses the icons from it.
	 */
	private int buttonId;
	private boolean selected;
	private boolean pressed;
	private boolean cancelled;
	private OnSelectListener listener;
	/**
	 * Stay null for ids not listed in setupIcons; the show methods then leave the image unchanged.
	 */
	private Integer offIcon;
	private Integer onIcon;
	
	private ButtonImageView imageView;
	
	public SelectButtonLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		imageView=new ButtonImageView(getContext());
		buttonId=getId();
		selected=false;
		pressed=false;
		cancelled=false;
		setupIcons();
	}

	private void setupIcons() {
		// The image always gets a fixed 30 by 27 dp box, centred in onLayout.
		Pair<Integer,Integer> contentSize=DimensionUtil.dpToPxPair(30, 27, getContext());
		contentWidth=contentSize.first;
		contentHeight=contentSize.second;
		
		switch(buttonId){
		case R.id.ll_loop:
			onIcon=R.drawable.ic_player_loop_on;
			offIcon=R.drawable.ic_player_loop_off;
			break;
		case R.id.ll_metronome:
			onIcon=R.drawable.ic_player_metronome_on;
			offIcon=R.drawable.ic_player_metronome_off;
			break;
		case R.id.ll_play:
			onIcon=R.drawable.ic_player_basic_pause;
			offIcon=R.drawable.ic_player_basic_play;
			break;
		case  R.id.ll_rewind:
			onIcon=R.drawable.ic_player_rewind;
			offIcon=R.drawable.ic_player_rewind;
			break;
		case R.id.ll_countdown:
			onIcon=R.drawable.ic_player_countdown_on;
			offIcon=R.drawable.ic_player_countdown_off;
			break;
		case R.id.ll_tool:
			onIcon=R.drawable.tools;
			offIcon=R.drawable.tools;
			break;
		case R.id.ll_tempo:
			onIcon=R.drawable.ic_player_tempo_on;
			offIcon=R.drawable.ic_player_tempo_off;
			break;
		case R.id.ll_setting:
			onIcon=R.drawable.ic_ab_settings;
			offIcon=R.drawable.ic_ab_settings;
			break;
		case R.id.ll_back:
			onIcon=R.drawable.back;
			offIcon=R.drawable.back;
			break;
		}
		addView(imageView);
		showOffIcon();
	}

	/**
	 * Clears the selection without calling the listener.
	 */
	public void deselect(){
		selected=false;
		refresh();
	}
	
	public boolean getSelect(){
		return selected;
	}

	private void refresh() {
		
		if(pressed){
			dimButton();
		}
		else{
			restoreButton();
		}
		
		if(selected){
			showOnIcon();
		}
		else{
			showOffIcon();
		}
		
		postInvalidate();
	}

	private void showOffIcon() {
		if(offIcon!=null){
			imageView.setImageResource(offIcon);
		}
	}

	private void showOnIcon() {
		if(onIcon!=null){
			imageView.setImageResource(onIcon);
		}
	}

	private void dimButton() {
		setButtonAlpha(0x66);
	}

	private void restoreButton() {
		setButtonAlpha(0xff);
	}

	/**
	 * Uses setImageAlpha from API 16 (Jelly Bean) on; earlier versions fall back to the int
	 * setAlpha.
	 */
	private void setButtonAlpha(int alpha) {
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
			imageView.setImageAlpha(alpha);
		}
		else{
			imageView.setAlpha(alpha);
		}
	}
	
	/**
	 * Only the image is positioned; children added by other code would not be laid out here.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		viewWidth=r-l;
		viewHeight=b-t;

		int startX=(viewWidth-contentWidth)/2;
		int startY=(viewHeight-contentHeight)/2;
		
		imageView.layout(startX, startY, startX+contentWidth, startY+contentHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			cancelled=false;
			pressed=true;
			refresh();
		}
		else if(ev.getAction()==MotionEvent.ACTION_UP||ev.getAction()==MotionEvent.ACTION_CANCEL){
			pressed=false;
			if(!cancelled&&ev.getAction()==MotionEvent.ACTION_UP){
				selected=!selected;
				if(listener!=null){
					listener.onSelect(buttonId,selected);
				}
			}
			cancelled=false;
			
			refresh();
		}
		else if(ev.getAction()==MotionEvent.ACTION_MOVE){
			float x=ev.getX();
			float y=ev.getY();
			
			//moving out of the view cancels the click
			boolean cancelTouch;
			if(x<0||x>viewWidth||y<0||y>viewHeight){
				cancelTouch=true;
			}
			else{
				cancelTouch=false;
			}
						
			cancelled=cancelTouch;
		}
		
		// Consumes every event so that this view keeps receiving MOVE and UP after DOWN.
		return true;
	}
	
	/**
	 * Takes an OnSelectListener, so it overloads the standard click setter instead of replacing
	 * it; a single listener is kept and the last call wins.
	 */
	public void setOnClickListener(OnSelectListener listener){
		this.listener=listener;
	}
	
	public static interface OnSelectListener{
		void onSelect(int selectButtonId,boolean selected);
	}

}
