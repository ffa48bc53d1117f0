/*
 * Shows the list of faculty members in a full-screen activity whose toolbar has a back arrow. On
 * creation it checks for a network and either starts a background GET of the faculty profiles or
 * shows a dialog whose Retry button repeats the check. The task reads the server base URL from the
 * "CCSPreferences" store and returns the response text, or the sentinel "Default" when the request
 * throws. Back on the UI thread it parses the JSON into FacultyDetailsModel rows, which a
 * FacultyDetailsAdapter binds to the ListView, and text that fails to parse goes to AccessDenied.
 */
package com.pelrivo.naturaleducation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacultyDetails extends AppCompatActivity{

    /**
     * Created only after a successful parse with at least one row, and stays null when the list is
     * empty or loading fails.
     */
    private FacultyDetailsAdapter facultyDetailsAdapter;
    private ArrayList<FacultyDetailsModel> facultyDetailsModelArrayList;
    protected ListView facultyList;
    private Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faculty_details);
        toolbar = (Toolbar) findViewById(R.id.faculty_details_toolbar);
        facultyList = (ListView) findViewById(R.id.faculty_details_lists);

        // Installs the layout's toolbar as the action bar so the next calls configure it; the up
        // arrow enabled here is handled in onOptionsItemSelected.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Faculties");
        // Runs last, after facultyList is found, because the task's result handler writes to it.
        checkConnection();
    }

    /**
     * Any non-null active network counts as enough to try. Without one, an alert offers Retry, and
     * each tap calls this method again, so the dialog can reappear until a network exists.
     */
    void checkConnection(){
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null){
            // A new task each time, since an AsyncTask instance can run only once.
            new GetFacultyLists().execute();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow acts like the back button, and the event still reaches super
            // afterwards.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * onPreExecute shows a modal spinner on the UI thread, doInBackground does the HTTP call off
     * it, and onPostExecute dismisses the spinner and fills the list.
     */
    public class GetFacultyLists extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FacultyDetails.this);
            progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(FacultyDetails.this,R.drawable.progressdialog));
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        }

        /**
         * Returns "Default" whenever the URL cannot be built or a network step throws, because
         * result is only overwritten after the body has been read. A missing baseUrl makes the URL
         * text start with "null", which has no protocol, so it fails as malformed and ends in
         * "Default".
         */
        @SuppressLint("LongLogTag")
        @Override
        protected String doInBackground(String... params) {
            String result = "Default";
            HttpURLConnection connection = null;
            BufferedReader reader ;
            StringBuilder builder = new StringBuilder();
            int statusCode;
            try {
                SharedPreferences preferences = getSharedPreferences("CCSPreferences", Context.MODE_PRIVATE);
                String baseUrl = preferences.getString("baseUrl",null);
                String targetUrl = baseUrl + "studentapi/facultyprofile";
                URL url = new URL(targetUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
                connection.setDoOutput(false);
                connection.connect();
                statusCode = connection.getResponseCode();
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                // Error statuses of 400 and up usually make getInputStream above throw, giving
                // "Default". Other non-200 statuses reach the else, leave the builder empty, and
                // that text then fails JSON parsing in onPostExecute.
                if(statusCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                } else {
                    Log.d("FacultyDetailsStatusCode",String.valueOf(connection.getResponseCode()));
                }
                result = builder.toString();
                reader.close();
                connection.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * The body must be an object with a boolean "status" and, when that is true, a
         * "facultyprofile" array of objects with name, gender, image, imagepath and description
         * strings.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("FacultyDetailsResult",result);
            if (result.equals("Default")){
                progressDialog.dismiss();
                Toast.makeText(FacultyDetails.this,"Sorry, something went wrong",Toast.LENGTH_SHORT).show();
            }
            else {
                progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("status")){
                        // A null or missing "facultyprofile" leaves jsonArray null and shows the
                        // empty view. An empty array does the same, so only a non-empty array
                        // builds an adapter.
                        JSONArray jsonArray = object.isNull("facultyprofile") ? null : object.getJSONArray("facultyprofile");
                        if(object.isNull("facultyprofile")){
                            facultyList.setEmptyView(findViewById(R.id.faculty_details_emptyView));
                        }else {
                            facultyDetailsModelArrayList = new ArrayList<FacultyDetailsModel>();
                            if (jsonArray.length()==0){
                                facultyList.setEmptyView(findViewById(R.id.faculty_details_emptyView));
                            }
                            else {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // A row lacking any of the five keys throws JSONException,
                                    // which abandons the whole list and goes to the catch below.
                                    JSONObject data = jsonArray.getJSONObject(i);
                                    FacultyDetailsModel facultyDetailsModel = new FacultyDetailsModel();
                                    facultyDetailsModel.facultyName = data.getString("name");
                                    facultyDetailsModel.facultyGender = data.getString("gender");
                                    facultyDetailsModel.facultyImageName = data.getString("image");
                                    facultyDetailsModel.facultyImagePath = data.getString("imagepath");
                                    facultyDetailsModel.facultyDescription = data.getString("description");
                                    facultyDetailsModelArrayList.add(facultyDetailsModel);
                                }
                                // The adapter keeps this list itself, so later changes to it would
                                // show in the ListView.
                                facultyDetailsAdapter = new FacultyDetailsAdapter(FacultyDetails.this,facultyDetailsModelArrayList);
                                facultyList.setAdapter(facultyDetailsAdapter);
                            }
                        }
                    }else {
                        Toast.makeText(FacultyDetails.this,"Sorry, something went wrong",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (result.equals("Default")){
                        Toast.makeText(FacultyDetails.this,"Sorry, something went wrong",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // Text that is not JSON, or JSON of the wrong shape, is handed whole to
                        // AccessDenied together with this activity.
                        AccessDenied accessDenied = new AccessDenied(FacultyDetails.this,result);
                        accessDenied.check();
                    }
                }
            }
        }
    }
}
