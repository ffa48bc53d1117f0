package com.pelrivo.naturaleducation.calendarView;

/**
 * One attendance record of an EventDay. The status is the server's text: "p" present, "a"
 * absent, anything else leave.
 */
public class EventDayDetails {

    private String attendanceStatus;

    public String getAttendanceStatus() {
        return attendanceStatus;
    }

    public void setAttendanceStatus(String attendanceStatus) {
        this.attendanceStatus = attendanceStatus;
    }
}
