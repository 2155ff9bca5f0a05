/*
 * Robolectric tests of the offer screen. Each test seeds scheme rows through TestSupport.sql and
 * opens OfferActivity with the product, category and group codes as extras. It waits for the
 * RecyclerView to fill, then reads each row's texts and which of the bonus, percent and price
 * blocks is visible. setUp must run TestSupport.behindLicence before any activity is built.
 */
package com.beltavik.plusb2b;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltavik.plusb2b.activities.OfferActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class OfferTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.behindLicence();
    }

    /** A scheme of a product/category/group code; dates are days from today (the server compares in India time). */
    private static void scheme(String id, String code, int from, int to, String flag, Object fromQty, Object value, String closed)
            throws Exception {
        // The from and to offsets go through LocalDate.now().plusDays and toString, so they reach
        // the table as ISO dates. For example, -1 and 1 give yesterday and tomorrow, which bracket
        // today, while -5 and -2 end before it. fromQty and value are Objects so a null can be
        // bound for a scheme whose figures sit in the slab table instead.
        TestSupport.sql("insert into AKMEDM06 (FIELD01, FIELD08, FIELD04, FIELD05, FIELD11, FIELD12, FIELD13, FIELD18)"
                        + " values (?, ?, ?, ?, ?, ?, ?, ?)", id, code, LocalDate.now().plusDays(from).toString(),
                LocalDate.now().plusDays(to).toString(), flag, fromQty, value, closed);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void offerListsTheCurrentSchemesOfProductCategoryAndGroup() throws Exception {
        scheme("S1", "P1", -1, 1, "P", 5, 10, null);            // product: 10 % from 5
        scheme("S2", "C1", -1, 1, null, null, null, "N");       // category: slab 10..20, 1 free
        TestSupport.sql("insert into AKMEDM16 (FIELD01, FIELD03, FIELD04, FIELD05, FIELD07) values ('S2', 10, 20, 'Q', 1)");
        scheme("S3", "G1", -1, 1, "A", 0, 95, null);            // group: price 95
        scheme("S4", "P1", -5, -2, "P", 1, 7, null);            // ended
        scheme("S5", "P1", -1, 1, "P", 1, 8, "Y");              // closed
        scheme("S6", "P9", -1, 1, "P", 1, 9, null);             // another product
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfferActivity.class)
                .putExtra("prd_Code", "P1").putExtra("Cate_Code", "C1").putExtra("Grp_Code", "G1");
        OfferActivity offer = Robolectric.buildActivity(OfferActivity.class, intent).setup().get();
        RecyclerView list = offer.findViewById(R.id.rvOffer);
        // Only three of the six schemes should qualify: S4 has ended, S5 is flagged closed, and S6
        // belongs to a product not in the extras.
        TestSupport.await(() -> list.getChildCount() == 3);

        // Rows go into a TreeSet and are compared as a set, so the assertion does not depend on
        // the order the adapter lists them in.
        Set<String> rows = new TreeSet<>();
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.tvFromQTY) + "-" + text(row, R.id.tvToQTY) + " bonus " + text(row, R.id.tvBonus)
                    + " disc " + text(row, R.id.tvDiscount) + " price " + text(row, R.id.tvPrice)
                    + (row.findViewById(R.id.llbonus).getVisibility() == View.VISIBLE ? " B" : "")
                    + (row.findViewById(R.id.llperc).getVisibility() == View.VISIBLE ? " %" : "")
                    + (row.findViewById(R.id.llprice).getVisibility() == View.VISIBLE ? " A" : ""));
        }
        // Each expected string traces back to one scheme. S1 gives from 5 with its 10 shown as
        // 10.00%. S2 takes its 10 to 20 slab and bonus 1 from the AKMEDM16 row. S3 shows its 95 as
        // a price. A dash marks a value the row leaves blank, and the trailing letter names the
        // one visible block.
        assertEquals(new TreeSet<>(Set.of("5-0 bonus - disc 10.00% price - %", "10-20 bonus 1.00 disc - price - B",
                "0-0 bonus - disc - price 95.00 A")), rows);
        assertEquals(View.GONE, offer.findViewById(R.id.llNoOffer).getVisibility());
        assertEquals("DEAL", ((TextView) offer.findViewById(R.id.tvHeaderTitle)).getText().toString());
    }
}
