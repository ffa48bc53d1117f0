package com.pelrivo.naturaleducation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Converts date text between the forms the screens show and the forms the server sends and
 * reads. Every DateToFormat... method with an int argument adds that many days.
 * Buttons show dd/MM/yyyy; the server stamps are yyyy-MM-dd HH:mm:ss; the CalendarDate...
 * methods take Date.toString() text. On a parse failure the input comes back unchanged.
 */
public class DateSet {

    private static final String YMDHMS = "yyyy-MM-dd HH:mm:ss";
    private static final String CALENDAR_DATE = "EEE MMM dd HH:mm:ss zzz yyyy";

    /**
     * Parses date with the first pattern, adds days and formats it with the second.
     */
    private String convert(String date, String fromPattern, String toPattern, int days) {
        SimpleDateFormat fromFormat = new SimpleDateFormat(fromPattern, Locale.ENGLISH);
        try {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(fromFormat.parse(date));
            calendar.add(Calendar.DATE, days);
            return new SimpleDateFormat(toPattern, Locale.ENGLISH).format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    /**
     * "3/1/2024" (M/d/yyyy, as the date pickers give it) becomes "01/03/2024" for a button.
     */
    public String DateToFormatMDYtoDMY(String date, int days) {
        return convert(date, "MM/dd/yyyy", "dd/MM/yyyy", days);
    }

    /**
     * A button's "01/03/2024" becomes "03/01/2024", the form the server reads.
     */
    public String DateToFormatDMYtoMDY(String date, int days) {
        return convert(date, "dd/MM/yyyy", "MM/dd/yyyy", days);
    }

    /**
     * "5-3-2024" (d-M-yyyy) becomes "05/03/2024", the same form DateToFormatMDYtoDMY gives.
     */
    public String DateToFormatDMYtoDMY(String date, int days) {
        return convert(date, "dd-MM-yyyy", "dd/MM/yyyy", days);
    }

    /**
     * "5/3/2024" (d/M/yyyy) becomes "Tuesday, 05/03/2024" for the schedule's label.
     */
    public String DateToFormatDMYtoDAYDMY(String date, int days) {
        return convert(date, "dd/MM/yyyy", "EEEE, dd/MM/yyyy", days);
    }

    /**
     * The schedule's label "Tuesday, 05/03/2024" becomes "03/05/2024" for the server.
     */
    public String DateToFormatDAYDMYToMDY(String date, int days) {
        return convert(date, "EEEE, dd/MM/yyyy", "MM/dd/yyyy", days);
    }

    /**
     * "5-3-2024" (d-M-yyyy) becomes "2024-03-05" for the time table request.
     */
    public String DateToFormatdmytoYMD(String date, int days) {
        return convert(date, "dd-MM-yyyy", "yyyy-MM-dd", days);
    }

    /**
     * Date.toString() text becomes "2024-03-05" for the time table request.
     */
    public String DateToFormatCalendarDateToYMD(String date, int days) {
        return convert(date, CALENDAR_DATE, "yyyy-MM-dd", days);
    }

    /**
     * Date.toString() text becomes its month number, 1 to 12 ("3").
     */
    public String DateToFormatCalendarDateToMonth(String date, int days) {
        return convert(date, CALENDAR_DATE, "M", days);
    }

    /**
     * Date.toString() text becomes its day of month ("5").
     */
    public String DateToFormatCalendarDateToDay(String date, int days) {
        return convert(date, CALENDAR_DATE, "d", days);
    }

    /**
     * Date.toString() text becomes its year ("2024").
     */
    public String DateToFormatCalendarDateToYear(String date, int days) {
        return convert(date, CALENDAR_DATE, "yyyy", days);
    }

    /**
     * A server stamp "2024-03-05 10:00:00" becomes "05/03/2024".
     */
    public String DateToFormatYMDHMSToDMY(String date, int days) {
        return convert(date, YMDHMS, "dd/MM/yyyy", days);
    }

    /**
     * A server stamp "2024-03-05 10:00:00" becomes its day of month, "05".
     */
    public String DateToFormatDMYtoDAY(String date, int days) {
        return convert(date, YMDHMS, "dd", days);
    }

    /**
     * A server stamp "2024-03-05 10:00:00" becomes "Tue, 05 Mar 2024".
     */
    public String DateToFormatYMDHMStoDAYMY(String date, int days) {
        return convert(date, YMDHMS, "EEE, dd MMM yyyy", days);
    }

    /**
     * A server stamp "2024-03-05 10:00:00" becomes "05 March 2024".
     */
    public String DateToFormateYMDHMStoDMonthY(String date, int days) {
        return convert(date, YMDHMS, "dd MMMM yyyy", days);
    }

    /**
     * A server stamp "2024-03-05 14:30:00" becomes its clock time, "02:30 PM".
     */
    public String DateToFormatYMDHMStoHMS(String date) {
        return convert(date, YMDHMS, "hh:mm aa", 0);
    }

    /**
     * A time table stamp "2024-03-05 14:30:00" becomes its clock time, "02:30 PM", as
     * DateToFormatYMDHMStoHMS does.
     */
    public String DateToFormatymdtoTimeTabledmy(String date) {
        return DateToFormatYMDHMStoHMS(date);
    }
}
