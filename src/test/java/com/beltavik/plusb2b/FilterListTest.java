/*
 * Robolectric tests of the filtered product lists. The first test walks one path end to end: the
 * generic filter on the account tab, a search narrowing the generic names, and opening one name's
 * products. It then adds, deletes and re-adds a product, opens its substitutes, and carries the
 * cart from the search tab to the cart tab. Finally it checks that the special filter lists only
 * products with a scheme. The second test builds the filtered product screen straight from an
 * Intent with a prepared in-memory cart, checking that the go-to-cart bar stays while any product
 * remains added.
 */
package com.beltavik.plusb2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import android.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.beltavik.plusb2b.activities.FilterCartProductAcivity;
import com.beltavik.plusb2b.activities.NavigationActivity;
import com.beltavik.plusb2b.activities.ViewSubstitutesActivity;
import com.beltavik.plusb2b.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FilterListTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.behindLicence();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void genericListOpensItsProductsToAddDeleteViewSubstitutesAndReachTheCartAndSpecialListsSchemeProducts() throws Exception {
        // Generic names live in AKMEDM01, and products point to them through M21.FIELD41: P1
        // belongs to GN1, P2 to GN2.
        TestSupport.sql("insert into AKMEDM01 (FIELD01, FIELD02, FIELD03, FIELD05) values ('GN1', 'Paracetamol', '500mg', 'Tablet')");
        TestSupport.sql("insert into AKMEDM01 (FIELD01, FIELD02) values ('GN2', 'Ibuprofen')");
        // FIELD66 12.5 is the value P1's row later shows as 12.50 Mrp.
        TestSupport.sql("insert into M21 (FIELD01, FIELD02, FIELD03, FIELD41, FIELD22, FIELD66, FIELD98, FIELD98T) values ('P1', 'Calpol 500', '10 TAB', 'GN1', 10, 12.5, 30, 0)");
        TestSupport.sql("insert into M21 (FIELD01, FIELD02, FIELD41, FIELD66) values ('P2', 'Brufen 400', 'GN2', 20)");
        // AKMEDM06 links scheme S1 to P1 alone, so only P1 counts as special.
        TestSupport.sql("insert into AKMEDM06 (FIELD01, FIELD08) values ('S1', 'P1')");

        NavigationActivity main = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        NavigationActivity.selectTab(2);
        TestSupport.await(() -> main.findViewById(R.id.tvGeneric) != null);
        main.findViewById(R.id.tvGeneric).performClick();
        TestSupport.await(() -> main.findViewById(R.id.searchPrdct) != null);
        ((SearchView) main.findViewById(R.id.searchPrdct)).setQuery("Para", false);
        RecyclerView filters = main.findViewById(R.id.rvSubFilter);
        TestSupport.await(() -> filters.getChildCount() > 0);
        assertEquals(1, filters.getAdapter().getItemCount());
        // The row joins FIELD02, FIELD03 and FIELD05 of the generic entry with spaces.
        assertEquals("Paracetamol 500mg Tablet", text(filters.getChildAt(0), R.id.tvFilterName));

        // The click starts the product screen with the filter mode in FilterName, and the test
        // builds that screen from the same Intent.
        filters.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("GENERIC", open.getStringExtra("FilterName"));
        FilterCartProductAcivity products = Robolectric.buildActivity(FilterCartProductAcivity.class, open).setup().get();
        RecyclerView list = products.findViewById(R.id.rvProduct);
        TestSupport.await(() -> list.getChildCount() > 0);
        assertEquals("Paracetamol", text(products, R.id.tvHeaderTitle));
        // Only P1 has FIELD41 GN1, so P2 is not listed.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Calpol 500", text(row, R.id.tvProductName));
        assertEquals("12.50 Mrp", text(row, R.id.tvUnitPrice));

        row.findViewById(R.id.tvAdd).performClick();
        // Adding puts quantity 1 in the local cart and shows the bar. Deleting removes P1 and
        // hides the bar again.
        assertEquals("1", TestSupport.cartQty("P1"));
        assertEquals(View.VISIBLE, products.findViewById(R.id.llGOTOCART).getVisibility());
        row.findViewById(R.id.btndelete).performClick();
        assertNull(TestSupport.cartQty("P1"));
        assertEquals(View.GONE, products.findViewById(R.id.llGOTOCART).getVisibility());
        // Re-added so P1 is in the cart for the cart tab checks below.
        row.findViewById(R.id.tvAdd).performClick();

        row.findViewById(R.id.tvViewSubstitute).performClick();
        Intent substitutes = shadowOf(products).getNextStartedActivity();
        assertEquals(ViewSubstitutesActivity.class.getName(), substitutes.getComponent().getClassName());
        // The substitutes screen gets the product code in FIELD01 and its generic code in VS.
        assertEquals("P1", substitutes.getStringExtra("FIELD01"));
        assertEquals("GN1", substitutes.getStringExtra("VS"));

        // Back on the main screen the Cart tab opens from the bottom navigation (nothing sent to it
        // yet); the Search tab's cart holds the product, and GO TO CART brings it to the Cart tab.
        products.finish();
        main.findViewById(R.id.nav_cart).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // Idles the main looper so the cart tab finishes loading before its empty-order view is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.llNOORDER).getVisibility());
        NavigationActivity.selectTab(5);
        main.getSupportFragmentManager().executePendingTransactions();
        TestSupport.await(() -> ((RecyclerView) main.findViewById(R.id.rvCart)).getChildCount() == 1);
        main.findViewById(R.id.btnGOCart).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        RecyclerView cart = main.findViewById(R.id.rvFinalCart);
        TestSupport.await(() -> cart.getChildCount() == 1);
        assertEquals("Calpol 500", text(cart.getChildAt(0), R.id.tvProductName));

        // Special products: those with a scheme (AKMEDM06), in the search list
        NavigationActivity.selectTab(2);
        TestSupport.await(() -> main.findViewById(R.id.tvSpecial) != null);
        main.findViewById(R.id.tvSpecial).performClick();
        TestSupport.await(() -> main.findViewById(R.id.searchPrdct) != null);
        ((SearchView) main.findViewById(R.id.searchPrdct)).setQuery("00", false);
        RecyclerView special = main.findViewById(R.id.rvSearch);
        TestSupport.await(() -> special.getChildCount() > 0);
        assertEquals(1, special.getAdapter().getItemCount());
        assertEquals("Calpol 500", text(special.getChildAt(0), R.id.tvProductName));
    }

    @Test
    public void cartBarStaysWhileAnotherProductIsInTheCart() throws Exception {
        TestSupport.sql("insert into AKMEDM01 (FIELD01, FIELD02) values ('GN1', 'Paracetamol')");
        String product = "insert into M21 (FIELD01, FIELD02, FIELD41, FIELD22, FIELD66, FIELD98, FIELD98T) values (?, ?, 'GN1', 10, 12.5, 30, 0)";
        TestSupport.sql(product, "P1", "Calpol 500");
        TestSupport.sql(product, "P2", "Dolo 650");
        // The search cart as its delete leaves it in a filter mode: P1 added, P2 marked deleted
        AppUtils.cartItems.add(new HashMap<>(Map.of("FIELD01", "P1", "CACTION", "A")));
        AppUtils.cartItems.add(new HashMap<>(Map.of("FIELD01", "P2", "CACTION", "D")));
        // FilterName and Object give the screen its mode and the generic entry its header and list
        // come from.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FilterCartProductAcivity.class).putExtra("FilterName", "GENERIC")
                .putExtra("Object", new HashMap<>(Map.of("FIELD01", "GN1", "FIELD02", "Paracetamol")));
        FilterCartProductAcivity products = Robolectric.buildActivity(FilterCartProductAcivity.class, open).setup().get();
        RecyclerView list = products.findViewById(R.id.rvProduct);
        // Both GN1 products are listed, whatever their cart state.
        TestSupport.await(() -> list.getChildCount() == 2);
        // The row at index 1 offers Add again, since its product is marked D.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.tvAdd).getVisibility());
        // The bar stays because another product is still marked A, even though one was deleted.
        assertEquals(View.VISIBLE, products.findViewById(R.id.llGOTOCART).getVisibility());
    }
}
