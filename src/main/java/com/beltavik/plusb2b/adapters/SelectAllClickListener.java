/*
 * Selects the whole quantity text on each tap of the field, so the next typed digits replace it.
 */
package com.beltavik.plusb2b.adapters;

import android.view.View;

final class SelectAllClickListener implements View.OnClickListener {
    final CartProductAdapter adapter;

    final CartProductAdapter.CartViewHolder holder;

    SelectAllClickListener(CartProductAdapter cartProductAdapter, CartProductAdapter.CartViewHolder cartViewHolder) {
        adapter = cartProductAdapter;
        holder = cartViewHolder;
    }

    @Override
    public final void onClick(View v) {
        holder.quantityEdit.selectAll();
    }
}
