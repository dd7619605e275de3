/*
 * Contract for a mutable date-time split into fields from year to millisecond plus a time zone,
 * with validity, UTC and leap-year checks, raw Comparable ordering and conversion to Calendar.
 */
package com.c.query;

import java.util.Calendar;
import java.util.TimeZone;

public interface DateTimeValue extends Comparable {
    int getYear();

    int getMonth();

    int getDay();

    int getHour();

    int getMinute();

    int getSecond();

    int getMillisecond();

    TimeZone getTimeZone();

    void setYear(int year);

    void setMonth(int month);

    void setDay(int day);

    void setHour(int hour);

    void setMinute(int minute);

    void setSecond(int second);

    void setMillisecond(int millisecond);

    void setTimeZone(TimeZone timeZone);

    boolean isLeapYear();

    boolean isValid();

    boolean isUtc();

    Calendar toCalendar();
}
