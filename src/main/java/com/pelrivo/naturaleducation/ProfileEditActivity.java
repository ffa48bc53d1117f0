/*
 * Lets the student change first, middle and last name and address. onCreate fills four fields from
 * the editStu… preferences. The save item calls checkConnection, which reads the fields and the
 * stored studentID on the UI thread and passes them to a new EditProfile, or shows a Retry dialog.
 * EditProfile sends them as an encoded form from a background thread. On the UI thread it then
 * toasts the server's message and finishes, toasts a generic error, or hands a body that does not
 * parse to AccessDenied.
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
import android.widget.Toast;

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

/**
 * Edits the signed-in student's name and address. The fields start from the editStu… values that
 * ProfileFragment stored on its last load; the save item posts them and closes the screen when the
 * server reports success, so ProfileFragment.onResume then shows the new profile.
 */
public class ProfileEditActivity extends AppCompatActivity {
    private SharedPreferences preferences;
    /**
     * Read only when saving, in checkConnection; the task receives their text as plain strings.
     */
    private EditText firstName, middleName, lastName, address;
    private Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_edit_activity);
        preferences = getSharedPreferences("CCSPreferences", MODE_PRIVATE);
        toolbar = findViewById(R.id.profile_edit_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Edit Profile");

        firstName = findViewById(R.id.profile_edit_activity_firstName);
        middleName = findViewById(R.id.profile_edit_activity_middleName);
        lastName = findViewById(R.id.profile_edit_activity_lastName);
        address = findViewById(R.id.profile_edit_activity_address);

        // The "" default gives an empty field when no value has been stored yet.
        firstName.setText(preferences.getString("editStuFirstName", ""));
        middleName.setText(preferences.getString("editStuMiddleName", ""));
        lastName.setText(preferences.getString("editStuLastName", ""));
        address.setText(preferences.getString("editStuAddress", ""));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first leaves only the save item from save_edit_profile in the toolbar.
        menu.clear();
        getMenuInflater().inflate(R.menu.save_edit_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Back does not save, so any edits in the fields are dropped.
                onBackPressed();
                break;

            case R.id.edit_student_menu:
                // Each tap of save runs a new check and, when online, starts a new EditProfile.
                checkConnection();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    void checkConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            // The values are read here, on the UI thread, and passed in.
            new EditProfile(preferences.getString("studentID", null),
                    firstName.getText().toString(), middleName.getText().toString(),
                    lastName.getText().toString(), address.getText().toString()).execute();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProfileEditActivity.this);
            alertDialog.setTitle("No Internet Connection");
            alertDialog.setIcon(R.mipmap.ic_launcher);
            alertDialog.setMessage("Sorry, No Internet Connectivity detected. Please reconnect and try again.");
            alertDialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    checkConnection();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Sends the edited profile as a form POST off the UI thread, then shows the server's message
     * and finishes the activity on success.
     */
    public class EditProfile extends AsyncTask<String, String, String> {
        /**
         * Snapshots of the fields and the id, taken on the UI thread when the task was built;
         * edits made while the request runs are not sent.
         */
        private String studentID, first, middle, last, addr;
        private ProgressDialog progressDialog;

        public EditProfile(String studentID, String first, String middle, String last, String addr) {
            this.studentID = studentID;
            this.first = first;
            this.middle = middle;
            this.last = last;
            this.addr = addr;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ProfileEditActivity.this);
            Drawable drawable = ContextCompat.getDrawable(ProfileEditActivity.this, R.drawable.progressdialog);
            progressDialog.setIndeterminateDrawable(drawable);
            progressDialog.setMessage("Loading...");
            // Touches outside do not dismiss the dialog, so the form stays covered while the
            // request runs.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String response = "Default";
            HttpURLConnection conn;
            StringBuilder sb = new StringBuilder();
            try {
                String baseUrl = preferences.getString("baseUrl", null);
                URL connectURL = new URL(baseUrl + "studentapi/edits/students/profile");
                conn = (HttpURLConnection) connectURL.openConnection();
                conn.setRequestMethod("POST");
                // Declares the body as a URL-encoded form, which is what the Uri.Builder query
                // below produces.
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Content-Language", "en-US");
                conn.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
                conn.setDoOutput(true);

                // appendQueryParameter percent-encodes each key and value, and getEncodedQuery
                // joins the pairs with &; an address of "12 Main St" goes out as
                // address=12%20Main%20St, and an & typed into a field cannot split the form.
                Uri formUri = new Uri.Builder()
                        .appendQueryParameter("studentId", studentID)
                        .appendQueryParameter("firstName", first)
                        .appendQueryParameter("middleName", middle)
                        .appendQueryParameter("lastName", last)
                        .appendQueryParameter("address", addr).build();

                String query = formUri.getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                conn.connect();
                int HttpResult = conn.getResponseCode();
                // For 4xx and 5xx codes getInputStream throws IOException and response stays
                // "Default"; other non-200 codes leave sb empty.
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                if (HttpResult == HttpURLConnection.HTTP_OK) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                } else {
                    Log.d("EditProfile StatusCode",
                            String.valueOf(conn.getResponseCode()));
                }
                // An empty body here fails JSON parsing in onPostExecute and goes to AccessDenied.
                response = sb.toString();
                br.close();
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
            progressDialog.dismiss();
            // "Default" means the request failed before any body was read.
            if (!response.equals("Default")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString turns the value into text, so both a JSON true and the string
                    // "true" count as success; a missing status throws JSONException.
                    if (jsonObject.getString("status").equals("true")) {
                        // A success reply must also carry message: without it getString throws
                        // before finish(), the reply goes to AccessDenied, and finish() is never
                        // reached.
                        Toast.makeText(ProfileEditActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        // The toast is already queued and still appears after the activity closes.
                        finish();
                    } else {
                        Toast.makeText(ProfileEditActivity.this, "Sorry, something went wrong.", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // AccessDenied finishes the activity it is given on an access-denied reply, so
                    // it gets this one.
                    new AccessDenied(ProfileEditActivity.this, response).check();
                }
            } else {
                Toast.makeText(ProfileEditActivity.this, "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
