/*
 * Hosts the score player view for React Native as ScorePlay. createViewInstance inflates the
 * layout, wires child views and this manager together, and hands the record layout and a storage
 * PermissionRequest to MainActivity. The xmlFileName prop starts init, which on a worker thread
 * finds the file under public external storage, unzips it when needed, parses it and posts the
 * score back to the UI thread. Permission callbacks rerun init or show toasts, and the upload
 * methods send training and game results to JavaScript as device events.
 */
package com.ralleza.manager;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.widget.Toast;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import com.ralleza.MainActivity;
import com.ralleza.PermissionRequest;
import com.ralleza.R;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.github.garterix.vivace.file.MusicFile;
import com.github.garterix.vivace.musicxml.canvas.MusicXmlParser;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;
import com.github.garterix.vivace.musicxml.util.ActivityProvider;
import com.github.garterix.vivace.musicxml.util.FileUtil;
import com.github.garterix.vivace.musicxml.util.PermissionUtil;
import com.github.garterix.vivace.musicxml.view.ACCMusicRealRelativeLayout;
import com.github.garterix.vivace.musicxml.view.ACCRealMusicTopLinearLayout;
import com.github.garterix.vivace.musicxml.view.ACCScoreBottomNormalLinearLayout;
import com.github.garterix.vivace.musicxml.view.ACCScoreBottomNormalOtherLinearLayout;

import java.io.File;
import java.io.IOException;

public class ScoreDetailViewManager extends SimpleViewManager<ACCMusicRealRelativeLayout> implements LifecycleEventListener{

    private ThemedReactContext themedReactContext;

    /**
     * Set when a view is created or storage access is granted; the next score posted by init
     * clears it and calls refreshScore.
     */
    private boolean isSecondInit;

    /**
     * Holds the view from the latest createViewInstance; props and callbacks act on this field,
     * not on the view argument they receive.
     */
    private ACCMusicRealRelativeLayout accMusicRealRelativeLayout;

    private ACCRealMusicTopLinearLayout accRealMusicTopLinearLayout;

    private ACCScoreBottomNormalOtherLinearLayout accScoreBottomNormalOtherLinearLayout ;

    private String xmlFileName;

    private boolean isChallenge;

    private boolean isPractice ;

    private PermissionRequest requestSdcardPermissionRunnable ;

    /**
     * 申请权限的请求码
     */
    public static final int READ_PERMISSION_REQUEST_CODE = 5;


    /**
     * Time the view was created, used by uploadTrainingData as the session start.
     */
    private long beginTimeMillisecond ;





    private void init(final String xmlFileName) {

        this.xmlFileName = xmlFileName;

        if (xmlFileName != null) {


            // Loads only while the layout has no score, so a repeated call after a successful load
            // does nothing.
            if (accMusicRealRelativeLayout.getScorePartwise() == null){

                new Thread(){

                    @Override
                    public void run() {

                        String scoreFilePath = Environment
                                .getExternalStoragePublicDirectory("score-acc-data").getAbsolutePath()
                                + "/musicXml/";

                        // Example: xmlFileName song.zip resolves to song.zip inside
                        // score-acc-data/musicXml on public external storage.
                        String musicXmlFileName = scoreFilePath + ScoreDetailViewManager.this.xmlFileName ;

                        MusicXmlParser parser = new MusicXmlParser();
                        boolean isZip = false ;
                        String path = null ;
                        MusicFile musicFile = new MusicFile(musicXmlFileName);
                        // An xml file is parsed in place and a zip is unpacked first; any other
                        // extension falls through and is parsed as it stands.
                        if (musicFile.getExtension().equals("xml")) {
                            // xml 文件直接解析

                        } else if (musicFile.getExtension().equals("zip")) {
                            isZip = true ;

                            // Views change on the UI thread only.
                            runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    accMusicRealRelativeLayout.showLoading();
                                }
                            });
                            // The zip password is the first 10 characters of the base name,
                            // lowercased; a name shorter than 10 characters is used whole.
                            String baseName = FileUtil.getBaseName(ScoreDetailViewManager.this.xmlFileName);
                            String fileName = baseName.substring(0, Math.min(10, baseName.length())).toLowerCase();

                            if (fileName != null) {
                                // 解压文件并取出其中的第一个文件

                                try {
                                    ZipFile unZipUtil = new ZipFile(musicXmlFileName);
                                    unZipUtil.setPassword(fileName);
                                    // Every entry is checked before anything is written, so one
                                    // name resolving outside the folder aborts the whole
                                    // extraction.
                                    for (Object header : unZipUtil.getFileHeaders()) {
                                        String entryName = ((FileHeader) header).getFileName();
                                        if (!isInsideFolder(new File(scoreFilePath), entryName)) {
                                            throw new ZipException("invalid entry name: " + entryName);
                                        }
                                    }
                                    unZipUtil.extractAll(scoreFilePath);
                                    // Only the first entry is parsed. If extraction throws, path
                                    // stays null and musicFile still names the archive, so nothing
                                    // is deleted afterwards.
                                    path = scoreFilePath + ((FileHeader) unZipUtil.getFileHeaders().get(0)).getFileName() ;
                                    musicFile = new MusicFile(path);
                                } catch (ZipException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        ScoreRoot score = null;
                        try {
                            score = parser.parse(musicFile.getUri());
                            if(isZip && path != null){
                                // Deletes the extracted file once it is parsed and leaves the
                                // archive in place; a parse that throws skips the delete.
                                removeFile(path);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        final ScoreRoot root = score ;
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {

                                // A null root, from a failed parse, leaves the layout's score
                                // untouched.
                                if(root != null){
                                    accMusicRealRelativeLayout.setScore(root);
                                    if(isSecondInit){
                                        isSecondInit = false ;
                                        accMusicRealRelativeLayout.refreshScore();
                                    }

                                }
                                // Loading is hidden here only with storage permission; without it,
                                // the indicator stays until something else hides it, such as the
                                // PermissionRequest's showMessage.
                                if (PermissionUtil.hasPermission(themedReactContext,
                                        "android.permission.READ_EXTERNAL_STORAGE")) {
                                    accMusicRealRelativeLayout.hideLoading();
                                }

                            }

                        });


                    }
                }.start();


            }

        }

    }


    /**
     * Rejects zip entries that would land outside folder, using canonical paths plus a trailing
     * separator. With folder /d/musicXml, entry a.xml gives /d/musicXml/a.xml and passes. Entry
     * ../b.xml gives /d/b.xml and fails. Entry ../musicXml2/c.xml fails because /d/musicXml2 does
     * not start with /d/musicXml/. An IOException also counts as outside.
     */
    private static boolean isInsideFolder(File folder, String entryName) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return new File(folder, entryName).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }


    private void makeSureAudioRecord(){

        if(!PermissionUtil.hasPermission(themedReactContext, "android.permission.RECORD_AUDIO")) {
            PermissionUtil.requestPermissions(ActivityProvider
                            .getActivity(this.themedReactContext), new String[]{"android.permission.RECORD_AUDIO"},
                    READ_PERMISSION_REQUEST_CODE);
        }

    }





    /**
     * When storage is missing, this asks for storage and audio in one request; when storage is
     * already granted, it asks for nothing, even if audio is missing.
     */
    private void makeSurePermission(ThemedReactContext context){

        if(!PermissionUtil.hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE")){

            PermissionUtil.requestPermissions(ActivityProvider.getActivity(context), new String[]{"android.permission.READ_EXTERNAL_STORAGE","android.permission.RECORD_AUDIO"}, READ_PERMISSION_REQUEST_CODE);
        }
    }




    private void makeSureReadExternalStorage(){



        if(!PermissionUtil.hasPermission(this.themedReactContext, "android.permission.READ_EXTERNAL_STORAGE")){

            PermissionUtil.requestPermissions(ActivityProvider.getActivity(this.themedReactContext), new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, READ_PERMISSION_REQUEST_CODE);
        }

    }


    private void runOnUIThread(Runnable runnable){
        // Views change only through this, including from init's worker thread.
        this.themedReactContext.runOnUiQueueThread(runnable);
    }

    @Override
    protected ACCMusicRealRelativeLayout createViewInstance(ThemedReactContext themedReactContext) {

        accMusicRealRelativeLayout = (ACCMusicRealRelativeLayout) LayoutInflater.from(themedReactContext).inflate(R.layout.acc_music, null);
        accMusicRealRelativeLayout.bindChildViews();

        accRealMusicTopLinearLayout = (ACCRealMusicTopLinearLayout) accMusicRealRelativeLayout.getAccRealMusicTopLinearLayout() ;
        accRealMusicTopLinearLayout.setScoreDetailViewManager(this);

        accMusicRealRelativeLayout.setScoreDetailViewManager(this);

        themedReactContext.addLifecycleEventListener(this);

        // Requires the current activity to be a MainActivity; otherwise the cast fails.
        MainActivity mainActivity = (MainActivity) ActivityProvider.getActivity(themedReactContext);

        mainActivity.setRecordLayout(accMusicRealRelativeLayout.getAccScoreBottomRecordLinearLayout());
        // The storage request is built once per manager and reused by later views. It captures
        // this manager, so when it runs it reads whatever layout and file name the fields hold.
        if(requestSdcardPermissionRunnable == null){
            requestSdcardPermissionRunnable = new PermissionRequest(false) {
                @Override
                public void onGranted() {

                }

                @Override
                public void showMessage(Context context) {
                    super.showMessage(context);
                    accMusicRealRelativeLayout.hideLoading();
                }

                @Override
                public void onRetry() {
                    // Retries the load with the last stored file name; init does nothing if that
                    // name is null or a score is already set.
                    init(xmlFileName);
                }


            };
        }
        mainActivity.setPermissionRequest(requestSdcardPermissionRunnable);

        // init (also reached through onRetry) and the permission helpers read this field, so it
        // must be set before any of them can run.
        this.themedReactContext = themedReactContext;


        //bottomLinerLayout 的部分：

        ACCScoreBottomNormalLinearLayout accScoreBottomNormalLinearLayout = accMusicRealRelativeLayout.findViewById(R.id.ll_music_bottom_normal);

        accScoreBottomNormalLinearLayout.initLayout();

        //初始化 練完了一局以后的其他按钮
        accScoreBottomNormalOtherLinearLayout = accMusicRealRelativeLayout.findViewById(R.id.ll_music_bottom_normal_other);
        accScoreBottomNormalOtherLinearLayout.bindParentViews();

        // Starts the layout with a null score before any xmlFileName prop arrives.
        accMusicRealRelativeLayout.setScore((ScoreRoot) null);


        // The first score loaded for this view also gets refreshScore.
        isSecondInit = true ;

        beginTimeMillisecond = System.currentTimeMillis() ;

        return accMusicRealRelativeLayout;

    }

    public ACCRealMusicTopLinearLayout getAccRealMusicTopLinearLayout() {
        return accRealMusicTopLinearLayout;
    }

    @Override
    public String getName() {

        return "ScorePlay";
    }

    public void onAudioNegtive(){

    }

    public void onAudioPostive(){

    }




    @Override
    public void onDropViewInstance(ACCMusicRealRelativeLayout view) {
        super.onDropViewInstance(view);

        // Releases the tuner held by the after-game buttons of the latest view.
        if(accScoreBottomNormalOtherLinearLayout != null){
            accScoreBottomNormalOtherLinearLayout.releaseTunnerManager();
        }


        MainActivity mainActivity = (MainActivity) ActivityProvider.getActivity(themedReactContext);

        if(mainActivity != null){
            mainActivity.setRecordLayout(null);
        }
        themedReactContext.removeLifecycleEventListener(this);
        // Resets the challenge state so the next view starts in normal mode until challengeType is
        // set again.
        accRealMusicTopLinearLayout.setChallenge(false);
        isChallenge = false ;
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

    public void onNegtive(){

    }

    /**
     * Any permission other than RECORD_AUDIO is reported as the file read/write permission.
     */
    public void onNegtive(String permissionName){

        if("android.permission.RECORD_AUDIO".equals(permissionName)){
            Toast.makeText(themedReactContext, "请打开录音权限", Toast.LENGTH_LONG)
                    .show();
        }else{
            Toast.makeText(themedReactContext, "请打开读写文件权限", Toast.LENGTH_LONG)
                    .show();
        }


    }

    public void onPositive(String permissionName){

        // Granting storage (any permission but RECORD_AUDIO) reloads the score and flags it for
        // refresh; granting audio needs no reload.
        if(!"android.permission.RECORD_AUDIO".equals(permissionName)){
            isSecondInit = true ;

            init(this.xmlFileName);
        }


    }

    public void onPostive(){

    }


    public void onStorageNegtive(){

    }


    public void onStoragePostive(){


    }


    /**
     * 采用线程方式进行删除
     *
     * @param file
     *            文件路径名称，包括后缀名
     */
    protected void removeFile(final String file) {

        // Deletion runs off the calling thread, and its boolean result is ignored, so a failed
        // delete goes unreported.
        new Thread() {
            @Override
            public void run() {
               new File(file).delete();
            }
        }.start();

    }

    public void setAccRealMusicTopLinearLayout(ACCRealMusicTopLinearLayout realMusicTopLinearLayout){

        this.accRealMusicTopLinearLayout = realMusicTopLinearLayout ;
    }


    /**
     * 设置挑战类型
     * @param accMusicRealRelativeLayout
     * @param type
     */
    @ReactProp(name = "challengeType")
    public void setChallengeType(ACCMusicRealRelativeLayout accMusicRealRelativeLayout ,Integer type){

        // Type 1 turns the top toolbar mode on and clears isPractice; any other value, null
        // included, turns it off and sets isPractice.
        this.accMusicRealRelativeLayout.setTopToolbarMode(Integer.valueOf(1).equals(type));
        isChallenge = true ;
        isPractice = !Integer.valueOf(1).equals(type) ;
    }





    /**
     * 设置乐谱文件名
     *
     * @param accMusicRealRelativeLayout
     * @param url
     */
    @ReactProp(name = "xmlFileName")
    public void setUrl(ACCMusicRealRelativeLayout accMusicRealRelativeLayout ,String url) {

        this.init(url);

        // Reapplies the toolbar mode chosen by challengeType, so the result is the same whichever
        // of the two props arrives first.
        if(isChallenge){
            this.accMusicRealRelativeLayout.setTopToolbarMode(!isPractice);
        }

    }

    public void uploadTrainingData(){

        WritableMap params = Arguments.createMap();

        // Whole seconds since the epoch, truncated into an int.
        int starTime = (int)(beginTimeMillisecond / 1000);

        // Example: a start of 90,500 ms and a current time of 125,900 ms give 35,400 ms, which
        // truncates to 35 seconds.
        int timeSpent = (int)((System.currentTimeMillis() - beginTimeMillisecond) / 1000);



        params.putInt("startDate",starTime);

        params.putInt("length",timeSpent);

        // The training event always sends an empty path.
        params.putString("filePath","");

        // JavaScript must listen for the event name commitTainning, spelled exactly as here.
        this.themedReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("commitTainning",params);


    }



    public void uploadScoreVoice(int scoreId ,long totalMs ,int score,String fileTempPath){


        WritableMap params = Arguments.createMap();

        // Truncates to whole seconds, so 61,999 ms becomes 61.
        int length = (int)(totalMs / 1000) ;

        params.putInt("length",length);

        params.putString("filePath",fileTempPath);

        params.putInt("score",score);

        // scoreId is sent under the key trainingType.
        params.putInt("trainingType",scoreId);

        this.themedReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("commitGame",params);


    }








}
