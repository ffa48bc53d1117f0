/*
 * Mutable record used at two levels: a batch entry fills batchName and lectureDetails, and a
 * lecture entry fills the remaining fields.
 */
package com.pelrivo.naturaleducation;

import java.util.ArrayList;
import java.util.HashMap;

public class TimeTableDetails {

    public int timeTableId;
    public String facultyName;
    public String lectures;
    public String startTime;
    public String endTime;
    public String roomNo;
    public String batchName;
    public String subjectName;
    public HashMap<String,ArrayList<TimeTableDetails>> lectureDetails;
}
