/*
 * Confirm-button handler that starts a new SaveOrderTask on the cart fragment, so every tap builds
 * and sends its own order.
 */
package com.beltavik.plusb2b.cart;

import android.view.View;

final class CheckoutClickListener implements View.OnClickListener {
    final CartFragment cartFragment;

    CheckoutClickListener(CartFragment cartFragment) {
        this.cartFragment = cartFragment;
    }

    @Override
    public final void onClick(View view) {
        cartFragment.new SaveOrderTask().execute();
    }
}
