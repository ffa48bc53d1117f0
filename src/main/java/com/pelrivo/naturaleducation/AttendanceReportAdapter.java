/*
 * Feeds the type "1" attendance list from three caller-owned parallel lists: the subject, status
 * and time at the same index form one row. The row count comes from subject, so status and time
 * must be at least as long. Rows are recycled through a ViewHolder, the status word picks the
 * coloured background, and subject names are shown with each word capitalised.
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
 * Class alloted for populating Attendance Report in Double Time
 */
public class AttendanceReportAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * Kept by reference rather than copied, so changes the caller makes to them show on the next
     * redraw.
     */
    ArrayList<String> status, time, subject;


    public AttendanceReportAdapter(Context context, ArrayList<String> subject, ArrayList<String> status, ArrayList<String> time) {
        this.context = context;
        this.time = time;
        this.status = status;
        this.subject = subject;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return subject.size();
    }

    @Override
    public Object getItem(int position) {
        return subject.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is nothing to recycle; otherwise the holder stored
        // in the view's tag is reused, avoiding repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.attendance_report_adapter, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.AttendanceReportStatus = (TextView) convertView.findViewById(R.id.attendancereport_adapter_status);
            viewHolder.AttendanceReportTime = (TextView) convertView.findViewById(R.id.attendance_report_time);
            viewHolder.AttendanceReportSubject = (TextView) convertView.findViewById(R.id.attendance_report_subject);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.AttendanceReportStatus.setText(status.get(position));
        viewHolder.AttendanceReportSubject.setText(EveryFirstLetterCapital(subject.get(position)));


        // Only the exact words "Absent", "Present" and "Leave" set a background; any other text
        // sets none.
        if (status.get(position).equals("Absent")) {
            viewHolder.AttendanceReportStatus.setBackgroundResource(R.drawable.absent);
        } else if (status.get(position).equals("Present")) {
            viewHolder.AttendanceReportStatus.setBackgroundResource(R.drawable.present);
        } else if (status.get(position).equals("Leave")) {
            viewHolder.AttendanceReportStatus.setBackgroundResource(R.drawable.leave);
        }
        viewHolder.AttendanceReportTime.setText(time.get(position));
        return convertView;
    }

    /**
     * Lowercases the text, then uppercases the first letter at the start or after whitespace. The
     * flag stays set across non-letters, so "data structures" gives "Data Structures" and "2nd
     * year" gives "2Nd Year".
     */
    public String EveryFirstLetterCapital(String str) {
        char[] charArray = str.toLowerCase().toCharArray();
        boolean foundSpace = true;
        for (int i = 0; i < charArray.length; i++) {
            if (foundSpace && Character.isLetter(charArray[i])) {
                charArray[i] = Character.toUpperCase(charArray[i]);
                foundSpace = false;
            } else if (Character.isWhitespace(charArray[i])) {
                foundSpace = true;
            }
        }
        return String.valueOf(charArray);
    }

}
