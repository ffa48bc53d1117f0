/*
 * Tests rating a faculty. ratingScreen signs in, opens Faculty ratings, checks the five listed
 * names in order, taps the first row and returns the FacultyRatingsActivity it started. The tests
 * then set stars and a comment, press the save menu item, and check the toast and whether the
 * screen finishes. One test instead leaves the section while it loads.
 */
package com.pelrivo.naturaleducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RatingTest extends PortalTest {

    @Test
    public void rateAndCommentAFaculty() {
        FacultyRatingsActivity rating = ratingScreen();
        assertEquals("Anita Kulkarni", ((TextView) rating.findViewById(R.id.faculty_rating_activity_facultyName)).getText().toString());

        ((RatingBar) rating.findViewById(R.id.faculty_rating_activity_giveRate)).setRating(4f);
        ((EditText) rating.findViewById(R.id.faculty_rating_activity_facultyComment)).setText("Clear explanations");
        // edit_student_menu is the send action on this screen too; idle lets the send finish
        // before the toast is read.
        shadowOf(rating).clickMenuItem(R.id.edit_student_menu);
        idle();
        assertEquals("Thank you, your rating for Anita Kulkarni is saved", ShadowToast.getTextOfLatestToast());
        assertTrue(rating.isFinishing());
    }

    @Test
    public void nothingIsSentWithoutRatingOrComment() {
        FacultyRatingsActivity rating = ratingScreen();
        // Sending with zero stars and an empty comment only shows a warning and keeps the screen
        // open.
        shadowOf(rating).clickMenuItem(R.id.edit_student_menu);
        idle();
        assertEquals("Please, Give Rate or Comment.", ShadowToast.getTextOfLatestToast());
        assertFalse(rating.isFinishing());

        // A comment alone, with no stars, is enough to send.
        ((EditText) rating.findViewById(R.id.faculty_rating_activity_facultyComment)).setText("Helpful");
        shadowOf(rating).clickMenuItem(R.id.edit_student_menu);
        idle();
        assertEquals("Thank you, your rating for Anita Kulkarni is saved", ShadowToast.getTextOfLatestToast());
        assertTrue(rating.isFinishing());
    }

    @Test
    public void leavingFacultyRatingsWhileTheyLoadShowsTheNextSection() {
        MainActivity main = signIn("asha.rao", "asha@123");
        // Moves from Faculty ratings to Profile mid-load; the profile must still show the
        // student's name.
        leaveWhileLoading(main, "Faculty ratings", "Profile");
        assertEquals("Asha Rao", ((TextView) main.findViewById(R.id.profile_fragment_studentName)).getText().toString());
    }

    /** Signs in, opens Faculty ratings, checks the listed faculties and taps the first one. */
    private static FacultyRatingsActivity ratingScreen() {
        MainActivity main = signIn("asha.rao", "asha@123");
        openSection(main, "Faculty ratings");
        ListView list = (ListView) main.findViewById(R.id.faculty_rating_fragment_facultyList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView inflates a fresh row per position, so each name is read from its
            // own view.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.faculty_rating_adapter_facultyName)).getText().toString());
        }
        assertEquals(Arrays.asList("Anita Kulkarni", "Vikram Nair", "Sunita Iyer", "Arjun Mehta", "Farida Siddiqui"), names);
        // Clicks the row's own layout view, whose listener opens the rating screen, rather than
        // using a ListView item click.
        list.getAdapter().getView(0, null, list).findViewById(R.id.faculty_rating_adapter_layout).performClick();
        return next(main, FacultyRatingsActivity.class);
    }
}
