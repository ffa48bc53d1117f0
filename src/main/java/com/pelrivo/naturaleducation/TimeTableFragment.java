/*
 * Shows the timetable for one day for the student whose id is stored in preferences, starting with
 * today and changing when a calendar day is tapped. Each resume first checks for an active
 * network, offering a Retry dialog until one exists, and then init starts a GetTimeTableData task
 * for the date. That task POSTs the student id and date to the server and parses the reply into
 * batch entries, each holding a one-key map to its lectures. It then hands the list to
 * TimeTableAdapter. The context and the views looked up in onCreateView must be set before any
 * task runs, because both task callbacks use them.
 */
package com.pelrivo.naturaleducation;

import android.app.AlertDialog;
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
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrivo.naturaleducation.calendarView.CalendarView;
import com.pelrivo.naturaleducation.calendarView.listeners.OnDayClickListener;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeTableFragment extends Fragment {

    private View view;
    private DateSet dateSet;
    private Context context;
    private Calendar mCalendar;
    /**
     * Today's day, zero-based month and year, read in init.
     */
    private int calendar_day, calendar_month, calendar_year;
    private CalendarView calendarView;
    private RecyclerView lectureList;
    private TextView emptyView;
    private TimeTableAdapter timeTableAdapter;
    private ArrayList<TimeTableDetails> timeTableDetailsArrayList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        context = getActivity();
        view = inflater.inflate(R.layout.time_table_fragment, container, false);
        dateSet = new DateSet();
        calendarView = view.findViewById(R.id.time_table_fragment_calendarView);
        lectureList = view.findViewById(R.id.time_table_fragment_lectureList);
        emptyView = view.findViewById(R.id.time_table_Fragment_emptyList);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen fetches today's timetable again and
        // registers the day listener again.
        checkConnection();
    }

    /**
     * Only checks that some network is active, not that the server answers. With no network, the
     * dialog's Retry calls this method again, so the dialog keeps coming back until a network
     * exists.
     */
    private void checkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null){
            init();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("No Internet Connection");
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage("Sorry, no internet connectivity detected. Please reconnect and try again.");
            builder.setPositiveButton(
                    "Retry",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            checkConnection();

                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private void init()
    {
        mCalendar = Calendar.getInstance();
        calendar_day = mCalendar.get(Calendar.DAY_OF_MONTH);
        calendar_month = mCalendar.get(Calendar.MONTH);
        calendar_year = mCalendar.get(Calendar.YEAR);

        // Calendar.MONTH is zero-based, so the +1 is needed: day 5 of month index 2 becomes "5-3-"
        // followed by the year. That day-month-year text is then converted by dateSet for the
        // request.
        String currentDate = calendar_day + "-" + (calendar_month + 1) + "-" + calendar_year;

        // Today's timetable is requested right away, before any day is tapped.
        new GetTimeTableData(dateSet.DateToFormatdmytoYMD(currentDate,0)).execute();

        calendarView.setOnDayClickListener(new OnDayClickListener() {
            @Override
            public void onDayClick() {

                // Reads the calendar's selected day as Date.toString() text, converts it through
                // dateSet and starts a separate task, so each tap issues its own request.
                String selectedDate = calendarView.getSelectedDate().getTime().toString();

                new GetTimeTableData(dateSet.DateToFormatCalendarDateToYMD(selectedDate,0)).execute();
            }
        });
    }

    /**
     * Fetches and shows one date's timetable. The date comes through the constructor, and any
     * arguments passed to execute() are ignored. An AsyncTask runs only once, so init and the day
     * listener create a new instance per request.
     */
    public class GetTimeTableData extends AsyncTask<String,String,String> {

        ProgressDialog progressDialog;
        private String selectedDate;

        public GetTimeTableData(String selectedDate) {
            this.selectedDate = selectedDate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Touches outside the dialog don't close it. It stays up until onPostExecute dismisses
            // it, whatever the result.
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.progressdialog));
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            // "Default" is a sentinel. It survives only when an exception is thrown before
            // responseString is reassigned, and onPostExecute turns it into the error toast.
            String responseString = "Default";
            BufferedReader bufferedReader;
            StringBuilder stringBuilder = new StringBuilder();

            try {
                SharedPreferences sp_ccs =
                        getActivity().getSharedPreferences("CCSPreferences", Context.MODE_PRIVATE);

                // The base URL and student id are read from the "CCSPreferences" store. The
                // endpoint path is appended directly to baseUrl with no separator added.
                String baseUrl = sp_ccs.getString("baseUrl", null);
                URL url = new URL(baseUrl + "studentapi/studenttimetables");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Sent as a form-style body: student_id=<id>&date=<the constructor's date>.
                String urlParameters = "student_id=" + sp_ccs.getString("studentID", null) + "&date=" + selectedDate;
                connection.setRequestMethod("POST");
                connection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
                connection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();
                // The body is written and closed before this call. getResponseCode() below sends
                // the request anyway if it is still pending.
                connection.connect();
                int statusCode = connection.getResponseCode();
                // HttpURLConnection.getInputStream throws for codes of 400 and above, which jumps
                // to the catch and leaves "Default". Other non-200 codes are only logged, and the
                // empty builder text is returned.
                bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                } else {
                    Log.d("TimeTable StatusCode", String.valueOf(connection.getResponseCode()));
                }
                responseString = stringBuilder.toString();
                bufferedReader.close();
                connection.disconnect();

            } catch (MalformedURLException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String responseString) {
            super.onPostExecute(responseString);
            progressDialog.dismiss();

            if (responseString.equals("Default")) {
                Toast.makeText(context, "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // A missing or non-boolean "status" throws JSONException and lands in the
                    // catch below. So does any reply that is not a JSON object, including an empty
                    // one.
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        lectureList.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        // A fresh list is built for every successful reply, so batches from an
                        // earlier date are never merged in.
                        timeTableDetailsArrayList = new ArrayList<>();
                        Iterator<String> json_key = jsonObject.getJSONObject("timetable").keys();

                        // Each key of "timetable" is a batch name mapped to its lectures
                        while (json_key.hasNext()){
                            String key = json_key.next();
                            TimeTableDetails timeTableDetails = new TimeTableDetails();
                            timeTableDetails.batchName = key;
                            ArrayList<TimeTableDetails> timeTableDetailsTempsArray = new ArrayList<>();
                            HashMap<String,ArrayList<TimeTableDetails>> keyData = new HashMap<>();

                            // The "timetable" object is looked up again for each key. A batch
                            // whose value is not an array throws, which stops the whole parse.
                            JSONArray timeTableData = jsonObject.getJSONObject("timetable").getJSONArray(key);

                            for (int i=0; i < timeTableData.length(); i++){
                                TimeTableDetails timeTableDetailsTemp = new TimeTableDetails();
                                JSONObject timeTable = timeTableData.getJSONObject(i);
                                timeTableDetailsTemp.timeTableId = timeTable.getInt("id");
                                // The faculty name is the first and last name joined by one space.
                                timeTableDetailsTemp.facultyName = timeTable.getString("firstName") + " " + timeTable.getString("lastName");
                                // JSON null, the literal text "null" and empty text all become
                                // "-". roomNo and subjectName below follow the same rule, so cards
                                // never show a blank or "null" label.
                                if (!timeTable.isNull("lactures") && !timeTable.getString("lactures").equals("null") && !timeTable.getString("lactures").equals("")){
                                    timeTableDetailsTemp.lectures = timeTable.getString("lactures");
                                }else {
                                    timeTableDetailsTemp.lectures = "-";
                                }
                                // Both times are reformatted through dateSet before they are
                                // stored for display.
                                timeTableDetailsTemp.startTime = dateSet.DateToFormatymdtoTimeTabledmy(timeTable.getString("startTime"));
                                timeTableDetailsTemp.endTime = dateSet.DateToFormatymdtoTimeTabledmy(timeTable.getString("endTime"));
                                if (!timeTable.isNull("roomNo") && !timeTable.getString("roomNo").equals("null") && !timeTable.getString("roomNo").equals("")){
                                    timeTableDetailsTemp.roomNo = timeTable.getString("roomNo");
                                }else {
                                    timeTableDetailsTemp.roomNo = "-";
                                }
                                if (!timeTable.isNull("subjectName") && !timeTable.getString("subjectName").equals("null") && !timeTable.getString("subjectName").equals("")){
                                    timeTableDetailsTemp.subjectName = timeTable.getString("subjectName");
                                }else {
                                    timeTableDetailsTemp.subjectName = "-";
                                }

                                timeTableDetailsTempsArray.add(timeTableDetailsTemp);
                            }

                            // Each batch gets its own one-entry map keyed by its name. This
                            // matches the lookup TimeTableAdapter does with batchName.
                            keyData.put(key,timeTableDetailsTempsArray);
                            timeTableDetails.lectureDetails = keyData;
                            timeTableDetailsArrayList.add(timeTableDetails);
                        }

                        // A new adapter is built for each reply instead of updating the old one.
                        // The layout manager and animator are set again each time too.
                        timeTableAdapter = new TimeTableAdapter(getActivity(),timeTableDetailsArrayList);
                        lectureList.setLayoutManager(new LinearLayoutManager(getActivity()));
                        lectureList.setHasFixedSize(true);
                        lectureList.setItemAnimator(new DefaultItemAnimator());
                        lectureList.setAdapter(timeTableAdapter);
                    } else {
                        // A status of false counts as no lectures for the date, so the list is
                        // hidden and the empty text is shown.
                        lectureList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (responseString.equals("Default")) {
                        Toast.makeText(getActivity(), "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
                    } else {
                        // Parse failures hand the raw reply to AccessDenied's check.
                        new AccessDenied(getActivity(), responseString).check();
                    }
                }
            }
        }
    }
}
