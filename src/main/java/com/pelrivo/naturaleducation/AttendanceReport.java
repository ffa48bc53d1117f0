/*
 * Shows one student's attendance for a month: a calendar with a marker per class or per day,
 * counts of present, absent and leave with a percentage, and a list of the selected day's records.
 * onCreateView takes today's date and calls checkConnection, which starts a LoadMonth task when a
 * network exists or offers a Retry dialog when it does not. LoadMonth POSTs the student id, the
 * "M-yyyy" month and the attendance type, then hands the body to LoadJsonData and caches it with
 * its month and year. A later day click re-parses that cache if the month matches, and fetches
 * again otherwise. The attendanceType preference picks the JSON shape: "1" means timed slots per
 * subject and per day, and any other value means one record per date.
 */
package com.pelrivo.naturaleducation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrivo.naturaleducation.calendarView.CalendarView;
import com.pelrivo.naturaleducation.calendarView.EventDay;
import com.pelrivo.naturaleducation.calendarView.EventDayDetails;
import com.pelrivo.naturaleducation.calendarView.listeners.OnDayClickListener;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment showing the student's monthly attendance report
 */
public class AttendanceReport extends Fragment {
    /**
     * Calendar markers, rebuilt on every parse: one per slot for type "1" and one per dated record
     * otherwise. They are handed to calendarView.setEvents.
     */
    private List<EventDay> eventDays;
    private CalendarView calendarView;
    private TextView leaveTV, absentTV, presentTV, totalTV, percentageTV;
    private ListView attendanceListView;
    /**
     * Parallel row lists for the selected day in type "1": the same index in status, time and
     * subject describes one slot. They are recreated at the start of each type "1" parse and
     * passed by reference to the adapter.
     */
    private ArrayList<String> status, time, subject;
    /**
     * Last successfully fetched response body, re-parsed for clicks that land in the same month.
     */
    private String mainJson;
    private Calendar calendar;
    /**
     * month and currentSelectedMonth are 1-based (1..12). currentSelectedMonth and year are those of
     * the month held in mainJson, and 0 and this year until one has loaded. day is today's day of
     * month.
     */
    private int month, year, currentSelectedMonth, day;
    private SharedPreferences preferences;
    private View view;
    /**
     * Date-string helpers, used to slice month, day and year from Date.toString output and to turn
     * server timestamps into dd/MM/yyyy.
     */
    private DateSet dateSet;

    public AttendanceReport() {
        dateSet = new DateSet();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Needed so that onCreateOptionsMenu runs, which empties the menu while this screen shows.
        setHasOptionsMenu(true);
        // studentID, baseUrl and attendanceType are read from this file throughout.
        preferences = getActivity().getSharedPreferences("CCSPreferences", Context.MODE_PRIVATE);
        view = inflater.inflate(R.layout.attendance_report, container, false);
        attendanceListView = (ListView) view.findViewById(R.id.attendance_report_MonthAndYearList);
        presentTV = (TextView) view.findViewById(R.id.attendance_report_present);
        leaveTV = (TextView) view.findViewById(R.id.attendance_report_leave);
        absentTV = (TextView) view.findViewById(R.id.attendance_report_absent);
        totalTV = (TextView) view.findViewById(R.id.attendance_report_total);
        percentageTV = (TextView) view.findViewById(R.id.attendance_report_percentage);
        calendarView = (CalendarView) view.findViewById(R.id.attendance_report_calenderView);
        calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DATE);
        // Calendar.MONTH counts from 0, so the +1 gives 1..12 to match the server's month
        // parameter; March becomes "3-" followed by the year.
        month = (calendar.get(Calendar.MONTH) + 1);
        year = calendar.get(Calendar.YEAR);
        // Passing today's day makes the first load list today's records.
        checkConnection(String.valueOf(month) + "-" + String.valueOf(year), day);


        calendarView.setOnDayClickListener(new OnDayClickListener() {
            @Override
            public void onDayClick() {
                // The selected Calendar is turned into Date.toString text, and the helpers cut the
                // month, day and year out of it as numeric strings.
                int selectedMonth = Integer.parseInt(dateSet.DateToFormatCalendarDateToMonth(calendarView.getSelectedDate().getTime().toString(), 0));
                int selectedDay = Integer.parseInt(dateSet.DateToFormatCalendarDateToDay(calendarView.getSelectedDate().getTime().toString(), 0));
                int selectedYear = Integer.parseInt(dateSet.DateToFormatCalendarDateToYear(calendarView.getSelectedDate().getTime().toString(), 0));

                // A click in the loaded month of the loaded year only re-filters the cached JSON
                // for the new day.
                if (currentSelectedMonth == selectedMonth && year == selectedYear) {

                    LoadJsonData(mainJson, selectedDay);
                } else {

                    // The loaded month and year change only when the fetch succeeds, so a click
                    // arriving in between, or after a failed fetch, fetches the month again.
                    String monthandyear = String.valueOf(selectedMonth) + "-" + String.valueOf(selectedYear);
                    checkConnection(monthandyear, selectedDay);
                }
            }
        });
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        ViewGroup header;
        // A value of "2" gets the single-time header, and any other value, including a missing one
        // (read as ""), gets the subject/time header. The header is added as unselectable with no
        // data object.
        if (!preferences.getString("attendanceType", "").equals("2")) {
            header = (ViewGroup) layoutInflater.inflate(
                    R.layout.attendance_report_header, attendanceListView, false);
            attendanceListView.addHeaderView(header, null, false);
        } else {

            header = (ViewGroup) layoutInflater.inflate(
                    R.layout.header_attendance_report_singletime, attendanceListView, false);
            attendanceListView.addHeaderView(header, null, false);
        }
        return view;
    }


    /**
     * Method to check availability of Internet connection and execute AsyncTask
     */

    private void checkConnection(String monthandyear, int day) {

        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A non-null active network is enough to start the fetch. Whether the server answers is
        // only known from the task's result.
        if (activeNetwork != null) {
            // A fresh task is created on every call, since an AsyncTask instance can execute only
            // once.
            new LoadMonth(monthandyear, day).execute();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("No Internet Connection");
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage("Sorry, no Internet connectivity detected .Please reconnect and try again");
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retry asks again for the day this call received.
                    checkConnection(monthandyear, day);
                }
            });
            builder.show();


        }
    }

    /**
     * Formats a date-time string as "hh:mm aa" after adding the given number of days
     */
    String formatTime(String dateTime, int days) {

        final Calendar calendar = Calendar.getInstance();
        SimpleDateFormat DateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        java.util.Date date;
        try {
            date = DateFormat.parse(dateTime);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        // The shift changes only the date, which "hh:mm aa" does not print; the caller in this
        // class passes 0.
        calendar.add(Calendar.DATE, days);


        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
        return sdf.format(calendar.getTime());


    }

    /**
     * Method to load JSON and set data to views
     */

    @SuppressLint("DefaultLocale")
    void LoadJsonData(String jsonString, int day) {

        // Type "1" reads studentAttendanceDetails, then studentID, then schedule, then each
        // subject (subjectName, Time), then each day key's schduleTime, then each slot's
        // Attendance and Date.date. The else branch reads studentAttendanceDetails, then
        // studentID, then attendance, then each record's Attendance and Date.date.
        if (preferences.getString("attendanceType", "").equals("1")) {
            status = new ArrayList<>();
            time = new ArrayList<>();
            subject = new ArrayList<>();


            String presentPercentage;

            try {
                int present, absent, leave, total;

                present = absent = leave = total = 0;
                JSONObject jObjAttendanceDetails = new JSONObject(jsonString);
                // optJSONObject gives null when the key is absent or not an object. The counters
                // then stay 0, the row lists stay empty and the calendar keeps its earlier events.
                if (jObjAttendanceDetails.optJSONObject("studentAttendanceDetails") == null) {
                    attendanceListView.setEmptyView(view.findViewById(R.id.attendance_report_emptyView));
                } else {
                    SharedPreferences preferences = getActivity().getSharedPreferences("CCSPreferences", Context.MODE_PRIVATE);
                    String studentID = preferences.getString("studentID", null);


                    // A missing level anywhere in this chain throws JSONException, which the catch
                    // at the end of the branch handles.
                    JSONObject studentAttendanceDetails = jObjAttendanceDetails.getJSONObject("studentAttendanceDetails")
                            .getJSONObject(studentID).getJSONObject("schedule");
                    // count indexes the selected-day rows across all subjects, not per subject.
                    int count = 0;
                    eventDays = new ArrayList<>();
                    Iterator<String> keys = studentAttendanceDetails.keys();
                    while (keys.hasNext()) {
                        String firstLevelKey = keys.next();
                        JSONObject studentDateDetails = studentAttendanceDetails.getJSONObject(firstLevelKey).getJSONObject("Time");
                        String subjectName = studentAttendanceDetails.getJSONObject(firstLevelKey).getString("subjectName");
                        Iterator<String> dateKeys = studentDateDetails.keys();

                        while (dateKeys.hasNext()) {
                            String dayKey = dateKeys.next();
                            JSONObject studentTimeDetails = studentDateDetails.getJSONObject(dayKey).getJSONObject("schduleTime");
                            Iterator<String> timeKeys = studentTimeDetails.keys();


                            while (timeKeys.hasNext()) {
                                EventDay eventDay = new EventDay();
                                EventDayDetails eventDayDetails = new EventDayDetails();
                                List<EventDayDetails> eventDayDetailsList = new ArrayList<>();
                                String timeKey = timeKeys.next();
                                // Each slot adds one to total: "a" counts as absent, "p" as
                                // present and any other code as leave.
                                if (studentTimeDetails.getJSONObject(timeKey).getString("Attendance").equals("a")) {
                                    total += 1;
                                    absent += 1;
                                } else if (studentTimeDetails.getJSONObject(timeKey).getString("Attendance").equals("p")) {
                                    total += 1;
                                    present += 1;
                                } else {
                                    total += 1;
                                    leave += 1;
                                }
                                try {
                                    // The timestamp is rewritten as dd/MM/yyyy and parsed back
                                    // into a Calendar for the marker. If that parse fails, the
                                    // EventDay is still added, but without a day or details.
                                    final Calendar calendar = Calendar.getInstance();
                                    SimpleDateFormat DateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                                    java.util.Date date = DateFormat.parse(dateSet
                                            .DateToFormatYMDHMSToDMY(studentTimeDetails.getJSONObject(timeKey).getJSONObject("Date").getString("date"), 0));
                                    calendar.setTime(date);
                                    eventDay.setDay(calendar);
                                    eventDayDetails.setAttendanceStatus(studentTimeDetails.getJSONObject(timeKey).getString("Attendance"));
                                    eventDayDetailsList.add(eventDayDetails);
                                    eventDay.setEventDayDetailsList(eventDayDetailsList);
                                } catch (java.text.ParseException e1) {
                                    e1.printStackTrace();
                                }

                                eventDays.add(eventDay);

                            }
                            // dayKey is the day-of-month text. A non-numeric key throws
                            // NumberFormatException, which the JSONException catch does not take.
                            // On a match, every slot of this subject's day becomes a row, in key
                            // order.
                            if (Integer.parseInt(dayKey) == day) {
                                Iterator<String> selectedDayTimeKeys = studentTimeDetails.keys();
                                while (selectedDayTimeKeys.hasNext()) {
                                    String timeKey = selectedDayTimeKeys.next();
                                    String dateTime = studentTimeDetails.
                                            getJSONObject(timeKey).getJSONObject("Date").getString("date");

                                    if (studentTimeDetails.getJSONObject(timeKey).getString("Attendance").equals("a")) {
                                        // count always equals the lists' size here, so add(count,
                                        // ...) appends and keeps the three lists index-aligned.
                                        status.add(count, "Absent");

                                    } else if (studentTimeDetails.getJSONObject(timeKey).getString("Attendance").equals("p")) {
                                        status.add(count, "Present");
                                    } else {
                                        status.add(count, "Leave");

                                    }

                                    time.add(count, formatTime(dateTime, 0));
                                    subject.add(count, subjectName);
                                    count++;
                                }

                            }

                        }

                    }
                    calendarView.setEvents(eventDays);
                }

                // Guards against a NaN percentage when total is 0. Present 7 of total 9 gives
                // "77.78". The default locale decides the decimal separator.
                if (total != 0) {
                    // Multiplying before the float division keeps the fraction: 7 * 100 / 9 is
                    // 77.777..., shown with two decimals.
                    presentPercentage = String.format("%.2f", (float) (present * 100) / total);
                } else {
                    presentPercentage = String.format("%.2f", 0f);
                }


                presentTV.setText("Present \n" + present);
                absentTV.setText("Absent \n" + absent);
                leaveTV.setText("Leave \n" + leave);
                totalTV.setText("Total \n" + total);
                percentageTV.setText("% \n" + presentPercentage);

                // The adapter is built even when the student block was missing; its lists are then
                // empty and the empty view shows.
                AttendanceReportAdapter attendanceReportAdapter = new AttendanceReportAdapter(getActivity(), subject, status, time);
                attendanceListView.setAdapter(attendanceReportAdapter);
                attendanceListView.setEmptyView(view.findViewById(R.id.attendance_report_emptyView));

                // Sizes the list to all of its rows at once, using the method below.
                setListViewHeightBasedOnChildren(attendanceListView);

            } catch (JSONException e) {
                e.printStackTrace();
                // "Default" is what LoadMonth returns when the request failed. Any other
                // unparsable body is passed to AccessDenied to interpret.
                if (jsonString.equals("Default")) {
                    Toast.makeText(getActivity(), "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
                } else {
                    new AccessDenied(getActivity(), jsonString).check();
                }
            }
        } else {
            // Single-time branch. statusSingle keeps the raw codes ("a", "p" or others) rather
            // than words, and dateTime keeps dd/MM/yyyy strings, both for the single-time adapter.
            float percentage;
            int present, absent, leave, total;
            present = absent = leave = total = 0;
            ArrayList<String> statusSingle = new ArrayList<>();
            ArrayList<String> dateTime = new ArrayList<>();
            try {
                dateTime = new ArrayList<>();
                JSONObject jObjAttendanceDetails = new JSONObject(jsonString);
                if (jObjAttendanceDetails.optJSONObject("studentAttendanceDetails") == null) {

                    presentTV.setText("Present \n 0");
                    absentTV.setText("Absent \n 0");
                    leaveTV.setText("Leave \n 0");
                    totalTV.setText("Total \n 0");
                    percentageTV.setText("% \n 0");
                    attendanceListView.setEmptyView(view.findViewById(R.id.attendance_report_emptyView));
                } else {
                    SharedPreferences preferences = getActivity().getSharedPreferences("CCSPreferences", Context.MODE_PRIVATE);
                    String studentID = preferences.getString("studentID", null);
                    JSONObject studentAttendanceDetails = jObjAttendanceDetails.getJSONObject("studentAttendanceDetails").getJSONObject(studentID).getJSONObject("attendance");

                    int count = 0;
                    Iterator<String> keys = studentAttendanceDetails.keys();
                    eventDays = new ArrayList<>();
                    while (keys.hasNext()) {
                        EventDay eventDay = new EventDay();
                        EventDayDetails eventDayDetails = new EventDayDetails();
                        List<EventDayDetails> eventDayDetailsList = new ArrayList<>();
                        String key = keys.next();
                        total += 1;
                        if (studentAttendanceDetails.getJSONObject(key).getString("Attendance").equals("a")) {
                            absent += 1;
                        } else if (studentAttendanceDetails.getJSONObject(key).getString("Attendance").equals("p")) {
                            present += 1;
                        } else {
                            leave += 1;
                        }

                        try {
                            final Calendar calendar = Calendar.getInstance();
                            SimpleDateFormat DateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                            java.util.Date date = DateFormat.parse(dateSet
                                    .DateToFormatYMDHMSToDMY(studentAttendanceDetails.getJSONObject(key).getJSONObject("Date").getString("date"), 0));
                            calendar.setTime(date);
                            eventDay.setDay(calendar);
                            eventDayDetails.setAttendanceStatus(studentAttendanceDetails.getJSONObject(key).getString("Attendance"));
                            eventDayDetailsList.add(eventDayDetails);
                            eventDay.setEventDayDetailsList(eventDayDetailsList);
                        } catch (java.text.ParseException e1) {
                            e1.printStackTrace();
                        }


                        // Extracts the day of month from the raw timestamp so the record can be
                        // compared with the requested day.
                        int dayMonth = Integer.parseInt(dateSet.
                                DateToFormatDMYtoDAY(studentAttendanceDetails.getJSONObject(key).getJSONObject("Date").getString("date"), 0));


                        if (dayMonth == day) {
                            String date = dateSet.
                                    DateToFormatYMDHMSToDMY(studentAttendanceDetails.getJSONObject(key).getJSONObject("Date").getString("date"), 0);

                            // Only records on the requested day become list rows; every record
                            // still gets a calendar marker below.
                            dateTime.add(date);
                            statusSingle.add(studentAttendanceDetails.getJSONObject(key).getString("Attendance"));
                        }
                        // count equals the list size here, so this appends.
                        eventDays.add(count, eventDay);
                        count++;

                    }
                    calendarView.setEvents(eventDays);
                    percentage = (float) (present * 100) / total;
                    presentTV.setText("Present \n" + present);
                    absentTV.setText("Absent \n" + absent);
                    leaveTV.setText("Leave \n" + leave);
                    totalTV.setText("Total \n" + total);
                    if (total != 0) {
                        percentageTV.setText("% \n" + String.format("%.2f", percentage));
                    } else {
                        percentageTV.setText("0");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (jsonString.equals("Default")) {
                    Toast.makeText(getActivity(), "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
                } else {
                    new AccessDenied(getActivity(), jsonString).check();
                }
            }

            // Set after the try, so the list is replaced even after a JSONException, with whatever
            // rows were gathered before the failure.
            SingleTimeAttendaceAdapterForAttendanceReport singleTimeAttendaceAdapterForAttendanceReport
                    = new SingleTimeAttendaceAdapterForAttendanceReport(getActivity(), statusSingle, dateTime);
            attendanceListView.setAdapter(singleTimeAttendaceAdapterForAttendanceReport);
            attendanceListView.setEmptyView(view.findViewById(R.id.attendance_report_emptyView));
            setListViewHeightBasedOnChildren(attendanceListView);
        }


    }


    /**
     * Makes the list as tall as all its rows, so it never needs to scroll on its own. Once a
     * header is added, getAdapter returns the header-wrapping adapter, so the header is measured
     * and counted too. With 3 entries of 40 px and a 2 px divider, the height is 120 + 2 * 2 = 124
     * px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, null, listView);

            // Passing 0 for both specs means UNSPECIFIED, so each row reports its natural height.
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There is one divider between each pair of adjacent rows, so the count is entries minus
        // one.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Removes any items that the activity or other fragments added while this screen shows.
        menu.clear();

    }

    /**
     * AsyncTask to load data according to Particular month
     */

    class LoadMonth extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        String monthandyear;
        int day;
        /**
         * Captured when the task is constructed, which happens in checkConnection while the
         * fragment is attached. doInBackground uses this field rather than calling getActivity off
         * the main thread.
         */
        Context context = getActivity();

        public LoadMonth(String monthandyear, int day) {
            this.monthandyear = monthandyear;
            this.day = day;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.progressdialog));
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Sentinel returned when the request throws before a body is read; onPostExecute and
            // LoadJsonData both test for it.
            String jsonString = "Default";
            StringBuilder builder = new StringBuilder();
            HttpURLConnection urlConnection;

            try {
                SharedPreferences preferences = context.getSharedPreferences("CCSPreferences", Context.MODE_PRIVATE);
                String baseUrl = preferences.getString("baseUrl", null);
                URL url = new URL(baseUrl + "studentapi/studentattendancedetails");
                String urlParameters;

                // The values are concatenated as they are. A missing preference appears as the
                // text "null", and the month uses the "M-yyyy" form built by the callers.
                urlParameters = "studentId=" + preferences.getString("studentID", null) +
                        "&month=" + monthandyear + "&attendanceType=" + preferences.getString("attendanceType", null);

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
                urlConnection.setDoOutput(true);
                // Writing the body before getResponseCode is what sends the request.
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();
                int responseCode = urlConnection.getResponseCode();
                // For error status codes getInputStream throws IOException, so "Default" is
                // returned. A non-200 success code skips the reading loop, and an empty string is
                // returned instead.
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        builder.append(line);
                    }
                } else {
                    Log.d("AttendanceReport StatusCode", String.valueOf(urlConnection.getResponseCode()));
                }
                jsonString = builder.toString();
                br.close();
                urlConnection.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return jsonString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A student who left the screen while it loaded has no use for the month.
            if (getActivity() == null) {
                return;
            }
            // On failure, mainJson, currentSelectedMonth and year keep the previously loaded
            // month.
            if (s.equals("Default")) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "Sorry, something Went Wrong", Toast.LENGTH_LONG).show();
            } else {
                progressDialog.dismiss();
                // Cached, with its month and year, for later day clicks in the same month.
                mainJson = s;
                // Splitting on "-" gives the month first and the year second. These are stored
                // only after success, so later clicks compare against the month the cache really
                // holds.
                currentSelectedMonth = Integer.parseInt(monthandyear.split("-")[0]);
                year = Integer.parseInt(monthandyear.split("-")[1]);
                LoadJsonData(mainJson, day);
            }
        }
    }

}
