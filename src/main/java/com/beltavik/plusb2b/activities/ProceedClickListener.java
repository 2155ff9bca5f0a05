/*
 * Handles the proceed button of SubGCP_Activity by reading the shared AppUtils.cartItems and the
 * static productType and returnIntent of SubGCP_Activity; a null or empty cart makes the tap do
 * nothing.
 */
package com.beltavik.plusb2b.activities;

import android.app.Activity;
import android.view.View;

import com.beltavik.plusb2b.utils.AppUtils;

final class ProceedClickListener implements View.OnClickListener {
    final SubGCP_Activity activity;

    ProceedClickListener(SubGCP_Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Does nothing with an empty cart. Otherwise it returns RESULT_OK with the shared
        // returnIntent.
        if (AppUtils.cartItems != null && AppUtils.cartItems.size() > 0) {
            this.activity.setResult(Activity.RESULT_OK, SubGCP_Activity.returnIntent);
            // Outside product mode it also switches to tab 5 before closing.
            if (!SubGCP_Activity.productType.equals("P")) {
                NavigationActivity.selectTab(5);
            }
            // finish() sits inside the cart check, so with no cart items the screen stays open.
            this.activity.finish();
        }

    }
}
