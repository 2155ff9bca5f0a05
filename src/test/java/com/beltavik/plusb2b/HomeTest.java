/*
 * Drives the home tab of NavigationActivity under Robolectric, against rows written through
 * TestSupport.sql and values set on AppUtils. setUp seeds two offers and a recommended product
 * that end five days from today, one product with its group and category, and the AppUtils
 * settings the home screen reads. launch builds the activity, and the helpers read a text, the
 * first row of a list or the fragment in the container. The first test checks the filled home
 * screen and its three shortcuts. The second moves the end dates into the past and switches the
 * shop-by list to categories.
 */
package com.beltavik.plusb2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.beltavik.plusb2b.activities.NavigationActivity;
import com.beltavik.plusb2b.activities.UploadPrescriptionActivity;
import com.beltavik.plusb2b.cart.HomeFragment;
import com.beltavik.plusb2b.cart.SearchFragment;
import com.beltavik.plusb2b.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private NavigationActivity nav;

    @Before
    public void setUp() throws Exception {
        TestSupport.behindLicence();
        // ISO date five days ahead, so the offers and the recommended product count as current;
        // the second test overwrites it with a past date.
        String later = LocalDate.now().plusDays(5).toString();
        TestSupport.sql("insert into OFFER (ImagePath, enddate) values ('http://localhost/o1.png', ?), ('http://localhost/o2.png', ?)", later, later);
        TestSupport.sql("insert into M21 (FIELD01, FIELD02, FIELD07, FIELD11, FIELD12, FIELD64, FIELD98) values ('P1', 'Paracetamol 500', 10, 'G1', 'C1', 25, 40)");
        TestSupport.sql("insert into RECPRD (PrdCode, EndDate) values ('P1', ?)", later);
        TestSupport.sql("insert into M32 (FIELD01, FIELD02, FIELD10, custid) values ('G1', 'Tablets', 'G', 'PL01'), ('C1', 'Analgesics', 'C', 'PL01')");
        // "GC" makes the shop-by list show groups, the M32 row whose FIELD10 is G; with grpCaption
        // empty, the header falls back to "Shop By Group", as the first test asserts.
        AppUtils.stepStr = "GC";
        AppUtils.grpCaption = "";
        // Shown on the ledger card as "1234.50 CR": two decimals, on the CR side.
        AppUtils.balance = 1234.5;
    }

    @After
    public void tearDown() {
        // The slide timer is static on HomeFragment, so without cancelling it one test's banner
        // would keep running into the next test.
        HomeFragment.cancelSlideTimer();   // the home tab's banner timer
    }

    private NavigationActivity launch() {
        nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // Building the activity starts a permission request; clearing it lets
        // getNextStartedActivity return the upload screen in the first test.
        shadowOf(nav).clearNextStartedActivities();   // the permission request
        return nav;
    }

    private String text(int id) {
        return ((TextView) nav.findViewById(id)).getText().toString();
    }

    private Fragment shown() {
        // Fragment switches are committed asynchronously; running the pending ones first makes the
        // container hold the fragment the last click chose.
        nav.getSupportFragmentManager().executePendingTransactions();
        return nav.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String firstRowText(int list, int text) {
        RecyclerView rv = nav.findViewById(list);
        return ((TextView) rv.getChildAt(0).findViewById(text)).getText().toString();
    }

    @Test
    public void homeShowsUserLedgerOffersRecommendedAndShopBy() {
        launch();
        ViewPager pager = nav.findViewById(R.id.viewPager);
        LinearLayout dots = nav.findViewById(R.id.SliderDots);
        RecyclerView recommended = nav.findViewById(R.id.rvRecomandProduct);
        RecyclerView groups = nav.findViewById(R.id.rvGCP);
        // The lists fill after loading, so the test waits for two slider dots (one per offer), one
        // recommended row and one group row before reading any text.
        TestSupport.await(() -> dots.getChildCount() == 2 && recommended.getChildCount() == 1 && groups.getChildCount() == 1);
        assertEquals("Asha Medicals", text(R.id.tvHeaderTitle));
        assertEquals(View.VISIBLE, nav.findViewById(R.id.cardLledger).getVisibility());
        assertEquals("1234.50 CR", text(R.id.tvAvailbaleBAL));
        assertEquals("Discount \n5%", text(R.id.tvOffer));
        assertEquals("Paracetamol 500", firstRowText(R.id.rvRecomandProduct, R.id.tvProductName));
        assertEquals("Shop By Group", text(R.id.tvGCP));
        assertEquals("Tablets", firstRowText(R.id.rvGCP, R.id.tvCategoryName));
        // the banner slides by itself (first after 0.5 s, then every 3 s)
        TestSupport.await(() -> pager.getCurrentItem() == 1);

        nav.findViewById(R.id.tvOrderNow).performClick();
        assertEquals(View.VISIBLE, nav.findViewById(R.id.llPriscrition).getVisibility());
        nav.findViewById(R.id.lluploadPrescription).performClick();
        // Only the prescription row inside the panel that Order Now revealed starts the upload
        // screen.
        assertEquals(UploadPrescriptionActivity.class.getName(), shadowOf(nav).getNextStartedActivity().getComponent().getClassName());
        nav.findViewById(R.id.cardPrdctSearch).performClick();
        assertTrue(shown() instanceof SearchFragment);
    }

    @Test
    public void ledgerHiddenForFlagNAndShopByCategoryAndExpiredRowsHidden() throws Exception {
        String past = LocalDate.now().minusDays(2).toString();
        TestSupport.sql("update OFFER set enddate = ?", past);
        TestSupport.sql("update RECPRD set EndDate = ?", past);
        AppUtils.ledgerFlag = "N";
        AppUtils.stepStr = "C";
        AppUtils.catCaption = "Our Categories";
        launch();
        RecyclerView groups = nav.findViewById(R.id.rvGCP);
        TestSupport.await(() -> groups.getChildCount() == 1);
        // A group row arriving is not enough, so the offer and recommended sections are checked
        // only after TestSupport.serialTasksDone returns.
        TestSupport.serialTasksDone();
        assertEquals(View.GONE, nav.findViewById(R.id.offerview).getVisibility());
        assertEquals(View.GONE, nav.findViewById(R.id.llRecomd).getVisibility());
        assertEquals(View.GONE, nav.findViewById(R.id.cardLledger).getVisibility());
        // With stepStr "C" the header takes catCaption, and the list shows the category row
        // (FIELD10 C) instead of the group.
        assertEquals("Our Categories", text(R.id.tvGCP));
        assertEquals("Analgesics", firstRowText(R.id.rvGCP, R.id.tvCategoryName));
    }
}
