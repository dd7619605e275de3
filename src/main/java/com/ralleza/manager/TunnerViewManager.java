/*
 * Backs a React Native tuner view. It inflates the tuner layout, links its top and bottom halves,
 * and runs an ACCTunnerManager whose results go to the bottom half. The isActive prop drives the
 * flow: setActive either starts or stops a running manager, or asks MainActivity for permission,
 * whose callbacks lead to init. init builds a fresh manager only when RECORD_AUDIO is held. The
 * fields hold the most recently created view and are shared across calls, so createViewInstance
 * must run before the other methods that use the stored context.
 */
package com.ralleza.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.ralleza.MainActivity;
import com.ralleza.PermissionRequest;
import com.ralleza.R;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.github.garterix.vivace.musicxml.pitch.ACCTunnerManager;
import com.github.garterix.vivace.musicxml.util.PermissionUtil;
import com.github.garterix.vivace.musicxml.view.ACCTunnerBottomLinearLayout;
import com.github.garterix.vivace.musicxml.view.ACCTunnerRelativeLayout;
import com.github.garterix.vivace.musicxml.view.ACCTunnerTopLinearLayout;

public class TunnerViewManager extends SimpleViewManager<ACCTunnerRelativeLayout> implements LifecycleEventListener{

    @Override
    protected ACCTunnerRelativeLayout createViewInstance(ThemedReactContext themedReactContext) {
        // The layout root must be an ACCTunnerRelativeLayout, or this cast throws
        // ClassCastException.
        ACCTunnerRelativeLayout tunner =  (ACCTunnerRelativeLayout) LayoutInflater.from(themedReactContext).inflate(R.layout.tunner, null);
        themedReactContext.addLifecycleEventListener(this);

        accTunnerTopLinearLayout = (ACCTunnerTopLinearLayout) tunner.findViewById(R.id.ll_tunner_top);
        accTunnerBottomLinearLayout = (ACCTunnerBottomLinearLayout) tunner.findViewById(R.id.ll_tunner_bottom);
        // Each half gets a reference to the other, so either one can reach its sibling.
        accTunnerBottomLinearLayout.setACCTunnerTopLinearLayout(accTunnerTopLinearLayout);
        accTunnerTopLinearLayout.setACCTunnerBottomLinearLayout(accTunnerBottomLinearLayout);
        this.themedReactContext = themedReactContext;
        return tunner;
    }
    @Override
    public String getName() {
        return "RCTTunerView";
    }
    private ThemedReactContext themedReactContext;
    private ACCTunnerManager tunnerManager;
    private ACCTunnerTopLinearLayout accTunnerTopLinearLayout;
    private ACCTunnerBottomLinearLayout accTunnerBottomLinearLayout;
    private PermissionRequest tunnerInitPermissionRunnable;
    private boolean isActive;
    /**
     * Set when the permission prompt reports failure. The next setActive(true) only clears it
     * instead of prompting again, so one activation after a refusal is skipped.
     */
    private boolean isRecentFail;
    private boolean isPause;
    public static final int AUDIO_PERMISSION_REQUEST_CODE = 4;

    public void onNegtive(){
        Toast.makeText(themedReactContext, "请打开录音权限", Toast.LENGTH_LONG).show();
    }

    /**
     * Reached after permission is granted. It builds the manager only if the prop is still true,
     * so a view switched off in the meantime stays idle.
     */
    public void onPostive(){
        if(isActive){//如果处于active状态
            init();
        }
    }
    @ReactProp(name = "isActive")
    public void setActive(ACCTunnerRelativeLayout relativeLayout, boolean status){

        this.isActive = status;

        // Trace: with no manager and status true, a permission request follows. A manager that
        // exists but is stopped also takes this branch, so true rebuilds it through init rather
        // than restarting it. Status false does nothing on this branch.
        if(tunnerManager == null || !tunnerManager.isReady() || !tunnerManager.isRunning()){
            if(status){
                if(!isRecentFail){
                    startTunerInit();
                }else{// 最近失败过，重置为正常
                    isRecentFail = false;
                }
            }

        }else{
            if(status){
                tunnerManager.start();
            }else{
                tunnerManager.stop();
            }
        }
    }

    private void startTunerInit(){
        // Created once and reused for every later request.
        if (tunnerInitPermissionRunnable == null){
            tunnerInitPermissionRunnable = new PermissionRequest(true) {
                @Override
                public void onGranted() {
                    init();
                }

                @Override
                public void showMessage(Context context) {
                    super.showMessage(context);
                    isRecentFail = true;
                }

                @Override
                public void onRetry() {
                    init();
                }
            };
        }
        MainActivity.requestPermission(themedReactContext, tunnerInitPermissionRunnable);
    }

    public void init(){
        // Without RECORD_AUDIO it returns silently and leaves tunnerManager unchanged.
        if(PermissionUtil.hasPermission(themedReactContext, "android.permission.RECORD_AUDIO")){
            // Each call builds a new manager; an earlier one is stopped and released first.
            if(tunnerManager != null){
                tunnerManager.stop();
                tunnerManager.release();
            }
            tunnerManager = new ACCTunnerManager(themedReactContext);
            // The bottom half is the listener that receives the manager's results.
            tunnerManager.setListener(accTunnerBottomLinearLayout);
            tunnerManager.start();
        }

    }
    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {

    }

    @Override
    public void onDropViewInstance(ACCTunnerRelativeLayout view) {
        super.onDropViewInstance(view);
        // Unregisters the listener added in createViewInstance, then stops and releases any
        // manager.
        themedReactContext.removeLifecycleEventListener(this);
        if(tunnerManager != null){
            tunnerManager.stop();
            tunnerManager.release();
        }
    }
}
