/*
 * Places one stereo child view in a horizontal band centred in this container and clips all child
 * drawing to a rounded rectangle around that band. On the first layout that finds the stereo
 * child, it looks up the three panels inside that child by resource id and puts each into its
 * starting mode. It then wires those panels to the bottom panel, which it takes from the parent's
 * third child. The initialized flag keeps later layouts to positioning and clip updates only.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ralleza.R;

/**
 * 内嵌了三个Controller的容器视图
 * 
 */
public class ACCMetronomeTopContainerLinearLayout extends LinearLayout {

	private int width;
	private int height;
	/**
	 * Band computed in onLayout: its top and bottom place the stereo child, and the whole rect is
	 * the clip shape.
	 */
	private RectF bounds;
	private Path clipPath;
	
	private ACCMetronomeStereoView stereoView;
	private ACCMetronomeFinalTopLinearLayout adjustLayout;
	private ACCMetronomeFinalTopLinearLayout detailLayout;
	private ACCMetronomeFinalTopLinearLayout selectLayout;
	
	/**
	 * Set before bindChildren runs, so the lookup and binding happen at most once per instance.
	 */
	private boolean initialized;
	public ACCMetronomeTopContainerLinearLayout(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}
		
	/**
	 * Casts assume the parent is the all-relative layout and that its child at index 2 is the
	 * bottom panel; any other hierarchy throws ClassCastException. Each top panel gets its own
	 * index (select 0, detail 1, adjust 2) plus references to every panel.
	 */
	private void bindChildren(){
		ACCMetronomeAllRelativeLayout allView 
			= (ACCMetronomeAllRelativeLayout) getParent();
		ACCMetronomeFinalBottomLinearLayout bottomView 
			= (ACCMetronomeFinalBottomLinearLayout) allView.getChildAt(2);
		bottomView.bindPanels(stereoView,selectLayout,detailLayout,adjustLayout);
		
		selectLayout.bindLayouts(
				0, 
				bottomView,stereoView,selectLayout,detailLayout,adjustLayout);
		detailLayout.bindLayouts(
				1,
				bottomView,stereoView,selectLayout,detailLayout,adjustLayout);
		adjustLayout.bindLayouts(
				2, 
				bottomView,stereoView,selectLayout,detailLayout,adjustLayout);
	}	
	
	private void initChildren(View child) {
		if(!initialized){
			stereoView = (ACCMetronomeStereoView) child;
			// Reads exactly the first three children of the stereo view; a child of another type
			// throws, and an unmatched id leaves that panel field null.
			for(int i=0;i<3;i++){			
				ACCMetronomeFinalTopLinearLayout gchild = (ACCMetronomeFinalTopLinearLayout) 
						stereoView.getChildAt(i);
				
				switch (gchild.getId()) {
				case R.id.ll_metronome_top_select:
					selectLayout = gchild;
					selectLayout.enterSelectMode();
					break;
				case R.id.ll_metronome_top_detail:
					detailLayout = gchild;
					detailLayout.exitTapMode();
					break;
				case R.id.ll_metronome_top_adjust:
					adjustLayout = gchild;
					adjustLayout.enterTapMode();
					break;
				default:
					break;
				}
			}
			
			initialized = true;
			bindChildren();
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cCount = getChildCount();
		width = r - l;
		height = b - t;
		
		int actingR = (int) (width);
		// Example: height 100 gives 8*100/5/20*4 = 32; with width 400, pW = 368, pH = 184, pX =
		// 200 - 184 = 16, pY = 50 - 92 = -42, so the band can be taller than the view.
		float shrinkFactor = 8.0f * height / 5.0f / 20.0f * 4.0f;
		float pW = actingR - shrinkFactor;
		float pH = pW / 2;
		float pX = (width / 2 - pW / 2);
		float pY = (height / 2.0f - pH / 2);
		
		bounds = new RectF(pX, pY, pX + pW, pY + pH);
		for (int i = 0; i < cCount; i++) {
			View child = getChildAt(i);
			if(child instanceof ACCMetronomeStereoView){
				// The child spans the full width; only the clip uses the band's horizontal inset.
				child.layout(0, (int)bounds.top, width, (int)bounds.bottom);
				initChildren(child);
			}
		}
		
		updateClipPath();
	}
	
	private void updateClipPath() {
		clipPath = new Path();
		// Corner radius scales with width, e.g. 400 gives about 57.1.
		float RADIUS = width / 7.0f;
		clipPath.addRoundRect(bounds, RADIUS, RADIUS, Path.Direction.CW);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Relies on onLayout having built clipPath before the first draw.
		canvas.clipPath(clipPath);
		super.dispatchDraw(canvas);
	}

}
