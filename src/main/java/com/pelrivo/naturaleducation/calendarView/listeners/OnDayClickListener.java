package com.pelrivo.naturaleducation.calendarView.listeners;

/**
 * Told when a day of the calendar is tapped. The tapped day is then CalendarView.getSelectedDate().
 */
public interface OnDayClickListener {
    void onDayClick();
}
