/*
 * Builds the drawer's section list and routes each choice to a screen. The list holds fixed names
 * plus five that appear only when their CCSPreferences flag reads "true". A click turns its row
 * position back into a name from sections and passes it to selectSection. selectSection either
 * swaps the matching fragment into the frame and sets the title, or starts another activity. The
 * four attachment sections share ReceivedNotesFragment and tell it which kind to load through the
 * attachmentType preference written just before it is created.
 */
package com.pelrivo.naturaleducation;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The signed-in student's main screen: a toolbar and a drawer listing the sections; picking one
 * shows its fragment in the frame. Sections whose stored flag is not "true" are left out.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Set on each onCreate, so it refers to the most recently created MainActivity.
     */
    public static MainActivity instance;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private SharedPreferences preferences;
    /**
     * Drawer rows appear in the order names are added, and a click's position indexes back into
     * this same list, so the adapter and the click handler must share it.
     */
    private ArrayList<String> sections = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.main_activity);
        preferences = getSharedPreferences("CCSPreferences", MODE_PRIVATE);
        toolbar = (Toolbar) findViewById(R.id.main_activity_toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_activity_drawerLayout);
        drawerList = (ListView) findViewById(R.id.main_activity_drawerList);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.main_drawer_open, R.string.main_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        drawerToggle.syncState();

        sections.add("Profile");
        // A missing key yields null, which "true".equals handles without an exception; only the
        // exact text "true" adds the section, so "True" or "1" leave it out.
        if ("true".equals(preferences.getString("attendanceReport", null))) {
            sections.add("Attendance");
        }
        if ("true".equals(preferences.getString("examReport", null))) {
            sections.add("Exam report");
        }
        if ("true".equals(preferences.getString("fessReport", null))) {
            sections.add("Fees");
        }
        if ("true".equals(preferences.getString("monthlyReport", null))) {
            sections.add("Monthly report");
        }
        if ("true".equals(preferences.getString("scheduleReport", null))) {
            sections.add("Schedule");
        }
        sections.add("Time table");
        sections.add("Upcoming exams");
        sections.add("Faculties");
        sections.add("Faculty ratings");
        sections.add("Notes");
        sections.add("Assignments");
        sections.add("Notices");
        sections.add("Homework");
        sections.add("Manage Accounts");
        sections.add("Add Account");

        drawerList.setAdapter(new ArrayAdapter<>(this, R.layout.main_drawer_item, sections));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                drawerLayout.closeDrawers();
                // Each name here must match a case in selectSection exactly; a name with no case
                // reaches default and nothing happens.
                selectSection(sections.get(i));
            }
        });

        // Runs on every creation, so the screen opens on Profile, also after the activity is
        // recreated.
        selectSection("Profile");
    }

    void selectSection(String section) {
        Fragment fragment;
        switch (section) {
            case "Profile":
                fragment = new ProfileFragment();
                break;
            case "Attendance":
                fragment = new AttendanceReportFragment();
                break;
            case "Exam report":
                fragment = new ExamReportFragment();
                break;
            case "Fees":
                fragment = new FeesFragment();
                break;
            case "Monthly report":
                fragment = new MonthlyReportFragment();
                break;
            case "Schedule":
                fragment = new ScheduleFragment();
                break;
            case "Time table":
                fragment = new TimeTableFragment();
                break;
            case "Upcoming exams":
                fragment = new UpcomingExamFragment();
                break;
            case "Faculties":
                fragment = new FacultyDetailsFragment();
                break;
            case "Faculty ratings":
                fragment = new FacultyRatingsFragment();
                break;
            case "Notes":
                // commit() writes synchronously, so attachmentType is stored before the fragment
                // below is created; the four attachment sections differ only in this value.
                preferences.edit().putString("attachmentType", "notes").commit();
                fragment = new ReceivedNotesFragment();
                break;
            case "Assignments":
                preferences.edit().putString("attachmentType", "assignment").commit();
                fragment = new ReceivedNotesFragment();
                break;
            case "Notices":
                preferences.edit().putString("attachmentType", "notice").commit();
                fragment = new ReceivedNotesFragment();
                break;
            case "Homework":
                preferences.edit().putString("attachmentType", "homework").commit();
                fragment = new ReceivedNotesFragment();
                break;
            case "Manage Accounts":
                // The extra makes ManageAccountActivity's back reopen this screen, for the
                // account signed in by then.
                Intent manage = new Intent(this, ManageAccountActivity.class);
                manage.putExtra("flag", "true");
                startActivity(manage);
                // finish() takes this screen off the stack, so the next MainActivity is built
                // fresh from the preferences and section flags in place at that point.
                finish();
                return;
            case "Add Account":
                // Unlike Manage Accounts, this leaves the current screen underneath SignIn.
                startActivity(new Intent(this, SignIn.class));
                return;
            default:
                return;
        }
        // There is no addToBackStack, so back leaves the activity rather than returning to the
        // previous section.
        getFragmentManager().beginTransaction().replace(R.id.main_activity_frameLayout, fragment).commit();
        // The title is the section name exactly as it appears in the drawer.
        getSupportActionBar().setTitle(section);
    }
}
