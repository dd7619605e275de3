/*
 * Exposes CircleView2 to React Native under the name MCircle and forwards the color and radius
 * props straight to the view, which redraws itself.
 */
package com.ralleza.manager;

import com.ralleza.circle.CircleView2;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class CircleManager extends SimpleViewManager<CircleView2> {


    @Override
    protected CircleView2 createViewInstance(ThemedReactContext reactContext) {
        return new CircleView2(reactContext);

    }

    @Override
    public String getName() {
        return "MCircle";
    }

    @ReactProp(name = "color")
    public void setColor(CircleView2 circleView, Integer color) {
        circleView.setColor(color);
    }

    @ReactProp(name = "radius")
    public void setRadius(CircleView2 circleView, Integer radius) {
        // The value is in dp; the view converts it to pixels.
        circleView.setRadius(radius);
    }


}
