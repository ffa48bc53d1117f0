/*
 * Plain data holder for one logged-in student's profile, flags and base URL, with only public
 * fields and no behaviour.
 */
package com.pelrivo.naturaleducation;

public class LoginUserDetails {
    /**
     * Boxed Integer, so the id can be null, like every other field before it is set.
     */
    public Integer id;
    public String studentFirstName;
    public String studentLastName;
    public String studentId;
    public String studentUserName;
    public String studentPassword;
    public String studentEmail;
    public String studentImagePath;
    public String studentGender;
    public String studentCast;
    public String attendanceStatus;
    public String examReportStatus;
    public String monthlyReportStatus;
    public String feesReportStatus;
    public String loginUserStatus;
    public String attendanceType;
    public String baseURL;
    public String scheduleStatus;
}
