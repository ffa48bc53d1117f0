/*
 * Shows class overview content fetched from the server as HTML inside a WebView. Each time the
 * activity resumes, checkConnection either starts a GetClassesDetails task or, with no active
 * network, shows a dialog whose Retry button repeats the check. The task reads the base URL from
 * shared preferences and issues a GET in the background. It hands the body to onPostExecute, which
 * parses it as JSON and then loads the classesoverview HTML, shows a toast, or passes the raw text
 * to AccessDenied. The string "Default" is the sentinel that marks a failed request between the
 * two halves of the task.
 */
package com.pelrivo.naturaleducation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassesDetails extends AppCompatActivity
{
    protected WebView detailClassView;

    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.classes_details_activity);

        toolbar = (Toolbar)findViewById(R.id.classes_details_activity_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Classes Details");

        detailClassView = (WebView)findViewById(R.id.classes_details_activity_details);

        WebSettings webSettings;
        webSettings = detailClassView.getSettings();
        // Wide viewport with overview mode lays the HTML out at its own width and then zooms out
        // to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultFontSize(40);


        detailClassView.setVerticalScrollBarEnabled(true);
        detailClassView.setHorizontalScrollBarEnabled(true);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Running the check here rather than in onCreate means the content is fetched again every
        // time the activity returns to the foreground, including after the user leaves to
        // reconnect.
        checkConnection();
    }

    void checkConnection()
    {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // Only a null NetworkInfo counts as offline; any non-null active network starts the
        // download.
        if(networkInfo != null)
        {
            new GetClassesDetails().execute();
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(ClassesDetails.this);
            builder.setTitle("No Internet Connection");
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage("Sorry, No Internet Connectivity detected. Please reconnect and try again.");

            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    // Retry runs the check again, so while still offline each press shows a fresh
                    // dialog.
                    checkConnection();
                }
            });

            builder.show();
        }

    }

    public class GetClassesDetails extends AsyncTask<String,String,String>
    {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();


            // The dialog cannot be dismissed by touching outside it; onPostExecute dismisses it in
            // both of its outcome branches.
            progressDialog = new ProgressDialog(ClassesDetails.this);
            progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(ClassesDetails.this,R.drawable.progressdialog));
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... strings)
        {
            // Stays "Default" only if an exception is thrown before the body is assigned;
            // onPostExecute treats that value as a failed request.
            String result = "Default";
            String inputLine;
            try
            {
                SharedPreferences sharedPreferences = getSharedPreferences("CCSPreferences",MODE_PRIVATE);
                String baseURL = sharedPreferences.getString("baseUrl",null);

                // The path is appended with no separator, so the stored base URL must end with a
                // slash.
                URL url = new URL(baseURL+"studentapi/classesoverview");

                HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
                httpURLConnection.setDoOutput(false);

                httpURLConnection.connect();

                int status = httpURLConnection.getResponseCode();

                // For status codes of 400 and above getInputStream throws IOException, so those
                // responses go straight to the catch blocks and leave result as "Default".
                InputStream inputStream = httpURLConnection.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuilder stringBuilder = new StringBuilder();

                // Only statuses below 400 get here; any non-200 one leaves the builder empty, so
                // result becomes an empty string, which later fails JSON parsing and goes to
                // AccessDenied.
                if(status == HttpURLConnection.HTTP_OK)
                {
                    while ((inputLine = reader.readLine()) != null)
                    {
                        stringBuilder.append(inputLine);
                    }
                }

                else
                {
                    Log.d("ClassesOverViewStatusCode",String.valueOf(httpURLConnection.getResponseCode()));
                }

                result = stringBuilder.toString();
                reader.close();

            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            Log.d("ClassesDetailsResult",result);

            // The sentinel and valid JSON with status false both show the same toast; valid JSON
            // with status true loads the classesoverview field into the WebView.
            if(result.equals("Default"))
            {
                progressDialog.dismiss();
                Toast.makeText(ClassesDetails.this,"Sorry, something went wrong",Toast.LENGTH_SHORT).show();
            }
            else
            {
                progressDialog.dismiss();
                try
                {
                    JSONObject jsonObject = new JSONObject(result);

                    if(!jsonObject.getBoolean("status"))
                    {
                        Toast.makeText(ClassesDetails.this,"Sorry, something went wrong",Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        detailClassView.loadDataWithBaseURL("",jsonObject.getString("classesoverview"), "text/html", "UTF-8", "");
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    if(result.equals("Default"))
                        Toast.makeText(ClassesDetails.this,"Sorry, something went wrong",Toast.LENGTH_SHORT).show();
                    else
                    {
                        // Any body that is not valid JSON, including the empty string from a
                        // non-200 status, is handed unchanged to AccessDenied, and its check call
                        // handles it from there.
                        AccessDenied accessDenied = new AccessDenied(ClassesDetails.this,result);
                        accessDenied.check();
                    }
                }
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's up arrow, enabled by setDisplayHomeAsUpEnabled in onCreate, acts as the
        // back button; super still runs afterwards.
        if(item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
