/*
 * Robolectric tests of account handling: adding a second account, listing saved accounts, signing
 * one out, and how bad portal replies end a session or leave the sign-in form open. Each test
 * chains inherited helpers (sign in, open a drawer section, take the activity that was started
 * next). It then checks the shared preferences and the saved accounts read back from
 * DatabaseHelper.
 */
package com.pelrivo.naturaleducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class AccountsTest extends PortalTest {

    /** Adds a second account through the main screen's "Add Account" section. */
    private static MainActivity addAccount(MainActivity main, String username, String password) {
        // The "Add Account" entry has to start SignIn, which next hands back so its form can be
        // filled in and submitted.
        openSection(main, "Add Account");
        SignIn signIn = next(main, SignIn.class);
        ((EditText) signIn.findViewById(R.id.sign_in_username)).setText(username);
        ((EditText) signIn.findViewById(R.id.sign_in_password)).setText(password);
        signIn.findViewById(R.id.sign_in_button).performClick();
        // idle() runs before the next screen is looked up, so work queued by the click has
        // finished.
        idle();
        return next(signIn, MainActivity.class);
    }

    private static ManageAccountActivity manageAccounts(MainActivity main) {
        openSection(main, "Manage Accounts");
        // Opening Manage Accounts is expected to close the main screen, and this is asserted
        // before the new screen is used.
        assertTrue(main.isFinishing());
        return next(main, ManageAccountActivity.class);
    }

    private static View row(ManageAccountActivity manage, int i) {
        ListView list = manage.findViewById(R.id.manage_account_activity_listView);
        // Each row is built straight from the adapter with no convert view, so rows can be
        // inspected and clicked without the list being laid out.
        return list.getAdapter().getView(i, null, list);
    }

    private static ArrayList<LoginUserDetails> accounts() {
        // Reads the database again on every call, so a call made after a sign-out sees the changed
        // rows.
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).getUserDetails();
    }

    @Test
    public void signingOutSignsInTheNextSavedAccount() {
        MainActivity main = addAccount(signIn("asha.rao", "asha@123"), "rohan.shetty", "rohan&123");
        ManageAccountActivity manage = manageAccounts(main);
        // Row 0 is the first signed-in account and row 1 the one added later, which is now active.
        // Only the active row shows its status text and sign-out button.
        View asha = row(manage, 0), rohan = row(manage, 1);
        assertEquals("Asha Rao", ((TextView) asha.findViewById(R.id.manage_account_adapter_studentName)).getText().toString());
        assertEquals(View.GONE, asha.findViewById(R.id.manage_account_adapter_signInStatus).getVisibility());
        assertEquals(View.GONE, asha.findViewById(R.id.manage_account_adapter_signOut).getVisibility());
        assertEquals("Rohan Shetty", ((TextView) rohan.findViewById(R.id.manage_account_adapter_studentName)).getText().toString());
        assertEquals("Logged In", ((TextView) rohan.findViewById(R.id.manage_account_adapter_signInStatus)).getText().toString());

        // Signing out the active account must make the remaining one active: its student id and
        // username return to preferences, one saved account is left, and its status is "true".
        rohan.findViewById(R.id.manage_account_adapter_signOut).performClick();
        idle();
        assertEquals("101", preferences().getString("studentID", null));
        assertEquals("asha.rao", preferences().getString("username", null));
        assertEquals(1, accounts().size());
        assertEquals("true", accounts().get(0).loginUserStatus);
        assertTrue(manage.isFinishing());
        // The main screen reopens for Asha, so with her Fees section.
        ListView drawer = next(manage, MainActivity.class).findViewById(R.id.main_activity_drawerList);
        assertEquals("Fees", drawer.getAdapter().getItem(3));
    }

    @Test
    public void signingOutTheLastAccountGoesHome() {
        // With a single saved account there is nothing to switch to, so sign-out must start
        // HomeActivity, clear every preference and empty the account table.
        ManageAccountActivity manage = manageAccounts(signIn("asha.rao", "asha@123"));
        row(manage, 0).findViewById(R.id.manage_account_adapter_signOut).performClick();
        idle();
        assertEquals(HomeActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
        assertTrue(manage.isFinishing());
        assertTrue(preferences().getAll().isEmpty());
        assertEquals(0, accounts().size());
    }

    @Test
    public void signingInAgainSwitchesTheSavedAccountWithoutDuplicating() {
        MainActivity main = addAccount(signIn("asha.rao", "asha@123"), "rohan.shetty", "rohan&123");
        // Signing in again as the first student while the second is active must reuse the saved
        // entry rather than add a third one. Only the "true"/"false" status marks are swapped.
        addAccount(main, "asha.rao", "asha@123");
        ArrayList<LoginUserDetails> accounts = accounts();
        assertEquals(2, accounts.size());
        // Saved order is unchanged: index 0 is still the first account (101), now active, and
        // index 1 the second (102), now inactive.
        assertEquals("101", accounts.get(0).studentId);
        assertEquals("true", accounts.get(0).loginUserStatus);
        assertEquals("102", accounts.get(1).studentId);
        assertEquals("false", accounts.get(1).loginUserStatus);
        assertEquals("101", preferences().getString("studentID", null));
    }

    @Test
    public void accessDeniedReplySignsOutToSignIn() {
        MainActivity main = signIn("asha.rao", "asha@123");
        // A student id the portal doesn't know makes it answer "Access denied".
        preferences().edit().putString("studentID", "999").commit();
        // Opening Fees sends a request with the altered id. The denial must wipe preferences,
        // close the main screen and start SignIn with the "flag" extra set to "true".
        openSection(main, "Fees");
        assertTrue(preferences().getAll().isEmpty());
        assertTrue(main.isFinishing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SignIn.class.getName(), intent.getComponent().getClassName());
        assertEquals("true", intent.getStringExtra("flag"));
    }

    @Test
    public void otherNonJsonReplySaysSomethingWentWrong() {
        SignIn signIn = signInForm("asha.rao", "asha@123");
        // An address that serves a picture, not the portal's JSON.
        ((EditText) signIn.findViewById(R.id.sign_in_baseUrl)).setText("portal.example/files/images/student-101.png?");
        signIn.findViewById(R.id.sign_in_button).performClick();
        idle();
        // A reply that is neither JSON nor the denial only raises the generic toast. The form
        // stays open, no screen starts and no student id is stored.
        assertEquals("Sorry, something went wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());
        assertNull(shadowOf(signIn).getNextStartedActivity());
        assertNull(preferences().getString("studentID", null));
    }
}
