/*
 * Shows one faculty member's name and photo and lets a logged-in student send that faculty member
 * a star rating and a comment. The faculty data comes from the string-array intent extra built by
 * FacultyRatingsAdapter, and the student id and server base URL come from the "CCSPreferences"
 * shared preferences. Every onResume checks connectivity before filling the screen through init,
 * or offers a retry dialog. The toolbar save item starts GiveFacultyRating, which POSTs the values
 * in the background and closes the screen when the server reports success.
 */
package com.pelrivo.naturaleducation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.pelrivo.naturaleducation.utils.CircleViewImage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class FacultyRatingsActivity extends AppCompatActivity {
    private String facultyId;
    private String studentId;
    /**
     * Replaced in init by the intent extra, whose layout is [id, name, gender, email, mobile,
     * image URL] as built in FacultyRatingsAdapter.getView; only indices 0, 1, 2 and 5 are read
     * here.
     */
    private String[] facultyDetails = new String[6];
    private SharedPreferences preferences;
    private CircleViewImage facultyImage;
    private TextView facultyName, facultyRate, facultyEmail, facultyMobile;
    private EditText giveComment;
    private RatingBar giveRate;
    private Toolbar toolbar;
    private String facultyGender,imagePath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faculty_rating_activity);

        // The same preferences file holds "studentID", read in init, and "baseUrl", read by
        // GiveFacultyRating, so both keys must be stored there before this screen opens.
        preferences =getSharedPreferences("CCSPreferences", MODE_PRIVATE);
        toolbar= findViewById(R.id.faculty_rating_activity_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just been given the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("GIVE RATE & COMMENT");


        facultyName=findViewById(R.id.faculty_rating_activity_facultyName);
        facultyRate =findViewById(R.id.faculty_rating_activity_rate);
        giveComment=findViewById(R.id.faculty_rating_activity_facultyComment);
        giveRate=findViewById(R.id.faculty_rating_activity_giveRate);
        facultyImage =findViewById(R.id.faculty_rating_activity_facultyImage);


    }

    @Override
    protected void onResume() {
        super.onResume();
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // A null active network means no connection at all. The check runs on every resume, so
        // returning from the background repeats it.
        if (networkInfo != null)
        {
            init();
        }
        else
        {
            AlertDialog.Builder alertDialog=new AlertDialog.Builder(FacultyRatingsActivity.this);
            alertDialog.setTitle("No Internet Connection");
            alertDialog.setIcon(R.mipmap.ic_launcher);
            alertDialog.setMessage("Sorry, No Internet Connectivity detected. Please reconnect and try again.");
            alertDialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                   // Retry calls init directly and does not check connectivity again; the check
                   // only reruns on the next onResume.
                   init();
                }
            });
            alertDialog.show();
        }
    }

    private void init() {
        // Runs on every resume, so a comment typed before leaving the screen is cleared, while the
        // rating bar keeps its value.
        giveComment.setText("");
        studentId =preferences.getString("studentID",null);
        // Requires the "facultyDetails" extra from the starting intent. Indices 0, 1, 2 and 5 must
        // be present for the lines below.
        facultyDetails=getIntent().getStringArrayExtra("facultyDetails");
        facultyId=facultyDetails[0];
        facultyName.setText(facultyDetails[1]);
        facultyGender=facultyDetails[2];
        // file name part of the image URL
        imagePath = facultyDetails[5];
        // Takes the text after the last '/'. For example, ".../images/faculty_default.png" becomes
        // "faculty_default.png". With no '/', lastIndexOf gives -1, so the whole string is kept.
        imagePath = imagePath.substring(imagePath.lastIndexOf('/') + 1);
        if (imagePath.equals("faculty_default.png")) {
            // Only the exact value "m" selects the male icon. Any other gender value, including
            // "M", gets the female icon.
            if (facultyGender.equals("m")) {
                Picasso.with(FacultyRatingsActivity.this).load(R.mipmap.ic_male)
                        .error(R.mipmap.ic_male)
                        .into(facultyImage);
            } else {
                Picasso.with(FacultyRatingsActivity.this)
                        .load(R.mipmap.ic_female)
                        .error(R.mipmap.ic_female)
                        .into(facultyImage);
            }
        } else {
            // Loads the full URL, not the trimmed file name. The male icon is used both as the
            // placeholder and as the error image.
            Picasso.with(FacultyRatingsActivity.this)
                    .load(facultyDetails[5])
                    .placeholder(R.mipmap.ic_male)
                    .error(R.mipmap.ic_male)
                    .into(facultyImage);
        }

        giveRate.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Mirrors the bar into the text view on every change. A rating of 3.5 stars shows
                // "3.5".
                facultyRate.setText(String.valueOf(ratingBar.getRating()));
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated menu creation from adding the same items twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.save_edit_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow behaves exactly like the system back key and finishes this
                // screen.
                onBackPressed();
                break;

            case R.id.edit_student_menu:
                // The request is skipped only when both inputs are empty. For example, 0 stars
                // with the comment "good" is still sent, and so is 4 stars with no comment.
                if (giveRate.getRating()==0&&giveComment.getText().toString().equals(""))
                {

                    Toast.makeText(this, "Please, Give Rate or Comment.", Toast.LENGTH_SHORT).show();
                }
                else {
                    // The rating and comment are read here, on the UI thread, and passed in, so
                    // the background work never reads the views.
                    GiveFacultyRating giveFacultyRating =new GiveFacultyRating(studentId,facultyId,giveRate.getRating(),giveComment.getText().toString());
                    giveFacultyRating.execute();

                }
                break;
        }


        // Runs after either case, so the item is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a progress dialog, sends the rating as a form POST off the UI thread, then reports the
     * result and finishes the activity on success.
     */
    public class GiveFacultyRating extends AsyncTask<String, String, String> {
        private String studentID,facultyID,facultyComments;
        private float facultyRating;
        private ProgressDialog progressDialog;


        public GiveFacultyRating(String studentID, String facultyID, float facultyRating, String facultyComments) {
            this.studentID = studentID;
            this.facultyID = facultyID;
            this.facultyRating = facultyRating;
            this.facultyComments = facultyComments;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FacultyRatingsActivity.this);
            Drawable drawable = ContextCompat.getDrawable(FacultyRatingsActivity.this, R.drawable.progressdialog);
            progressDialog.setIndeterminateDrawable(drawable);
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // "Default" is the sentinel for no response. It is returned unchanged whenever an
            // exception is thrown before the body is read.
            String response = "Default";
            HttpURLConnection conn = null;
            StringBuilder sb = new StringBuilder();
            try {
                String url=preferences.getString("baseUrl",null);
                // If "baseUrl" is missing, the concatenation gives
                // "nullstudentapi/adds/faculties/ratings". That has no protocol, so new URL throws
                // MalformedURLException and the result stays "Default".
                URL connectURL = new URL( url+"studentapi/adds/faculties/ratings");
                conn = (HttpURLConnection) connectURL.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Content-Language", "en-US");
                conn.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
                conn.setDoOutput(true);

                // Uri.Builder percent-encodes each value, giving a body such as
                // studentId=7&facultyId=3&comments=very%20good&rating=4.0. The float is turned
                // into text, so 4 stars is sent as "4.0".
                Uri formUri = new Uri.Builder()
                        .appendQueryParameter("studentId", studentID)
                        .appendQueryParameter("facultyId", facultyID)
                        .appendQueryParameter("comments", facultyComments)
                        .appendQueryParameter("rating", String.valueOf(facultyRating)).build();

                String query = formUri.getEncodedQuery();

                // The body has to be written before the response code is requested.
                // getOutputStream already opens the connection, so the later connect() call has no
                // further effect.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                conn.connect();
                int HttpResult = conn.getResponseCode();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                if (HttpResult == HttpURLConnection.HTTP_OK) {
                    String line;
                    // readLine drops the line breaks, so a multi-line JSON body is joined into one
                    // line. That is still valid JSON.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                } else {
                    Log.d("EditProfile StatusCode",
                            String.valueOf(conn.getResponseCode()));
                }
                // If the status is not 200 but the stream still opens, nothing is appended and the
                // result is "", not "Default". The JSON parse below then fails.
                response = sb.toString();
                br.close();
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
            super.onPostExecute( response );
            // Both branches dismiss the progress dialog, so it never stays open after the task
            // finishes.
            if (!response.equals("Default")) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString turns a boolean true into "true", so this accepts the status
                    // either as a JSON boolean or as the string "true".
                    if (jsonObject.getString("status").equals("true")) {
                        Toast.makeText(FacultyRatingsActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        // On success the server's message is shown and the activity is finished,
                        // which takes the user back to the faculty list.
                        onBackPressed();
                    }
                    else
                    {
                        Toast.makeText(FacultyRatingsActivity.this, "Sorry, something went wrong.", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    if (response.equals("Default"))
                    {
                        Toast.makeText( getApplicationContext(),"Sorry, something went wrong",Toast.LENGTH_SHORT ).show();
                    }
                    else
                    {
                        // Any reply that is not JSON, or that lacks "status" or "message", is
                        // passed as raw text to AccessDenied.check.
                        AccessDenied accessDenied= new AccessDenied( FacultyRatingsActivity.this,response );
                        accessDenied.check();
                    }
                }
            }
            else {
                progressDialog.dismiss();
                Toast.makeText( getApplicationContext(),"Sorry, something went wrong",Toast.LENGTH_SHORT ).show();
            }
        }
    }


}
