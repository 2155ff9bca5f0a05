package com.beltavik.plusb2b.adapters;

import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;

final class AddQtyLongClickListener implements View.OnLongClickListener {
    final CartProductAdapter adapter;

    final com.beltavik.plusb2b.adapters.CartProductAdapter.CartViewHolder holder;

    final HashMap item;


    AddQtyLongClickListener(CartProductAdapter cartProductAdapter, com.beltavik.plusb2b.adapters.CartProductAdapter.CartViewHolder cartViewHolder, HashMap item) {
        adapter = cartProductAdapter;
        holder = cartViewHolder;
        this.item = item;
    }

    /**
     * Starts a background loop that adds one Packing step every half second until release.
     * Returning true consumes the long press, so release runs only the touch listener's last
     * step and no click.
     */
    public final boolean onLongClick(View v) {
        adapter.isLongPressing = true;
        final ImageView view = (ImageView) v;
        Runnable runnable = new AddQtyRepeatRunnable(this, view);
        new Thread(runnable).start();
        return true;
    }
}
