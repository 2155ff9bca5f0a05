package com.beltavik.plusb2b.adapters;

import android.view.KeyEvent;
import android.widget.TextView;

final class EditorActionListener implements TextView.OnEditorActionListener {
    final CartProductAdapter adapter;
    EditorActionListener(CartProductAdapter cartProductAdapter) {
        adapter = cartProductAdapter;
    }
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 5 is IME_ACTION_NEXT. Only that action is left unconsumed so focus can move on, and
        // every other action is swallowed.
        return actionId != 5;
    }
}
