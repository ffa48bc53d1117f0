/*
 * Exercises the received-notes screen, an expandable list grouped by month with one child per note
 * and a row per attached file, shown for both the Notes and Homework sections. groups computes the
 * expected month names for notes at given day offsets from today, keeping only months in the
 * selected year, so expectations hold on whatever date the tests run. Downloads land in the folder
 * that downloadFolder prepares; MonthlyReportTest calls it too, before its own click. Opening the
 * saved file is checked through the FileProvider content URI in the started intent.
 */
package com.pelrivo.naturaleducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

public class NotesTest extends PortalTest {

    @Test
    public void notesListMonthsOfTheYearAndDownloadFiles() throws Exception {
        MainActivity main = signIn("asha.rao", "asha@123");
        openSection(main, "Notes");
        ExpandableListView months = (ExpandableListView) main.findViewById(R.id.receivedNotesMonthList);
        // Only the current year's notes show at first, so the note 400 days back never appears in
        // these groups.
        int year = LocalDate.now().getYear();
        // The notes are on days 0 (Physics), -20 (Chemistry) and -400 (Mathematics).
        assertEquals(groups(year, 0, -20), groupNames(months));
        // Group 0, child 0 is the newest note: today's Physics note.
        View note = child(months, 0, 0);
        assertEquals("Physics|Summary of Newton's laws with solved examples.|" + day(0, "EEE, dd MMM yyyy"),
                text(note, R.id.received_notes_child_subject) + "|" + text(note, R.id.received_notes_child_message)
                        + "|" + text(note, R.id.received_notes_child_date));
        // Each attachment is a child view of the files container; this note's first one is the PDF
        // downloaded below.
        ViewGroup file = (ViewGroup) ((ViewGroup) note.findViewById(R.id.received_notes_child_files)).getChildAt(0);
        assertEquals("newtons-laws-summary.pdf", text(file, R.id.received_notes_file_name));

        File download = downloadFolder();
        file.findViewById(R.id.received_notes_file_download).performClick();
        idle();
        File saved = new File(download, "newtons-laws-summary.pdf");
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1").startsWith("%PDF"));
        // After saving, the app opens the file itself, with a content URI ending in the file's
        // name.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.pelrivo.naturaleducation.provider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/newtons-laws-summary.pdf"));
    }

    @Test
    public void yearMenuSwitchesToAnotherYear() {
        MainActivity main = signIn("asha.rao", "asha@123");
        ReceivedNotesFragment notes = (ReceivedNotesFragment) openSection(main, "Notes");
        // 400 days back always falls one or two years before the current year; picking that year
        // shows only notes dated in it.
        int year = LocalDate.now().minusDays(400).getYear();

        notes.onOptionsItemSelected(new RoboMenuItem(R.id.dateSelect));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so this picks January 1 of the chosen year.
        picker.updateDate(year, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        ExpandableListView months = (ExpandableListView) main.findViewById(R.id.receivedNotesMonthList);
        List<String> names = groups(year, 0, -20, -400);
        assertEquals(names, groupNames(months));
        int last = names.size() - 1;
        // Groups run newest first, so the last child of the last group is the oldest note of that
        // year, the Mathematics note from day -400.
        View note = child(months, last, months.getExpandableListAdapter().getChildrenCount(last) - 1);
        assertEquals("Mathematics|Trigonometry formula list.", text(note, R.id.received_notes_child_subject)
                + "|" + text(note, R.id.received_notes_child_message));
    }

    @Test
    public void homeworkSectionListsHomeworkOnly() {
        MainActivity main = signIn("asha.rao", "asha@123");
        openSection(main, "Homework");
        ExpandableListView months = (ExpandableListView) main.findViewById(R.id.receivedNotesMonthList);
        int year = LocalDate.now().getYear();
        // Homework is on days 0 (Chemistry) and -1 (Mathematics, with a file).
        assertEquals(groups(year, 0, -1), groupNames(months));
        int count = 0;
        for (int g = 0; g < groupNames(months).size(); g++) {
            count += months.getExpandableListAdapter().getChildrenCount(g);
        }
        // Today's Chemistry homework always counts, while yesterday's Mathematics homework counts
        // only if yesterday is in the same year. On January 1 the count is therefore 1, and on any
        // other day it is 2.
        assertEquals(LocalDate.now().minusDays(1).getYear() == year ? 2 : 1, count);
        View note = child(months, 0, 0);
        // The trailing 0 is the number of file rows, because the Chemistry homework has no
        // attachment.
        assertEquals("Chemistry|Balance the equations on page 42.|0", text(note, R.id.received_notes_child_subject)
                + "|" + text(note, R.id.received_notes_child_message) + "|"
                + ((ViewGroup) note.findViewById(R.id.received_notes_child_files)).getChildCount());
    }

    @Test
    public void leavingNotesWhileTheyLoadShowsTheNextSection() {
        MainActivity main = signIn("asha.rao", "asha@123");
        leaveWhileLoading(main, "Notes", "Profile");
        assertEquals("Asha Rao", ((TextView) main.findViewById(R.id.profile_fragment_studentName)).getText().toString());
    }

    /** Makes Download/ as a device has it, and drops FileProvider's roots cached by an earlier test. */
    static File downloadFolder() throws Exception {
        // sCache is a private static field, so reflection opens it and reads it with a null
        // instance.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        return download;
    }

    private static String day(int offset, String pattern) {
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
    }

    /** The month groups ("yyyy MMMM", newest first) of the notes on these days that fall in the year. */
    private static List<String> groups(int year, int... days) {
        List<String> groups = new ArrayList<>();
        for (int offset : days) {
            String month = day(offset, "yyyy MMMM");
            // The contains check merges notes from the same month, so days 0 and -20 falling in
            // one month give one group. A note in another year, such as day -20 seen in early
            // January, adds no group.
            if (LocalDate.now().plusDays(offset).getYear() == year && !groups.contains(month)) {
                groups.add(month);
            }
        }
        return groups;
    }

    /**
     * Builds each group header fresh (null convertView, not expanded) and reads its month label.
     */
    private static List<String> groupNames(ExpandableListView months) {
        ExpandableListAdapter adapter = months.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            names.add(text(adapter.getGroupView(g, false, null, months), R.id.received_notes_group_monthName));
        }
        return names;
    }

    /**
     * Reads child views straight from the adapter, so groups need not be expanded on screen.
     */
    private static View child(ExpandableListView months, int group, int child) {
        return months.getExpandableListAdapter().getChildView(group, child, false, null, months);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
