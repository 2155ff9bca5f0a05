/*
 * Robolectric test of the orders tab. It seeds orders in T41 and their product lines in T02, then
 * opens NavigationActivity and selects tab 1 through the static selectTab. It checks list order,
 * bill fields, expanding each order's lines and cancelling a pending order. Rows are found by
 * adapter position through row(), and reads of lists filled after a click go through
 * TestSupport.await first.
 */
package com.beltavik.plusb2b;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltavik.plusb2b.activities.NavigationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.behindLicence();
    }

    @Test
    public void listsOrdersNewestFirstExpandsAndCancelsPending() throws Exception {
        // Order 0001 carries status C with a bill number and date; 0002 carries status P and
        // neither.
        order("PL01-0001", "2024-05-01", "C", "B-77", "2024-05-02");
        order("PL01-0002", "2024-05-09", "P", null, null);
        // A third T41 row with another number, a later date and FIELD04 C999 is expected to stay
        // out of the list, since the wait below asks for exactly two rows.
        TestSupport.sql("insert into T41 (FIELD01, FIELD02, FIELD04, FIELD07, Ostatus, custid) values ('XX-1', '2024-05-20', 'C999', 10, 'P', 'PL01')");
        TestSupport.sql("insert into M21 (FIELD01, FIELD02) values ('P1', 'Paracetamol 500')");
        // Order 0002 gets one line and 0001 two, which the expanded line lists below count.
        TestSupport.sql("insert into T02 (FIELD01, FIELD03, FIELD06, FIELD07, FIELD08, custid) values ('PL01-0002', 'P1', 3, 12.5, 37.5, 'PL01')");
        TestSupport.sql("insert into T02 (FIELD01, FIELD03, FIELD06, FIELD07, FIELD08, custid) values ('PL01-0001', 'P1', 2, 12.5, 25, 'PL01')");
        TestSupport.sql("insert into T02 (FIELD01, FIELD03, FIELD06, FIELD07, FIELD08, custid) values ('PL01-0001', 'P1', 4, 12.5, 50, 'PL01')");

        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        NavigationActivity.selectTab(1);
        TestSupport.await(() -> activity.findViewById(R.id.rvOrders) != null
                && ((RecyclerView) activity.findViewById(R.id.rvOrders)).getChildCount() == 2);
        RecyclerView list = activity.findViewById(R.id.rvOrders);
        // Newest first: 0002, dated 2024-05-09, sits above 0001, dated 2024-05-01. Dates show as
        // dd-MM-yyyy, so 2024-05-09 reads 09-05-2024.
        assertEquals("PL01-0002", text(row(list, 0), R.id.tvOrderNo));
        assertEquals("Order Pending", text(row(list, 0), R.id.tvOrderStatus));
        assertEquals("09-05-2024", text(row(list, 0), R.id.tvOrdrDate));
        assertEquals("PL01-0001", text(row(list, 1), R.id.tvOrderNo));
        assertEquals("B-77", text(row(list, 1), R.id.tvBillNo));
        assertEquals("02-05-2024", text(row(list, 1), R.id.tvBillDate));

        row(list, 0).findViewById(R.id.llOrderDetail).performClick();
        RecyclerView lines = row(list, 0).findViewById(R.id.rvOrderProductDetal);
        TestSupport.await(() -> lines.getChildCount() == 1);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.llProductDetail).getVisibility());
        assertEquals("Paracetamol 500", text(lines.getChildAt(0), R.id.tvProductName));
        // The other order opens too, with its own two lines; the first keeps its one
        row(list, 1).findViewById(R.id.llOrderDetail).performClick();
        RecyclerView lines1 = row(list, 1).findViewById(R.id.rvOrderProductDetal);
        TestSupport.await(() -> lines1.getChildCount() == 2);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.llProductDetail).getVisibility());
        assertEquals(1, lines.getAdapter().getItemCount());

        row(list, 0).findViewById(R.id.btndelete).performClick();
        // This read comes with no wait, so the cancel has already set Ostatus to L for that order
        // by the time performClick returns.
        assertEquals("L", TestSupport.value("select Ostatus from T41 where FIELD01 = 'PL01-0002'"));
        RecyclerView reloaded = activity.findViewById(R.id.rvOrders);
        // The list is looked up again and waited on until row 0 reads Order Canceled. The count
        // stays at 2, so a cancelled order is still listed.
        TestSupport.await(() -> reloaded.getChildCount() == 2 && "Order Canceled".equals(text(row(reloaded, 0), R.id.tvOrderStatus)));
    }

    private static void order(String no, String date, String status, String billNo, String billDate) throws Exception {
        TestSupport.sql("insert into T41 (FIELD01, FIELD02, FIELD04, FIELD07, FIELD10, Ostatus, custid, BillNo, BillDate)"
                + " values (?, ?, 'C001', 1200, '10:00', ?, 'PL01', ?, ?)", no, date, status, billNo, billDate);
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position with no laid-out holder, so
        // this helper expects the row to be on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
