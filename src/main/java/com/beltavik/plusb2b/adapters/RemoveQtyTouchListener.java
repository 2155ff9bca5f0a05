/*
 * Ends a remove long press with one final step taken from the field text, which holds the repeated
 * steps not yet stored. The text watcher skips changes while the flag is set, so this last setText
 * is the only one of the press that reaches the map and the database.
 */
package com.beltavik.plusb2b.adapters;

import android.view.MotionEvent;
import android.view.View;

import com.beltavik.plusb2b.utils.AppUtils;

import java.util.HashMap;

final class RemoveQtyTouchListener implements View.OnTouchListener {

    final CartProductAdapter adapter;

    final CartProductAdapter.CartViewHolder holder;

    final HashMap item;

    RemoveQtyTouchListener(CartProductAdapter cartProductAdapter, CartProductAdapter.CartViewHolder cartViewHolder, HashMap item) {
        adapter = cartProductAdapter;
        holder = cartViewHolder;
        this.item = item;
    }


    /**
     * On release (ACTION_UP) or cancel after a long press, removes one last step.
     * Clearing the flag first stops the loop and lets the watcher store the result, which stops
     * at one Packing.
     */
    public final boolean onTouch(View v, MotionEvent motionEvent) {
        if ((motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) && adapter.isLongPressing) {
            adapter.isLongPressing = false;
            // For text 18 and Packing 6 this gives 12; at 6 it stays 6, and the same value is
            // stored again.
            int currentQty = (int) Double.valueOf(holder.quantityEdit.getText().toString()).doubleValue();
            int newQty = Math.max(currentQty - AppUtils.toInt(item.get("Packing").toString()), AppUtils.toInt(item.get("Packing").toString()));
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
        // Returning false lets the button's own touch handling run, which detects the long press
        // and the tap.
        return false;
    }
}
