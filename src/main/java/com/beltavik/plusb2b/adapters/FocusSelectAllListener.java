/*
 * Selects the whole quantity text whenever the field gains focus, so typed digits replace it.
 */
package com.beltavik.plusb2b.adapters;

import android.view.View;

final class FocusSelectAllListener implements View.OnFocusChangeListener {
    final CartProductAdapter adapter;
    final CartProductAdapter.CartViewHolder holder;
    FocusSelectAllListener(CartProductAdapter cartProductAdapter, CartProductAdapter.CartViewHolder cartViewHolder) {
        adapter = cartProductAdapter;
        holder = cartViewHolder;
    }

    public final void onFocusChange(View v, boolean hasFocus) {
        // Losing focus does nothing.
        if (hasFocus) {
            holder.quantityEdit.selectAll();
        }
    }
}
