/*
 * Shows a student's profile: on each resume it checks for an active network, then runs
 * LoadProfile, which POSTs the stored studentID to baseUrl + "studentapi/profiledetails" and fills
 * the text views and photo from the "studentDetails" array in the reply. With no network it shows
 * a Retry dialog that repeats the check. Views are bound in onCreateView and written later by
 * onPostExecute on the UI thread. The "CCSPreferences" store is shared state: it supplies baseUrl,
 * studentID and studentGender, and each successful load writes the editStu* name and address keys
 * and studentImage back into it.
 */
package com.pelrivo.naturaleducation;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.pelrivo.naturaleducation.utils.CircleViewImage;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    /**
     * Used to turn the nested "date" strings of birthdate and admissionDate into the text shown on
     * screen.
     */
    DateSet dateSet = new DateSet();

    private TextView studentName, mobileNumber, address, studentEmail, admissionDate, guardianName, guardianNumber, guardianEmail, studentBirthday;
    private CircleViewImage studentPhoto;
    /**
     * Assigned in onCreateView and read by onCreateOptionsMenu for the studentGender key.
     */
    private SharedPreferences preferences;

    /**
     * Id of the single menu item added in onCreateOptionsMenu, matched again in
     * onOptionsItemSelected.
     */
    private static final int MENU_EDIT = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.profile_fragment, container, false);
        preferences = this.getActivity().getSharedPreferences("CCSPreferences", Context.MODE_PRIVATE);
        studentName = (TextView) view.findViewById(R.id.profile_fragment_studentName);
        mobileNumber = (TextView) view.findViewById(R.id.profile_fragment_studentNumber);
        address = (TextView) view.findViewById(R.id.profile_fragment_studentAddress);
        studentEmail = (TextView) view.findViewById(R.id.profile_fragment_studentEmail);
        admissionDate = (TextView) view.findViewById(R.id.profile_fragment_studentAdmissionDate);
        guardianName = (TextView) view.findViewById(R.id.profile_fragment_guardianName);
        guardianNumber = (TextView) view.findViewById(R.id.profile_fragment_guardianMobile);
        guardianEmail = (TextView) view.findViewById(R.id.profile_fragment_guardianEmail);
        studentBirthday = (TextView) view.findViewById(R.id.profile_fragment_studentBirthday);
        studentPhoto = (CircleViewImage) view.findViewById(R.id.profile_fragment_studentImage);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreateView means a fresh request is sent every time the
        // fragment comes back to the foreground, for example after ProfileEditActivity closes.
        this.checkConnection();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves the edit item as the only entry, and it is not duplicated if the
        // menu is rebuilt.
        menu.clear();
        MenuItem editOption = menu.add(0, MENU_EDIT, 0, "Edit Student");
        // A value of "m" selects the male icon and any other value the female icon; in both cases
        // the item is always shown as an action.
        String studentGender = preferences.getString("studentGender", null);
        if (studentGender.equals("m")) {
            editOption.setIcon(R.mipmap.ic_edit_male_student);
            editOption.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            editOption.setIcon(R.mipmap.ic_edit_female_student);
            editOption.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case MENU_EDIT:
                Intent editStudent = new Intent(getActivity(), ProfileEditActivity.class);
                startActivity(editStudent);
                return true;
        }

        // Items other than MENU_EDIT fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    void checkConnection() {
        ConnectivityManager connectionManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network; any non-null result
        // is treated as online.
        NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();

        if (networkInfo != null) {
            new LoadProfile().execute();

        } else {
            AlertDialog.Builder connectionAlert = new AlertDialog.Builder(getActivity());
            connectionAlert.setTitle("No Internet Connection");
            connectionAlert.setIcon(R.mipmap.ic_launcher);
            connectionAlert.setMessage("Sorry, No Internet Connectivity detected. Please reconnect and try again.");
            connectionAlert.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Calls checkConnection again, so the user can keep retrying until it either
                    // starts the load or shows a new dialog.
                    checkConnection();
                }
            });
            connectionAlert.show();
        }
    }

    /**
     * Runs the profile request off the UI thread; doInBackground returns the raw response body, or
     * "Default" when an exception was caught, and onPostExecute chooses between a toast, filling
     * the views, or handing the body to AccessDenied.
     */
    public class LoadProfile extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;
        /**
         * Captured when the task is constructed so doInBackground can read preferences without
         * calling getActivity on the worker thread.
         */
        Context context = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.progressdialog);
            progressDialog.setIndeterminateDrawable(drawable);
            progressDialog.setMessage("Loading...");
            // Touching outside does not dismiss the dialog; dismissal is left to onPostExecute.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // For a 4xx or 5xx status, getInputStream throws IOException before the status check,
            // so the result stays "Default"; other non-200 statuses reach the else branch and the
            // result becomes an empty string.
            String myResult = "Default";
            StringBuilder stringBuilder = new StringBuilder();
            try {

                SharedPreferences preferences = context.getSharedPreferences("CCSPreferences", Context.MODE_PRIVATE);
                String baseUrl = preferences.getString("baseUrl", null);
                URL profileUrl = new URL(baseUrl + "studentapi/profiledetails");
                HttpURLConnection httpURLConnection = (HttpURLConnection) profileUrl.openConnection();
                // Form-style body, not URL-encoded: a studentID of "42" sends "studentId=42", and
                // a missing key sends "studentId=null" through string concatenation.
                String passValue = "studentId=" + preferences.getString("studentID", null);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
                // Must be set before getOutputStream so the connection accepts a request body.
                httpURLConnection.setDoOutput(true);
                DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                dataOutputStream.writeBytes(passValue);
                dataOutputStream.flush();
                dataOutputStream.close();
                // Reading the status code completes the request and reads the response headers.
                int HttpResult = httpURLConnection.getResponseCode();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

                if (HttpResult == HttpURLConnection.HTTP_OK) {
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                } else {
                    //error handling
                    Log.d("Profile StatusCode", String.valueOf(httpURLConnection.getResponseCode()));
                }
                // readLine strips line terminators, so a multi-line body is joined into one line.
                myResult = stringBuilder.toString();
                bufferedReader.close();
                httpURLConnection.disconnect();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Handed to onPostExecute on the UI thread.
            return myResult;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("Profile Result", s);
            // A student who left the screen while it loaded has no use for the profile.
            if (getActivity() == null) {
                return;
            }
            // Only the exact sentinel shows this toast; an empty body goes on to JSON parsing,
            // fails there and lands in the catch block.
            if (s.equals("Default")) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
            } else {

                progressDialog.dismiss();

                try {
                    // The reply must be an object whose "studentDetails" key holds an array of
                    // profile objects.
                    JSONArray jsonArray = new JSONObject(s).getJSONArray("studentDetails");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each putString below is followed by commit, which writes synchronously
                        // before the next line runs.
                        SharedPreferences preferences = getActivity().getSharedPreferences("CCSPreferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor preferenceEditor = preferences.edit();
                        JSONObject profileObject = jsonArray.getJSONObject(i);

                        // firstName, middleName, lastName and image are required. A missing key
                        // throws JSONException and skips the rest of the loop.
                        studentName.setText(profileObject.getString("firstName") + " " + profileObject.getString("lastName"));
                        String firstName = profileObject.getString("firstName");
                        preferenceEditor.putString("editStuFirstName", firstName).commit();
                        String middleName = profileObject.getString("middleName");
                        preferenceEditor.putString("editStuMiddleName", middleName).commit();
                        String lastName = profileObject.getString("lastName");
                        preferenceEditor.putString("editStuLastName", lastName).commit();
                        String studentImage = profileObject.getString("image");
                        preferenceEditor.putString("studentImage", studentImage).commit();

                        // isNull is true both for an absent key and for JSON null, so either case
                        // shows "-".
                        if (!profileObject.isNull("phoneNumber")) {
                            mobileNumber.setText(profileObject.getString("phoneNumber"));
                        } else {
                            mobileNumber.setText("-");
                        }

                        if (!profileObject.isNull("address")) {
                            address.setText(profileObject.getString("address"));
                            preferenceEditor.putString("editStuAddress", profileObject.getString("address")).commit();
                        } else {
                            address.setText("-");
                            // editStuAddress is overwritten on every load, with "-" when the
                            // server has no address.
                            preferenceEditor.putString("editStuAddress", "-").commit();
                        }

                        if (!profileObject.isNull("email")) {
                            studentEmail.setText(profileObject.getString("email"));
                        } else {
                            studentEmail.setText("-");
                        }

                        if (!profileObject.isNull("birthdate")) {
                            JSONObject birthDate = profileObject.getJSONObject("birthdate");
                            studentBirthday.setText(dateSet.DateToFormatYMDHMSToDMY(birthDate.getString("date"), 0));
                        } else {
                            studentBirthday.setText("-");
                        }

                        if (!profileObject.isNull("admissionDate")) {
                            JSONObject admissionDates = profileObject.getJSONObject("admissionDate");
                            admissionDate.setText(dateSet.DateToFormatYMDHMSToDMY(admissionDates.getString("date"), 0));
                        } else {
                            admissionDate.setText("-");
                        }


                        // Guardian fields come only from the first element, while student fields
                        // are overwritten by each element, so with two elements the name shown is
                        // the second one's and the guardian the first one's.
                        if (i == 0) {
                            if (profileObject.isNull("guardianFirstName") && profileObject.isNull("guardianLastName")) {
                                guardianName.setText("-");
                            } else {
                                // trim drops the separating space when one part is null: first "X"
                                // and last null gives "X " and then "X".
                                guardianName.setText(((profileObject.isNull("guardianFirstName") ? "" : profileObject.getString("guardianFirstName")) + " "
                                        + (profileObject.isNull("guardianLastName") ? "" : profileObject.getString("guardianLastName"))).trim());
                            }

                            if (!profileObject.isNull("guardianNumber")) {
                                guardianNumber.setText(profileObject.getString("guardianNumber"));
                            } else {
                                guardianNumber.setText("-");
                            }

                            if (!profileObject.isNull("guardianEmail")) {
                                guardianEmail.setText(profileObject.getString("guardianEmail"));
                            } else {
                                guardianEmail.setText("-");
                            }
                        }


                        // Reads back the value committed above, so it is this element's image URL.
                        String imageUrl = preferences.getString("studentImage", null);
                        // Keeps the text after the last '/': ".../uploads/student_default.png"
                        // gives "student_default.png"; with no '/' lastIndexOf returns -1 and the
                        // whole string is kept.
                        String imageName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
                        String studentGender = preferences.getString("studentGender", null);

                        if (studentGender.equals("m")) {

                            // The default image name loads the bundled gender icon instead of
                            // fetching the URL.
                            if (imageName.equals("student_default.png")) {
                                Picasso.with(getActivity()).load(R.mipmap.ic_male).into(studentPhoto);
                            } else {
                                // The icon is shown while the URL loads and again if the load
                                // fails.
                                Picasso.with(getActivity()).load(preferences.getString("studentImage", null)).placeholder(R.mipmap.ic_male).error(R.mipmap.ic_male).into(studentPhoto);
                            }

                        } else {

                            if (imageName.equals("student_default.png")) {
                                Picasso.with(getActivity()).load(R.mipmap.ic_female).into(studentPhoto);
                            } else {
                                Picasso.with(getActivity()).load(preferences.getString("studentImage", null)).placeholder(R.mipmap.ic_female).error(R.mipmap.ic_female).into(studentPhoto);
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    // Any body that is not the sentinel and fails to parse as the expected JSON is
                    // passed unchanged to AccessDenied.
                    if(s.equals("Default"))
                        Toast.makeText(getActivity(),"Sorry, something went wrong",Toast.LENGTH_SHORT).show();
                    else
                        new AccessDenied(getActivity(),s).check();
                }
            }
        }
    }
}
