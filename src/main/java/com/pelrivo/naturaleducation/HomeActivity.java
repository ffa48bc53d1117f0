/*
 * Full-screen entry screen with four image tiles. On every creation it normalises a fixed host
 * into a base URL and saves it under baseUrl in the CCSPreferences file that other screens read.
 * Gallery, faculty and classes tiles open their own activities on top. The login tile opens SignIn
 * or MainActivity, depending on whether a studentID is stored, and finishes this screen.
 */
package com.pelrivo.naturaleducation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class HomeActivity extends AppCompatActivity {
    private ImageView clickGallery,clickFacultyDetails,clickClassesDetails;
    private ImageView clickLogin;
    private Intent intent;
    private SharedPreferences preferences;
    /**
     * A bare host without a scheme; onCreate turns it into a full base URL before saving it.
     */
    private String httpURL = "portal.example";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the layout is drawn without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.home_activity);
        clickGallery = (ImageView)findViewById(R.id.home_activity_gallery);
        clickFacultyDetails = (ImageView)findViewById(R.id.home_activity_facultyDetails);
        clickClassesDetails = (ImageView)findViewById(R.id.home_activity_classesDetails);

        clickLogin = (ImageView)findViewById(R.id.home_activity_login);
        preferences = getSharedPreferences("CCSPreferences", Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is stored before any tile can open another
        // screen; it overwrites any earlier value on each launch.
        preferences.edit().putString("baseUrl",AddProperHttpURL(httpURL)).commit();
        init();
    }
    public static String AddProperHttpURL(String url)
    {
        String lastChar = url.substring(url.length()-1);

        if(url.startsWith("http://"))
        {
            if (!lastChar.equals("/"))
            {
                url = url + "/";
            }
        }
        else
        {
            url = "http://" + url;
            lastChar = url.substring(url.length()-1);
            if(!lastChar.equals("/"))
            {
                url = url + "/";
            }
        }
        return url;
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
    }

    private void init() {

        clickFacultyDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(HomeActivity.this,FacultyDetails.class);
                startActivity(intent);
            }
        });

        clickGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(HomeActivity.this,EventGallery.class);
                startActivity(intent);
            }
        });

        clickLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored studentID is the only test for a signed-in student.
                String studentId = preferences.getString("studentID",null);
                if (studentId==null)
                {
                    intent = new Intent(HomeActivity.this,SignIn.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so Back from either
                    // target does not return here.
                    finish();
                }
                else
                {
                    intent = new Intent(HomeActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                }

            }
        });

        clickClassesDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(HomeActivity.this,ClassesDetails.class);
                startActivity(intent);
            }
        });
    }
}
