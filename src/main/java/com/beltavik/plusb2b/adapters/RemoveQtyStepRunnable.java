package com.beltavik.plusb2b.adapters;

import android.view.View;

import com.beltavik.plusb2b.utils.AppUtils;

final class RemoveQtyStepRunnable implements Runnable {

    final RemoveQtyRepeatRunnable runnable;

    RemoveQtyStepRunnable(RemoveQtyRepeatRunnable removeQtyRepeatRunnable) {
        runnable = removeQtyRepeatRunnable;
    }

    /**
     * One long-press step on the UI thread, taken from the field text rather than Tabtotal. For
     * example, 18 with Packing 6 becomes 12. There is no floor, so the value can reach zero or
     * below. The text watcher skips these changes while pressing and refuses values below Packing.
     */
    public final void run() {
        int customerPositions = (int) Double.valueOf(runnable.owner.holder.quantityEdit.getText().toString()).doubleValue();
        int uPriceRoundUp1M = customerPositions - AppUtils.toInt(runnable.owner.item.get("Packing").toString());
        runnable.owner.holder.quantityEdit.setText(AppUtils.quantityFormat.format(uPriceRoundUp1M));

        if (AppUtils.cfEffect.equals("Y")) {
            runnable.owner.holder.itemTotalLayout.setVisibility(View.VISIBLE);

            if (!(runnable.owner.item.get("pack").toString() == null || runnable.owner.item.get("pack").toString().isEmpty())) {
                Double subtotal = Double.valueOf(uPriceRoundUp1M) * Double.valueOf(runnable.owner.item.get("pack").toString());
                runnable.owner.holder.finalItemView.setText(subtotal.toString());
                runnable.owner.item.put("finalitem", subtotal.toString());
            }
        } else {
            runnable.owner.holder.itemTotalLayout.setVisibility(View.GONE);
        }
    }
}
