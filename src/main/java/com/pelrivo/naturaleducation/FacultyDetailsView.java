/*
 * Shows one faculty member's name, gender, description and photo, taken from the "facultyDetails"
 * string array that FacultyDetailsAdapter puts into the launching intent. init must run after
 * onCreate has found the views, since it writes to them straight away.
 */
package com.pelrivo.naturaleducation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelrivo.naturaleducation.utils.CircleViewImage;

public class FacultyDetailsView extends AppCompatActivity{

    /**
     * Replaced in init by the intent's array, so the size given here does not matter.
     */
    private String facultyDetails [] = new String[6];
    private Toolbar toolbar;
    private SharedPreferences preferences;
    private CircleViewImage facultyImage;
    private TextView facultyName, facultyGender, facultyInfo;
    private String gender, imagePath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faculty_details_view);
        toolbar = (Toolbar)findViewById(R.id.faculty_details_view_toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Information");

        preferences = getSharedPreferences("CCSPreferences", Context.MODE_PRIVATE);

        facultyImage = (CircleViewImage) findViewById(R.id.faculty_details_view_image);
        facultyName = (TextView) findViewById(R.id.faculty_details_view_facultyName);
        facultyGender = (TextView) findViewById(R.id.faculty_details_view_gender);
        facultyInfo = (TextView) findViewById(R.id.faculty_details_view_info);
        init();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves as back, and the event still goes on to super.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    private void init(){
        // Index 0 is the name, already capitalized by the adapter; 1 is the gender, 3 the image
        // path and 4 the description.
        facultyDetails = getIntent().getStringArrayExtra("facultyDetails");

        facultyName.setText(facultyDetails[0]);
        gender = facultyDetails[1];
        facultyInfo.setText(facultyDetails[4]);

        // File name after the last '/' of the image path
        imagePath = facultyDetails[3].substring(facultyDetails[3].lastIndexOf('/') + 1);

        // Only "m" maps to "Male"; every other value shows "Female".
        if (gender.equals("m")){
            facultyGender.setText("Male");
        }
        else {
            facultyGender.setText("Female");
        }
        // A path ending in the default file name means there is no photo, so the bundled icon for
        // the gender is shown; for example "a/b/faculty_default.png" trims to
        // "faculty_default.png". Other paths load the full URL, with the male icon as placeholder
        // and error image.
        if (imagePath.equals("faculty_default.png")){
            if (gender.equals("m")) {
                Picasso.with(this).load(R.mipmap.ic_male).error(R.mipmap.ic_male).into(facultyImage);
            }
            else {
                Picasso.with(this).load(R.mipmap.ic_female).error(R.mipmap.ic_female).into(facultyImage);
            }
        }
        else {
            Picasso.with(this).load(facultyDetails[3]).placeholder(R.mipmap.ic_male).error(R.mipmap.ic_male).into(facultyImage);
        }
    }
}
