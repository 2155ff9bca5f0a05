package com.beltavik.plusb2b.adapters;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class EditorActionListener implements TextView.OnEditorActionListener {
    final CartProductAdapter adapter;
    EditorActionListener(CartProductAdapter cartProductAdapter) {
        adapter = cartProductAdapter;
    }
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_NEXT is left unconsumed so focus can move on, and
        // every other action is swallowed.
        return actionId != EditorInfo.IME_ACTION_NEXT;
    }
}
