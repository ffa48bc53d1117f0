/*
 * Shows one exam's marks for every student as a bar chart in its own activity, with the logged-in
 * student's bar in green and all others in blue. onCreate reads the exam ID and name from the
 * launching intent's extras and titles the toolbar with the name. It then calls checkConnection,
 * which starts a LoadExamChartDetails task when an active network is present. The task posts the
 * exam ID to the exam report endpoint. On the main thread it parses each result into a name, a raw
 * mark and a color at the same index, then hands them to the chart.
 */
package com.pelrivo.naturaleducation;

import android.app.AlertDialog;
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamChartForAllStudent extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Both come from the intent extras ExamId and ExamName, defaulting to empty. ExamID is the
     * only request parameter.
     */
    private String ExamName,ExamID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_chart_report_for_all_student);
        toolbar=(Toolbar)findViewById(R.id.exam_chart_report_for_all_student_toolbar);
        setSupportActionBar(toolbar);
        Bundle bundle=getIntent().getExtras();
        ExamID=bundle.getString("ExamId","");
        ExamName=bundle.getString("ExamName","");
        getSupportActionBar().setTitle(ExamName);
        // Shows the up arrow, which onOptionsItemSelected maps to a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        checkConnection();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clears all items before the default handling, so the toolbar shows no menu entries.
        menu.clear();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) arrow acts like the back button. The call still falls through to the
        // superclass, and its result is returned.
        if (item.getItemId()==android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only a null NetworkInfo counts as offline. In that case a dialog offers Retry, which runs
     * this check again until a network is found.
     */
    void checkConnection()
    {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null)
        {
            new LoadExamChartDetails().execute();
        }
        else {
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setTitle("No Internet Connection");
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage("Sorry, No Internet Connectivity detected. Please reconnect and try again.");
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
     * One load of the class results: a modal progress dialog, the POST in the background, then
     * parsing and drawing on the main thread.
     */
    public class LoadExamChartDetails extends AsyncTask<String,String,String>
    {
        ProgressDialog progressDialog;
        /**
         * Student names and raw marks, filled in the same loop so that index i of each list
         * describes the same result.
         */
        ArrayList<String> studentName;
        ArrayList<Integer> marks,index;
        /**
         * One color per result, indexed like the entries. Sized to the results of each response.
         */
        int colorArray[];
        int temp=0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new ProgressDialog(ExamChartForAllStudent.this);
            progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(ExamChartForAllStudent.this,R.drawable.progressdialog));
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // This text is kept when the URL is malformed or the request throws an IOException.
            // onPostExecute tests for this exact text.
            String jsonResult="Default";
            StringBuilder stringBuilder=new StringBuilder();
            HttpURLConnection httpURLConnection;
            BufferedReader bufferedReader;
            try {
                SharedPreferences sharedPreferences=getSharedPreferences("CCSPreferences",Context.MODE_PRIVATE);
                String baseUrl=sharedPreferences.getString("baseUrl",null);
                URL link = new URL(baseUrl+"studentapi/studentexamreport");
                httpURLConnection = (HttpURLConnection) link.openConnection();
                // The exam ID is the whole body. With no ExamId extra, the key is sent with no
                // value.
                String urlParameters="examId="+ExamID;
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
                httpURLConnection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();
                // Only a 200 reply is read. Other codes are logged and return no text, which then
                // fails JSON parsing and goes to the catch block.
                int responseCode=httpURLConnection.getResponseCode();
                bufferedReader =new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                if (responseCode==HttpURLConnection.HTTP_OK)
                {
                    String line;
                    while ((line = bufferedReader.readLine()) != null)
                    {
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
            if (s.equals("Default"))
            {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),"Sorry, something went wrong",Toast.LENGTH_SHORT).show();

            }
            else {
                progressDialog.dismiss();
                SharedPreferences sharedPreferences=getSharedPreferences("CCSPreferences",Context.MODE_PRIVATE);
                // The stored student ID is parsed as an int below and compared with each result's
                // studentId to choose the highlight.
                String studentID = sharedPreferences.getString("studentID",null);
                BarChart barChart = (BarChart)findViewById(R.id.exam_chart_report_for_all_student_BarChart);
                studentName=new ArrayList<>();
                marks=new ArrayList<>();
                index=new ArrayList<>();
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    JSONArray jsonArray=jsonObject.getJSONArray("examResult");
                    // Recreated for each response, so its length matches the number of results and
                    // therefore the number of bars.
                    colorArray=new int[jsonArray.length()];



                    for (int i=0;i<jsonArray.length();i++)
                    {

                        JSONObject eachObject=jsonArray.getJSONObject(i);
                        // Each result keeps its position i. Marks are the raw obtainMarks, not a
                        // percentage.
                        studentName.add(i,eachObject.getString("studentName"));
                        marks.add(i,eachObject.getInt("obtainMarks"));


                        // Green marks the logged-in student's own result and blue every other one.
                        // With stored ID 7 and results for students 3, 7 and 9, the colors are
                        // blue, green, blue.
                        if (Integer.parseInt(studentID)==eachObject.getInt("studentId"))
                        {
                            colorArray[i]=Color.GREEN;
                        }
                        else {
                            colorArray[i]=Color.BLUE;
                        }




                        index.add(i,i+1);

                    }
                    // An empty examResult array gives a toast, and no data is set on the chart.
                    if (studentName.size()==0)
                    {
                        Toast.makeText(ExamChartForAllStudent.this,"No Exams Available Between Two Dates",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        BarData barData=new BarData(getXAxisValuess(),getDataSet());
                        barChart.setData(barData);
                        barChart.setDescription("");
                        barChart.animateXY(2000,2000);
                        barChart.invalidate();
                        barChart.getLegend().setTextSize(10);
                        // The legend is hidden, since its single label, Marks, would not explain
                        // the two colors.
                        barChart.getLegend().setEnabled(false);
                    }

                } catch (JSONException e) {
                    // Any JSON failure, including the empty body of a non-200 reply, passes the
                    // raw response text to AccessDenied's check.
                    e.printStackTrace();
                    if (s.equals("Default"))
                    {
                        Toast.makeText(ExamChartForAllStudent.this,"Sorry, something went wrong",Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        new AccessDenied(ExamChartForAllStudent.this,s).check();
                    }

                }


            }


        }

        /**
         * One label per result, the student's name, at the same index as its bar. Every result is
         * included, with no cap.
         */
        private ArrayList<String> getXAxisValuess()

        {

            ArrayList<String> xAxis=new ArrayList<>();



            for (int i = 0; i < marks.size(); i++) {
                xAxis.add(i,studentName.get(i));
            }
            return xAxis;


        }
        /**
         * One data set with bar i at x index i holding result i's raw mark. The per-bar colors
         * come from colorArray.
         */
        private ArrayList<BarDataSet> getDataSet() {

            ArrayList<BarEntry> valueSet = new ArrayList<>();

            for (int i = 0; i < marks.size(); i++) {
                    BarEntry barEntry = new BarEntry(marks.get(i), i);
                    valueSet.add(barEntry);



            }

            BarDataSet barDataSet = new BarDataSet(valueSet, "Marks");
            Log.d("BarDataSet ",String.valueOf(barDataSet));
            // The array has one slot per entry, and entry i takes colorArray[i].
            barDataSet.setColors(colorArray);
            ArrayList<BarDataSet> dataSets = new ArrayList<>();
            dataSets.add(barDataSet);
            return dataSets;
        }
    }
}
