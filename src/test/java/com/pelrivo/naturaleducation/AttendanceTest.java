/*
 * Robolectric tests of the attendance section for two students, one recorded per subject and one
 * per day. Expected values are recomputed from the record arrays below, whose day offsets are
 * relative to today, so the checks hold on any run date. The checks cover calendar cell marks,
 * list rows for a tapped day, month totals, and the chart's bars. Helpers read shown values back
 * from the views and sort both sides of a row comparison, so list order is not part of what is
 * tested.
 */
package com.pelrivo.naturaleducation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.pelrivo.naturaleducation.calendarView.CalendarView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AttendanceTest extends PortalTest {

    // The students' attendance in the portal data: day offset from today, time, subject, status.
    private static final String[] ASHA = {"0 09:00 Physics p", "0 10:15 Chemistry a", "0 11:30 Mathematics p",
            "-1 09:00 Physics p", "-1 10:15 Mathematics l", "-2 10:15 Chemistry p", "-4 09:00 Physics a",
            "-4 11:30 Mathematics p", "-9 09:00 Physics p", "-35 09:00 Physics p", "-70 10:15 Chemistry a"};
    /**
     * The second student's subject field is "-", as the daily rows built from these records show a
     * date in place of a subject and time.
     */
    private static final String[] ROHAN = {"0 09:05 - p", "-1 09:02 - a", "-2 09:10 - l", "-3 08:58 - p",
            "-6 09:01 - p", "-10 09:00 - a", "-33 09:03 - p", "-64 09:00 - l"};

    /**
     * Every offset resolves against this one date; for example, "-35 09:00 Physics p" lands 35
     * days before it.
     */
    private static final LocalDate TODAY = LocalDate.now();

    private static LocalDate day(String record) {
        // Field 0 is the offset, so "-4 09:00 Physics a" falls four days before TODAY.
        return TODAY.plusDays(Integer.parseInt(record.split(" ")[0]));
    }

    private static String status(String record) {
        String code = record.split(" ")[3];
        // Same rule as EventDayDetails: "p" is present, "a" absent, and any other code, such as
        // "l", counts as leave.
        return code.equals("p") ? "Present" : code.equals("a") ? "Absent" : "Leave";
    }

    /** The list rows a student should see for a day: subject, time and status, or date and status. */
    private static List<String> expectedRows(String[] records, LocalDate date, boolean perSubject) {
        List<String> rows = new ArrayList<>();
        for (String record : records) {
            String[] f = record.split(" ");
            if (day(record).equals(date)) {
                // A per-subject row is subject, 12-hour time and status, so "0 10:15 Chemistry a"
                // becomes "Chemistry 10:15 AM Absent". A daily row is the dd/MM/yyyy date and
                // status. English locale keeps the AM/PM text fixed.
                rows.add(perSubject
                        ? f[2] + " " + LocalTime.parse(f[1]).format(DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH)) + " " + status(record)
                        : date.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " " + status(record));
            }
        }
        // Sorting here and in shownRows makes the comparison ignore the order the list uses.
        Collections.sort(rows);
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> shownRows(ListView list, boolean perSubject) {
        // The list's adapter is a HeaderViewListAdapter; unwrapping it leaves only record rows in
        // the count, without header or footer views.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(perSubject
                    ? text(row, R.id.attendance_report_subject) + " " + text(row, R.id.attendance_report_time) + " " + text(row, R.id.attendancereport_adapter_status)
                    : text(row, R.id.single_time_attendance_adapter_date) + " " + text(row, R.id.single_time_attendance_adapter_status));
        }
        Collections.sort(rows);
        return rows;
    }

    /** Present, absent, leave, total and percentage labels as the report shows them. */
    private static List<String> totals(MainActivity main) {
        List<String> labels = new ArrayList<>();
        for (int id : new int[]{R.id.attendance_report_present, R.id.attendance_report_absent, R.id.attendance_report_leave,
                R.id.attendance_report_total, R.id.attendance_report_percentage}) {
            // The labels are looked up in the whole window because they sit outside the list.
            labels.add(text(main.getWindow().getDecorView(), id));
        }
        return labels;
    }

    /** Present, absent and leave counts of the records between two days. */
    private static int[] counts(String[] records, LocalDate from, LocalDate to) {
        // Index 0 counts present, 1 absent and 2 leave, in the order of the status names below.
        // Both ends of the date range are inclusive.
        int[] counts = new int[3];
        for (String record : records) {
            if (!day(record).isBefore(from) && !day(record).isAfter(to)) {
                counts[Arrays.asList("Present", "Absent", "Leave").indexOf(status(record))]++;
            }
        }
        return counts;
    }

    /** The calendar's cell (or arrow) showing this text. */
    private static TextView cell(View view, String text) {
        // Depth-first search that returns the first view, in child order, whose text equals the
        // given text exactly. Day numbers and the "<" arrow are found this way.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = cell(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Integer mark(CalendarView calendar, int day) {
        // An unmarked day must have no background at all. Any background present must be a
        // GradientDrawable for the cast to pass, and its colour is compared.
        GradientDrawable background = (GradientDrawable) cell(calendar, String.valueOf(day)).getBackground();
        return background == null ? null : background.getColor().getDefaultColor();
    }

    private static Integer expectedMark(String[] records, LocalDate date) {
        List<String> statuses = new ArrayList<>();
        for (String record : records) {
            if (day(record).equals(date)) {
                statuses.add(status(record));
            }
        }
        // A day's mark follows its worst status: any absence beats leave, and leave beats present.
        // Today's records for the first student (p, a, p) therefore expect the absent colour, and
        // a day without records expects no mark.
        String colour = statuses.contains("Absent") ? "#D9534F" : statuses.contains("Leave") ? "#F0AD4E"
                : statuses.contains("Present") ? "#449D44" : null;
        return colour == null ? null : Integer.valueOf(Color.parseColor(colour));
    }

    private static void checkMonth(String username, String password, String[] records, boolean perSubject, List<String> noRecords) {
        MainActivity main = signIn(username, password);
        openSection(main, "Attendance");
        CalendarView calendar = main.findViewById(R.id.attendance_report_calenderView);
        ListView list = main.findViewById(R.id.attendance_report_MonthAndYearList);

        // Every day of the month is checked, future days included. Those must be unmarked, since
        // no record offset is above 0.
        for (int d = 1; d <= YearMonth.from(TODAY).lengthOfMonth(); d++) {
            assertEquals("day " + d, expectedMark(records, TODAY.withDayOfMonth(d)), mark(calendar, d));
        }
        assertEquals(expectedRows(records, TODAY, perSubject), shownRows(list, perSubject));
        // Totals cover the first of the month through today only. On the 3rd, the first student's
        // offsets 0, -1 and -2 give 4 present, 1 absent and 1 leave: total 6 and 66.67 percent.
        int[] c = counts(records, TODAY.withDayOfMonth(1), TODAY);
        // The total here is never 0, because both students have records on TODAY (offset 0).
        int total = c[0] + c[1] + c[2];
        assertEquals(Arrays.asList("Present \n" + c[0], "Absent \n" + c[1], "Leave \n" + c[2], "Total \n" + total,
                "% \n" + String.format("%.2f", c[0] * 100f / total)), totals(main));

        // A second day in the shown month: yesterday, or tomorrow when today is the 1st, so
        // tapping it never changes the month.
        LocalDate other = TODAY.getDayOfMonth() > 1 ? TODAY.minusDays(1) : TODAY.plusDays(1);
        cell(calendar, String.valueOf(other.getDayOfMonth())).performClick();
        assertEquals(expectedRows(records, other, perSubject), shownRows(list, perSubject));

        // The data reaches back 70 days at most, so this month of last year holds nothing.
        for (int i = 0; i < 12; i++) {
            cell(calendar, "<").performClick();
        }
        // Tapping day 1 loads that month. idle() runs before the empty totals, the empty list and
        // the visible empty view are checked.
        cell(calendar, "1").performClick();
        idle();
        assertEquals(noRecords, totals(main));
        assertEquals(Collections.emptyList(), shownRows(list, perSubject));
        assertEquals(View.VISIBLE, main.findViewById(R.id.attendance_report_emptyView).getVisibility());
    }

    @Test
    public void subjectAttendanceOfTheMonth() {
        // The per-subject report shows empty totals as plain 0 and the percentage as 0 formatted
        // to two decimals.
        checkMonth("asha.rao", "asha@123", ASHA, true,
                Arrays.asList("Present \n0", "Absent \n0", "Leave \n0", "Total \n0", "% \n" + String.format("%.2f", 0f)));
    }

    @Test
    public void dailyAttendanceOfTheMonth() {
        // The daily report writes empty totals differently: a space before each 0, and a bare 0
        // for the percentage.
        checkMonth("rohan.shetty", "rohan&123", ROHAN, false,
                Arrays.asList("Present \n 0", "Absent \n 0", "Leave \n 0", "Total \n 0", "% \n 0"));
    }

    @Test
    public void aDayOfAMonthThatFailedToLoadShowsThatMonthsRows() {
        MainActivity main = signIn("asha.rao", "asha@123");
        openSection(main, "Attendance");
        CalendarView calendar = main.findViewById(R.id.attendance_report_calenderView);
        ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        // Offline, the student goes back to the month of the Physics class 35 days ago and taps
        // its day, closes the "No Internet Connection" alert, and taps the day again once online.
        LocalDate earlier = day(ASHA[9]);
        // Taps back one month at a time until the month of the record 35 days ago is shown. That
        // is one or two taps, since 35 days always crosses at least one month end.
        for (YearMonth month = YearMonth.from(TODAY); month.isAfter(YearMonth.from(earlier)); month = month.minusMonths(1)) {
            cell(calendar, "<").performClick();
        }
        // With no active network, the tap is expected to raise the no-connection alert instead of
        // loading.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        cell(calendar, String.valueOf(earlier.getDayOfMonth())).performClick();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The retry runs with the network restored. Its rows must be those of the earlier month's
        // day, not rows kept from the month shown before the failed load.
        cell(calendar, String.valueOf(earlier.getDayOfMonth())).performClick();
        idle();
        assertEquals(expectedRows(ASHA, earlier, true), shownRows(main.findViewById(R.id.attendance_report_MonthAndYearList), true));
    }

    @Test
    public void leavingAnAttendanceTabWhileItLoadsShowsTheOtherTab() {
        MainActivity main = signIn("asha.rao", "asha@123");
        openSection(main, "Attendance");
        View report = main.findViewById(R.id.attendance_report_fragment_report);
        View chart = main.findViewById(R.id.attendance_report_fragment_chart);

        // Switching tabs while the chart is loading must still leave the report tab showing
        // today's rows.
        leaveWhileLoading(chart, report);
        assertEquals(expectedRows(ASHA, TODAY, true), shownRows(main.findViewById(R.id.attendance_report_MonthAndYearList), true));
        chart.performClick();
        idle();
        // After the chart has loaded once, the same switch in the other direction must still leave
        // the chart with its three bar labels.
        leaveWhileLoading(report, chart);
        assertEquals(Arrays.asList("Present", "Absent", "Leave"),
                ((BarChart) main.findViewById(R.id.attendance_chart_BarChart)).getData().getXVals());
    }

    @Test
    public void chartTabShowsTheCountsFromTheFirstOfTheMonthToToday() {
        MainActivity main = signIn("asha.rao", "asha@123");
        openSection(main, "Attendance");
        main.findViewById(R.id.attendance_report_fragment_chart).performClick();
        idle();

        DateTimeFormatter button = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        // The chart's range buttons default to the first of the month through today, written as
        // dd/MM/yyyy.
        assertEquals(TODAY.withDayOfMonth(1).format(button), text(main.getWindow().getDecorView(), R.id.attendance_chart_startDate));
        assertEquals(TODAY.format(button), text(main.getWindow().getDecorView(), R.id.attendance_chart_endDate));
        BarChart chart = main.findViewById(R.id.attendance_chart_BarChart);
        assertEquals(Arrays.asList("Present", "Absent", "Leave"), chart.getData().getXVals());
        List<Float> bars = new ArrayList<>();
        // Bars are read in order from the single data set. They must equal the present, absent and
        // leave counts of the same range.
        for (BarEntry entry : chart.getData().getDataSets().get(0).getYVals()) {
            bars.add(entry.getVal());
        }
        int[] c = counts(ASHA, TODAY.withDayOfMonth(1), TODAY);
        assertEquals(Arrays.asList((float) c[0], (float) c[1], (float) c[2]), bars);
    }
}
