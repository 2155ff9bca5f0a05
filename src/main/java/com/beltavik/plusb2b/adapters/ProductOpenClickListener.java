/*
 * Opens the product description screen for one row when its card is tapped; the adapter's context
 * must be an AppCompatActivity for the start call.
 */
package com.beltavik.plusb2b.adapters;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.beltavik.plusb2b.activities.ProductDescriptionActivity;

import java.util.HashMap;

final class ProductOpenClickListener implements View.OnClickListener {
    final CartProductAdapter adapter;

    final HashMap item;

    ProductOpenClickListener(CartProductAdapter cartProductAdapter, HashMap item) {
        adapter = cartProductAdapter;
        this.item = item;
    }

    public final void onClick(View v) {

        Intent mIntent=new Intent(adapter.context,ProductDescriptionActivity.class);
        // The whole row map travels as a Serializable extra.
        mIntent.putExtra("ListObject",item);
        ((AppCompatActivity) adapter.context).startActivity(mIntent);
    }
}
