/*
 * Binds two lists that share indexes to attendance rows: each status code picks the row's label
 * and background, and dateTime gives the row's date. The row count comes from status, so dateTime
 * needs at least as many entries.
 */
package com.pelrivo.naturaleducation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Populates the Attendance Report in Single Time: one row per record of the selected day, with its
 * date and its status. status holds the server's codes ("a", "p", anything else is leave) and
 * shares indexes with dateTime.
 */
public class SingleTimeAttendaceAdapterForAttendanceReport extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    ArrayList<String> status, dateTime;

    public SingleTimeAttendaceAdapterForAttendanceReport(Context context, ArrayList<String> status, ArrayList<String> dateTime) {
        this.context = context;
        this.status = status;
        this.dateTime = dateTime;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return status.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw status code, not the label that is shown.
        return status.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The holder is created once per inflated row and reused from the tag when the row is
        // recycled.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.single_time_attendance_adapter, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.AttendanceReportStatus = (TextView) convertView.findViewById(R.id.single_time_attendance_adapter_status);
            viewHolder.AttendanceReportTime = (TextView) convertView.findViewById(R.id.single_time_attendance_adapter_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.AttendanceReportTime.setText(dateTime.get(position));
        // Same texts and backgrounds as AttendanceReport gives AttendanceReportAdapter's rows.
        if (status.get(position).equals("a")) {
            viewHolder.AttendanceReportStatus.setText("Absent");
            viewHolder.AttendanceReportStatus.setBackgroundResource(R.drawable.absent);
        } else if (status.get(position).equals("p")) {
            viewHolder.AttendanceReportStatus.setText("Present");
            viewHolder.AttendanceReportStatus.setBackgroundResource(R.drawable.present);
        } else {
            viewHolder.AttendanceReportStatus.setText("Leave");
            viewHolder.AttendanceReportStatus.setBackgroundResource(R.drawable.leave);
        }
        return convertView;
    }
}
