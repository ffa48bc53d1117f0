/*
 * Keeps saved student login profiles in a single SQLite table, one row per profile. Each row holds
 * the server base URL, credentials, personal fields, report status columns and a login status
 * column. addLoginUser writes rows, and getUserDetails and getNewLoginUser read them back. The two
 * changeLoginStatus overloads move the logged-in marker: the no-argument one clears it on every
 * row and the studentId one sets it on matching rows, so calling them in that order leaves only
 * the chosen student's rows marked. signOutUser deletes a profile, getProfileCount counts rows and
 * alreadyUserLogin checks for matching credentials, while SQLiteOpenHelper creates the file
 * through onCreate on first access.
 */
package com.pelrivo.naturaleducation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper
{
    /**
     * SQLiteOpenHelper compares this number with the version stored in the database file; raising
     * it makes onUpgrade run on existing installs.
     */
    private static final int DATABASE_VERSION=1;
    public static String DATABASE_NAME="LoginUsers.db";

    private static String DATABASE_TABLE_LOGIN_USER="login_users";
    private static String LOGIN_USER_ID="id";
    private static String LOGIN_BASE_URL = "baseURL";
    /**
     * The column is declared INTEGER, but this class writes the strings "true" and "false" to it.
     * SQLite keeps such values as text because they cannot convert to a number, and they are read
     * back with getString.
     */
    private static String LOGIN_CURRENT_LOGIN_USER = "status";
    private static String LOGIN_STUDENT_ID = "studentID";
    private static String LOGIN_STUDENT_USERNAME = "username";
    private static String LOGIN_STUDENT_PASSWORD = "password";
    private static String LOGIN_STUDENT_FIRSTNAME = "studentFirstName";
    private static String LOGIN_STUDENT_LASTNAME = "studentLastName";
    private static String LOGIN_STUDENT_GENDER = "studentGender";
    private static String LOGIN_STUDENT_EMAIL = "studentEmail";
    private static String LOGIN_STUDENT_ATTENDANCE_TYPE = "studentAttendanceType";
    private static String LOGIN_STUDENT_CAST = "studentCast";
    private static String LOGIN_STUDENT_IMAGE_PATH = "studentImagePath";
    private static String LOGIN_STUDENT_ATTENDANCE_REPORT_STATUS = "attendanceReport";
    private static String LOGIN_STUDENT_EXAM_REPORT_STATUS = "examReport";
    private static String LOGIN_STUDENT_FEES_REPORT_STATUS = "feesReport";
    private static String LOGIN_STUDENT_MONTHLY_REPORT_STATUS = "monthlyReport";
    private static String LOGIN_STUDENT_SCHEDULE_STATUS = "schedules";



    /**
     * Working fields reused by every method below; each method assigns them before use, so they
     * carry nothing meaningful from one call to the next.
     */
    private String query;
    private SQLiteDatabase sqLiteDatabase;
    private Cursor cursor;
    private ContentValues contentValues;

    private Context context;

    /**
     * The id column is AUTOINCREMENT, so ids are not reused after deletes, and changeLoginStatus()
     * uses it to address single rows. Reads look columns up by name with getColumnIndex, so the
     * column order here does not matter to them.
     */
    private static String CREATE_LOGIN_USER="CREATE TABLE "+DATABASE_TABLE_LOGIN_USER+" ("+LOGIN_USER_ID+ " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            ""+LOGIN_BASE_URL+" TEXT, "+LOGIN_STUDENT_ID+" VARCHAR(11), "+LOGIN_STUDENT_USERNAME+" VARCHAR(50), " + LOGIN_STUDENT_PASSWORD + " VARCHAR(50), " +
            ""+LOGIN_STUDENT_FIRSTNAME+" VARCHAR(255), " + LOGIN_STUDENT_LASTNAME + " VARCHAR(255), " + LOGIN_STUDENT_GENDER + " VARCHAR(11), "+
            "" +LOGIN_STUDENT_EMAIL+" VARCHAR(255), " + LOGIN_STUDENT_ATTENDANCE_TYPE + " VARCHAR(11), " + LOGIN_STUDENT_CAST + " VARCHAR(25), " +
            "" +LOGIN_STUDENT_IMAGE_PATH+" TEXT, " + LOGIN_STUDENT_ATTENDANCE_REPORT_STATUS + " VARCHAR(25), " + LOGIN_STUDENT_EXAM_REPORT_STATUS +
            " VARCHAR(25), " + LOGIN_STUDENT_FEES_REPORT_STATUS + " VARCHAR(25), " + LOGIN_STUDENT_MONTHLY_REPORT_STATUS + " VARCHAR(25), " +
            "" + LOGIN_STUDENT_SCHEDULE_STATUS + " VARCHAR(25), " +LOGIN_CURRENT_LOGIN_USER+" INTEGER);";


    public DatabaseHelper(Context context)
    {
        super(context,DATABASE_NAME, null, DATABASE_VERSION);
        this.context= context;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Runs only when the database file does not yet exist, creating the one table.
        db.execSQL(CREATE_LOGIN_USER);
    }

    /**
     * With DATABASE_VERSION at 1 this is never called; if the version is raised, this empty body
     * leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldversion, int newversion)
    {

    }

    /*
    * Insert the new user on a successful login of a user
    * */
    public boolean addLoginUser(LoginUserDetails loginUserDetails)
    {
        // No duplicate check is made, so adding the same student twice stores a second row with
        // the same studentID. The insert result is not examined, and the method returns true in
        // every case.
        sqLiteDatabase = this.getWritableDatabase();
        contentValues = new ContentValues();

        contentValues.put(LOGIN_BASE_URL,loginUserDetails.baseURL);
        contentValues.put(LOGIN_STUDENT_ID,loginUserDetails.studentId);
        contentValues.put(LOGIN_STUDENT_USERNAME,loginUserDetails.studentUserName);
        contentValues.put(LOGIN_STUDENT_PASSWORD,loginUserDetails.studentPassword);
        contentValues.put(LOGIN_STUDENT_FIRSTNAME,loginUserDetails.studentFirstName);
        contentValues.put(LOGIN_STUDENT_LASTNAME,loginUserDetails.studentLastName);
        contentValues.put(LOGIN_STUDENT_GENDER,loginUserDetails.studentGender);
        contentValues.put(LOGIN_STUDENT_EMAIL,loginUserDetails.studentEmail);
        contentValues.put(LOGIN_STUDENT_ATTENDANCE_TYPE, loginUserDetails.attendanceType);
        contentValues.put(LOGIN_STUDENT_CAST,loginUserDetails.studentCast);
        contentValues.put(LOGIN_STUDENT_IMAGE_PATH,loginUserDetails.studentImagePath);
        contentValues.put(LOGIN_STUDENT_ATTENDANCE_REPORT_STATUS, loginUserDetails.attendanceStatus);
        contentValues.put(LOGIN_STUDENT_EXAM_REPORT_STATUS, loginUserDetails.examReportStatus);
        contentValues.put(LOGIN_STUDENT_FEES_REPORT_STATUS, loginUserDetails.feesReportStatus);
        contentValues.put(LOGIN_STUDENT_MONTHLY_REPORT_STATUS, loginUserDetails.monthlyReportStatus);
        contentValues.put(LOGIN_STUDENT_SCHEDULE_STATUS, loginUserDetails.scheduleStatus);
        contentValues.put(LOGIN_CURRENT_LOGIN_USER,loginUserDetails.loginUserStatus);
        sqLiteDatabase.insert(DATABASE_TABLE_LOGIN_USER,null, contentValues);

        return true;
    }

    /*
    * Get All Users from the table
    * */
    public ArrayList<LoginUserDetails> getUserDetails()
    {
        ArrayList<LoginUserDetails> loginUserDetailsArrayList = new ArrayList<>();
        LoginUserDetails loginUserDetails;

        // Reads every row with no ORDER BY, so the list follows SQLite's scan order; an empty
        // table gives an empty list because moveToFirst returns false.
        query="Select * from "+DATABASE_TABLE_LOGIN_USER+"";
        sqLiteDatabase=this.getReadableDatabase();
        cursor=sqLiteDatabase.rawQuery(query,null);
        if (cursor.moveToFirst()) {
            do {
                loginUserDetails = new LoginUserDetails();
                loginUserDetails.baseURL = cursor.getString(cursor.getColumnIndex(LOGIN_BASE_URL));
                loginUserDetails.studentId = cursor.getString(cursor.getColumnIndex(LOGIN_STUDENT_ID));
                loginUserDetails.studentUserName = cursor.getString(cursor.getColumnIndex(LOGIN_STUDENT_USERNAME));
                loginUserDetails.studentPassword = cursor.getString(cursor.getColumnIndex(LOGIN_STUDENT_PASSWORD));
                loginUserDetails.studentFirstName = cursor.getString(cursor.getColumnIndex(LOGIN_STUDENT_FIRSTNAME));
                loginUserDetails.studentLastName = cursor.getString(cursor.getColumnIndex(LOGIN_STUDENT_LASTNAME));
                loginUserDetails.studentGender = cursor.getString(cursor.getColumnIndex(LOGIN_STUDENT_GENDER));
                loginUserDetails.studentEmail = cursor.getString(cursor.getColumnIndex(LOGIN_STUDENT_EMAIL));
                loginUserDetails.attendanceType = cursor.getString(cursor.getColumnIndex(LOGIN_STUDENT_ATTENDANCE_TYPE));
                loginUserDetails.studentCast = cursor.getString(cursor.getColumnIndex(LOGIN_STUDENT_CAST));
                loginUserDetails.studentImagePath = cursor.getString(cursor.getColumnIndex(LOGIN_STUDENT_IMAGE_PATH));
                loginUserDetails.attendanceStatus = cursor.getString(cursor.getColumnIndex(LOGIN_STUDENT_ATTENDANCE_REPORT_STATUS));
                loginUserDetails.examReportStatus = cursor.getString(cursor.getColumnIndex(LOGIN_STUDENT_EXAM_REPORT_STATUS));
                loginUserDetails.feesReportStatus = cursor.getString(cursor.getColumnIndex(LOGIN_STUDENT_FEES_REPORT_STATUS));
                loginUserDetails.monthlyReportStatus = cursor.getString(cursor.getColumnIndex(LOGIN_STUDENT_MONTHLY_REPORT_STATUS));
                loginUserDetails.scheduleStatus = cursor.getString(cursor.getColumnIndex(LOGIN_STUDENT_SCHEDULE_STATUS));
                loginUserDetails.loginUserStatus = cursor.getString(cursor.getColumnIndex(LOGIN_CURRENT_LOGIN_USER));
                loginUserDetailsArrayList.add(loginUserDetails);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return loginUserDetailsArrayList;
    }

    /*
    * Set all loginUserStatus to false
    * */
    public Boolean changeLoginStatus()
    {
        sqLiteDatabase = this.getWritableDatabase();
        contentValues = new ContentValues();

        // Visits each row and updates it by its id, which gives the same result as one update of
        // every row. With three stored profiles this issues three updates, each setting status to
        // "false". The same ContentValues is reused for each update because it holds only that one
        // column.
        query = "Select * from "+DATABASE_TABLE_LOGIN_USER;
        cursor = sqLiteDatabase.rawQuery(query,null);

        if (cursor.moveToFirst())
        {
            do
            {
                contentValues.put(LOGIN_CURRENT_LOGIN_USER,"false");
                sqLiteDatabase.update(DATABASE_TABLE_LOGIN_USER,contentValues,LOGIN_USER_ID+" = " +cursor.getString(cursor.getColumnIndex(LOGIN_USER_ID)),null);
            }while (cursor.moveToNext());
        }
        cursor.close();

        // Returns true even when the table is empty and nothing was updated.
        return true;
    }

    /*
    * Get The current no of profiles in the database
    * */

    public Integer getProfileCount()
    {

        // Loads all rows only to read the cursor's count, so the result equals the number of
        // stored profiles, 0 for an empty table.
        sqLiteDatabase = this.getReadableDatabase();
        query = "Select * from "+DATABASE_TABLE_LOGIN_USER;
        cursor = sqLiteDatabase.rawQuery(query,null);
        Integer count = cursor.getCount();
        cursor.close();

        return count;
    }



    /*
    * Mark the user with the given student id as logged in
    * */

    public void changeLoginStatus(String studentId)
    {
        sqLiteDatabase = this.getWritableDatabase();
        contentValues = new ContentValues();

        contentValues.put(LOGIN_CURRENT_LOGIN_USER,"true");
        // Every row whose studentID equals the argument is set to "true", so duplicate rows for
        // one student are all marked. Other rows keep their status unless they were cleared first
        // with the no-argument overload.
        sqLiteDatabase.update(DATABASE_TABLE_LOGIN_USER,contentValues,LOGIN_STUDENT_ID+" = ?",new String[]{String.valueOf(studentId)});
    }

    /*
    * Sign out the current user using the student id
    * */
    public Boolean signOutUser(String studentID)
    {
        sqLiteDatabase = this.getWritableDatabase();
        // Deletes all rows with that studentID and returns true whether or not any row matched.
        sqLiteDatabase.delete(DATABASE_TABLE_LOGIN_USER,LOGIN_STUDENT_ID+" = ?",new String[]{String.valueOf(studentID)});

        return true;
    }

    /*
    * Get New Login User
    * */
    public ArrayList<String> getNewLoginUser()
    {
        ArrayList<String> loginUserCredentials = new ArrayList<>();

        // LIMIT 1 makes the loop run at most once, and with no ORDER BY the row returned is left
        // to SQLite. The list holds base URL, student id, username and password in that order, or
        // is empty when no profile is stored, so callers must check its size before indexing.
        query = "Select * from "+DATABASE_TABLE_LOGIN_USER+" LIMIT 1";
        sqLiteDatabase = this.getReadableDatabase();
        cursor = sqLiteDatabase.rawQuery(query,null);

        if(cursor.moveToFirst())
        {
            do
            {
                loginUserCredentials.add(cursor.getString(cursor.getColumnIndex(LOGIN_BASE_URL)));
                loginUserCredentials.add(cursor.getString(cursor.getColumnIndex(LOGIN_STUDENT_ID)));
                loginUserCredentials.add(cursor.getString(cursor.getColumnIndex(LOGIN_STUDENT_USERNAME)));
                loginUserCredentials.add(cursor.getString(cursor.getColumnIndex(LOGIN_STUDENT_PASSWORD)));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return loginUserCredentials;
    }


    /*
    * Check if User Has already been logged in
    * */
    public Boolean alreadyUserLogin(String username, String password)
    {
        // Username and password are bound as arguments rather than spliced into the SQL, and both
        // must match the same row for the result to be true.
        query = "Select * from "+DATABASE_TABLE_LOGIN_USER+" Where "+LOGIN_STUDENT_USERNAME+" = ? AND "+LOGIN_STUDENT_PASSWORD+" = ?;";
        sqLiteDatabase = this.getReadableDatabase();
        cursor = sqLiteDatabase.rawQuery(query,new String[]{String.valueOf(username), String.valueOf(password)});
        int count = cursor.getCount();
        cursor.close();
        // Any number of matching rows above zero, including duplicates, returns true.
        if(count>0)
        {
            return  true;
        }
        else
        {
            return false;
        }
    }

}
