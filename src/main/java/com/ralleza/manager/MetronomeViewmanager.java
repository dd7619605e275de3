/*
 * Exposes the metronome layout to React Native as RCTMetronomeView. Each view is inflated from
 * R.layout.metronome, and its bottom bar is cached in a field. The isActive prop, host pause and
 * host destroy each release that bar's bitmaps, and getNeedTouch reads its touch flag. The isHome
 * prop is accepted but ignored.
 */
package com.ralleza.manager;

import android.view.LayoutInflater;

import com.ralleza.R;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.github.garterix.vivace.musicxml.view.ACCMetronomeAllRelativeLayout;
import com.github.garterix.vivace.musicxml.view.ACCMetronomeFinalBottomLinearLayout;

public class MetronomeViewmanager extends SimpleViewManager<ACCMetronomeAllRelativeLayout> implements LifecycleEventListener {

    private ThemedReactContext reactContext;

    /**
     * Holds the bottom bar of the most recently created view; each createViewInstance overwrites
     * it, so the lifecycle callbacks and getNeedTouch act on that view only.
     */
    private ACCMetronomeFinalBottomLinearLayout accMetronomeFinalBottomLinearLayout;

    @Override
    protected ACCMetronomeAllRelativeLayout createViewInstance(ThemedReactContext reactContext) {

        this.reactContext = reactContext ;
        ACCMetronomeAllRelativeLayout accMetronomeAllRelativeLayout = (ACCMetronomeAllRelativeLayout) LayoutInflater.from(reactContext).inflate(R.layout.metronome, null);

        //LifecycleEventListener  监听
        reactContext.addLifecycleEventListener(this);


        this.accMetronomeFinalBottomLinearLayout = accMetronomeAllRelativeLayout.findViewById(R.id.ll_metronome_bottom);

        return accMetronomeAllRelativeLayout;
    }


    @Override
    public String getName() {
        return "RCTMetronomeView";
    }

    @ReactProp(name = "isHome")
    public void setHome(ACCMetronomeAllRelativeLayout accMetronomeAllRelativeLayout ,boolean isHome){
    }

    @ReactProp(name = "isActive")
    public void setActive(ACCMetronomeAllRelativeLayout accMetronomeAllRelativeLayout ,boolean isActive){

        // Looks the bar up on the view passed in rather than the cached field, so this prop
        // reaches the right instance when several exist.
        if(!isActive){
            ((ACCMetronomeFinalBottomLinearLayout) accMetronomeAllRelativeLayout.findViewById(R.id.ll_metronome_bottom)).releaseBitmaps();
        }


    }


    @ReactMethod
    public boolean getNeedTouch(){


        // Requires createViewInstance to have run first; before that the field is null.
        return accMetronomeFinalBottomLinearLayout.isNeedTouch();
    }

    @Override
    public void onHostResume() {
    }

    @Override
    public void onHostPause() {

        accMetronomeFinalBottomLinearLayout.releaseBitmaps();
    }

    @Override
    public void onHostDestroy() {

        accMetronomeFinalBottomLinearLayout.releaseBitmaps();
    }
}
