package com.beltavik.plusb2b.adapters;

import android.view.View;

import com.beltavik.plusb2b.utils.AppUtils;

final class AddQtyStepRunnable implements Runnable {

    final AddQtyRepeatRunnable runnable;

    AddQtyStepRunnable(AddQtyRepeatRunnable addQtyRepeatRunnable) {
        runnable = addQtyRepeatRunnable;
    }

    /**
     * One long-press step on the UI thread, taken from the field text rather than Tabtotal. For
     * example, 24 with Packing 6 becomes 30. The text watcher skips these changes until release,
     * and the touch listener's final step is the one stored; a step posted before release but run
     * after it is dropped.
     */
    public final void run() {
        if (!runnable.owner.adapter.isLongPressing)
            return;
        int currentQty = (int) Double.valueOf(runnable.owner.holder.quantityEdit.getText().toString()).doubleValue();
        int newQty = currentQty + AppUtils.toInt(runnable.owner.item.get("Packing").toString());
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
