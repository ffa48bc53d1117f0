/*
 * Shows a student's lectures and exams for one day, in two tabs that share a single frame. On view
 * creation the day is set to today, its label is shown, and a network check starts a LoadTask.
 * LoadTask POSTs the student id and date to the server, parses the JSON into the fragment's
 * parallel lists, and places a Schedules or Exams fragment in the frame. Picking a date from the
 * options menu updates the label and starts a new LoadTask. The tab buttons get new click
 * listeners after every load that completes with a response, so they always show the lists from
 * the latest load.
 */
package com.pelrivo.naturaleducation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleFragment extends Fragment {

    private FrameLayout frameLayout;
    private Button scheduleTab, examTab, currentDate;
    /**
     * Parallel lists: index i of each schedule list describes the same lecture, and index i of
     * each exam list describes the same exam. Each completed load assigns fresh lists, so
     * fragments built from an earlier load keep their own data.
     */
    private ArrayList<String> lectureName, facultyName, scheduleTopic, lectureTime, timeDifference,
            examID, examName, examSubjectName, examTotalMarks, examPassingMarks, examTopic, examTime, examDuration;
    private TextView selectDate;
    /**
     * FLAG picks the tab shown after a load: 0 for schedules, anything else for exams. date, month
     * and year hold the selected day, with month zero-based.
     */
    private int FLAG = 0, date, month, year;
    private Calendar calendar;
    /**
     * Label shown above the tabs, built by dateSet from the day, month and year fields; LoadTask
     * converts it back into the date it sends.
     */
    private String selectedDateLabel;
    private DateSet dateSet = new DateSet();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Without this the host never calls onCreateOptionsMenu, and the date menu item never
        // appears.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.schedule_fragment, container, false);
        scheduleTab = (Button) view.findViewById(R.id.schedule_fragment_scheduleTab);
        examTab = (Button) view.findViewById(R.id.schedule_fragment_examTab);
        selectDate = (TextView) view.findViewById(R.id.schedule_fragment_date);
        calendar = Calendar.getInstance();

        date = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);

        // Calendar.MONTH is zero-based, so 1 is added before the label is built; a month field of
        // 2 is written as 3.
        selectedDateLabel = dateSet.DateToFormatDMYtoDAYDMY(date + "/" + (month + 1) + "/" + year, 0);

        selectDate.setText(selectedDateLabel);

        // The first load starts as soon as the view exists, so the lists show today's entries
        // without any user action.
        checkConnection();
        return view;
    }

    /**
     * Checks only whether any active network exists, not whether the server can be reached; a
     * failed request is handled later by LoadTask.
     */
    void checkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            new LoadTask(selectedDateLabel).execute();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("No Internet Connection");
            alertDialog.setIcon(R.mipmap.ic_launcher);
            alertDialog.setMessage("Sorry, No Internet Connectivity detected. Please reconnect and try again.");
            // Retry calls this method again, so while there is still no network each press opens a
            // fresh alert.
            alertDialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkConnection();
                }
            });
            alertDialog.show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears any items already in the menu so that only the schedule menu appears while this
        // fragment is shown.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.schedule, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Runs only after the user confirms a date: it stores the picked day, rebuilds the label
        // and reloads the lists for that day.
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                date = dayOfMonth;
                // The listener's parameters have the same names as the fields, so the qualified
                // form is needed to write the fields and not the parameters.
                ScheduleFragment.this.month = month;
                ScheduleFragment.this.year = year;
                selectedDateLabel = dateSet.DateToFormatDMYtoDAYDMY(date + "/" + (ScheduleFragment.this.month + 1) + "/" + ScheduleFragment.this.year, 0);
                selectDate.setText(selectedDateLabel);
                new LoadTask(selectedDateLabel).execute();
            }
        };

        Calendar datePickerCalendar = Calendar.getInstance();

        // These lines run on every call, for any menu item, and reset the fields to today; the
        // picker therefore opens on today, not on the last day picked.
        date = datePickerCalendar.get(Calendar.DAY_OF_MONTH);
        month = datePickerCalendar.get(Calendar.MONTH);
        year = datePickerCalendar.get(Calendar.YEAR);

        if (item.getItemId() == R.id.schedule_menu_date) {
            // DatePickerDialog takes year, month and day in that order, with the month zero-based
            // like Calendar.
            new DatePickerDialog(getActivity(), dateSetListener, year, month, date).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lint's ValidFragment check is suppressed because this fragment takes its data through a
     * constructor. The lists are passed by reference, not copied. It is static with a public
     * no-argument constructor so that a restore can re-create it; that copy shows an empty list.
     */
    @SuppressLint("ValidFragment")
    public static class Schedules extends Fragment {
        ArrayList<String> lectureName, facultyName, scheduleTopic, lectureTime, timeDifference;
        Context context;
        String date;

        /**
         * Used when the framework re-creates the fragment: context and date are null and every
         * list is empty.
         */
        public Schedules() {
            this(null, new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>(), null, new ArrayList<String>());
        }

        public Schedules(Context context, ArrayList<String> lectureName, ArrayList<String> lectureTime, ArrayList<String> facultyName, ArrayList<String> scheduleTopic, String date, ArrayList<String> timeDifference) {
            this.context = context;
            this.lectureName = lectureName;
            this.lectureTime = lectureTime;
            this.facultyName = facultyName;
            this.scheduleTopic = scheduleTopic;
            this.timeDifference = timeDifference;
            this.date = date;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.schedule_or_exam_listview, container, false);
            ListView lv = (ListView) view.findViewById(R.id.schedule_or_exam_listView);
            // The adapter gets the same list objects, not copies, so the row count comes from
            // lectureName as it stands when the list draws.
            lv.setAdapter(new ScheduleTabAdapter(getActivity(), lectureName, lectureTime, facultyName, scheduleTopic, date, timeDifference));
            // When the adapter has no rows the ListView hides itself and shows this placeholder
            // view.
            lv.setEmptyView(view.findViewById(R.id.schedule_or_exam_EmptyView));
            super.onCreateView(inflater, container, savedInstanceState);
            return view;
        }
    }

    @SuppressLint("ValidFragment")
    public static class Exams extends Fragment {
        ArrayList<String> examName, examSubjectName, examTotalMarks, examPassingMarks, examTopic, examTime, examDuration;
        Context context;

        public Exams() {
            // Re-creation path: null context and seven empty lists, which draw as the empty
            // placeholder.
            this(null, new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>());
        }

        /**
         * Parameters are in a different order from the field declarations; callers must pass name,
         * time, subject, duration, total marks, passing marks, topic in exactly this order.
         */
        public Exams(Context context, ArrayList<String> examName, ArrayList<String> examTime, ArrayList<String> examSubjectName, ArrayList<String> examDuration, ArrayList<String> examTotalMarks, ArrayList<String> examPassingMarks, ArrayList<String> examTopic) {
            this.context = context;
            this.examName = examName;
            this.examTime = examTime;
            this.examSubjectName = examSubjectName;
            this.examDuration = examDuration;
            this.examPassingMarks = examPassingMarks;
            this.examTotalMarks = examTotalMarks;
            this.examTopic = examTopic;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.schedule_or_exam_listview, null);
            ListView lv = (ListView) view.findViewById(R.id.schedule_or_exam_listView);
            lv.setAdapter(new ExamsTabAdapter(getActivity(), examName, examTime, examSubjectName, examDuration, examTotalMarks, examPassingMarks, examTopic));
            lv.setEmptyView(view.findViewById(R.id.schedule_or_exam_EmptyView));
            super.onCreateView(inflater, container, savedInstanceState);
            return view;
        }
    }

    /**
     * Inner, not static, so it can read and replace the fragment's lists and reach its tab buttons
     * from onPostExecute.
     */
    public class LoadTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        String date;
        /**
         * Taken when the task is constructed, on the main thread; doInBackground reads preferences
         * through this reference.
         */
        Context context = getActivity();

        public LoadTask(String date) {
            // The stored date is the converted form; it is what the request sends and what
            // Schedules receives.
            this.date = dateSet.DateToFormatDAYDMYToMDY(date, 0);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.progressdialog));
            progressDialog.setMessage("Loading...");
            // A touch outside the dialog does not close it; onPostExecute dismisses it once a
            // result arrives and the activity still exists.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays "Default" whenever an exception is thrown before the result is assigned, which
            // onPostExecute reports as a general failure.
            String result = "Default";
            StringBuilder total = new StringBuilder();
            try {
                SharedPreferences prefs = context.getSharedPreferences("CCSPreferences", Context.MODE_PRIVATE);
                // If baseUrl is missing, the concatenation yields text that starts with "null" and
                // has no protocol, so URL throws MalformedURLException and the result stays
                // "Default".
                URL url = new URL(prefs.getString("baseUrl",null) + "studentapi/scheduleslists");
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                // The form body is built by plain concatenation without encoding; a missing
                // studentID is sent as the text "null".
                String urlParameters = "studentId=" + prefs.getString("studentID",null) + "&date=" + date;

                con.setRequestMethod("POST");
                con.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");

                con.setDoOutput(true);
                // The body must be written and closed before getResponseCode, which sends the
                // request and waits for the status.
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();

                // For a status of 400 or above, HttpURLConnection's getInputStream throws
                // IOException, so those cases end in the catch and return "Default".
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line;
                // A non-200 status below 400 reads nothing and returns an empty string;
                // onPostExecute then fails to parse it and goes to its catch block.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    while ((line = reader.readLine()) != null) {
                        total.append(line);
                    }
                }
                else {
                    Log.d("Schedule StatusCode", String.valueOf(con.getResponseCode()));
                }
                result = total.toString();
                reader.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("Schedule Result", s);
            // A student who left the screen while it loaded has no use for the day's lists.
            if (getActivity() == null) {
                return;
            }
            // The task can only end with "Default" after an exception or a missing base URL; the
            // lists and tabs are left as they were.
            if (s.equals("Default")) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
            } else {

                progressDialog.dismiss();

                // Fresh lists for each load mean no entries from the previous day remain, and
                // fragments already shown keep their own references.
                lectureName = new ArrayList<>();
                lectureTime = new ArrayList<>();
                facultyName = new ArrayList<>();
                scheduleTopic = new ArrayList<>();
                timeDifference = new ArrayList<>();

                examID = new ArrayList<>();
                examName = new ArrayList<>();
                examDuration = new ArrayList<>();
                examSubjectName = new ArrayList<>();
                examTotalMarks = new ArrayList<>();
                examPassingMarks = new ArrayList<>();
                examTopic = new ArrayList<>();
                examTime = new ArrayList<>();

                try {

                    JSONObject object = new JSONObject(s);
                    // Both keys must exist; if either is missing getJSONArray throws, no entries
                    // are added, and the catch block runs.
                    JSONArray lecturesArray = object.getJSONArray("schedule");
                    JSONArray examsArray = object.getJSONArray("examList");

                    // Only a toast; the exam list is still parsed and the tabs are still drawn.
                    if (lecturesArray.length() == 0) {
                        Toast.makeText(getActivity(), "No Lectures", Toast.LENGTH_SHORT).show();
                    }

                    // Entries are added at index i, so the five schedule lists stay aligned as
                    // long as no field throws partway through an entry.
                    for (int i = 0; i < lecturesArray.length(); i++) {
                        JSONObject objectInside = lecturesArray.getJSONObject(i);
                        lectureName.add(i, objectInside.getString("subjectName"));
                        facultyName.add(i, objectInside.getString("facultyName"));
                        // Each time is an object whose "date" string must match the pattern
                        // yyyy-MM-dd HH:mm:ss that getTime and TimeDifference parse.
                        String startTime = objectInside.getJSONObject("startTime").getString("date");
                        String endTime = objectInside.getJSONObject("endTime").getString("date");
                        timeDifference.add(i, TimeDifference(startTime, endTime));
                        scheduleTopic.add(i, objectInside.getString("scheduleTopic"));
                        // For a start of 09:30:00 and an end of 11:15:00 this row reads "09:30 AM
                        // - 11:15 AM".
                        String time = getTime(startTime) + " - " + getTime(endTime);
                        lectureTime.add(i, time);
                    }

                    // Same alignment rule as the lectures: index i in every exam list refers to
                    // exam i.
                    for (int i = 0; i < examsArray.length(); i++) {
                        JSONObject objectInside = examsArray.getJSONObject(i);
                        examID.add(i, objectInside.getString("id"));
                        examName.add(i, objectInside.getString("examName"));
                        examSubjectName.add(i, objectInside.getString("subjectName"));
                        examTotalMarks.add(i, objectInside.getString("totalMarks"));
                        examPassingMarks.add(i, objectInside.getString("passingMarks"));

                        String examStartTime = objectInside.getJSONObject("startTime").getString("date");
                        String examEndTime = objectInside.getJSONObject("endTime").getString("date");
                        String time = getTime(examStartTime) + " - " + getTime(examEndTime);
                        examTopic.add(i, objectInside.getString("examTopic"));
                        examTime.add(i, time);
                        examDuration.add(i, TimeDifference(examStartTime, examEndTime));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (s.equals("Default")) {
                        Toast.makeText(getActivity(), "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
                    } else {
                        new AccessDenied(getActivity(), s).check();
                    }
                }

                // Both tab labels are set to white; the selected tab is shown only by its
                // background colour.
                scheduleTab.setTextColor(Color.parseColor("#ffffff"));
                examTab.setTextColor(Color.parseColor("#ffffff"));

                // FLAG is 0 unless other code changes it, so a finished load normally opens the
                // schedules tab.
                if (FLAG == 0) {
                    Schedules schedules = new Schedules(getActivity(), lectureName, lectureTime, facultyName, scheduleTopic, date, timeDifference);
                    // replace removes whatever fragment the frame held, so each load or tab press
                    // shows exactly one list.
                    getFragmentManager().beginTransaction().replace(R.id.schedule_fragment_frameLayout, schedules).commit();
                    scheduleTab.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.selected_tab));
                    examTab.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.unselected_tab));

                } else {
                    Exams exams = new Exams(getActivity(), examName, examTime, examSubjectName, examDuration, examTotalMarks, examPassingMarks, examTopic);
                    getFragmentManager().beginTransaction().replace(R.id.schedule_fragment_frameLayout, exams).commit();
                    scheduleTab.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.unselected_tab));
                    examTab.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.selected_tab));
                }

                // The listener reads the fragment's list fields when it is clicked, not when it is
                // registered, so it always shows the most recent load; the date it passes comes
                // from this task.
                scheduleTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Schedules schedules = new Schedules(getActivity(), lectureName, lectureTime, facultyName, scheduleTopic, date, timeDifference);
                        getFragmentManager().beginTransaction().replace(R.id.schedule_fragment_frameLayout, schedules).commit();
                        scheduleTab.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.selected_tab));
                        examTab.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.unselected_tab));
                    }
                });

                examTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Exams exams = new Exams(getActivity(), examName, examTime, examSubjectName, examDuration, examTotalMarks, examPassingMarks, examTopic);
                        getFragmentManager().beginTransaction().replace(R.id.schedule_fragment_frameLayout, exams).commit();
                        scheduleTab.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.unselected_tab));
                        examTab.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.selected_tab));
                    }
                });
            }
        }

        // Hours and minutes between two timestamps, leaving out whole days
        private String TimeDifference(String startTime, String endTime) {

            // A new formatter is built on each call; the pattern must match the server's "date"
            // strings or parse throws and an empty string is returned.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            String value = "";

            try {
                Date date1 = dateFormat.parse(startTime);
                Date date2 = dateFormat.parse(endTime);

                long difference = date2.getTime() - date1.getTime();
                // For 09:30:00 to 11:15:00 the difference is 6,300,000 ms, giving 0 days, 1 hour
                // and 45 minutes, so the value is "1hr 45min".
                int days = (int) (difference / (1000 * 60 * 60 * 24));
                // Whole days are subtracted first, so a span of 26 hours gives 2 hours.
                int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
                int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
                // Only the hour count is made non-negative; when the end is before the start, the
                // minutes keep their minus sign.
                hours = (hours < 0 ? -hours : hours);
                Log.d("Time Difference", String.valueOf(hours) + String.valueOf(min));

                value = String.valueOf(hours) + "hr " + String.valueOf(min) + "min";

            } catch (ParseException e) {
                e.printStackTrace();
            }
            return value;
        }

        /**
         * Converts a server timestamp to 12-hour clock text, for example 13:05:00 becomes "01:05
         * PM"; text that cannot be parsed becomes "Error".
         */
        private String getTime(String time) {
            String formattedTime;
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                Date dt = dateFormat.parse(time);
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
                formattedTime = sdf.format(dt);

            } catch (ParseException e) {
                Log.d("Parse", e.toString());
                e.printStackTrace();
                formattedTime = "Error";
            }
            return formattedTime;
        }
    }
}
