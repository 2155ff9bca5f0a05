/*
 * Click handler for the cart's back button; it ignores the clicked view and switches
 * NavigationActivity to tab index 5.
 */
package com.beltavik.plusb2b.cart;

import android.view.View;

import com.beltavik.plusb2b.activities.NavigationActivity;

final class BackClickListener implements View.OnClickListener {
    final CartFragment cartFragment;

    BackClickListener(CartFragment cartFragment) {
        this.cartFragment = cartFragment;
    }

    @Override
    public final void onClick(View view) {
        NavigationActivity.selectTab(5);
    }
}
