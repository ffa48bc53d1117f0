/*
 * Loads and shows one student's fee summary as three tabs (total, paid, remaining) that share a
 * single list view. onCreateView keeps the list view and calls checkConnection, which starts a
 * FeesData task when a network is present and otherwise shows a Retry dialog. FeesData posts the
 * stored student id to the fees endpoint under the stored base URL and hands the raw body to
 * onPostExecute. onPostExecute parses it into three label/value list pairs, sets the button texts
 * and colours, and wires each button to swap the list view's adapter. The lists and buttons are
 * fragment fields written only by onPostExecute and read later by the click listeners.
 */
package com.pelrivo.naturaleducation;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeesFragment extends Fragment {
    /**
     * The six lists form three label/value pairs, one pair per tab, and index n of a label list
     * matches index n of its value list. They stay null until a body has been parsed.
     */
    ArrayList<String> TotalFeesArray;
    ArrayList<String> TotalValueArray;
    ArrayList<String> PaidFeesArray;
    ArrayList<String> PaidValueArray;
    ArrayList<String> RemainingFeesArray;
    ArrayList<String> RemainingValueArray;
    /**
     * Assigned in onPostExecute, not in onCreateView, because they are looked up through the
     * activity once data has arrived.
     */
    Button totalFeesButton,paidFeesButton,remainingFeesButton;
    ListView feesListView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Without this call, onCreateOptionsMenu below would never be invoked for this fragment.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fees_fragment, container, false);
        feesListView = (ListView)view.findViewById(R.id.fees_fragment_feesListView);
        // A new load starts each time the view is created, so recreating the view fetches the fees
        // again.
        checkConnection();

        return view;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing removes every item the host already added, so no menu items are shown while
        // this fragment is active.
        menu.clear();

    }
    void checkConnection()
    {
        ConnectivityManager connectivity = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only tests that an active network entry exists; null means no network, which sends
        // control to the dialog.
        if (connectivity.getActiveNetworkInfo() != null) {
            new FeesData().execute();
        }
        else
        {
            AlertDialog.Builder noInternetAlert = new AlertDialog.Builder(getActivity());
            noInternetAlert.setTitle("No Internet Connection");
            noInternetAlert.setIcon(R.mipmap.ic_launcher);
            noInternetAlert.setMessage("Sorry, No Internet Connectivity detected. Please reconnect and try again.");
            noInternetAlert.setPositiveButton("Retry", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retry runs the whole check again, which either starts the task or shows a
                    // fresh dialog, with no limit on repeats.
                    checkConnection();
                }
            });
            noInternetAlert.show();
        }
    }
    public class FeesData extends AsyncTask<String,String,String>
    {
        ProgressDialog progressDialog;
        /**
         * Initialised when the task is constructed in checkConnection on the main thread;
         * doInBackground reads preferences through this captured context.
         */
        Context context = getActivity();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.progressdialog));
            progressDialog.setMessage("Loading...");
            // The dialog stays up until onPostExecute dismisses it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection conn;
            DataOutputStream os;
            // This value survives only when an exception is thrown before the body is read. A
            // non-OK status whose stream still opens yields an empty string instead.
            String response = "Default";
            final StringBuilder builder = new StringBuilder();
            try {
                SharedPreferences preferences = context.getSharedPreferences("CCSPreferences",Context.MODE_PRIVATE);
                String baseUrl = preferences.getString("baseUrl", null);
                // The base URL stored by HomeActivity ends with a slash, so plain concatenation
                // gives a proper path. If no base URL is stored, the text null is prefixed, the
                // URL has no protocol, and the MalformedURLException leaves the response as
                // Default.
                URL url = new URL(baseUrl+"studentapi/studentfees");
                conn = (HttpURLConnection) url.openConnection();
                // A single form-style field; if no student id is stored, the literal text null is
                // sent.
                String data = "studentId=" + preferences.getString("studentID",null);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
                conn.setDoOutput(true);
                // The body must be written and closed before getResponseCode, which sends the
                // request.
                os = new DataOutputStream(conn.getOutputStream());
                os.writeBytes(data);
                os.flush();
                os.close();
                int responseCode = conn.getResponseCode();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        builder.append(line);
                    }
                } else {
                    // Nothing is appended on this path, so the response becomes an empty string,
                    // which later fails JSON parsing.
                    Log.d("Fees StatusCode", String.valueOf(conn.getResponseCode()));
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
            Log.d("FeesReport Result",response);
            // A student who left the screen while it loaded has no use for the fees.
            if (getActivity() == null) {
                return;
            }
            if(response.equals("Default"))
            {
                progressDialog.dismiss();
                Toast.makeText(getActivity(),"Sorry, something went wrong",Toast.LENGTH_SHORT).show();
            }
            else {
                progressDialog.dismiss();
                // Fresh lists on each result keep a repeated load from adding rows to the old
                // ones.
                TotalFeesArray = new ArrayList<>();
                TotalValueArray = new ArrayList<>();
                PaidFeesArray = new ArrayList<>();
                PaidValueArray = new ArrayList<>();
                RemainingFeesArray = new ArrayList<>();
                RemainingValueArray = new ArrayList<>();
                try
                {
                    // Expects feesdetails holding addmissionDate with date, feesData with
                    // totalFees, paidFees, discount and installment, and payOnDate as either null
                    // or an object with date. Any missing key or wrong type throws JSONException
                    // into the catch below.
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("feesdetails");
                    JSONObject addmissionDate = jsonObject.getJSONObject("addmissionDate");
                    JSONObject feesData = jsonObject.getJSONObject("feesData");
                    String admissionDate = date(addmissionDate.getString("date"));
                    int grandTotal = feesData.getInt("totalFees");
                    int grandPaid = feesData.getInt("paidFees");
                    int discount = feesData.getInt("discount");
                    // Example: total 10000, discount 1000 and paid 4000 give 9000 after the
                    // discount and 5000 remaining.
                    int totalAfterdiscount = grandTotal-discount;
                    int grandRemain = totalAfterdiscount - grandPaid;

                    TotalFeesArray.add(0,"<b>Total Fees Details</b>");
                    TotalValueArray.add(0,"");
                    TotalFeesArray.add(1,"Admission Date");
                    TotalValueArray.add(1,admissionDate);
                    TotalFeesArray.add(2,"Fees");
                    TotalValueArray.add(2,"₹ "+String.valueOf(grandTotal));
                    // The total tab gets four rows without a discount and five with one (header,
                    // admission date, fees, discount, total).
                    if(discount==0)
                    {
                        TotalFeesArray.add(3,"Total");
                        TotalValueArray.add(3,"₹ "+String.valueOf(grandTotal));
                    }
                    else
                    {
                        TotalFeesArray.add(3,"Discount");
                        TotalValueArray.add(3,"₹ "+String.valueOf(discount));
                        TotalFeesArray.add(4,"Total");
                        TotalValueArray.add(4,"₹ "+String.valueOf(totalAfterdiscount));
                    }
                    PaidFeesArray.add(0,"<b>Paid Fees Details</b>");
                    PaidValueArray.add(0,"");

                    // Index 0 already holds the header, so installments fill from 1; count is also
                    // the number shown before each row, for example "2. ".
                    int count = 1;
                    JSONArray installment = feesData.getJSONArray("installment");
                    int i = 0;
                    while (i < installment.length())
                    {
                        String instalThrough;
                        JSONObject installmentData = installment.getJSONObject(i);
                        int instlallmentAmount = installmentData.getInt("amount");
                        // Only mode 1 is treated as cash. Any other value reads chequeno, which
                        // must then be present or parsing fails.
                        if(installmentData.getInt("paymentMode")== 1)
                        {
                            instalThrough = "₹ "+String.valueOf(instlallmentAmount)+" (Cash)";
                        }
                        else
                        {
                            instalThrough = "₹ "+String.valueOf(instlallmentAmount)+" (Cheque no:"+installmentData.getString("chequeno")+")";
                        }
                        PaidFeesArray.add(count,count+". "+instalThrough);
                        JSONObject paymentDateString = installmentData.getJSONObject("paymentDate");
                        String dateInString = date(paymentDateString.getString("date"));
                        PaidValueArray.add(count, dateInString);
                        count++;
                        i++;
                    }


                    RemainingFeesArray.add(0,"<b>Remaining Fees Details</b>");
                    RemainingValueArray.add(0,"");
                    // A JSON null reads back through getString as the text null, which means
                    // nothing is due.
                    if(jsonObject.getString("payOnDate").equals("null"))
                    {
                        RemainingFeesArray.add(1,"No Remaining Fees");
                        RemainingValueArray.add(1,"");
                    }
                    else
                    {
                        JSONObject payOnDate= jsonObject.getJSONObject("payOnDate");
                        // Remaining uses the discounted total: 9000 after discount minus 4000 paid
                        // shows 5000.
                        RemainingFeesArray.add(1,"₹ "+String.valueOf(grandRemain));
                        String payOnDateString = date(payOnDate.getString("date"));
                        RemainingValueArray.add(1,"Due Date - "+payOnDateString);
                    }
                    // These ids must exist in the activity's current view hierarchy; findViewById
                    // returns null otherwise.
                    totalFeesButton = (Button)getActivity().findViewById(R.id.fees_fragment_totalFees);
                    paidFeesButton = (Button)getActivity().findViewById(R.id.fees_fragment_paidFees);
                    remainingFeesButton = (Button)getActivity().findViewById(R.id.fees_fragment_remainningFees);

                    //Default
                    totalFeesButton.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.selected_tab));
                    // Total starts selected, matching the adapter set below.
                    remainingFeesButton.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.unselected_tab));
                    paidFeesButton.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.unselected_tab));

                    //Button Text
                    paidFeesButton.setText("PAID FEES \n" +"\u20B9 "+String.valueOf(grandPaid));
                    // The total button shows the amount before any discount, while the remaining
                    // button uses the discounted figure.
                    totalFeesButton.setText("TOTAL FEES \n"+ "\u20B9 "+ String.valueOf(grandTotal));
                    remainingFeesButton.setText("REMAINING FEES \n" + "\u20B9 "+String.valueOf(grandRemain));


                    final FeesAdapter totalFeesAdapter = new FeesAdapter(getActivity(),TotalFeesArray,TotalValueArray,0);
                    feesListView.setAdapter(totalFeesAdapter);

                    //Button Action
                    totalFeesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            remainingFeesButton.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.unselected_tab));
                            paidFeesButton.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.unselected_tab));
                            totalFeesButton.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.selected_tab));
                            // Each click builds a new adapter over the same field lists, so the
                            // lists must not be reassigned between clicks except by a new load.
                            FeesAdapter totalFeesAdapter = new FeesAdapter(getActivity(),TotalFeesArray,TotalValueArray,0);
                            feesListView.setAdapter(totalFeesAdapter);
                        }
                    });

                    paidFeesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            totalFeesButton.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.unselected_tab));
                            paidFeesButton.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.selected_tab));
                            remainingFeesButton.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.unselected_tab));
                            FeesAdapter paidFeesAdapter = new FeesAdapter(getActivity(),PaidFeesArray,PaidValueArray,0);
                            feesListView.setAdapter(paidFeesAdapter);
                        }
                    });

                    remainingFeesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            totalFeesButton.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.unselected_tab));
                            paidFeesButton.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.unselected_tab));
                            remainingFeesButton.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.selected_tab));
                            FeesAdapter remainingFeesAdapter = new FeesAdapter(getActivity(),RemainingFeesArray,RemainingValueArray,0);
                            feesListView.setAdapter(remainingFeesAdapter);
                        }
                    });
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                    if(response.equals("Default"))
                    {
                        Toast.makeText(getActivity(),"Sorry, something went wrong",Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Any body that does not parse as fees JSON, including the empty body from
                        // a non-OK status, goes to AccessDenied together with the activity.
                        AccessDenied accessDenied = new AccessDenied(getActivity(),response);
                        accessDenied.check();
                    }
                }
            }
        }

        /**
         * Converts server timestamps in the pattern yyyy-MM-dd HH:mm:ss to "dd, MMM yyyy". The
         * input must match that pattern; the catches only log, leaving parsedDate null for the
         * format call below.
         */
        private String date(String date)
        {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date parsedDate = null;
            try {
                parsedDate = format.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }

            // Locale.ENGLISH keeps month abbreviations in English whatever the device locale.
            return new SimpleDateFormat("dd, MMM yyyy", Locale.ENGLISH).format(parsedDate);
        }
    }

}
