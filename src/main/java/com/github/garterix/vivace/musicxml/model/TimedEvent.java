/*
 * Stores a labelled, timestamped event with an index, value, weight and priority, and ranks events
 * through compareTo.
 */
package com.github.garterix.vivace.musicxml.model;

/**
 * An event ordered by higher priority first and then by higher value; items with equal priority and
 * equal value compare as 0.
 */
public class TimedEvent implements Comparable {
    /**
     * label, timestamp, index and weight play no part in ordering.
     */
    private String label;
    private long timestamp;
    private int index;
    private float value;
    private double weight;
    /**
     * Boxed and set to 0, so compareByPriority works before setPriority is called.
     */
    private Integer priority = 0;

    public float getValue() {
        return value;
    }

    public int compareByPriority(TimedEvent another) {
        // Negating the Integer order puts higher priority first.
        int comparison = -priority.compareTo(another.getPriority());
        if (comparison == 0) {
            // If either value is NaN, both tests are false and the events compare as 0.
            if (this.value < another.getValue()) {
                comparison = 1;

            } else if (this.value > another.getValue()) {
                comparison = -1;

            }
        }
        return comparison;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getIndex() {
        return index;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException if another is not a TimedEvent.
        return compareByPriority((TimedEvent) another);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getPriority() {
        return priority;
    }
}
