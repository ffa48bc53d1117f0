/*
 * Drives the fees section of the main screen after signing in. It reads the three summary buttons
 * and the list they share, whose rows change with the button clicked. The rows helper flattens
 * each list row into "details|values" so a whole tab compares as one list, and day builds the
 * dates that the portal server's data places relative to today.
 */
package com.pelrivo.naturaleducation;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class FeesTest extends PortalTest {

    @Test
    public void feesShowTotalPaidAndRemaining() {
        MainActivity main = signIn("asha.rao", "asha@123");
        openSection(main, "Fees");
        ListView list = (ListView) main.findViewById(R.id.fees_fragment_feesListView);
        Button total = (Button) main.findViewById(R.id.fees_fragment_totalFees);
        Button paid = (Button) main.findViewById(R.id.fees_fragment_paidFees);
        Button remaining = (Button) main.findViewById(R.id.fees_fragment_remainningFees);

        // The figures agree with the rows below: 48000 less the 3000 discount is 45000, and 45000
        // less the 27000 paid (15000 + 12000) leaves 18000.
        assertEquals("TOTAL FEES \n₹ 48000", total.getText().toString());
        assertEquals("PAID FEES \n₹ 27000", paid.getText().toString());
        assertEquals("REMAINING FEES \n₹ 18000", remaining.getText().toString());
        // Before any button is clicked, the list shows the total-fee details.
        assertEquals(Arrays.asList("Total Fees Details|", "Admission Date|12, Jun 2023", "Fees|₹ 48000",
                "Discount|₹ 3000", "Total|₹ 45000"), rows(list));

        paid.performClick();
        assertEquals(Arrays.asList("Paid Fees Details|", "1. ₹ 15000 (Cash)|" + day(-150),
                "2. ₹ 12000 (Cheque no:004512)|" + day(-60)), rows(list));

        remaining.performClick();
        assertEquals(Arrays.asList("Remaining Fees Details|", "₹ 18000|Due Date - " + day(20)), rows(list));
    }

    @Test
    public void feesWithoutDiscountPaidInFull() {
        MainActivity main = signIn("rohan.shetty", "rohan&123");
        openSection(main, "Fees");
        ListView list = (ListView) main.findViewById(R.id.fees_fragment_feesListView);
        // With no discount there is no Discount row, and Total equals Fees.
        assertEquals(Arrays.asList("Total Fees Details|", "Admission Date|10, Jun 2024", "Fees|₹ 42000",
                "Total|₹ 42000"), rows(list));
        main.findViewById(R.id.fees_fragment_remainningFees).performClick();
        assertEquals(Arrays.asList("Remaining Fees Details|", "No Remaining Fees|"), rows(list));
    }

    @Test
    public void leavingFeesWhileTheyLoadShowsTheNextSection() {
        MainActivity main = signIn("asha.rao", "asha@123");
        leaveWhileLoading(main, "Fees", "Profile");
        assertEquals("Asha Rao", ((TextView) main.findViewById(R.id.profile_fragment_studentName)).getText().toString());
    }

    /**
     * Formats today plus offset days as "dd, MMM yyyy" in English, so month names match whatever
     * the JVM's default locale is.
     */
    private static String day(int offset) {
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("dd, MMM yyyy", Locale.ENGLISH));
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null recycled view makes the adapter build a fresh row for each index; a heading
            // row has an empty value side, giving for example "Paid Fees Details|".
            android.view.View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.fees_adapter_details)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.fees_adapter_values)).getText());
        }
        return rows;
    }
}
