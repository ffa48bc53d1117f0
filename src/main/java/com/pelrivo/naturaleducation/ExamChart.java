/*
 * Shows a bar chart of the logged-in student's exam percentages between two dates, inside a
 * fragment. The chosen range exists only as the text of two buttons. onCreateView fills them with
 * the first of the current month and today, each date picker rewrites one of them, and every
 * change goes through checkConnection, which starts a new LoadStudentExamChart. That task reads
 * the base URL and student ID from the CCSPreferences store and posts the range, converted back
 * from the button text, to the exam-results endpoint. Back on the main thread it turns the JSON
 * into at most ten bars. The task reads the fragment's buttons and draws into its inflated view,
 * so it depends on that layout.
 */
package com.pelrivo.naturaleducation;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamChart extends Fragment {
    /**
     * Root of the inflated layout. onPostExecute looks up the chart in it, and onCreateView sets
     * it before the first load starts.
     */
    View view;
    private DateSet dateSet = new DateSet();
    private Button startDateButton,endDateButton;
    /**
     * Day used for the default start date, so the range opens at the first of the current month.
     */
    private int firstDayOfMonth = 1;
    /**
     * Today's day, zero-based month and year, read once in onCreateView. Both pickers open on
     * these values, and picking a date does not update them.
     */
    private int date,month,year;
    private Calendar calendar;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        view=inflater.inflate(R.layout.exam_chart,container,false);
        startDateButton=(Button)view.findViewById(R.id.exam_chart_startDate);
        endDateButton=(Button)view.findViewById(R.id.exam_chart_endDate);

        // Calendar.MONTH is zero-based, so March reads as 2. The label strings below add 1 to
        // build a month/day/year string.
        calendar = Calendar.getInstance();
        date = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);

        // Default range: start is the first of this month and end is today. With month 2 and today
        // the 17th, the strings are "3/1/<year>" and "3/17/<year>", each passed through
        // DateToFormatMDYtoDMY before it is shown.
        startDateButton.setText(dateSet.DateToFormatMDYtoDMY((month+1)+"/"+firstDayOfMonth+"/"+year,0));
        endDateButton.setText(dateSet.DateToFormatMDYtoDMY((month+1)+"/"+date+"/"+year,0));

        // DatePicker also reports a zero-based month, hence the +1. The new label replaces the
        // start of the range, and checkConnection reloads the chart at once.
        final DatePickerDialog.OnDateSetListener startExamChartDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String setStartDate=(monthOfYear+1)+"/"+dayOfMonth+"/"+year;
                startDateButton.setText(dateSet.DateToFormatMDYtoDMY(setStartDate,0));
                checkConnection();
            }
        };
        // Same as the start listener, but it rewrites the end of the range and triggers its own
        // reload.
        final DatePickerDialog.OnDateSetListener endExamChartDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String setEndDate=(monthOfYear+1)+"/"+dayOfMonth+"/"+year;
                endDateButton.setText(dateSet.DateToFormatMDYtoDMY(setEndDate,0));
                checkConnection();
            }
        };
        // Each picker opens on today's date, not on the date currently shown on its button.
        startDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getActivity(),startExamChartDate,year,month,date).show();
            }
        });
        endDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getActivity(),endExamChartDate,year,month,date).show();
            }
        });
        // The first load uses the default range as soon as the view exists.
        checkConnection();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item already in the options menu, so this fragment shows none.
        menu.clear();
    }

    /**
     * Only a null NetworkInfo counts as offline. Anything else starts a fresh load task, one per
     * call.
     */
    void checkConnection()
    {

        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null)
        {
            new LoadStudentExamChart().execute();
        }
        else {
            AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
            builder.setTitle("No Internet Connection");
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage("Sorry, No Internet Connectivity detected. Please reconnect and try again.");
            // Retry runs the same check again, so the dialog reappears for as long as no active
            // network is found.
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkConnection();
                }
            });
            builder.show();
        }
    }
    /**
     * Runs one chart load. onPreExecute shows a modal progress dialog, doInBackground fetches the
     * JSON text, and onPostExecute parses it and draws the chart.
     */
    public class LoadStudentExamChart extends AsyncTask<String,String,String>
    {
        ProgressDialog progressDialog;
        /**
         * Exam names and percentages in the same order, so entry i of each list belongs to the
         * same exam.
         */
        ArrayList<String> examName;
        ArrayList<Integer> marks,index;
        /**
         * Taken from the fragment when the task is constructed. doInBackground uses it to open the
         * preferences.
         */
        Context context = getActivity();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new ProgressDialog(getActivity());
            progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.progressdialog));
            progressDialog.setMessage("Loading...");
            // An outside touch does not close the dialog; onPostExecute dismisses it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // This text survives when the URL cannot be built or the request throws an
            // IOException. onPostExecute checks for exactly this text.
            String jsonResult="Default";
            StringBuilder stringBuilder=new StringBuilder();
            HttpURLConnection httpURLConnection;
            BufferedReader bufferedReader;

            try {
                SharedPreferences sharedPreferences=context.getSharedPreferences("CCSPreferences",Context.MODE_PRIVATE);
                // The endpoint path is appended directly to the stored base, so that base has to
                // end with a path separator.
                String baseUrl=sharedPreferences.getString("baseUrl",null);
                URL link = new URL(baseUrl+"studentapi/examresults");
                httpURLConnection = (HttpURLConnection) link.openConnection();

                // Form-style body. Both dates are read from the button labels and passed through
                // DateToFormatDMYtoMDY, the counterpart of the conversion that filled the labels.
                String urlParameters="studentId="+sharedPreferences.getString("studentID",null)
                        +"&startDate="+dateSet.DateToFormatDMYtoMDY(startDateButton.getText().toString(),0)
                        +"&endDate="+dateSet.DateToFormatDMYtoMDY(endDateButton.getText().toString(),0);

                httpURLConnection.setRequestMethod("POST");

                httpURLConnection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");

                httpURLConnection.setDoOutput(true);

                // writeBytes keeps only the low byte of each char, so the body goes out as one
                // byte per character.
                DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                // The body is read only on HTTP 200. Any other code is logged and leaves the
                // builder with no text, so JSON parsing fails later.
                int responseCode=httpURLConnection.getResponseCode();
                bufferedReader =new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                if (responseCode==HttpURLConnection.HTTP_OK)
                {
                    String line;
                    while ((line = bufferedReader.readLine()) != null)
                    {
                        // Lines are joined without separators, which JSON parsing does not need.
                        stringBuilder.append(line);
                    }
                }
                else {
                    Log.d("ExamChart StatusCode", String.valueOf(httpURLConnection.getResponseCode()));
                }
                jsonResult= stringBuilder.toString();
                bufferedReader.close();
                httpURLConnection.disconnect();



            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            return jsonResult;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("ExamChart Result ",s);
            // A student who left the screen while it loaded has no use for the chart.
            if (getActivity() == null) {
                return;
            }
            // Only the failure text from doInBackground lands here. A body that is empty or not
            // JSON takes the else branch and fails at parsing.
            if (s.equals("Default"))
            {
                progressDialog.dismiss();
                Toast.makeText(getActivity(),"Sorry, something went wrong",Toast.LENGTH_SHORT).show();
            }
            else {
                progressDialog.dismiss();
                examName=new ArrayList<>();
                marks=new ArrayList<>();
                index=new ArrayList<>();

                try {
                    // The response must be an object holding an examResult array. Otherwise a
                    // JSONException is thrown.
                    JSONObject jsonObject=new JSONObject(s);
                    JSONArray jsonArray=jsonObject.getJSONArray("examResult");
                    int  keptCount=0;

                    for (int i=0;i<jsonArray.length();i++)
                    {
                        JSONObject eachObject=jsonArray.getJSONObject(i);

                        // Only examType 1 and 2 are plotted. keptCount counts only kept entries, so the
                        // three lists stay aligned.
                        if (eachObject.getInt("examType")==1 || eachObject.getInt("examType")==2)
                        {
                            // Integer percentage, truncated: 37 of 40 gives 3700/40 = 92. A
                            // totalMarks of 0 gives 0, as a missed exam does.
                            int resultPercentage=eachObject.getInt("totalMarks")==0 ? 0 : ((eachObject.getInt("obtainMarks")*100)/eachObject.getInt("totalMarks"));
                            // keptCount always equals the list size, so add(keptCount, ...) appends.
                            marks.add(keptCount,resultPercentage);
                            examName.add(keptCount,eachObject.getString("examName"));
                            index.add(keptCount,keptCount+1);
                            keptCount++;
                        }
                    }

                } catch (JSONException e) {
                    // Reached for a body that is not the expected JSON, including the empty body
                    // of a non-200 reply. The raw text goes to AccessDenied's check. Exams
                    // appended before the failure stay in the lists and are still charted below.
                    e.printStackTrace();
                    if (s.equals("Default"))
                    {
                        Toast.makeText(getActivity(),"Sorry, something went wrong",Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        new AccessDenied(getActivity(),s).check();
                    }

                }
                // If no exam was kept, because the array was empty or held only other exam types,
                // a toast appears and the chart keeps whatever it showed before.
                if (examName.size()==0)
                {
                    Toast.makeText(getActivity(),"No Exams Available Between Two Dates",Toast.LENGTH_SHORT).show();
                }
                else {
                    // BarData pairs the x labels with the entries by position. Both lists
                    // therefore come from the same first ten exams.
                    BarChart barChart = (BarChart) view.findViewById(R.id.exam_chart_BarChart);
                    BarData barData=new BarData(getXAxisValues(),getDataSet());
                    barChart.setData(barData);
                    barChart.setDescription("");
                    // Animates both axes over 2000 ms each.
                    barChart.animateXY(2000,2000);
                    barChart.invalidate();
                    barChart.getLegend().setTextSize(10);
                }

            }
        }
        /**
         * Builds one green data set of at most ten bars, with bar i at x index i holding that
         * exam's percentage. With 14 kept exams, only the first 10 appear.
         */
        private List<BarDataSet> getDataSet() {
            List<BarDataSet> dataSets = null;
            ArrayList<BarEntry> valueSet = new ArrayList<>();
            // examName and marks are appended together in the loop.
            if (examName.size()<10)
            {
                BarEntry barEntry;
                for (int i = 0; i < marks.size(); i++)
                {
                    barEntry = new BarEntry(marks.get(i),i);
                    valueSet.add(barEntry);
                }
            }
            else {
                BarEntry barEntry;
                for (int i = 0; i < 10; i++)
                {
                    barEntry = new BarEntry(marks.get(i),i);
                    valueSet.add(barEntry);
                }
            }

            BarDataSet barDataSet=new BarDataSet(valueSet,"Marks");
            barDataSet.setColor(Color.rgb(0, 155, 0));
            dataSets = new ArrayList<>();
            dataSets.add(barDataSet);
            return dataSets;
        }
        /**
         * Labels for the same first ten exams, in the same order as the bars. With fewer exams,
         * there is one label per exam.
         */
        private List<String> getXAxisValues() {
            ArrayList<String> xaxis=new ArrayList<>();
            if (marks.size()<10)
            {
                for (int i = 0; i < marks.size(); i++) {
                    xaxis.add(i, examName.get(i));
                }
            }
            else{
                for (int i = 0; i < 10; i++) {
                    xaxis.add(i, examName.get(i));
                }
            }

            return xaxis;
        }
    }
}
