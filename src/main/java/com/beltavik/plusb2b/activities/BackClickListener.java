/*
 * Handles the back button of SubGCP_Activity: it resets the static productType when it holds "P",
 * then finishes the activity without setting a result of its own.
 */
package com.beltavik.plusb2b.activities;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    final SubGCP_Activity activity;

    BackClickListener(SubGCP_Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Clears product mode first so the next instance does not inherit "P".
        if (SubGCP_Activity.productType.equals("P")) {
            SubGCP_Activity.productType = "";
        }

        this.activity.finish();
    }
}
