/*
 * Fills a list with upcoming exams, one row per UpcomingExamDetails showing the name, date and
 * subject. Tapping a row opens a popup with that exam's times, marks and topic. Rows are reused
 * through a view holder stored in each view's tag, and EveryFirstLetterCapital formats the exam
 * name both in the row and in the popup.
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

public class UpcomingExamAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    ArrayList<UpcomingExamDetails> upcomingExamDetailArray;

    public UpcomingExamAdapter(Context context, ArrayList<UpcomingExamDetails> upcomingExamDetailArray) {
        this.context = context;
        this.upcomingExamDetailArray = upcomingExamDetailArray;
        // The inflater is fetched once here and reused for every new row.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return upcomingExamDetailArray.size();
    }

    @Override
    public Object getItem(int i) {
        return upcomingExamDetailArray.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are simply positions, so they shift whenever the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final UpcomingExamDetails upcomingExamDetails = upcomingExamDetailArray.get(position);

        ViewHolder viewHolder;
        // Only a new row is inflated and has its views looked up. A recycled row already carries
        // the holder that this branch stored as its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.upcoming_exam_adapter, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.upcomingExamName = convertView.findViewById(R.id.upcoming_exam_adapter_examName);
            viewHolder.upcomingExamDate = convertView.findViewById(R.id.upcoming_exam_adapter_examDate);
            viewHolder.upcomingExamSubjectName = convertView.findViewById(R.id.upcoming_exam_adapter_examSubject);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.upcomingExamName.setText(EveryFirstLetterCapital(upcomingExamDetails.upcomingExamName));
        viewHolder.upcomingExamDate.setText(upcomingExamDetails.upcomingExamDate);
        viewHolder.upcomingExamSubjectName.setText(upcomingExamDetails.upcomingExamSubjectName);

        // The listener is replaced on every call and captures this position's item. A recycled row
        // therefore opens the popup for the exam it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog from the popup layout, with no title bar.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.popup_upcoming_exam_info);
                TextView uEName, uETime, uETotalMarks, uEPassingMarks, uETopic;
                RelativeLayout relativeLayoutTwo;
                uEName = dialog.findViewById(R.id.popup_upcoming_exam_ExamName_ExamDate);
                uETime = dialog.findViewById(R.id.popup_upcoming_examTime);
                uETotalMarks = dialog.findViewById(R.id.popup_upcoming_exam_totalMarks);
                uEPassingMarks = dialog.findViewById(R.id.popup_upcoming_exam_passingMarks);
                uETopic = dialog.findViewById(R.id.popup_upcoming_examTopics);
                relativeLayoutTwo = dialog.findViewById(R.id.popup_upcoming_exam_relativeLayoutTwo);
                uEName.setText(EveryFirstLetterCapital(upcomingExamDetails.upcomingExamName));
                // Start and end times are joined as "start - end".
                uETime.setText(upcomingExamDetails.upcomingExamStartTime + " - " + upcomingExamDetails.upcomingExamEndTime);
                uETotalMarks.setText(upcomingExamDetails.upcomingExamTotalMarks);
                uEPassingMarks.setText(upcomingExamDetails.upcomingExamPassingMarks);
                // A topic of "" or the literal text "null" is shown as "-".
                if (!upcomingExamDetails.upcomingExamTopic.equals("") && !upcomingExamDetails.upcomingExamTopic.equals("null")){
                    uETopic.setText(upcomingExamDetails.upcomingExamTopic);
                }else {
                    uETopic.setText("-");
                }

                // Tapping this inner layout closes the dialog.
                relativeLayoutTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        return convertView;
    }

    /**
     * Lower-cases the whole string, then upper-cases the first letter after each run of
     * whitespace, skipping any non-letters before it. For example, "MID term-EXAM" gives "Mid
     * Term-exam" and "2nd quarter" gives "2Nd Quarter".
     */
    public String EveryFirstLetterCapital (String str)
    {
        str = str.toLowerCase();
        boolean found = false;
        char[] chars = str.toCharArray();

        for (int i = 0; i < chars.length; i++)
        {
            if (!found && Character.isLetter(chars[i]))
            {
                chars[i] = Character.toUpperCase(chars[i]);
                // Only whitespace resets it.
                found = true;
            }
            else if (Character.isWhitespace(chars[i]))
            {
                found = false;
            }
        }
        return String.valueOf(chars);
    }

}
