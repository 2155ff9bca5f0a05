/*
 * Lowers one row's quantity by one Packing step on a tap. It starts from the stored Tabtotal and
 * writes the result into the field so the text watcher stores it.
 */
package com.beltavik.plusb2b.adapters;

import android.view.View;

import com.beltavik.plusb2b.utils.AppUtils;

import java.util.HashMap;

final class RemoveQtyClickListener implements View.OnClickListener {

    final CartProductAdapter adapter;
    final HashMap item;

    final CartProductAdapter.CartViewHolder holder;

    RemoveQtyClickListener(CartProductAdapter cartProductAdapter, HashMap item, CartProductAdapter.CartViewHolder cartViewHolder) {
        adapter = cartProductAdapter;
        this.item = item;
        holder = cartViewHolder;
    }

    public final void onClick(View v) {

        // Tabtotal is parsed as a double and truncated to an int before the comparison.
        int currentQty = (int) Double.valueOf(item.get("Tabtotal").toString()).doubleValue();
        // Steps down only while the quantity is above one pack, so it never drops below Packing.
        // For example, Tabtotal 12 and Packing 6 give 6, 8 also gives 6, and at 6 nothing changes.
        if (currentQty > AppUtils.toInt(item.get("Packing").toString())) {
            int newQty = Math.max(currentQty - AppUtils.toInt(item.get("Packing").toString()), AppUtils.toInt(item.get("Packing").toString()));
            // The watcher accepts this value, since it is never below Packing.
            holder.quantityEdit.setText(AppUtils.quantityFormat.format(newQty));

            // With cfEffect "Y" the row total shows newQty times pack and is kept in finalitem; at
            // one Packing nothing here runs.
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
    }
}
