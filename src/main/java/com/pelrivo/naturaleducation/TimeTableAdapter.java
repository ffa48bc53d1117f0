/*
 * Shows a day's timetable as a vertical list of batch rows, and each row holds its own horizontal
 * list of lecture cards. The outer adapter reads one TimeTableDetails per batch and finds that
 * batch's lectures in its lectureDetails map, using its own batchName as the key. It shows the
 * lecture count and hands the list to a fresh inner TimeTableDataAdapter. The inner adapter binds
 * one lecture per card, using the same TimeTableDetails type.
 */
package com.pelrivo.naturaleducation;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Outer adapter with one row per list entry. Each entry is expected to carry a batchName and a
 * lectureDetails map that has that name as a key.
 */
public class TimeTableAdapter extends RecyclerView.Adapter<TimeTableAdapter.ViewHolder> {

    private Context context;
    private ArrayList<TimeTableDetails> timeTableDetailsArrayList;

    public TimeTableAdapter(Context context, ArrayList<TimeTableDetails> timeTableDetailsArrayList) {
        this.context = context;
        this.timeTableDetailsArrayList = timeTableDetailsArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_table_adapter, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        TimeTableDetails timeTableDetails = timeTableDetailsArrayList.get(position);
        ArrayList<TimeTableDetails> lectures;

        holder.batchName.setText(timeTableDetails.batchName);
        // The lookup must use the same string the map was filled under. The fragment builds each
        // map with exactly one key, the batch name.
        lectures = timeTableDetails.lectureDetails.get(timeTableDetails.batchName);

        // Only counts above one take the plural: 3 gives "(3) Lectures", while 1 and 0 both give
        // "(n) Lecture".
        if (lectures.size()>1)
        {
            holder.totalLecture.setText("(" + lectures.size() + ") Lectures");
        }
        else
        {
            holder.totalLecture.setText("(" + lectures.size() + ") Lecture");
        }
        // A new inner adapter and horizontal layout manager are set on every bind. A recycled row
        // therefore drops the lecture list it showed before and shows this batch's lectures.
        TimeTableDataAdapter timeTableDataAdapter = new TimeTableDataAdapter(context,lectures);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
        holder.lectureData.setLayoutManager(layoutManager);
        holder.lectureData.setAdapter(timeTableDataAdapter);
    }

    @Override
    public int getItemCount() {
        return timeTableDetailsArrayList.size();
    }

    /**
     * Non-static inner class, so it can only be built through an outer adapter instance, which
     * onBindViewHolder supplies implicitly.
     */
    public class TimeTableDataAdapter extends RecyclerView.Adapter<TimeTableDataAdapter.ViewHolder> {

        private Context context;
        private ArrayList<TimeTableDetails> timeTableDataArray;

        public TimeTableDataAdapter(Context context, ArrayList<TimeTableDetails> timeTableDataArray) {
            this.context = context;
            this.timeTableDataArray = timeTableDataArray;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_table_data_adapter, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            TimeTableDetails timeTableDataDetails = timeTableDataArray.get(position);
            holder.facultyName.setText(timeTableDataDetails.facultyName);
            // Start and end are joined as "start to end". The fragment has already formatted both
            // values before storing them.
            holder.time.setText(timeTableDataDetails.startTime + " to " + timeTableDataDetails.endTime);
            holder.roomNo.setText(timeTableDataDetails.roomNo);
            holder.subjectName.setText(timeTableDataDetails.subjectName);
        }

        @Override
        public int getItemCount() {
            return timeTableDataArray.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView facultyName,time,subjectName,roomNo;

            public ViewHolder(View itemView) {
                super(itemView);
                facultyName = itemView.findViewById(R.id.time_table_adapter_facultyName);
                time = itemView.findViewById(R.id.time_table_adapter_time);
                roomNo = itemView.findViewById(R.id.time_table_adapter_roomNo);
                subjectName = itemView.findViewById(R.id.time_table_adapter_subjectName);
            }
        }
    }

    /**
     * Holds the batch name label, the count label and the nested RecyclerView that gets a new
     * inner adapter on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView batchName,totalLecture;
        public RecyclerView lectureData;

        public ViewHolder(View itemView) {
            super(itemView);
            batchName = itemView.findViewById(R.id.time_table_adapter_batchName);
            lectureData = itemView.findViewById(R.id.time_table_adapter_lectureData);
            totalLecture = itemView.findViewById(R.id.time_table_adapter_totalLecture);
        }
    }
}
