/*
 * Robolectric tests of the exam section. They cover the report tab's result rows for the default
 * range, marks-versus-grade wording and attendance icons, the all-students chart that a tapped
 * result opens, and the chart tab's percentage bars. Each test signs in and opens "Exam report"
 * through inherited helpers. Rows are read straight from the list adapter, and bars from the
 * chart's data sets.
 */
package com.pelrivo.naturaleducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ExamTest extends PortalTest {

    /**
     * The pattern of the range buttons, for example 05/03/2024.
     */
    private static final DateTimeFormatter BUTTON = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /** Asha's exam report tab, with its rows for the default range. */
    private static MainActivity examReport() {
        MainActivity main = signIn("asha.rao", "asha@123");
        openSection(main, "Exam report");
        return main;
    }

    private static View row(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.exam_report_listView);
        // Tests tap the view returned here, so any tap behaviour checked below is what the adapter
        // attaches to each row.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Name, subject (topic), total, passing, obtained, as the row shows them. */
    private static String marks(View row) {
        // Each value is joined with its label, so a row's choice between "Marks" and "Grade"
        // wording is checked along with the numbers.
        return String.join(" | ", text(row, R.id.exam_report_adapter_examName), text(row, R.id.exam_report_adapter_subjectName),
                text(row, R.id.exam_report_adapter_totalLabel) + " " + text(row, R.id.exam_report_adapter_totalMarks),
                text(row, R.id.exam_report_adapter_passingLabel) + " " + text(row, R.id.exam_report_adapter_passingMarks),
                text(row, R.id.exam_report_adapter_obtainedLabel) + " " + text(row, R.id.exam_report_adapter_obtainedMarks));
    }

    private static int icon(View row) {
        ImageView status = row.findViewById(R.id.exam_report_adapter_examStatus);
        // Robolectric's bitmap shadow reports which resource the status icon was decoded from,
        // which is then compared with R.mipmap ids.
        return shadowOf(((BitmapDrawable) status.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    private static List<Object> chart(BarChart chart) {
        BarData data = chart.getData();
        List<Object> shown = new ArrayList<>(data.getXVals());
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry entry : set.getYVals()) {
                shown.add(entry.getVal());
            }
        }
        // X labels come first, then every data set's values. With one set and n exams, index i is
        // a label and i + n its value.
        return shown;
    }

    @Test
    public void reportTabListsTheResultsOfTheLastFifteenDays() {
        MainActivity main = examReport();
        LocalDate today = LocalDate.now();

        // The default range runs from fifteen days back through today.
        assertEquals(today.minusDays(15).format(BUTTON), ((TextView) main.findViewById(R.id.exam_report_startDate)).getText().toString());
        assertEquals(today.format(BUTTON), ((TextView) main.findViewById(R.id.exam_report_endDate)).getText().toString());
        ListView list = main.findViewById(R.id.exam_report_listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(row(main, i), R.id.exam_report_adapter_examName));
        }
        // Unlike the attendance tests, order is checked here: row 0 is dated today and row 4 nine
        // days back.
        assertEquals(Arrays.asList("Unit Test 3", "Olympiad Mock", "Weekly Quiz", "Lab Practical", "Unit Test 2"), names);
        assertEquals(today.format(DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale.ENGLISH)),
                text(row(main, 0), R.id.exam_report_adapter_examDate));
        assertEquals(today.minusDays(9).format(DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale.ENGLISH)),
                text(row(main, 4), R.id.exam_report_adapter_examDate));
    }

    @Test
    public void rowsShowMarksGradesAndAbsenceByExamType() {
        MainActivity main = examReport();

        assertEquals("Unit Test 3 | Physics (Laws of motion) | Total Marks 50 | Passing Marks 18 | Obtained Marks 42", marks(row(main, 0)));
        assertEquals(R.mipmap.ic_present, icon(row(main, 0)));
        // This row scores 6 against a passing mark of 8 yet keeps the present icon. A missing
        // topic shows as "(-)".
        assertEquals("Weekly Quiz | Chemistry (-) | Total Marks 20 | Passing Marks 8 | Obtained Marks 6", marks(row(main, 2)));
        assertEquals(R.mipmap.ic_present, icon(row(main, 2)));
        // A graded exam switches all three labels to "Grade" and shows "-" for the total and
        // passing values.
        assertEquals("Lab Practical | Chemistry (Titration) | Total Grade - | Passing Grade - | Obtained Grade B+", marks(row(main, 3)));
        assertEquals("Unit Test 2 | Mathematics (Quadratic equations) | Total Marks 50 | Passing Marks 18 | Obtained Marks 0", marks(row(main, 4)));
        // The missed exam shows 0 obtained marks and the absent icon.
        assertEquals(R.mipmap.ic_absent, icon(row(main, 4)));

        // A graded exam has no marks chart to open.
        row(main, 3).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void tappingAResultChartsThatExamsMarksOfAllStudents() {
        MainActivity main = examReport();
        row(main, 1).performClick();
        // The tap must start the all-students chart, with the exam name as its title.
        ExamChartForAllStudent chart = next(main, ExamChartForAllStudent.class);

        assertEquals("Olympiad Mock", chart.getSupportActionBar().getTitle().toString());
        BarChart bars = chart.findViewById(R.id.exam_chart_report_for_all_student_BarChart);
        // Two students sat this exam: both names first, then their marks, 58 and 47.
        assertEquals(Arrays.asList("Asha Rao", "Meera Joshi", 58f, 47f), chart(bars));
        BarDataSet set = bars.getData().getDataSets().get(0);
        // Bar 0, the signed-in student, is Color.GREEN, and the other student's bar is Color.BLUE.
        assertEquals(Arrays.asList(Color.GREEN, Color.BLUE), Arrays.asList(set.getColor(0), set.getColor(1)));
    }

    @Test
    public void aClassWideExamChartsEveryCandidate() {
        MainActivity main = signIn("rohan.shetty", "rohan&123");
        openSection(main, "Exam report");
        int position = 0;
        // Searches for the exam by name, as this student's list position for it is not fixed by
        // the test.
        while (!text(row(main, position), R.id.exam_report_adapter_examName).equals("Unit Test 3")) {
            position++;
        }
        row(main, position).performClick();
        ExamChartForAllStudent chart = next(main, ExamChartForAllStudent.class);

        // Rohan, Kabir and the 320 other candidates of the class, each with a bar.
        BarChart bars = chart.findViewById(R.id.exam_chart_report_for_all_student_BarChart);
        BarDataSet set = bars.getData().getDataSets().get(0);
        // One bar per candidate, 322 in all. The signed-in student's bar, found through its x
        // label, is green, and the last bar, index 321, is blue.
        assertEquals(322, set.getYVals().size());
        assertEquals(Arrays.asList(Color.GREEN, Color.BLUE),
                Arrays.asList(set.getColor(bars.getData().getXVals().indexOf("Rohan Shetty")), set.getColor(321)));
    }

    @Test
    public void chartTabShowsAnExamWithoutMarksAtZero() {
        MainActivity main = signIn("rohan.shetty", "rohan&123");
        openSection(main, "Exam report");
        main.findViewById(R.id.exam_report_fragment_ExamChart).performClick();
        idle();

        // Today's Practice Quiz gives no marks (total 0); today's Class Test gave 14 of 25.
        List<Object> shown = chart((BarChart) main.findViewById(R.id.exam_chart_BarChart));
        // With one data set, the second half of shown holds the values, so index exams is the
        // first exam's value. The Class Test gives 14 * 100 / 25 = 56, and the exam with a 0 total
        // charts as 0.
        int exams = shown.size() / 2;
        assertEquals(Arrays.asList("Practice Quiz", "Class Test", 0f, 56f),
                Arrays.asList(shown.get(0), shown.get(1), shown.get(exams), shown.get(exams + 1)));
    }

    @Test
    public void leavingAnExamTabWhileItLoadsShowsTheOtherTab() {
        MainActivity main = examReport();
        View report = main.findViewById(R.id.exam_report_fragment_ExamReport);
        View chart = main.findViewById(R.id.exam_report_fragment_ExamChart);

        leaveWhileLoading(chart, report);
        assertEquals("Unit Test 3", text(row(main, 0), R.id.exam_report_adapter_examName));
        chart.performClick();
        idle();
        leaveWhileLoading(report, chart);
        List<Object> shown = chart((BarChart) main.findViewById(R.id.exam_chart_BarChart));
        // The first bar after switching back is the newest exam at 84 percent, from its 42 of 50
        // marks.
        assertEquals(Arrays.asList("Unit Test 3", 84f), Arrays.asList(shown.get(0), shown.get(shown.size() / 2)));
    }

    @Test
    public void chartTabShowsOwnPercentagesBetweenTheChosenDates() {
        MainActivity main = examReport();
        main.findViewById(R.id.exam_report_fragment_ExamChart).performClick();
        idle();
        main.findViewById(R.id.exam_chart_startDate).performClick();
        LocalDate start = LocalDate.now().minusDays(50);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, hence getMonthValue() - 1. The positive button then
        // applies the date.
        picker.updateDate(start.getYear(), start.getMonthValue() - 1, start.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The start button must show the picked date, and the bars then cover the wider range; for
        // example, the Weekly Quiz's 6 of 20 gives 30.
        assertEquals(start.format(BUTTON), ((TextView) main.findViewById(R.id.exam_chart_startDate)).getText().toString());
        // Newest first; the graded Lab Practical has no percentage, the missed Unit Test 2 counts as 0.
        assertEquals(Arrays.asList("Unit Test 3", "Olympiad Mock", "Weekly Quiz", "Unit Test 2", "Term Exam 1", 84f, 72f, 30f, 0f, 71f),
                chart((BarChart) main.findViewById(R.id.exam_chart_BarChart)));
    }
}
