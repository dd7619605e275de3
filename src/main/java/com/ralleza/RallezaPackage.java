package com.ralleza;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.ralleza.manager.CircleManager;
import com.ralleza.manager.MetronomeViewmanager;
import com.ralleza.manager.ScoreDetailViewManager;
import com.ralleza.manager.ScoreGameViewManager;
import com.ralleza.manager.TunnerViewManager;
import com.ralleza.module.ACCMusicKitJavaModule;
import com.ralleza.module.NotificationModule;
import com.ralleza.module.UploadAliReactContextBaseJavaModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the app's native modules and view managers with React Native.
 */
public class RallezaPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new UploadAliReactContextBaseJavaModule(reactContext));
        modules.add(new NotificationModule(reactContext));
        modules.add(new ACCMusicKitJavaModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> managers = new ArrayList<>();
        managers.add(new CircleManager());
        managers.add(new MetronomeViewmanager());
        managers.add(new TunnerViewManager());
        managers.add(new ScoreGameViewManager());
        managers.add(new ScoreDetailViewManager());
        return managers;
    }
}
