package com.beltavik.plusb2b.adapters;

import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;

final class RemoveQtyLongClickListener implements View.OnLongClickListener {
    final CartProductAdapter adapter;
    final CartProductAdapter.CartViewHolder holder;
    final HashMap item;

    RemoveQtyLongClickListener(CartProductAdapter cartProductAdapter, CartProductAdapter.CartViewHolder cartViewHolder, HashMap item) {
        adapter = cartProductAdapter;
        holder = cartViewHolder;
        this.item = item;
    }

    /**
     * Starts a background loop that removes one Packing step every half second until release.
     * Returning true consumes the long press, so release runs only the touch listener's last
     * step and no click.
     */
    public final boolean onLongClick(View v) {
        adapter.isLongPressing = true;
        final ImageView view = (ImageView) v;
        Runnable runnable = new RemoveQtyRepeatRunnable(this, view);
        new Thread(runnable).start();
        return true;
    }
}
