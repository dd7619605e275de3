/*
 * Bridges JavaScript to Alibaba Cloud OSS uploads and to a few device queries: orientation
 * listening, orientation lock, and contact or camera permission. upload reads a bucket and STS
 * credentials from the map JavaScript sends, and for non-video uploads it turns a content URI into
 * a file path. It then puts the file asynchronously, and on completion it refreshes
 * onUploadListener from the current activity, notifies it and replies. Most replies are JSON
 * strings built by getSuccessResponseString (status 0, data.url) or getErrorResponseString (status
 * 1, error). Several methods cast getCurrentActivity to MainActivity, so they expect that activity
 * to be in front.
 */
package com.ralleza.module;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.ralleza.MainActivity;
import com.ralleza.PermissionRequest;
import com.b.logging.DebugLog;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAliReactContextBaseJavaModule extends ReactContextBaseJavaModule {
    public UploadAliReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        DebugLog.log("haha model unpload get name...");
        return "AliyunModule";
    }

    @ReactMethod
    private void uploadImage(ReadableMap readableMap, Callback callback){
        // Image uploads use the Common bucket and pass "file" through getRealPathFromUri first.
        upload(readableMap, callback, false);
    }

    @ReactMethod
    private void uploadVoice(ReadableMap readableMap, Callback callback){
        // Voice uploads are sent with isVideo true. They use the Video bucket, notify the video
        // listener methods and use "file" as a path unchanged.
        upload(readableMap, callback, true);
    }

    @ReactMethod
    private void downLoadImage(ReadableMap readableMap, Callback callback){

    }

    @ReactMethod
    private void enableOrientationListener(ReadableMap readableMap, Callback callback){

        // The success reply carries the message text in data.url, because getSuccessResponseString
        // always stores its argument under that key. The callback may be null here.
        boolean status = ((MainActivity) getCurrentActivity()).startOrientationListener();
        if(status){
            if(callback != null){
                callback.invoke(getSuccessResponseString("已经打开监听，旋转角度从0～360"));
            }
        }else{
            if(callback != null){
                callback.invoke(getErrorResponseString("不能监听，可能传感器有问题"));
            }
        }
    }

    @ReactMethod
    private void disableOrientationListener(ReadableMap readableMap, Callback callback){
        ((MainActivity) getCurrentActivity()).stopOrientationListener();
    }

    @ReactMethod
    private void isOrientationLock(ReadableMap readableMap, Callback callback){

        // ACCELEROMETER_ROTATION defaults to 1 when unset, and 1 means auto-rotate is on, so the
        // callback gets false; any other value, such as 0, gives true. The reply is a bare
        // boolean, not a JSON string.
        int sensor = android.provider.Settings.System.getInt(((MainActivity) getCurrentActivity()).getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 1);
        callback.invoke(sensor != 1);
    }

    /**
     * Checks the camera by opening the default camera and writing its own parameters back. Any
     * exception makes the result false, including the one that follows a null from Camera.open on
     * a device with no back camera. The camera is released whenever it opened, and a failing
     * release still returns the result computed so far.
     */
    public boolean cameraIsCanUse(){
        boolean isCanUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            isCanUse = false;
        }

        if(mCamera != null){
            try {
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
                return isCanUse;
            }
        }
        return isCanUse;
    }

    @ReactMethod
    private void requestContact(final int code, final Callback complete){
        // Code 0 asks for READ_CONTACTS and code 1 for CAMERA; any other code returns without
        // invoking the callback. In both branches onRetry replies with success, and showMessage
        // replies with an error after the base prompt.
        if(code == 0){
            PermissionRequest pr = new PermissionRequest("android.permission.READ_CONTACTS") {
                @Override
                public void onGranted() {
                    complete.invoke(getSuccessResponseString("联系人权限已经获取"));
                }

                @Override
                public void showMessage(Context context) {
                    super.showMessage(context);
                    complete.invoke(getErrorResponseString("联系人权限获取失败"));
                }

                @Override
                public void onRetry() {
                    complete.invoke(getSuccessResponseString("联系人权限获取成功"));
                }
            };
            ((MainActivity) getCurrentActivity()).requestPermission(pr);
        }else if (code == 1){//相机获取
            MainActivity activity = (MainActivity) getCurrentActivity();
            List<String> list  = new ArrayList<>();
            list.add("android.permission.CAMERA");
            activity.requestPermission(new PermissionRequest("android.permission.CAMERA") {
                @Override
                public void onGranted() {
                    // Permission alone is not enough. If the camera cannot be opened, showMessage
                    // is called directly, so the same error reply is sent.
                    if(cameraIsCanUse()){
                        complete.invoke(getSuccessResponseString("相机已经获取"));
                    }else{
                        showMessage(activity);
                    }
                }

                @Override
                public void showMessage(Context context) {
                    super.showMessage(context);
                    complete.invoke(getErrorResponseString("相机权限获取失败"));
                }

                @Override
                public void onRetry() {
                    if(cameraIsCanUse()){
                        complete.invoke(getSuccessResponseString("相机权限获取成功"));
                    }else{
                        showMessage(activity);
                    }
                }
            });

        }
    }

    private String getRealPathFromUri(Context context, String contentUri) {
        Cursor cursor = null;
        Uri uri = Uri.parse(contentUri);
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri,proj,null,null,null);
            if(cursor != null){
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Returns null when there is no row; the cursor is closed again in finally, which
                // is harmless.
                if (!cursor.moveToFirst()) {
                    return null;
                }
                String path = cursor.getString(column_index);
                cursor.close();
                return path;
            }else{
                return uri.getPath();
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Builds {"status":1,"error":msg}. The JSONException fallback builds the same shape by string
     * concatenation.
     */
    private String getErrorResponseString(String msg){
        JSONObject jsonObject = new JSONObject();
        String jsonString = null;
        try{
            jsonObject.put("status",1);
            jsonObject.put("error", msg);
            jsonString = jsonObject.toString();
        }catch (JSONException e){
            e.printStackTrace();
            jsonString = "{\"status\": 1, \"error\":\"" + msg + "\"}";
        }
        return jsonString;
    }

    /**
     * The argument is stored as data.url whether it is a URL or a status message, giving
     * {"status":0,"data":{"url":...}}.
     */
    private String getSuccessResponseString(String url){
        JSONObject jsonObject = new JSONObject();
        String jsonString = null;
        try{
            jsonObject.put("status",0);
            JSONObject json = new JSONObject();
            json.put("url", url);
            jsonObject.put("data", json);
            jsonString = jsonObject.toString();
        }catch (JSONException e){
            e.printStackTrace();
            jsonString = "{\"status\": 0, \"data\":{\"url\":\"" + url + "\"}}";
        }
        return jsonString;
    }

    /**
     * Holds the activity last seen by initOnUploadListener and stays null until the first upload
     * completes.
     */
    private UploadListener onUploadListener;

    /**
     * MainActivity must implement this interface, because initOnUploadListener assigns the cast
     * activity to it. Each upload calls one of the two success methods or one of the two failure
     * methods, chosen by isVideo.
     */
    public interface UploadListener {
        void onVideoUploadSuccess();

        void onCommonUploadSuccess();

        void onVideoUploadFailure();

        void onCommonUploadFailure();
    }

    /**
     * Resolved again from the current activity on each upload callback whenever that activity
     * has changed.
     */
    private void initOnUploadListener() {
        // This is a reference comparison: the field is replaced only when the current activity is
        // a different object. A null activity sets the field to null, so the notification is
        // skipped.
        if (onUploadListener != getCurrentActivity()) {
            System.out.println("create........xxxxxxxxxx.........");
            onUploadListener = ((MainActivity) getCurrentActivity());
            System.out.println("create........");
            System.out.println(onUploadListener==null);
        }
    }
    /**
     * Below Android M it always returns true. For each permission that maps to an app op, it
     * returns false when noteProxyOp gives 1 (AppOpsManagerCompat.MODE_IGNORED) or when the
     * runtime check is not granted. Permissions with no app op are skipped, and an empty list
     * gives true.
     */
    public boolean hasPermission(Context context, List<String> permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            String op = AppOpsManagerCompat.permissionToOp(permission);
            if (!TextUtils.isEmpty(op)) {
                if (AppOpsManagerCompat.noteProxyOp(context, op, context.getPackageName()) == 1) {
                    return false;
                }
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void upload(ReadableMap readableMap, Callback callback, boolean isVideo){
      DebugLog.log("haha model uploadVoice..." + isVideo);
        DebugLog.log(readableMap);
        if(readableMap == null){
            DebugLog.log("readableMap is null");
            callback.invoke(getErrorResponseString("缺少相关参数"));
        }else{
            // Expects a map shaped like {file, name, oss: {Bucket: {Video|Common: {Host, endpoint,
            // Name}}, Credentials: {AccessKeyId, AccessKeySecret, SecurityToken}}}.
            ReadableMap ossmap = readableMap.getMap("oss");
            String bucketType = isVideo ? "Video" : "Common";
            // A missing oss or Bucket map leaves bucket null, so the check below replies with an
            // error.
            ReadableMap bucket = (ossmap == null || ossmap.getMap("Bucket") == null) ? null : ossmap.getMap("Bucket").getMap(bucketType);
            String filePath = readableMap.getString("file");
            if(!isVideo){
                // A null path from the URI lookup falls through to the missing-parameter reply
                // below.
                filePath = getRealPathFromUri(getCurrentActivity(), filePath);
            }
            String fileName = readableMap.getString("name");
            DebugLog.log(filePath);
            DebugLog.log(fileName);
            // All four values must be present before any network work starts. Otherwise each is
            // logged as null or not, and a missing-parameter error is returned.
            if(ossmap != null && filePath != null && fileName != null && bucket != null){
                String host = bucket.getString("Host");
                final String endPoint = bucket.getString("endpoint");
                // The reply URL is Host, a slash and the object name; Host "H" with name "a/b.jpg"
                // gives "H/a/b.jpg".
                final String imageURL = host + "/" + fileName;
                ReadableMap credentials = ossmap.getMap("Credentials");
                String accessKeyID = credentials.getString("AccessKeyId");
               DebugLog.log(accessKeyID);
               String accessKeySecret = credentials.getString("AccessKeySecret");
               String securityToken = credentials.getString("SecurityToken");
                String bucketName = bucket.getString("Name");
              DebugLog.log(bucketName);
              DebugLog.log("HHHHHHHHHHHHHHHHHHH");
DebugLog.log(fileName);
DebugLog.log(filePath);
DebugLog.log(imageURL);
                // A new OSSClient is built for each upload from the STS triple, with fileName as
                // the object key in bucket Name.
                OSSStsTokenCredentialProvider credential = new OSSStsTokenCredentialProvider(accessKeyID,accessKeySecret, securityToken);
                OSS ossService = new OSSClient(getReactApplicationContext(), endPoint, credential);
                PutObjectRequest put = new PutObjectRequest(bucketName, fileName, filePath);
                // Progress is only logged, so JavaScript hears nothing until the upload finishes.
                put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                        DebugLog.logTagged("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                    }
                });

                ossService.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        DebugLog.logTagged("PutObject", onUploadListener == null);
                        // The listener is refreshed and notified before the callback, so the
                        // activity learns of the result first.
                        initOnUploadListener();
                        if (onUploadListener != null) {
                            if (isVideo) {
                                onUploadListener.onVideoUploadSuccess();
                            } else {
                                onUploadListener.onCommonUploadSuccess();
                            }
                        }
                        DebugLog.logTagged("PutObject", "UploadSuccess");
                        callback.invoke(getSuccessResponseString(imageURL));
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        initOnUploadListener();
                        if (onUploadListener != null) {
                            if (isVideo) {
                                onUploadListener.onVideoUploadFailure();
                            } else {
                                onUploadListener.onCommonUploadFailure();
                            }
                        }
                        DebugLog.logTagged("ErrorCode", "xxxxxxxxxxxx hai is error...");
                        // Client exceptions cover local failures such as network errors. Service
                        // exceptions carry the server's error code, request id, host id and raw
                        // message, which are logged after the reply.
                        if (clientException != null) {
                            callback.invoke(getErrorResponseString("本地异常如网络异常"));
                            // 本地异常如网络异常等
                            clientException.printStackTrace();
                        }
                        if (serviceException != null) {
                            // 服务异常
                            callback.invoke(getErrorResponseString("服务异常"));
                            DebugLog.logTagged("ErrorCode", serviceException.getErrorCode());
                            DebugLog.logTagged("RequestId", serviceException.getRequestId());
                            DebugLog.logTagged("HostId", serviceException.getHostId());
                            DebugLog.logTagged("RawMessage", serviceException.getRawMessage());
                        }
                    }
                });
            }else{
                // Each line prints "ossmap" followed by whether one required value is null, in
                // this order: the oss map, the file path, the name, then the bucket.
                DebugLog.log("ossmap" + (ossmap == null));
               DebugLog.log("ossmap" + (filePath == null));
                DebugLog.log("ossmap" + (fileName == null));
                DebugLog.log("ossmap" + (bucket == null));
                callback.invoke(getErrorResponseString("缺少相关参数"));
            }
        }
    }
}
