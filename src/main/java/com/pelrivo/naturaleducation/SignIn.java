/*
 * Reads the portal address, username and password from the form and rejects any empty field. It
 * normalises the address and, if an active network exists, requests push registration before
 * posting the login. Login posts the credentials off the main thread and parses the JSON reply: a
 * studentId of 0 means wrong credentials. Any other id stores the login, saves the account in
 * DatabaseHelper as the current one and opens MainActivity. A reply that is not JSON is passed to
 * AccessDenied.
 */
package com.pelrivo.naturaleducation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs a student in with portal address, username and password, stores the login like
 * ManageAccountActivity.Login does, saves the account in DatabaseHelper and opens MainActivity.
 */
public class SignIn extends AppCompatActivity {
    private EditText baseUrlText, usernameText, passwordText;
    private Button signInButton;
    /**
     * This is the same "CCSPreferences" file that ReceivedNotesAdapter reads baseUrl from.
     */
    private SharedPreferences preferences;
    private DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in);
        preferences = getSharedPreferences("CCSPreferences", MODE_PRIVATE);
        databaseHelper = new DatabaseHelper(this);
        baseUrlText = (EditText) findViewById(R.id.sign_in_baseUrl);
        usernameText = (EditText) findViewById(R.id.sign_in_username);
        passwordText = (EditText) findViewById(R.id.sign_in_password);
        signInButton = (Button) findViewById(R.id.sign_in_button);

        // Pre-fills the portal address with the last stored baseUrl; the field stays empty when
        // none has been saved.
        String baseUrl = preferences.getString("baseUrl", null);
        if (baseUrl != null) {
            baseUrlText.setText(baseUrl);
        }

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    void signIn() {
        // The address and username are trimmed, but the password is not, so spaces inside it are
        // sent as typed.
        String httpUrl = baseUrlText.getText().toString().trim();
        String username = usernameText.getText().toString().trim();
        String password = passwordText.getText().toString();
        // Fields are checked in form order; only the first empty one gets a toast, and nothing is
        // sent.
        if (httpUrl.equals("")) {
            Toast.makeText(this, "Please enter portal address", Toast.LENGTH_SHORT).show();
        } else if (username.equals("")) {
            Toast.makeText(this, "Please enter username", Toast.LENGTH_SHORT).show();
        } else if (password.equals("")) {
            Toast.makeText(this, "Please enter password", Toast.LENGTH_SHORT).show();
        } else {
            // Everything after this point uses the address as returned by
            // HomeActivity.AddProperHttpURL, not the raw text.
            checkConnection(HomeActivity.AddProperHttpURL(httpUrl), username, password);
        }
    }

    /**
     * Any non-null active network counts as online; the portal itself is not contacted at this
     * step.
     */
    void checkConnection(final String httpUrl, final String username, final String password) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            currentLoginDetails(httpUrl, username, password);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Internet Connection");
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage("Sorry, No Internet Connectivity detected. Please reconnect and try again.");
            // Retry runs the check again with the same values and shows a fresh dialog if there is
            // still no network. Closing the dialog any other way ends the attempt.
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    checkConnection(httpUrl, username, password);
                }
            });
            builder.show();
        }
    }

    /**
     * Registers for push as ManageAccountActivity.currentLoginDetails does, into the same static
     * fields, then posts the login once the registration has reported, so it carries the id.
     */
    private void currentLoginDetails(final String httpUrl, final String username, final String password) {
        // The device id is written into ManageAccountActivity's static field before registration
        // and login run.
        ManageAccountActivity.MOBILE_IMEI_NUMBER = Settings.Secure.getString(SignIn.this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        GCMClientManager pushClientManager = new GCMClientManager(SignIn.this, ManageAccountActivity.PROJECT_NUMBER);
        pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCompleteHandler() {
            @Override
            public void onSuccess(String registrationId, boolean isNewRegistration) {
                // An empty registration id leaves regID as it already was.
                if (!registrationId.equals("")) {
                    Log.d("RegistrationID", registrationId);
                    ManageAccountActivity.regID = registrationId;
                }
                new Login(httpUrl, username, password).execute();
            }

            @Override
            public void onFailure(String ex) {
                super.onFailure(ex);
                // Login still proceeds when push registration fails.
                new Login(httpUrl, username, password).execute();
            }
        });
    }

    public class Login extends AsyncTask<String, String, String> {
        String httpUrl, username, password;
        ProgressDialog progressDialog;

        public Login(String httpUrl, String username, String password) {
            this.httpUrl = httpUrl;
            this.username = username;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SignIn.this);
            progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(SignIn.this, R.drawable.progressdialog));
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The reply comes back as raw text; "Default" is handled in onPostExecute as the
            // failure case.
            return ManageAccountActivity.postLogin(httpUrl, username, password);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // "Default" is checked before any JSON parsing, so this case shows a toast and never
            // reaches AccessDenied.
            if (s.equals("Default")) {
                Toast.makeText(SignIn.this, "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject object = new JSONObject(s);
                    String sid = object.getString("studentId");
                    if (Integer.parseInt(sid) == 0) {
                        Toast.makeText(SignIn.this, "Username and password Invalid", Toast.LENGTH_LONG).show();
                    } else {
                        // The order matters here: the no-argument changeLoginStatus runs first,
                        // then the account is added if it is new, then changeLoginStatus(sid) is
                        // called for this student.
                        LoginUserDetails details = ManageAccountActivity.storeLogin(SignIn.this, object, httpUrl, username, password);
                        databaseHelper.changeLoginStatus();
                        // An account already saved with the same username and password is not
                        // added again, so signing in repeatedly leaves one entry.
                        if (!databaseHelper.alreadyUserLogin(username, password)) {
                            // The status flag is set to "true" only on a newly added account.
                            details.loginUserStatus = "true";
                            databaseHelper.addLoginUser(details);
                        }
                        databaseHelper.changeLoginStatus(sid);

                        // CLEAR_TOP closes a main screen already open below ("Add Account"), so
                        // only the one for the account now signed in is left.
                        Intent intent = new Intent(SignIn.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        // Finishing removes SignIn from the back stack, so Back from MainActivity
                        // does not return to the form.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON, or that lacks studentId, is handed to AccessDenied
                    // as the raw text.
                    new AccessDenied(SignIn.this, s).check();
                }
            }
        }
    }
}
