/*
 * Walks the group, category and product levels of SubGCP_Activity. The test starts the screen with
 * the intent the home grid's group card uses. It then follows the intent a category card starts
 * for a result into the product level. At that level it checks names, the discounted price and
 * Proceed. Categories and products are inserted into the JDBC database through TestSupport, and
 * each level loads its list in the background.
 */
package com.beltavik.plusb2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltavik.plusb2b.activities.SplashActivity;
import com.beltavik.plusb2b.activities.SubGCP_Activity;
import com.beltavik.plusb2b.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ShopByTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.behindLicence();
        // stepStr is static and behindLicence clears it, so the test sets the GCP order the group
        // card is opened with.
        AppUtils.stepStr = "GCP";
        SplashActivity.appContext = RuntimeEnvironment.getApplication(); // as the launch leaves it
    }

    private static RecyclerView loaded(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rvGCP);
        // The rows are filled after a background load; the list counts as loaded once it has an
        // adapter and a laid-out child.
        TestSupport.await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void groupOpensItsCategoriesThenTheirProductsAndProceedReturns() throws Exception {
        TestSupport.sql("insert into M32 (FIELD01, FIELD02, FIELD10, custid) values ('G1', 'Pharma', 'G', 'PL01')");
        TestSupport.sql("insert into M32 (FIELD01, FIELD02, FIELD10, custid) values ('C1', 'Tablets', 'C', 'PL01')");
        TestSupport.sql("insert into M32 (FIELD01, FIELD02, FIELD10, custid) values ('C2', 'Syrups', 'C', 'PL01')");
        TestSupport.sql("insert into M21 (FIELD01, FIELD02, FIELD07, FIELD11, FIELD12, FIELD22, FIELD64, DISCPER)"
                + " values ('P1', 'Paracetamol 500', 1, 'G1', 'C1', 20, 25, 10)");
        TestSupport.sql("insert into M21 (FIELD01, FIELD02, FIELD07, FIELD11, FIELD12, FIELD22, FIELD64, DISCPER)"
                + " values ('P2', 'Cough Syrup', 1, 'G2', 'C2', 50, 55, 0)");
        // Only P1 gets an SPI row, so the product row has an image entry to bind.
        TestSupport.sql("insert into SPI (ppif01, ppif02, ppif04) values ('P1', 'http://localhost/p1.png', 1)");

        // The home grid's group card (CategoryAdapter of HomeFragment, stepStr "GCP")
        Intent groupIntent = new Intent(RuntimeEnvironment.getApplication(), SubGCP_Activity.class)
                .putExtra("position1", "G").putExtra("position2", "C").putExtra("position3", "P")
                .putExtra("product", "").putExtra("FIELD01", "G1").putExtra("FIELD02", "Pharma");
        SubGCP_Activity categories = Robolectric.buildActivity(SubGCP_Activity.class, groupIntent).setup().get();
        RecyclerView grid = loaded(categories);
        assertEquals("Pharma", ((TextView) categories.findViewById(R.id.tvHeaderTitle)).getText().toString());
        // G1 has two categories, but only C1 has a product in G1 (P2 is in G2), so a single card
        // is expected.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("Tablets", ((TextView) grid.getChildAt(0).findViewById(R.id.tvCategoryName)).getText().toString());
        // Proceed is hidden at the category level and is checked as visible again at the product
        // level.
        assertEquals(View.GONE, categories.findViewById(R.id.llprocess).getVisibility());

        grid.getChildAt(0).findViewById(R.id.mainLinear).performClick();
        // The card starts the next level for a result rather than opening it in this test. The
        // test takes that intent and builds the product screen from it.
        Intent productIntent = shadowOf(categories).getNextStartedActivityForResult().intent;
        assertEquals("C1", productIntent.getStringExtra("FIELD01"));
        SubGCP_Activity products = Robolectric.buildActivity(SubGCP_Activity.class, productIntent).setup().get();
        RecyclerView list = loaded(products);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Paracetamol 500", ((TextView) row.findViewById(R.id.tvTabName)).getText().toString());
        assertEquals("Category: Tablets", ((TextView) row.findViewById(R.id.tvTabCmpanyName)).getText().toString());
        // ₹18.00 is rate 20 less the 10 % DISCPER.
        assertEquals("₹18.00", ((TextView) row.findViewById(R.id.tvFinalMRP)).getText().toString());

        // Proceed with something in the cart returns RESULT_OK to the category screen
        View proceed = products.findViewById(R.id.llprocess);
        assertEquals(View.VISIBLE, proceed.getVisibility());
        // Any entry makes cartItems non-empty, which is the case Proceed is tested with.
        AppUtils.cartItems.add(new HashMap<>());
        proceed.performClick();
        assertTrue(products.isFinishing());
        // Finishing with RESULT_OK is what hands control back to the category screen that started
        // it.
        assertEquals(Activity.RESULT_OK, shadowOf(products).getResultCode());
    }

    @Test
    public void categoryWithoutANameOpensItsProducts() throws Exception {
        // FIELD02 is left out, so the category has no name.
        TestSupport.sql("insert into M32 (FIELD01, FIELD10, custid) values ('C3', 'C', 'PL01')");
        TestSupport.sql("insert into M21 (FIELD01, FIELD02, FIELD07, FIELD11, FIELD12, FIELD22, FIELD64, DISCPER)"
                + " values ('P3', 'Antacid', 1, 'G1', 'C3', 10, 10, null)");
        Intent groupIntent = new Intent(RuntimeEnvironment.getApplication(), SubGCP_Activity.class)
                .putExtra("position1", "G").putExtra("position2", "C").putExtra("position3", "P")
                .putExtra("product", "").putExtra("FIELD01", "G1").putExtra("FIELD02", "Pharma");
        SubGCP_Activity categories = Robolectric.buildActivity(SubGCP_Activity.class, groupIntent).setup().get();
        View card = loaded(categories).getChildAt(0);
        // A nameless category is shown as a single space, and its card still opens its products.
        assertEquals(" ", ((TextView) card.findViewById(R.id.tvCategoryName)).getText().toString());
        card.findViewById(R.id.mainLinear).performClick();
        Intent productIntent = shadowOf(categories).getNextStartedActivityForResult().intent;
        assertEquals("C3", productIntent.getStringExtra("FIELD01"));
        // A product without DISCPER is listed at the default discount
        RecyclerView list = loaded(Robolectric.buildActivity(SubGCP_Activity.class, productIntent).setup().get());
        // DISCPER is null, so offerDiscPerc 5 from behindLicence applies: 10 less 5 % is 9.50.
        assertEquals("₹9.50", ((TextView) list.getChildAt(0).findViewById(R.id.tvFinalMRP)).getText().toString());
    }
}
