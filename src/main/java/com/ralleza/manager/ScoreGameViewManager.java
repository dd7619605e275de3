/*
 * Exposes the game screen to React Native as RCTScoreGameView. Each view is inflated from
 * R.layout.acc_game and given a ViewPager whose first page is a GameView and second a
 * PracticeView, and it is then loaded with a score. The score comes from the activity's FILE extra
 * or a TEST.xml on external storage. It falls back to the bundled xml/TEST.xml asset when that
 * file is not xml or fails to parse. The host lifecycle callbacks are registered but do nothing.
 */
package com.ralleza.manager;

import android.graphics.Color;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.ralleza.R;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.github.garterix.vivace.file.MusicFile;
import com.github.garterix.vivace.musicxml.adapter.ScorePagerAdapter;
import com.github.garterix.vivace.musicxml.canvas.MusicXmlParser;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;
import com.github.garterix.vivace.musicxml.util.ScoreLoader;
import com.github.garterix.vivace.musicxml.view.ACCGameRealLinearLayout;
import com.github.garterix.vivace.musicxml.view.ACCRealGameRelativeLayout;
import com.github.garterix.vivace.musicxml.view.PracticeView;
import com.github.garterix.vivace.musicxml.view.GameView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScoreGameViewManager extends SimpleViewManager<ACCRealGameRelativeLayout> implements LifecycleEventListener{

    private ACCGameRealLinearLayout accGameRealLinearLayout;

    /**
     * Holds the view from the latest createViewInstance; init and initScore read it, so it is
     * assigned before they run.
     */
    private ACCRealGameRelativeLayout accRealGameRelativeLayout;

    @Override
    protected ACCRealGameRelativeLayout createViewInstance(ThemedReactContext reactContext) {

        this.accRealGameRelativeLayout = (ACCRealGameRelativeLayout) LayoutInflater.from(reactContext).inflate(R.layout.acc_game, null);


        //LifecycleEventListener  监听
        reactContext.addLifecycleEventListener(this);

        // Runs after inflation because init looks up the pager and the game layout inside the
        // inflated view.
        this.init(reactContext);


        return this.accRealGameRelativeLayout;
    }


    private void init(ThemedReactContext reactContext){

        ViewPager viewPager = accRealGameRelativeLayout.findViewById(R.id.ll_game_view_pager);

        final PracticeView practiceView = new PracticeView(reactContext);

        final GameView gameView = new GameView(reactContext) ;

        ImageView imageView = new ImageView(reactContext);
        imageView.setBackgroundColor(Color.YELLOW);

        List<android.view.View> listTest = new ArrayList<>();

        listTest.add(gameView);
        listTest.add(practiceView) ;


        // Pages follow the list order, so index 0, the GameView, is shown first.
        viewPager.setAdapter(new ScorePagerAdapter(listTest));
        viewPager.setCurrentItem(0);


        initScore(reactContext);


    }


    private void initScore(final ThemedReactContext reactContext){

        ScoreLoader.prepare(reactContext);

        // getCurrentActivity can be null; without an activity or a FILE extra the path
        // falls back to TEST.xml on external storage.
        String path = reactContext.getCurrentActivity() == null ? null
                : reactContext.getCurrentActivity().getIntent().getStringExtra("FILE");

        if (path == null) {
            path = Environment
                    .getExternalStoragePublicDirectory("score-acc-data").getAbsolutePath()
                    + "/TEST.xml";
        }

        MusicXmlParser parser = new MusicXmlParser();
        ScoreRoot score = null;

        MusicFile musicFile = new MusicFile(path);

        // Non-xml paths are not parsed here, so a zip or other file goes straight to the asset
        // fallback.
        if (musicFile.getExtension().equals("xml")) {
            try {
                score = parser.parse(musicFile.getUri());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Also reached when the xml file failed to parse.
        if (score == null) {
            // Open Default XML
            try {
                score = parser.parse(reactContext.getResources().getAssets().open("xml/TEST.xml"));

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        this.accGameRealLinearLayout = (ACCGameRealLinearLayout) this.accRealGameRelativeLayout.findViewById(R.id.ll_game);
        // If both parses fail, setScorePartwise is not called.
        if(score != null){
            this.accGameRealLinearLayout.setScorePartwise(score);
        }


    }




    @Override
    public String getName() {
        return "RCTScoreGameView";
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


}
