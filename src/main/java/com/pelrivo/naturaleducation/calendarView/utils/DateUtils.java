package com.pelrivo.naturaleducation.calendarView.utils;

import java.util.Calendar;

public class DateUtils {

    /**
     * Sets the time of day of the given Calendar to 00:00:00.000, keeping its date.
     */
    public static void setMidnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
