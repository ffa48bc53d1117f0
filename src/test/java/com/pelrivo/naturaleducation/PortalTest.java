package com.pelrivo.naturaleducation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelrivo.portal.PortalServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app under Robolectric against the portal stand-in, which the app reaches at its own
 * address (portal.example) through the JVM proxy setting. The stand-in's accounts:
 * asha.rao / asha@123 (student 101, attendance type 1, every section) and
 * rohan.shetty / rohan&123 (student 102, attendance type 2, fees paid in full, no monthly reports).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {

    @BeforeClass
    public static void startPortal() {
        if (System.getProperty("http.proxyPort") == null) {
            PortalServer portal = PortalServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(portal.port()));
        }
    }

    @Before
    public void runTasksInPlace() {
        // Each AsyncTask's background part runs in place; idle() then delivers onPostExecute.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("CCSPreferences", Context.MODE_PRIVATE);
    }

    /** Builds and shows the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens SignIn from the home screen's login button and fills in the form. */
    protected static SignIn signInForm(String username, String password) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_activity_login).performClick();
        SignIn signIn = next(home, SignIn.class);
        ((EditText) signIn.findViewById(R.id.sign_in_username)).setText(username);
        ((EditText) signIn.findViewById(R.id.sign_in_password)).setText(password);
        return signIn;
    }

    /** Signs in as a student does and returns the main screen that opens. */
    protected static MainActivity signIn(String username, String password) {
        SignIn signIn = signInForm(username, password);
        signIn.findViewById(R.id.sign_in_button).performClick();
        idle();
        return next(signIn, MainActivity.class);
    }

    /**
     * Opens a section and, before its loads finish, leaves it for the next one, as a student does
     * who changes their mind; then lets every held load finish.
     */
    protected static void leaveWhileLoading(MainActivity main, String section, String next) {
        leaveWhileLoading(() -> openSection(main, section), () -> openSection(main, next));
    }

    /** As above, within a section: picks a tab and, before its loads finish, the next tab. */
    protected static void leaveWhileLoading(View tab, View next) {
        leaveWhileLoading(() -> { tab.performClick(); idle(); }, () -> { next.performClick(); idle(); });
    }

    private static void leaveWhileLoading(Runnable open, Runnable leave) {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        open.run();
        leave.run();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        held.forEach(Runnable::run);
        idle();
    }

    /** Picks a section in the main screen's drawer by its name and returns the fragment shown. */
    protected static Fragment openSection(MainActivity main, String section) {
        ListView drawer = (ListView) main.findViewById(R.id.main_activity_drawerList);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (section.equals(drawer.getAdapter().getItem(i))) {
                drawer.performItemClick(null, i, i);
                idle();
                return main.getFragmentManager().findFragmentById(R.id.main_activity_frameLayout);
            }
        }
        throw new AssertionError("no section " + section);
    }
}
