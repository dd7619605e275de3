package com.github.garterix.vivace.musicxml.font;

/**
 * Characters of the music glyph font (assets/fonts/guitarpro-android.ttf), one symbol each.
 * Most are in Unicode's Musical Symbols block (a surrogate pair in Java); the accidentals, the
 * metronome-mark note and the circled string numbers are in the Basic Multilingual Plane.
 */
public class Glyphs {
    public static final String SHARP = "\u266F";
    public static final String FLAT = "\u266D";
    public static final String NATURAL = "\u266E";
    public static final String ACCIDENTAL_SHARP = SHARP;
    public static final String ACCIDENTAL_FLAT = FLAT;
    public static final String ACCIDENTAL_NATURAL = NATURAL;

    /** The quarter note before "= bpm". */
    public static final String TEMPO_NOTE = "\u2669";
    public static final String FRET_LABEL = TEMPO_NOTE;

    /** Circled string numbers 1 to 6. */
    public static final String GUITAR_STRING_1 = "\u2460";
    public static final String GUITAR_STRING_2 = "\u2461";
    public static final String GUITAR_STRING_3 = "\u2462";
    public static final String GUITAR_STRING_4 = "\u2463";
    public static final String GUITAR_STRING_5 = "\u2464";
    public static final String GUITAR_STRING_6 = "\u2465";
    public static final String STRING_LABEL_1 = GUITAR_STRING_1;
    public static final String STRING_LABEL_2 = GUITAR_STRING_2;
    public static final String STRING_LABEL_3 = GUITAR_STRING_3;
    public static final String STRING_LABEL_4 = GUITAR_STRING_4;
    public static final String STRING_LABEL_5 = GUITAR_STRING_5;
    public static final String STRING_LABEL_6 = GUITAR_STRING_6;

    public static final String WHOLE_REST = "\uD834\uDD3B";
    public static final String HALF_REST = "\uD834\uDD3C";
    public static final String QUARTER_REST = "\uD834\uDD3D";
    public static final String EIGHTH_REST = "\uD834\uDD3E";
    public static final String SIXTEENTH_REST = "\uD834\uDD3F";
    public static final String THIRTY_SECOND_REST = "\uD834\uDD40";
    public static final String SIXTY_FOURTH_REST = "\uD834\uDD41";
    public static final String REST_WHOLE = WHOLE_REST;
    public static final String REST_HALF = HALF_REST;
    public static final String REST_QUARTER = QUARTER_REST;
    public static final String REST_8TH = EIGHTH_REST;
    public static final String REST_16TH = SIXTEENTH_REST;
    public static final String REST_32ND = THIRTY_SECOND_REST;
    public static final String REST_64TH = SIXTY_FOURTH_REST;

    public static final String AUGMENTATION_DOT = "\uD834\uDD6D";

    public static final String NOTEHEAD_BLACK = "\uD834\uDD58";
    public static final String NOTEHEAD_HALF = "\uD834\uDD57";
    public static final String NOTEHEAD_WHOLE = "\uD834\uDD5D";
    /** The x notehead. */
    public static final String NOTEHEAD_SPECIAL = "\uD834\uDD43";

    /** The font has one flag per length; up and down stems use the same one. */
    public static final String FLAG_8TH_UP = "\uD834\uDD6E";
    public static final String FLAG_8TH_DOWN = FLAG_8TH_UP;
    public static final String FLAG_16TH_UP = "\uD834\uDD6F";
    public static final String FLAG_16TH_DOWN = FLAG_16TH_UP;
    public static final String FLAG_32ND_UP = "\uD834\uDD70";
    public static final String FLAG_32ND_DOWN = FLAG_32ND_UP;

    /** The G clef of the 5-line staff. */
    public static final String TAB_CLEF = "\uD834\uDD1E";
    /** The clef of the 6-line TAB staff: the six-string fretboard, narrow enough to leave the first fret numbers clear. */
    public static final String TAB_TEXT = "\uD834\uDD1C";

    /** Time-signature digits. */
    public static final String DIGIT_0 = "0";
    public static final String DIGIT_1 = "1";
    public static final String DIGIT_2 = "2";
    public static final String DIGIT_3 = "3";
    public static final String DIGIT_4 = "4";
    public static final String DIGIT_5 = "5";
    public static final String DIGIT_6 = "6";
    public static final String DIGIT_7 = "7";
    public static final String DIGIT_8 = "8";
    public static final String DIGIT_9 = "9";

    // Names of the older score view: rests by length, noteheads, notes with stems.
    public static final String clef = TAB_CLEF;
    public static final String dot = AUGMENTATION_DOT;
    public static final String sharp = SHARP;
    public static final String flat = FLAT;
    public static final String natural = NATURAL;
    public static final String whole = WHOLE_REST;
    public static final String half = HALF_REST;
    public static final String quarter = QUARTER_REST;
    public static final String eighth = EIGHTH_REST;
    public static final String sixteenth = SIXTEENTH_REST;
    public static final String thirtySecond = THIRTY_SECOND_REST;
    public static final String sixtyFourth = SIXTY_FOURTH_REST;
    /** Noteheads are one char each, since that view measures them with getTextBounds(s, 0, 1, ...). */
    public static final String quarterHead = "\u2B2C";
    public static final String halfHead = "\u2B2D";
    public static final String wholeHead = "\u2B2D";
    public static final String eighthStemUp = "\uD834\uDD60";
    public static final String eighthStemDown = eighthStemUp;
    public static final String sixteenthStemUp = "\uD834\uDD61";
    public static final String sixteenthStemDown = sixteenthStemUp;
    public static final String thirtySecondStemUp = "\uD834\uDD62";
    public static final String thirtySecondStemDown = thirtySecondStemUp;
}
