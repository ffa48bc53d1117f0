/*
 * Fetches the events list and shows each event's name and picture as a row. onCreate sets up the
 * toolbar and list, then checkConnection either starts GetEvents or shows a Retry dialog that
 * calls it again. GetEvents reads baseUrl from CCSPreferences and fetches the body off the UI
 * thread. Back on the UI thread it splits the JSON into two parallel lists, names and images, for
 * EventGalleryAdapter, which draws each row and loads its picture with Picasso. A failed request
 * ends in a toast, and a reply that does not parse goes to AccessDenied.check.
 */
package com.pelrivo.naturaleducation;

import android.app.AlertDialog;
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

/**
 * Activity that fetches the institute's events from the server on each creation and shows each
 * one's name and picture in a ListView. With no active network it shows a retry dialog instead.
 */
public class EventGallery extends AppCompatActivity {

    /**
     * Filled in onPostExecute, either with an EventGalleryAdapter or, when the event array is
     * empty, with only an empty view.
     */
    private ListView eventList;
    private Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_gallery);
        toolbar = (Toolbar) findViewById(R.id.event_gallery_toolbar);
        eventList = (ListView) findViewById(R.id.event_gallery_list);

        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here because setSupportActionBar ran just above; the
        // up arrow it enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Gallery");
        // Runs on every onCreate, so each new instance of this screen, including one the system
        // recreates, fetches the list again.
        checkConnection();
    }

    void checkConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only a null active network counts as offline; any non-null NetworkInfo starts the
        // request.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            new GetEvents().execute();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Internet Connection");
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage("Sorry, No Internet Connectivity detected. Please reconnect and try again.");
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retry repeats the same check, so the dialog comes back until a network is
                    // active, and only then does GetEvents start.
                    checkConnection();
                }
            });
            builder.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow acts like back; the call still falls through to super, whose result
                // is returned.
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * GETs studentapi/events, which answers {"status":true,"events":[{"name":…,"image":<url>}]}.
     */
    public class GetEvents extends AsyncTask<String, String, String> {
        /**
         * Created and shown in onPreExecute and dismissed in onPostExecute, both of which run on
         * the UI thread.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(EventGallery.this);
            progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(EventGallery.this, R.drawable.progressdialog));
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays "Default" if anything throws before the body is read.
            String result = "Default";
            HttpURLConnection connection;
            BufferedReader reader;
            StringBuilder builder = new StringBuilder();
            int statusCode;
            try {
                SharedPreferences preferences = getSharedPreferences("CCSPreferences", Context.MODE_PRIVATE);
                // With no stored baseUrl the null is concatenated as text, giving
                // "nullstudentapi/events", which has no protocol; new URL then throws
                // MalformedURLException and the task returns "Default".
                String baseUrl = preferences.getString("baseUrl", null);
                URL url = new URL(baseUrl + "studentapi/events");
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
                connection.connect();
                statusCode = connection.getResponseCode();
                // The stream is opened before the status is checked; for 4xx and 5xx codes
                // getInputStream throws IOException, so those replies also end as "Default", and
                // the else branch below only sees other non-200 codes.
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    // Lines are joined without separators; JSON needs none, because line breaks
                    // between tokens are only whitespace.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                } else {
                    Log.d("EventGalleryStatusCode", String.valueOf(statusCode));
                }
                // For a non-200 reply that gets this far the builder is empty, so result is ""
                // rather than "Default"; onPostExecute then fails to parse it and takes the
                // AccessDenied path.
                result = builder.toString();
                reader.close();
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
            Log.d("EventGalleryResult", result);
            progressDialog.dismiss();
            // Only the untouched sentinel means the request itself failed; any other text,
            // including an empty body, goes on to parsing.
            if (result.equals("Default")) {
                Toast.makeText(EventGallery.this, "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject object = new JSONObject(result);
                    // getBoolean accepts a JSON boolean or the strings "true" and "false"; a
                    // missing or otherwise typed status throws JSONException and lands in the
                    // catch below.
                    if (object.getBoolean("status")) {
                        JSONArray jsonArray = object.getJSONArray("events");
                        if (jsonArray.length() == 0) {
                            // No adapter is set in this branch, so the ListView counts as empty
                            // and setEmptyView shows that view in place of rows.
                            eventList.setEmptyView(findViewById(R.id.event_gallery_emptyView));
                        } else {
                            ArrayList<String> names = new ArrayList<>();
                            ArrayList<String> images = new ArrayList<>();
                            // names and images are filled in the same loop, so index i of each
                            // belongs to the same event; an entry without a name or image throws
                            // mid-loop and no rows are shown.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject data = jsonArray.getJSONObject(i);
                                names.add(data.getString("name"));
                                images.add(data.getString("image"));
                            }
                            // A fresh adapter replaces any earlier one, so the rows reflect only
                            // this reply.
                            eventList.setAdapter(new EventGalleryAdapter(EventGallery.this, names, images));
                        }
                    } else {
                        Toast.makeText(EventGallery.this, "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not the expected JSON is passed raw to AccessDenied.
                    new AccessDenied(EventGallery.this, result).check();
                }
            }
        }
    }

    /**
     * Rows of the event list: the event's picture and its name. names and images share indexes.
     */
    static class EventGalleryAdapter extends BaseAdapter {
        /**
         * Used only to start Picasso loads in getView.
         */
        private Context context;
        private ArrayList<String> names, images;
        private LayoutInflater inflater;

        EventGalleryAdapter(Context context, ArrayList<String> names, ArrayList<String> images) {
            this.context = context;
            this.names = names;
            this.images = images;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The row count comes from names alone; images has the same length because both lists
            // are built together in onPostExecute.
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the event name for the row; its image URL is reachable only through images.
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, so the view lookups happen
            // only when a row is inflated; text and picture are reset below for every row, so a
            // reused row never keeps an earlier event's content.
            if (view == null) {
                view = inflater.inflate(R.layout.event_gallery_adapter, parent, false);
                holder = new ViewHolder();
                holder.eventName = (TextView) view.findViewById(R.id.event_gallery_adapter_eventName);
                holder.eventImage = (ImageView) view.findViewById(R.id.event_gallery_adapter_eventImage);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.eventName.setText(names.get(position));
            // The launcher icon shows while the picture loads and stays if the load fails; Picasso
            // aims only its newest request at a recycled ImageView, so a late picture for the
            // row's earlier position does not overwrite it.
            Picasso.with(context).load(images.get(position)).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(holder.eventImage);
            return view;
        }
    }
}
