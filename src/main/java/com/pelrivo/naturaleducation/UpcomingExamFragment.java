/*
 * Shows a student's upcoming exams up to a chosen end date, fetched from a server. onCreateView
 * records today's date, then init checks connectivity, fills the start and end date buttons and
 * starts a LoadUpcomingExamList task; picking a new end date starts another. The task posts the
 * student ID and the end date button's text to the stored base URL, parses the JSON reply into
 * UpcomingExamDetails objects, and sets an UpcomingExamAdapter on the list. The end date button's
 * text is shared state: the date picker writes it and the task reads it as the request parameter.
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
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpcomingExamFragment extends Fragment {

    private ListView upcomingExamListView;
    private Button startDateButton, endDateButton;
    private DateSet dateSet = new DateSet();
    /**
     * date, month and year hold the creation-time day, zero-based month and year and serve only as
     * the date picker's initial selection; month stays zero-based because DatePickerDialog expects
     * that.
     */
    private int date, month, year, cDate = 1;
    /**
     * Set once in onCreateView; both date button texts are built from it, so they reflect when the
     * view was created, not when a retry happens.
     */
    private Calendar calendar;

    public UpcomingExamFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.upcoming_exam_fragment, container, false);
        upcomingExamListView = (ListView) view.findViewById(R.id.upcoming_exam_fragment_listView);
        startDateButton = (Button) view.findViewById(R.id.upcoming_exam_fragment_startDate);
        endDateButton = (Button) view.findViewById(R.id.upcoming_exam_fragment_endDate);
        // calendar and the three date fields must be set before init, because checkConnection
        // formats the button texts from calendar straight away.
        calendar = Calendar.getInstance();
        date=calendar.get(Calendar.DATE);
        month=calendar.get(Calendar.MONTH);
        year=calendar.get(Calendar.YEAR);
        init();
        return view;
    }

    //clear the options menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    void init() {
        // checkConnection runs before the listener is attached, so the first load uses the default
        // end date text.
        checkConnection();
        final DatePickerDialog.OnDateSetListener datePicker = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int getYear, int getMonth, int getDate) {
                // DatePicker months are zero-based, so 1 is added; e.g. month 0 and day 7 give
                // "1/7/" plus the year in M/D/Y order, which DateSet converts for the button. That
                // new text is what the next request sends.
                endDateButton.setText(dateSet.DateToFormatMDYtoDMY((getMonth + 1) + "/" + getDate + "/" + getYear, 0));
                LoadExamList();
            }
        };

        //show date picker for the end date
        endDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on the creation-time date, not on the end date currently
                // shown.
                new DatePickerDialog(getActivity(), datePicker, year, month, date).show();
            }
        });
    }

    void checkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // An active network being present is the only condition checked here.
        if (networkInfo != null) {
            startDateSetText();
            endDateSetText();
            LoadExamList();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("No Internet Connection");
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage("Sorry, No Internet Connectivity detected. Please reconnect and try again.");
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retry re-runs the whole check, so a still-offline device gets a fresh dialog
                    // and an online one fills the dates and loads the list.
                    checkConnection();
                }
            });
            builder.show();
        }
    }
    void startDateSetText() {
        // Builds D-M-Y with the month made one-based, e.g. day 5 of month index 2 gives "5-3-"
        // followed by the year.
        String temp = String.valueOf(calendar.get(Calendar.DATE)) + "-" + String.valueOf(calendar.get(Calendar.MONTH)+1) + "-" + String.valueOf(calendar.get(Calendar.YEAR));
        startDateButton.setText(dateSet.DateToFormatDMYtoDMY(temp, 0));
    }
    void endDateSetText() {
        String temp = String.valueOf(calendar.get(Calendar.DATE)) + "-" + String.valueOf(calendar.get(Calendar.MONTH)+1) + "-" + String.valueOf(calendar.get(Calendar.YEAR));
        // Same source string as the start date, but DateSet is given 15 where the start date
        // passes 0; the result becomes the end date sent to the server.
        endDateButton.setText(dateSet.DateToFormatDMYtoDMY(temp, 15));
    }

    private void LoadExamList() {
        // A new task instance is created on every call, since an AsyncTask can execute only once.
        new LoadUpcomingExamList().execute();
    }

    public class LoadUpcomingExamList extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown on the UI thread before the request; onPostExecute dismisses it on both the
            // failure and the success branch.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.progressdialog));
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // Stays "Default" if anything below throws, which onPostExecute treats as failure;
            // HttpURLConnection.getInputStream throws for error statuses such as 404, so those end
            // up here too.
            String result = "Default";
            StringBuilder stringBuilder = new StringBuilder();

            try {

                //SharedPreferences
                SharedPreferences preferences = getActivity().getSharedPreferences("CCSPreferences", Context.MODE_PRIVATE);
                String baseUrl = preferences.getString("baseUrl", null);
                URL url = new URL(baseUrl + "studentapi/upcomingexams");

                // The end date is read back from the button text, with any slashes turned into
                // dashes before sending.
                String endDate = endDateButton.getText().toString().replace("/", "-");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                // The body is key=value pairs joined by "&"; only the student ID and end date are
                // sent, not the start date.
                String urlParameters = "studentId=" + preferences.getString("studentID", null) + "&endDate=" + endDate;
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
                httpURLConnection.setDoOutput(true);
                DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                dataOutputStream.writeBytes(urlParameters);
                dataOutputStream.flush();
                dataOutputStream.close();
                int responseCode = httpURLConnection.getResponseCode();

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

                // Only a 200 reply is read; another success code leaves the builder empty, so
                // result becomes "" rather than "Default", which then fails JSON parsing and
                // reaches AccessDenied.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                }
                else {
                    Log.d("Login StatusCode", String.valueOf(httpURLConnection.getResponseCode()));
                }
                result = stringBuilder.toString();
                bufferedReader.close();
                httpURLConnection.disconnect();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.d("UpcomingExam Result", result);
            // A student who left the screen while it loaded has no use for the list.
            if (getActivity() == null) {
                return;
            }

            // "Default" means the request threw, so a toast is shown and the list's adapter is
            // left as it was.
            if (result.equals("Default")) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
            }
            else {
                progressDialog.dismiss();

                ArrayList<UpcomingExamDetails> arrayList = new ArrayList<UpcomingExamDetails>();

                JSONArray jsonArray;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Expected shape: an "examList" array whose entries hold an exam object under
                    // key "0" plus batchName and subjectName; startTime and endTime are objects
                    // whose "date" string DateSet parses.
                    jsonArray = jsonObject.getJSONArray("examList");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject examEntry = jsonArray.getJSONObject(i);
                        UpcomingExamDetails upcomingExamDetails = new UpcomingExamDetails();

                        JSONObject exam = examEntry.getJSONObject("0");

                        String examDate = dateSet.DateToFormatYMDHMSToDMY(exam.getJSONObject("startTime").getString("date"), 0);
                        String examStartTime = dateSet.DateToFormatYMDHMStoHMS(exam.getJSONObject("startTime").getString("date"));
                        String examEndTime = dateSet.DateToFormatYMDHMStoHMS(exam.getJSONObject("endTime").getString("date"));
                        String exmamTotalMarks = exam.getString("totalMarks");
                        String passingMarks = exam.getString("passingMarks");

                        // Only exams whose hasResult and hasAttendance are both the string "false"
                        // are listed; any other value skips the entry.
                        if (exam.getString("hasResult").equals("false") && exam.getString("hasAttendance").equals("false")) {

                            upcomingExamDetails.upcomingExamName = exam.getString("name");
                            upcomingExamDetails.upcomingExamBatchName = examEntry.getString("batchName");
                            upcomingExamDetails.upcomingExamDate = examDate;
                            upcomingExamDetails.upcomingExamStartTime = examStartTime;
                            upcomingExamDetails.upcomingExamEndTime = examEndTime;
                            upcomingExamDetails.upcomingExamTotalMarks = exmamTotalMarks;
                            upcomingExamDetails.upcomingExamPassingMarks = passingMarks;
                            upcomingExamDetails.upcomingExamSubjectName = examEntry.getString("subjectName");
                            upcomingExamDetails.upcomingExamTopic = exam.getString("examTopic");

                            arrayList.add(upcomingExamDetails);
                        }
                    }
                } catch (JSONException e) {
                    // Entries added before a parse error stay in arrayList, and the adapter below
                    // is still set with them.
                    e.printStackTrace();
                    if (result.equals("Default")) {
                        Toast.makeText(getActivity(), "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
                    } else {
                            // The reply was not the expected JSON, so the raw body is handed to
                            // AccessDenied's check.
                            new AccessDenied(getActivity(), result).check();
                    }
                }
                // Runs on every path except "Default", so an empty or partly filled list replaces
                // whatever was shown before.
                UpcomingExamAdapter upcomingExamAdapter = new UpcomingExamAdapter(getActivity(), arrayList);
                upcomingExamListView.setAdapter(upcomingExamAdapter);
            }
        }
    }
}
