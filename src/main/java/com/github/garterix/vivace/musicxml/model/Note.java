/*
 * Builds one note from its XML element and holds extra playback and tablature state that is filled
 * in later through setters. readContent branches on each child's name: simple values are read as
 * text, flag elements set fields, and nested elements are handed to fresh child handlers such as
 * Pitch and Notations through the ElementReader. Parsing never touches fromTab, pitchAssigned,
 * startString, endString, tickPosition, sound, beatUnit or harmonyIndex; they change only through
 * their setters.
 */
package com.github.garterix.vivace.musicxml.model;

import com.github.garterix.vivace.musicxml.reader.ElementReader;
import com.github.garterix.vivace.musicxml.handler.ElementHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Note implements ElementHandler {
    private boolean chord;
    /**
     * Null rather than false when no grace element was read; the same holds for dot and staff.
     */
    private Boolean grace;

    private int duration;
    private Pitch pitch;
    private MeasureRef rest;
    private Identified instrument;
    private String noteType;
    private Boolean dot;

    private String accidental;
    private TupletRatio timeModification;
    private String stem;
    private Integer staff;
    /**
     * Null until the first lyric element, so a note without lyrics returns null from getLyrics,
     * not an empty list.
     */
    private List<Lyric> lyrics;
    /**
     * Null until the first beam element; after that it holds one entry per beam element, in
     * document order.
     */
    private List<NumberedNameParser> beams;

    private Notations notations;
    private boolean tieStart;
    private boolean tieStop;
    private int voice;
    private long tickPosition;
    private Integer timeDivision;
    private String notehead;



    private boolean fromTab;
    private boolean pitchAssigned;
    private int startString;
    private int endString;


    private String sound;
    private int beatUnit;
    private Integer harmonyIndex;

    private DisplayPitch unpitched;

    public void setNotations(Notations notations) {
        this.notations = notations;
    }

    public Notations getNotations() {
        return notations;
    }

    public void setPitch(Pitch pitch) {
        this.pitch = pitch;
    }

    public void setPitchAssigned(boolean pitchAssigned) {
        this.pitchAssigned = pitchAssigned;
    }

    public void setStartString(int startString) {
        this.startString = startString;
    }


    public void setTickPosition(long tickPosition) {
        this.tickPosition = tickPosition;
    }

    public void setDot(Boolean dot) {
        this.dot = dot;
    }

    public void setHarmonyIndex(Integer harmonyIndex) {
        this.harmonyIndex = harmonyIndex;
    }

    public void setLyrics(List<Lyric> lyrics) {
        this.lyrics = lyrics;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public boolean isTieStart() {
        return tieStart;
    }

    public void setBeams(List<NumberedNameParser> beams) {
        this.beams = beams;
    }

    public void setAccidental(String accidental) {
        this.accidental = accidental;
    }

    public void setFromTab(boolean fromTab) {
        this.fromTab = fromTab;
    }

    public void setEndString(int endString) {
        this.endString = endString;
    }

    public void setNoteType(String noteType) {
        this.noteType = noteType;
    }

    public void setBeatUnit(int beatUnit) {
        this.beatUnit = beatUnit;
    }

    public TupletRatio getTimeModification() {
        return timeModification;
    }



    @Override
    public void readContent(XmlPullParser parser, ElementReader reader) throws IOException, XmlPullParserException {
        String name = parser.getName();

        if ("chord".equals(name)) {
            // Flag elements carry no content, so the field is set and a single next() moves past
            // the element instead of reading text.
            chord = true;
            //read to end tag
            parser.next();
        } else if ("duration".equals(name)) {
            String text = reader.readText(parser, name);
            // Integer.parseInt throws NumberFormatException for non-integer text; the same holds
            // for voice.
            duration = Integer.parseInt(text);
        } else if ("pitch".equals(name)) {
            // A new Pitch replaces any earlier one, so a second pitch element wins.
            pitch = new Pitch();
            reader.readElement(parser, pitch, name);
        } else if ("grace".equals(name)) {
            grace = true;
            //read to end tag
            parser.next();
        } else if ("instrument".equals(name)) {
            instrument = new Identified();
            reader.readElement(parser, instrument, name);
        } else if ("type".equals(name)) {
            noteType = reader.readText(parser, name);
        } else if ("dot".equals(name)) {
            dot = true;
            parser.next();
        } else if ("accidental".equals(name)) {
            accidental = reader.readText(parser, name);
        } else if ("time-modification".equals(name)) {
            timeModification = new TupletRatio();
            reader.readElement(parser, timeModification, name);
        } else if ("stem".equals(name)) {
            stem = reader.readText(parser, name);
        } else if ("staff".equals(name)) {
            String text = reader.readText(parser, name);
            // The null check keeps staff null when readText yields no text, instead of throwing.
            if (text != null) {
                staff = Integer.parseInt(text);
            }
        } else if ("lyric".equals(name)) {
            if (lyrics == null) {
                lyrics = new ArrayList<Lyric>();
            }
            // The lyric is added before it is read, so the list keeps document order and already
            // holds the lyric if reading fails partway.
            Lyric lyric = new Lyric();
            lyrics.add(lyric);
            reader.readElement(parser, lyric, name);
        } else if ("rest".equals(name)) {
            rest = new MeasureRef();
            reader.readElement(parser, rest, name);
        } else if ("beam".equals(name)) {
            if (beams == null) {
                beams = new ArrayList<NumberedNameParser>();
            }
            NumberedNameParser beam = new NumberedNameParser();
            // The number attribute defaults to level one when absent; if present it must be numeric or parsing fails.
            String beamNumber = reader.readAttribute(parser, "number");
            beam.setNumber(beamNumber == null ? 1 : Integer.parseInt(beamNumber));
            // The name comes from the element's text and is taken after the number attribute.
            beam.setName(reader.readText(parser, name));
            beams.add(beam);
        } else if ("notations".equals(name)) {
            // Each notations element replaces the earlier Notations object, so only the last one's
            // marks are kept.
            notations = new Notations();
            reader.readElement(parser, notations, name);
        } else if ("tie".equals(name)) {
            // Any type other than start, including a missing type, counts as a stop. A note with
            // both a start and a stop tie element ends with both flags true.
            if ("start".equals(reader.readAttribute(parser, "type"))) {
                tieStart = true;
            } else {
                tieStop = true;
            }
            reader.skipElement(parser);
        } else if ("voice".equals(name)) {
            String text = reader.readText(parser, name);
            voice = Integer.parseInt(text);
        } else if ("unpitched".equals(name)) {
            unpitched = new DisplayPitch();
            reader.readElement(parser, unpitched, name);
        } else if ("notehead".equals(name)) {
            notehead = reader.readText(parser, name);
        } else {
            reader.skipElement(parser);
        }

    }

    public boolean isTieStop() {
        return tieStop;
    }

    public String getNotehead() {
        return notehead;
    }

    public List<Lyric> getLyrics() {
        return lyrics;
    }

    public boolean isPitchAssigned() {
        return pitchAssigned;
    }

    public boolean isFromTab() {
        return fromTab;
    }

    public int getStartString() {
        return startString;
    }

    public int getEndString() {
        return endString;
    }

    public long getTickPosition() {
        return tickPosition;
    }

    @Override
    public void readAttributes(XmlPullParser parser, ElementReader reader) {

    }

    public DisplayPitch getUnpitched() {
        return unpitched;
    }

    public int getVoice() {
        return voice;
    }

    public Integer getTimeDivision() {
        return timeDivision;
    }

    public String getSound() {
        return sound;
    }

    public int getBeatUnit() {
        return beatUnit;
    }

    public Integer getHarmonyIndex() {
        return harmonyIndex;
    }

    public List<NumberedNameParser> getBeams() {
        return beams;
    }

    public String getStem() {
        return stem;
    }

    public String getAccidental() {
        return accidental;
    }

    public Boolean getDot() {
        return dot;
    }

    public Boolean getGrace() {
        return grace;
    }

    public boolean isChord() {
        return chord;
    }

    public int getDuration() {
        return duration;
    }

    public Pitch getPitch() {
        return pitch;
    }

    public MeasureRef getRest() {
        return rest;
    }

    public Identified getInstrument() {
        return instrument;
    }

    public String getNoteType() {
        return noteType;
    }

    /**
     * Returns the same value as getNoteType.
     */
    public String getType() {
        return noteType;
    }
}
