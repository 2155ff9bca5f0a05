/*
 * Robolectric test of the order confirmation screen. It builds OrderConfirmActivity with the
 * extras a saved order carries and checks how each amount and the date are shown. It then presses
 * the home button and expects the activity to finish with RESULT_OK.
 */
package com.beltavik.plusb2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.beltavik.plusb2b.activities.OrderConfirmActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OrderConfirmTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.behindLicence();
    }

    @Test
    public void showsTheSavedOrderAndReturnsHome() {
        // The extras CartFragment puts after a saved order (the mail / notify POSTs then fail: no vendor host here).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderConfirmActivity.class)
                .putExtra("OrderNo", "PL01-0001").putExtra("curruntDate", "2024-05-10")
                .putExtra("amt", "1176.00").putExtra("srate", "24.00").putExtra("finalrateamt", "1200.00")
                .putExtra("adddisc", (CharSequence) "24.00");
        ActivityController<OrderConfirmActivity> controller = Robolectric.buildActivity(OrderConfirmActivity.class, intent).setup();
        OrderConfirmActivity activity = controller.get();
        TestSupport.await(() -> true);

        assertEquals("Order Confirm", text(activity, R.id.tvHeaderTitle));
        assertEquals("PL01-0001", text(activity, R.id.tvOrderId));
        // Each amount comes back with a rupee sign and a space before it. The 24.00 passed as
        // srate also appears in the You Saved line.
        assertEquals("₹ 1200.00", text(activity, R.id.tvOrderValueAmount));
        assertEquals("₹ 24.00", text(activity, R.id.tvOrderDiscount));
        assertEquals("You Saved : ₹ 24.00", text(activity, R.id.tvSavedPrice));
        assertEquals("₹ 1176.00", text(activity, R.id.tvTotalAmount));
        assertEquals("₹ 24.00", text(activity, R.id.tvaddDiscount));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lladddisc).getVisibility());
        // The curruntDate extra 2024-05-10 is shown day first, as 10-05-2024.
        assertEquals("10-05-2024", text(activity, R.id.tvOrderDeliverDate));

        activity.findViewById(R.id.btnHome).performClick();
        // The result code is read through the Robolectric shadow, since the activity is never
        // started by a real caller here.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
