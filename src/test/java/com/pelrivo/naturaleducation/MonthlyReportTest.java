/*
 * Signs in as asha, opens the monthly report list and checks its month labels. It then downloads
 * the first report and checks the saved PDF and the notification that opens it through the app's
 * file provider. report builds the label the list shows for a month a given number of months back.
 */
package com.pelrivo.naturaleducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class MonthlyReportTest extends PortalTest {

    @Test
    public void monthlyReportsListAndDownload() throws Exception {
        MainActivity main = signIn("asha.rao", "asha@123");
        openSection(main, "Monthly report");
        ListView list = (ListView) main.findViewById(R.id.monthly_report_fragment_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.monthly_adapter_monthName)).getText().toString());
        }
        // asha's reports are for one, two and three months ago, newest first.
        assertEquals(Arrays.asList(report(1), report(2), report(3)), rows);

        // The folder is prepared before the click, which clears FileProvider's cached roots so the
        // notification's content URI resolves against this test's storage.
        File download = NotesTest.downloadFolder();
        list.getAdapter().getView(0, null, list).findViewById(R.id.monthly_adapter_downloadFile).performClick();
        idle();
        // Row 0 is last month's report; YearMonth prints as "yyyy-MM", and the saved file name
        // carries it.
        String fileName = "report-" + YearMonth.now().minusMonths(1) + ".pdf";
        // ISO-8859-1 maps each byte to one char, so the %PDF header check works on binary content.
        assertTrue(new String(Files.readAllBytes(new File(download, fileName).toPath()), "ISO-8859-1").startsWith("%PDF"));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals(fileName + " Downloaded", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens the file with ACTION_VIEW through a content URI under the
        // app's provider authority.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("com.pelrivo.naturaleducation.provider", open.getData().getAuthority());
    }

    private static String report(int monthsAgo) {
        // The same month as "yyyy-MMM" in English: the year, a dash and a three-letter month name.
        return "Report For (" + YearMonth.now().minusMonths(monthsAgo).format(DateTimeFormatter.ofPattern("yyyy-MMM", Locale.ENGLISH)) + ")";
    }

    @Test
    public void leavingMonthlyReportsWhileTheyLoadShowsTheNextSection() {
        MainActivity main = signIn("asha.rao", "asha@123");
        leaveWhileLoading(main, "Monthly report", "Profile");
        assertEquals("Asha Rao", ((TextView) main.findViewById(R.id.profile_fragment_studentName)).getText().toString());
    }
}
