/*
 * Converts between step/octave/alter spelling and MIDI note numbers. midiNumber computes the
 * number. applyPitch writes a number back into a Note's Pitch, spelling black keys as flats or
 * sharps by the sign of measureAlterations.
 */
package com.github.garterix.vivace.musicxml.util;

import com.github.garterix.vivace.musicxml.model.Note;
import com.github.garterix.vivace.musicxml.model.Pitch;

public class PitchHelper {
  public static int midiNumber(String step, int octave, int alter) {
    // Octave -1 starts at 0, so C4 is 60 and A4 is 60 + 9 = 69. An unrecognised step counts as C.
    int midiNumber = (octave + 1) * 12 + alter; // Start scale at C

    switch (step) {
      case "D": midiNumber += 2; break;
      case "E": midiNumber += 4; break;
      case "F": midiNumber += 5; break;
      case "G": midiNumber += 7; break;
      case "A": midiNumber += 9; break;
      case "B": midiNumber += 11;break;
      case "C": default:         break;
    }

    return midiNumber;
  }

  public static void applyPitch(Note note, int newMidiNumber, int measureAlterations) {
    // For example, 61 gives octave 4 with remainder 1, which is C# with sharps or Db with flats. A
    // negative number gives a negative remainder and falls to the default C.
    int newOctave = (newMidiNumber / 12) - 1;
    int midiReminder = newMidiNumber % 12;

    int noteValue;
    String noteLetter;

    // Negative alterations spell black keys as flats. Zero or positive ones spell them as sharps.
    // Alter is always -1, 0 or 1, so spellings such as B# or Cb are never produced.
    if (measureAlterations < 0) { // Flats
      switch (midiReminder) {
        case 0:  noteLetter = "C"; noteValue = 0;  break;
        case 1:  noteLetter = "D"; noteValue = -1; break;
        case 2:  noteLetter = "D"; noteValue = 0;  break;
        case 3:  noteLetter = "E"; noteValue = -1; break;
        case 4:  noteLetter = "E"; noteValue = 0;  break;
        case 5:  noteLetter = "F"; noteValue = 0;  break;
        case 6:  noteLetter = "G"; noteValue = -1; break;
        case 7:  noteLetter = "G"; noteValue = 0;  break;
        case 8:  noteLetter = "A"; noteValue = -1; break;
        case 9:  noteLetter = "A"; noteValue = 0;  break;
        case 10: noteLetter = "B"; noteValue = -1; break;
        case 11: noteLetter = "B"; noteValue = 0;  break;
        default: noteLetter = "C"; noteValue = 0;  break;
      }
    } else { // Sharps
      switch (midiReminder) {
        case 0:  noteLetter = "C"; noteValue = 0; break;
        case 1:  noteLetter = "C"; noteValue = 1;  break;
        case 2:  noteLetter = "D"; noteValue = 0;  break;
        case 3:  noteLetter = "D"; noteValue = 1; break;
        case 4:  noteLetter = "E"; noteValue = 0;  break;
        case 5:  noteLetter = "F"; noteValue = 0;  break;
        case 6:  noteLetter = "F"; noteValue = 1; break;
        case 7:  noteLetter = "G"; noteValue = 0;  break;
        case 8:  noteLetter = "G"; noteValue = 1;  break;
        case 9:  noteLetter = "A"; noteValue = 0;  break;
        case 10: noteLetter = "A"; noteValue = 1;  break;
        case 11: noteLetter = "B"; noteValue = 0;  break;
        default: noteLetter = "C"; noteValue = 0;  break;
      }
    }

    // Modifies the note's existing Pitch, so the note must already have one.
    Pitch pitch = note.getPitch();
    pitch.setStep(noteLetter);
    pitch.setOctave(newOctave);
    pitch.setAlter(noteValue);
  }
}
