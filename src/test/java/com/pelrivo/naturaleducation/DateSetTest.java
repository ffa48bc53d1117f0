/*
 * Unit tests of DateSet's string conversions between the server's and the screens' date formats.
 * Each conversion takes a day offset that is added while converting. Inputs and expected outputs
 * are fixed strings, so each assert pins both the parsing and the output pattern.
 */
package com.pelrivo.naturaleducation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class DateSetTest {

    private final DateSet dateSet = new DateSet();

    @Test
    public void shownDatesGoBackToWhatTheServerReads() {
        // Month-first "3/1/2024" is 1 March, shown day-first as 01/03/2024. Unpadded input is
        // accepted and output is zero-padded.
        assertEquals("01/03/2024", dateSet.DateToFormatMDYtoDMY("3/1/2024", 0));
        assertEquals("03/01/2024", dateSet.DateToFormatDMYtoMDY("01/03/2024", 0));
        // A round trip through both conversions must give back the original text.
        assertEquals("12/31/2024", dateSet.DateToFormatDMYtoMDY(dateSet.DateToFormatMDYtoDMY("12/31/2024", 0), 0));

        assertEquals("Tuesday, 05/03/2024", dateSet.DateToFormatDMYtoDAYDMY("5/3/2024", 0));
        assertEquals("03/05/2024", dateSet.DateToFormatDAYDMYToMDY("Tuesday, 05/03/2024", 0));
        assertEquals("12/31/2024", dateSet.DateToFormatDAYDMYToMDY(dateSet.DateToFormatDMYtoDAYDMY("31/12/2024", 0), 0));

        // Dash-separated day-month-year input is read too, and can be written out as ISO
        // year-month-day.
        assertEquals("05/03/2024", dateSet.DateToFormatDMYtoDMY("5-3-2024", 0));
        assertEquals("2024-03-05", dateSet.DateToFormatdmytoYMD("5-3-2024", 0));
    }

    @Test
    public void daysAreAddedAcrossMonthAndYearEnds() {
        // Offsets may be negative: 5 March 2024 minus 15 days passes through a 29-day February to
        // reach 19 February.
        assertEquals("19/02/2024", dateSet.DateToFormatMDYtoDMY("3/5/2024", -15));
        assertEquals("04/02/2024", dateSet.DateToFormatMDYtoDMY("1/25/2024", 10));
        // 28/2/2023 plus one day rolls into March, since 2023 has no 29 February.
        assertEquals("Wednesday, 01/03/2023", dateSet.DateToFormatDMYtoDAYDMY("28/2/2023", 1));
        // 31 December 2024 plus 10 days crosses into 2025, written month-first as 01/10/2025.
        assertEquals("01/10/2025", dateSet.DateToFormatDMYtoMDY("31/12/2024", 10));
        assertEquals("14/01/2025", dateSet.DateToFormatDMYtoDMY("30-12-2024", 15));
    }

    @Test
    public void serverStampsBecomeDisplayTexts() {
        String stamp = "2024-03-05 14:30:00";
        // Stamps use the form year-month-day hours:minutes:seconds, and 14:30 is shown in 12-hour
        // form as 02:30 PM.
        assertEquals("05/03/2024", dateSet.DateToFormatYMDHMSToDMY(stamp, 0));
        assertEquals("05", dateSet.DateToFormatDMYtoDAY(stamp, 0));
        assertEquals("Tue, 05 Mar 2024", dateSet.DateToFormatYMDHMStoDAYMY(stamp, 0));
        assertEquals("05 March 2024", dateSet.DateToFormateYMDHMStoDMonthY(stamp, 0));
        assertEquals("02:30 PM", dateSet.DateToFormatYMDHMStoHMS(stamp));
        assertEquals("02:30 PM", dateSet.DateToFormatymdtoTimeTabledmy(stamp));
    }

    @Test
    public void calendarDatesGiveMonthDayAndYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Noon keeps the day even if the zone name in Date.toString() reads back as another zone.
        calendar.set(2024, Calendar.MARCH, 5, 12, 0);
        String date = calendar.getTime().toString();

        // Month and day come back unpadded ("3", "5"), while the ISO form pads them.
        assertEquals("3", dateSet.DateToFormatCalendarDateToMonth(date, 0));
        assertEquals("5", dateSet.DateToFormatCalendarDateToDay(date, 0));
        assertEquals("2024", dateSet.DateToFormatCalendarDateToYear(date, 0));
        assertEquals("2024-03-05", dateSet.DateToFormatCalendarDateToYMD(date, 0));
    }
}
