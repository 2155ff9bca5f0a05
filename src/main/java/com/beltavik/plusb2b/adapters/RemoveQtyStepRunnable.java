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
     * example, 18 with Packing 6 becomes 12, and it stops at one Packing, since the text watcher
     * refuses values below Packing. The watcher also skips these changes while pressing. A step
     * posted before release but run after it is dropped.
     */
    public final void run() {
        if (!runnable.owner.adapter.isLongPressing)
            return;
        int currentQty = (int) Double.valueOf(runnable.owner.holder.quantityEdit.getText().toString()).doubleValue();
        int newQty = Math.max(currentQty - AppUtils.toInt(runnable.owner.item.get("Packing").toString()), AppUtils.toInt(runnable.owner.item.get("Packing").toString()));
        runnable.owner.holder.quantityEdit.setText(AppUtils.quantityFormat.format(newQty));

        if (AppUtils.cfEffect.equals("Y")) {
            runnable.owner.holder.itemTotalLayout.setVisibility(View.VISIBLE);

            if (!(runnable.owner.item.get("pack") == null || runnable.owner.item.get("pack").toString().isEmpty())) {
                Double subtotal = Double.valueOf(newQty) * Double.valueOf(runnable.owner.item.get("pack").toString());
                runnable.owner.holder.finalItemView.setText(subtotal.toString());
                runnable.owner.item.put("finalitem", subtotal.toString());
            }
        } else {
            runnable.owner.holder.itemTotalLayout.setVisibility(View.GONE);
        }
    }
}
