/*
 * Covers the substitutes screen for one product and its generic. It checks the generic's details
 * at the top. Only other products of the same generic are listed, with category, discounted unit
 * price and available quantity. Add and delete update both the in-memory cart and the local cart
 * table. Go to cart returns RESULT_OK and resets the search filter. A navigation screen built
 * afterwards must show the added substitute from the local table.
 */
package com.beltavik.plusb2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltavik.plusb2b.activities.NavigationActivity;
import com.beltavik.plusb2b.activities.SplashActivity;
import com.beltavik.plusb2b.activities.ViewSubstitutesActivity;
import com.beltavik.plusb2b.cart.SearchFragment;
import com.beltavik.plusb2b.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubstitutesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.behindLicence();
        SplashActivity.appContext = RuntimeEnvironment.getApplication(); // as the launch leaves it
        // Set to GENERIC so the test can see that leaving through Go to cart puts it back to ALL.
        SearchFragment.filterMode = "GENERIC";
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void substitutesOfTheSameGenericAreListedAddedToTheLocalCartAndRemoved() throws Exception {
        TestSupport.sql("insert into AKMEDM01 (FIELD01, FIELD02, FIELD03, FIELD05) values ('GN1', 'Paracetamol', '500mg', 'Tablet')");
        // One statement serves all four products, bound in the order FIELD01, FIELD02, FIELD41,
        // FIELD22, FIELD66, DISCPER, FIELD98.
        String product = "insert into M21 (FIELD01, FIELD02, FIELD03, FIELD41, FIELD22, FIELD66, DISCPER, FIELD98, FIELD98T)"
                + " values (?, ?, '10 TAB', ?, ?, ?, ?, ?, 0)";
        TestSupport.sql(product, "P1", "Calpol 500", "GN1", 10, 12.5, 0, 30);
        TestSupport.sql(product, "P3", "Dolo 650", "GN1", 25, 30, 10, 5);
        TestSupport.sql(product, "P4", "Brufen 400", "GN2", 20, 20, 0, 5);
        TestSupport.sql(product, "P5", "Zerodol", "GN1", 40, 40, 0, 5);
        TestSupport.sql("insert into M32 (FIELD01, FIELD02, FIELD10) values ('C3', 'Analgesics', 'C')");
        // Only P3 gets a category, which its row shows in the company line.
        TestSupport.sql("update M21 set FIELD12 = 'C3' where FIELD01 = 'P3'");

        // As CartProductAdapter2 / SearchListAdapter open it for P1 (generic GN1)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewSubstitutesActivity.class)
                .putExtra("FIELD01", "P1").putExtra("VS", "GN1");
        ViewSubstitutesActivity screen = Robolectric.buildActivity(ViewSubstitutesActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.lvCompistion);
        TestSupport.await(() -> list.getChildCount() > 0);
        View content = screen.findViewById(android.R.id.content);
        assertEquals("Paracetamol", text(content, R.id.tvFormula));
        assertEquals("500mg", text(content, R.id.tvgenf03));
        assertEquals("Tablet", text(content, R.id.tvgenf05));
        // The AKMEDM01 row sets no FIELD06, and the screen is expected to hide that line.
        assertEquals(View.GONE, screen.findViewById(R.id.tvgenf06).getVisibility());
        // Besides P1 itself, only P3 and P5 carry GN1 (P4 has GN2), so two rows are expected with
        // P3 first.
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Dolo 650", text(row, R.id.tvTabName));
        assertEquals("Analgesics", text(row, R.id.tvCompanyNAme)); // its category
        // 27.00 is FIELD66 30 less the 10 % DISCPER; FIELD22 25 is not the price shown.
        assertEquals("Unit Price : 27.00", text(row, R.id.tvTabPriceAfterDisc));
        // The available quantity is P3's FIELD98 of 5, shown as a decimal.
        assertEquals("Avail Qty: 5.0", text(row, R.id.tvTotalTab));

        row.findViewById(R.id.tvAdd).performClick();
        assertEquals(1, AppUtils.cartItems.size());
        assertEquals("P3", AppUtils.cartItems.get(0).get("FIELD01"));
        // One tap adds quantity 1 both to cartItems and to an open line of the local table.
        assertEquals("1", TestSupport.cartQty("P3"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvAlreadyAdded).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llGOTOCART).getVisibility());
        row.findViewById(R.id.btndelete).performClick();
        assertEquals(0, AppUtils.cartItems.size());
        assertNull(TestSupport.cartQty("P3"));
        // Deleting the only line empties both carts and hides Go to cart again.
        assertEquals(View.GONE, screen.findViewById(R.id.llGOTOCART).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvAdd).getVisibility());

        row.findViewById(R.id.tvAdd).performClick();
        // Its holder reused for a product not in the cart shows that product as not added
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row), 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvAdd).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tvAlreadyAdded).getVisibility());
        screen.findViewById(R.id.llGOTOCART).performClick();
        // Leaving through Go to cart ends the screen with RESULT_OK and sets the static filter
        // back to ALL.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("ALL", SearchFragment.filterMode);

        // The Search tab reloads its cart from the local table: the substitute is there
        NavigationActivity main = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        NavigationActivity.selectTab(5);
        main.getSupportFragmentManager().executePendingTransactions();
        RecyclerView cart = main.findViewById(R.id.rvCart);
        TestSupport.await(() -> cart.getChildCount() == 1);
        assertEquals("Dolo 650", text(cart.getChildAt(0), R.id.tvProductName));
    }
}
