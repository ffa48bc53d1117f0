/*
 * Shows a student's attendance between two dates as a three-bar chart of present, absent and leave
 * counts. The two buttons keep the chosen range only as their text. Each starts from today's
 * calendar, opens a date picker, and every pick, like the first display, calls checkConnection.
 * When a network is reported, the inner AsyncTask shows a progress dialog and posts the student
 * id, both dates and the attendance type from shared preferences to the attendance endpoint. It
 * then parses the JSON counts into the bar chart, and without a network a dialog offers to retry.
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
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceChart extends Fragment {

    Button startDateButton;
    Button endDateButton;

    View view;
    /**
     * Today's day, zero-based month and year; they build the default button texts and seed both
     * pickers.
     */
    int currentdate;
    int currentmonth;
    int currentyear;


    int firstDayOfMonth = 1;
    /**
     * Shared by both date listeners and the AsyncTask, which turns the button text back into the
     * request's date format.
     */
    DateSet dateSet = new DateSet();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);

        view = inflater.inflate(R.layout.attendance_chart,container,false);
        startDateButton = ((Button) view.findViewById(R.id.attendance_chart_startDate));
        endDateButton = ((Button) view.findViewById(R.id.attendance_chart_endDate));


        // DatePicker months are zero-based, so 1 is added: monthOfYear 2, dayOfMonth 5, year Y
        // gives "3/5/Y", which DateSet reformats for the button; the pick then reloads the chart
        // at once.
        final DatePickerDialog.OnDateSetListener Startlist = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                String dateToReFormat;
                String reformatedDate;
                dateToReFormat = (monthOfYear+1)+"/"+dayOfMonth+"/"+year;
                reformatedDate = dateSet.DateToFormatMDYtoDMY(dateToReFormat,0);
                startDateButton.setText(reformatedDate);
                checkConnection();

            }
        };

        // Same conversion as the start listener, writing to the end button and reloading with the
        // new range.
        final DatePickerDialog.OnDateSetListener endlist = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                String dateToReFormat;
                String reformatedDate;
                dateToReFormat = (monthOfYear+1)+"/"+dayOfMonth+"/"+year;
                reformatedDate = dateSet.DateToFormatMDYtoDMY(dateToReFormat,0);
                endDateButton.setText(reformatedDate);
                checkConnection();

            }
        };


        Calendar cal;
        cal = Calendar.getInstance();
        currentdate = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based too, so the default texts add 1 while the pickers take it
        // unchanged.
        currentmonth = cal.get(Calendar.MONTH);
        currentyear = cal.get(Calendar.YEAR);

//        Start date defaults to the first of the current month, end date to today
        startDateButton.setText(dateSet.DateToFormatMDYtoDMY((currentmonth+1)+"/"+firstDayOfMonth+"/"+currentyear,0));
        endDateButton.setText(dateSet.DateToFormatMDYtoDMY((currentmonth+1)+"/"+currentdate+"/"+currentyear,0));

//OnClick Method to startDate and endDateButton
        startDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker always opens on today, not on the date the button currently shows.
                new DatePickerDialog(getActivity(), Startlist, currentyear, currentmonth, currentdate).show();
            }
        });

        endDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DatePickerDialog(getActivity(), endlist, currentyear, currentmonth, currentdate).show();
            }
        });

        // The first load uses the default range, from the first of this month to today.
        checkConnection();

        return view;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu removes any items the host activity added, so this screen shows no
        // options.
        menu.clear();
    }

    //Check Internet Connection
    void checkConnection(){

        // Runs only from view creation and UI callbacks, where getActivity() refers to the hosting
        // activity.
        ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // A non-null NetworkInfo only means some network is reported; a failed request still ends
        // in the "Default" handling.
        if (netInfo != null) {
            new AttendanceReportAsyncTask().execute();
        }else {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("No Internet Connection");
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage("Sorry, No Internet Connectivity detected. Please reconnect and try again.");
            // Retry runs the same check again, so the dialog keeps coming back until a network is
            // found.
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkConnection();
                }
            });
            builder.show();
        }
    }



    //Params, Progress, Result

    @SuppressLint("CutPasteId")
    public class AttendanceReportAsyncTask extends AsyncTask<String,String,String> {

        ProgressDialog progressDialog;
        /**
         * Filled in onPostExecute and read by getDataSet when the chart is built.
         */
        int present;
        int absent;
        int leave;
        /**
         * Captured when the task is created on the UI thread, so doInBackground can read
         * preferences without calling getActivity().
         */
        Context context = getActivity();


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(AttendanceChart.this.getActivity());
            progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(AttendanceChart.this.getActivity(),R.drawable.progressdialog));
            progressDialog.setMessage("Loading...");
            // The dialog is dismissed in both branches of onPostExecute, so every finished request
            // of a screen still shown closes it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;
            // Stays "Default" when building the URL or any I/O fails; onPostExecute treats that
            // value as a failed request.
            String response = "Default";
            HttpURLConnection conn = null;

            StringBuilder sb = new StringBuilder();

            try {
                //Create a URL object holding our url
                SharedPreferences preferences = context.getSharedPreferences("CCSPreferences", Context.MODE_PRIVATE);

                String baseUrl = preferences.getString("baseUrl",null);
                // The path is appended directly, so the stored base URL must end with a slash; a
                // missing value gives "null" as prefix and a MalformedURLException.
                URL url = new URL(baseUrl+"studentapi/attendences");

                //Create a URL connection object
                conn = (HttpURLConnection) url.openConnection();

                // Values are joined as given; the dates come back from the button text, so the
                // button format and DateToFormatDMYtoMDY must agree.
                String data = "studentId="+preferences.getString("studentID",null)+
                        "&startDate="+dateSet.DateToFormatDMYtoMDY(startDateButton.getText().toString(),0)+
                        "&endDate="+dateSet.DateToFormatDMYtoMDY(endDateButton.getText().toString(),0)+
                        "&attendanceType="+preferences.getString("attendanceType",null);


                conn.setRequestMethod("POST");
                conn.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");

                // Setting the post request necessities
                conn.setDoOutput(true);

                //Send It
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                // writeBytes keeps only the low eight bits of each char, so the body must be plain
                // ASCII.
                wr.writeBytes(data);
                wr.flush();
                wr.close();

                //Get the status
                int statusCode = conn.getResponseCode();
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));


                // Only a 200 body is kept; any other status leaves response empty rather than
                // "Default", so it reaches the JSON branch and fails to parse there.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    while ((line=reader.readLine()) != null){
                        sb.append(line);
                    }
                }else {

                    Log.d("AttendanceChart StatusCode",String.valueOf(conn.getResponseCode()));
                }

                response = sb.toString();
                reader.close();
                conn.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();


            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            Log.d("AttendanceChart Result",response);
            // A student who left the screen while it loaded has no use for the chart.
            if (getActivity() == null) {
                return;
            }

            /*{"attendence":{"l":"0","a":"0","p":"0"}}*/

            if (response.equals("Default")){

                // Dismissed before the toast so the message is not hidden behind the dialog.
                progressDialog.dismiss();
                Toast.makeText(AttendanceChart.this.getActivity(),"Sorry, something went wrong",Toast.LENGTH_SHORT).show();

            }else {
                progressDialog.dismiss();
                try {

                    JSONObject json = new JSONObject(response);
                    JSONObject attendance = json.getJSONObject("attendence");

                    // Counts arrive as strings: {"l":"1","a":"2","p":"17"} gives present 17,
                    // absent 2, leave 1.
                    absent = Integer.parseInt(attendance.getString("a"));
                    present = Integer.parseInt(attendance.getString("p"));
                    leave = Integer.parseInt(attendance.getString("l"));


                    // All three counts zero means no lectures in the range; the chart is not
                    // touched, so an earlier chart stays on screen.
                    if (Integer.parseInt(attendance.getString("a")) == 0
                            && Integer.parseInt(attendance.getString("p")) == 0
                            && Integer.parseInt(attendance.getString("l")) == 0) {

                        Toast.makeText(AttendanceChart.this.getActivity(), "No Lectures Between Two Dates", Toast.LENGTH_LONG).show();


                    } else{

                    // Looked up in the view kept from onCreateView, since the task has no view of
                    // its own.
                    BarChart chart = (BarChart) AttendanceChart.this.view.findViewById(R.id.attendance_chart_BarChart);

                    // Labels and entries share x indexes 0 to 2, so each bar gets the label at its
                    // index.
                    BarData data = new BarData(getXAxisValues(), getDataSet());
                    chart.setData(data);
                    chart.setDescription("");
                    // Both axes animate over 2000 ms, which replays each time new counts arrive.
                    chart.animateXY(2000, 2000);
                    chart.invalidate();

                    chart.getLegend().setTextSize(10f);
                    chart.getLegend().setEnabled(false);

                    }


                }catch (JSONException e){
                    // A body that is not the expected JSON, such as a plain server message, is
                    // passed to AccessDenied, which either signs the student out or shows a
                    // generic toast.
                    e.printStackTrace();

                    if (response.equals("Default")) {
                        Toast.makeText(AttendanceChart.this.getActivity(), "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
                    } else {
                        AccessDenied accessDenied = new AccessDenied(getActivity(), response);
                        accessDenied.check();
                    }
                }


            }
        }

        /**
         * Builds one data set with present, absent and leave at x indexes 0, 1 and 2; the three
         * colors are applied to the bars in that same order.
         */
        List<BarDataSet> getDataSet(){
            int[] MY_COLORS = {Color.parseColor("#449D44"), Color.parseColor("#D9534F"),Color.parseColor("#F0AD4E") };

            ArrayList<BarEntry> entries = new ArrayList<>();

            entries.add(new BarEntry(present, 0));
            entries.add(new BarEntry(absent, 1));
            entries.add(new BarEntry(leave, 2));

            BarDataSet dataSet = new BarDataSet(entries, "Attendance");
                       dataSet.setColors(MY_COLORS);


            List<BarDataSet> dataSets = new ArrayList<BarDataSet>();

                dataSets.add(dataSet);

            return dataSets;
        }

        /**
         * Label order must match the entry indexes in getDataSet, or bars would carry the wrong
         * names.
         */
        List<String> getXAxisValues(){
            ArrayList<String> labels = new ArrayList<>();
            labels.add(0,"Present");
            labels.add(1,"Absent");
            labels.add(2,"Leave");
            return labels;
        }
    }

}
