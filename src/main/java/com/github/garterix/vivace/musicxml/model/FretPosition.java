/*
 * Represents one candidate position on a string: a 1-based string index plus a cents offset, with
 * a sample count, amplitude and time used to rank candidates. compareTo delegates to
 * compareByCount, so sorting puts the most frequent, then loudest, candidate first. getFrequency
 * and getNoteName read rows of the StringTuner tables, and getFrequency picks the column through
 * getTableIndex.
 */
package com.github.garterix.vivace.musicxml.model;

import com.github.garterix.vivace.musicxml.canvas.StringTuner;

public class FretPosition implements Comparable{
    /**
     * Column of the frequency table that corresponds to a zero cents offset.
     */
    private static final int STRING_FREQUENCY_TABLE_CENTER = 50;

    private int stringIndex;
    private int centsOffset;
    private long time;
    /**
     * Boxed and set to 0, so compareByCount can call compareTo on it before setCount has run.
     */
    private Integer count = 0;
    private float amplitude;

    public int getStringIndex() {
        return stringIndex;
    }

    /**
     * Higher count first, then higher amplitude; equal count and amplitude return 0.
     */
    public int compareByCount(FretPosition another) {
        // Negating the Integer order puts higher counts first; Integer.compareTo yields only -1, 0
        // or 1, so the negation cannot overflow.
        int comparison = -count.compareTo(another.getCount());
        if (comparison == 0) {
            if (this.amplitude < another.getAmplitude()) {
                comparison = 1;

            } else if (this.amplitude > another.getAmplitude()) {
                comparison = -1;

            }
        }
        return comparison;
    }

    public void setAmplitude(float amplitude) {
        this.amplitude = amplitude;
    }

    public void setStringIndex(int stringIndex) {
        this.stringIndex = stringIndex;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCentsOffset() {
        return centsOffset;
    }

    public void setCentsOffset(int centsOffset) {
        this.centsOffset = centsOffset;
    }

    public long getTime() {
        return time;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException if another is not a FretPosition.
        return compareByCount((FretPosition) another);
    }


    public int getCount() {
        return count;
    }

    public float getAmplitude() {
        return amplitude;
    }

    public String getFrequency() {

        // truncated to one decimal place
        float span = StringTuner.STRING_FREQUENCIES[stringIndex-1][getTableIndex()];
        // Shifting one decimal place left and casting drops the remaining digits toward zero, e.g.
        // 82.4069 becomes 824 and then 82.4.
        int truncatedSpan = (int) (span*10);
        float truncatedSpan2 = ((float) truncatedSpan) /10f;
        return Float.toString(truncatedSpan2);
    }

    /**
     * The column is centsOffset + 50, so -20 cents maps to column 30 and +15 maps to 65. Offsets
     * below -50 give a negative index, and getFrequency then throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getTableIndex() {
        // the table column for a zero cents offset is the center one
        int index = STRING_FREQUENCY_TABLE_CENTER;
        if ( centsOffset > 0) {
            index = centsOffset+STRING_FREQUENCY_TABLE_CENTER;
        } else if (centsOffset < 0) {
            index = centsOffset+STRING_FREQUENCY_TABLE_CENTER;
        }
        return index;
    }

    public String getNoteName() {
        // stringIndex is 1-based: string 1 reads element 0, and an unset index of 0 throws
        // ArrayIndexOutOfBoundsException.
        return StringTuner.STRING_NAMES[stringIndex-1];
    }

    public String getCentsText() {
        return Integer.toString(centsOffset);
    }


    @Override
    public String toString() {
        return "stringIndex:"+stringIndex+", stringCents:"+ centsOffset+", count:"+count;
    }
}
