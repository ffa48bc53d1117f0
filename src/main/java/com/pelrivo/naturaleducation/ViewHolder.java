/*
 * Plain holder of widget references, grouped by the screens named in its comments, with no methods
 * or behaviour. An adapter can look up a row's views once, keep them in one instance and reuse
 * them when the row's view is recycled.
 */
package com.pelrivo.naturaleducation;

import android.support.v7.widget.CardView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrivo.naturaleducation.utils.CircleViewImage;

/**
 * Fields are package-private so classes in this package read and assign them directly; any field
 * an instance's user never assigns stays null.
 */
public class ViewHolder {

    EditText edt, edt1;

    //Att. Report Page
    TextView ScheduleLectName, scheduleSubjectName, scheduleSubjectTime,
            scheduleTimeDifference, scheduleTopic, facultyName, facultyEmail, scheduleFacultyName,
            ScheduleHasAttendance, Details, AttendanceReportStatus,
            AttendanceReportSubject, AttendanceReportTime;
    /**
     * CircleViewImage, from the utils package, is the type of all three person image fields here:
     * facultyImage, loginStudentImage and studentImage.
     */
    CircleViewImage facultyImage;
    ImageView onlineStatus, signOutStatus;
    RelativeLayout facultyView;

    //Student Details Page
    TextView loginStatus, loginStudentName;
    CircleViewImage loginStudentImage;

    //Ranker Page
    TextView studentRank;

    //Events Page
    TextView eventName;
    ImageView eventImage;

    //Notes Page
    TextView notesSubject, notesMessage, notesDate;

    //Exam Page
    TextView percentageTextView, examadapterExamName, examadapterObtainedMarks,
            examadapterTotalMarks, examadapterExamTime, examadapterExamSubject,
            examadapterExamPassingMarks, examadapterRankerData;
    ImageView examadapterExamStatus;

    //Student Tab Exam Page
    CardView cardView;
    TextView studentName, Value;
    CircleViewImage studentImage;

    //FraudView
    TextView tv;
    ImageView iv;
    TextView emptyLayoutView;
    RelativeLayout dataListLayout;

    //Exam Rank Page
    TextView examTabExamName, examTabExamTime, examTabExamMarkDetails,
            examTabExamSubjectName, examTabExamDuration, examObtainedLabel,
            examTotalLabel, examPassingLabel;

    //Files
    RelativeLayout filesLayout;
    Button Download;
    TextView FileName, batchName;
    ProgressBar progressBar;

    ////////////////////////////UPCOMING EXAM PAGE//////////////////////////////////

    TextView upcomingExamName, upcomingExamDate, upcomingExamSubjectName, upcomingExamTopic;
}
