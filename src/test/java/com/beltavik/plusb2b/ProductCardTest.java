/*
 * Robolectric tests of the product card and the cart row. setUp seeds category C1 and product P1,
 * and sets the static SplashActivity.appContext before any activity runs. Each test puts cart
 * lines through TestSupport.cartLine, then drives the quantity controls, checking both the shown
 * text and what TestSupport.cartQty reads back as stored. AppUtils.cfEffect is a static that must
 * be set before a screen is built or reselected. The long-press checks mix real sleeps with
 * main-looper idling, because stepping comes from a repeat thread whose updates land on the main
 * thread.
 */
package com.beltavik.plusb2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltavik.plusb2b.activities.NavigationActivity;
import com.beltavik.plusb2b.activities.SplashActivity;
import com.beltavik.plusb2b.activities.SubGCP_Activity;
import com.beltavik.plusb2b.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProductCardTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.behindLicence();
        SplashActivity.appContext = RuntimeEnvironment.getApplication();
        TestSupport.sql("insert into M32(FIELD01, FIELD02, FIELD10, custid) values ('C1', 'Tablets', 'C', 'PL01')");
        // Packing (FIELD07) 6, units per pack (FIELD28) 10, rate 50 less 10 %, MRP 55
        TestSupport.sql("insert into M21(FIELD01, FIELD02, FIELD06, FIELD07, FIELD11, FIELD12, FIELD22, FIELD28, FIELD64,"
                + " DISCPER, GSTSLAB, outofstock, prddesc) values ('P1', 'Paracetamol', '10 tabs', 6, 'G1', 'C1', 50, 10, 55,"
                + " 10, '12%', 'N', 'For fever')");
    }

    /** The Search tab's cart row showing the product of that name. */
    private static View cartRow(NavigationActivity activity, String name) {
        // Waits for exactly two cart rows, so this helper only suits tests with two cart lines. A
        // name not among those rows fails with AssertionError.
        TestSupport.await(() -> activity.findViewById(R.id.rvCart) != null
                && ((RecyclerView) activity.findViewById(R.id.rvCart)).getChildCount() == 2);
        RecyclerView cart = activity.findViewById(R.id.rvCart);
        for (int i = 0; i < cart.getChildCount(); i++)
            if (((TextView) cart.getChildAt(i).findViewById(R.id.tvProductName)).getText().toString().equals(name))
                return cart.getChildAt(i);
        throw new AssertionError(name + " not in the cart");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void touch(View button, int action) {
        // The event uses downTime 0 and the point (0, 0), the view's top-left corner. Only the
        // action matters to these checks.
        button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 0, 0, 0));
    }

    @Test
    public void productCardWritesTheLocalCart() throws Exception {
        // Y turns on the total items line that tvFinalitem shows below; the second test shows it
        // hidden with N.
        AppUtils.cfEffect = "Y";
        TestSupport.cartLine("P1", "12");
        // As a category card of the shop-by grid opens the product list
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubGCP_Activity.class)
                .putExtra("position1", "G").putExtra("position2", "C").putExtra("position3", "P")
                .putExtra("product", "P").putExtra("FIELD01", "C1").putExtra("FIELD02", "Tablets");
        SubGCP_Activity activity = Robolectric.buildActivity(SubGCP_Activity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvGCP);
        TestSupport.await(() -> list.getChildCount() == 1);
        View card = list.getChildAt(0);
        EditText qty = card.findViewById(R.id.tvQty);
        assertEquals("Paracetamol", ((TextView) card.findViewById(R.id.tvTabName)).getText().toString());
        // Rate 50 less 10 % gives 45, shown as ₹45.0.
        assertEquals("₹45.0", ((TextView) card.findViewById(R.id.tvRate)).getText().toString());
        assertEquals("12", qty.getText().toString());

        card.findViewById(R.id.btndelete).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.tvAdd).getVisibility());
        assertNull(TestSupport.cartQty("P1"));
        // Added again: one Packing
        card.findViewById(R.id.tvAdd).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.btndelete).getVisibility());
        // One Packing is 6, and tvFinalitem shows 6 × the 10 units per pack = 60.0.
        assertEquals("6", TestSupport.cartQty("P1"));
        assertEquals("60.0", ((TextView) card.findViewById(R.id.tvFinalitem)).getText().toString());
        card.findViewById(R.id.ivAddQty).performClick();
        // + steps by one Packing, 6 to 12, and stores it at once; - brings it back to 6.
        assertEquals("12", qty.getText().toString());
        assertEquals("12", TestSupport.cartQty("P1"));
        card.findViewById(R.id.ivRemoveQty).performClick();
        assertEquals("6", TestSupport.cartQty("P1"));
        qty.setText("30");
        // A typed quantity is stored as soon as the text changes, and tvFinalMRP shows 30 × 45 =
        // 1350.00.
        assertEquals("30", TestSupport.cartQty("P1"));
        assertEquals("₹1350.00", ((TextView) card.findViewById(R.id.tvFinalMRP)).getText().toString());

        // Holding + steps the shown quantity; only the value at release is stored
        View plus = card.findViewById(R.id.ivAddQty);
        plus.performLongClick();
        // From 30, two held steps of 6 show 42 while the store still holds 30. The release adds
        // one more step to 48, and that value is stored.
        TestSupport.await(() -> qty.getText().toString().equals("42"));
        assertEquals("30", TestSupport.cartQty("P1"));
        touch(plus, MotionEvent.ACTION_UP);
        assertEquals("48", qty.getText().toString());
        assertEquals("48", TestSupport.cartQty("P1"));
        Thread.sleep(600);   // the repeat thread's last wake-up: no step after the release
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("48", qty.getText().toString());
        // A held - that the list takes over (cancel) ends like a release, and edits are stored again
        View minus = card.findViewById(R.id.ivRemoveQty);
        minus.performLongClick();
        touch(minus, MotionEvent.ACTION_CANCEL);
        // The held - made one step from 48 to 42, and the cancel stored it.
        assertEquals("42", TestSupport.cartQty("P1"));
        Thread.sleep(600);   // its repeat thread ends
        // A long press by touch steps while held; its release adds one last step and no click
        touch(plus, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // From 42, one step while held shows 48. The release's last step makes 54 in the cart.
        TestSupport.await(() -> qty.getText().toString().equals("48"));
        touch(plus, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("54", TestSupport.cartQty("P1"));

        card.findViewById(R.id.llOrderDetail).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.laydesc).getVisibility());
        assertEquals("For fever", ((TextView) card.findViewById(R.id.tvdescrption)).getText().toString());
    }

    @Test
    public void cartQuantityRules() throws Exception {
        // P2: no Packing and no units per pack (FIELD07, FIELD28 0), rate 20 less the default 5 %
        TestSupport.sql("insert into M21(FIELD01, FIELD02, FIELD06, FIELD07, FIELD12, FIELD22, FIELD28, FIELD64, DISCPER,"
                + " outofstock) values ('P2', 'Cough Syrup', '100 ml', 0, 'C1', 20, 0, 22, 0, 'N')");
        TestSupport.cartLine("P1", "12");
        TestSupport.cartLine("P2", "8");
        AppUtils.cfEffect = "Y";
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        NavigationActivity.selectTab(5);
        View p1 = cartRow(activity, "Paracetamol"), p2 = cartRow(activity, "Cough Syrup");
        // Total items: quantity x units per pack, or x Packing (at least 1) when the product has none
        assertEquals("120.0", text(p1, R.id.tvFinalitem));
        assertEquals("8.0", text(p2, R.id.tvFinalitem));
        // The total is quantity times discounted rate: 12 × 45 = 540, plus 8 × 19 (20 less the
        // default 5 %) = 152, giving 692.00.
        assertEquals("692.00", text(activity.findViewById(R.id.llGOTOCART), R.id.tvTotalAmount));

        // + and - step by one Packing; - stops at one Packing
        p1.findViewById(R.id.ivAddQty).performClick();
        assertEquals("18", TestSupport.cartQty("P1"));
        assertEquals("180.0", text(p1, R.id.tvFinalitem));
        // After one +, 18 × 45 = 810, plus 152, gives 962.00.
        assertEquals("962.00", text(activity.findViewById(R.id.llGOTOCART), R.id.tvTotalAmount));
        p1.findViewById(R.id.ivRemoveQty).performClick();
        p1.findViewById(R.id.ivRemoveQty).performClick();
        p1.findViewById(R.id.ivRemoveQty).performClick();
        // Three - clicks from 18 go to 12, then 6, then stay at 6, the one-Packing floor.
        assertEquals("6", text(p1, R.id.tvQty));
        assertEquals("6", TestSupport.cartQty("P1"));
        p2.findViewById(R.id.ivAddQty).performClick();
        // P2 has no Packing, so + steps by 1, from 8 to 9.
        assertEquals("9", text(p2, R.id.tvQty));
        assertEquals("9.0", text(p2, R.id.tvFinalitem));
        // A typed quantity below one Packing (even 0) is shown but not stored, and the line stays
        ((EditText) p1.findViewById(R.id.tvQty)).setText("0");
        assertEquals("6", TestSupport.cartQty("P1"));
        // A held - that the list takes over (cancel) ends like a release, and edits are stored again
        p2.findViewById(R.id.ivRemoveQty).performLongClick();
        touch(p2.findViewById(R.id.ivRemoveQty), MotionEvent.ACTION_CANCEL);
        // The held - stepped 9 to 8 and the cancel stored 8. The 5 typed next is stored, being at
        // least P2's floor of 1.
        assertEquals("8", TestSupport.cartQty("P2"));
        ((EditText) p2.findViewById(R.id.tvQty)).setText("5");
        assertEquals("5", TestSupport.cartQty("P2"));

        // Without the pack factor the total items line is hidden
        AppUtils.cfEffect = "N";
        // Tab 5 is selected again so the rows are drawn after cfEffect changes to N. Idling the
        // main looper lets that finish before cartRow reads them.
        NavigationActivity.selectTab(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, cartRow(activity, "Paracetamol").findViewById(R.id.lltotitem).getVisibility());

        // A line whose field was emptied is deleted, and the total is the other line's
        View syrup = cartRow(activity, "Cough Syrup");
        ((EditText) syrup.findViewById(R.id.tvQty)).setText("");
        // The delete still removes P2 while its field is empty. The total falls to P1 alone: 6 ×
        // 45 = 270.00.
        syrup.findViewById(R.id.btndelete).performClick();
        assertNull(TestSupport.cartQty("P2"));
        assertEquals("270.00", text(activity.findViewById(R.id.llGOTOCART), R.id.tvTotalAmount));
    }
}
