/*
 * Pairs a runtime permission name with a toast message and a request code. Subclasses supply the
 * onGranted and onRetry callbacks for the caller to invoke.
 */
package com.ralleza;

import android.content.Context;
import android.widget.Toast;

public abstract class PermissionRequest {

    private String message;

    private int requestCode;

    private String permission;

    public PermissionRequest(String permission){
        setPermission(permission);

    }

    /**
     * true selects RECORD_AUDIO and false selects READ_EXTERNAL_STORAGE.
     */
    public PermissionRequest(boolean isAudio){
        if(isAudio){
            setPermission("android.permission.RECORD_AUDIO");
        }else{
            setPermission("android.permission.READ_EXTERNAL_STORAGE");
        }
    }


    /**
     * Only the four permissions matched here get a message; any other leaves message null, and
     * showMessage still passes it to the toast. requestCode is 100 for every permission.
     */
    private void setPermission(String permission){
        this.permission = permission ;
        if ("android.permission.READ_EXTERNAL_STORAGE".equals(this.permission)) {
            this.message = "请打开读写权限";
        } else if ("android.permission.RECORD_AUDIO".equals(this.permission)) {
            this.message = "请打开录音权限";
        }else if ("android.permission.READ_CONTACTS".equals(this.permission)) {
            this.message = "请打开获取联系人权限";
        }else if ("android.permission.CAMERA".equals(this.permission)) {
            this.message = "请打开相机权限";
        }
        this.requestCode = 100;
    }


    public void showMessage(Context context){
        Toast.makeText(context, message, Toast.LENGTH_LONG)
                .show();
    }


    public abstract void onGranted();

    public abstract void onRetry();

    public String getPermission() {
        return permission;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
