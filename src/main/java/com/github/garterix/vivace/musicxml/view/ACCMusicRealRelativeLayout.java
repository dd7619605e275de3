/*
 * Drives a score screen: it places a fixed set of child panels by hand, builds one shared layout
 * configuration from a parsed score, and passes the score and that configuration to the child
 * panels. setScore runs the flow. bindChildViews finds and cross-links the children once.
 * initMusicConfig loads preferences, picks the parts and tempo, and through applyDefaultSizes
 * computes sizes, builds the row renderer and rewrites note data. setupListeners then binds the
 * children. Width-dependent work waits for onLayout, which calls updateScoreViews to lay out rows
 * and measures, give each note an x offset and a 0 to 1 playback progress, and push the score to
 * the drawing panels. The score object is changed in place, including parts being merged and
 * removed.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralleza.R;
import com.ralleza.manager.ScoreDetailViewManager;
import com.github.garterix.vivace.musicxml.layout.ChordFingering;
import com.github.garterix.vivace.musicxml.layout.TabMeasure;
import com.github.garterix.vivace.musicxml.layout.TabStaffLayout;
import com.github.garterix.vivace.musicxml.layout.SystemLayout;
import com.github.garterix.vivace.musicxml.model.MidiSettings;
import com.github.garterix.vivace.musicxml.model.TrackSettings;
import com.github.garterix.vivace.musicxml.model.Notations;
import com.github.garterix.vivace.musicxml.model.Note;
import com.github.garterix.vivace.musicxml.model.Part;
import com.github.garterix.vivace.musicxml.model.PartInfo;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;
import com.github.garterix.vivace.musicxml.model.Tempo;
import com.github.garterix.vivace.musicxml.model.TabStaffInfo;
import com.github.garterix.vivace.musicxml.model.StringTuning;
import com.github.garterix.vivace.musicxml.model.ElementType;
import com.github.garterix.vivace.musicxml.model.TimeSignature;
import com.github.garterix.vivace.musicxml.model.AttributesParser;
import com.github.garterix.vivace.musicxml.model.FrameNote;
import com.github.garterix.vivace.musicxml.model.Harmony;
import com.github.garterix.vivace.musicxml.model.Measure;
import com.github.garterix.vivace.musicxml.util.PitchHelper;
import com.b.preferences.PreferenceStore;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RelativeLayout whose onLayout places each child by its class, not by layout rules. It receives
 * loop-mask touches through onLoopTouch and registers itself as the score panel's listener.
 */
public class ACCMusicRealRelativeLayout extends RelativeLayout  implements ACCLoopSelectMaskLinearLayout.OnLoopTouchListener, PlaybackControl.PlaybackListener {

    /**
     * Shared layout and notation state. It is rebuilt on every setScore, then filled with sizes,
     * tuning, the selected parts and the renderer, and handed to the child panels in
     * setupListeners and updateScoreViews.
     */
    private TabStaffLayout musicConfig;
    private ACCScoreLinearLayout score;
    private ACCLoopSelectMaskLinearLayout loopSelectMask;
    private ACCLoopSelectLinearLayout loopSelect;
    private ACCScoreMainLinearLayout scoreMain;
    private ACCProgressLinearLayout progress;
    private ACCMusicHeadRealLinearLayout musicHead;
    private ACCMusicFrameLinearLayout musicFrame;
    private ACCMusicNoteLinearLayout musicNote;
    private ACCFingerBoardLinearLayout fingerBoard;
    private ACCScoreBottomNormalOtherLinearLayout bottomNormalOther;
    private ACCScoreBottomNormalLinearLayout bottomNormal;
    private ACCScoreBottomTunSwitchLinearLayout bottomTunSwitch;
    private ACCScoreCurrentMarkLinearLayout currentMark;
    private ACCRealLoopSelectLinearLayout realLoopSelect;
    private ACCRealScoreTunnerLinearLayout realScoreTuner;
    private ACCRealScoreSettingLinearLayout realScoreSetting;
    private AVLoadingIndicatorView loadingIndicator;
    private ACCRealScoreSettingBankSelectLinearLayout bankSelect;
    private ACCMusicRealBackgroundLinearLayout realBackground;
    private ACCRealMusicTopLinearLayout realMusicTop;
    private ACCScoreBottomRecordLinearLayout bottomRecord;
    /**
     * The parsed score, null until setScore. Several steps change it in place: they fill in
     * attributes and divisions, add hammer-on and slide marks, and remove merged parts.
     */
    private ScoreRoot scorePartwise;
    /**
     * Set after the first updateScoreViews that finds a score. Later layouts then skip the row and
     * note layout unless refreshScore forces it.
     */
    private boolean configured;
    /**
     * Guards bindChildViews, so the view lookup and the one-time child wiring and initialize calls
     * happen once even if setScore is called again.
     */
    private boolean initialized;

    public ACCMusicRealRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stacks the enabled staff bands from top to bottom, starting at getDotX. Each band stores its
     * start in its own field and adds its height plus a gap to a running offset. Take scale 1 with
     * only tablature and barlines on and rests off. Tab starts at 0, and the offset becomes 0 + 80
     * + 80 = 160. Barlines start at 160, and the offset becomes 260. The margin top is then 260 +
     * 156 = 416.
     */
    private void layoutStaffOffsets(SystemLayout renderer) {
        float currentOffset = musicConfig.getDotX();
        if (musicConfig.isTablature()) {
            musicConfig.setNoteGap(currentOffset);
            currentOffset += musicConfig.getPageWidth() + musicConfig.getAccidentalX();
        }
        if (musicConfig.isPercussion()) {
            if (musicConfig.hasBeams()) {
                musicConfig.setChordX(currentOffset);
                currentOffset += musicConfig.getFretX() + musicConfig.getRestY();
            }
            musicConfig.setTupletX(currentOffset);
            currentOffset += musicConfig.getStringGap() + musicConfig.getClefX();
        }
        if (musicConfig.isShowRests()) {
            musicConfig.setLyricY(currentOffset);
            currentOffset += musicConfig.getRestsHeight() + musicConfig.getTimeSigX();
        }
        if (musicConfig.showStems()) {
            musicConfig.setDynamicX(currentOffset);
            currentOffset += musicConfig.getTabY() + musicConfig.getKeyX();
        }
        if (musicConfig.showBarlines()) {
            musicConfig.setArticulationX(currentOffset);
            currentOffset += musicConfig.getTabX();
        }
        
        // The bar start is the top of the first enabled band, checked in the order tablature,
        // percussion, rests; it is 0 when none is on.
        float startX = musicConfig.isTablature() ? musicConfig.getNoteGap() : 
                       (musicConfig.isPercussion() ? musicConfig.getTupletX() : 
                       (musicConfig.isShowRests() ? musicConfig.getLyricY() : 0f));
                       
        // The system start is the bottom of a band, checked in the reverse order: rests, then
        // percussion, then tablature. In the tablature-only example this gives 0 + 80 = 80.
        float startY = musicConfig.isShowRests() ? musicConfig.getLyricY() + musicConfig.getRestsHeight() : 
                       (musicConfig.isPercussion() ? musicConfig.getTupletX() + musicConfig.getStringGap() : 
                       (musicConfig.isTablature() ? musicConfig.getNoteGap() + musicConfig.getPageWidth() : 0f));

        musicConfig.setBarY(startX);
        musicConfig.setSystemY(startY);
        
        // This margin top serves as the height of one row in buildScoreLayout, layoutScoreRows and
        // layoutNoteRects.
        renderer.setMarginTop(currentOffset + musicConfig.getTieY());
    }

    /**
     * For one measure, gives each note that starts a new time step an x offset and a playback
     * progress, and stores the list on the drawable measure. Positions follow elapsed ticks over
     * the measure's expected tick total. That total comes from the fret offset and line count,
     * which layoutNoteRects sets from beats and beat type, and from the divisions. With the flag
     * false, voice 0 and 1 notes are stored with setTies. With it true, pickups and harmonies are
     * also handled and the list goes to setTabPositions.
     */
    private void assignNotePositions(Measure measureData, TabMeasure drawableMeasure, SystemLayout renderer, boolean processPercussion) {
        List<ChordFingering> fingerings = new ArrayList<>();
        
        float marginWidth = musicConfig.getMeasureWidth();
        // The usable cell is the measure width less a getMeasureWidth margin on each side, and
        // notes start after the left margin.
        float measureCellWidth = drawableMeasure.getBounds().width() - (marginWidth * 2);
        float startX = marginWidth + drawableMeasure.getBounds().left;

        // A measure that opens with a forward repeat shifts its notes right: at scale 1 the shift
        // is 1.76 * 33 / 2 = 29.04.
        if (measureData.getBarline() != null && measureData.getBarline().getRepeat() != null && "forward".equals(measureData.getBarline().getRepeat().getDirection())) {
            startX += (musicConfig.getBeatX() * 33) / 2;
        }

        int divisionsPerQuarter;
        // Divisions of 0, or no attributes, fall back to 4 per quarter. updateMeasureFlags
        // normally fills in divisions before calling here.
        if (measureData.getAttributes() != null && measureData.getAttributes().getDivisions() != 0) {
            divisionsPerQuarter = measureData.getAttributes().getDivisions();
        } else {
            divisionsPerQuarter = 4;
        }
        
        // This is the tick count used as the denominator for the measure, computed from
        // getFretOffset, divisions and getLineCount. For example, a value of 4 with 4 divisions
        // over a line count of 4 gives 4*4*4/4 = 16 ticks, so a note at 8 ticks sits halfway
        // across the cell.
        float totalTicksPerMeasure = drawableMeasure.getFretOffset() * divisionsPerQuarter * 4.0F / drawableMeasure.getLineCount();

        // Both passes skip chord members and grace notes, which share another note's time, and
        // they do not advance the tick count for them.
        if (!processPercussion) {
            int accumulatedTicks = 0;
            for (int i = 0; i < measureData.getNotes().size(); i++) {
                Note currentNote = measureData.getNotes().get(i);
                
                // Only voices 0 and 1 are placed in this pass. Higher voices get no entry and add
                // nothing to the tick total.
                if (!currentNote.isChord() && currentNote.getGrace() == null && currentNote.getVoice() < 2) {
                    ChordFingering chordFingering = new ChordFingering();
                    
                    // Progress covers the whole piece: the measure's start fraction plus its own
                    // fraction divided by the measure count. In 6/8 with 4 divisions the total is
                    // 6 * 4 * 4 / 8 = 12 ticks. A note after 6 ticks in measure index 2 of 4
                    // (start 0.5) gets 0.5 + 0.5 / 4 = 0.625 and sits halfway across the cell.
                    float tickRatio = accumulatedTicks / totalTicksPerMeasure;
                    chordFingering.setProgress(drawableMeasure.getStartProgress() + tickRatio / renderer.getMeasureCount());
                    chordFingering.setXOffset(startX + tickRatio * measureCellWidth);

                    chordFingering.setDuration(currentNote.getDuration());
                    fingerings.add(chordFingering);
                    accumulatedTicks += currentNote.getDuration();
                }
            }
            
            drawableMeasure.setTies(fingerings);
        } else {
            ChordFingering previousFingering = null;
            // Elapsed ticks per voice (voices 1 to 3)
            int[] voiceTicks = new int[3];
            for (int i = 0; i < measureData.getNotes().size(); i++) {
                Note currentNote = measureData.getNotes().get(i);
                // Voices 2 and 3 add no entry and do not advance time. They only mark the entry
                // just added before them as having other voices, so the list holds voice 0 and 1
                // notes in note order.
                if (!currentNote.isChord() && currentNote.getGrace() == null && currentNote.getVoice() < 4) {
                    ChordFingering chordFingering = new ChordFingering();
                    // voiceIndex is 0 to 2 for voices 1 to 3. A voice of 0 or below counts as
                    // voice 1, as in the pickup pass.
                    int voiceIndex = Math.max(currentNote.getVoice() - 1, 0);
                    if (currentNote.getVoice() > 1) {
                        if (previousFingering != null) {
                            previousFingering.setHasMultiVoice(true);
                        }
                        chordFingering.setVoice(currentNote.getVoice());
                    } else {
                        float tickRatio = voiceTicks[voiceIndex] / totalTicksPerMeasure;
                        chordFingering.setProgress(drawableMeasure.getStartProgress() + tickRatio / renderer.getMeasureCount());
                        chordFingering.setXOffset(startX + tickRatio * measureCellWidth);
                        chordFingering.setDuration(currentNote.getDuration());
                        // The note index points back into the measure's full note list, which
                        // includes chord and grace notes. The position index is the entry's place
                        // in the list.
                        chordFingering.setNoteIndex(i);
                        int lengthLevel = 0;
                        // With no written note type, a length level comes from whole quarters.
                        // With 4 divisions, duration 16 is 4 quarters and level 2, 8 gives level
                        // 1, and 6 truncates to 1 quarter and level 0. Notes with a type keep
                        // level 0.
                        if (currentNote.getType() == null) {
                            int quarters = currentNote.getDuration() / divisionsPerQuarter;
                            if (quarters > 2) {
                                lengthLevel = 2;
                            } else if (quarters == 2) {
                                lengthLevel = 1;
                            } else {
                                lengthLevel = 0;
                            }
                            chordFingering.setLengthLevel(lengthLevel);
                        }
                        chordFingering.setLengthLevel(lengthLevel);
                        chordFingering.setPositionIndex(fingerings.size());
                        fingerings.add(chordFingering);
                        // Only voiceTicks[0] ever grows, because notes above voice 1 take the
                        // other branch; the pickup test below reads that slot.
                        voiceTicks[voiceIndex] += currentNote.getDuration();
                        previousFingering = chordFingering;
                    }
                }
            }

            // An incomplete first measure is a pickup: spread its notes over the whole cell
            if (drawableMeasure.getMeasureIndex() == 0 && voiceTicks[0] < totalTicksPerMeasure) {
                // The pickup ratio is the missing ticks divided by getLineCount * divisions / 4.
                // In 4/4 with 4 divisions and a one-quarter pickup, the total is 16 and 4 are
                // filled, the divisor is 4 * 4 / 4 = 4, and the ratio is (16 - 4) / 4 = 3. The
                // attributes are read directly here because updateMeasureFlags has already created
                // them.
                measureData.setPickup(true);
                int fullMeasureTicks = drawableMeasure.getLineCount() * measureData.getAttributes().getDivisions() / 4;
                measureData.setPickupRatio((totalTicksPerMeasure - voiceTicks[0]) / fullMeasureTicks);
                // The pickup notes are spread again so that the filled ticks span the whole cell:
                // two 2-tick notes filling 4 ticks land at 0 and at half the cell. Progress values
                // keep the spacing computed above.
                float filledTicks = voiceTicks[0];
                int fingeringIndex = -1;
                float elapsedTicks = 0.0F;
                for (int i = 0; i < measureData.getNotes().size(); i++) {
                    Note currentNote = measureData.getNotes().get(i);
                    // This filter picks exactly the notes that got entries above, so
                    // fingeringIndex walks the list in step with them.
                    if (!currentNote.isChord() && currentNote.getGrace() == null && currentNote.getVoice() < 4 && currentNote.getVoice() <= 1) {
                        fingeringIndex++;
                        ChordFingering chordFingering = fingerings.get(fingeringIndex);
                        chordFingering.setXOffset(elapsedTicks / filledTicks * measureCellWidth + startX);
                        chordFingering.setDuration(currentNote.getDuration());
                        elapsedTicks += (float) currentNote.getDuration();
                    }
                }
            }

            // Tag every note with the index of the harmony it belongs to
            List<Harmony> harmonies = measureData.getHarmonies();
            // Each harmony covers the notes from its own note index up to the next harmony's
            // index, and the last one runs to the end of the measure. With harmonies at 0 and 3 in
            // a 5-note measure, notes 0 to 2 get 0 and notes 3 and 4 get 1. Notes before the first
            // harmony's index keep their old value.
            if (harmonies != null) {
                for (int i = 0; i < harmonies.size(); i++) {
                    int noteIndex = harmonies.get(i).getNoteIndex();
                    int endIndex = i + 1 == harmonies.size() ? measureData.getNotes().size() : harmonies.get(i + 1).getNoteIndex();
                    for (; noteIndex < endIndex; noteIndex++) {
                        measureData.getNotes().get(noteIndex).setHarmonyIndex(i);
                    }
                }
            }
            drawableMeasure.setTabPositions(fingerings);
        }
    }

    /**
     * Sets where measures begin inside a row. With string labels, tablature reserves getStringGap
     * / 7 per tuning step plus one more. At scale 1 with 6 steps that is 130 / 7 * 7 = 130, added
     * to 8 + 60 + 50 = 118, giving 248. Without tablature the start is 8 + 40 + 50 + 16 = 114,
     * since getPageY is then 40.
     */
    private void setStaffStartX(SystemLayout renderer) {
        if (musicConfig.isTablature()) {
            float labelOffset = musicConfig.hasStringLabels() ? musicConfig.getStringGap() / 7.0F * (musicConfig.getTuningSteps().length + 1) : 0.0F;
            float startX = musicConfig.getTitleY() + musicConfig.getPageY();
            renderer.setStartX(labelOffset + startX + musicConfig.getBarX());
        } else {
            float startX = musicConfig.getTitleY() + musicConfig.getPageY() + musicConfig.getBarX() + musicConfig.getOrnamentX();
            renderer.setStartX(startX);
        }
    }

    /**
     * Lays out the rows, which needs getMeasuredWidth, and then hands the score and config to the
     * drawing panels; onLayout and refreshScore call it. Without force it runs only until it first
     * succeeds. A null score makes it do nothing and leaves configured false.
     */
    private void updateScoreViews(boolean force) {
        if ((!configured || force) && scorePartwise != null) {
            musicConfig.setScore(scorePartwise);
            layoutScoreRows();
            musicHead.setScore(scorePartwise, musicConfig);
            musicFrame.setScore(scorePartwise, musicConfig);
            musicNote.setScore(scorePartwise, musicConfig);
            currentMark.bindMusic(scorePartwise, musicConfig);
            realLoopSelect.attachScore(scorePartwise, musicConfig);
            realMusicTop.setMusicConfig(musicConfig);
            configured = true;
        }
    }

    /**
     * Walks one part's measures to mark ending brackets, carry divisions forward and place the
     * notes. With true it uses the default part and the tab-position pass and applies key
     * signatures; with false it uses the current part and the setTies pass. Renderer measures are
     * indexed by the part's measure number, so the renderer must hold at least that many.
     */
    private void updateMeasureFlags(boolean showNumbersOnly) {
        Part targetPart = showNumbersOnly ? musicConfig.getDefaultPart() : musicConfig.getCurrentPart();
        if (targetPart == null) {
            return;
        }

        SystemLayout renderer = musicConfig.getRenderer();
        int measureCount = targetPart.getMeasures().size();
        // Holds the most recent divisions, starting at 4. If measure 0 declares 8 and measure 1
        // declares none, measure 1 gets 8.
        int lastAttributeTime = 4;
        boolean isInsideRepeat = false;

        for (int i = 0; i < measureCount; i++) {
            TabMeasure drawableMeasure = musicConfig.getRenderer().getMeasures().get(i);
            Measure measureData = targetPart.getMeasures().get(i);

            // Handle barline endings
            if (measureData.getBarline() != null && measureData.getBarline().getEnding() != null) {
                // A start ending opens a span and any other ending type closes it; both mark their
                // own measure as tied. Measures with no ending inside an open span are tied too
                // and lose their label.
                if ("start".equals(measureData.getBarline().getEnding().getType())) {
                    isInsideRepeat = true;
                    drawableMeasure.setTied(true);
                } else {
                    drawableMeasure.setTied(true);
                    isInsideRepeat = false;
                }
            } else if (isInsideRepeat) {
                drawableMeasure.setTied(isInsideRepeat);
                drawableMeasure.setLabel(null);
            }

            // Carry the divisions forward from the previous measure
            if (measureData.getAttributes() == null) {
                // Attributes are created where absent so that this loop and assignNotePositions
                // can read and write divisions without null checks.
                measureData.setAttributes(new AttributesParser());
            }
            if (measureData.getAttributes().getDivisions() == 0) {
                measureData.getAttributes().setDivisions(lastAttributeTime);
            } else {
                lastAttributeTime = measureData.getAttributes().getDivisions();
            }

            assignNotePositions(measureData, drawableMeasure, renderer, showNumbersOnly);

            // Key changes are applied only in the default-part pass, and they are indexed by
            // measure number.
            if (showNumbersOnly) {
                if (measureData.getAttributes().getKeySignature() != null) {
                    musicConfig.applyKeySignature(i);
                }
            }
        }
    }

    /**
     * Starts from a new config on every call, so earlier sizes, parts and renderer are dropped.
     * Typeface, paint and colors are set first. The notation settings are loaded from stored
     * preferences before anything reads the score type, size or track choice.
     */
    private void initMusicConfig() {
        musicConfig = new TabStaffLayout();
        musicConfig.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/guitarpro-android.ttf"));
        musicConfig.setPaint(new Paint());
        musicConfig.setNoteColor(Color.BLACK);
        musicConfig.setLineColor(Color.BLACK);
        TrackSettings notationEngine = new TrackSettings();
        notationEngine.setPreferences(new PreferenceStore(getContext()));
        notationEngine.load();
        musicConfig.setNotationEngine(notationEngine);
        // Order matters here. applyDefaultSizes needs the default part chosen by selectTabPart,
        // and it builds the renderer that updateTotalHeight reads. Without a score only the base
        // settings are made.
        if (scorePartwise != null) {
            applyInitialTempo();
            selectTabPart();
            selectStandardPart();
            applyDefaultSizes();
            updateTotalHeight();
        }
    }

    /**
     * Copies the renderer's height, rows times row height plus the header, to the score panel; the
     * renderer must already exist.
     */
    private void updateTotalHeight() {
        score.setTotalHeight(musicConfig.getRenderer().getTotalHeight());
    }

    private void applyScoreToConfig() {
        musicConfig.setScore(scorePartwise);
        musicConfig.getRenderer().setPrepared(false);
    }

    /**
     * Reads the starting tempo from part 0's first measure, then from that measure's direction,
     * and falls back to 120 bpm. The playback tempo starts equal to it.
     */
    private void applyInitialTempo() {
        Measure firstMeasure = scorePartwise.getParts().get(0).getMeasures().get(0);
        Tempo tempo = firstMeasure.getTempo();
        if (tempo == null && firstMeasure.getDirection() != null) {
            tempo = firstMeasure.getDirection().getTempo();
        }
        int bpm = tempo != null ? tempo.getBpm() : 120;
        musicConfig.setTempo(bpm);
        musicConfig.setPlaybackTempo(musicConfig.getTempo());
    }

    /**
     * Picks the default part. When the shared track settings are on, it takes the first part whose
     * instrument's track is the selected one in the mixer and is not muted. Otherwise it takes the first part that opens with a TAB
     * clef, or part 0 if none does.
     */
    private void selectTabPart() {
        // Becomes true only when the chosen part's first measure has a key signature with nonzero
        // fifths.
        boolean hasKeyFifths = false;
        TrackSettings notationEngine = musicConfig.getNotationEngine();
        // First part whose instrument program is supported, if matching is enabled
        int partIndex = -1;
        if (notationEngine.isEnabled()) {
            for (int i = 0; i < scorePartwise.getPartList().getScoreParts().size(); i++) {
                PartInfo partInfo = scorePartwise.getPartList().getScoreParts().get(i);
                int program;
                // A single MIDI instrument with a program gives program - 1, so 25 becomes 24.
                // With no program it gives the first score instrument's sound index, or 0 when
                // there are none. Zero or several MIDI instruments give 128.
                if (partInfo.getMidiInstruments() != null && partInfo.getMidiInstruments().size() == 1) {
                    MidiSettings midiSettings = partInfo.getMidiInstruments().get(0);
                    if (midiSettings.getProgram() == null) {
                        if (partInfo.getScoreInstruments() != null) {
                            program = partInfo.getScoreInstruments().get(0).getSoundIndex();
                        } else {
                            program = 0;
                        }
                    } else {
                        program = midiSettings.getProgram().intValue() - 1;
                    }
                } else {
                    program = 128;
                }
                if (notationEngine.isTrackCurrent(program) && !notationEngine.isTrackMuted(program)) {
                    partIndex = i;
                    break;
                }
            }
        }
        // Otherwise the first part written with a TAB clef
        int tabPartIndex = partIndex;
        // Runs only when the track search is off or found nothing. It checks the first measure of
        // each part in order and stops at the first TAB clef.
        if (partIndex < 0) {
            for (int i = 0; i < scorePartwise.getParts().size(); i++) {
                Measure firstMeasure = scorePartwise.getParts().get(i).getMeasures().get(0);
                if (firstMeasure.getAttributes() != null && firstMeasure.getAttributes().getClef() != null
                        && "TAB".equals(firstMeasure.getAttributes().getClef().getSign())) {
                    tabPartIndex = i;
                    break;
                }
            }
        }
        // Without any match, part 0 becomes the default. Part-list entries and parts are matched
        // by index, so both lists must be in the same order.
        int selectedIndex = tabPartIndex < 0 ? 0 : tabPartIndex;
        musicConfig.setDefaultPart(scorePartwise.getParts().get(selectedIndex));
        // When the part has measures, its first measure must have attributes here.
        if (musicConfig.getDefaultPart().getMeasures() != null && musicConfig.getDefaultPart().getMeasures().size() > 0) {
            Measure firstMeasure = musicConfig.getDefaultPart().getMeasures().get(0);
            if (firstMeasure.getAttributes().getKeySignature() != null && firstMeasure.getAttributes().getKeySignature().getFifths() != 0) {
                hasKeyFifths = true;
            }
        }
        musicConfig.setHasKeyFifths(hasKeyFifths);
    }

    /**
     * Builds the six-string tuning of the default part. Standard tuning is E2 A2 D3 G3 B3 E4 and
     * is stored as a reference. A staff tuning writes line n into slot n - 1, so lines must be 1
     * to 6 and strings left unlisted stay 0. Without one, the tuning is the standard array itself.
     */
    private void setupTuning() {
        int[] tuning = new int[6];
        int[] standardTuning = {PitchHelper.midiNumber("E", 2, 0),
                PitchHelper.midiNumber("A", 2, 0), PitchHelper.midiNumber("D", 3, 0),
                PitchHelper.midiNumber("G", 3, 0), PitchHelper.midiNumber("B", 3, 0),
                PitchHelper.midiNumber("E", 4, 0)};
        musicConfig.setStandardTuning(standardTuning);
        Measure firstMeasure = musicConfig.getDefaultPart().getMeasures().get(0);
        if (firstMeasure.getAttributes().getStaffDetails() != null && firstMeasure.getAttributes().getStaffDetails().getStaffTunings() != null) {
            for (StringTuning stringTuning : firstMeasure.getAttributes().getStaffDetails().getStaffTunings()) {
                tuning[stringTuning.getLine() - 1] = PitchHelper.midiNumber(stringTuning.getStep(), stringTuning.getOctave(), 0);
            }
        } else {
            tuning = standardTuning;
        }
        musicConfig.setTuning(tuning);
    }

    /**
     * Prepares the default part after the renderer exists, changing the score in place. It fills
     * in time signatures, sets the tuning, turns hammer-on and slide articulations into start and
     * stop marks, and pitches notes given only a string and a negative fret. It then merges
     * companion parts.
     */
    private void applyTiesAndDurations() {
        // Copy time signatures from the first part when the tab part has none
        if (musicConfig.getDefaultPart() != null && musicConfig.getDefaultPart().getMeasures().get(0).getAttributes().getTime() == null
                && scorePartwise.getParts().get(0).getMeasures().get(0).getAttributes().getTime() != null) {
            // Time signatures are copied from part 0 into the same measure numbers of the default
            // part. That part therefore needs at least as many measures, each with attributes.
            for (int i = 0; i < scorePartwise.getParts().get(0).getMeasures().size(); i++) {
                Measure measure = scorePartwise.getParts().get(0).getMeasures().get(i);
                TimeSignature time;
                if (measure.getAttributes() == null) {
                    time = null;
                } else {
                    time = measure.getAttributes().getTime();
                }
                if (time != null) {
                    musicConfig.getDefaultPart().getMeasures().get(i).getAttributes().setTime(time);
                }
            }
        }
        // Capo defaults to 0 when there are no staff details or no capo value. It is added to
        // every pitch computed below.
        Integer capo = 0;
        TabStaffInfo staffDetails = musicConfig.getDefaultPart().getMeasures().get(0).getAttributes().getStaffDetails();
        if (staffDetails != null) {
            Integer staffCapo = staffDetails.getCapo();
            capo = staffCapo == null ? Integer.valueOf(0) : staffCapo;
        }
        setupTuning();
        // Only notes with technical data are changed. Without harmonies in the measure, negative
        // frets are left as they are.
        for (Measure measure : musicConfig.getDefaultPart().getMeasures()) {
            boolean hasHarmonies = measure.getHarmonies() != null;
            int size = measure.getNotes().size();
            for (int i = 0; i < size; i++) {
                Note note = measure.getNotes().get(i);
                if (note.getNotations() != null && note.getNotations().getTechnical() != null) {
                    if (note.getNotations().getArticulations() != null) {
                        // A hammer-on pairs this note with the next non-chord note in the same
                        // voice. If both are on one string and the fret rises, this note starts
                        // and that note stops. Otherwise that next note starts and the following
                        // same-voice note, if any, stops. At index 0 the note is its own partner,
                        // so it is marked start and the next same-voice note is marked stop.
                        if (note.getNotations().getArticulations().isHammerOn()) {
                            int nextIndex;
                            Note nextNote;
                            if (i != 0) {
                                nextIndex = 0;
                                nextNote = null;
                                for (int j = i + 1; j < measure.getNotes().size(); j++) {
                                    Note candidate = measure.getNotes().get(j);
                                    if (!candidate.isChord() && candidate.getVoice() == note.getVoice()) {
                                        nextIndex = j;
                                        nextNote = candidate;
                                        break;
                                    }
                                }
                            } else {
                                nextIndex = 0;
                                nextNote = note;
                            }
                            if (nextNote != null && note.getNotations().getTechnical() != null && nextNote.getNotations() != null
                                    && nextNote.getNotations().getTechnical() != null
                                    && note.getNotations().getTechnical().getString() == nextNote.getNotations().getTechnical().getString()
                                    && note.getNotations().getTechnical().getFret() < nextNote.getNotations().getTechnical().getFret()) {
                                ElementType start = new ElementType();
                                start.setType("start");
                                note.getNotations().getTechnical().setHammerOn(start);
                                ElementType stop = new ElementType();
                                stop.setType("stop");
                                nextNote.getNotations().getTechnical().setHammerOn(stop);
                            } else if (nextNote != null && nextNote.getNotations() != null && nextNote.getNotations().getTechnical() != null) {
                                ElementType start = new ElementType();
                                start.setType("start");
                                nextNote.getNotations().getTechnical().setHammerOn(start);
                                Note followNote = null;
                                for (int j = nextIndex + 1; j < measure.getNotes().size(); j++) {
                                    Note candidate = measure.getNotes().get(j);
                                    if (!candidate.isChord() && candidate.getVoice() == note.getVoice()) {
                                        followNote = candidate;
                                        break;
                                    }
                                }
                                if (followNote != null && followNote.getNotations() != null && followNote.getNotations().getTechnical() != null) {
                                    ElementType stop = new ElementType();
                                    stop.setType("stop");
                                    followNote.getNotations().getTechnical().setHammerOn(stop);
                                }
                            }
                        }
                        // A slide always starts on this note and stops on the next non-chord note
                        // in the same voice. That note is given a new Notations object first if it
                        // has none.
                        if (note.getNotations().getArticulations().isSlide()) {
                            ElementType start = new ElementType();
                            start.setType("start");
                            note.getNotations().getTechnical().setSlide(start);
                            Note nextNote = null;
                            for (int j = i + 1; j < measure.getNotes().size(); j++) {
                                Note candidate = measure.getNotes().get(j);
                                if (!candidate.isChord() && candidate.getVoice() == note.getVoice()) {
                                    nextNote = candidate;
                                    break;
                                }
                            }
                            if (nextNote != null) {
                                ElementType stop = new ElementType();
                                stop.setType("stop");
                                if (nextNote.getNotations() == null) {
                                    nextNote.setNotations(new Notations());
                                }
                                nextNote.getNotations().getTechnical().setSlide(stop);
                            }
                        }
                    }
                    // A negative fret takes its fret from the chord frame of the current harmony
                    if (!note.isChord() && note.getNotations().getTechnical().getFret() < 0 && hasHarmonies) {
                        // The fret comes from the latest harmony placed at or before this note.
                        // Only that one harmony's frame is searched, and if no frame note matches
                        // the string, the fret stays negative.
                        note.setFromTab(true);
                        for (int h = measure.getHarmonies().size() - 1; h >= 0; h--) {
                            Harmony harmony = measure.getHarmonies().get(h);
                            if (harmony.getNoteIndex() > i) {
                                continue;
                            }
                            if (harmony.getFrame() != null) {
                                for (FrameNote frameNote : harmony.getFrame().getFrameNotes()) {
                                    if (frameNote.getString() == note.getNotations().getTechnical().getString()) {
                                        note.getNotations().getTechnical().setFret(frameNote.getFret());
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        // Start and end strings record the span of the chord this note begins,
                        // which assumes another note follows in the measure. If the next note's
                        // string is not higher, the span ends at the note before the next
                        // non-chord or typed note, or at the measure's last note. For example, if
                        // the very next note is not a chord note, the end string is this note's
                        // own string.
                        int string = note.getNotations().getTechnical().getString();
                        note.setStartString(string);
                        Note followingNote = measure.getNotes().get(i + 1);
                        if (followingNote.getNotations().getTechnical().getString() <= string) {
                            for (int j = i + 1; j < measure.getNotes().size(); j++) {
                                Note candidate = measure.getNotes().get(j);
                                if (!candidate.isChord() || candidate.getType() != null) {
                                    List<Note> notes = measure.getNotes();
                                    j--;
                                    note.setEndString(notes.get(j).getNotations().getTechnical().getString());
                                    break;
                                }
                                if (j == measure.getNotes().size() - 1) {
                                    note.setEndString(candidate.getNotations().getTechnical().getString());
                                }
                            }
                        } else {
                            note.setEndString(followingNote.getNotations().getTechnical().getString());
                        }
                        int noteString = note.getNotations().getTechnical().getString();
                        // String n reads tuning step 6 - n, so string 6 uses step 0 and string 1
                        // uses step 5. For example, string 6 at fret 3 with capo 2 gives step 0 +
                        // 3 + 2. The fifths of the first measure's key, or 0 without a key, are
                        // passed along.
                        int midiNumber = musicConfig.getTuningSteps()[6 - noteString] + note.getNotations().getTechnical().getFret();
                        PitchHelper.applyPitch(note, capo.intValue() + midiNumber,
                                musicConfig.getDefaultPart().getMeasures().get(0).getAttributes().getKeySignature() == null ? 0
                                        : musicConfig.getDefaultPart().getMeasures().get(0).getAttributes().getKeySignature().getFifths());
                        note.setPitchAssigned(true);
                        // The chord notes that follow are marked as pitched and skipped. i stops
                        // on the last of them, so the outer increment lands on the next non-chord
                        // note.
                        i++;
                        for (; i < size; i++) {
                            Note chordNote = measure.getNotes().get(i);
                            if (!chordNote.isChord()) {
                                i--;
                                break;
                            }
                            chordNote.setPitchAssigned(true);
                        }
                    }
                }
            }
        }
        // Parts whose name ends with "##" are merged into the part whose name they contain
        List<Part> mergedParts = null;
        List<PartInfo> mergedInfos = null;
        for (int i = 0; i < musicConfig.getScore().getPartList().getScoreParts().size(); i++) {
            PartInfo partInfo = musicConfig.getScore().getPartList().getScoreParts().get(i);
            // A part whose name ends in ## and contains the name of a part without ##, such as
            // "Lead##" and "Lead", becomes that part's companion. It is then removed from both
            // lists, and only the first matching part is used. Removal waits until the scan ends,
            // because the indices shared by the part list and the parts must stay valid.
            if (partInfo.getName().endsWith("##")) {
                for (int j = 0; j < musicConfig.getScore().getPartList().getScoreParts().size(); j++) {
                    PartInfo otherInfo = musicConfig.getScore().getPartList().getScoreParts().get(j);
                    if (j != i && !otherInfo.getName().endsWith("##") && partInfo.getName().contains(otherInfo.getName())) {
                        if (mergedInfos == null) {
                            mergedInfos = new ArrayList<>();
                            mergedParts = new ArrayList<>();
                        }
                        Part mergedPart = musicConfig.getScore().getParts().get(i);
                        musicConfig.getScore().getParts().get(j).setCompanion(mergedPart);
                        mergedParts.add(mergedPart);
                        mergedInfos.add(partInfo);
                        break;
                    }
                }
            }
        }
        if (mergedInfos != null) {
            musicConfig.getScore().getPartList().getScoreParts().removeAll(mergedInfos);
            musicConfig.getScore().getParts().removeAll(mergedParts);
        }
    }

    /**
     * Sets the current part to the first part, in order, whose first measure has a G clef, and
     * does so on that measure. If no part has one, this method leaves the current part unset.
     */
    private void selectStandardPart() {
        for (Part part : scorePartwise.getParts()) {
            Measure firstMeasure = part.getMeasures().get(0);
            if (firstMeasure.getAttributes() != null && firstMeasure.getAttributes().getClef() != null
                    && "G".equals(firstMeasure.getAttributes().getClef().getSign())) {
                for (Measure measure : part.getMeasures()) {
                    for (Note note : measure.getNotes()) {
                        if (note.isChord()) {
                        }
                    }
                    if (measure.getAttributes() != null && measure.getAttributes().getClef() != null
                            && "G".equals(measure.getAttributes().getClef().getSign())) {
                        musicConfig.setCurrentPart(part);
                        break;
                    }
                }
            }
            if (musicConfig.getCurrentPart() != null) {
                break;
            }
        }
    }

    /**
     * Builds a single-staff renderer from the first part's opening time signature, which must
     * exist. The row count is the measure count divided by getMeasuresPerRow, rounded up. For example,
     * 10 measures at 4 per row gives 3 rows.
     */
    private void buildScoreLayout() {
        // Needs a default part with measures and a time signature in part 0's first measure. The
        // beat-unit value is beats times beat type, so 3/4 gives 12.
        if (musicConfig.getDefaultPart() != null && musicConfig.getDefaultPart().getMeasures() != null) {
            SystemLayout renderer = new SystemLayout();
            TimeSignature time = scorePartwise.getParts().get(0).getMeasures().get(0).getAttributes().getTime();
            renderer.setBeatUnits(time.getBeats() * time.getBeatType());
            renderer.setBeats(time.getBeats());
            renderer.setBeatType(time.getBeatType());
            // With one measure per row, the row count equals the measure count. For example, 10
            // measures with a 416 row height and a 280 header give 10 * 416 + 280 = 4440.
            renderer.setMeasuresPerRow(1);
            // layoutStaffOffsets sets the margin top used as the row height, so it must run before
            // the height is computed.
            layoutStaffOffsets(renderer);
            prepareLayout();
            setStaffStartX(renderer);
            renderer.setMeasureCount(musicConfig.getDefaultPart().getMeasures().size());
            int rowCount = (int) Math.ceil(musicConfig.getDefaultPart().getMeasures().size() * 1.0F / renderer.getMeasuresPerRow());
            renderer.setRowCount(rowCount);
            renderer.setTotalHeight(rowCount * renderer.getMarginTop() + musicConfig.getHeaderHeight());
            musicConfig.setRenderer(renderer);
            applyScoreToConfig();
            markStandardNotation();
        }
    }

    private void markStandardNotation() {
        if (!"TAB".equals(musicConfig.getDefaultPart().getMeasures().get(0).getAttributes().getClef().getSign())) {
            musicConfig.getDefaultPart().setStandardNotation(true);
        }
    }

    private void prepareLayout() {}

    /**
     * Needs a measured width. The cell width is the view width minus the line spacing and the side
     * inset, divided by getMeasuresPerRow. Rows are stacked getMarginTop apart below the header.
     */
    private void layoutScoreRows() {
        // Reads the measured width, so sizes are only usable after measuring. A width of 1080 with
        // a start of 248 and an inset of 8 gives one measure per row a cell of 1080 - 248 - 8 =
        // 824.
        musicConfig.setViewWidth(getMeasuredWidth());
        SystemLayout renderer = musicConfig.getRenderer();
        if (renderer != null) {
            renderer.setCellWidth((musicConfig.getViewWidth() - renderer.getStartX() - musicConfig.getTitleY()) / renderer.getMeasuresPerRow());
            RectF bounds = new RectF();
            // The overall bounds keep the getTitleY inset on both sides and start below the
            // header. Each row is a full-width band getMarginTop high.
            bounds.left = musicConfig.getTitleY();
            bounds.top = musicConfig.getHeaderHeight();
            bounds.right = musicConfig.getViewWidth() - musicConfig.getTitleY();
            bounds.bottom = bounds.top + renderer.getRowCount() * renderer.getMarginTop();
            renderer.setBounds(bounds);
            List<RectF> rowBounds = new ArrayList<>();
            for (int i = 0; i < renderer.getRowCount(); i++) {
                RectF row = new RectF();
                row.left = bounds.left;
                row.top = bounds.top + i * renderer.getMarginTop();
                row.right = bounds.right;
                row.bottom = row.top + renderer.getMarginTop();
                rowBounds.add(row);
            }
            renderer.setRowBounds(rowBounds);
            // Measures must exist before updateMeasureFlags indexes them. The default-part pass
            // runs first, then the current-part pass, and both write into the same renderer
            // measures.
            layoutNoteRects();
            updateMeasureFlags(true);
            updateMeasureFlags(false);
        }
    }

    /**
     * Builds one TabMeasure per measure, placed into columns of getMeasuresPerRow per row. left and
     * right store each measure's fraction of the whole piece. For example, with 4 measures,
     * measure 1 spans 0.25 to 0.5.
     */
    private void layoutNoteRects() {
        List<TabMeasure> measures = new ArrayList<>();
        SystemLayout renderer = musicConfig.getRenderer();
        RectF initialBounds = renderer.getBounds();
        
        // The default part drives the measure grid, with the current part as fallback.
        // applyRepeats runs on it before its measure count is read.
        Part part = musicConfig.getDefaultPart() != null ? musicConfig.getDefaultPart() : musicConfig.getCurrentPart();
        musicConfig.applyRepeats(0, part);
        
        int measureCount = part.getMeasures().size();
        // The time signature carries from measure to measure and starts at 4/4 until a measure
        // declares one. Measures that declare one are flagged as numbered.
        int beats = 4;
        int beatType = 4;

        for (int i = 0; i < measureCount; i++) {
            TabMeasure tabMeasure = new TabMeasure();
            RectF measureBounds = new RectF();
            
            // Column offset is i % getMeasuresPerRow. For example, with 4 per row, measure 5 goes in
            // column 1 of row 2.
            measureBounds.left = renderer.getStartX() + renderer.getCellWidth() * (i % renderer.getMeasuresPerRow());
            measureBounds.right = measureBounds.left + renderer.getCellWidth();
            
            // Row number counting from 1. With one measure per row, measure i sits i row heights
            // below the top of the bounds.
            int systemSpan = (int) Math.ceil((i + 1.0f) / renderer.getMeasuresPerRow());
            measureBounds.top = (systemSpan - 1) * renderer.getMarginTop() + initialBounds.top;
            measureBounds.bottom = measureBounds.top + renderer.getMarginTop();
            
            tabMeasure.setBounds(measureBounds);

            // Update Time Signature if present in measure data
            if (part.getMeasures().get(i).getAttributes() != null && part.getMeasures().get(i).getAttributes().getTime() != null) {
                beats = part.getMeasures().get(i).getAttributes().getTime().getBeats();
                beatType = part.getMeasures().get(i).getAttributes().getTime().getBeatType();
                tabMeasure.setNumbered(true);
            }

            tabMeasure.setMeasureIndex(i);
            tabMeasure.setFretOffset(beats);
            tabMeasure.setLineCount(beatType);
            // Each measure owns an equal share of the piece. The last end is set to exactly 1,
            // which keeps it at the end whatever the float rounding.
            tabMeasure.setStartProgress(i * 1f / measureCount);
            tabMeasure.setEndProgress((i + 1 < measureCount) ? ((i + 1) * 1f / measureCount) : 1f);
            tabMeasure.setStaffRef(i);
            measures.add(tabMeasure);
        }
        renderer.setMeasures(measures);
    }

    /**
     * Wires the touch and score listeners and binds the score and config to the other panels.
     * scoreMain gets them only when a score is present; the other panels are bound even with a
     * null score. It needs the views and config made by bindChildViews and initMusicConfig.
     */
    private void setupListeners() {
        loopSelectMask.setOnTouchEventListener(this);
        scoreMain.setiScoreListener(this);
        loopSelect.setiScore(scoreMain);
        if(scorePartwise != null){
            scoreMain.setScore(scorePartwise, musicConfig);
        }
        realScoreSetting.setAccMusicRealBackgroundLinearLayout(realBackground);
        realScoreSetting.setAccMusicRealRelativeLayout(this);
        realScoreSetting.bind(scorePartwise, musicConfig);
        realBackground.bindScore(scorePartwise, musicConfig);
        fingerBoard.bindConfig(scorePartwise, musicConfig);
        bottomNormalOther.bindConfig(scorePartwise, musicConfig);
        bottomTunSwitch.bindConfig(scorePartwise, musicConfig);
        if(scorePartwise != null){
        }
        bottomNormal.getAccScoreBottomNormalMetronomeLinearLayout().setMusicConfig(musicConfig);
    }

    public void showLoading(){
        if(loadingIndicator != null){
            loadingIndicator.show();
        }
    }

    /**
     * Entry point, called once the views are inflated, since children are looked up by id. Every
     * call builds a new config, but the child lookup happens only on the first call.
     */
    public void setScore(ScoreRoot score){
        this.scorePartwise = score;
        bindChildViews();
        initMusicConfig();
        setupListeners();
    }

    /**
     * true selects toolbar mode 2 and false selects mode 0.
     */
    public void setTopToolbarMode(boolean readOnly) {
        realMusicTop.setMode(readOnly ? 2 : 0, false);
    }

    @Override
    public boolean onLoopTouch(MotionEvent ev) {
        // Touches on the loop mask go to the loop selector, and its result is returned.
        return loopSelect.onHandleTouch(ev);
    }

    public void hideLoading(){
        if(loadingIndicator != null){
            loadingIndicator.hide();
        }
    }

    /**
     * Chooses the staff bands from scoreType unless a custom tuning is set. It scales every size by
     * scoreSize: 0 gives 0.8, 2 gives 1.2, and anything else gives 1. With a score present, it then
     * rebuilds the layout.
     */
    public void applyDefaultSizes() {
        // A custom tuning keeps the current tablature and percussion flags, and score types other
        // than 0, 1 or 2 leave them unchanged too.
        if (!musicConfig.isHasCustomTuning()) {
            int mode = musicConfig.getNotationEngine().getScoreType();
            if (0 == mode) {
                musicConfig.setPercussion(false);
                musicConfig.setTablature(true);
            } else if (1 == musicConfig.getNotationEngine().getScoreType()) {
                musicConfig.setPercussion(true);
                musicConfig.setTablature(false);
            } else if (2 == musicConfig.getNotationEngine().getScoreType()) {
                musicConfig.setPercussion(true);
                musicConfig.setTablature(true);
            }
        }

        // Stems follow the numbered-notation setting, which decides whether layoutStaffOffsets
        // adds that band.
        if (musicConfig.getNotationEngine().isShowNumberedNotation()) {
            musicConfig.setShowStems(true);
        } else {
            musicConfig.setShowStems(false);
        }
        
        // Beams and barlines are always on, so layoutStaffOffsets always adds the barline band
        // and, with percussion, the beam band.
        musicConfig.setHasBeams(true);
        musicConfig.setShowBarlines(true);

        // Score size logic (Small, Medium, Large)
        float ratio = 1f;
        switch (musicConfig.getNotationEngine().getScoreSize()) {
            case 0: ratio = 0.8f; break;
            case 2: ratio = 1.2f; break;
        }

        // Every size is a base value times the ratio; at 1.2 the header becomes 336 and getTieY
        // becomes 187.2.
        musicConfig.setTitleTextSize(48 * ratio);
        musicConfig.setCreatorTextSize(24 * ratio);
        musicConfig.setTitleY(8 * ratio);
        musicConfig.setTitleX(24 * ratio);
        musicConfig.setSubtitleX(64 * ratio);
        musicConfig.setSubtitleY(160 * ratio);
        musicConfig.setFontSize(20 * ratio);
        musicConfig.setRestsHeight(70 * ratio);
        musicConfig.setHeaderHeight(280 * ratio);
        musicConfig.setPageY(musicConfig.isTablature() ? 60 * ratio : 40 * ratio);
        musicConfig.setPageWidth(80 * ratio);
        musicConfig.setBarX(50 * ratio);
        musicConfig.setBeatX(1.76f * ratio);
        musicConfig.setScale(22 * ratio);
        musicConfig.setNoteHeight(22 * ratio);
        musicConfig.setLineWidth(80 * ratio);
        musicConfig.setMeasureWidth(16 * ratio);
        musicConfig.setRowHeight(-16 * ratio);
        musicConfig.setGapX(20 * ratio);
        musicConfig.setTopMargin(18 * ratio);
        musicConfig.setBottomMargin(95 * ratio);
        musicConfig.setOrnamentX(16 * ratio);
        musicConfig.setOrnamentY(40 * ratio);
        musicConfig.setSlurOffset(16 * ratio);
        musicConfig.setLeftMargin(25 * ratio);
        musicConfig.setRightMargin(14 * ratio);
        musicConfig.setPadding(1.76f * ratio);
        musicConfig.setDotX(0 * ratio);
        musicConfig.setTieY(156 * ratio);
        musicConfig.setLineH(20 * ratio);
        musicConfig.setLineH(20 * ratio);
        // getStaffY is four getLineH, which is 80 at scale 1.
        musicConfig.setStaffY(musicConfig.getLineH() * 4);
        musicConfig.setAccidentalX(80 * ratio);
        musicConfig.setTabX(100 * ratio);
        musicConfig.setFretX(40 * ratio);
        musicConfig.setNoteX(26 * ratio);
        // getStringGap is five getNoteX (130 at scale 1), and getStemX below is four getBeamY
        // (80).
        musicConfig.setStringGap(musicConfig.getNoteX() * 5);
        musicConfig.setClefX(40 * ratio);
        musicConfig.setBeamY(20 * ratio);
        musicConfig.setStemX(musicConfig.getBeamY() * 4);
        musicConfig.setTimeSigX(80 * ratio);
        musicConfig.setTabY(234 * ratio);
        musicConfig.setKeyX(0 * ratio);
        musicConfig.setEndPadding(ratio * 0);
        
        // With a score, the renderer is rebuilt from these sizes and the notes are processed. This
        // needs the flags set above and a default part already chosen.
        if (scorePartwise != null) {
            buildScoreLayout();
            applyTiesAndDurations();
        }
    }

    /**
     * Applies changed settings. It recomputes the height, asks the score panel and its parent to
     * lay out again, rebuilds the views when a width is known, and redraws the panels with
     * postInvalidate, which works from any thread.
     */
    public void refreshScore() {
        if (scorePartwise != null) {
            updateTotalHeight();
            score.requestLayout();
            score.getParent().requestLayout();
            // Before the first measure the next onLayout configures the views; with width 0 the
            // header's title fitting never ends.
            if (getMeasuredWidth() > 0) {
                updateScoreViews(true);
            }
            musicHead.postInvalidate();
            musicFrame.postInvalidate();
            musicNote.postInvalidate();
            currentMark.postInvalidate();
            realLoopSelect.postInvalidate();
            if (realLoopSelect != null) {
                realLoopSelect.refreshSelection();
            }
        }
    }

    public void refreshNoteView() {
        if (scorePartwise != null) {
            musicNote.postInvalidate();
        }
    }

    /**
     * Finds the child panels by id and links those that call each other. Calls such as the tuner's
     * initialize and bottomNormal.initViews run only once, because of the initialized flag.
     */
    public void bindChildViews() {
        if (initialized) {
            return;
        }
        score = (ACCScoreLinearLayout)findViewById(R.id.ll_score);
        loopSelectMask = (ACCLoopSelectMaskLinearLayout)findViewById(R.id.ll_loop_select_mask);
        loopSelect = (ACCLoopSelectLinearLayout)findViewById(R.id.ll_loop_select);
        scoreMain = (ACCScoreMainLinearLayout)findViewById(R.id.ll_score_main);
        progress = (ACCProgressLinearLayout) findViewById(R.id.ll_progress);
        musicHead =(ACCMusicHeadRealLinearLayout)findViewById(R.id.ll_music_head);
        musicFrame = (ACCMusicFrameLinearLayout)findViewById(R.id.ll_music_frame);
        musicNote = (ACCMusicNoteLinearLayout)findViewById(R.id.ll_music_score);
        fingerBoard = (ACCFingerBoardLinearLayout)findViewById(R.id.ll_finger_board);
        bottomNormalOther = (ACCScoreBottomNormalOtherLinearLayout)findViewById(R.id.ll_music_bottom_normal_other);
        bottomNormal = (ACCScoreBottomNormalLinearLayout)findViewById(R.id.ll_music_bottom_normal);
        currentMark = (ACCScoreCurrentMarkLinearLayout)findViewById(R.id.ll_score_current);
        // currentMark is looked up before the panels that receive it, so the lookup order matters
        // here.
        currentMark.setAccMusicRealRelativeLayout(this);
        bottomTunSwitch = (ACCScoreBottomTunSwitchLinearLayout)findViewById(R.id.ll_music_bottom_tun_change);
        bottomTunSwitch.setAccScoreCurrentMarkLinearLayout(currentMark);
        realLoopSelect = (ACCRealLoopSelectLinearLayout)findViewById(R.id.ll_loop_select_real);
        realScoreTuner = (ACCRealScoreTunnerLinearLayout)findViewById(R.id.ll_score_tuner);
        realScoreTuner.initialize();
        realScoreSetting = (ACCRealScoreSettingLinearLayout)findViewById(R.id.ll_setting_real);
        realMusicTop = (ACCRealMusicTopLinearLayout) findViewById(R.id.ll_music_top);
        realScoreSetting.setAccRealMusicTopLinearLayout(realMusicTop);
        realScoreSetting.setAccRealLoopSelectLinearLayout(realLoopSelect);

        bankSelect = (ACCRealScoreSettingBankSelectLinearLayout)findViewById(R.id.ll_setting_bank_select);
        realScoreSetting.setAccRealScoreSettingBankSelectLinearLayout(bankSelect);
        currentMark.setAccRealScoreSettingLinearLayout(realScoreSetting);
        realScoreSetting.setAccMusicNoteLinearLayout(musicNote);
        realBackground = (ACCMusicRealBackgroundLinearLayout)findViewById(R.id.ll_score_bg);
        loadingIndicator = (AVLoadingIndicatorView)findViewById(R.id.ll_indicator_progress);
        // The current mark drives the other bottom bar, and the loop selector reports back to it;
        // both need these before the first layout. bottomNormal.initViews() links the rest.
        currentMark.setAccScoreBottomNormalOtherLinearLayout(bottomNormalOther);
        realLoopSelect.setAccScoreCurrentMarkLinearLayout(currentMark);
        bottomNormal.initViews();
        initialized = true;
    }

    public ACCRealMusicTopLinearLayout getAccRealMusicTopLinearLayout() {
        return realMusicTop;
    }

    public ACCRealScoreSettingLinearLayout getAccRealScoreSettingLinearLayout() {
        return realScoreSetting;
    }

    public ACCScoreBottomRecordLinearLayout getAccScoreBottomRecordLinearLayout() {
        return bottomRecord;
    }

    public ScoreRoot getScorePartwise() {
        return scorePartwise;
    }

    /**
     * Places children by type. Sizes scale with width: commonPadding is width * 228 * 1.2 / 2001
     * in landscape and / 1125 in portrait. A landscape view 2001 wide and a portrait view 1125
     * wide both get 273.6. customPadding, 273.6 / 1.3 = 210.5, is the height of the top band.
     * Children of other types are not laid out.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int childCount = getChildCount();

        float customPadding = 0;
        float commonPadding = 0;
        if (width > height) {
            commonPadding = width * 228 * 1.2f / 2001f;
            customPadding = commonPadding / 1.3f;
        } else {
            commonPadding = width * 228 * 1.2f / 1125f;
            customPadding = commonPadding / 1.3f;
        }

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // The score scroller, the loop layers and the practice result share the main score
            // area.
            if (child instanceof ScoreScrollView || child instanceof ACCRealLoopSelectLinearLayout || child instanceof ACCRealLoopControlLinearLayout || child instanceof ACCPracticeResultlLinearLayout) {
                int left = 0;
                int top = (int) customPadding;
                int right = width;
                // The area runs from the top band to above the fingerboard band, extended by 500 *
                // commonPadding / 2001. At height 1125 with padding 273.6 that is 1125 - 547.2 +
                // 68.4 = 646.
                int bottom = (int) (height - commonPadding * 2 + 500 * commonPadding / 2001f);
                child.layout(left, top, right, bottom);
            } else if (child instanceof AVLoadingIndicatorView) {
                // The loading indicator is 35% of the width, centered across. Its height is 30% of
                // the score area's height h, centered in that area.
                int indicatorLeft = (int) (width / 2 - width * 0.35f / 2);
                int indicatorRight = (int) (width * 0.35f / 2 + width / 2);
                float h = (height - commonPadding * 2 + 500 * commonPadding / 2001f - customPadding);
                int indicatorTop = (int) (h / 2 + customPadding - h * 0.3f / 2);
                int indicatorBottom = (int) (0.3f * h / 2 + (h / 2 + customPadding));
                child.layout(indicatorLeft, indicatorTop, indicatorRight, indicatorBottom);
            } else if (child instanceof ACCRealCountdownLinearLayout || child instanceof ACCRealScoreSoundTrackLinearLayout || child instanceof ACCRealScoreTunnerLinearLayout) {
                int left = 0;
                int top = (int) customPadding;
                int right = width;
                int bottom = (int) (height - commonPadding);
                child.layout(left, top, right, bottom);
            } else if (child instanceof HoneyCombToolbarLinearLayout) {
                // The toolbar, progress bar and top toolbar use fixed heights from static fields
                // of their own classes.
                child.layout(0, height - HoneyCombToolbarLinearLayout.toolbarHeight, width, height);
            } else if (child instanceof ACCCountdownView) {
                int l1 = (width / 2) - 100;
                int t1 = (height / 2) - 100;
                child.layout(l1, t1, l1 + 200, t1 + 200);
            } else if (child instanceof ACCProgressLinearLayout) {
                child.layout(0, TopToolbarLinearLayout.viewHeight, width, TopToolbarLinearLayout.viewHeight + ACCProgressLinearLayout.viewHeight);
            } else if (child instanceof TopToolbarLinearLayout) {
                child.layout(0, 0, width, TopToolbarLinearLayout.viewHeight);
            } else if (child instanceof TempoControlLinearLayout) {
                child.layout(0, 0, width, height);
                // The tempo panel also stores the full height in a static field.
                TempoControlLinearLayout.defaultPadding = height;
            } else if (child instanceof ToolSelectLinearLayout) {
                child.layout(0, 0, width, height);
            } else if (child instanceof SettingLinearLayout) {
                child.layout(0, 0, width, height);
            } else if (child instanceof ACCFingerBoardLinearLayout) {
                // The fingerboard fills the band from 2 to 1 commonPadding above the bottom, and
                // the bottom bars fill the last commonPadding.
                child.layout(0, (int) (height - commonPadding * 2), width, (int) (height - commonPadding));
            } else if (child instanceof ACCScoreBottomNormalLinearLayout || child instanceof ACCScoreBottomSoundSwitchLinearLayout || child instanceof ACCScoreBottomNormalOtherLinearLayout || child instanceof ACCScoreBottomTunSwitchLinearLayout) {
                child.layout(0, (int) (height - commonPadding), width, height);
            } else if (child instanceof ACCScoreBottomRecordLinearLayout) {
                child.layout(0, (int) (height - commonPadding), width, height);
            } else if (child instanceof ACCRealMusicTopLinearLayout) {
                child.layout(0, 0, width, (int) customPadding);
            } else if (child instanceof ACCRealScoreSettingScrollView || child instanceof ACCRealScoreSettingBankSelectLinearLayout || child instanceof ACCRealMusicMaskSelectLinearLayout) {
                child.layout(0, (int) customPadding, width, height);
            } else if (child instanceof ACCMusicRealBackgroundLinearLayout) {
                child.layout(0, (int) customPadding, width, (int) (height - customPadding));
            }
        }
        // Runs after the children are placed, so updateScoreViews sees the final width. It is
        // skipped until setScore has built the config.
        if (musicConfig != null) {
            updateScoreViews(false);
        }
    }

    public void setAccRealMusicTopLinearLayout(ACCRealMusicTopLinearLayout accRealMusicTopLinearLayout) {
        this.realMusicTop = accRealMusicTopLinearLayout;
    }

    public void setAccScoreBottomRecordLinearLayout(ACCScoreBottomRecordLinearLayout accScoreBottomRecordLinearLayout) {
        this.bottomRecord = accScoreBottomRecordLinearLayout;
    }

    /**
     * Looks up the record bar here if no setter supplied one, so this works before or after
     * setAccScoreBottomRecordLinearLayout.
     */
    public void setScoreDetailViewManager(ScoreDetailViewManager scoreDetailViewManager) {
        if (bottomRecord == null) {
            bottomRecord = (ACCScoreBottomRecordLinearLayout) findViewById(R.id.ll_music_bottom_record);
        }
        bottomRecord.setScoreDetailViewManager(scoreDetailViewManager);
    }
}
