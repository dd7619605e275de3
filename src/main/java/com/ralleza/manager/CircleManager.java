package com.ralleza.manager;

import com.ralleza.circle.CircleView2;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * Exposes CircleView2 to React Native as "MCircle".
 */
public class CircleManager extends SimpleViewManager<CircleView2> {


    @Override
    protected CircleView2 createViewInstance(ThemedReactContext reactContext) {
        CircleView2 circleView = new CircleView2(reactContext);

        return circleView;
    }

    @Override
    public String getName() {
        return "MCircle";
    }


}
