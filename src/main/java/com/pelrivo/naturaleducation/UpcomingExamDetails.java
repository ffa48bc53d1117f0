/*
 * Plain holder for one upcoming exam, with every field kept as text, including marks and times.
 */
package com.pelrivo.naturaleducation;

public class UpcomingExamDetails
{
    /**
     * Fields are package-private and read directly by UpcomingExamAdapter. The topic may hold ""
     * or "null", and that adapter shows either as "-".
     */
    String upcomingExamName , upcomingExamDate, upcomingExamStartTime, upcomingExamEndTime,
            upcomingExamBatchName, upcomingExamPassingMarks, upcomingExamTotalMarks, upcomingExamTopic,
            upcomingExamSubjectName;

    public UpcomingExamDetails() { }

    /**
     * Parameter order differs from field order: the start and end times come before the date, and
     * passing marks come before total marks. Callers must follow this order, not the field list.
     */
    public UpcomingExamDetails(String upcomingExamName, String upcomingExamStartTime, String upcomingExamEndTime,
                               String upcomingExamDate, String upcomingExamBatchName, String upcomingExamPassingMarks,
                               String upcomingExamTotalMarks, String upcomingExamTopic, String upcomingExamSubjectName)
    {
        this.upcomingExamName = upcomingExamName;
        this.upcomingExamStartTime = upcomingExamStartTime;
        this.upcomingExamEndTime = upcomingExamEndTime;
        this.upcomingExamDate = upcomingExamDate;
        this.upcomingExamBatchName = upcomingExamBatchName;
        this.upcomingExamPassingMarks = upcomingExamPassingMarks;
        this.upcomingExamTotalMarks = upcomingExamTotalMarks;
        this.upcomingExamTopic = upcomingExamTopic;
        this.upcomingExamSubjectName = upcomingExamSubjectName;
    }
}
