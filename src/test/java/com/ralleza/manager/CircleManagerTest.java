/*
 * Creates an MCircle view through the React host with a red color and a radius of 20 dp, draws it
 * onto a transparent bitmap, and samples pixels inside and outside the expected disc.
 */
package com.ralleza.manager;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.PixelUtil;
import com.ralleza.MainActivity;
import com.ralleza.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleManagerTest {

    @Test
    public void mCircleDrawsAFilledCircleOfItsColorAndRadius() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        JavaOnlyMap props = new JavaOnlyMap();
        props.putInt("color", Color.RED);
        props.putInt("radius", 20);
        View circle = ((MainApplication) activity.getApplication()).getReactNativeHost()
                .getReactInstanceManager().createView("MCircle", props);

        // The radius prop is in dp; at density 1 it gives r = 20 and a 44-pixel square box.
        int r = Math.round(PixelUtil.toPixelFromDIP(20));
        circle.measure(0, 0);
        // The box is 4 pixels wider than the diameter, which leaves room to sample just outside
        // the circle's edge.
        circle.layout(0, 0, 2 * r + 4, 2 * r + 4);
        Bitmap bitmap = Bitmap.createBitmap(2 * r + 4, 2 * r + 4, Bitmap.Config.ARGB_8888);
        circle.draw(new Canvas(bitmap));

        // With r = 20 the checks are: centre (20,20) red, (38,20) red just inside the right edge,
        // (42,20) transparent outside it, and corner (2,2) transparent.
        assertEquals(Color.RED, bitmap.getPixel(r, r));
        assertEquals(Color.RED, bitmap.getPixel(2 * r - 2, r));
        assertEquals(0, bitmap.getPixel(2 * r + 2, r));
        assertEquals(0, bitmap.getPixel(2, 2));
    }
}
