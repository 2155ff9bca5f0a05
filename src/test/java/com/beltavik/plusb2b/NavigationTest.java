/*
 * Tests NavigationActivity, which holds one fragment at a time in fragment_container. The bottom
 * tabs and the static selectTab switch that fragment, and starting the screen sets the financial
 * year in AppUtils. Key events other than back pass on to the focused view, and back asks before
 * exiting. Refused permissions are asked again only while the system allows a rationale. shown
 * idles the main looper first, so a switch has been committed before the container is read.
 */
package com.beltavik.plusb2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;

import com.beltavik.plusb2b.activities.NavigationActivity;
import com.beltavik.plusb2b.cart.AccountFragment;
import com.beltavik.plusb2b.cart.CartFragment;
import com.beltavik.plusb2b.cart.HomeFragment;
import com.beltavik.plusb2b.cart.OrdersFragment;
import com.beltavik.plusb2b.cart.SearchFragment;
import com.beltavik.plusb2b.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.behindLicence();
    }

    private static Fragment shown(NavigationActivity nav) {
        shadowOf(Looper.getMainLooper()).idle();
        return nav.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The bottom navigation shows Home, Orders, Account and Cart; tab 5 is Search; the financial year is set. */
    @Test
    public void bottomNavigationShowsEachTab() {
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // Home is the tab shown at start.
        assertTrue(shown(nav) instanceof HomeFragment);
        nav.findViewById(R.id.nav_orders).performClick();
        assertTrue(shown(nav) instanceof OrdersFragment);
        nav.findViewById(R.id.nav_account).performClick();
        assertTrue(shown(nav) instanceof AccountFragment);
        nav.findViewById(R.id.nav_cart).performClick();
        assertTrue(shown(nav) instanceof CartFragment);
        // selectTab is static and acts on the built activity; index 5 shows the Search fragment.
        NavigationActivity.selectTab(5);
        assertTrue(shown(nav) instanceof SearchFragment);
        NavigationActivity.selectTab(0);
        assertTrue(shown(nav) instanceof HomeFragment);

        LocalDate today = LocalDate.now();
        // Months before April belong to the year that began the previous April: in February 2025
        // the year runs from 2024-04-01 to 2025-03-31, and in April 2025 from 2025-04-01 to
        // 2026-03-31.
        int year = today.getMonthValue() < 4 ? today.getYear() - 1 : today.getYear();
        assertEquals(year + "-04-01", AppUtils.financialYearStart);
        assertEquals((year + 1) + "-03-31", AppUtils.financialYearEnd);
    }

    /** Keys other than back reach the screen's views, e.g. the search field. */
    @Test
    public void otherKeysReachTheFocusedField() {
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        NavigationActivity.selectTab(5);
        SearchView search = (SearchView) shown(nav).getView().findViewById(R.id.searchPrdct);
        // The SearchView must be expanded and focused for the key to reach its query field.
        search.setIconified(false);
        search.requestFocus();
        // Both the press and the release are sent, as a real key tap delivers them.
        nav.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        nav.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        assertEquals("a", search.getQuery().toString());
    }

    /** Refused permissions are asked for again only while the user can still be asked; an interrupted request is let be. */
    @Test
    public void permissionsAreAskedAgainOnlyWhileTheUserCanBeAsked() {
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(nav).getLastRequestedPermission();
        // -1 is PackageManager.PERMISSION_DENIED, one entry per permission asked for.
        int[] refused = {-1, -1, -1, -1, -1};
        // Empty arrays are what an interrupted request delivers, and nothing is asked again.
        nav.onRequestPermissionsResult(1, new String[0], new int[0]);
        // With no rationale allowed, no new request is made, so the last request stays the same
        // object.
        nav.onRequestPermissionsResult(1, asked.requestedPermissions, refused); // refused for good
        assertSame(asked, shadowOf(nav).getLastRequestedPermission());
        // Once the system allows a rationale for CAMERA, the same refusal brings a new request.
        shadowOf(nav.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        nav.onRequestPermissionsResult(1, asked.requestedPermissions, refused);
        assertNotSame(asked, shadowOf(nav).getLastRequestedPermission());
    }

    /**
     * The back key asks for confirmation. Yes ends in System.exit(0), which would end the test JVM, so the test
     * runs the method Yes runs first (resetSession): it puts each cart line's quantity back into M21.FIELD98T.
     */
    @Test
    public void backKeyAsksToExitAndExitRestoresCartStock() throws Exception {
        // The product row starts with 0 in FIELD98T.
        TestSupport.sql("insert into M21 (FIELD01, FIELD98T) values ('P1', 0)");
        HashMap<String, Object> line = new HashMap<>();
        line.put("FIELD01", "P1");
        line.put("CartTotalQTY", "3");
        line.put("FIELD81", "1");
        // cartItems is static in AppUtils, so the line is in the cart before the activity is
        // built.
        AppUtils.cartItems.add(line);
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();

        nav.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Back only shows the dialog; nothing is reset yet.
        assertEquals("Are you sure you want to exit?", shadowOf(dialog).getMessage().toString());

        Method resetSession = NavigationActivity.class.getDeclaredMethod("resetSession");
        resetSession.setAccessible(true);
        // resetSession is static, so it is invoked with a null target.
        resetSession.invoke(null);
        // Starting from 0, the line's CartTotalQTY of 3 and FIELD81 of 1 leave FIELD98T at 4.
        assertEquals(4.0, Double.parseDouble(TestSupport.value("select FIELD98T from M21 where FIELD01 = 'P1'")), 0.001);
        assertTrue(AppUtils.cartItems.isEmpty());
        // The reset also empties the cart and clears the logged-in flag.
        assertFalse(AppUtils.loggedIn);
    }
}
