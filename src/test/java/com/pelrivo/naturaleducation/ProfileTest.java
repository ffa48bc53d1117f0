/*
 * Robolectric tests of the student profile. Each test signs in as one of two accounts and then
 * does one of three things: opens Profile and reads its views by id, leaves the section while it
 * loads, or edits the address through ProfileEditActivity and checks the profile after returning.
 * text reads one TextView of the fragment. photo polls until the image view shows a bitmap other
 * than a given placeholder resource. Sign-in, navigation and idling come from the PortalTest base
 * class.
 */
package com.pelrivo.naturaleducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ProfileTest extends PortalTest {

    /**
     * Needs the fragment to have a created view: a missing view gives a NullPointerException, and
     * an id that is not a TextView gives a ClassCastException.
     */
    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** Waits for Picasso, which loads off the main thread, to show something other than the placeholder. */
    private static Bitmap photo(Fragment profile, int placeholder) {
        ImageView view = profile.getView().findViewById(R.id.profile_fragment_studentImage);
        // Up to 100 rounds. Each sleeps 20 ms of real time for the background load, then advances
        // the main looper by 300 ms so posted deliveries run, which gives about 2 s of real time
        // before giving up.
        for (int i = 0; i < 100; i++) {
            // Only a BitmapDrawable can be compared; any other drawable, or none, just waits for
            // the next round.
            if (view.getDrawable() instanceof BitmapDrawable) {
                Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
                // The shadow records the resource id a bitmap was decoded from. A placeholder of
                // R.mipmap.ic_female therefore skips that icon, while 0 accepts the first bitmap
                // whose recorded id is not 0, such as a resource icon.
                if (shadowOf(shown).getCreatedFromResId() != placeholder) {
                    return shown;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed and retried.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        throw new AssertionError("no photo shown");
    }

    @Test
    public void profileShowsTheStudentsDetails() {
        // The expected strings below are the fields of the asha.rao account, with dates shown as
        // dd/MM/yyyy.
        Fragment profile = openSection(signIn("asha.rao", "asha@123"), "Profile");

        assertEquals("Asha Rao", text(profile, R.id.profile_fragment_studentName));
        assertEquals("14 Lake View Road, Pune", text(profile, R.id.profile_fragment_studentAddress));
        assertEquals("asha.rao@mail.example", text(profile, R.id.profile_fragment_studentEmail));
        assertEquals("9876500101", text(profile, R.id.profile_fragment_studentNumber));
        assertEquals("17/04/2008", text(profile, R.id.profile_fragment_studentBirthday));
        assertEquals("12/06/2023", text(profile, R.id.profile_fragment_studentAdmissionDate));
        assertEquals("Ramesh Rao", text(profile, R.id.profile_fragment_guardianName));
        assertEquals("ramesh.rao@mail.example", text(profile, R.id.profile_fragment_guardianEmail));
        // Her own picture, the portal's 96 px image, not the 48 px female icon that stands in while it loads.
        assertEquals(96, photo(profile, R.mipmap.ic_female).getWidth());
    }

    @Test
    public void leavingProfileWhileItLoadsShowsTheNextSection() {
        MainActivity main = signIn("asha.rao", "asha@123");
        // Switches from Profile to Upcoming exams before the profile load ends; the new section
        // must still fill its list, here with 3 exams.
        leaveWhileLoading(main, "Profile", "Upcoming exams");
        ListView upcoming = main.findViewById(R.id.upcoming_exam_fragment_listView);
        assertEquals(3, upcoming.getAdapter().getCount());
    }

    @Test
    public void missingValuesShowDashAndDefaultPhotoIsTheGenderIcon() {
        // Rohan's account lacks both email addresses, which the profile shows as a dash, while his
        // guardian name is present.
        Fragment profile = openSection(signIn("rohan.shetty", "rohan&123"), "Profile");

        assertEquals("-", text(profile, R.id.profile_fragment_studentEmail));
        assertEquals("-", text(profile, R.id.profile_fragment_guardianEmail));
        assertEquals("Suresh Shetty", text(profile, R.id.profile_fragment_guardianName));
        // With placeholder 0 the first bitmap shown is taken, and it must be the male icon that
        // the test name expects as the default photo.
        assertEquals(R.mipmap.ic_male, shadowOf(photo(profile, 0)).getCreatedFromResId());
    }

    @Test
    public void editedAddressIsSavedAndShownOnReturn() {
        // Signs in through the form by hand instead of with signIn. MainActivity is then built
        // from the intent SignIn started and kept as an ActivityController that can be paused,
        // stopped and restarted around the edit screen.
        SignIn signIn = signInForm("rohan.shetty", "rohan&123");
        signIn.findViewById(R.id.sign_in_button).performClick();
        idle();
        Intent toMain = shadowOf(signIn).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        idle();
        Fragment profile = openSection(main.get(), "Profile");

        RoboMenu menu = new RoboMenu();
        // The fragment fills a fake RoboMenu itself; its first item must be Edit Student, and
        // selecting it starts the edit screen.
        profile.onCreateOptionsMenu(menu, main.get().getMenuInflater());
        MenuItem editItem = menu.getItem(0);
        assertEquals("Edit Student", editItem.getTitle().toString());
        profile.onOptionsItemSelected(editItem);
        // Mirrors what Android does to MainActivity while the edit activity covers it, so the
        // later restart and resume run the app's return path.
        main.pause().stop();
        ProfileEditActivity edit = next(main.get(), ProfileEditActivity.class);

        assertEquals("Rohan", ((EditText) edit.findViewById(R.id.profile_edit_activity_firstName)).getText().toString());
        assertEquals("Shetty", ((EditText) edit.findViewById(R.id.profile_edit_activity_lastName)).getText().toString());
        EditText address = edit.findViewById(R.id.profile_edit_activity_address);
        // The edit form must start with the address the profile currently shows.
        assertEquals(text(profile, R.id.profile_fragment_studentAddress), address.getText().toString());
        address.setText("5 MG Road, Mangalore");
        // The save action of the edit screen uses the menu id edit_student_menu.
        shadowOf(edit).clickMenuItem(R.id.edit_student_menu);
        idle();

        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        // This is the same fragment object as before: the new address must appear after restart
        // and resume alone, without recreating the activity.
        main.restart().resume();
        idle();
        assertEquals("5 MG Road, Mangalore", text(profile, R.id.profile_fragment_studentAddress));
    }
}
