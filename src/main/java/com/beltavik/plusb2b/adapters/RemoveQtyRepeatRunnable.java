package com.beltavik.plusb2b.adapters;

import android.widget.ImageView;

final class RemoveQtyRepeatRunnable implements Runnable {

    final RemoveQtyLongClickListener owner;
    final ImageView view;

    RemoveQtyRepeatRunnable(RemoveQtyLongClickListener removeQtyLongClickListener, ImageView imageView) {
        owner = removeQtyLongClickListener;
        view = imageView;
    }

    /**
     * Runs off the UI thread and posts each step to the view. A step that arrives after release
     * finds the flag cleared and does nothing.
     */
    public final void run() {
        while (owner.adapter.isLongPressing) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            view.post(new RemoveQtyStepRunnable(this));
        }
    }
}
