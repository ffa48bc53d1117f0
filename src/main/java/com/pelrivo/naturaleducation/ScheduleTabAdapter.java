/*
 * Feeds a ListView with one row per lecture from five parallel lists that share the same indexes.
 * The row count comes from lectureName, so every other list must hold at least as many entries.
 * Each row shows the subject and faculty name with each word capitalised, the time range, the
 * duration, and the topic, or "-" when the topic is missing.
 */
package com.pelrivo.naturaleducation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ScheduleTabAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> lectureName, lectureTime, facultyName, scheduleTopic, timeDifference;
    LayoutInflater inflater;
    String date;
    /**
     * The lists are stored as given, not copied, so any change to them shows on the next redraw.
     */
    public ScheduleTabAdapter(Context context, ArrayList<String> lectureName, ArrayList<String> lectureTime, ArrayList<String> facultyName, ArrayList<String> scheduleTopic, String date, ArrayList<String> timeDifference) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.lectureName = lectureName;
        this.lectureTime = lectureTime;
        this.facultyName = facultyName;
        this.scheduleTopic = scheduleTopic;
        this.timeDifference = timeDifference;
        this.context = context;
        this.date = date;
    }

    @Override
    public int getCount() {
        // Only lectureName is counted; getView reads the other four lists at the same position.
        return lectureName.size();
    }

    @Override
    public Object getItem(int position) {
        return lectureName.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is no recycled view; its looked-up TextViews are
        // stored in the tag so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.schedule_lecture_tab_adapter, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.scheduleSubjectName = (TextView) convertView.findViewById(R.id.schedule_tab_adapter_subjectName);
            viewHolder.scheduleSubjectTime = (TextView) convertView.findViewById(R.id.schedule_tab_adapter_time);
            viewHolder.scheduleFacultyName = (TextView) convertView.findViewById(R.id.schedule_tab_adapter_facultyName);
            viewHolder.scheduleTimeDifference = (TextView) convertView.findViewById(R.id.schedule_tab_adapter_timeDifference);
            viewHolder.scheduleTopic = (TextView) convertView.findViewById(R.id.schedule_tab_adapter_topic);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.scheduleSubjectName.setText(EveryFirstLetterCapital(lectureName.get(position)));
        viewHolder.scheduleSubjectTime.setText(lectureTime.get(position));
        viewHolder.scheduleFacultyName.setText(EveryFirstLetterCapital(facultyName.get(position)));
        viewHolder.scheduleTimeDifference.setText(timeDifference.get(position));
        // An empty topic or the literal text "null" is shown as "-".
        if (scheduleTopic.get(position).equals("") || scheduleTopic.get(position).equals("null")) {
            viewHolder.scheduleTopic.setText("-");
        } else {
            viewHolder.scheduleTopic.setText(scheduleTopic.get(position));
        }

        return convertView;
    }

    /**
     * Lowercases the text, then uppercases the first letter after each whitespace; other symbols
     * do not start a new word, so "data STRUCTURES-ii" becomes "Data Structures-ii" and "3d art"
     * becomes "3D Art".
     */
    public String EveryFirstLetterCapital(String values) {
        char[] chars = values.toLowerCase().toCharArray();
        boolean found = false;
        for (int i = 0; i < chars.length; i++) {
            // A letter is capitalised only when found is false, that is at the start or after
            // whitespace; digits and punctuation leave found unchanged.
            if (Character.isLetter(chars[i])) {
                if (found == false) {
                    chars[i] = Character.toUpperCase(chars[i]);
                    found = true;
                }
            } else if (Character.isWhitespace(chars[i])) {
                found = false;
            }
        }
        return String.valueOf(chars);
    }
}
