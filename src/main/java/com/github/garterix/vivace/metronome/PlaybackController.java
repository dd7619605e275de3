/*
 * Connects a parsed MusicXML score and its tab layout to a TuxGuitar MIDI player, and keeps the
 * player, the notation engine's saved track settings and the on-screen track list in step. The
 * constructor imports the score into a player song and builds one NoteDetails entry per player
 * channel. It also registers PlayerEventHandler for redraw and player notifications, so onRedraw
 * can move the highlighted chord as playback advances. UI views call the volume, instrument, mute,
 * solo and current-track setters, which write to the engine and the list; syncTrackSettings then
 * pushes the list into the player's channels and tracks. play and stop run the player together
 * with a practice cursor and a Metronome session. The views must be injected through the setters
 * before the methods that use them are called.
 */
package com.github.garterix.vivace.metronome;

import android.content.Context;

import com.github.garterix.vivace.musicxml.util.ActivityProvider;
import com.github.garterix.vivace.musicxml.layout.ChordFingering;
import com.github.garterix.vivace.musicxml.layout.TabMeasure;
import com.github.garterix.vivace.musicxml.layout.TabStaffLayout;
import com.github.garterix.vivace.musicxml.model.LabeledItem;
import com.github.garterix.vivace.musicxml.model.Measure;
import com.github.garterix.vivace.musicxml.model.Note;
import com.github.garterix.vivace.musicxml.model.NoteDetails;
import com.github.garterix.vivace.musicxml.model.Part;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;
import com.github.garterix.vivace.musicxml.model.TrackSettings;
import com.github.garterix.vivace.musicxml.view.ACCPracticeResultlLinearLayout;
import com.github.garterix.vivace.musicxml.view.ACCRealMusicTopLinearLayout;
import com.github.garterix.vivace.musicxml.view.ACCRealScoreSettingBankSelectLinearLayout;
import com.github.garterix.vivace.musicxml.view.ACCRealScoreSettingLinearLayout;
import com.github.garterix.vivace.musicxml.view.ACCRealScoreSoundTrackLinearLayout;
import com.github.garterix.vivace.musicxml.view.ACCScoreBottomNormalMetronomeLinearLayout;
import com.github.garterix.vivace.musicxml.view.ACCScoreBottomRecordLinearLayout;
import com.github.garterix.vivace.musicxml.view.ACCScoreCurrentMarkLinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.qualezo.tuxguitar.android.TuxGuitar;
import org.qualezo.tuxguitar.android.context.ActivityController;
import org.qualezo.tuxguitar.android.context.AndroidContext;
import org.qualezo.tuxguitar.android.editor.Caret;
import org.qualezo.tuxguitar.android.editor.EditorManager;
import org.qualezo.tuxguitar.document.DocumentManager;
import org.qualezo.tuxguitar.event.Event;
import org.qualezo.tuxguitar.event.EventManager;
import org.qualezo.tuxguitar.musicxml.MusicXmlImporter;
import org.qualezo.tuxguitar.player.base.MidiPlayerException;
import org.qualezo.tuxguitar.song.factory.SongFactory;
import org.qualezo.tuxguitar.song.models.Beat;
import org.qualezo.tuxguitar.song.models.Channel;
import org.qualezo.tuxguitar.song.models.Track;
import org.qualezo.tuxguitar.song.models.TrackMeasure;
import org.qualezo.tuxguitar.util.AppContext;

public class PlaybackController {
    /**
     * Tab layout being played. Its notation engine also stores the saved per-track settings
     * (volume, program, mute, solo, current) as a TrackSettings, and it reports the play mode.
     */
    private TabStaffLayout songModel;
    /**
     * Used only by initTuxGuitar to look up the activity; getAppContext returns the music top
     * view's context instead.
     */
    private Context appContext;

    /**
     * startPlayback sets this to true on every call before reading it.
     */
    public boolean countInEnabled;
    /**
     * Created on demand by startPlayback, and only while the metronome toggle is on, so
     * stopSession, pausePlayback and resumePlayback first check it for null.
     */
    private Metronome playbackSession;

    /**
     * Set in initTuxGuitar, and stays null if the score is null or the init throws first. stop,
     * syncTrackSettings and initTuxGuitar test it for null; the other methods dereference it
     * directly.
     */
    private TuxGuitar tuxGuitar;
    public boolean loopEnabled;
    private ScoreRoot scoreDocument;
    private AndroidContext tuxContext;
    /**
     * One handler is registered for both the "ui-redraw" and "midi-player-notification" events.
     */
    private PlayerEventHandler tuxListener;
    /**
     * Practice cursor, created on the first practice run by initNoteCursor and then reused;
     * moveCursorToCurrent and onRedraw need it set in modes 0 and 2.
     */
    private HarmonyGenerator noteCursor;
    /**
     * Read from getPlayMode() of the notation engine. 1 counts as recording (isNotRecording), 0
     * pauses the player on each new note so the cursor waits for input, and 2 moves the cursor
     * without pausing.
     */
    private int playMode;
    /**
     * True from the setup of a practice run in play until endPractice, so a later play call
     * resumes the player instead of setting the run up again.
     */
    private boolean started;
    private ACCScoreCurrentMarkLinearLayout currentMarkView;
    private ACCRealScoreSettingLinearLayout settingView;
    private ACCRealMusicTopLinearLayout musicTopView;
    /**
     * One entry per player channel, in channel iteration order. syncTrackSettings and selectTrack
     * also index it by channel id, part index or song track index, so those numberings are
     * expected to match list positions.
     */
    private List<NoteDetails> trackSettings;
    /**
     * Looked up on first use through the current-mark view's nested bottom bars.
     */
    private ACCScoreBottomNormalMetronomeLinearLayout metronomeView;
    private ACCPracticeResultlLinearLayout practiceResultView;
    private ACCRealScoreSoundTrackLinearLayout soundTrackView;
    private ACCRealScoreSettingBankSelectLinearLayout bankSelectView;
    /**
     * When true, the next stop clears the flag and skips endPractice, so one stop can
     * leave the practice cursor running.
     */
    private boolean suppressStop;

    /**
     * The layout gets the score and its notation engine is pointed at this controller before the
     * player exists. appContext and currentMarkView are assigned before initTuxGuitar, which uses
     * appContext to find the activity.
     */
    public PlaybackController(ScoreRoot scoreRoot, TabStaffLayout staffLayout, Context context, ACCScoreCurrentMarkLinearLayout currentMark) {
        this.scoreDocument = scoreRoot;
        this.songModel = staffLayout;
        songModel.setScore(this.scoreDocument);
        songModel.getNotationEngine().setOutput(this);
        this.appContext = context;
        currentMarkView = currentMark;
        initTuxGuitar();
    }

    private void initTuxGuitar() {
        // initiate bridge to tux guitar
        if (scoreDocument != null && tuxGuitar == null) {
            try {
                tuxContext = new AndroidContext();
                // The activity is registered with the TuxGuitar context before the engine is
                // created and initialized.
                ActivityController.getInstance(tuxContext.getContext()).setActivity(ActivityProvider.getActivity(appContext));

                SongFactory dummyBelt = new SongFactory();
                // The importer takes the score and a fresh SongFactory; the song is built later by
                // importSong, after the player has started.
                MusicXmlImporter sessionBmew = new MusicXmlImporter(scoreDocument, dummyBelt);
                tuxGuitar = TuxGuitar.getInstance(tuxContext.getContext());
                tuxGuitar.initialize(tuxContext);
                tuxGuitar.start();

                // The handler takes this controller so player events can reach onRedraw and the
                // other callbacks.
                tuxListener = new PlayerEventHandler(this);
                EventManager.getInstance(tuxContext.getContext()).addListener("ui-redraw", tuxListener);
                EventManager.getInstance(tuxContext.getContext()).addListener("midi-player-notification", tuxListener);

                DocumentManager playerApi = DocumentManager.getInstance(tuxContext.getContext());
                // Any failure in import or playback setup is only printed by the catch below,
                // which can leave the player without tracks.
                playerApi.setSong(sessionBmew.importSong());

                // refreshTracks reads the player's song and may choose a default part. It must run
                // before the next line, which uses that part's index to pick the editor track.
                refreshTracks();
                // indexOf returns -1 when the default part is not among the score's parts.
                EditorManager.getInstance(tuxContext.getContext()).setTrack(playerApi.getSong().getTrack(scoreDocument.getParts().indexOf(songModel.getDefaultPart())));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the track list from the player's channels. The same list object is reused when it
     * exists, so any holder of getTrackSettings sees the new entries. Each entry starts from the
     * channel's values; saved engine settings then override them, and the result is written back
     * to the channel and track. Finally, if no entry is marked current, one entry is marked
     * current through a TAB-clef part.
     */
    private void refreshTracks() {
        if (trackSettings == null) {
            trackSettings = new ArrayList<>();
        } else {
            trackSettings.clear();
        }
        Iterator<Channel> channels = tuxGuitar.getPlayer().getSong().getChannels();

        while (channels.hasNext()) {
            Channel channelInfo = channels.next();
            // The channel id is also used as the track index into the song.
            Track track = tuxGuitar.getPlayer().getSong().getTrack(channelInfo.getChannelId());

            NoteDetails setting = new NoteDetails();
            setting.setChannelId(channelInfo.getChannelId());
            String label;
            // Blank or whitespace-only names get a Chinese placeholder label, and any name
            // containing "Acoustic Guitar" is replaced by a Chinese label for that instrument.
            if ("".equals(track.getName().trim())) {
                label = "未命名";
            } else {
                label = track.getName();
            }
            if (label.contains("Acoustic Guitar")) {
                label = "原声吉他";
            }
            setting.setName(label);
            setting.setInstrumentLabel(describeTrack(channelInfo));
            // The player keeps volume as a whole percent, while NoteDetails keeps a fraction: 80
            // becomes 0.8f.
            setting.setVolume(1.0f * channelInfo.getVolume() / 100);
            setting.setMuted(false);
            setting.setSolo(false);
            short instrumentIdx = channelInfo.getProgram();
            // A negative program is stored as 128. describeTrack and labelFor treat 128 as the
            // drum-kit case, and the next line writes it to the channel as well.
            if (instrumentIdx < 0) instrumentIdx = 128;
            setting.setProgram(instrumentIdx);

            // Saved settings are looked up by this entry's program. The lines after it write every
            // field back to the channel and track, so the player matches the entry even where no
            // saved value existed.
            applySavedSettings(setting, channelInfo, track);
            channelInfo.setProgram((short) setting.getProgram());
            // Converts the fraction back to a percent; the cast truncates, so 0.555f gives 55.
            channelInfo.setVolume((short) (setting.getVolume() * 100));
            track.setMute(setting.isMuted());
            track.setSolo(setting.isSolo());
            trackSettings.add(setting);
        }
        boolean hasCurrent = false;
        for (NoteDetails setting : trackSettings) {
            if (setting.isCurrent()) {
                hasCurrent = true;
                break;
            }
        }
        // no track is current yet: fall back to the first part with a TAB clef
        if (!hasCurrent) {
            // Stays 0 when no part has a TAB clef, which makes the entry with channel id 0
            // current.
            int bottomTabPartIdx = 0;
            // The inner loop stops at the first measure with a TAB clef. The outer break tests
            // getDefaultPart, so a default part that was already set also ends the scan after the
            // first part.
            for (Part part : songModel.getScore().getParts()) {
                for (Measure measure : part.getMeasures()) {
                    if (measure.getAttributes() != null && measure.getAttributes().getClef() != null) {
                        if ("TAB".equals(measure.getAttributes().getClef().getSign())) {
                            songModel.setDefaultPart(part);
                            bottomTabPartIdx = songModel.getScore().getParts().indexOf(part);
                            break;
                        }
                    }
                }
                if (songModel.getDefaultPart() != null) {
                    break;
                }
            }
            // Exactly one entry, the one whose channel id matches bottomTabPartIdx, is marked current.
            for (NoteDetails setting : trackSettings) {
                if (setting.getChannelId() == bottomTabPartIdx) {
                    setting.setCurrent(true);
                } else {
                    setting.setCurrent(false);
                }
            }
        }
    }


    /**
     * Points the practice cursor at the chord the current-mark view highlights; noteCursor must
     * already exist (see initNoteCursor).
     */
    private void moveCursorToCurrent() {
        ChordFingering currentNote = getCurrentMark().getCurrentNoteGroupInfo();

        noteCursor.setCurrentEvent(currentNote);
    }

    private boolean isNotRecording() {
        return playMode != 1;
    }

    /**
     * Creates the practice cursor once for this layout and controller, and attaches a listener
     * that updates the note view and the practice result counters.
     */
    private void initNoteCursor() {

        if (noteCursor == null) {
            noteCursor = new HarmonyGenerator(false, songModel, this);
            noteCursor.setListener(new HarmonyGenerator.Listener() {
                @Override
                public void onPitchChanged(int i, int count) {
                    currentMarkView.getAccMusicRealRelativeLayout().refreshNoteView();
                    practiceResultView.adjustRight(count);
                }

                @Override
                public void onEventChanged(ChordFingering event, int shift) {
                    boolean correct = shift == 1;
                    int right = 0;
                    int wrong = 1;
                    if (event.isOnFirstString()) {
                        if (correct) {
                            wrong = 0;
                        } else {
                            right = -1;
                        }
                    } else if (event.isOnFourthString()) {
                        if (correct) {
                            wrong = -1;
                            right = 1;
                        } else {
                            wrong = 0;
                        }
                    } else {
                        if (correct) {
                            right = 1;
                            wrong = 0;
                        }
                    }
                    practiceResultView.adjustCounts(right, wrong);
                    event.setCurrentString(shift);
                    currentMarkView.getAccMusicRealRelativeLayout().refreshNoteView();
                }
            });
        }
    }

    /**
     * Builds the label shown for a channel. Bank 128 gives the drum-kit label; otherwise it is the
     * family name followed by the instrument name in parentheses. For example, program 25 on bank
     * 0 falls in family 25 / 8 = 3 and yields "吉他(钢弦)".
     */
    private String describeTrack(Channel channelInfo) {
        if (channelInfo.getBank() == 128) {
            return "架子鼓";
        } else {
            return getFamilyName(familyOf(channelInfo.getProgram())) + "(" + getInstrumentName(channelInfo.getProgram(), channelInfo.getBank()) + ")";
        }
    }

    /**
     * Overrides an entry with the values saved in the notation engine, but only while the engine
     * is enabled. The key is the entry's program, not the channel, so two channels with the same
     * program read the same saved values. Each key is checked separately and only present keys
     * override. The program is applied last so the label is rebuilt from the new program with the
     * channel's bank.
     */
    private void applySavedSettings(NoteDetails bankSetting, Channel channelInfo, Track channelData) {
        if (songModel.getNotationEngine().isEnabled()) {
            TrackSettings trackSettings = songModel.getNotationEngine();
            int savedProgramKey = bankSetting.getProgram();
            if (trackSettings.hasCurrentKey(savedProgramKey)) {
                bankSetting.setCurrent(trackSettings.isTrackCurrent(savedProgramKey));
            }
            // The saved volume is a whole percent; the entry keeps it as a fraction, so 70 becomes
            // 0.7f.
            if (trackSettings.hasChannelKey(savedProgramKey)) {
                int volume = trackSettings.getTrackVolume(savedProgramKey);
                bankSetting.setVolume(1.0f * volume / 100);
                channelInfo.setVolume((short) volume);
            }
            if (trackSettings.hasMuteKey(savedProgramKey)) {
                boolean muted = trackSettings.isTrackMuted(savedProgramKey);
                bankSetting.setMuted(muted);
                channelData.setMute(muted);
            }
            if (trackSettings.hasSingleKey(savedProgramKey)) {
                boolean solo = trackSettings.isTrackSingle(savedProgramKey);
                bankSetting.setSolo(solo);
                channelData.setSolo(solo);
            }
            if (trackSettings.hasProgramKey(savedProgramKey)) {
                int program = trackSettings.getTrackProgram(savedProgramKey);
                bankSetting.setProgram(program);
                channelInfo.setProgram((short) program);
                bankSetting.setInstrumentLabel(describeTrack(channelInfo));
            }
        }
    }

    /**
     * Integer division groups programs in blocks of eight, so program 33 gives family 4, the bass
     * group.
     */
    private int familyOf(int inst) {
        return inst / 8;
    }

    /**
     * Like describeTrack but for a bare program number: bank 0 is assumed and 128 is the drum-kit
     * value.
     */
    private String labelFor(int inst) {
        if (inst == 128) {
            return "架子鼓";
        } else {
            return getFamilyName(inst / 8) + "(" + getInstrumentName(inst, 0) + ")";
        }
    }

    /**
     * Maps families 0 to 15, the sixteen groups of eight General MIDI programs, to Chinese names.
     * Any other value gives the unknown-type label; for example familyOf(128) is 16.
     */
    public String getFamilyName(int family) {
        String string = "未知乐器类型";
        switch (family) {
            case 0: {
                string = "钢琴";
                break;
            }
            case 1: {
                string = "半音打击乐器";
                break;
            }
            case 2: {
                string = "风琴";
                break;
            }
            case 3: {
                string = "吉他";
                break;
            }
            case 4: {
                string = "贝司";
                break;
            }
            case 5: {
                string = "弦乐";
                break;
            }
            case 6: {
                string = "合唱合奏";
                break;
            }
            case 7: {
                string = "铜管";
                break;
            }
            case 8: {
                string = "哨片";
                break;
            }
            case 9: {
                string = "吹管";
                break;
            }
            case 10: {
                string = "合成主音";
                break;
            }
            case 11: {
                string = "合成柔音";
                break;
            }
            case 12: {
                string = "合成特效";
                break;
            }
            case 13: {
                string = "民族乐器";
                break;
            }
            case 14: {
                string = "打击乐";
                break;
            }
            case 15: {
                string = "声音特效";
                break;

            }
        }
        return string;
    }

    /**
     * Returns the Chinese name of one of the 128 General MIDI programs. Callers pass the channel's
     * bank as the second argument, and 128 there returns the drum-kit label whatever the program.
     * Programs outside 0 to 127 give the unknown-instrument label.
     */
    public String getInstrumentName(int instumentIdx, int channelIdx) {
        String string = "未知乐器";
        if (channelIdx == 128) {
            return "架子鼓";
        }
        switch (instumentIdx) {
            case 0: {
                string = "大钢琴";
                break;
            }
            case 1: {
                string = "亮音大钢琴";
                break;
            }
            case 2: {
                string = "电钢琴";
                break;
            }
            case 3: {
                string = "酒吧钢琴";
                break;
            }
            case 4: {
                string = "练习音钢琴";
                break;
            }
            case 5: {
                string = "合唱加钢琴";
                break;
            }
            case 6: {
                string = "拨弦古钢琴";
                break;
            }
            case 7: {
                string = "击弦古钢琴";
                break;
            }
            case 8: {
                string = "钢片琴";
                break;
            }
            case 9: {
                string = "钟琴";
                break;
            }
            case 10: {
                string = "八音盒";
                break;
            }
            case 11: {
                string = "电颤琴";
                break;
            }
            case 12: {
                string = "马林巴";
                break;
            }
            case 13: {
                string = "木琴";
                break;
            }
            case 14: {
                string = "管钟";
                break;
            }
            case 15: {
                string = "扬琴";
                break;

            }
            case 16: {
                string = "击杆风琴";
                break;

            }
            case 17: {
                string = "打击型风琴";
                break;

            }
            case 18: {
                string = "摇滚风琴";
                break;

            }
            case 19: {
                string = "管风琴";
                break;

            }
            case 20: {
                string = "簧风琴";
                break;

            }
            case 21: {
                string = "手风琴";
                break;

            }
            case 22: {
                string = "口琴";
                break;

            }
            case 23: {
                string = "探戈手风琴";
                break;

            }
            case 24: {
                string = "尼龙弦";
                break;

            }
            case 25: {
                string = "钢弦";
                break;

            }
            case 26: {
                string = "爵士乐";
                break;

            }
            case 27: {
                string = "清音电吉他";
                break;

            }
            case 28: {
                string = "弱音电吉他";
                break;

            }
            case 29: {
                string = "驱动音效";
                break;

            }
            case 30: {
                string = "失真";
                break;

            }
            case 31: {
                string = "泛音";
                break;

            }
            case 32: {
                string = "原声贝司";
                break;

            }
            case 33: {
                string = "指拨电贝司";
                break;

            }
            case 34: {
                string = "拨片拨电贝司";
                break;

            }
            case 35: {
                string = "无品贝司";
                break;

            }
            case 36: {
                string = "击弦贝司1";
                break;

            }
            case 37: {
                string = "击弦贝司2";
                break;

            }
            case 38: {
                string = "合成贝司1";
                break;

            }
            case 39: {
                string = "合成贝司2";
                break;
            }
            case 40: {
                string = "小提琴";
                break;
            }
            case 41: {
                string = "中提琴";
                break;
            }
            case 42: {
                string = "大提琴";
                break;
            }
            case 43: {
                string = "低音提琴";
                break;
            }
            case 44: {
                string = "弦乐震音";
                break;
            }
            case 45: {
                string = "弦乐拨奏";
                break;
            }
            case 46: {
                string = "竖琴";
                break;
            }
            case 47: {
                string = "定音鼓";
                break;
            }
            case 48: {
                string = "弦乐合奏1";
                break;
            }
            case 49: {
                string = "弦乐合奏2";
                break;
            }
            case 50: {
                string = "合成弦乐1";
                break;
            }
            case 51: {
                string = "合成弦乐2";
                break;
            }
            case 52: {
                string = "合唱啊音";
                break;
            }
            case 53: {
                string = "人声嘟音";
                break;
            }
            case 54: {
                string = "合成人声";
                break;
            }
            case 55: {
                string = "乐队打击乐";
                break;
            }
            case 56: {
                string = "小号";
                break;
            }
            case 57: {
                string = "长号";
                break;
            }
            case 58: {
                string = "大号";
                break;
            }
            case 59: {
                string = "弱音小号";
                break;
            }
            case 60: {
                string = "圆号";
                break;
            }
            case 61: {
                string = "铜管组";
                break;
            }
            case 62: {
                string = "合成铜管1";
                break;
            }
            case 63: {
                string = "合成铜管2";
                break;
            }
            case 64: {
                string = "高音萨克斯";
                break;
            }
            case 65: {
                string = "中音萨克斯";
                break;
            }
            case 66: {
                string = "次中音萨克斯";
                break;
            }
            case 67: {
                string = "上低音萨克斯";
                break;
            }
            case 68: {
                string = "双簧管";
                break;
            }
            case 69: {
                string = "英国管";
                break;
            }
            case 70: {
                string = "大管";
                break;
            }
            case 71: {
                string = "单簧管";
                break;
            }
            case 72: {
                string = "短笛";
                break;
            }
            case 73: {
                string = "长笛";
                break;
            }
            case 74: {
                string = "竖笛";
                break;
            }
            case 75: {
                string = "排笛";
                break;
            }
            case 76: {
                string = "吹瓶口";
                break;
            }
            case 77: {
                string = "尺八";
                break;
            }
            case 78: {
                string = "哨";
                break;
            }
            case 79: {
                string = "洋埙";
                break;
            }
            case 80: {
                string = "合成主音1-方波";
                break;
            }
            case 81: {
                string = "合成主音2-锯齿波";
                break;
            }
            case 82: {
                string = "合成主音3-汽笛风琴";
                break;
            }
            case 83: {
                string = "合成主音4-吹管";
                break;
            }
            case 84: {
                string = "合成主音5-吉他";
                break;
            }
            case 85: {
                string = "合成主音6-人声";
                break;
            }
            case 86: {
                string = "合成主音7-五度";
                break;
            }
            case 87: {
                string = "合成主音8-低音加主音";
                break;
            }
            case 88: {
                string = "合成柔音1-新时代";
                break;
            }
            case 89: {
                string = "合成柔音-暖音";
                break;
            }
            case 90: {
                string = "合成柔音3-复合成";
                break;
            }
            case 91: {
                string = "合成柔音4-合唱";
                break;
            }
            case 92: {
                string = "合成柔音5-弓弦";
                break;
            }
            case 93: {
                string = "合成柔音6-金属";
                break;
            }
            case 94: {
                string = "合成柔音7-光环";
                break;
            }
            case 95: {
                string = "合成柔音8-扫弦";
                break;
            }
            case 96: {
                string = "合成特效1-雨";
                break;
            }
            case 97: {
                string = "合成特效2-音轨";
                break;
            }
            case 98: {
                string = "合成特效3-水晶";
                break;
            }
            case 99: {
                string = "合成特效4-大气";
                break;
            }
            case 100: {
                string = "合成特效5-亮音";
                break;
            }
            case 101: {
                string = "合成特效6-小妖";
                break;
            }
            case 102: {
                string = "合成特效7-回声";
                break;
            }
            case 103: {
                string = "合成特效8-科幻";
                break;
            }
            case 104: {
                string = "锡塔尔";
                break;
            }
            case 105: {
                string = "班卓";
                break;
            }
            case 106: {
                string = "三味线";
                break;
            }
            case 107: {
                string = "筝";
                break;
            }
            case 108: {
                string = "卡林巴";
                break;
            }
            case 109: {
                string = "风笛";
                break;
            }
            case 110: {
                string = "古提琴";
                break;
            }
            case 111: {
                string = "唢呐";
                break;
            }
            case 112: {
                string = "铃铛";
                break;
            }
            case 113: {
                string = "拉丁打铃";
                break;
            }
            case 114: {
                string = "钢鼓";
                break;
            }
            case 115: {
                string = "木块";
                break;
            }
            case 116: {
                string = "太鼓";
                break;
            }
            case 117: {
                string = "嗵鼓";
                break;
            }
            case 118: {
                string = "合成鼓";
                break;
            }
            case 119: {
                string = "镲波形反转";
                break;
            }
            case 120: {
                string = "磨弦声";
                break;
            }
            case 121: {
                string = "呼吸声";
                break;
            }
            case 122: {
                string = "海浪声";
                break;
            }
            case 123: {
                string = "鸟鸣声";
                break;
            }
            case 124: {
                string = "电话铃声";
                break;
            }
            case 125: {
                string = "直升机声";
                break;
            }
            case 126: {
                string = "鼓掌声";
                break;
            }
            case 127: {
                string = "枪声";
                break;
            }
        }
        return string;
    }

    /**
     * Stops the Metronome session if startPlayback has created one; the player itself is left
     * alone.
     */
    public void stopSession() {
        if (playbackSession != null) {
            playbackSession.stop();
        }
    }

    /**
     * Sets the player's master volume. Outside mode 1 it also clears the candidates of every
     * rendered chord in every measure.
     */
    public void setMasterVolume(float volume) {
        tuxGuitar.getPlayer().setVolume(volume);
        if (playMode != 1) {
            for (TabMeasure tab : songModel.getRenderer().getMeasures()) {
                for (ChordFingering nf : tab.getNotes()) {
                    nf.setCandidates(null);
                }
            }
        }
    }

    /**
     * Converts two x positions on the rendered staff into a tick range and gives it to the player
     * as the selection. In the measure containing a position, it picks the chord whose progress is
     * at or before the position while the next chord's progress is after it; the last chord is
     * taken when no earlier one matches. For example, chords at progress 10, 40 and 70 with start
     * 50 select the chord at 40, and its note's tick becomes loopStart.
     */
    public void setLoopRange(float start, float end) {
        long loopStart, loopEnd;
        loopStart = 0;
        loopEnd = 0;
        boolean startSet = false;
        for(int index=0, total=songModel.getRenderer().getMeasures().size(); index<total; index++) {
            TabMeasure tabMeasure = songModel.getRenderer().getMeasures().get(index);
            // The rendered measure's index is also used as the index into the default part's
            // measures.
            Measure measure = songModel.getDefaultPart().getMeasures().get(index);
            // startSet limits the start search to the first measure that contains start.
            if (!startSet && tabMeasure.containsX(start)) {
                List<ChordFingering> nots = tabMeasure.getNotes();
                for(int j=0, count=nots.size(); j<count; j++) {
                    ChordFingering note1 = nots.get(j);
                    ChordFingering note2 = null;
                    if (j < count -1) {
                        note2 = nots.get(j + 1);
                    }
                    if (note2 == null || (note1.getProgress() <= start && note2.getProgress() > start)) {
                        Note note = measure.getNotes().get(note1.getNoteIndex());
                        loopStart = note.getTickPosition();
                        break;
                    }
                }
                startSet = true;
            }
            if (tabMeasure.containsX(end)) {
                List<ChordFingering> nots = tabMeasure.getNotes();
                for(int j=0, count=nots.size(); j<count; j++) {
                    ChordFingering note1 = nots.get(j);
                    ChordFingering note2 = null;
                    if (j < count -1) {
                        note2 = nots.get(j + 1);
                    }
                    if (note2 == null || (note1.getProgress() <= end && note2.getProgress() > end)) {
                        Note note = measure.getNotes().get(note1.getNoteIndex());
                        loopEnd = note.getTickPosition();
                        break;
                    }
                }
                // The scan ends at the first measure containing end. If end lies in an earlier
                // measure than start, loopStart stays 0, and a position found in no measure leaves
                // its tick at 0.
                break;
            }
        }
        tuxGuitar.getPlayer().setSelection(loopStart, loopEnd);
    }

    /**
     * volume is a fraction; the percent is truncated, so 0.755f saves 75. With syncToTuxPlayer,
     * the percent is saved in the engine for track, then, if the engine is enabled, every entry of
     * the same family gets the volume and the sound-track view refreshes. Without it, only the
     * entry at arrayIndex changes and no view refresh follows. Player channels are not touched
     * here; syncTrackSettings writes them.
     */
    public void setTrackVolume(int track, float volume, boolean syncToTuxPlayer, int arrayIndex) {
        int percent = (int) (100.0F * volume);
        if (syncToTuxPlayer) {
            songModel.getNotationEngine().setVolumeAt(track, percent);
            if (!songModel.getNotationEngine().isEnabled()) {
                return;
            }
        }
        if (trackSettings != null && trackSettings.size() != 0) {
            if (syncToTuxPlayer) {
                for (NoteDetails bankSetting : trackSettings) {
                    if (bankSetting.isSameFamily(track)) {
                        bankSetting.setVolume(volume);
                    }
                }
            } else {
                NoteDetails bankSetting = trackSettings.get(arrayIndex);
                bankSetting.setVolume(volume);
            }
            if (syncToTuxPlayer) {
                soundTrackView.refresh();
            }
        }
    }

    /**
     * With syncToTuxPlayer, the program is saved in the engine with the program as both key and
     * value, and the settings view is rebuilt and invalidated even when the engine is disabled.
     * Matching entries, or the one at arrayIndex, get the program and a label from labelFor, which
     * assumes bank 0. Unlike the volume path, both branches refresh the sound-track view.
     */
    public void setTrackInstrument(int program, boolean syncToTuxPlayer, int arrayIndex) {
        if (syncToTuxPlayer) {
            songModel.getNotationEngine().setProgramAt(program, program);
            settingView.buildTrackSettings();
            settingView.postInvalidate();
            if (!songModel.getNotationEngine().isEnabled()) {
                return;
            }
        }
        if (trackSettings != null && trackSettings.size() != 0) {
            if (syncToTuxPlayer) {
                for (NoteDetails bankSetting : trackSettings) {
                    if (bankSetting.isSameFamily(program)) {
                        bankSetting.setProgram(program);
                        bankSetting.setInstrumentLabel(labelFor(program));
                    }
                }
            } else {
                trackSettings.get(arrayIndex).setProgram(program);
                trackSettings.get(arrayIndex).setInstrumentLabel(labelFor(program));
            }
            soundTrackView.refresh();
        }
    }

    /**
     * Moves playback to a tapped chord. staffRef selects the measure in the default part and the
     * chord's note index selects the note, whose tick becomes the player position. During a mode-0
     * practice run the cursor follows the new chord; repeats are applied for that measure last.
     */
    public void onNoteGroupSelected(TabMeasure tabMeasure, ChordFingering note) {
        Measure measure = songModel.getDefaultPart().getMeasures().get(tabMeasure.getStaffRef());
        Note note3 = measure.getNotes().get(note.getNoteIndex());
        tuxGuitar.getPlayer().setTickPosition(note3.getTickPosition());
        if (started && playMode == 0) {
            moveCursorToCurrent();
        }
        songModel.applyRepeats(tabMeasure.getStaffRef(), null);
    }

    public void setPracticeResultView(ACCPracticeResultlLinearLayout practiceResultView) {
        this.practiceResultView = practiceResultView;
    }

    public void setSelectListener(ACCRealScoreSettingBankSelectLinearLayout bankSelectView) {
        this.bankSelectView = bankSelectView;
    }

    /**
     * Must be called before updateMeasures and getAppContext, which use the music top view read
     * from the settings view.
     */
    public void setSettingView(ACCRealScoreSettingLinearLayout settingView) {
        this.settingView = settingView;
        // bridge music top view
        this.musicTopView = this.settingView.getAccRealMusicTopLinearLayout();
        // Hands this controller to the music top view so the view can call back into it.
        musicTopView.setTuxAdapter(this);
    }

    public void setSoundTrackView(ACCRealScoreSoundTrackLinearLayout soundTrackView) {
        this.soundTrackView = soundTrackView;
    }

    /**
     * Follows the player's caret on the rendered staff. When the caret's measure number minus one
     * differs from the marked measure's staffRef, the rendered measure at that index is used.
     * Within the measure, it takes the last chord whose note index is at or before the beat index:
     * with chord note indices 0, 2 and 5 and beat index 3, the chord at 2. Nothing further happens
     * when that chord is already highlighted.
     */
    public void onRedraw(Event event) {
        TabMeasure tabMeasure = getCurrentMark().getCurrentMeasureInfo();
        ChordFingering note = getCurrentMark().getCurrentNoteGroupInfo();

        TabStaffLayout musicConfig = getCurrentMark().getMusicConfig();
        Caret cursor = getTuxGuitar().getEditor().getCaret();
        TrackMeasure currentMeasure = cursor.getMeasure();
        Beat currentBeat = cursor.getBeat();
        if (currentMeasure != null && (currentMeasure.getNumber() - 1) != tabMeasure.getStaffRef()) {
            tabMeasure = musicConfig.getRenderer().getMeasures().get(currentMeasure.getNumber() - 1);
        }
        if (currentBeat != null) {
            List<ChordFingering> chords = tabMeasure.getNotes();
            for(int i=0, count=chords.size(); i<count; i++) {
                ChordFingering currChord = chords.get(i);
                ChordFingering nextChord = null;
                if (i+1 < chords.size()) {
                    nextChord = chords.get(i + 1);
                }
                if (nextChord == null || nextChord.getNoteIndex() > currentBeat.getIndex()) {
                    note = currChord;
                    break;
                }
            }
        }
        if (note != getCurrentMark().getCurrentNoteGroupInfo()) {
            // Mode 0 pauses the player at each new chord so the practice cursor waits there; mode
            // 2 moves the cursor without pausing, and mode 1 only updates the selection.
            if (playMode == 0) {
                try {
                    tuxGuitar.getPlayer().pause();
                } catch (MidiPlayerException ex) {
                    ex.printStackTrace();
                }
                noteCursor.setCurrentEvent(note);
            } else if (playMode == 2) {
                noteCursor.setCurrentEvent(note);
            }
            getCurrentMark().selectNote(tabMeasure, note, false, true);
            // apply  measure repeats.
            if (tabMeasure.getStaffRef() != 0 && note.getIndex() == 0) {
                // Checked only at the first chord of a measure other than the first. A positive
                // target index makes the player jump to the tick of that measure's first note;
                // zero or a negative result leaves the player where it is.
                int nextLoopIndex = songModel.nextRepeatTarget(tabMeasure.getStaffRef() - 1);
                if (nextLoopIndex > 0) {
                    Measure measure = songModel.getDefaultPart().getMeasures().get(nextLoopIndex);
                    long tick = measure.getNotes().get(0).getTickPosition();
                    tuxGuitar.getPlayer().setTickPosition(tick);
                }
            }
        }
    }

    /**
     * Fills the bank selector and shows it through the music top view; setSelectListener and
     * setSettingView must have been called.
     */
    public void updateMeasures(LabeledItem[] labeledItems, boolean odd, int currentIdx) {
        bankSelectView.setBanks(labeledItems, odd, currentIdx);
        musicTopView.showBankSelect();
    }

    /**
     * Forwards to the session's loadSounds; does nothing before startPlayback has created a
     * session.
     */
    public void pausePlayback() {
        if (playbackSession != null) {
            playbackSession.loadSounds();
        }
    }

    /**
     * Same flow as setTrackVolume: with syncToTuxPlayer the flag is saved in the engine under
     * program and given to every same-family entry; without it, only the entry at arrayIndex
     * changes. The player's tracks change only when syncTrackSettings runs.
     */
    public void setTrackMute(int program, boolean muted, boolean syncToTuxPlayer, int arrayIndex) {
        if (syncToTuxPlayer) {
            songModel.getNotationEngine().setMuteAt(program, muted);
            if (!songModel.getNotationEngine().isEnabled()) {
                return;
            }
        }
        if (trackSettings != null && trackSettings.size() != 0) {
            if (syncToTuxPlayer) {
                for (NoteDetails bankSetting : trackSettings) {
                    if (bankSetting.isSameFamily(program)) {
                        bankSetting.setMuted(muted);
                    }
                }
            } else {
                NoteDetails bankSetting = trackSettings.get(arrayIndex);
                bankSetting.setMuted(muted);
            }
            if (syncToTuxPlayer) {
                soundTrackView.refresh();
            }
        }
    }

    /**
     * Same flow as setTrackMute, with solo stored through the engine's "single" keys.
     */
    public void setTrackSolo(int program, boolean solo, boolean syncToTuxPlayer, int arrayIndex) {
        if (syncToTuxPlayer) {
            songModel.getNotationEngine().setSingleAt(program, solo);
            if (!songModel.getNotationEngine().isEnabled()) {
                return;
            }
        }
        if (trackSettings != null && trackSettings.size() != 0) {
            if (syncToTuxPlayer) {
                for (NoteDetails bankSetting : trackSettings) {
                    if (bankSetting.isSameFamily(program)) {
                        bankSetting.setSolo(solo);
                    }
                }
            } else {
                NoteDetails bankSetting = trackSettings.get(arrayIndex);
                bankSetting.setSolo(solo);
            }
            if (syncToTuxPlayer) {
                soundTrackView.refresh();
            }
        }
    }

    /**
     * Forwards to the session's applyVolume; does nothing before a session exists.
     */
    public void resumePlayback() {
        if (playbackSession != null) {
            playbackSession.applyVolume();
        }
    }

    /**
     * Makes one track current and, when that changes the default part, rebuilds the score view on
     * the new part. The player tick and the marked chord's progress are read first so the position
     * can be restored after the switch. With syncTuxPlayer, the first same-family entry becomes
     * current and every other entry is cleared; if no entry matches, the flags stay as they were.
     * Without it, the entry at arrayIndex becomes current.
     */
    public void selectTrack(int track, boolean slurred, boolean syncTuxPlayer, int arrayIndex) {
        long tick = tuxGuitar.getPlayer().getTickPosition();
        ChordFingering noteGroup = getCurrentMark().getCurrentNoteGroupInfo();
        float progress = noteGroup.getProgress();
        if (syncTuxPlayer) {
            songModel.getNotationEngine().setCurrentAt(track, true);
            if (!songModel.getNotationEngine().isEnabled()) {
                return;
            }
        }
        if (trackSettings != null && trackSettings.size() != 0) {
            if (syncTuxPlayer) {
                boolean exists = false;
                for (NoteDetails setting : trackSettings) {
                    if (setting.isSameFamily(track)) {
                        exists = true;
                        break;
                    }
                }
                if (exists) {
                    boolean assigned = false;
                    for (NoteDetails bankSetting : trackSettings) {
                        if (!assigned && bankSetting.isSameFamily(track)) {
                            bankSetting.setCurrent(true);
                            assigned = true;
                        } else {
                            bankSetting.setCurrent(false);
                        }
                    }
                }
            } else {
                NoteDetails bankSetting = trackSettings.get(arrayIndex);
                bankSetting.setCurrent(true);
                for (int i = 0; i < trackSettings.size(); i++) {
                    if (i != arrayIndex) {
                        trackSettings.get(i).setCurrent(false);
                    }
                }
            }
            if (syncTuxPlayer) {
                soundTrackView.refresh();
            }

            if (songModel.getDefaultPart() != null) {
                int partIndex = songModel.getScore().getParts().indexOf(songModel.getDefaultPart());
                // The non-sync path skips the switch when arrayIndex already equals the default
                // part's index.
                if (syncTuxPlayer || partIndex != arrayIndex) {
                    // The current entry's list position is used as the part index and as the song
                    // track index. For example, with entry 1 current and the default part at index
                    // 0, part 1 becomes the default part and editor track 1 is selected.
                    int defaultIndex = 0;
                    for (int i = 0; i < trackSettings.size(); i++) {
                        NoteDetails bankSetting = trackSettings.get(i);
                        if (bankSetting.isCurrent()) {
                            defaultIndex = i;
                            break;
                        }
                    }
                    if (defaultIndex != partIndex) {
                        Part part = songModel.getScore().getParts().get(defaultIndex);
                        songModel.setDefaultPart(part);
                        EditorManager.getInstance(tuxContext.getContext()).setTrack(DocumentManager.getInstance(tuxContext.getContext()).getSong().getTrack(defaultIndex));
                        settingView.getAccMusicRealRelativeLayout().applyDefaultSizes();
                        settingView.getAccMusicRealRelativeLayout().refreshScore();
                        // The saved tick and progress put the player and the marked measure back
                        // at the same place in the new layout.
                        tuxGuitar.getPlayer().setTickPosition(tick);
                        getCurrentMark().selectMeasureAt(progress, false);
                    }
                }
            }
        }
    }

    public void onIdle() {

    }

    /**
     * Starts the metronome alongside the player when the metronome toggle is on. Because
     * countInEnabled is set just before the test, the test reduces to the toggle. The session is
     * created once around the player, with this controller as its timeline. Its strong tone comes
     * from the engine's sync flag; active and enabled are first set from the fields, then both set
     * to true before start3.
     */
    public void startPlayback() {
        if (metronomeView == null) {
            metronomeView = currentMarkView.getAccScoreBottomNormalOtherLinearLayout().getAccScoreBottomNormalLinearLayout().getAccScoreBottomNormalMetronomeLinearLayout();
        }
        countInEnabled = true;
        if ((countInEnabled || loopEnabled) && metronomeView.isMetronomeOn()) {
            if (playbackSession == null) {
                playbackSession = new Metronome(tuxGuitar.getPlayer());
                playbackSession.setTimeline(this);
            }
            TrackSettings trackSettings = songModel.getNotationEngine();
            trackSettings.getOffset();
            trackSettings.getPanValue();
            boolean strongTone = trackSettings.isSync();

            playbackSession.setStrongTone(strongTone);
            playbackSession.setActive(countInEnabled);
            playbackSession.setEnabled(loopEnabled);
            playbackSession.setActive(true);
            playbackSession.setEnabled(true);

            playbackSession.start3();
        }
    }

    /**
     * Forwards to the current-mark view's resumePlayback.
     */
    public void refreshCurrentMark() {
        currentMarkView.resumePlayback();
    }

    public boolean isPlaying() {
        return tuxGuitar.getPlayer().isRunning();
    }

    public TuxGuitar getTuxGuitar() {
        return tuxGuitar;
    }

    /**
     * Releases the practice cursor and clears started, so the next play sets up a new practice
     * run. started is left unchanged when no cursor was ever created.
     */
    public void endPractice() {
        if (noteCursor != null) {
            noteCursor.release();
            started = false;
        }

        if (isNotRecording()) {
        }
    }

    /**
     * Moves the player to the tick the layout gives as getTabType plus getStaffIndex.
     */
    public void seekToEnd() {
        getTuxGuitar().getPlayer().setTickPosition(songModel.getTabType() + songModel.getStaffIndex());
    }

    /**
     * Returns the music top view's context, so setSettingView must have run first.
     */
    public Context getAppContext() {
        return musicTopView.getContext();
    }

    public TabStaffLayout getSongModel() {
        return songModel;
    }

    public ACCScoreCurrentMarkLinearLayout getCurrentMark() {
        return currentMarkView;
    }

    public List<NoteDetails> getTrackSettings() {
        return trackSettings;
    }

    /**
     * Re-reads the play mode from the engine. Switching to mode 1 unmutes every entry, pushes the
     * list to the player and refreshes the track view; other modes keep the mute flags, such as
     * those set by a practice run.
     */
    public void updateMode() {
        playMode = songModel.getNotationEngine().getPlayMode();
        if (playMode == 1) {
            for (NoteDetails setting : trackSettings) {
                setting.setMuted(false);
            }
            syncTrackSettings();
            soundTrackView.refresh();
        }
    }

    /**
     * Lets the paused player go on: after a right note in practice mode the run moves to the next
     * chord, where onRedraw pauses it again.
     */
    public void stopTuxPlayback() {
        try {
            tuxGuitar.getPlayer().play();
        } catch (MidiPlayerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prepares the record panel when recording is possible and then starts playback. Its listener
     * refreshes the position on cancel, shows the normal bar on finish, reports the practice score
     * (0 without a result view) and resets the whole session on hide. When recording is not
     * possible, the listener is cleared. Any exception during start is printed and ignored.
     */
    public void play() {
        if (currentMarkView.getAccScoreBottomNormalLinearLayout().canRecord()) {
            currentMarkView.getAccScoreBottomNormalLinearLayout().getAccScoreBottomRecordLinearLayout().showPanel(true);
            currentMarkView.getAccScoreBottomNormalLinearLayout().getAccScoreBottomRecordLinearLayout().setOnCtrlListener(new ACCScoreBottomRecordLinearLayout.RecordCtrlListener() {
                @Override
                public void onCancel() {
                    currentMarkView.refreshPosition();
                }

                @Override
                public void onFinish() {
                    currentMarkView.getAccScoreBottomNormalLinearLayout().showNormal();
                }

                @Override
                public int getScore() {
                    if (practiceResultView != null) {
                        return practiceResultView.getScore();
                    }
                    return 0;
                }

                @Override
                public void onHide() {
                    resetSession();

                }
            });
        } else {
            currentMarkView.getAccScoreBottomNormalLinearLayout().getAccScoreBottomRecordLinearLayout().setOnCtrlListener(null);
        }
        try {
            playMode = songModel.getNotationEngine().getPlayMode();
            // Sets up a new practice run when none is active and the mode is not 1. It shows the
            // result view with stats from the layout, prepares the cursor on the current chord and
            // turns live mode on for every mode except 0.
            if (!started && playMode != 1) {
                com.b.logging.DebugLog.log("haha comming the not perform...." + playMode);
                practiceResultView.loadFromStats(songModel);
                practiceResultView.show();
                practiceResultView.hideClose();
                initNoteCursor();
                noteCursor.initRecordingData();
                moveCursorToCurrent();
                if (playMode == 0) {
                    noteCursor.setLiveMode(false);
                } else {
                    noteCursor.setLiveMode(true);
                }
                // Tracks are muted so only the player's own input sounds during
                // practice.
                for (NoteDetails bankSetting : trackSettings) {
                    bankSetting.setMuted(true);
                }
                // Pushes the muted entries to the player before the cursor starts.
                syncTrackSettings();

                soundTrackView.refresh();
                noteCursor.start2();
                started = true;
                // Mode 0 calls play and then pause right away and returns without starting the
                // metronome, so the player stays at the current chord until stopTuxPlayback lets
                // it run on. In other modes, and in later calls while a run is active, the player
                // plays and startPlayback follows.
                if (playMode == 0) {
                    tuxGuitar.getPlayer().play();
                    tuxGuitar.getPlayer().pause();
                    return;
                }
            }
            com.b.logging.DebugLog.log("start play....");
            tuxGuitar.getPlayer().play();
            startPlayback();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Ends the recording if possible, stops the player and the metronome, and then ends the
     * practice run unless suppressStop consumes this stop.
     */
    public void stop() {
        if (currentMarkView.getAccScoreBottomNormalLinearLayout().canRecord()) {
            currentMarkView.getAccScoreBottomNormalLinearLayout().getAccScoreBottomRecordLinearLayout().stopRecord(true);
        }
        if (tuxGuitar != null) {
            tuxGuitar.getPlayer().stop();
        }
        stopSession();
        if (suppressStop) {
            suppressStop = false;
        } else {
            endPractice();
        }
    }

    /**
     * The song ran out and the player went back to the start: ends the run as stop does, so the
     * next play starts a new one.
     */
    public void replay() {
        stop();
    }

    /**
     * Outside mode 1, shows the result view's close control.
     */
    public void onPracticeResultClick() {
        if (playMode != 1) {
            practiceResultView.showClose();
        }
    }

    /**
     * Closes the player; tuxGuitar must be set.
     */
    public void release() {
        tuxGuitar.getPlayer().close();
    }

    /**
     * Returns the screen to its idle state. The player is stopped first, then the renderer is
     * deactivated and its note states cleared, and the result view is reset and hidden after a
     * delay. The score and position are then redrawn, and updateMode re-reads the mode, which
     * unmutes all tracks in mode 1. The record panel is hidden last.
     */
    public void resetSession() {
        shutdownPlayer();
        songModel.getRenderer().setActive(false);
        songModel.getRenderer().resetNoteStates();
        practiceResultView.reset();
        practiceResultView.hideAfterDelay();
        settingView.getAccMusicRealRelativeLayout().refreshScore();
        currentMarkView.refreshPosition();
        updateMode();
        currentMarkView.getAccScoreBottomNormalLinearLayout().getAccScoreBottomRecordLinearLayout().hidePanel(true);
        currentMarkView.getAccScoreBottomNormalLinearLayout().onReplay();
    }

    /**
     * Calls stopTuxPlayback, which invokes the player's play, and then stop, which stops the
     * player, the metronome and, unless suppressed, the practice run.
     */
    public void shutdownPlayer() {
        stopTuxPlayback();
        stop();
    }

    /**
     * The player's context, which the editor lookup in getTuxSongModel is keyed on.
     */
    public AppContext getTuxDevice() {
        return tuxGuitar.getContext();
    }


    /**
     * The measure under the editor caret, or whatever the caret holds before playback moves it.
     */
    public TrackMeasure getTuxSongModel() {
        return EditorManager.getInstance(getTuxDevice()).getCaret().getMeasure();
    }

    /**
     * Shows the result view's close control whatever the play mode.
     */
    public void clearPracticeResult() {
        practiceResultView.showClose();
    }

    /**
     * Writes every NoteDetails back to its player channel, using the channel id as the list index.
     * Channels with ids at or above the track count are skipped. The calls below then apply the
     * changes in the player.
     */
    public void syncTrackSettings() {
        if (tuxGuitar != null) {
            Iterator<Channel> channels = tuxGuitar.getPlayer().getSong().getChannels();

            while (channels.hasNext()) {
                Channel channelInfo = channels.next();
                int channelId = channelInfo.getChannelId();
                if (channelId < tuxGuitar.getPlayer().getSong().countTracks()) {
                    Track track = tuxGuitar.getPlayer().getSong().getTrack(channelId);

                    // The channel id is used as the list position, matching the order
                    // refreshTracks builds.
                    NoteDetails setting = trackSettings.get(channelInfo.getChannelId());

                    channelInfo.setProgram((short) setting.getProgram());
                    channelInfo.setVolume((short) (setting.getVolume() * 100));
                    track.setMute(setting.isMuted());
                    track.setSolo(setting.isSolo());
                }
            }
            try {
                // All channels are written first and the player applies programs, volumes,
                // controllers and tracks afterwards. An exception in one update call skips the
                // calls after it and is only printed.
                tuxGuitar.getPlayer().updatePrograms();
                tuxGuitar.getPlayer().updateVolumes();
                tuxGuitar.getPlayer().updateControllers();
                tuxGuitar.getPlayer().updateTracks();
            } catch (MidiPlayerException ex) {
                ex.printStackTrace();
            }
        }
    }


}
