/*
 * Checks the public home screen and the screens it launches: each button's target activity, the
 * faculty directory and one faculty's page, the classes page rendered in a WebView, and the event
 * gallery. Each launched activity is built from the intent its predecessor started, through
 * PortalTest's next, so each step receives the real extras. One test points the JVM proxy port at
 * a second portal server with no faculties. It must restore the port afterwards, because later
 * tests reach the shared server through the same property.
 */
package com.pelrivo.naturaleducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrivo.portal.PortalServer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends PortalTest {

    /**
     * Clicks a button and returns the class name of the activity it started; Robolectric hands out
     * each started intent once, so consecutive calls see each click's own intent.
     */
    private static String opens(HomeActivity home, int button) {
        home.findViewById(button).performClick();
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A null convertView makes the adapter inflate a new row on every call, so the rows read here
     * do not depend on what the list has laid out.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void homeStoresPortalAddressAndOpensItsFourScreens() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Building the home activity is enough to write the portal address into the shared
        // preferences.
        assertEquals("http://portal.example/", preferences().getString("baseUrl", null));
        assertEquals(FacultyDetails.class.getName(), opens(home, R.id.home_activity_facultyDetails));
        assertEquals(ClassesDetails.class.getName(), opens(home, R.id.home_activity_classesDetails));
        assertEquals(EventGallery.class.getName(), opens(home, R.id.home_activity_gallery));
        assertEquals(SignIn.class.getName(), opens(home, R.id.home_activity_login));
        // After the four clicks, the home activity is finishing.
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeLoginOpensMainScreenWhenSignedIn() {
        // Signing in first changes what the login button opens: the main screen instead of the
        // sign-in form.
        signIn("asha.rao", "asha@123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), opens(home, R.id.home_activity_login));
    }

    @Test
    public void facultyDirectoryListsFacultiesAndOpensOnesPage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_activity_facultyDetails).performClick();
        FacultyDetails faculties = next(home, FacultyDetails.class);
        ListView list = faculties.findViewById(R.id.faculty_details_lists);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Anita Kulkarni", text(row(list, 0), R.id.faculty_details_adapter_facultyName));
        // Clicking the second row's layout opens that faculty's page, so the page must show row
        // 1's faculty, not row 0's.
        row(list, 1).findViewById(R.id.faculty_details_adapter_layout).performClick();
        FacultyDetailsView page = next(faculties, FacultyDetailsView.class);
        assertEquals("Vikram Nair", ((TextView) page.findViewById(R.id.faculty_details_view_facultyName)).getText().toString());
        assertEquals("Male", ((TextView) page.findViewById(R.id.faculty_details_view_gender)).getText().toString());
        assertEquals("Teaches Chemistry and runs the chemistry lab.",
                ((TextView) page.findViewById(R.id.faculty_details_view_info)).getText().toString());
    }

    @Test
    public void facultiesSectionOfMainScreenOpensAFacultysPage() {
        MainActivity main = signIn("asha.rao", "asha@123");
        // The same faculty list appears as a fragment inside the main screen, and its rows open
        // the page through the main activity.
        ListView list = openSection(main, "Faculties").getView().findViewById(R.id.faculty_details_lists);
        assertEquals(5, list.getAdapter().getCount());
        row(list, 2).findViewById(R.id.faculty_details_adapter_layout).performClick();
        Activity page = next(main, FacultyDetailsView.class);
        assertEquals("Sunita Iyer", ((TextView) page.findViewById(R.id.faculty_details_view_facultyName)).getText().toString());
        assertEquals("Female", ((TextView) page.findViewById(R.id.faculty_details_view_gender)).getText().toString());
    }

    @Test
    public void facultiesOfAPortalWithNoFacultiesShowTheEmptyView() {
        // A second stand-in, for an institute with no faculties, answers a null list.
        PortalServer empty = PortalServer.start(0);
        empty.data().remove("faculties");
        // The old port is kept so that the finally block can put it back even if an assertion
        // fails; without that, later tests would query the empty server.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(empty.port()));
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            home.findViewById(R.id.home_activity_facultyDetails).performClick();
            FacultyDetails faculties = next(home, FacultyDetails.class);
            // The list's empty view must be the layout's own emptyView, which the list shows when
            // its adapter has no rows.
            assertSame(faculties.findViewById(R.id.faculty_details_emptyView),
                    ((ListView) faculties.findViewById(R.id.faculty_details_lists)).getEmptyView());

            // Sign-in happens after the swap, so the main screen's faculties section also loads
            // from the empty server.
            View section = openSection(signIn("asha.rao", "asha@123"), "Faculties").getView();
            assertSame(section.findViewById(R.id.faculty_details_emptyView),
                    ((ListView) section.findViewById(R.id.faculty_details_lists)).getEmptyView());
        } finally {
            System.setProperty("http.proxyPort", port);
            empty.stop();
        }
    }

    @Test
    public void leavingFacultiesWhileTheyLoadShowsTheNextSection() {
        MainActivity main = signIn("asha.rao", "asha@123");
        leaveWhileLoading(main, "Faculties", "Profile");
        assertEquals("Asha Rao", ((TextView) main.findViewById(R.id.profile_fragment_studentName)).getText().toString());
    }

    @Test
    public void classesOverviewShowsThePortalsPage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_activity_classesDetails).performClick();
        ClassesDetails classes = next(home, ClassesDetails.class);
        WebView web = classes.findViewById(R.id.classes_details_activity_details);
        // Robolectric records the HTML passed to loadDataWithBaseURL; it is given as each
        // assertion's message so that a failure prints the page.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h3>Science 11-A</h3>"));
        assertTrue(html, html.contains("<b>Subjects:</b> Physics, Chemistry, Mathematics"));
        assertTrue(html, html.contains("<h3>Commerce 11-B</h3>"));
        assertEquals("Classes Details", classes.getSupportActionBar().getTitle());
    }

    @Test
    public void galleryListsTheEvents() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_activity_gallery).performClick();
        EventGallery gallery = next(home, EventGallery.class);
        ListView list = gallery.findViewById(R.id.event_gallery_list);
        // The gallery keeps the server's event order.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Annual Science Fair", text(row(list, 0), R.id.event_gallery_adapter_eventName));
        assertEquals("Sports Day", text(row(list, 1), R.id.event_gallery_adapter_eventName));
        assertEquals("Prize Distribution", text(row(list, 2), R.id.event_gallery_adapter_eventName));
    }
}
