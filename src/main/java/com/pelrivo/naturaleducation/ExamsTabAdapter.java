/*
 * Lists exams by name and subject, and opens a dialog with the exam time, total and passing marks
 * and topic for the tapped row. All values come from parallel lists indexed by row position. A row
 * view is reused through a ViewHolder, and its click listener is set again on every bind so it
 * captures the current position.
 */
package com.pelrivo.naturaleducation;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ExamsTabAdapter extends BaseAdapter {

    /**
     * Parallel lists, each indexed by row position; getCount uses examName's size.
     */
    ArrayList<String> examName;
    Context context;
    ArrayList<String> examTime;
    ArrayList<String> examSubjectName;
    ArrayList<String> examDuration;
    ArrayList<String> examTotalMarks;
    ArrayList<String> examPassingMarks;
    ArrayList<String> examTopic;
    LayoutInflater inflater;

    public ExamsTabAdapter(Context context, ArrayList<String> examName, ArrayList<String> examTime, ArrayList<String> examSubjectName, ArrayList<String> examDuration, ArrayList<String> examTotalMarks, ArrayList<String> examPassingMarks,ArrayList<String> examTopic) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.examName = examName;
        this.examTime = examTime;
        this.examSubjectName = examSubjectName;
        this.examDuration = examDuration;
        this.examTotalMarks = examTotalMarks;
        this.examPassingMarks = examPassingMarks;
        this.examTopic = examTopic;
        this.context = context;
    }

    @Override
    public int getCount() {
        return examName.size();
    }

    @Override
    public Object getItem(int position) {
        return examName.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {

            // Inflated with a null parent, so the row's root layout parameters from XML are not
            // applied against the list.
            convertView = inflater.inflate(R.layout.exam_tab_adapter, null);
            holder = new ViewHolder();
            holder.examTabExamName = (TextView) convertView.findViewById(R.id.exam_tab_adapter_examName);
            holder.examTabExamSubjectName = (TextView) convertView.findViewById(R.id.exam_tab_adapter_subjectName);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.examTabExamName.setText(EveryFirstLetterCapital(examName.get(position)));
        holder.examTabExamSubjectName.setText(EveryFirstLetterCapital(examSubjectName.get(position)));

        // Replaced on each bind, so a recycled row opens the dialog for its new position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new untitled dialog is built on each tap; nothing refers to it after it is
                // dismissed.
                final Dialog popupUpcomingExam = new Dialog(context);

                popupUpcomingExam.requestWindowFeature(Window.FEATURE_NO_TITLE);
                popupUpcomingExam.setContentView(R.layout.popup_upcoming_exam_info);
                TextView popupUpcomingExamName = (TextView) popupUpcomingExam.findViewById(R.id.popup_upcoming_exam_ExamName_ExamDate);
                TextView popupUpcomingExamTime = (TextView) popupUpcomingExam.findViewById(R.id.popup_upcoming_examTime);
                TextView popupUpcomingExamTotalMarks = (TextView) popupUpcomingExam.findViewById(R.id.popup_upcoming_exam_totalMarks);
                TextView popupUpcomingExamPassingMarks = (TextView) popupUpcomingExam.findViewById(R.id.popup_upcoming_exam_passingMarks);
                TextView popupUpcomingExamTopic = (TextView) popupUpcomingExam.findViewById(R.id.popup_upcoming_examTopics);
                RelativeLayout relativeLayout = (RelativeLayout) popupUpcomingExam.findViewById(R.id.popup_upcoming_exam_relativeLayoutTwo);

                popupUpcomingExamName.setText(EveryFirstLetterCapital(examName.get(position)));
                popupUpcomingExamTime.setText(examTime.get(position));
                popupUpcomingExamTotalMarks.setText(examTotalMarks.get(position));
                popupUpcomingExamPassingMarks.setText(examPassingMarks.get(position));
                // An empty topic or the text "null" is shown as "-".
                if (examTopic.get(position).equals("") || examTopic.get(position).equals("null")) {
                    popupUpcomingExamTopic.setText("-");
                } else {

                    popupUpcomingExamTopic.setText(examTopic.get(position));
                }
                // Tapping this layout inside the dialog closes it.
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupUpcomingExam.dismiss();
                    }
                });

                popupUpcomingExam.show();
            }
        });
        return convertView;
    }

    /**
     * Same re-casing as ExamReportAdapter: for example, "mid TERM 2nd" becomes "Mid Term 2Nd". It
     * is used for both the exam name and the subject.
     */
    public String EveryFirstLetterCapital(String s) {
        char[] chars = s.toLowerCase().toCharArray();
        boolean found = false;
        for (int i = 0; i < chars.length; i++) {
            if (!found && Character.isLetter(chars[i])) {
                chars[i] = Character.toUpperCase(chars[i]);
                found = true;
            } else if (Character.isWhitespace(chars[i])) {
                found = false;
            }
        }
        return String.valueOf(chars);
    }

}
