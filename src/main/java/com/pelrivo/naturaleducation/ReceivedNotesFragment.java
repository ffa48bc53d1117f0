/*
 * Shows a student's notes, assignments, notices or homework for one year, grouped by month in an
 * expandable list. When the view is created, the fragment checks for a network and starts
 * ReceivedNotesData. That task posts the student ID and attachment type from the "CCSPreferences"
 * store to the server, then parses the JSON reply on the UI thread into month groups of note rows.
 * A year-only date picker, opened from the options menu, sets selectedYear and starts a fresh
 * fetch, and the parser keeps only months of that year. The stored attachment type also sets the
 * wording of the empty-list text and the error toasts.
 */
package com.pelrivo.naturaleducation;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceivedNotesFragment extends Fragment {

    String subject,message,date;
    Calendar calendar;
    private int cDay;
    private int cyear;
    private int cMonth;
    /**
     * Year whose months the parser keeps. onPostExecute reads it when the reply arrives, so the
     * value at that moment decides which months are shown.
     */
    private int selectedYear;
    /**
     * Used only to turn each note's createAt date string into the text shown on its row.
     */
    DateSet dateSet = new DateSet();
    View view;
    private DatePickerDialog datePickerDialog;

    private ExpandableListView monthList;
    private ReceivedNotesAdapter adapter;

    /**
     * Month and day from the picker are ignored and only the year is kept. The new fetch starts at
     * once, without the network check that the first load goes through.
     */
    DatePickerDialog.OnDateSetListener mDateSetListner = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            selectedYear = year;
            new ReceivedNotesData().execute();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked, and the year-select item never
        // appears.
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.received_note_layout,container,false);
        monthList = (ExpandableListView)view.findViewById(R.id.receivedNotesMonthList);

        calendar = Calendar.getInstance();
        cDay = calendar.get(Calendar.DAY_OF_MONTH);
        cMonth = calendar.get(Calendar.MONTH);
        cyear = calendar.get(Calendar.YEAR);
        // cyear stays at today's year and seeds the picker. The picker changes only selectedYear.
        selectedYear = cyear;

        // Built once, after cyear, cMonth and cDay are set, because the constructor reads them.
        // onOptionsItemSelected reuses this same dialog, so it reopens on the last value picked.
        datePickerDialog = customDatePicker();

        // The list shows this view whenever it has no adapter or an adapter with no groups, so the
        // view is visible until the first reply fills the list.
        monthList.setEmptyView(view.findViewById(R.id.EmptyViewNotesTextView));

        monthList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {

                // adapter is set in onPostExecute before any group exists, so it is non-null
                // whenever a group can be expanded.
                int len = adapter.getGroupCount();

                for(int i=0; i<len; i++) {
                    // Keep only the newly expanded group open.
                    if(i != groupPosition) {
                        monthList.collapseGroup(i);
                    }
                }
            }
        });
        // The first load starts only after view and monthList are assigned, because onPostExecute
        // writes into both.
        checkConnection();
        return view;
    }

    /**
     * Returns a dialog that opens on today's date, with a custom "Select Year" title, and
     * mDateSetListner receives each pick. When the reflection below succeeds, only the year field
     * stays visible.
     */
    DatePickerDialog customDatePicker(){
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), mDateSetListner,cyear,cMonth,cDay);
        android.view.LayoutInflater inflater = getActivity().getLayoutInflater();

        View customHeading = inflater.inflate(R.layout.datepickerdialog,null,false);
        TextView title = (TextView)customHeading.findViewById(R.id.DatePickertitle);
        title.setText("Select Year");
        dialog.setCustomTitle(customHeading);

        // Hide the day and month pickers through reflection so only the year can be chosen.
        try {
            // getDeclaredFields lists only fields declared on the dialog's own runtime class, not
            // its superclasses. If no field named mDatePicker is found there, nothing is hidden.
            java.lang.reflect.Field[] datePickerDialogFields = dialog.getClass().getDeclaredFields();

            for (java.lang.reflect.Field datePickerDialogField : datePickerDialogFields) {

                if ("mDatePicker".equals(datePickerDialogField.getName())) {

                    datePickerDialogField.setAccessible(true);

                    DatePicker datePicker =
                            (DatePicker)datePickerDialogField.get(dialog);

                    // Names are looked up on the field's declared type, and both the Picker and
                    // Spinner names are tried. Whichever one is present is hidden.
                    Field datePickerFields[] = datePickerDialogField.getType().getDeclaredFields();

                    for (Field datePickerField : datePickerFields) {

                        if("mDayPicker".equals(datePickerField.getName()) || "mDaySpinner".equals(datePickerField.getName())) {

                            datePickerField.setAccessible(true);

                            Object dayPicker = datePickerField.get(datePicker);

                            ((View) dayPicker).setVisibility(View.GONE);
                        }

                        if("mMonthPicker".equals(datePickerField.getName()) || "mMonthSpinner".equals(datePickerField.getName())) {

                            datePickerField.setAccessible(true);

                            Object monthPicker = datePickerField.get(datePicker);

                            ((View) monthPicker).setVisibility(View.GONE);
                        }
                    }

                    // Hides the calendar grid as well, so no day can be chosen through it.
                    datePicker.setCalendarViewShown(false);
                }
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items already in the menu, so only the receivednote_date items remain.
        menu.clear();
        inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.receivednote_date, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.dateSelect)
        {
            // Shows the single dialog built in onCreateView rather than creating a new one.
            datePickerDialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * A null active network counts as offline. Any non-null network, connected or not, starts the
     * fetch.
     */
    void checkConnection(){
        ConnectivityManager manager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();

        if (activeNetworkInfo != null) {
            ReceivedNotesData receivedNotesData = new ReceivedNotesData();
            receivedNotesData.execute();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle("No Internet Connection");
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage("Sorry, No Internet Connectivity detected. Please reconnect and try again.");
            // Retry runs the check again, so each failed retry opens a new alert.
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkConnection();
                }
            });
            builder.show();
        }
    }

    /**
     * Fetches the notes off the UI thread and builds the month groups back on it. The String
     * result is the raw response body, or the marker "Default" when the request threw.
     */
    class ReceivedNotesData extends AsyncTask<String,String,String>{
        ProgressDialog dialog;
        /**
         * Captured when the task is constructed on the UI thread. doInBackground reads preferences
         * through this field.
         */
        Context context = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getActivity());
            dialog.setIndeterminateDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.progressdialog));
            dialog.setMessage("Loading...");
            // The dialog is dismissed in both branches of onPostExecute, before any JSON is
            // parsed, unless the fragment has been left.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Stays "Default" if a MalformedURLException or IOException is thrown, and
            // onPostExecute treats that value as failure.
            String result = "Default";
            StringBuilder builder = new StringBuilder();
            try {

                SharedPreferences preferences = context.getSharedPreferences("CCSPreferences",Context.MODE_PRIVATE);
                String baseURL = preferences.getString("baseUrl",null);
                String attachmentType = preferences.getString("attachmentType",null);
                // If baseUrl is absent, the string begins with "null" and has no protocol. new URL
                // then throws MalformedURLException, and "Default" is returned.
                URL url = new URL(baseURL+"studentapi/studentviewnotes");
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                // The body is key=value pairs joined by '&', with values not encoded. A missing
                // preference is sent as the text null.
                String parameter = "studentId="+preferences.getString("studentID",null)+"&attachmentType="+attachmentType;
                connection.setRequestMethod("POST");
                connection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
                connection.setDoOutput(true);
                DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
                // writeBytes writes only the low byte of each char, so only single-byte characters
                // reach the server unchanged.
                dataOutputStream.writeBytes(parameter);
                dataOutputStream.flush();
                dataOutputStream.close();
                int responseCode = connection.getResponseCode();
                // For a status of 400 or more, getInputStream throws IOException and the result
                // stays "Default". A non-OK status below 400 leaves the builder empty, and an
                // empty string is returned.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Lines are joined without separators, which does not change how the JSON
                    // parses.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                }else {
                    final String statusCode = String.valueOf(connection.getResponseCode());
                    Log.d("Notes StatusCode",statusCode);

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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
           Log.d("Student Notes Result",s);
            // A student who left the screen while it loaded has no use for the notes.
            if (getActivity() == null) {
                return;
            }
            // Only "Default" counts as failure here. Any other string, including an empty one,
            // goes on to JSON parsing.
            if(s.equals("Default")){
                dialog.dismiss();
                Toast.makeText(getActivity(),"Sorry, something went wrong",Toast.LENGTH_SHORT).show();
            }
            else{
                dialog.dismiss();
                SharedPreferences preferences = getActivity().getSharedPreferences("CCSPreferences",Context.MODE_PRIVATE);
                try {
                    JSONObject object = new JSONObject(s);
                    // Sets the empty-view wording for the four known attachment types before
                    // status is checked. Any other type leaves the text as it was.
                    if(preferences.getString("attachmentType",null).equals("notes")) {
                        TextView empty = (TextView) view.findViewById(R.id.EmptyViewNotesTextView);
                        empty.setText("No Notes for Selected Year");
                    }
                    else if(preferences.getString("attachmentType",null).equals("assignment")) {
                        TextView empty = (TextView) view.findViewById(R.id.EmptyViewNotesTextView);
                        empty.setText("No Assignment for Selected Year");
                    }
                    else if(preferences.getString("attachmentType",null).equals("notice")) {
                        TextView empty = (TextView) view.findViewById(R.id.EmptyViewNotesTextView);
                        empty.setText("No Notice for Selected Year");
                    }
                    else if(preferences.getString("attachmentType",null).equals("homework")) {
                        TextView empty = (TextView) view.findViewById(R.id.EmptyViewNotesTextView);
                        empty.setText("No Homework for Selected Year");
                    }

                    // A false status changes no adapter, so a list from an earlier fetch stays on
                    // screen. The empty text appears only when no groups are shown.
                    if(!object.getBoolean("status")){
                        monthList.setEmptyView(view.findViewById(R.id.EmptyViewNotesTextView));
                    }
                    else if (object.getBoolean("status")) {

                        ArrayList<ReceivedNotesDetails> gTitles = new ArrayList<ReceivedNotesDetails>();
                        ArrayList<ReceivedNotesChildList> gChildTitles ;

                        try {
                            // notes maps month keys to arrays of note objects. Groups appear in
                            // the order keys() returns them.
                            JSONObject notesByMonth = object.getJSONObject("notes");
                            Iterator<String> mKeys = notesByMonth.keys();
                            while(mKeys.hasNext()) {
                                String key = mKeys.next();
                                // Only month keys whose first four characters equal selectedYear are
                                // added; for example, a key starting "2019" is kept only when
                                // selectedYear is 2019. A key shorter than four characters, or with a
                                // non-numeric prefix, throws, and the catch below drops every
                                // month not yet processed.
                                if(selectedYear==Integer.parseInt(key.substring(0,4))) {
                                    ReceivedNotesDetails details = new ReceivedNotesDetails();
                                    details.setMonthName(key);
                                    gChildTitles = new ArrayList<ReceivedNotesChildList>();

                                    JSONArray monthNotes = object.getJSONObject("notes").getJSONArray(key);
                                    for (int i = 0; i < monthNotes.length(); i++) {
                                        JSONObject note = monthNotes.getJSONObject(i);

                                        ReceivedNotesChildList list = new ReceivedNotesChildList();

                                        // Each note needs a createAt object with a date string,
                                        // plus notesSubject and note strings. If any is missing,
                                        // the inner catch stops all further months.
                                        JSONObject createAt = note.getJSONObject("createAt");
                                        String date = createAt.getString("date");
                                        list.setDate(dateSet.DateToFormatYMDHMStoDAYMY(date, 0));
                                        list.setSubject(note.getString("notesSubject"));
                                        list.setMessage(note.getString("note"));

                                        //file Details
                                        ArrayList<String> fileNameList = new ArrayList<>();
                                        ArrayList<String> fileIdList = new ArrayList<>();


                                        // Files are read only when file is a JSON array. Null, an
                                        // object or a string leaves both lists empty, and a
                                        // missing file key makes get throw.
                                        if (note.get("file") instanceof JSONArray) {
                                            if (!note.isNull("file")) {
                                                JSONArray file = note.getJSONArray("file");
                                                for (int j = 0; j < file.length(); j++) {
                                                    JSONObject fileEntry = file.getJSONObject(j);
                                                    String fName = fileEntry.getString("fileName");
                                                    String fId = fileEntry.getString("fileURL");

                                                    fileNameList.add(fName);
                                                    fileIdList.add(fId);

                                                }
                                            }
                                        }

                                        list.setFileName(fileNameList);
                                        list.setFileId(fileIdList);

                                        gChildTitles.add(list);
                                    }

                                    details.setItems(gChildTitles);

                                    gTitles.add(details);
                                }
                                // Runs once per key, matching or not, so the adapter is rebuilt
                                // after every key from the months collected so far. After the last
                                // key it holds every month of selectedYear, or none, which shows
                                // the empty view.
                                adapter = new ReceivedNotesAdapter(getActivity(),gTitles);
                                monthList.setAdapter(adapter);
                                monthList.setEmptyView(view.findViewById(R.id.EmptyViewNotesTextView));
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    if(s.equals("Default")){
                        Toast.makeText(getActivity(),"Sorry, something went wrong",Toast.LENGTH_SHORT).show();

                    }
                    else if(preferences.getString("attachmentType",null).equals("notes")) {
                        Toast.makeText(getActivity(),"No Notes for Selected Year",Toast.LENGTH_LONG).show();

                    }
                    else if(preferences.getString("attachmentType",null).equals("assignment")) {
                        Toast.makeText(getActivity(),"No Assignment for Selected Year",Toast.LENGTH_LONG).show();

                    }
                    else if(preferences.getString("attachmentType",null).equals("notice")) {
                        Toast.makeText(getActivity(),"No Notice for Selected Year",Toast.LENGTH_LONG).show();

                    }
                    else if(preferences.getString("attachmentType",null).equals("homework")) {
                        Toast.makeText(getActivity(),"No Homework for Selected Year",Toast.LENGTH_LONG).show();

                    }
                }
            }
        }
    }
}
