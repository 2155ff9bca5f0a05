/*
 * Raises one row's quantity by one Packing step on a tap. It starts from the stored Tabtotal
 * rather than the field text, and writes the result into the quantity field so the text watcher
 * stores it.
 */
package com.beltavik.plusb2b.adapters;

import android.view.View;

import com.beltavik.plusb2b.utils.AppUtils;

import java.util.HashMap;

final class AddQtyClickListener implements View.OnClickListener {

    final CartProductAdapter adapter;
    final HashMap item;
    final CartProductAdapter.CartViewHolder holder;


    AddQtyClickListener(CartProductAdapter cartProductAdapter, HashMap item, CartProductAdapter.CartViewHolder holder) {
        adapter = cartProductAdapter;
        this.item = item;
        this.holder = holder;

    }


    public void onClick(View v) {

        // Tabtotal is parsed as a double and truncated, so "12.0" with Packing 6 gives 18.
        int currentQty = (int) Double.valueOf(item.get("Tabtotal").toString()).doubleValue();
        int newQty = currentQty + (AppUtils.toInt(item.get("Packing").toString()));
        holder.quantityEdit.setText(AppUtils.quantityFormat.format(newQty));

        // With cfEffect "Y" the row total shows newQty times pack and is kept in finalitem; an
        // absent or empty pack leaves both as they were.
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
