/*
 * Builds its whole view tree in code when constructed and keeps the 42 day cells in an array.
 * render redraws every cell whenever the page, the selection or the events change. The arrows move
 * only currentPage. A tap sets selectedDate from the page plus the tapped cell's number, and the
 * selection is marked only while its month is on screen. OnDayClickListener receives no arguments,
 * so a listener reads getSelectedDate, which hands back a copy.
 */
package com.pelrivo.naturaleducation.calendarView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrivo.naturaleducation.calendarView.listeners.OnDayClickListener;
import com.pelrivo.naturaleducation.calendarView.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A month grid: a header with the month name between previous and next controls, the weekday
 * names (weeks start on Sunday) and 6 rows of 7 day cells, each a TextView showing its day
 * number. Tapping a day makes it the selected date and then tells the OnDayClickListener.
 * Days that have events are filled with their attendance colour: absent if any record of the day
 * is "a", else leave if any is neither "a" nor "p", else present.
 */
public class CalendarView extends LinearLayout {

    private static final int PRESENT_COLOR = Color.parseColor("#449D44");
    private static final int ABSENT_COLOR = Color.parseColor("#D9534F");
    private static final int LEAVE_COLOR = Color.parseColor("#F0AD4E");
    /**
     * A selected day with no status is filled with this colour; a selected day with a status keeps
     * its status fill and gets a ring in this colour.
     */
    private static final int SELECTED_COLOR = Color.parseColor("#337AB7");
    /**
     * Must stay in Sunday-first order, since render measures the first day's offset from
     * Calendar.SUNDAY.
     */
    private static final String[] WEEK_DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /**
     * The first day of the month shown.
     */
    private Calendar currentPage;
    private Calendar selectedDate;
    /**
     * Starts as an empty list so the render at the end of init works before setEvents is called.
     */
    private List<EventDay> events = new ArrayList<>();
    private OnDayClickListener onDayClickListener;
    private TextView monthTitle;
    /**
     * Six rows of seven cover any month: the largest offset, 6, plus 31 days uses 37 of the 42
     * cells.
     */
    private final TextView[] dayCells = new TextView[42];

    /**
     * This one listener is shared by every numbered cell; blank cells have it removed, so parseInt
     * only ever sees a day number.
     */
    private final OnClickListener dayClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cloned, so selectedDate does not move with later page changes, and it keeps the
            // page's time of day.
            selectedDate = (Calendar) currentPage.clone();
            selectedDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(((TextView) v).getText().toString()));
            // The grid is redrawn with the new selection before the listener is told.
            render();
            if (onDayClickListener != null) {
                onDayClickListener.onDayClick();
            }
        }
    };

    public CalendarView(Context context) {
        super(context);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        selectedDate = Calendar.getInstance();
        DateUtils.setMidnight(selectedDate);
        currentPage = (Calendar) selectedDate.clone();
        // Keeping the page on day 1 lets render read the month's first weekday directly. It also
        // means adding a month never clamps the day.
        currentPage.set(Calendar.DAY_OF_MONTH, 1);

        LinearLayout header = new LinearLayout(getContext());
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView previous = headerButton("<", "Previous month", -1);
        monthTitle = new TextView(getContext());
        monthTitle.setGravity(Gravity.CENTER);
        monthTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        monthTitle.setTypeface(Typeface.DEFAULT_BOLD);
        monthTitle.setTextColor(Color.BLACK);
        TextView next = headerButton(">", "Next month", 1);
        // The arrows are 48 dp squares; the title gets width 0 with weight 1, so it takes the
        // space left between them.
        header.addView(previous, new LayoutParams(dp(48), dp(48)));
        header.addView(monthTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next, new LayoutParams(dp(48), dp(48)));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout weekRow = new LinearLayout(getContext());
        for (String weekDay : WEEK_DAYS) {
            TextView name = new TextView(getContext());
            name.setText(weekDay);
            name.setGravity(Gravity.CENTER);
            name.setTextColor(Color.DKGRAY);
            weekRow.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int row = 0; row < 6; row++) {
            LinearLayout week = new LinearLayout(getContext());
            for (int column = 0; column < 7; column++) {
                TextView cell = new TextView(getContext());
                cell.setGravity(Gravity.CENTER);
                // Width 0 with weight 1 gives seven equal columns, each cell 36 dp tall with a 2
                // dp margin.
                LayoutParams params = new LayoutParams(0, dp(36), 1);
                params.setMargins(dp(2), dp(2), dp(2), dp(2));
                week.addView(cell, params);
                // Cells are stored row by row: row 2, column 3 is index 17.
                dayCells[row * 7 + column] = cell;
            }
            addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Runs last, because it needs monthTitle and every cell to exist.
        render();
    }

    private TextView headerButton(String text, String description, final int monthStep) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setContentDescription(description);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        button.setTextColor(SELECTED_COLOR);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar rolls the year over, so December plus one month is January of the next
                // year; the selection is not changed.
                currentPage.add(Calendar.MONTH, monthStep);
                render();
            }
        });
        return button;
    }

    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        this.onDayClickListener = onDayClickListener;
    }

    /**
     * The day last tapped, at midnight; today until a day is tapped.
     */
    public Calendar getSelectedDate() {
        // A copy, so callers cannot change the selection through it.
        return (Calendar) selectedDate.clone();
    }

    public void setEvents(List<EventDay> events) {
        // The list itself is stored, so later changes to it appear at the next render.
        this.events = events;
        render();
    }

    private void render() {
        monthTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(currentPage.getTime()));
        // For a month that starts on a Wednesday, DAY_OF_WEEK is 4 and SUNDAY is 1, so the offset
        // is 3.
        int offset = currentPage.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int daysInMonth = currentPage.getActualMaximum(Calendar.DAY_OF_MONTH);
        int year = currentPage.get(Calendar.YEAR);
        int month = currentPage.get(Calendar.MONTH);
        for (int i = 0; i < dayCells.length; i++) {
            TextView cell = dayCells[i];
            // With offset 3, cell 3 shows day 1. In a 31-day month the last day sits in cell 33,
            // and cells 34 to 41 stay blank.
            int day = i - offset + 1;
            if (day < 1 || day > daysInMonth) {
                cell.setText("");
                cell.setBackground(null);
                // Blank cells lose their text, background and click handler, since the same cells
                // are reused for every month.
                cell.setOnClickListener(null);
                continue;
            }
            cell.setText(String.valueOf(day));
            cell.setOnClickListener(dayClick);
            // The selection is compared by year, month and day only, not by time of day.
            boolean selected = selectedDate.get(Calendar.YEAR) == year
                    && selectedDate.get(Calendar.MONTH) == month
                    && selectedDate.get(Calendar.DAY_OF_MONTH) == day;
            Integer statusColor = statusColor(year, month, day);
            // Plain days reset both background and text colour, because a recycled cell may still
            // carry the previous month's styling.
            if (statusColor == null && !selected) {
                cell.setBackground(null);
                cell.setTextColor(Color.BLACK);
                continue;
            }
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.OVAL);
            background.setColor(statusColor != null ? statusColor : SELECTED_COLOR);
            if (selected && statusColor != null) {
                background.setStroke(dp(3), SELECTED_COLOR);
            }
            cell.setBackground(background);
            cell.setTextColor(Color.WHITE);
        }
    }

    /**
     * The colour of the day's attendance, or null when no event falls on it.
     */
    private Integer statusColor(int year, int month, int day) {
        // The flags collect across every event that falls on the day, so several events on one
        // date combine into a single colour.
        boolean present = false, absent = false, leave = false;
        for (EventDay event : events) {
            Calendar eventDay = event.getDay();
            // An event whose date failed to parse has no day and no details.
            if (eventDay == null || event.getEventDayDetailsList() == null
                    || eventDay.get(Calendar.YEAR) != year || eventDay.get(Calendar.MONTH) != month
                    || eventDay.get(Calendar.DAY_OF_MONTH) != day) {
                continue;
            }
            for (EventDayDetails details : event.getEventDayDetailsList()) {
                // "a".equals(...) tolerates a null status, which then counts as leave.
                if ("a".equals(details.getAttendanceStatus())) {
                    absent = true;
                } else if ("p".equals(details.getAttendanceStatus())) {
                    present = true;
                } else {
                    leave = true;
                }
            }
        }
        // Absent outranks leave, which outranks present: a day with one "p" and one "a" shows the
        // absent colour.
        if (absent) {
            return ABSENT_COLOR;
        } else if (leave) {
            return LEAVE_COLOR;
        } else if (present) {
            return PRESENT_COLOR;
        }
        return null;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 36 dp at density 1.5 gives 54 + 0.5, truncated to 54; 3 dp
        // at density 2.625 gives 7.875 + 0.5, truncated to 8.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
