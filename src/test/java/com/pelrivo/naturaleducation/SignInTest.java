/*
 * Tests the sign-in form and the main screen it leads to. A good login must store the student's
 * fields in preferences and one account in DatabaseHelper. Empty fields or a wrong password must
 * store nothing and start nothing. The drawer must list the sections the account's flags allow;
 * sections reads the drawer adapter's items, which are strings, in order.
 */
package com.pelrivo.naturaleducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SignInTest extends PortalTest {

    private static List<String> sections(MainActivity main) {
        ListAdapter adapter = ((ListView) main.findViewById(R.id.main_activity_drawerList)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add((String) adapter.getItem(i));
        }
        return names;
    }

    @Test
    public void goodLoginStoresTheStudentAndOpensMainScreen() {
        SignIn signIn = signInForm("asha.rao", "asha@123");
        EditText address = signIn.findViewById(R.id.sign_in_baseUrl);
        // The form comes filled with a default portal address.
        assertEquals("http://portal.example/", address.getText().toString());
        // A short address without "http://" is completed like a long one.
        address.setText("ne.in");
        signIn.findViewById(R.id.sign_in_button).performClick();
        idle();
        // next must find MainActivity started, and the sign-in screen must be finishing.
        next(signIn, MainActivity.class);
        assertTrue(signIn.isFinishing());

        String[][] stored = {{"username", "asha.rao"}, {"password", "asha@123"}, {"baseUrl", "http://ne.in/"},
                {"studentID", "101"}, {"studentFirstName", "Asha"}, {"studentLastName", "Rao"}, {"studentGender", "f"},
                {"studentEmail", "asha.rao@mail.example"}, {"attendanceType", "1"}, {"studentCast", "General"},
                {"studentSchool", "Green Valley High School"},
                {"studentImage", "http://ne.in/files/images/student-101.png"},
                {"attendanceReport", "true"}, {"examReport", "true"}, {"fessReport", "true"},
                {"monthlyReport", "true"}, {"scheduleReport", "true"}};
        for (String[] pair : stored) {
            // The key is the failure message, so a mismatch names the field.
            assertEquals(pair[0], pair[1], preferences().getString(pair[0], null));
        }
        // Exactly one saved account, with its status stored as the string true.
        ArrayList<LoginUserDetails> accounts = new DatabaseHelper(RuntimeEnvironment.getApplication()).getUserDetails();
        assertEquals(1, accounts.size());
        assertEquals("101", accounts.get(0).studentId);
        assertEquals("asha.rao", accounts.get(0).studentUserName);
        assertEquals("true", accounts.get(0).loginUserStatus);
    }

    @Test
    public void emptyFieldsAndWrongPasswordStoreNothing() {
        // Each row blanks one field and holds, in order, portal address, username, password and
        // the toast expected for it.
        String[][] cases = {{"", "asha.rao", "asha@123", "Please enter portal address"},
                {"http://portal.example/", "", "asha@123", "Please enter username"},
                {"http://portal.example/", "asha.rao", "", "Please enter password"}};
        for (String[] c : cases) {
            // A fresh form each round; the address is overwritten after signInForm fills the other
            // two fields.
            SignIn signIn = signInForm(c[1], c[2]);
            ((EditText) signIn.findViewById(R.id.sign_in_baseUrl)).setText(c[0]);
            signIn.findViewById(R.id.sign_in_button).performClick();
            idle();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            // No loading dialog means no request was sent.
            assertNull(ShadowDialog.getLatestDialog());
            // No activity may be started for an empty field.
            assertNull(shadowOf(signIn).getNextStartedActivity());
        }

        // With the default address and a wrong password the request is sent, and the failure must
        // leave no student ID and no account row.
        SignIn signIn = signInForm("asha.rao", "wrong");
        signIn.findViewById(R.id.sign_in_button).performClick();
        idle();
        assertEquals("Username and password Invalid", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signIn).getNextStartedActivity());
        assertFalse(signIn.isFinishing());
        assertNull(preferences().getString("studentID", null));
        assertEquals(0, new DatabaseHelper(RuntimeEnvironment.getApplication()).getUserDetails().size());
    }

    @Test
    public void mainScreenShowsEverySectionOfAshaAndNamesThePickedOne() {
        MainActivity main = signIn("asha.rao", "asha@123");
        // Asha's account shows all sixteen drawer entries, with the two account entries last.
        assertEquals(Arrays.asList("Profile", "Attendance", "Exam report", "Fees", "Monthly report", "Schedule",
                "Time table", "Upcoming exams", "Faculties", "Faculty ratings", "Notes", "Assignments", "Notices",
                "Homework", "Manage Accounts", "Add Account"), sections(main));
        // The action bar title starts as Profile and follows the section picked.
        assertEquals("Profile", main.getSupportActionBar().getTitle());
        assertTrue(openSection(main, "Fees") instanceof FeesFragment);
        assertEquals("Fees", main.getSupportActionBar().getTitle());
    }

    @Test
    public void rohansLoginFlagsHideMonthlyReport() {
        // His password holds an &, which the login form must carry as part of the value.
        MainActivity main = signIn("rohan.shetty", "rohan&123");
        // The ampersand stays part of the stored password.
        assertEquals("rohan&123", preferences().getString("password", null));
        List<String> sections = sections(main);
        // Rohan's flags drop Monthly report while the other report sections stay.
        assertFalse(sections.contains("Monthly report"));
        assertTrue(sections.containsAll(Arrays.asList("Attendance", "Exam report", "Fees", "Schedule")));
        // Rohan has no email or school on the portal: stored as empty, not "null".
        assertEquals("", preferences().getString("studentEmail", null));
        assertEquals("", preferences().getString("studentSchool", null));
    }

    @Test
    public void notesSectionsStoreTheirAttachmentType() {
        MainActivity main = signIn("asha.rao", "asha@123");
        // Each pair is a drawer label and the attachmentType it stores. All four open a
        // ReceivedNotesFragment, told apart only by that stored value.
        String[][] sections = {{"Notes", "notes"}, {"Assignments", "assignment"}, {"Notices", "notice"}, {"Homework", "homework"}};
        for (String[] s : sections) {
            assertTrue(openSection(main, s[0]) instanceof ReceivedNotesFragment);
            assertEquals(s[1], preferences().getString("attachmentType", null));
            assertEquals(s[0], main.getSupportActionBar().getTitle());
        }
    }
}
