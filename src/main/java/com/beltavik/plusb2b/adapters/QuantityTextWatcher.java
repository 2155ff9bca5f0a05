/*
 * Stores a typed or stepped quantity for one row. Each accepted change updates the row's map with
 * the quantity, MRP, final and saving totals and Tabtotal, and writes FIELD28 to ProductMaster. It
 * then recomputes the sum of active rows for the total label and the callback, and refreshes the
 * row's labels. The click and long-press listeners only set the field text and rely on this
 * watcher for storage.
 */
package com.beltavik.plusb2b.adapters;

import android.database.DatabaseUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.beltavik.plusb2b.utils.AppUtils;
import com.beltavik.plusb2b.utils.DatabaseHelper;

import java.util.HashMap;

final class QuantityTextWatcher implements TextWatcher {
    final CartProductAdapter adapter;

    final CartProductAdapter.CartViewHolder holder;

    final HashMap item;

    QuantityTextWatcher(CartProductAdapter cartProductAdapter, CartProductAdapter.CartViewHolder cartViewHolder, HashMap item) {
        adapter = cartProductAdapter;
        holder = cartViewHolder;
        this.item = item;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        String quantity = s.toString();
        // Empty text and changes made during a long press are ignored; the touch listener clears
        // the flag before its last step, so only that final value is stored.
        if (!quantity.isEmpty() && !adapter.isLongPressing) {
            // The row is found from the holder's current position, not from the bound item.
            int position = holder.getAdapterPosition();
            HashMap hash = adapter.items.get(position);
            // Values below one Packing are refused and leave the map unchanged: with Packing 6,
            // typing 1 then 2 skips "1" and stores "12".
            if (Double.valueOf(quantity) >= Double.valueOf(hash.get("Packing").toString())) {
                hash.put("CartTotalQTY", quantity);
                // For FIELD22 50, FinalRate 40 and quantity 12, MrpTotal formats 600,
                // FinalTotalAmount 480 and SaveAmount 120.
                double totalMRP = Double.valueOf(hash.get("FIELD22").toString()) * Double.valueOf(quantity);
                double finalTotal = Double.valueOf(hash.get("FinalRate").toString()) * Double.valueOf(quantity);
                double saving = totalMRP - finalTotal;
                hash.put("FIELD07", quantity);

                hash.put("MrpTotal", String.valueOf(AppUtils.amountFormat.format(totalMRP)));
                hash.put("SaveAmount",saving);
                hash.put("FinalTotalAmount", String.valueOf(AppUtils.amountFormat.format(finalTotal)));
                // Tabtotal is what the tap listeners step from, so it must follow every accepted
                // change.
                hash.put("Tabtotal",quantity);
                hash.put("position",String.valueOf(quantity));
                adapter.dbHelper = new DatabaseHelper(adapter.context);
                // Only the row whose FIELD01 matches is updated; values are quoted by
                // sqlEscapeString.
                adapter.dbHelper.execute("Update ProductMaster  set FIELD28=" + DatabaseUtils.sqlEscapeString(hash.get("Tabtotal").toString()) + "  Where FIELD01=" + DatabaseUtils.sqlEscapeString(hash.get("FIELD01").toString()));
                adapter.dbHelper.close();
                double cartTotal = 0;
                // Sums FinalTotalAmount over rows marked "A", including this row's value just
                // written.
                for (int i=0;i<adapter.items.size();i++){
                    HashMap tempHash=adapter.items.get(i);
                    if (tempHash.get("CACTION").equals("A")){
                        cartTotal=cartTotal+Double.valueOf(tempHash.get("FinalTotalAmount").toString());
                    }
                }

                adapter.totalView.setText("₹"+AppUtils.amountFormat.format(Double.valueOf(cartTotal)));
                holder.discountView.setText("Save ₹" + AppUtils.amountFormat.format(Double.valueOf(String.valueOf(hash.get("SaveAmount")))));
                holder.finalPrice.setText("₹" + AppUtils.amountFormat.format(Double.valueOf(hash.get("FinalTotalAmount").toString())));
                adapter.listener.onValue(Double.valueOf(cartTotal));

                double activeTotal = 0;

                for (int k = 0; k < adapter.items.size(); k++) {
                    HashMap subitems = adapter.items.get(k);
                    if (subitems.get("CACTION").equals("A")) {
                        activeTotal = (activeTotal + Double.valueOf(subitems.get("FinalTotalAmount").toString()));
                    }
                }
                adapter.listener.onValue(Double.valueOf(activeTotal));


                if (AppUtils.cfEffect.equals("Y")) {
                    holder.itemTotalLayout.setVisibility(View.VISIBLE);

                    if (!(item.get("pack") == null || item.get("pack").toString().isEmpty())) {
                        Double subtotal = Double.valueOf(quantity) * Double.valueOf(item.get("pack").toString());
                        holder.finalItemView.setText(subtotal.toString());
                        item.put("finalitem", subtotal.toString());
                    }
                } else {
                    holder.itemTotalLayout.setVisibility(View.GONE);
                }

            }
        }
    }
}
