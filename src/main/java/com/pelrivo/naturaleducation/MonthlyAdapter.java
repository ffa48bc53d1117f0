/*
 * Lists monthly report files from three parallel lists (year, month number and server path) and
 * downloads the chosen one into the Download folder on external storage. Each row shows "Report
 * For (year-Mon)". Its button joins the stored baseUrl with the row's path and runs a Download
 * task, which shows a progress dialog and copies the file in 1 KB chunks. On success the task
 * posts a notification that opens the file as a PDF. getCount uses the year list's size, but each
 * row reads all three lists at the same index, so they must be the same length.
 */
package com.pelrivo.naturaleducation;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class MonthlyAdapter extends BaseAdapter {
    Context context;
    /**
     * Parallel lists: index i in each one describes the same report.
     */
    ArrayList<String> Year,Url,Month;
    LayoutInflater inflater;
    String MonthName[]={"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};

    public MonthlyAdapter(Context context,ArrayList<String> year, ArrayList<String> url, ArrayList<String> month) {
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Year = year;
        Url = url;
        this.context=context;
        Month = month;
    }

    @Override
    public int getCount() {
        return Year.size();
    }

    @Override
    public Object getItem(int i) {
        return Year.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view==null){
            holder=new ViewHolder();
            view=inflater.inflate(R.layout.monthly_adapter,viewGroup,false);
            holder.FileName= (TextView) view.findViewById(R.id.monthly_adapter_monthName);
            holder.Download= (Button) view.findViewById(R.id.monthly_adapter_downloadFile);
            view.setTag(holder);
        }
        else{
            holder= (ViewHolder) view.getTag();
        }
        String reportYear=Year.get(i);
        String reportMonth=Month.get(i);
        // The month is a 1-based number: "3" gives "Mar", so year "X" with month "3" shows
        // "X-Mar"; a value outside 1 to 12 or a non-number throws.
        String month=MonthName[Integer.parseInt(reportMonth)-1];
        String MonthString=reportYear+"-"+month;
        holder.FileName.setText("Report For ("+MonthString+")");

        holder.Download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences preferences=context.getSharedPreferences("CCSPreferences", Context.MODE_PRIVATE);
                String filePath=Url.get(i);
                // The text after the last slash becomes the local file name in the Download
                // folder.
                String fileName=filePath.substring(filePath.lastIndexOf("/")+1);
                System.out.println(Url.get(i));
                // The first parameter is the full URL (the baseUrl saved at login plus the row's
                // path) and the second is the local file name.
                new Download().execute(preferences.getString("baseUrl",null)+Url.get(i),
                        fileName);
            }
        });
        return view;
    }

    class ViewHolder{
        TextView FileName;
        Button Download;
    }
    class Download extends AsyncTask<String,String,String> {
        ProgressDialog progressDialog;
        // This download's own file, which its notification names and opens.
        String file;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new ProgressDialog(context);
            progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(context,R.drawable.progressdialog));
            progressDialog.setMessage("Downloading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Returned as the text "true" or "false", which onPostExecute compares.
            String result="true";
            file=strings[1];
            try {
                URL url=new URL(strings[0]);
                URLConnection connection=url.openConnection();
                connection.connect();
                int lenghtOfFile=connection.getContentLength();
                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // Output stream
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString()
                        + "/Download/"+strings[1]);
                byte data[] = new byte[1024];
                long total = 0;
                int count = 0;
                // Progress is the percentage of the reported length read so far: 512 of 2048 bytes
                // gives 25.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
            } catch (Exception e) {
                // Any failure, whether connecting, reading or writing, turns the result into
                // "false" and shows the error toast.
                result="false";
                Log.e("Error: ", e.getMessage());
            }
            return result;
        }

        @SuppressLint("NewApi")
        @Override
        @SuppressWarnings("deprecation")
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        protected void onPostExecute(String s) {
            Log.d("MonthlyReport Download Result ",s);
            progressDialog.dismiss();
            if(s.equals("true")){
                NotificationManager manager= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder notification=new NotificationCompat.Builder(context);
                notification.setSmallIcon(R.mipmap.ic_launcher);
                notification.setContentTitle("Classcare Student");
                notification.setContentText(file+" Downloaded");

                NotificationCompat.InboxStyle inboxStyle=new NotificationCompat.InboxStyle();
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                // From Android N onward a file Uri cannot be passed to another app, so a
                // FileProvider content Uri under the package's ".provider" authority is used, with
                // read permission granted; older versions use the file Uri directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri fileUri = FileProvider.getUriForFile(
                            context,
                            context.getApplicationContext().getPackageName() + ".provider",
                            new File(Environment.getExternalStorageDirectory().toString()
                                    + "/Download/" + file));
                    // The MIME type is always the one for "pdf", whatever the file's extension.
                    String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf");
                    intent.setDataAndType(fileUri, mimetype);
                } else {
                    intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory().toString()
                            + "/Download/"+file)), MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"));
                }

                PendingIntent pendingIntent=PendingIntent.getActivity(context,0,intent,0);
                notification.setContentIntent(pendingIntent);
                notification.setAutoCancel(true);
                inboxStyle.addLine(file);
                inboxStyle.addLine("Downloaded");
                notification.setStyle(inboxStyle);
                // Notification id 0 is fixed, so each later download's notification replaces the
                // one before.
                manager.notify(0,notification.build());

            }else{
                Toast.makeText(context, "Sorry, something went wrong", Toast.LENGTH_LONG).show();
            }
        }
    }
}
