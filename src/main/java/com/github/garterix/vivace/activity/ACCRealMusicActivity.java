/*
 * Shows a MusicXML score for practice playback. It parses the chosen file, or a bundled asset if
 * that fails, then inflates the shared layout. It registers itself as the listener for the toolbar
 * buttons, panels and score callbacks, and forwards each event to the matching view. Play, loop,
 * tempo, metronome and the display toggles all end in calls on the score main layout, while the
 * progress bar and the score pass progress to each other through this activity. When microphone
 * permission exists, a tuner manager is created; onPause stops it, onResume restarts or rebuilds
 * it, and onDestroy releases it.
 */
package com.github.garterix.vivace.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.ralleza.PermissionRequest;
import com.ralleza.R;
import com.github.garterix.vivace.file.MusicFile;
import com.github.garterix.vivace.musicxml.canvas.MusicXmlParser;
import com.github.garterix.vivace.musicxml.canvas.ScoreParser;
import com.github.garterix.vivace.musicxml.pitch.ACCTunnerManager;
import com.github.garterix.vivace.musicxml.util.ActivityProvider;
import com.github.garterix.vivace.musicxml.util.PermissionUtil;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;
import com.github.garterix.vivace.musicxml.view.ACCCountdownView;
import com.github.garterix.vivace.musicxml.view.ACCLoopControlLinearLayout;
import com.github.garterix.vivace.musicxml.view.ACCMusicRealRelativeLayout;
import com.github.garterix.vivace.musicxml.view.ACCProgressLinearLayout;
import com.github.garterix.vivace.musicxml.view.ACCScoreBottomNormalOtherLinearLayout;
import com.github.garterix.vivace.musicxml.view.ACCScoreMainLinearLayout;
import com.github.garterix.vivace.musicxml.view.ACCTunnerBottomLinearLayout;
import com.github.garterix.vivace.musicxml.view.ACCTunnerTopLinearLayout;
import com.github.garterix.vivace.musicxml.view.SelectButtonLinearLayout;
import com.github.garterix.vivace.musicxml.view.SettingLinearLayout;
import com.github.garterix.vivace.musicxml.view.TempoControlLinearLayout;
import com.github.garterix.vivace.musicxml.view.ToolSelectLinearLayout;
import com.b.logging.DebugLog;

import java.io.IOException;

/**
 * Each callback below only forwards to a view field, so those fields must already be set by
 * initScoreView before any view can call back.
 */
public class ACCRealMusicActivity extends Activity implements SelectButtonLinearLayout.OnSelectListener, ACCCountdownView.OnFinishListener, TempoControlLinearLayout.TempoListener, SettingLinearLayout.SettingListener, ACCProgressLinearLayout.ProgressCallback, ToolSelectLinearLayout.ToolSelectListener, ACCScoreMainLinearLayout.ProgressListener, ACCLoopControlLinearLayout.OnLoopControlClickListener, ACCScoreMainLinearLayout.LoopChangeListener {

    private SelectButtonLinearLayout loopButton;
    private SelectButtonLinearLayout tempoButton;
    private SelectButtonLinearLayout rewindButton;
    private SelectButtonLinearLayout countdownButton;
    private SelectButtonLinearLayout playButton;
    private ACCCountdownView countdownView;
    private TempoControlLinearLayout tempoControlLayout;
    private SettingLinearLayout settingLayout;
    private ACCProgressLinearLayout progressLayout;
    private ACCScoreMainLinearLayout scoreMainLayout;

    private ACCMusicRealRelativeLayout musicLayout;

    private ToolSelectLinearLayout toolSelectLayout;
    private ACCLoopControlLinearLayout loopControlLayout;
    private ScoreParser scoreParser;
    private ACCTunnerManager tunerManager;
    private ACCTunnerTopLinearLayout tunerTopLayout;
    private ACCTunnerBottomLinearLayout tunerBottomLayout;
    /**
     * Holds the one request still waiting for an answer; a second requestPermission call before
     * the answer replaces it, and handlePermissionResult clears it after the first matching
     * answer.
     */
    private PermissionRequest pendingPermission;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
     * the first press always shows the hint.
     */
    private long lastBackPressTime;
    /**
     * Keeps onResume from asking for the microphone again on every resume; it is reset only when
     * request code 4 comes back with no results.
     */
    private boolean audioPermissionAsked;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Request code 1 is matched in onRequestPermissionsResult, which calls loadScore again;
        // loadScore still runs right away, so before the answer the score may come from the asset
        // fallback.
        if (PermissionUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == false) {
            PermissionUtil.requestPermissions(ActivityProvider.getActivity(this), new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
        }


        loadScore();
    }

    /**
     * 加载谱子
     */
    private void loadScore() {
        // 从上一个Activity获取选择的文件路径
        String path = getIntent().getStringExtra("FILE_URI");
        // With no FILE_URI extra, a fixed file under the public external storage directory is
        // tried instead.
        if (path == null) {
            path = Environment.getExternalStoragePublicDirectory("score-acc-data").getAbsolutePath() + "/musicXml/new2.xml";
        }
        scoreParser = new MusicXmlParser();
        ScoreRoot scoreRoot = null;
        MusicFile musicFile = new MusicFile(path);

        // Only a file whose MusicFile extension is "xml" is parsed from the path; any other
        // extension, or a parse error, leaves scoreRoot null and falls through to the bundled
        // asset.
        if (musicFile.getExtension().equals("xml")) {
            try {
                scoreRoot = scoreParser.parse(musicFile.getUri());
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "无法读取所选文件", Toast.LENGTH_LONG).show();
            }
        }
        // If the asset also fails to parse, scoreRoot stays null, no layout is set, and every view
        // field stays null.
        if (scoreRoot == null) {
            try {
                scoreRoot = scoreParser.parse(getResources().getAssets().open("xml/TEST.xml"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (scoreRoot != null) {
            initScoreView(scoreRoot);
        }
    }

    /**
     * Calls setContentView, so a second call, as after the storage answer, replaces every view and
     * binds the listeners again on the new ones.
     */
    private void initScoreView(ScoreRoot scoreRoot){
        // root view
        setContentView(R.layout.acc_music);

        // Must follow setContentView, because findViewById searches the content that was just
        // inflated.
        bindButtons();
        // acc_music is shared with the React Native score view, which keeps this screen's own
        // toolbars, progress bar and playing score hidden
        ((View) findViewById(R.id.ll_back).getParent()).setVisibility(View.VISIBLE);
        ((View) findViewById(R.id.ll_rewind).getParent()).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_progress).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_score_main).setVisibility(View.VISIBLE);

        // 倒计时
        countdownView = (ACCCountdownView) findViewById(R.id.v_countdown);
        // The countdown view calls onFinish when it ends, which starts playback.
        countdownView.setListener(this);
        // 节奏
        tempoControlLayout = (TempoControlLinearLayout) findViewById(R.id.ll_tempo_control);
        progressLayout = (ACCProgressLinearLayout) findViewById(R.id.ll_progress);
        tempoControlLayout.setListener(this);

        // 设置
        settingLayout = (SettingLinearLayout) findViewById(R.id.ll_setting_control);
        // 工具
        toolSelectLayout = (ToolSelectLinearLayout) findViewById(R.id.ll_tool_select);
        // 循环控制
        loopControlLayout = (ACCLoopControlLinearLayout) findViewById(R.id.ll_loop_control);
        settingLayout.setListener(this);
        toolSelectLayout.setOnToolSelectListener(this);
        progressLayout.setOnProgressLIstener(this);
        loopControlLayout.setListener(this);

        // 谱子
        musicLayout = (ACCMusicRealRelativeLayout) findViewById(R.id.rl_music);
        // The parsed score goes only to the music layout; the other views get no reference to
        // scoreRoot here.
        musicLayout.setScore(scoreRoot);

        // 进度的根view
        scoreMainLayout = (ACCScoreMainLinearLayout) findViewById(R.id.ll_score_main);
        // The score layout reports progress and stops back through this activity, which passes
        // them on to the progress bar and the play button.
        scoreMainLayout.setOnProgressListener(this);
        scoreMainLayout.setOnLoopChangeListener(this);//添加监听器
        // 隐藏进度条
        findViewById(R.id.ll_indicator_progress).setVisibility(View.GONE);

        // startTuner later uses tunerBottomLayout as the manager's listener, so this binding must
        // run first.
        bindTunerViews();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Both checks matter because the fields stay null when no score loaded or no tuner was
        // ever built.
        if (scoreMainLayout != null) {
            scoreMainLayout.stop();
        }
        if (tunerManager != null) {
            tunerManager.stop();
            tunerManager.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back is sent to exitOnDoubleBack instead of super.onKeyDown, and the method then returns
        // false for it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitOnDoubleBack();
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;

    }

    private void bindButtons(){
        rewindButton = (SelectButtonLinearLayout) findViewById(R.id.ll_rewind);
        playButton = (SelectButtonLinearLayout) findViewById(R.id.ll_play);
        SelectButtonLinearLayout backButton = (SelectButtonLinearLayout) findViewById(R.id.ll_back);
        SelectButtonLinearLayout settingButton = (SelectButtonLinearLayout) findViewById(R.id.ll_setting);
        SelectButtonLinearLayout metronomeButton = (SelectButtonLinearLayout) findViewById(R.id.ll_metronome);
        tempoButton = (SelectButtonLinearLayout) findViewById(R.id.ll_tempo);
        countdownButton = (SelectButtonLinearLayout) findViewById(R.id.ll_countdown);
        loopButton = (SelectButtonLinearLayout) findViewById(R.id.ll_loop);
        SelectButtonLinearLayout toolButton = (SelectButtonLinearLayout) findViewById(R.id.ll_tool);

        // The countdown button gets no listener here; its state is only read when play is
        // selected.
        rewindButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        loopButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        tempoButton.setOnClickListener(this);
        toolButton.setOnClickListener(this);
        metronomeButton.setOnClickListener(this);
    }

    private void bindTunerViews(){
        tunerTopLayout = (ACCTunnerTopLinearLayout) findViewById(R.id.ll_tunner_top);
        tunerBottomLayout = (ACCTunnerBottomLinearLayout) findViewById(R.id.ll_tunner_bottom);
        tunerBottomLayout.setACCTunnerTopLinearLayout(tunerTopLayout);
        tunerTopLayout.setACCTunnerBottomLinearLayout(tunerBottomLayout);
    }

    /**
     * Does nothing without RECORD_AUDIO. Any existing manager is stopped and released before a new
     * one replaces it, and no start() is called here.
     */
    public void startTuner() {
        if (PermissionUtil.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            if (tunerManager != null) {
                tunerManager.stop();
                tunerManager.release();
            }
            tunerManager = new ACCTunnerManager(this);
            tunerManager.setListener(tunerBottomLayout);
            // This view may be missing from the layout; the manager then has only the bottom tuner
            // layout as its listener.
            ACCScoreBottomNormalOtherLinearLayout bottomNormalOtherLinearLayout = (ACCScoreBottomNormalOtherLinearLayout) findViewById(R.id.ll_music_bottom_normal_other);
            if (bottomNormalOtherLinearLayout != null) {
                bottomNormalOtherLinearLayout.setTunnerManager(tunerManager);
            }
        }
    }

    /**
     * id is the button's view id and select is its new selected state; ids with no case are
     * ignored.
     */
    public void onSelect(int id, boolean select){
        switch (id) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_loop:
                scoreMainLayout.setLoop(select);
                break;
            case R.id.ll_metronome:
                scoreMainLayout.setMetronome(select);
                break;
            case R.id.ll_play:{
                // Selecting play with countdown on starts the countdown first, and onFinish begins
                // playback when it ends; deselecting play pauses.
                if(select){
                    boolean isCountdown = countdownButton.getSelect();
                    if(isCountdown){
                        countdownView.start4();
                    }else
                    {
                        scoreMainLayout.play();
                    }

                }else{
                    scoreMainLayout.pause();
                }
                break;
            }
            case R.id.ll_rewind:
                scoreMainLayout.reset();
                break;
            case R.id.ll_setting:
                settingLayout.show();
                break;
            case R.id.ll_tempo:
                tempoControlLayout.show();
                break;
            case R.id.ll_tool:
                toolSelectLayout.show();
                break;
        }
    }

    public void onFinish(){
        scoreMainLayout.play();
    }

    public void onTempoChanged(float tempoMultiply){
        scoreMainLayout.setTempoMultiply(tempoMultiply);

    }

    /**
     * Closing the settings panel also hides the tool panel; closing the tempo panel also deselects
     * the tempo button so its state matches the hidden panel.
     */
    public void onTouchOutside(int layoutId){
        switch(layoutId){
            case R.id.ll_setting_control:
                settingLayout.hide();
                toolSelectLayout.hide();
                break;
            case R.id.ll_tool_select:
                toolSelectLayout.hide();
                break;
            case R.id.ll_tempo_control:
                tempoControlLayout.hide();
                tempoButton.deselect();
                break;
        }
    }

    public void onPlayStop(){
        // The callback may arrive off the main thread, and views may only be changed on the UI
        // thread, so the deselect is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playButton.deselect();
            }
        });

    }

    /**
     * Score progress goes to the progress bar; onProgressChanged carries a user-set value the
     * other way.
     */
    public void onProgress(float progress) {
        progressLayout.onProgress(progress);
    }

    public void onSimpleChanged(boolean isDisplay) {
        scoreMainLayout.onSimpleChanged(isDisplay);
    }

    public void onLyricChanged(boolean isDisplay){
        scoreMainLayout.onLyricChanged(isDisplay);
    }

    public void onDrumChanged(boolean isDisplay) {
        scoreMainLayout.onDrumChanged(isDisplay);
    }

    public void onProgressChanged(float progressValue){
        scoreMainLayout.setProgress(progressValue);
    }

    public void onFiveLineChanged(boolean isDisplay){
        scoreMainLayout.onFiveLineChanged(isDisplay);
    }

    public void onSixLineChanged(boolean isDisplay){
        scoreMainLayout.onSixLineChanged(isDisplay);
    }

    public void onChordChanged(boolean isDisplay){
        scoreMainLayout.onChordChanged(isDisplay);
    }

    public void onMusicChanged(boolean isDisplay){
        scoreMainLayout.onMusicChanged(isDisplay);
    }

    public void onLoopControlClick()
    {
    }

    /**
     * An existing grant runs onGranted at once; otherwise the request is stored and the answer
     * comes back through handlePermissionResult.
     */
    public void requestPermission(PermissionRequest permissionRequest)
    {
        if (!PermissionUtil.hasPermission(this, permissionRequest.getPermission()))
        {
            pendingPermission = permissionRequest;
            PermissionUtil.requestPermissions(this, new String[] { permissionRequest.getPermission() }, permissionRequest.getRequestCode());
        } else {
            permissionRequest.onGranted();
        }
    }

    private void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Answers for any other request code, such as 1 and 4 used by this class, are ignored
        // here.
        if ((pendingPermission == null) || (requestCode != pendingPermission.getRequestCode())) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            if (pendingPermission.getPermission().equals(permissions[i]))
            {
                // A denied result is negative (PERMISSION_DENIED is -1); a granted result of 0
                // calls onRetry rather than onGranted.
                if (grantResults[i] < 0) {
                    pendingPermission.showMessage(this);
                    System.out.println("Haha fail has permission..." + grantResults[i]);
                }
                else {
                    pendingPermission.onRetry();
                    System.out.println("Haha success has permission..." + grantResults[i]);
                }
                // Cleared so a later answer with the same code is not handled twice.
                pendingPermission = null;
                return;
            }
        }
    }

    /**
     * A context that is already this activity requests the permission directly; any other context is
     * resolved to its activity, which is cast to this class and asked to request the permission.
     */
    public static void runOnActivity(Context context, PermissionRequest runnable)
    {
        // The cast throws ClassCastException if the resolved activity is not this class.
        if (!(context instanceof ACCRealMusicActivity)) {
            ((ACCRealMusicActivity)ActivityProvider.getActivity(context)).requestPermission(runnable);
        } else {
            ((ACCRealMusicActivity) context).requestPermission(runnable);
        }
    }


    // 切换横竖屏
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs the new orientation; the layout is not rebuilt here.
        String orientationValue = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? "PORTRAIT" : "LANDSCAPE";
        System.out.println("orientationValue:" + orientationValue);
    }


    @Override
    public void onPause() {
        super.onPause();
        if (tunerManager != null) {
            // A running manager is marked paused before it stops so that onResume can restart it;
            // one that was not running stays unpaused and is rebuilt on resume.
            if (tunerManager.isRunning()) {
                tunerManager.setPaused(true);
            }
            tunerManager.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handlePermissionResult(requestCode, permissions, grantResults);
        // An empty answer is a request cancelled because another one was showing; the microphone
        // is then asked for again on the next resume.
        if (requestCode == 4 && grantResults.length == 0) {
            audioPermissionAsked = false;
        }
        // Reloads the score after the storage permission answer, which inflates the layout again,
        // so all view references are replaced.
        if (requestCode == 1) {
            // The existing fields are reassigned only if this reload parses a score; otherwise
            // they still point at the old views.
            loadScore();
            if (musicLayout != null) {
                musicLayout.refreshNoteView();
            }
        }
    }

    protected void onResume() {
        super.onResume();
        // Resumes a manager that onPause stopped while running; otherwise it asks for the
        // microphone (once) or builds a new manager.
        if ((tunerManager != null) && (tunerManager.isReady()) && (tunerManager.isPaused()))
        {
            tunerManager.start();
            tunerManager.setPaused(false);
        } else {
            if (!PermissionUtil.hasPermission(this, "android.permission.RECORD_AUDIO")) {
                if (!audioPermissionAsked) {
                    audioPermissionAsked = true;
                    // A grant here does not start the tuner by itself; startTuner runs on a later
                    // onResume once the permission is present.
                    PermissionUtil.requestPermissions(this, new String[] { "android.permission.RECORD_AUDIO" }, 4);
                }
            } else {
                startTuner();
            }
        }
    }

    public void onBackPressed() {
        DebugLog.log("on back press...");
        // finish() also runs after the default back handling.
        super.onBackPressed();
        finish();
    }

    public void exitOnDoubleBack() {
        // Example: a press at 10000 ms with the last at 0 shows the hint and stores 10000; a press
        // at 11500 is within 2000 ms and exits, while one at 12500 would show the hint again.
        // Duration 0 is Toast.LENGTH_SHORT.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", 0).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
            // Ends the whole process, not only this activity.
            System.exit(0);
        }
    }



}
