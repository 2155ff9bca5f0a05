/*
 * Drives the Search tab of the navigation screen from a query to the cart. Four products share one
 * category and differ only in their online flag. The first test searches, adds two hits, changes a
 * quantity in the cart list, deletes a line, checks the total and moves to the cart screen. The
 * second test checks the default discount and the empty view. Results are checked both on screen
 * and in the local cart table through TestSupport.
 */
package com.beltavik.plusb2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltavik.plusb2b.activities.NavigationActivity;
import com.beltavik.plusb2b.cart.CartFragment;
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
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private NavigationActivity nav;

    @Before
    public void setUp() throws Exception {
        TestSupport.behindLicence();
        // filterMode is static and outlives a test, so every test starts from ALL.
        SearchFragment.filterMode = "ALL";
        // P3's N flag keeps it off line, so a search for "para" is expected to find two products,
        // P1 and P2.
        product("P1", "Paracetamol 500", "Y");
        product("P2", "Paracip 650", null);
        product("P3", "Paradol Syrup", "N");
        product("P4", "Crocin", "Y");
        TestSupport.sql("insert into M32 (FIELD01, FIELD02, FIELD10, custid) values ('C1', 'Analgesics', 'C', 'PL01')");
    }

    @After
    public void tearDown() {
        // The timer is started by the home tab and would otherwise keep running after the test.
        HomeFragment.cancelSlideTimer();   // the home tab's banner timer
    }

    /** A product of pack 2 at rate 100 with a 10 % discount; lonline 'N' keeps it off line. */
    private static void product(String code, String name, String online) throws Exception {
        TestSupport.sql("insert into M21 (FIELD01, FIELD02, FIELD03, FIELD07, FIELD12, FIELD22, FIELD64, DISCPER, FIELD98, lonline)"
                + " values (?, ?, '10 TAB', 2, 'C1', 100, 120, 10, 40, ?)", code, name, online);
    }

    private View row(int list, int position) {
        // getChildAt counts laid-out children, not adapter positions. The tests only touch the
        // first rows, which are laid out from the top.
        return ((RecyclerView) nav.findViewById(list)).getChildAt(position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void searchAddEditDeleteAndGoToCart() {
        nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // selectTab is static; pending transactions are run so the Search fragment's views exist
        // before findViewById.
        NavigationActivity.selectTab(5);
        nav.getSupportFragmentManager().executePendingTransactions();
        ((SearchView) nav.findViewById(R.id.searchPrdct)).setQuery("para", true);
        // The search runs as an AsyncTask. Waiting for the serial queue to drain means the list
        // holds its results before they are counted.
        TestSupport.serialTasksDone();
        assertEquals(2, ((RecyclerView) nav.findViewById(R.id.rvSearch)).getAdapter().getItemCount());
        assertEquals("Paracetamol 500", text(row(R.id.rvSearch, 0), R.id.tvProductName));
        // Every product has FIELD12 C1, so the second row shows the name of M32 row C1.
        assertEquals("Category: Analgesics", text(row(R.id.rvSearch, 1), R.id.tvCategoryName));
        row(R.id.rvSearch, 0).findViewById(R.id.tvAdd).performClick();
        row(R.id.rvSearch, 1).findViewById(R.id.tvAdd).performClick();
        assertEquals(View.VISIBLE, row(R.id.rvSearch, 0).findViewById(R.id.tvAlreadyAdded).getVisibility());
        // One Add puts in one pack, the FIELD07 value of 2, stored in the local cart's FIELD28 as
        // 2.0000.
        assertEquals("2.0000", TestSupport.cartQty("P1"));

        nav.findViewById(R.id.searchclose).performClick();
        // Closing the search shows the cart list, which loads in the background, so the test polls
        // until both lines are laid out.
        TestSupport.await(() -> ((RecyclerView) nav.findViewById(R.id.rvCart)).getChildCount() == 2);
        View first = row(R.id.rvCart, 0);
        assertEquals("2", text(first, R.id.tvQty));
        first.findViewById(R.id.ivAddQty).performClick();
        // One tap adds one pack: 2 becomes 4, both on screen and in the local table.
        assertEquals("4", text(first, R.id.tvQty));
        assertEquals("4", TestSupport.cartQty("P1"));
        row(R.id.rvCart, 1).findViewById(R.id.btndelete).performClick();
        assertEquals(null, TestSupport.cartQty("P2"));
        TextView total = nav.findViewById(R.id.tvTotalAmount);
        // 360.00 is 4 units at rate 100 less the 10 % discount, 4 × 90, counted after P2's line is
        // gone.
        TestSupport.await(() -> total.getText().toString().equals("360.00"));

        nav.findViewById(R.id.btnGOCart).performClick();
        nav.getSupportFragmentManager().executePendingTransactions();
        // cartList holds what is carried on to the cart screen, here only the remaining P1 line.
        assertEquals(1, AppUtils.cartList.size());
        assertEquals("P1", AppUtils.cartList.get(0).get("FIELD01"));
        assertTrue(nav.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CartFragment);
    }

    /** A cart product without a discount of its own gets the default one; an emptied cart shows its empty view on resume. */
    @Test
    public void cartWithoutProductDiscountAndEmptiedCart() throws Exception {
        TestSupport.sql("update M21 set DISCPER = null where FIELD01 = 'P4'");
        // The line is written straight into the local table before the screen starts, as if added
        // earlier.
        TestSupport.cartLine("P4", "2");
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        nav = controller.get();
        NavigationActivity.selectTab(5);
        nav.getSupportFragmentManager().executePendingTransactions();
        assertEquals(1, AppUtils.cartItems.size());
        // With DISCPER null the 5 % offerDiscPerc from behindLicence applies: 100 less 5 % is
        // 95.0.
        assertEquals("95.0", AppUtils.cartItems.get(0).get("FinalRate"));
        assertEquals(View.GONE, nav.findViewById(R.id.llNOORDER).getVisibility());

        DatabaseHelper db = new DatabaseHelper(nav);
        db.execute("delete from ProductMaster");
        db.close();
        // Pause and resume make the cart reload from the now empty local table, which switches on
        // the empty view.
        controller.pause().resume();
        assertEquals(View.VISIBLE, nav.findViewById(R.id.llNOORDER).getVisibility());
    }
}
