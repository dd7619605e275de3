package com.c.query;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Extends the raw Comparable, so compareTo accepts any Object.
 */
public interface DateTimeValue extends Comparable {
    int getYear();

    int getMonth();

    int getDay();

    int getHour();

    int getMinute();

    int getSecond();

    int getMillisecond();

    TimeZone getTimeZone();

    void setYear(int i);

    void setMonth(int i);

    void setDay(int i);

    void setHour(int i);

    void setMinute(int i);

    void setSecond(int i);

    void setMillisecond(int i);

    void setTimeZone(TimeZone timeZone);

    boolean isLeapYear();

    boolean isValid();

    boolean isUtc();

    Calendar toCalendar();
}
