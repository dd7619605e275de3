/*
 * Shows a two-page pager of game and practice views and loads a MusicXML score into the game
 * layout. The path comes from the "FILE" intent extra, else TEST.xml in the public
 * "score-acc-data" directory. Only an .xml extension is parsed, and any failure falls back to the
 * bundled xml/TEST.xml asset. onCreate sets the content view before loadScore runs because
 * loadScore looks up the game layout in it.
 */
package com.github.garterix.vivace.musicxml.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.ralleza.R;
import com.github.garterix.vivace.file.MusicFile;
import com.github.garterix.vivace.musicxml.adapter.ScorePagerAdapter;
import com.github.garterix.vivace.musicxml.canvas.MusicXmlParser;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;
import com.github.garterix.vivace.musicxml.view.ACCGameRealLinearLayout;
import com.github.garterix.vivace.musicxml.view.GameView;
import com.github.garterix.vivace.musicxml.view.PracticeView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ACCMusicGameActivity extends Activity{

	private ACCGameRealLinearLayout gameLayout;
    
    /**
     * When neither the file nor the asset parses, the layout is left without a score.
     */
    private void loadScore() {
        
        String scoreXml = getIntent().getStringExtra("FILE");
        if(scoreXml == null){
            scoreXml = Environment.getExternalStoragePublicDirectory("score-acc-data").getAbsolutePath() + "/TEST.xml";
        }
        MusicXmlParser parser = new MusicXmlParser();
        ScoreRoot scoreRoot = null;

        MusicFile mf = new MusicFile(scoreXml);
        // Any other extension skips parsing, leaving scoreRoot null so the asset fallback is used.
        if(mf.getExtension().equals("xml")){
            try {
                scoreRoot = parser.parse(mf.getUri());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if(scoreRoot==null)
            try{
                scoreRoot = parser.parse(this.getResources().getAssets().open("xml/TEST.xml"));
            }catch(IOException ex){
                ex.printStackTrace();
            }

        gameLayout = (ACCGameRealLinearLayout) this.findViewById(R.id.ll_game);
        if (scoreRoot != null) {
            gameLayout.setScorePartwise(scoreRoot);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.acc_game);
		ViewPager vpGame = (ViewPager) this.findViewById(R.id.ll_game_view_pager);
		
		PracticeView practiceView = new PracticeView(this);
		GameView gameView = new GameView(this);
		ImageView imagePlayingGameView  = new ImageView(this);
		imagePlayingGameView.setBackgroundColor(Color.YELLOW);
		
		// The game view is page 0 and the practice view page 1, so setCurrentItem(0) opens on the
		// game view.
		List<View> views = new ArrayList<View>();
		views.add(gameView);
		views.add(practiceView);
		ScorePagerAdapter sPAdapter = new ScorePagerAdapter(views);
		vpGame.setAdapter(sPAdapter);
		vpGame.setCurrentItem(0);
		
		// load score
		loadScore();
		
		
		
	}
	
	
}
