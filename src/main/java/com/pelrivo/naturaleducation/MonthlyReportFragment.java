/*
 * Loads the student's monthly report list each time the fragment's view is created.
 * checkConnection starts MonthlyReportData, or shows a Retry dialog that calls checkConnection
 * again. MonthlyReportData POSTs the studentID stored in CCSPreferences and reads the reply off
 * the UI thread. onPostExecute splits the reports into three parallel lists for MonthlyAdapter. A
 * failed request or a false status ends in a toast, and a body that does not parse goes to
 * AccessDenied.
 */
package com.pelrivo.naturaleducation;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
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

/**
 * Lists the student's monthly reports through MonthlyAdapter, whose Download button saves a
 * report and posts a notification for it.
 */
public class MonthlyReportFragment extends Fragment {
    ListView monthlyListView;
    /**
     * Kept from onCreateView so onPostExecute can find the empty view inside it.
     */
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Needed for onCreateOptionsMenu to be called; that method clears the menu, so no options
        // show while this fragment is up.
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.monthly_report_fragment, container, false);
        monthlyListView = (ListView) view.findViewById(R.id.monthly_report_fragment_list);
        // Runs on every onCreateView, so the list is fetched again whenever the view is rebuilt.
        checkConnection();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    void checkConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity.getActiveNetworkInfo() != null) {
            new MonthlyReportData().execute();
        } else {
            AlertDialog.Builder noInternetAlert = new AlertDialog.Builder(getActivity());
            noInternetAlert.setTitle("No Internet Connection");
            noInternetAlert.setIcon(R.mipmap.ic_launcher);
            noInternetAlert.setMessage("Sorry, No Internet Connectivity detected. Please reconnect and try again.");
            noInternetAlert.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkConnection();
                }
            });
            noInternetAlert.show();
        }
    }

    /**
     * POSTs studentId to studentapi/monthlyreports, which answers
     * {"status":true,"monthlyreports":[{"year":"2026","month":"11","url":<path under baseUrl>}]}.
     * month is the month's number, as MonthlyAdapter reads it.
     */
    public class MonthlyReportData extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        /**
         * Captured when the task is built on the UI thread, so doInBackground can reach the
         * preferences without calling getActivity from the worker thread.
         */
        Context context = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.progressdialog));
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection conn;
            DataOutputStream os;
            String response = "Default";
            StringBuilder builder = new StringBuilder();
            try {
                SharedPreferences preferences = context.getSharedPreferences("CCSPreferences", Context.MODE_PRIVATE);
                String baseUrl = preferences.getString("baseUrl", null);
                URL url = new URL(baseUrl + "studentapi/monthlyreports");
                conn = (HttpURLConnection) url.openConnection();
                // If no studentID is stored, the null is concatenated as text and the body becomes
                // studentId=null.
                String data = "studentId=" + preferences.getString("studentID", null);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
                // setDoOutput(true) must come before getOutputStream, and writing to that stream
                // sends the body; getResponseCode below completes the request.
                conn.setDoOutput(true);
                os = new DataOutputStream(conn.getOutputStream());
                os.writeBytes(data);
                os.flush();
                os.close();
                int responseCode = conn.getResponseCode();
                // For 4xx and 5xx codes getInputStream throws IOException, so those replies end as
                // "Default"; other non-200 codes leave the builder empty, giving "", which then
                // fails JSON parsing.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                } else {
                    Log.d("MonthlyReport StatusCode", String.valueOf(responseCode));
                }
                response = builder.toString();
                reader.close();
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
            super.onPostExecute(response);
            Log.d("MonthlyReport Result", response);
            // A student who left the screen while it loaded has no use for the reports.
            if (getActivity() == null) {
                return;
            }
            progressDialog.dismiss();
            if (response.equals("Default")) {
                Toast.makeText(getActivity(), "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("status")) {
                        JSONArray reports = object.getJSONArray("monthlyreports");
                        ArrayList<String> year = new ArrayList<>();
                        ArrayList<String> url = new ArrayList<>();
                        ArrayList<String> month = new ArrayList<>();
                        // Index i of year, month and url all come from report i; a report missing
                        // any of the three keys throws, and the whole reply goes to AccessDenied.
                        for (int i = 0; i < reports.length(); i++) {
                            JSONObject report = reports.getJSONObject(i);
                            year.add(report.getString("year"));
                            month.add(report.getString("month"));
                            url.add(report.getString("url"));
                        }
                        // The lists are passed as year, url, month, not in the order they were
                        // filled; MonthlyAdapter takes them by this argument order.
                        monthlyListView.setAdapter(new MonthlyAdapter(getActivity(), year, url, month));
                        // Set after the adapter, so an empty monthlyreports array shows the empty
                        // view.
                        monthlyListView.setEmptyView(view.findViewById(R.id.monthly_report_fragment_emptyView));
                    } else {
                        // With a false status nothing is set on the list, so it stays as it was.
                        Toast.makeText(getActivity(), "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // getActivity() was checked for null above, so AccessDenied receives the live
                    // activity.
                    new AccessDenied(getActivity(), response).check();
                }
            }
        }
    }
}
