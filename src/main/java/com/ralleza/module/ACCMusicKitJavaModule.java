/*
 * Registers a deprecated bridge module named "music-kit" whose calls have no effect: both
 * press-status getters return false and both update methods have empty bodies. The two public
 * setters only store layout references on the module instance.
 */
package com.ralleza.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.github.garterix.vivace.musicxml.view.ACCMetronomeFinalBottomLinearLayout;
import com.github.garterix.vivace.musicxml.view.ACCTunnerBottomLinearLayout;

@Deprecated
public class ACCMusicKitJavaModule extends ReactContextBaseJavaModule {
    public ACCMusicKitJavaModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }
    @Override
    public String getName() {
        return "music-kit";
    }

    private ACCMetronomeFinalBottomLinearLayout accMetronomeFinalBottomLinearLayout;
    private ACCTunnerBottomLinearLayout accTunnerBottomLinearLayout;
    @ReactMethod
    public boolean getMetronomePressStatus(){

        return false;

    }
    @ReactMethod
    public void updateMetronome(boolean status){
    }
    @ReactMethod
    public boolean getTunnerPressStatus(){
        return false;
    }

    @ReactMethod
    public void updateTunner(boolean status){
    }

    /**
     * Stores whatever reference the caller passes, including null, because nothing here checks it.
     */
    public void setAccMetronomeFinalBottomLinearLayout(ACCMetronomeFinalBottomLinearLayout accMetronomeFinalBottomLinearLayout) {
        this.accMetronomeFinalBottomLinearLayout = accMetronomeFinalBottomLinearLayout;
    }

    public void setAccTunnerBottomLinearLayout(ACCTunnerBottomLinearLayout accTunnerBottomLinearLayout) {
        this.accTunnerBottomLinearLayout = accTunnerBottomLinearLayout;
    }
}
