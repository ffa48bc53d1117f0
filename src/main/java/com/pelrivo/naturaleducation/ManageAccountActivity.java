/*
 * Lists the accounts that DatabaseHelper has stored, marks the one that is signed in, and lets the
 * user sign it out. onCreate sets up the toolbar and list view. The list is filled only when
 * checkConnection finds a network; otherwise it keeps offering a retry dialog. Signing out clears
 * the shared "CCSPreferences" store. It then either goes to HomeActivity, if no other login is
 * left, or signs in the next account: currentLoginDetails starts push registration and runs the
 * Login task, which posts through postLogin, saves the reply through storeLogin and marks that
 * student as logged in. postLogin sends whatever the static regID and MOBILE_IMEI_NUMBER hold when
 * it runs.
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.pelrivo.naturaleducation.utils.CircleViewImage;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageAccountActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ListView loginUserListView;
    private ManageAccountAdapter adapter;
    private DatabaseHelper databaseHelper;
    private ArrayList<LoginUserDetails> loginUserDetailsArrayList;
    private SharedPreferences preferences;
    /**
     * Passed as the project number to GCMClientManager when another account is signed in.
     */
    public static final String PROJECT_NUMBER = "258385125809";
    /**
     * Static, so postLogin can read them without an instance; regID stays null until a
     * registration succeeds, and string concatenation then sends the text "null".
     */
    public static String regID,MOBILE_IMEI_NUMBER="";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_account_activity);
        // The same preference file is written by storeLogin, read by MonthlyAdapter and cleared on
        // sign-out.
        preferences = getSharedPreferences("CCSPreferences", MODE_PRIVATE);
        databaseHelper = new DatabaseHelper(this);
        toolbar = (Toolbar) findViewById(R.id.manage_account_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_manage_account);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loginUserListView= (ListView) findViewById(R.id.manage_account_activity_listView);
        // The list is only filled once a network is found, so an offline start shows the dialog
        // and leaves the list empty.
        checkConnection();
    }
    void checkConnection(){
        ConnectivityManager cm= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info= cm.getActiveNetworkInfo();
        // Only a null result counts as offline; any non-null network info proceeds to load the
        // accounts.
        if(info!=null ){
            init();
        }else{
            AlertDialog.Builder builder= new AlertDialog.Builder(this);
            builder.setTitle("No Internet Connection");
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage("Sorry, No Internet Connectivity detected. Please reconnect and try again.");
            // Retry re-runs the check, which shows a fresh dialog each time while still offline.
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    checkConnection();
                }
            });
            builder.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Extras on the launching intent mean MainActivity must be restarted after this screen
        // closes; this also runs after a successful account switch, because Login calls
        // onBackPressed.
        if(getIntent().getExtras()!=null){
            startActivity(new Intent(this,MainActivity.class));
            finish();
        }
    }

    private void init(){
        loginUserDetailsArrayList=databaseHelper.getUserDetails();
        // With no stored accounts no adapter is set, and the list shows its empty view instead.
        if(loginUserDetailsArrayList.size()>0) {
            adapter = new ManageAccountAdapter(loginUserDetailsArrayList);
            loginUserListView.setAdapter(adapter);
        }else{
            loginUserListView.setEmptyView(findViewById(R.id.manage_account_activity_emptyListView));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar Up arrow takes the same path as Back, including the MainActivity restart.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder{
        TextView loginStudentName,loginStatus;
        CircleViewImage loginStudentImage;
        ImageView signOutStatus;
    }

    /**
     * Binds the stored accounts to rows; otherLoginList holds the reply from getNewLoginUser after
     * a sign-out.
     */
    class ManageAccountAdapter extends BaseAdapter{
        private ArrayList<LoginUserDetails> arrayList=new ArrayList<>();
        private LayoutInflater inflater;
        private ArrayList<String> otherLoginList=new ArrayList<>();
        public ManageAccountAdapter(ArrayList<LoginUserDetails> arrayList) {
            this.arrayList = arrayList;
            inflater= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return arrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A null view is a new row that needs inflating; otherwise the row is recycled and its
            // holder is read back from the tag.
            if(view==null){
                view=inflater.inflate(R.layout.manage_account_adapter,viewGroup,false);
                holder=new ViewHolder();
                holder.loginStudentName= (TextView) view.findViewById(R.id.manage_account_adapter_studentName);
                holder.loginStatus= (TextView) view.findViewById(R.id.manage_account_adapter_signInStatus);
                holder.loginStudentImage= (CircleViewImage) view.findViewById(R.id.manage_account_adapter_studentImage);
                holder.signOutStatus= (ImageView) view.findViewById(R.id.manage_account_adapter_signOut);
                view.setTag(holder);
            }else{
                holder= (ViewHolder) view.getTag();
            }
            final LoginUserDetails details=arrayList.get(i);
            // Keeps the text after the last slash, e.g. ".../img/student_default.png" gives
            // "student_default.png"; a path with no slash gives the whole string, because
            // lastIndexOf returns -1.
            String imageName = details.studentImagePath.substring(details.studentImagePath.lastIndexOf("/")+1);
            // The comparison is case-sensitive, so only "m" gets the male icons; any other value,
            // "M" included, gets the female ones.
            if(details.studentGender.equals("m")){
                // The default image name loads the bundled icon without a network request; any
                // other path is fetched, with the gender icon as both placeholder and error image.
                if(imageName.equals("student_default.png")){
                    Picasso.with(ManageAccountActivity.this).load(R.mipmap.ic_male).into(holder.loginStudentImage);
                }
                else {
                    Picasso.with(ManageAccountActivity.this).load(details.studentImagePath).placeholder(R.mipmap.ic_male)
                            .error(R.mipmap.ic_male).into(holder.loginStudentImage);
                }
            }
            else {
                if(imageName.equals("student_default.png")){
                    Picasso.with(ManageAccountActivity.this).load(R.mipmap.ic_female).into(holder.loginStudentImage);
                }
                else {
                    Picasso.with(ManageAccountActivity.this).load(details.studentImagePath).placeholder(R.mipmap.ic_female)
                            .error(R.mipmap.ic_female).into(holder.loginStudentImage);
                }
            }
            holder.loginStudentName.setText(details.studentFirstName+" "+details.studentLastName);
            // Both branches set visibility, so a recycled row never keeps the sign-out button of
            // the account it showed before.
            if(details.loginUserStatus.equals("true")){
                holder.loginStatus.setText("Logged In");
                holder.loginStatus.setVisibility(View.VISIBLE);
                holder.signOutStatus.setVisibility(View.VISIBLE);
            }
            else{
                holder.loginStatus.setVisibility(View.GONE);
                holder.signOutStatus.setVisibility(View.GONE);
            }
            // The listener is replaced on every bind so that it captures this row's details, not
            // those of the row the view was recycled from.
            holder.signOutStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(databaseHelper.signOutUser(details.studentId)){
                        // Removes every stored key, including the saved credentials and base URL,
                        // before any next login writes them again.
                        preferences.edit().clear().commit();
                        otherLoginList=databaseHelper.getNewLoginUser();
                        // An empty list means no account is left signed in, so the app returns to
                        // HomeActivity and finishes MainActivity through its static instance.
                        if(otherLoginList.size()==0){
                            Intent intent = new Intent(ManageAccountActivity.this, HomeActivity.class);
                            MainActivity.instance.finish();
                            startActivity(intent);
                            finish();
                        }else{
                            // A non-empty reply is read as base URL, student id, username and
                            // password at indexes 0 to 3, so it needs at least four entries.
                            currentLoginDetails(otherLoginList.get(0),otherLoginList.get(1),
                                    otherLoginList.get(2),otherLoginList.get(3));
                        }
                    }
                }
            });
            return view;
        }
    }

    private void currentLoginDetails(String httpUrl,String studentId, String username, String password){
        // The device's ANDROID_ID goes into MOBILE_IMEI_NUMBER, which postLogin sends as
        // mobileEMEINumber.
        MOBILE_IMEI_NUMBER = Settings.Secure.getString(ManageAccountActivity.this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        GCMClientManager pushClientManager = new GCMClientManager(ManageAccountActivity.this, PROJECT_NUMBER);
        // onSuccess stores only a non-empty registration id.
        pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCompleteHandler() {
            @Override
            public void onSuccess(String registrationId, boolean isNewRegistration) {
                if(!registrationId.equals("")) {
                    Log.d("RegistrationID", registrationId);
                    ManageAccountActivity.regID=registrationId;
                }
            }

            @Override
            public void onFailure(String ex) {
                super.onFailure(ex);
            }
        });
        // Started straight after requesting registration, without waiting for the callback, so the
        // login posts whatever regID holds at that point.
        new Login(httpUrl,studentId,username,password).execute();
    }

    /*
    * Posts the login to the portal, as this screen and SignIn sign in; "Default" when it fails
    * */
    static String postLogin(String httpUrl, String username, String password) {
        // Stays "Default" when any exception occurs before the reply is read, such as a bad URL or
        // a failed connection.
        String response="Default";
        StringBuilder builder=new StringBuilder();
        URL url;
        try {
            url=new URL(httpUrl+"studentapi/logins");
            HttpURLConnection connection= (HttpURLConnection) url.openConnection();
            // Username and password are URL-encoded; regID and the device id are appended as they
            // are.
            String urlParameters = "username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8") +
                    "&regId=" + regID+"&mobileEMEINumber="+MOBILE_IMEI_NUMBER;
            // Logs the request without the password.
            Log.d("Parameter","username=" + username + "&regId=" + regID+"&mobileEMEINumber="+MOBILE_IMEI_NUMBER);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
            connection.setDoOutput(true);
            DataOutputStream dataOutputStream = new DataOutputStream(
                    connection.getOutputStream());
            dataOutputStream.writeBytes(urlParameters);
            dataOutputStream.flush();
            dataOutputStream.close();
            int responseCode = connection.getResponseCode();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            // A non-200 status whose input stream still opens leaves the builder empty, so the
            // result is "" rather than "Default"; Login then fails to parse it and hands it to
            // AccessDenied.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String inputLine;
                while ((inputLine=reader.readLine()) != null) {
                    builder.append(inputLine);
                }
            } else {
                Log.d("Login StatusCode", String.valueOf(connection.getResponseCode()));
            }
            response=builder.toString();
            reader.close();
            connection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /*
    * Stores the signed-in student from the login reply in the preferences, and returns its account
    * */
    static LoginUserDetails storeLogin(Context context, JSONObject object, String httpUrl, String username, String password) throws JSONException {
        // Every required field is read before anything is written, so a missing key throws
        // JSONException and leaves the preferences unchanged.
        String sid= object.getString("studentId");
        String sffname=object.getString("stuFirstName");
        String slname=object.getString("stuLastName");
        String sgender=object.getString("stuGender");
        String atype=object.getString("attendanceType");
        String scate=object.getString("stuCategoty");
        String simg=object.getString("stuImage");
        String sschool="";
        // isNull is true for both a missing key and a JSON null, and either one gives an empty
        // string.
        if(!object.isNull("stuSchool")) {
            sschool = object.getString("stuSchool");
        }
        String sAttReport=object.getString("stuAttendanceReport");
        String sExamReport=object.getString("stuExamReport");
        String sFees=object.getString("stuFees");
        String sMonReport=object.getString("stuMonthlyReport");
        String sSchedule=object.getString("stuSchedule");
        String semail="";
        if(!object.isNull("stuEmail")) {
            semail = object.getString("stuEmail");
        }
        // Each put is committed at once on the same editor, so every commit also saves the puts
        // made before it.
        SharedPreferences.Editor editor=context.getSharedPreferences("CCSPreferences",MODE_PRIVATE).edit();
        editor.putString("username",username).commit();
        editor.putString("password",password).commit();
        editor.putString("baseUrl",httpUrl).commit();
        editor.putString("studentID",sid).commit();
        editor.putString("studentFirstName",sffname).commit();
        editor.putString("studentLastName",slname).commit();
        editor.putString("studentGender",sgender).commit();
        editor.putString("studentEmail",semail).commit();
        editor.putString("attendanceType",atype).commit();
        editor.putString("studentCast",scate).commit();
        editor.putString("studentSchool",sschool).commit();
        editor.putString("studentImage",simg).commit();
        editor.putString("attendanceReport",sAttReport).commit();
        editor.putString("examReport",sExamReport).commit();
        editor.putString("fessReport",sFees).commit();
        editor.putString("monthlyReport",sMonReport).commit();
        editor.putString("scheduleReport",sSchedule).commit();

        // The returned account mirrors the values just saved.
        LoginUserDetails details = new LoginUserDetails();
        details.baseURL = httpUrl;
        details.studentId = sid;
        details.studentUserName = username;
        details.studentPassword = password;
        details.studentFirstName = sffname;
        details.studentLastName = slname;
        details.studentGender = sgender;
        details.studentEmail = semail;
        details.attendanceType = atype;
        details.studentCast = scate;
        details.studentImagePath = simg;
        details.attendanceStatus = sAttReport;
        details.examReportStatus = sExamReport;
        details.feesReportStatus = sFees;
        details.monthlyReportStatus = sMonReport;
        details.scheduleStatus = sSchedule;
        return details;
    }

    /**
     * Runs one sign-in for the account chosen after a sign-out; postLogin runs off the main thread
     * and the reply is handled on it.
     */
    public class Login extends AsyncTask<String,String,String>{
        String httpUrl,studentId,username,password;
        ProgressDialog progressDialog;
        public Login(String httpUrl,String studentId, String username, String password) {
            this.httpUrl=httpUrl;
            this.studentId = studentId;
            this.username = username;
            this.password = password;
        }

        @Override
        protected String doInBackground(String... strings) {
            return postLogin(httpUrl,username,password);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s.equals("Default")) {
                Toast.makeText(ManageAccountActivity.this, "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
            }
            else {
                try {
                    JSONObject object=new JSONObject(s);
                    String sid= object.getString("studentId");
                    // A studentId of 0 is the server's rejection of the credentials.
                    if(Integer.parseInt(sid)==0){
                        Toast.makeText(ManageAccountActivity.this, "Username and password Invalid", Toast.LENGTH_LONG).show();
                    }
                    else{
                        // The login is saved first, then the database marks this student as logged
                        // in, and only then does the screen close.
                        storeLogin(ManageAccountActivity.this,object,httpUrl,username,password);

                        databaseHelper.changeLoginStatus(sid);
                        onBackPressed();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    if(s.equals("Default")) {
                        Toast.makeText(ManageAccountActivity.this, "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // A reply that is not JSON, such as an empty body, is passed to
                        // AccessDenied to check.
                        new AccessDenied(ManageAccountActivity.this,s).check();
                    }
                }
            }
        }
    }
}
