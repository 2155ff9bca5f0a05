/*
 * Tests LedgerActivity on vouchers written straight into T01 (amount and credit/debit side) and
 * T41 (number and narration), with T02 holding a sales voucher's product lines. setUp fixes the
 * financial year to 2024-04-01 through 2025-03-31 and gives customer C001 an opening of 500. It
 * also posts one receipt before that year and one sale and one receipt inside it. Each test builds
 * the activity and waits through loaded until the list holds the expected vouchers. It then reads
 * the opening, period and closing totals, expands sales rows, picks dates or refreshes; an amount
 * shows on one side with "-" on the other.
 */
package com.beltavik.plusb2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.beltavik.plusb2b.activities.LedgerActivity;
import com.beltavik.plusb2b.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LedgerTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.behindLicence();
        // The financial year as NavigationActivity sets it (April 1 to March 31)
        AppUtils.financialYearStart = "2024-04-01";
        AppUtils.financialYearEnd = "2025-03-31";
        // Customer C001, whose FIELD90 of 500 is the opening that adds to the pre-year receipt in
        // the first test's totals.
        TestSupport.sql("insert into M01(FIELD01, FIELD02, FIELD90) values ('C001', 'Asha Medicals', 500)");
        TestSupport.sql("insert into M21(FIELD01, FIELD02) values ('P1', 'Paracetamol')");
        // Dated 2024-03-15, before the year, so it only counts into the opening balance.
        voucher("RC0001", "2024-03-15", "C", 500, "R-1");
        voucher("SS0001", "2024-05-10", "D", 2000, "INV-1");
        voucher("RC0002", "2024-08-20", "C", 200, "R-2");
        // The sale's only product line, which the expanded voucher lists as Paracetamol.
        TestSupport.sql("insert into T02(FIELD01, FIELD03, FIELD06, FIELD07, FIELD08) values ('SS0001', 'P1', 40, 50, 2000)");
    }

    /** A posted voucher of the customer's account (T01) and its header (T41). */
    private static void voucher(String code, String date, String cd, double amount, String no) throws Exception {
        // The date is bound as a java.sql.Date and the account is always C001.
        TestSupport.sql("insert into T01(FIELD01, FIELD02, FIELD03, FIELD05, FIELD06, FIELD75) values (?, ?, 'C001', ?, ?, '')",
                code, java.sql.Date.valueOf(date), amount, cd);
        // The narration is "Narration " followed by the voucher number, joined in SQL.
        TestSupport.sql("insert into T41(FIELD01, FIELD12, FIELD15) values (?, ?, 'Narration ' || ?)", code, no, no);
    }

    private static String text(LedgerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static RecyclerView loaded(LedgerActivity activity, int vouchers) {
        RecyclerView list = activity.findViewById(R.id.rclist);
        // The adapter count alone could match before any row is laid out, so the list must also
        // have a child view before the test reads rows.
        TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == vouchers
                && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void ledgerShowsBalancesVouchersAndSalesLines() throws Exception {
        LedgerActivity activity = Robolectric.buildActivity(LedgerActivity.class).setup().get();
        // The date buttons start at the financial year bounds, shown as dd-MM-yyyy.
        assertEquals("01-04-2024", text(activity, R.id.dtfrom));
        assertEquals("31-03-2025", text(activity, R.id.dtto));
        // Only SS0001 and RC0002 fall inside the year, so there are two rows; RC0001 lies before
        // it.
        RecyclerView list = loaded(activity, 2);
        // Opening 500 + 500 CR before the year; 200 CR and 2000 DB in it; closing 800 DB
        assertEquals("1000.00", text(activity, R.id.tvopcr));
        assertEquals("-", text(activity, R.id.tvopdb));
        assertEquals("200.00", text(activity, R.id.tvcr));
        assertEquals("2000.00", text(activity, R.id.tvdb));
        assertEquals("800.00", text(activity, R.id.tvcldb));
        assertEquals("-", text(activity, R.id.tvclcr));
        // Rows run by date, so child 0 is the 2024-05-10 sale and child 1 is the receipt.
        View sale = list.getChildAt(0);
        assertEquals("10-05-2024", ((TextView) sale.findViewById(R.id.voudt)).getText().toString());
        assertEquals("Sales", ((TextView) sale.findViewById(R.id.voutype)).getText().toString());
        assertEquals("INV-1", ((TextView) sale.findViewById(R.id.vouno)).getText().toString());
        // The receipt has no product lines to expand, so its expand control is hidden.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.llOrderDetail).getVisibility());

        // Expanding the sales voucher lists its product lines
        sale.findViewById(R.id.llOrderDetail).performClick();
        RecyclerView lines = sale.findViewById(R.id.rvOrderProductDetal);
        TestSupport.await(() -> lines.getChildCount() == 1);
        assertEquals(View.VISIBLE, sale.findViewById(R.id.llProductDetail).getVisibility());
        assertEquals("Paracetamol", ((TextView) lines.getChildAt(0).findViewById(R.id.tvProductName)).getText().toString());

        // Collapsing enables pull to refresh again, which reloads the vouchers
        sale.findViewById(R.id.llOrderDetail).performClick();
        // Collapsing settles asynchronously, so the test waits for the panel to hide before
        // refreshing.
        TestSupport.await(() -> sale.findViewById(R.id.llProductDetail).getVisibility() == View.GONE);
        // Posted after the first load, so only a reload can show it.
        voucher("RC0003", "2024-09-01", "C", 300, "R-3");
        pullToRefresh(activity.findViewById(R.id.swaplayout));
        loaded(activity, 3);
        // Credits inside the year are now 200 + 300 = 500.
        assertEquals("500.00", text(activity, R.id.tvcr));
    }

    @Test
    public void twoSalesVouchersOpenEachWithItsOwnLines() throws Exception {
        voucher("SS0002", "2024-06-10", "D", 100, "INV-2");
        TestSupport.sql("insert into T02(FIELD01, FIELD03, FIELD06, FIELD07, FIELD08) values ('SS0002', 'P1', 1, 50, 50)");
        TestSupport.sql("insert into T02(FIELD01, FIELD03, FIELD06, FIELD07, FIELD08) values ('SS0002', 'P1', 1, 50, 50)");
        LedgerActivity activity = Robolectric.buildActivity(LedgerActivity.class).setup().get();
        // Three rows: SS0001, the second sale on 2024-06-10 with its two identical lines, and
        // RC0002.
        RecyclerView list = loaded(activity, 3);
        View first = list.getChildAt(0), second = list.getChildAt(1);
        // Opening the second row first and then the first checks that the first row's lines do not
        // replace the second's.
        second.findViewById(R.id.llOrderDetail).performClick();
        first.findViewById(R.id.llOrderDetail).performClick();
        RecyclerView lines = first.findViewById(R.id.rvOrderProductDetal);
        TestSupport.await(() -> lines.getChildCount() == 1);
        assertEquals(View.VISIBLE, first.findViewById(R.id.llProductDetail).getVisibility());
        // The second row still holds its own two lines after the first row was opened.
        assertEquals(2, ((RecyclerView) second.findViewById(R.id.rvOrderProductDetal)).getAdapter().getItemCount());
    }

    /** Picks a date in the picker a date button opens, and confirms it. */
    private static void pick(LedgerActivity activity, int button, int year, int month, int day) {
        activity.findViewById(button).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so the calendar month passed in is lowered by
        // one.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picker closes asynchronously after the positive button is clicked.
        TestSupport.await(() -> !dialog.isShowing());
    }

    @Test
    public void datesStayInTheYearAndBalancesTakeTheirSide() throws Exception {
        LedgerActivity activity = Robolectric.buildActivity(LedgerActivity.class).setup().get();
        loaded(activity, 2);
        // A date outside the financial year is refused
        pick(activity, R.id.dtfrom, 2025, 5, 1);
        // 2025-05-01 is past the year's end of 2025-03-31, so a toast refuses it and the from date
        // stays unchanged.
        assertEquals(activity.getString(R.string.label_selvaliddate), ShadowToast.getTextOfLatestToast());
        assertEquals("01-04-2024", text(activity, R.id.dtfrom));

        // Up to April only the opening credit counts: closing 1000 CR
        pick(activity, R.id.dtto, 2024, 4, 30);
        activity.findViewById(R.id.btnShow).performClick();
        // No voucher falls between 2024-04-01 and 2024-04-30, so closing equals the opening of
        // 1000 CR.
        TestSupport.await(() -> text(activity, R.id.tvclcr).equals("1000.00"));
        assertEquals("-", text(activity, R.id.tvcldb));

        // A from date after the to date takes the to date with it; the sale is then before it: opening 1000 DB
        pick(activity, R.id.dtfrom, 2024, 6, 1);
        // 2024-06-01 is after the to date of 2024-04-30, so the to date moves to the same day.
        assertEquals("01-06-2024", text(activity, R.id.dtto));
        activity.findViewById(R.id.btnShow).performClick();
        // The 2000 DB sale of 2024-05-10 now falls before the range: 1000 CR − 2000 DB gives an
        // opening of 1000 DB.
        TestSupport.await(() -> text(activity, R.id.tvopdb).equals("1000.00"));
        assertEquals("-", text(activity, R.id.tvopcr));

        // A 1000 CR receipt that day brings the closing balance to exactly zero
        voucher("RC0004", "2024-06-01", "C", 1000, "R-4");
        activity.findViewById(R.id.btnShow).performClick();
        // The 1000 DB opening less the 1000 CR receipt is zero, which the screen shows on the
        // credit side as 0.00, with "-" for debit.
        TestSupport.await(() -> text(activity, R.id.tvclcr).equals("0.00"));
        assertEquals("-", text(activity, R.id.tvcldb));
    }

    /** A load that fails (here on an account whose opening balance is NULL) says so and shows no totals. */
    @Test
    public void failedLoadIsReported() throws Exception {
        TestSupport.sql("update M01 set FIELD90 = null where FIELD01 = 'C001'");
        LedgerActivity activity = Robolectric.buildActivity(LedgerActivity.class).setup().get();
        // The failure shows only after the background load, so the test waits for its toast.
        TestSupport.await(() -> "Unable To Load Ledger".equals(ShadowToast.getTextOfLatestToast()));
        // No totals were filled, so the credit text stays empty.
        assertEquals("", text(activity, R.id.tvcr));
    }

    /** What the end of a pull does (its spinner animation, which Robolectric does not draw, calls the listener). */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // Refresh works only while the layout is enabled, and collapsing the sale turned it back
        // on.
        assertTrue(layout.isEnabled());
        // mListener is a private field of SwipeRefreshLayout that holds the listener the activity
        // set; reading it by reflection ties the test to that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
