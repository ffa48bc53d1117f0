/*
 * Builds one list row per exam result from parallel lists that share one index, and opens a chart
 * screen on tap when the report flag allows it. getView reuses row views through a ViewHolder and
 * picks labels and values by the exam-type text. Types "1" and "2" show marks, and "3" shows a
 * grade with "-" for total and passing. The absent flag chooses the row icon. Exam names are
 * re-cased by EveryFirstLetterCapital before display.
 */
package com.pelrivo.naturaleducation;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ExamReportAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    /**
     * Each list below is read at the row position, so all of them must be at least as long as
     * examName.
     */
    ArrayList<String> examName;
    ArrayList<String> examId;
    ArrayList<String> totalMarks;
    ArrayList<String> passingMarks;
    ArrayList<String> obtainedMarks;
    ArrayList<String> examStatus;
    ArrayList<String> examTime;
    ArrayList<String> examSubject;
    ArrayList<String> examTopic;
    ArrayList<String> examType;
    /**
     * Only the exact text "true" makes rows clickable.
     */
    String reportShowStatus;

    /**
     * The parameter order differs from the field order: obtained marks come second and examId
     * fifth. ExamReport passes its lists in this parameter order, so reordering either side
     * silently mixes up columns.
     */
    public ExamReportAdapter(Context context, ArrayList<String> examName,ArrayList<String> obtainedMarks, ArrayList<String> passingMarks, ArrayList<String> totalMarks, ArrayList<String> examId, ArrayList<String> examStatus, ArrayList<String> examTime, ArrayList<String> examSubject,ArrayList<String> examTopic,ArrayList<String> examType,String reportShowStatus) {
        this.context = context;
        this.examName = examName;
        this.obtainedMarks = obtainedMarks;
        this.passingMarks = passingMarks;
        this.totalMarks = totalMarks;
        this.examId = examId;
        this.examStatus = examStatus;
        this.examTime = examTime;
        this.examSubject = examSubject;
        this.examTopic = examTopic;
        this.examType = examType;
        this.reportShowStatus = reportShowStatus;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The row count comes from examName alone.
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

        // The lookups run only when a new row is inflated; a recycled row reuses the holder stored
        // in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.exam_report_adapter, parent, false);
            holder = new ViewHolder();
            holder.examadapterExamName = (TextView) convertView.findViewById(R.id.exam_report_adapter_examName);
            holder.examadapterExamPassingMarks = (TextView) convertView.findViewById(R.id.exam_report_adapter_passingMarks);
            holder.examadapterObtainedMarks = (TextView) convertView.findViewById(R.id.exam_report_adapter_obtainedMarks);
            holder.examadapterTotalMarks = (TextView) convertView.findViewById(R.id.exam_report_adapter_totalMarks);
            holder.examadapterExamTime = (TextView) convertView.findViewById(R.id.exam_report_adapter_examDate);
            holder.examadapterExamSubject = (TextView) convertView.findViewById(R.id.exam_report_adapter_subjectName);
            holder.examadapterExamStatus = (ImageView) convertView.findViewById(R.id.exam_report_adapter_examStatus);
            holder.examTotalLabel = (TextView) convertView.findViewById(R.id.exam_report_adapter_totalLabel);
            holder.examPassingLabel = (TextView) convertView.findViewById(R.id.exam_report_adapter_passingLabel);
            holder.examObtainedLabel = (TextView) convertView.findViewById(R.id.exam_report_adapter_obtainedLabel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Mark-based exams show numeric passing, total and obtained values under the "Marks"
        // labels.
        if(examType.get(position).equals("1")||examType.get(position).equals("2")){
            holder.examTotalLabel.setText("Total Marks");
            holder.examPassingLabel.setText("Passing Marks");
            holder.examObtainedLabel.setText("Obtained Marks");
            holder.examadapterExamName.setText(EveryFirstLetterCapital(examName.get(position)));
            holder.examadapterExamPassingMarks.setText(passingMarks.get(position));
            holder.examadapterTotalMarks.setText(totalMarks.get(position));
            holder.examadapterObtainedMarks.setText(obtainedMarks.get(position));
            String topic;
            // Both an empty topic and the literal text "null" are shown as "-", so the subject
            // line reads, for example, "Maths (-)".
            if(examTopic.get(position).equals("")|| examTopic.get(position).equals("null")){
                topic = "-";
            }else{
                topic = examTopic.get(position);
            }
            holder.examadapterExamSubject.setText(examSubject.get(position)+ " ("+topic+")");
            // examStatus holds the student-absent flag, so "true" shows the absent icon and any
            // other text shows the present icon.
            if(examStatus.get(position).equals("true")){
                holder.examadapterExamStatus.setImageResource(R.mipmap.ic_absent);
            } else{
                holder.examadapterExamStatus.setImageResource(R.mipmap.ic_present);
            }
            holder.examadapterExamTime.setText(examTime.get(position));

        } else if(examType.get(position).equals("3")){
            holder.examTotalLabel.setText("Total Grade");
            holder.examPassingLabel.setText("Passing Grade");
            holder.examObtainedLabel.setText("Obtained Grade");
            holder.examadapterExamName.setText(EveryFirstLetterCapital(examName.get(position)));
            holder.examadapterExamPassingMarks.setText("-");
            holder.examadapterTotalMarks.setText("-");
            holder.examadapterObtainedMarks.setText(obtainedMarks.get(position));
            String topic;
            if(examTopic.get(position).equals("")|| examTopic.get(position).equals("null")){
                topic = "-";
            }else{
                topic = examTopic.get(position);
            }
            holder.examadapterExamSubject.setText(examSubject.get(position)+ " ("+topic+")");
            if(examStatus.get(position).equals("true")){
                holder.examadapterExamStatus.setImageResource(R.mipmap.ic_absent);
            } else{
                holder.examadapterExamStatus.setImageResource(R.mipmap.ic_present);
            }
            holder.examadapterExamTime.setText(examTime.get(position));
        }

        // Even when rows are clickable, only types "1" and "2" start ExamChartForAllStudent, with
        // the exam id and name as extras. A tap on a type "3" row does nothing.
        if(reportShowStatus.equals("true")){
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(examType.get(position).equals("1")||examType.get(position).equals("2")){
                        Intent goToExamChartForAll = new Intent(context,ExamChartForAllStudent.class);
                        goToExamChartForAll.putExtra("ExamId",examId.get(position));
                        goToExamChartForAll.putExtra("ExamName",examName.get(position));
                        context.startActivity(goToExamChartForAll);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Lowercases the string, then uppercases the first letter after the start or after any
     * whitespace. Non-letters do not end the word. For example, "mid TERM 2nd" becomes "Mid Term
     * 2Nd", because '2' leaves the flag unset and 'n' is the first letter found.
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
