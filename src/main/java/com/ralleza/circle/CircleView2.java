/*
 * Custom view that fills one circle in the paint colour, semi-transparent black by default, and
 * redraws whenever the colour or radius changes.
 */
package com.ralleza.circle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.facebook.react.uimanager.PixelUtil;

public class CircleView2 extends View {

    private Paint paint;

    private float radius;

    private final String tag = "CircleView";

    public CircleView2(Context context) {
        this(context, null);
    }

    public CircleView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(0xaa000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Centring at (radius, radius) puts the circle against the top and left edges; radius
        // stays 0 until setRadius is called.
        canvas.drawCircle(radius, radius, radius, paint);

        Log.d(tag,"绘图");


    }

    public void setColor(Integer color){
        paint.setColor(color != null ? color : 0xaa000000);
        invalidate() ;
    }

    public void setRadius(Integer radius){
        // The radius arrives in dp and is stored in pixels.
        this.radius = PixelUtil.toPixelFromDIP(radius) ;
        invalidate() ;
    }
}
