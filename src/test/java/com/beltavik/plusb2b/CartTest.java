/*
 * Robolectric tests of the cart. Each test puts products on the server (M21) and open lines in the
 * local cart, then opens the navigation activity on the search tab and carries the lines to the
 * cart tab. The tests check totals, the extra discount from a threshold up, deletion, a
 * confirmation that writes order rows, and a refused save. setUp fixes the threshold at 1000 and
 * the extra discount at 2 %. tearDown stops the home tab's banner timer so it cannot run into the
 * next test.
 */
package com.beltavik.plusb2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltavik.plusb2b.activities.NavigationActivity;
import com.beltavik.plusb2b.activities.OrderConfirmActivity;
import com.beltavik.plusb2b.cart.HomeFragment;
import com.beltavik.plusb2b.cart.SearchFragment;
import com.beltavik.plusb2b.utils.AppUtils;
import com.beltavik.plusb2b.utils.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CartTest {
    /**
     * Set by openCart, so localLines and text may only be called after it.
     */
    private NavigationActivity nav;

    @Before
    public void setUp() throws Exception {
        TestSupport.behindLicence();
        SearchFragment.filterMode = "ALL";
        AppUtils.aboveAmt = "1000";
        AppUtils.aboveDiscPerc = "2";
    }

    @After
    public void tearDown() {
        HomeFragment.cancelSlideTimer();   // the home tab's banner timer
    }

    /** A product on the server and its open line in the local cart, as Add leaves them. */
    private static void line(String code, int pack, int rate, int discPerc, String qty) throws Exception {
        // FIELD22 and FIELD64 both get rate. The totals below treat the price as rate less the
        // line discount, so 100 at 10 % gives 90.
        TestSupport.sql("insert into M21 (FIELD01, FIELD02, FIELD07, FIELD22, FIELD64) values (?, ?, ?, ?, ?)",
                code, "Product " + code, pack, rate, rate);
        if (discPerc != 0)   // else left out, as the server's rows may leave it
            TestSupport.sql("update M21 set DISCPER = ? where FIELD01 = ?", discPerc, code);
        TestSupport.cartLine(code, qty);
    }

    /** Search tab (it loads the local cart) -> GO TO CART -> Cart tab with its rows bound. */
    private RecyclerView openCart(int lines) {
        nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        shadowOf(nav).clearNextStartedActivities();   // the permission request
        NavigationActivity.selectTab(5);
        nav.getSupportFragmentManager().executePendingTransactions();
        // The search tab loads the local cart into rvCart. Waiting for the expected count ensures
        // GO TO CART has every line to carry.
        TestSupport.await(() -> ((RecyclerView) nav.findViewById(R.id.rvCart)).getChildCount() == lines);
        nav.findViewById(R.id.btnGOCart).performClick();
        nav.getSupportFragmentManager().executePendingTransactions();
        RecyclerView cart = nav.findViewById(R.id.rvFinalCart);
        TestSupport.await(() -> cart.getChildCount() == lines);
        return cart;
    }

    private int localLines() {
        DatabaseHelper db = new DatabaseHelper(nav);
        try (Cursor c = db.query("select FIELD01 from ProductMaster where OSFLAG = 'O'")) {
            return c.getCount();
        } finally {
            db.close();
        }
    }

    private String text(int id) {
        return ((TextView) nav.findViewById(id)).getText().toString();
    }

    @Test
    public void deleteLineThenConfirmSavesTheOrder() throws Exception {
        line("P1", 2, 100, 10, "4");
        line("P2", 2, 100, 0, "2");                   // no discount of its own: the default 5 %
        RecyclerView cart = openCart(2);
        // P1 gives 4 x 90 = 360, and P2 gives 2 x 95 = 190 (100 less the default 5 %). 360 + 190 =
        // 550.
        assertEquals("550.00", text(R.id.tvTotalAmountc));
        // Child 1 is P2. Removing it leaves P1's 360 and also drops P2's local line.
        cart.getChildAt(1).findViewById(R.id.btndelete).performClick();
        TestSupport.await(() -> text(R.id.tvTotalAmountc).equals("360.00"));
        assertEquals(1, localLines());

        nav.findViewById(R.id.btnConfirm).performClick();
        TestSupport.await(() -> shadowOf(nav).peekNextStartedActivity() != null);
        Intent confirm = shadowOf(nav).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        String orderNo = confirm.getStringExtra("OrderNo");
        assertEquals("360.00", confirm.getStringExtra("amt"));
        // 360 is below the 1000 threshold, so no extra discount goes with the order.
        assertEquals("0.00", confirm.getStringExtra("adddisc"));
        // The detail row holds code, quantity, discounted rate and line amount, each with four
        // decimals as the query returns them: 4 x 90 = 360.
        assertEquals("P1 4.0000 90.0000 360.0000", TestSupport.value(
                "select FIELD03 || ' ' || FIELD21 || ' ' || FIELD07 || ' ' || FIELD08 from T02 where FIELD01 = ?", orderNo));
        assertEquals("1", TestSupport.value("select count(*) from T02"));
        assertEquals("C001 360.00 P PL01", TestSupport.value(
                "select FIELD04 || ' ' || FIELD07 || ' ' || Ostatus || ' ' || custid from T41 where FIELD01 = ?", orderNo));
        // Saving also writes an RR row keyed T41# plus the order number, carrying the customer id.
        assertEquals("PL01", TestSupport.value("select custid from RR where reportid = ?", "T41#" + orderNo));
        // After a successful save both the in-memory cart and the local open lines are empty.
        assertTrue(AppUtils.cartList.isEmpty());
        assertEquals(0, localLines());
    }

    @Test
    public void extraDiscountFromTheThresholdUp() throws Exception {
        line("P1", 1, 125, 20, "10");                 // 10 x 100 = 1000: at the threshold
        View row = openCart(1).getChildAt(0);
        assertEquals(View.VISIBLE, nav.findViewById(R.id.lladddisc).getVisibility());
        // 2 % of 1000 is 20; reaching the threshold exactly already counts.
        assertEquals("20.0", text(R.id.tvadddisc));
        // 1000 - 20 = 980.
        assertEquals("980.00", text(R.id.tvTotalAmountc));
        row.findViewById(R.id.ivRemoveQty).performClick();  // 9 x 100 = 900: below
        assertEquals(View.GONE, nav.findViewById(R.id.lladddisc).getVisibility());
        assertEquals("900.00", text(R.id.tvTotalAmountc));
        // With no extra percentage the discount row stays hidden even back at 1000.
        AppUtils.aboveDiscPerc = "0";
        row.findViewById(R.id.ivAddQty).performClick();     // above again, but no extra discount set
        assertEquals(View.GONE, nav.findViewById(R.id.lladddisc).getVisibility());
        assertEquals("1000.00", text(R.id.tvTotalAmountc));
    }

    @Test
    public void refusedOrderShowsUnableToSaveAndKeepsTheCart() throws Exception {
        line("P1", 2, 100, 10, "2");
        openCart(1);
        // the server refuses every order header (a constraint added to the stand-in for this test only)
        TestSupport.sql("alter table T41 add constraint T41_REFUSE check (FIELD01 is null)");
        try {
            nav.findViewById(R.id.btnConfirm).performClick();
            TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            // Dropped in finally so later saves work even if the wait fails.
            TestSupport.sql("alter table T41 drop constraint T41_REFUSE");
        }
        assertEquals("Unable To Save Order", ShadowToast.getTextOfLatestToast());
        // No confirmation screen starts when the header cannot be saved.
        assertNull(shadowOf(nav).getNextStartedActivity());
        assertEquals(1, AppUtils.cartList.size());
        assertEquals(1, localLines());
        // 2 x 90 = 180, the same total as before the attempt.
        assertEquals("180.00", text(R.id.tvTotalAmountc));
    }
}
