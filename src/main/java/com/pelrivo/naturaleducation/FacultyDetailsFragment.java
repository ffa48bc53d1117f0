/*
 * Shows the same faculty list as a fragment inside a host activity, with the load, parse and error
 * handling of the FacultyDetails activity. onCreateView inflates the layout, then checks for a
 * network and either starts a GetFacultyLists task or shows a Retry dialog. The task's result
 * handler drops its result once the fragment has no activity; otherwise it fills the list or shows
 * the empty view. The options menu is emptied while the fragment is on screen.
 */
package com.pelrivo.naturaleducation;

import android.app.AlertDialog;
import android.app.Fragment;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class FacultyDetailsFragment extends Fragment{

    private FacultyDetailsAdapter facultyDetailsAdapter;
    private ArrayList<FacultyDetailsModel> facultyDetailsModelArrayList;
    protected ListView facultyList;
    /**
     * Root view kept so onPostExecute can find the empty view, since a Fragment has no
     * findViewById of its own.
     */
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Without this, onCreateOptionsMenu is not called for the fragment.
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.faculty_details,container,false);
        facultyList = (ListView) view.findViewById(R.id.faculty_details_lists);
        // Starts loading as soon as the list view exists, because the task's result handler writes
        // to facultyList.
        checkConnection();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes whatever items the menu holds when this runs, so none of them show while the
        // fragment does.
        menu.clear();
    }

    void checkConnection(){
        // Needs the fragment attached, since getActivity() is used without a null check here and
        // when the task is built and started.
        ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A non-null active network is enough to start a fresh task. Otherwise the Retry button
        // calls this method again, which can show a new dialog on each tap until a network
        // appears.
        if (activeNetwork != null){
            new GetFacultyLists().execute();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
    public class GetFacultyLists extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        /**
         * Set by the field initializer as the task object is constructed, and null if the fragment
         * had no activity at that moment.
         */
        Context context = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the current activity; right after construction this is the same one kept in
            // context.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.progressdialog));
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            // A URL text starting with "null", from an absent baseUrl, has no protocol, so it
            // fails as malformed and the method returns "Default".
            String result = "Default";
            HttpURLConnection connection = null;
            BufferedReader reader ;
            StringBuilder builder = new StringBuilder();
            int statusCode;
            try {
                // Runs on a background thread, so it reads the activity kept when the task was
                // built; the fragment may have been left since.
                SharedPreferences preferences = context.getSharedPreferences("CCSPreferences", Context.MODE_PRIVATE);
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
                // Statuses of 400 and up usually make getInputStream throw first, giving
                // "Default". Other non-200 codes leave the builder empty, and that text fails
                // parsing in onPostExecute.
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

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("FacultyDetailsResult",result);
            // A student who left the screen while it loaded has no use for the list.
            if (getActivity() == null) {
                return;
            }
            // Both branches dismiss the progress dialog first.
            if (result.equals("Default")){
                progressDialog.dismiss();
                // The sentinel means no body was read at all.
                Toast.makeText(getActivity(),"Sorry, something went wrong",Toast.LENGTH_SHORT).show();
            }
            else {
                progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(result);
                    // A false "status" shows the generic toast. When it is true, a null or missing
                    // "facultyprofile", or an empty array, shows the empty view.
                    if (object.getBoolean("status")){
                        JSONArray jsonArray = object.isNull("facultyprofile") ? null : object.getJSONArray("facultyprofile");
                        if(object.isNull("facultyprofile")){
                            facultyList.setEmptyView(view.findViewById(R.id.faculty_details_emptyView));
                        }else {
                            // A fresh list for each response, so rows never pile up from an
                            // earlier load.
                            facultyDetailsModelArrayList = new ArrayList<FacultyDetailsModel>();
                            if (jsonArray.length()==0){
                                facultyList.setEmptyView(view.findViewById(R.id.faculty_details_emptyView));
                            }
                            else {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Any row missing name, gender, image, imagepath or
                                    // description throws JSONException and drops the whole list.
                                    JSONObject data = jsonArray.getJSONObject(i);
                                    FacultyDetailsModel facultyDetailsModel = new FacultyDetailsModel();
                                    facultyDetailsModel.facultyName = data.getString("name");
                                    facultyDetailsModel.facultyGender = data.getString("gender");
                                    facultyDetailsModel.facultyImageName = data.getString("image");
                                    facultyDetailsModel.facultyImagePath = data.getString("imagepath");
                                    facultyDetailsModel.facultyDescription = data.getString("description");
                                    facultyDetailsModelArrayList.add(facultyDetailsModel);
                                }
                                // The adapter inflates its rows and starts FacultyDetailsView
                                // through this activity.
                                facultyDetailsAdapter = new FacultyDetailsAdapter(getActivity(),facultyDetailsModelArrayList);
                                facultyList.setAdapter(facultyDetailsAdapter);
                            }
                        }
                    }else {
                        Toast.makeText(getActivity(),"Sorry, something went wrong",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (result.equals("Default")){
                        Toast.makeText(getActivity(),"Sorry, something went wrong",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // Non-JSON text, or JSON of the wrong shape, goes whole to AccessDenied
                        // with the activity, which the early return above ensures is non-null.
                        AccessDenied accessDenied = new AccessDenied(getActivity(),result);
                        accessDenied.check();
                    }
                }
            }
        }
    }
}
