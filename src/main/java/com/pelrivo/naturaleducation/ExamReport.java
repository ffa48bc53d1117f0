/*
 * Shows a student's exam results for a date range and reloads them whenever either end of the
 * range changes. onCreateView fills the two date buttons and attaches the pickers, and each pick
 * (and the first display) goes through checkConnection, which starts a LoadExamReports task when a
 * network is active. The task reads the base URL and student id from shared preferences and POSTs
 * the id and both button dates. It then turns the JSON reply into parallel lists for
 * ExamReportAdapter. The button labels are the only store of the chosen range, so the request
 * always uses whatever they currently show.
 */
package com.pelrivo.naturaleducation;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamReport extends Fragment {
    private View view;
    private Button startDateButton, endDateButton;
    /**
     * Shared by the UI and the background task: it formats dates for the buttons and converts the
     * button text back for the request body.
     */
    private DateSet dateSet = new DateSet();
    private ListView examReportListView;
    /**
     * Filled once in onCreateView with the current day; both date pickers open at this day, not at
     * the date a button currently shows.
     */
    private Calendar calendar;
    private int date;
    private int month;
    private int year;
    private int cDate = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Needed so onCreateOptionsMenu is called for this fragment, where the menu is emptied.
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.exam_report, container,false);

        startDateButton = (Button) view.findViewById(R.id.exam_report_startDate);
        endDateButton = (Button) view.findViewById(R.id.exam_report_endDate);
        examReportListView = (ListView) view.findViewById(R.id.exam_report_listView);

        calendar = Calendar.getInstance();
        date = calendar.get(Calendar.DATE);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        // Both labels start from today's M/D/Y string, with -15 passed to the start label and 0 to
        // the end label. The resulting text is later parsed by DateToFormatDMYtoMDY in
        // doInBackground, so any change to this format must match that conversion.
        startDateButton.setText(dateSet.DateToFormatMDYtoDMY(((month+1)+"/"+date+"/"+year),-15));
        endDateButton.setText(dateSet.DateToFormatMDYtoDMY(((month+1)+"/"+date+"/"+year),0));

        // DatePicker gives year, zero-based month and day. They are reordered to
        // M/D/Y with the month raised by one, to match the string built for the initial dates.
        DatePickerDialog.OnDateSetListener startDateExamList = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                String startDate = (monthOfYear+1)+"/"+dayOfMonth+"/"+year;
                startDateButton.setText(dateSet.DateToFormatMDYtoDMY(startDate,0));
                // Each pick starts a new fetch that reads both buttons, so changing one end keeps
                // the other as shown.
                checkConnection();
            }
        };

        DatePickerDialog.OnDateSetListener endDateExamList = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                String endDate = (monthOfYear+1)+"/"+dayOfMonth+"/"+year;
                endDateButton.setText(dateSet.DateToFormatMDYtoDMY(endDate,0));
                checkConnection();
            }
        };

        startDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The picker is seeded from the year, month and date fields, so it reopens at today
               // whatever was picked before.
               DatePickerDialog dialogStart = new DatePickerDialog(getActivity(), startDateExamList,year, month,date);
               dialogStart.show();
            }
        });

        endDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialogEnd = new DatePickerDialog(getActivity(), endDateExamList,year, month,date);
                dialogEnd.show();
            }
        });

        // The first load runs only after both buttons hold their initial dates, because the
        // request body is built from their text.
        checkConnection();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu drops any items the hosting activity added while this screen is shown.
        menu.clear();
    }

    /**
     * Only checks that some network is active, not that the server answers. Retry calls this
     * method again, so the dialog keeps returning until a network appears, and then a load starts.
     */
    void checkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            // A new task is created on every call because an AsyncTask instance can be executed
            // only once.
            new LoadExamReports().execute();
        } else {
            AlertDialog.Builder alertnetwork = new AlertDialog.Builder(getActivity());
            alertnetwork.setTitle("No Internet Connection");
            alertnetwork.setIcon(R.mipmap.ic_launcher);
            alertnetwork.setMessage("Sorry, No Internet Connectivity detected. Please reconnect and try again.");
            alertnetwork.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    checkConnection();
                }
            });
            alertnetwork.show();
        }
    }

    /**
     * Runs one exam-result request. A progress dialog is shown in onPreExecute, the network call
     * runs in doInBackground, and onPostExecute dismisses the dialog and binds the list. The
     * varargs parameters are ignored, and the range comes from the buttons.
     */
    public class LoadExamReports extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;
        /**
         * Taken when the task is constructed, and used by doInBackground to open shared
         * preferences.
         */
        Context context = getActivity();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.progressdialog));
            progressDialog.setMessage("Loading...");
            // The dialog cannot be dismissed by touching outside it, so it stays until
            // onPostExecute dismisses it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            HttpURLConnection urlConnection;
            StringBuilder response = new StringBuilder();
            // Stays "Default" only when a MalformedURLException or IOException is thrown before it
            // is reassigned; onPostExecute treats that value as failure.
            String getResponse="Default";
            try {

                    SharedPreferences preferences = context.getSharedPreferences("CCSPreferences", Context.MODE_PRIVATE);
                    // A missing baseUrl becomes the text "null" joined to the path, which has no
                    // protocol, so new URL throws MalformedURLException and the task returns
                    // "Default".
                    String baseUrl = preferences.getString("baseUrl",null);

                    URL url = new URL(baseUrl+"studentapi/examresults");
                    urlConnection = (HttpURLConnection) url.openConnection();

                    // Form body such as studentId=42&startDate=X&endDate=Y, where X and Y are the
                    // button labels converted back. Values are concatenated as they are, without
                    // URL encoding.
                    String params = "studentId="+preferences.getString("studentID",null)+"&startDate="+dateSet.DateToFormatDMYtoMDY(startDateButton.getText().toString(),0)+"&endDate="+dateSet.DateToFormatDMYtoMDY(endDateButton.getText().toString(),0);

                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("ACCEPT-LANGUAGE","en-US,en;0.5");
                    // setDoOutput lets the body be written through getOutputStream below.
                    urlConnection.setDoOutput(true);

                    DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                    wr.writeBytes(params);
                    wr.flush();
                    wr.close();

                    // getResponseCode completes the request and waits for the status line.
                    int statusCode = urlConnection.getResponseCode();

                    // The reader is opened before the status is checked; an IOException here skips
                    // straight to the catch, leaving "Default".
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    if(statusCode == HttpURLConnection.HTTP_OK) {
                         String line;

                       // readLine strips line breaks, so the reply is joined into one line; this
                       // is harmless for JSON.
                       while ((line = in.readLine()) != null) {
                            response.append(line);
                        }
                    }
                    else{
                        Log.d("ExamReport StatusCode",String.valueOf(urlConnection.getResponseCode()));
                    }

                    // For any status other than 200 that still produced a stream, this is the
                    // empty string, which later fails JSON parsing.
                    getResponse = response.toString();
                    in.close();
                    urlConnection.disconnect();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return getResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("ExamReport Result ",s);
            // A student who left the screen while it loaded has no use for the results.
            if (getActivity() == null) {
                return;
            }
            // Both branches dismiss the progress dialog before doing anything else, so it never
            // stays on screen after a reply to a screen still shown.
            if(s.equals("Default")){
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
            } else {
                progressDialog.dismiss();
                ArrayList<String> examName, studentAbsentStatus, passingMarks, totalMarks, examReportExamIds, examReportTimes, examSubjects, examTopic, examMarksType;
                ArrayList<String> obtainedMarks = new ArrayList<>();
                examName = new ArrayList<>();
                passingMarks = new ArrayList<>();
                studentAbsentStatus = new ArrayList<>();
                totalMarks = new ArrayList<>();
                examReportExamIds = new ArrayList<>();
                examReportTimes = new ArrayList<>();
                examSubjects = new ArrayList<>();
                examTopic = new ArrayList<>();
                examMarksType = new ArrayList<>();

                try {
                    // Expects an object with an "examResult" array and an "isShowReport" value. A
                    // missing key throws JSONException and reaches the catch below.
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray = jsonObject.getJSONArray("examResult");
                    String reportShowStatus = jsonObject.getString("isShowReport");
                    // Every list gets exactly one entry per array element at the same index i, so
                    // position i means the same exam in each list. ExamReportAdapter relies on
                    // this alignment. An empty array gives empty lists.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // The integer exam type is stored as text, and the adapter compares it to
                        // "1", "2" and "3".
                        String examMarksTypes = String.valueOf(object.getInt("examType"));
                        int total = object.getInt("totalMarks");
                        obtainedMarks.add(i, object.getString("obtainMarks"));
                        examReportExamIds.add(i, object.getString("examId"));
                        passingMarks.add(i, object.getString("passingMarks"));
                        studentAbsentStatus.add(i, object.getString("studentAbsent"));
                        totalMarks.add(i, String.valueOf(total));
                        examName.add(i, object.getString("examName"));
                        // The exam date is the "date" field of a nested "examDate" object,
                        // reformatted by dateSet before display.
                        examReportTimes.add(i, dateSet.DateToFormateYMDHMStoDMonthY(object.getJSONObject("examDate").getString("date"),0));
                        examSubjects.add(i, object.getString("subjectName"));
                        examTopic.add(i, object.getString("examTopic"));
                        examMarksType.add(i, examMarksTypes);
                    }

                    ExamReportAdapter reportAdapter = new ExamReportAdapter(getActivity(),examName, obtainedMarks, passingMarks, totalMarks, examReportExamIds, studentAbsentStatus, examReportTimes, examSubjects, examTopic, examMarksType,reportShowStatus);
                    // The empty view is set before the adapter, so an empty result shows the
                    // empty-list view instead of a blank list.
                    examReportListView.setEmptyView(view.findViewById(R.id.exam_report_emptyList));
                    examReportListView.setAdapter(reportAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                    if(s.equals("Default")){
                        Toast.makeText(getActivity(), "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
                    } else{
                     // Any reply that is not the expected JSON is handed, unparsed, to
                     // AccessDenied.check.
                     new AccessDenied(getActivity(),s).check();
                    }
                }

            }

        }
    }
}
