/*
 * Pairs a calendar day with a list of EventDayDetails, as a plain holder with public fields and
 * matching getters and setters.
 */
package com.pelrivo.naturaleducation.calendarView;

import com.pelrivo.naturaleducation.calendarView.utils.DateUtils;

import java.util.Calendar;
import java.util.List;

public class EventDay {

    public Calendar day;

    public List<EventDayDetails> eventDayDetailsList;

    public EventDay() {
    }

    public EventDay(Calendar day) {
        this.day = day;
    }

    /**
     * Only this constructor runs DateUtils.setMidnight on the given Calendar before storing it;
     * the one-argument constructor and setDay store it unchanged.
     */
    public EventDay(Calendar day, List<EventDayDetails> eventDayDetailsList) {
        DateUtils.setMidnight(day);
        this.day = day;
        this.eventDayDetailsList = eventDayDetailsList;
    }

    public Calendar getDay() {
        return day;
    }

    public void setDay(Calendar day) {
        this.day = day;
    }

    public List<EventDayDetails> getEventDayDetailsList() {
        return eventDayDetailsList;
    }

    public void setEventDayDetailsList(List<EventDayDetails> eventDayDetailsList) {
        this.eventDayDetailsList = eventDayDetailsList;
    }
}
