/*
 * Tests the Schedule, Time table and Upcoming exams sections against dates counted from today, so
 * expected dates are built with day(offset, pattern) rather than written out. The row helpers
 * flatten each list row into one string of its TextViews joined by a pipe, so a whole list is
 * checked with one assertEquals. pick confirms the latest DatePickerDialog at today plus an
 * offset, and tap clicks a label inside the CalendarView. Several tests also leave a section while
 * it loads and check that the next section shows.
 */
package com.pelrivo.naturaleducation;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrivo.naturaleducation.calendarView.CalendarView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScheduleTest extends PortalTest {

    @Test
    public void scheduleShowsTodaysLecturesAndExams() {
        MainActivity main = signIn("asha.rao", "asha@123");
        openSection(main, "Schedule");

        // The date header is today's weekday name plus dd/MM/yyyy; the section opens on today.
        assertEquals(day(0, "EEEE, dd/MM/yyyy"), text(main, R.id.schedule_fragment_date));
        // Each lecture is subject, time, faculty, duration and topic. A lecture without a topic
        // shows a dash, and 03:00 PM to 04:30 PM gives 1hr 30min.
        assertEquals(asList("Physics|09:00 AM - 10:00 AM|Anita Kulkarni|1hr 0min|Newton's third law",
                "Chemistry|10:15 AM - 11:15 AM|Vikram Nair|1hr 0min|Mole concept",
                "Mathematics|11:30 AM - 12:30 PM|Sunita Iyer|1hr 0min|-",
                "Mathematics|03:00 PM - 04:30 PM|Sunita Iyer|1hr 30min|Number theory"), lectures(main));

        // The exam tab reuses the same ListView, now with exam rows; idle lets the tab load.
        main.findViewById(R.id.schedule_fragment_examTab).performClick();
        idle();
        assertEquals(asList("Unit Test 3|Physics"), exams(main));
        ListView list = (ListView) main.findViewById(R.id.schedule_or_exam_listView);
        // Tapping the first exam row opens a popup, fetched as the latest dialog; popupText gives
        // time, total marks, passing marks and topics.
        list.getAdapter().getView(0, null, list).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("08:00 AM - 08:45 AM|50|18|Laws of motion", popupText(popup));
    }

    @Test
    public void scheduleMenuLoadsAnotherDay() {
        MainActivity main = signIn("asha.rao", "asha@123");
        ScheduleFragment schedule = (ScheduleFragment) openSection(main, "Schedule");

        // A fake menu item with the date menu id is passed straight to the fragment, which opens
        // the date picker that pick then sets.
        schedule.onOptionsItemSelected(new RoboMenuItem(R.id.schedule_menu_date));
        pick(2);
        assertEquals(day(2, "EEEE, dd/MM/yyyy"), text(main, R.id.schedule_fragment_date));
        // Two days ahead has one lecture and, on the exam tab, one exam.
        assertEquals(asList("Mathematics|03:00 PM - 04:30 PM|Sunita Iyer|1hr 30min|Inequalities"), lectures(main));
        main.findViewById(R.id.schedule_fragment_examTab).performClick();
        idle();
        assertEquals(asList("Unit Test 4|Chemistry"), exams(main));

        schedule.onOptionsItemSelected(new RoboMenuItem(R.id.schedule_menu_date));
        // Three days ahead has no lectures: a toast, an empty list and the empty view shown.
        pick(3);
        assertEquals("No Lectures", ShadowToast.getTextOfLatestToast());
        assertEquals(0, lectures(main).size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.schedule_or_exam_EmptyView).getVisibility());
    }

    @Test
    public void leavingScheduleWhileItLoadsShowsTheNextSection() {
        MainActivity main = signIn("asha.rao", "asha@123");
        leaveWhileLoading(main, "Schedule", "Profile");
        assertEquals("Asha Rao", text(main, R.id.profile_fragment_studentName));
    }

    @Test
    public void mainScreenComesBackAfterScheduleWasShown() {
        signIn("asha.rao", "asha@123");
        // The signIn result is dropped and a new MainActivity is built without an intent, so it
        // depends only on what sign-in left outside that activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        openSection(controller.get(), "Schedule");
        // recreate destroys and rebuilds the activity as on a configuration change. Afterwards the
        // profile name must be shown even though Schedule was the open section.
        controller.recreate();
        idle();
        assertEquals("Asha Rao", text(controller.get(), R.id.profile_fragment_studentName));
    }

    @Test
    public void timeTableGroupsLecturesByBatchAndLoadsTappedDay() {
        MainActivity main = signIn("asha.rao", "asha@123");
        openSection(main, "Time table");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.time_table_fragment_lectureList);
        // A batch row is the name, then the lecture count in parentheses with Lecture or Lectures
        // by count, then each lecture as subject/faculty/time/room.
        assertEquals(asList("Science 11-A (3) Lectures: Physics/Anita Kulkarni/09:00 AM to 10:00 AM/R-101"
                        + " Chemistry/Vikram Nair/10:15 AM to 11:15 AM/Lab 2 Mathematics/Sunita Iyer/11:30 AM to 12:30 PM/R-101",
                "Maths Olympiad (1) Lecture: Mathematics/Sunita Iyer/03:00 PM to 04:30 PM/R-204"), batches(list));

        CalendarView calendar = (CalendarView) main.findViewById(R.id.time_table_fragment_calendarView);
        // Lectures fall on days -1..2 only; this day of the current month has none.
        tap(calendar, String.valueOf(LocalDate.now().getDayOfMonth() > 2 ? 1 : 28));
        // Tapping a day without lectures shows the empty view and hides the list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.time_table_Fragment_emptyList).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        LocalDate yesterday = LocalDate.now().minusDays(1);
        // When today is the 1st, yesterday is in the previous month, so the less-than label first
        // moves the calendar back a month to make that day's label present.
        if (yesterday.getMonthValue() != LocalDate.now().getMonthValue()) {
            tap(calendar, "<");
        }
        tap(calendar, String.valueOf(yesterday.getDayOfMonth()));
        assertEquals(View.VISIBLE, list.getVisibility());
        // Yesterday has two lectures for one batch; a lecture without a room shows a dash.
        assertEquals(asList("Science 11-A (2) Lectures: Physics/Anita Kulkarni/09:00 AM to 10:00 AM/R-101"
                + " Mathematics/Sunita Iyer/10:15 AM to 11:15 AM/-"), batches(list));
    }

    @Test
    public void upcomingExamsUntilEndDateWithDetails() {
        MainActivity main = signIn("asha.rao", "asha@123");
        openSection(main, "Upcoming exams");
        ListView list = (ListView) main.findViewById(R.id.upcoming_exam_fragment_listView);
        TextView end = (TextView) main.findViewById(R.id.upcoming_exam_fragment_endDate);
        // The start date is today and the end date starts 15 days later.
        assertEquals(day(0, "dd/MM/yyyy"), text(main, R.id.upcoming_exam_fragment_startDate));
        assertEquals(day(15, "dd/MM/yyyy"), end.getText().toString());
        // Unit Test 3 (today) already has results, Term Exam 2 (day 25) is past the end date.
        assertEquals(asList("Unit Test 4|Chemistry|" + day(2, "dd/MM/yyyy"),
                "Weekly Quiz|Mathematics|" + day(6, "dd/MM/yyyy"),
                "Olympiad Mock 2|Mathematics|" + day(10, "dd/MM/yyyy")), upcoming(list));

        list.getAdapter().getView(0, null, list).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Unit Test 4", text(popup.findViewById(R.id.popup_upcoming_exam_ExamName_ExamDate)));
        assertEquals("10:00 AM - 11:00 AM|50|18|Atomic structure", popupText(popup));
        // Tapping this part of the popup closes it.
        popup.findViewById(R.id.popup_upcoming_exam_relativeLayoutTwo).performClick();
        assertFalse(popup.isShowing());
        list.getAdapter().getView(1, null, list).performClick();
        // The second exam has no topics, shown as a dash.
        assertEquals("11:30 AM - 12:00 PM|20|8|-", popupText(ShadowDialog.getLatestDialog()));

        // Tapping the end date opens a date picker. Moving it to day 5 keeps the day 2 exam and
        // drops the exams on days 6 and 10.
        end.performClick();
        pick(5);
        assertEquals(day(5, "dd/MM/yyyy"), end.getText().toString());
        assertEquals(asList("Unit Test 4|Chemistry|" + day(2, "dd/MM/yyyy")), upcoming(list));
    }

    @Test
    public void leavingUpcomingExamsWhileTheyLoadShowsTheNextSection() {
        MainActivity main = signIn("asha.rao", "asha@123");
        leaveWhileLoading(main, "Upcoming exams", "Profile");
        assertEquals("Asha Rao", text(main, R.id.profile_fragment_studentName));
    }

    private static String day(int offset, String pattern) {
        // Locale.ENGLISH keeps weekday names in English whatever the JVM default locale is. For
        // example, offset 0 with EEEE, dd/MM/yyyy gives today's weekday, a comma, then its date.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
    }

    /** Sets the date picker shown last to today plus offset days and confirms it. */
    private static void pick(int offset) {
        LocalDate date = LocalDate.now().plusDays(offset);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0 while LocalDate's count from 1, hence the minus
        // one: March is 3 in LocalDate and 2 here.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // The positive button hands the date to the screen's listener; idle then lets the load for
        // that date finish.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(View view) {
        // Casts any view to TextView: a view of another type throws ClassCastException and a null
        // view throws NullPointerException.
        return ((TextView) view).getText().toString();
    }

    private static String text(MainActivity main, int id) {
        return text(main.findViewById(id));
    }

    private static String popupText(Dialog popup) {
        return text(popup.findViewById(R.id.popup_upcoming_examTime)) + "|"
                + text(popup.findViewById(R.id.popup_upcoming_exam_totalMarks)) + "|"
                + text(popup.findViewById(R.id.popup_upcoming_exam_passingMarks)) + "|"
                + text(popup.findViewById(R.id.popup_upcoming_examTopics));
    }

    /**
     * For each adapter position a fresh row is inflated, and the texts at the given ids are joined
     * with a pipe and no leading separator; exam name and subject ids give Unit Test 3|Physics.
     * Every id must be a TextView in the row.
     */
    private static List<String> rows(ListView list, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder line = new StringBuilder();
            for (int id : ids) {
                line.append(line.length() == 0 ? "" : "|").append(text(row.findViewById(id)));
            }
            rows.add(line.toString());
        }
        return rows;
    }

    private static List<String> lectures(MainActivity main) {
        return rows((ListView) main.findViewById(R.id.schedule_or_exam_listView),
                R.id.schedule_tab_adapter_subjectName, R.id.schedule_tab_adapter_time,
                R.id.schedule_tab_adapter_facultyName, R.id.schedule_tab_adapter_timeDifference,
                R.id.schedule_tab_adapter_topic);
    }

    private static List<String> exams(MainActivity main) {
        return rows((ListView) main.findViewById(R.id.schedule_or_exam_listView),
                R.id.exam_tab_adapter_examName, R.id.exam_tab_adapter_subjectName);
    }

    private static List<String> upcoming(ListView list) {
        return rows(list, R.id.upcoming_exam_adapter_examName, R.id.upcoming_exam_adapter_examSubject,
                R.id.upcoming_exam_adapter_examDate);
    }

    @SuppressWarnings("unchecked")
    private static View item(RecyclerView list, int position) {
        // getAdapter's wildcard type is cast to a concrete holder type, hence the unchecked
        // warning.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Creates and binds a holder for the position directly, so rows are read whether or not
        // the RecyclerView has laid them out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Each batch row as "name count: lecture lecture", a lecture as subject/faculty/time/room. */
    private static List<String> batches(RecyclerView list) {
        List<String> batches = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = item(list, i);
            StringBuilder line = new StringBuilder(text(row.findViewById(R.id.time_table_adapter_batchName)) + " "
                    + text(row.findViewById(R.id.time_table_adapter_totalLecture)) + ":");
            // Each batch row holds its own RecyclerView of lectures, filled when item bound the
            // row.
            RecyclerView lectures = (RecyclerView) row.findViewById(R.id.time_table_adapter_lectureData);
            for (int j = 0; j < lectures.getAdapter().getItemCount(); j++) {
                View card = item(lectures, j);
                line.append(' ').append(text(card.findViewById(R.id.time_table_adapter_subjectName)))
                        .append('/').append(text(card.findViewById(R.id.time_table_adapter_facultyName)))
                        .append('/').append(text(card.findViewById(R.id.time_table_adapter_time)))
                        .append('/').append(text(card.findViewById(R.id.time_table_adapter_roomNo)));
            }
            batches.add(line.toString());
        }
        return batches;
    }

    /** Clicks the calendar's TextView showing exactly this text (a day number or "<"). */
    private static boolean tap(ViewGroup calendar, String label) {
        for (int i = 0; i < calendar.getChildCount(); i++) {
            View child = calendar.getChildAt(i);
            // A ViewGroup child is searched recursively. A TextView matches only on exact text,
            // and counts only when performClick ran a click listener; the first match in
            // depth-first order wins.
            if (child instanceof ViewGroup ? tap((ViewGroup) child, label)
                    : child instanceof TextView && text(child).equals(label) && child.performClick()) {
                // idle lets the load started by the click finish before the caller asserts.
                idle();
                return true;
            }
        }
        // Nothing matched. The callers here don't check this result, so a missing label only shows
        // in later assertions.
        return false;
    }
}
