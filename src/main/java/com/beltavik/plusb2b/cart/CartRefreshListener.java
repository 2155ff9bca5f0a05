/*
 * Swipe-to-refresh handler that rebuilds the cart list through loadCartItems and then stops the
 * spinner at once, since loading is synchronous.
 */
package com.beltavik.plusb2b.cart;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

final class CartRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final CartFragment cartFragment;

    CartRefreshListener(CartFragment cartFragment) {
        this.cartFragment = cartFragment;
    }

    @Override
    public final void onRefresh() {
        cartFragment.loadCartItems();
        cartFragment.swipeRefresh.setRefreshing(false);
    }
}
