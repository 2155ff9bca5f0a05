/*
 * Deletes one cart row. It marks the row "D" so the next bind hides it, then removes the
 * ProductMaster entry whose FIELD01 matches the product and whose FIELD28 matches the stored
 * quantity. It then sums the remaining active rows into a new cart total for the label and the
 * callback's onValue, and passes the changed row with its bound position to onMapValue.
 */
package com.beltavik.plusb2b.adapters;

import android.database.DatabaseUtils;
import android.view.View;

import com.beltavik.plusb2b.utils.AppUtils;
import com.beltavik.plusb2b.utils.DatabaseHelper;

import java.util.HashMap;

final class DeleteClickListener implements View.OnClickListener {
    final CartProductAdapter adapter;

    final HashMap item;

    final CartProductAdapter.CartViewHolder holder;

    final int position;

    DeleteClickListener(CartProductAdapter cartProductAdapter, HashMap item, CartProductAdapter.CartViewHolder cartViewHolder, int position) {
        adapter = cartProductAdapter;
        this.item = item;
        holder = cartViewHolder;
        this.position = position;
    }


    @Override
    public final void onClick(View v) {
        // The row is marked before summing, so it is left out of the total below.
        item.put("CACTION", "D");

        // The stored quantity, not the field text, which may be empty or a refused value.
        String storedQty = String.valueOf(item.get("FIELD07"));
        adapter.dbHelper = new DatabaseHelper(adapter.context);
        // Values are quoted by sqlEscapeString; a fresh helper is opened for this statement and
        // closed right after.
        adapter.dbHelper.execute("delete from ProductMaster  where FIELD01=" + DatabaseUtils.sqlEscapeString(String.valueOf(item.get("FIELD01"))) + " and FIELD28=" + DatabaseUtils.sqlEscapeString(String.valueOf(item.get("FIELD07"))));
        adapter.dbHelper.close();
        double memberCartTotal = 0.0d;
        double lineTotal = Double.valueOf(item.get("FinalRate").toString()).doubleValue() * Double.valueOf(storedQty).doubleValue();
        item.put("OrderTotalMrp", String.valueOf(lineTotal));
        // This label text is replaced by the final total at the end.
        adapter.totalView.setText(String.valueOf(AppUtils.amountFormat.format(lineTotal + memberCartTotal)));
        // Sums the line totals of the other active rows with a quantity, as the bind and the text
        // watcher keep them in FinalTotalAmount.
        for (int k = 0; k < adapter.items.size(); k++) {
            HashMap subitems = adapter.items.get(k);
            // Rows with an empty FIELD07 are skipped.
            if (subitems.get("CACTION").equals("A") && !subitems.get("FIELD07").toString().isEmpty()) {
                memberCartTotal = (memberCartTotal + Double.valueOf(subitems.get("FinalTotalAmount").toString()));
                item.put("FinalTotalAmount", String.valueOf(memberCartTotal));
            }
        }
        adapter.listener.onValue(Double.valueOf(memberCartTotal));
        adapter.listener.onMapValue(item, position);
        adapter.totalView.setText(AppUtils.amountFormat.format(Double.valueOf(memberCartTotal)));
    }
}
