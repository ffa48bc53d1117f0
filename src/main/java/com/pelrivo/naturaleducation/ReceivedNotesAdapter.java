/*
 * Shows received notes as an expandable list whose groups are the entries of the given month list,
 * in list order, and whose children are each month's notes. Each child row shows the note's
 * subject, message and date, and gets one file row per attached file. A file row's button starts a
 * DownloadFile task, which shows a progress dialog while the file is copied off the main thread.
 * When the copy succeeds, the task hands the saved file to a viewer app through a FileProvider
 * content URI.
 */
package com.pelrivo.naturaleducation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Expandable list of ReceivedNotesFragment: one group a month, one child a note with its files.
 * A file's Download button saves it where MonthlyAdapter saves reports and then opens it.
 */
public class ReceivedNotesAdapter extends BaseExpandableListAdapter {
    /**
     * Used to inflate rows, read the stored preferences, build the progress dialog and start the
     * viewer activity.
     */
    private Context context;
    /**
     * The caller's list itself is stored. Each entry's item list must be non-null, because the
     * child count calls size() on it.
     */
    private ArrayList<ReceivedNotesDetails> months;
    private LayoutInflater inflater;

    public ReceivedNotesAdapter(Context context, ArrayList<ReceivedNotesDetails> months) {
        this.context = context;
        this.months = months;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        return months.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return months.get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return months.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return months.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; hasStableIds returns false, so the list does not treat them as
        // identities across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows are inflated only when there is no recycled view; otherwise only the month
        // text is replaced.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.received_notes_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.received_notes_group_monthName))
                .setText(months.get(groupPosition).getMonthName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The ViewHolder is made once per inflated row and kept as the view's tag, so recycled
        // rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.received_notes_child, parent, false);
            holder = new ViewHolder();
            holder.notesSubject = (TextView) convertView.findViewById(R.id.received_notes_child_subject);
            holder.notesMessage = (TextView) convertView.findViewById(R.id.received_notes_child_message);
            holder.notesDate = (TextView) convertView.findViewById(R.id.received_notes_child_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ReceivedNotesChildList note = months.get(groupPosition).getItems().get(childPosition);
        holder.notesSubject.setText(note.getSubject());
        holder.notesMessage.setText(note.getMessage());
        holder.notesDate.setText(note.getDate());

        // A recycled row still holds the previous note's file rows.
        LinearLayout files = (LinearLayout) convertView.findViewById(R.id.received_notes_child_files);
        files.removeAllViews();
        // The loop is driven by the file-name list but reads the file-id list at the same index,
        // so fileId needs at least as many entries as fileName.
        for (int i = 0; i < note.getFileName().size(); i++) {
            View fileRow = inflater.inflate(R.layout.received_notes_file, files, false);
            // This holder is never set as a tag; it only binds the freshly inflated file row.
            ViewHolder fileHolder = new ViewHolder();
            fileHolder.FileName = (TextView) fileRow.findViewById(R.id.received_notes_file_name);
            fileHolder.Download = (Button) fileRow.findViewById(R.id.received_notes_file_download);
            fileHolder.FileName.setText(note.getFileName().get(i));
            // Captured as a final local so each button's listener keeps its own file's path.
            final String filePath = note.getFileId().get(i);
            fileHolder.Download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences preferences = context.getSharedPreferences("CCSPreferences", Context.MODE_PRIVATE);
                    // The saved name is the part after the last slash: "notes/2/report.pdf" gives
                    // "report.pdf". A path with no slash gives -1 + 1 = 0, so the whole path is
                    // used.
                    String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    // The stored portal address and the file path are joined with no separator
                    // added, so any slash between them must already be in one of the two values.
                    new DownloadFile().execute(preferences.getString("baseUrl", null) + filePath, fileName);
                }
            });
            files.addView(fileRow);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Note rows are not selectable as items; only the Download buttons inside them react to
        // taps.
        return false;
    }

    /**
     * Saves strings[0] as Download/strings[1] on external storage, as MonthlyAdapter does, then
     * opens the saved file.
     */
    class DownloadFile extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        /**
         * Set on the worker thread in doInBackground and read in onPostExecute, which AsyncTask
         * runs after doInBackground has returned.
         */
        String fileName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.progressdialog));
            progressDialog.setMessage("Downloading...");
            // A tap outside the dialog does not close it, so it stays up until onPostExecute
            // dismisses it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The outcome is passed to onPostExecute as the text "true" or "false".
            String result = "true";
            fileName = strings[1];
            try {
                // Reads through an 8 KB buffer, copying 1 KB at a time into the Download folder
                // under the derived name.
                InputStream input = new BufferedInputStream(new URL(strings[0]).openStream(), 8192);
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString()
                        + "/Download/" + fileName);
                byte data[] = new byte[1024];
                int count;
                // read returns -1 at end of stream and may fill fewer than 1024 bytes, so only
                // count bytes are written on each pass.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // Any exception during opening, reading or writing turns the result into "false".
                result = "false";
                // String.valueOf turns a null exception message into the text "null".
                Log.e("Notes Download Error", String.valueOf(e.getMessage()));
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("Notes Download Result", s);
            // Dismissed before the branch, so the dialog closes on success and on failure alike.
            progressDialog.dismiss();
            if (s.equals("true")) {
                // getUriForFile throws IllegalArgumentException unless this authority belongs to a
                // declared provider whose paths cover the Download folder.
                Uri fileUri = FileProvider.getUriForFile(context,
                        "com.pelrivo.naturaleducation.provider",
                        new File(Environment.getExternalStorageDirectory().toString() + "/Download/" + fileName));
                // "Notes.PDF" gives "PDF", which is lowercased to "pdf" for the MIME lookup. A
                // name without a dot is taken whole as the extension, and an unknown extension
                // gives a null type.
                String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(fileUri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase()));
                // Lets the receiving app read the content URI, which it could not open otherwise.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "Sorry, something went wrong", Toast.LENGTH_LONG).show();
            }
        }
    }
}
