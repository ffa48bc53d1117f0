/*
 * Loads the faculty list from the server and shows it through FacultyRatingsAdapter. Each time the
 * view is created it checks connectivity, then runs GetFacultyList, or shows a retry dialog.
 * GetFacultyList makes a GET request in the background and turns each JSON faculty entry into a
 * FacultyRatingsModel, filling in "-" for a missing email, phone or image. It then gives the list
 * to a new adapter. An empty result shows the layout's empty view instead.
 */
package com.pelrivo.naturaleducation;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

public class FacultyRatingsFragment extends Fragment {

    public FacultyRatingsFragment() {

    }

    private View view;
    private FacultyRatingsAdapter facultyRatingsAdapter;
    private ArrayList<FacultyRatingsModel> facultyRatingsModelArrayList;
    private ListView facultyList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView( inflater, container, savedInstanceState );
        // Without this, onCreateOptionsMenu below is never called for this fragment.
        setHasOptionsMenu( true );

        view = inflater.inflate( R.layout.faculty_rating_fragment, container, false );

        facultyList = view.findViewById( R.id.faculty_rating_fragment_facultyList );

        // The list is fetched again each time the fragment's view is created.
        checkConnection();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu( menu, inflater );
        // Clears whatever the host activity added, so this screen shows no menu items.
        menu.clear();
    }


    void checkConnection() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo != null) {
            GetFacultyList getFacultyList = new GetFacultyList();
            getFacultyList.execute();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder( getActivity() );
            alertDialog.setTitle( "No Internet Connection" );
            alertDialog.setIcon( R.mipmap.ic_launcher);
            alertDialog.setMessage( "Sorry, No Internet Connectivity detected. Please reconnect and try again." );
            alertDialog.setPositiveButton( "Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Retry repeats the whole check, so a still-missing connection brings the
                    // dialog back.
                    checkConnection();
                }
            } );
            alertDialog.show();
        }
    }


    /**
     * Fetches the faculty list off the UI thread and fills the list view in onPostExecute.
     */
    private class GetFacultyList extends AsyncTask<String, String, String> {
        HttpURLConnection conn;
        ProgressDialog progressDialog;
        Context context = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog( getActivity() );
            Drawable drawable = ContextCompat.getDrawable( getActivity(), R.drawable.progressdialog );
            progressDialog.setIndeterminateDrawable( drawable );
            progressDialog.setMessage( "Loading..." );
            progressDialog.setCanceledOnTouchOutside( false );
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // "Default" marks that no body was obtained, because an exception was thrown before it
            // could be read.
            String response = "Default";
            StringBuilder sb = new StringBuilder();
            try {
                // Reads the same "CCSPreferences" file as FacultyRatingsActivity. A missing
                // "baseUrl" gives a URL starting with "null", which throws MalformedURLException
                // and leaves "Default".
                SharedPreferences sharedPreferences = context.getSharedPreferences( "CCSPreferences", Context.MODE_PRIVATE );
                String url = sharedPreferences.getString( "baseUrl", null );
                URL connectURL = new URL( url + "studentapi/faculties/lists" );
                conn = (HttpURLConnection) connectURL.openConnection();
                conn.setRequestMethod( "GET" );
                conn.setRequestProperty( "ACCEPT-LANGUAGE", "en-US,en;0.5" );
                conn.setDoOutput( false );
                conn.connect();
                int HttpResult = conn.getResponseCode();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader( conn.getInputStream() ) );
                if (HttpResult == HttpURLConnection.HTTP_OK) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append( line );
                    }
                } else {
                    Log.d( "Faculty Rating StatusCode",
                            String.valueOf( conn.getResponseCode() ) );
                }
                // A non-200 status that still opens the stream leaves the result as "". That then
                // fails to parse and goes to the JSONException branch.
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
            super.onPostExecute( response );
            Log.d( "Faculty Rating Response ", response );
            // A student who left the screen while it loaded has no use for the list.
            if (getActivity() == null) {
                return;
            }
            if (!response.equals( "Default" )) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject( response );
                    // getBoolean accepts a JSON boolean or the strings "true" and "false". A
                    // missing or other value throws JSONException and is handled below.
                    String status = jsonObject.getBoolean( "status" ) == false ? "false" : "true";
                    if (status.equals( "false" )) {
                        Toast.makeText( getActivity(), "Sorry, something went wrong", Toast.LENGTH_SHORT ).show();
                    } else {
                        if (jsonObject.getBoolean( "status" )) {
                            // A fresh list is built on every fetch and replaces the one from the
                            // previous fetch.
                            facultyRatingsModelArrayList = new ArrayList();
                            JSONArray jsonArray = jsonObject.getJSONArray( "FacultyDetail" );
                            if (jsonArray.length() == 0) {

                                // No adapter is set on this path, so the list shows the layout's
                                // empty view.
                                facultyList.setEmptyView( view.findViewById( R.id.faculty_rating_fragment_emptyList ) );

                            } else {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject parentObject = jsonArray.getJSONObject( i );
                                    FacultyRatingsModel model = new FacultyRatingsModel();
                                    // "id" must be a number; a missing or non-numeric id throws
                                    // and stops parsing the whole list.
                                    model.facultyId = String.valueOf( parentObject.getInt( "id" ) );
                                    // Joins the two names with one space; "AB" and "CD" become "AB
                                    // CD". The adapter later shows this as "Ab Cd".
                                    model.facultyName = parentObject.getString( "firstName" ) + " " + parentObject.getString( "lastName" );
                                    // A missing key, a JSON null or "" all store "-". For example,
                                    // "email": null gives "-".
                                    if (!parentObject.isNull( "email" ) && !parentObject.getString( "email" ).equals( "" ) && parentObject.getString( "email" ) != null) {
                                        model.facultyEmail = parentObject.getString( "email" );
                                    } else {
                                        model.facultyEmail = "-";
                                    }
                                    if (!parentObject.isNull( "phoneNumber" ) && !parentObject.getString( "phoneNumber" ).equals( "" ) && parentObject.getString( "phoneNumber" ) != null) {
                                        model.facultyMobile = parentObject.getString( "phoneNumber" );
                                    } else {
                                        model.facultyMobile = "-";
                                    }
                                    if (!parentObject.isNull( "image" ) && !parentObject.getString( "image" ).equals( "" ) && parentObject.getString( "image" ) != null) {
                                        model.facultyImage = parentObject.getString( "image" );
                                    } else {
                                        model.facultyImage = "-";
                                    }
                                    // "gender" is required. If any entry lacks it, getString
                                    // throws, the loop stops, and no adapter is set for this
                                    // response.
                                    model.facultyGender = parentObject.getString( "gender" );
                                    facultyRatingsModelArrayList.add( model );
                                }
                                // The adapter is given the same list object, not a copy.
                                facultyRatingsAdapter = new FacultyRatingsAdapter( getActivity(), facultyRatingsModelArrayList );
                                facultyList.setAdapter( facultyRatingsAdapter );
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (response.equals( "Default" )) {
                        Toast.makeText( getActivity(), "Sorry, something went wrong", Toast.LENGTH_SHORT ).show();
                    } else {
                        // A reply that is not valid JSON, or lacks a required key, is passed as
                        // raw text to AccessDenied.check.
                        AccessDenied accessDenied = new AccessDenied( getActivity(), response );
                        accessDenied.check();
                    }
                }
            } else {
                // This branch covers exceptions during the request, including a bad URL.
                progressDialog.dismiss();
                Toast.makeText( getActivity(), "Sorry, something went wrong", Toast.LENGTH_SHORT ).show();
            }
        }
    }

}
