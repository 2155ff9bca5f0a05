/*
 * Finishes an add long press with one final Packing step on the quantity field. It clears the
 * adapter's shared flag before setting the text, so the repeat thread stops, queued steps are
 * dropped and the text watcher stores this final value.
 */
package com.beltavik.plusb2b.adapters;

import android.view.MotionEvent;
import android.view.View;

import com.beltavik.plusb2b.utils.AppUtils;

import java.util.HashMap;

/**
 * Ends an add long press on MotionEvent.ACTION_UP; a cancel (the list taking the
 * gesture) ends it the same way. Only a release or cancel after a long press is handled.
 */
final class AddQtyTouchListener implements View.OnTouchListener {
    final CartProductAdapter adapter;

    final com.beltavik.plusb2b.adapters.CartProductAdapter.CartViewHolder holder;

    final HashMap item;


    AddQtyTouchListener(CartProductAdapter cartProductAdapter, com.beltavik.plusb2b.adapters.CartProductAdapter.CartViewHolder cartViewHolder, HashMap item) {
        adapter = cartProductAdapter;
        holder = cartViewHolder;
        this.item = item;
    }

    public final boolean onTouch(View v, MotionEvent motionEvent) {
        if ((motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) && adapter.isLongPressing) {
            // This must come before setText below: with the flag still set, the watcher would
            // ignore the change and nothing would be stored.
            adapter.isLongPressing = false;
            // Reads the field text, which holds the unsaved long-press steps, so 30 with Packing 6
            // becomes 36.
            int currentQty = (int) Double.valueOf(holder.quantityEdit.getText().toString()).doubleValue();
            int newQty = currentQty + AppUtils.toInt(item.get("Packing").toString());
            holder.quantityEdit.setText(AppUtils.quantityFormat.format(newQty));

            if (AppUtils.cfEffect.equals("Y")) {
                holder.itemTotalLayout.setVisibility(View.VISIBLE);
                if (!(item.get("pack") == null || item.get("pack").toString().isEmpty())) {
                    Double subtotal = Double.valueOf(newQty) * Double.valueOf(item.get("pack").toString());
                    holder.finalItemView.setText(subtotal.toString());
                    item.put("finalitem", subtotal.toString());
                }
            } else {
                holder.itemTotalLayout.setVisibility(View.GONE);
            }
        }
        // Returning false lets the button's own touch handling run, which is what detects the long
        // press and the tap.
        return false;
    }
}
