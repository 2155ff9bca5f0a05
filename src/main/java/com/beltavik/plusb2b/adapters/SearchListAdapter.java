/*
 * Binds product maps from search or special-product lists to rows built with CartProductAdapter2's
 * holder and layout. Stock, price and image come from the map on each bind, and
 * SearchFragment.getCartQuantity decides whether the row shows as added. Add inserts the local
 * ProductMaster line, marks the map and passes it to mapCallback; delete only flips the buttons
 * and leaves the removal to valueCallback along with the row position.
 */
package com.beltavik.plusb2b.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.activities.ViewSubstitutesActivity;
import com.beltavik.plusb2b.callbacks.MapCallback;
import com.beltavik.plusb2b.callbacks.ValueCallback;
import com.beltavik.plusb2b.cart.SearchFragment;
import com.beltavik.plusb2b.utils.AppUtils;
import com.beltavik.plusb2b.utils.DatabaseHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Product search and special product rows (the CartProductAdapter2 row). Add writes the local
 * ProductMaster line and hands the row to mapCallback; delete hands it to valueCallback.
 */
public final class SearchListAdapter extends RecyclerView.Adapter {
    Context context;
    LayoutInflater inflater;
    /**
     * Values are Objects read through toString, so SRate and AvailQty must be present and numeric
     * on every row or the bind throws.
     */
    ArrayList<HashMap<String, Object>> items;
    MapCallback mapCallback;
    ValueCallback valueCallback;

    public SearchListAdapter(Context context, ArrayList<HashMap<String, Object>> items, MapCallback mapCallback, ValueCallback valueCallback) {
        this.context = context;
        this.items = items;
        this.mapCallback = mapCallback;
        this.valueCallback = valueCallback;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_subfilter_cart_prd_add_list, parent, false);
        // The layout must hold every view that CartProductAdapter2.CartProductViewHolder looks up.
        return new CartProductAdapter2.CartProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CartProductAdapter2.CartProductViewHolder viewHolder = (CartProductAdapter2.CartProductViewHolder) holder;
        final HashMap<String, Object> item = items.get(position);
        viewHolder.nameText.setText(String.valueOf(item.get("FIELD02")));
        viewHolder.packingText.setText("Packing: " + item.get("FIELD03"));
        // SRate is formatted with two decimals and no grouping: 45 shows as "45.00 Mrp".
        viewHolder.priceText.setText(AppUtils.priceFormat.format(Double.valueOf(item.get("SRate").toString())) + " Mrp");
        viewHolder.categoryText.setText("Category: " + item.get("CatName"));
        // Search rows carry the out-of-stock flag; special product rows only the available quantity.
        final double availableQty = Double.valueOf(item.get("AvailQty").toString());
        // Example: a search row with oos "Y" and AvailQty 5 counts as out of stock; a special row
        // with AvailQty 0 does too.
        final boolean inStock = item.containsKey("oos") ? "N".equals(item.get("oos")) : availableQty > 0;
        if (inStock) {
            viewHolder.stockText.setText("Quantity: " + availableQty);
            viewHolder.stockText.setTextColor(context.getResources().getColor(R.color.green));
        } else {
            viewHolder.stockText.setText("Stock Not Avaialble");
            viewHolder.stockText.setTextColor(context.getResources().getColor(R.color.red_color));
        }

        // Image loading runs only for a present, non-empty prdimg; the default icon is the
        // thumbnail while it loads.
        if (item.containsKey("prdimg") && !item.get("prdimg").toString().isEmpty()) {
            RequestBuilder<Drawable> thumbnailRequest = Glide.with(context).load(AppUtils.defIcon)
                    .apply(new RequestOptions().centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL));
            Glide.with(context).load(item.get("prdimg").toString())
                    .apply(new RequestOptions().override(600, 600).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .thumbnail(thumbnailRequest).into(viewHolder.productImage);
        }

        // A product with an open local line is shown as already added.
        showAdded(viewHolder, !SearchFragment.getCartQuantity(String.valueOf(item.get("FIELD01"))).isEmpty());
        // Only special product rows carry a generic (VS) to look substitutes up by.
        viewHolder.substituteButton.setVisibility(item.get("VS") != null && !item.get("VS").toString().isEmpty() ? View.VISIBLE : View.GONE);

        viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // inStock is captured at bind time, so the tap acts on the stock state the row
                // showed.
                if (!inStock) {
                    Toast.makeText(context, "Stock not Available", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The quantity saved is FIELD07 (one pack); special rows have none and save one unit.
                String qty = item.containsKey("FIELD07") ? String.valueOf(item.get("FIELD07")) : "1";
                DatabaseHelper db = new DatabaseHelper(context);
                // The insert stores the code, and qty as FIELD28, with an empty VIEWSUBSITUDE and
                // OSFLAG 'O'.
                db.execute("insert into ProductMaster(FIELD01,FIELD28,VIEWSUBSITUDE,OSFLAG) Values (?,?,'','O')",
                        String.valueOf(item.get("FIELD01")), qty);
                db.close();
                // The same map held in items is changed, so the callback and later binds see
                // quantity qty and action "A".
                item.put("CartTotalQTY", qty);
                item.put("CACTION", "A");
                showAdded(viewHolder, true);
                mapCallback.onMap(item);
            }
        });

        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is deleted here; valueCallback gets the map and the holder's current
                // adapter position, which can differ from the bound position after the list
                // changes.
                showAdded(viewHolder, false);
                valueCallback.onMapValue(item, viewHolder.getAdapterPosition());
            }
        });

        viewHolder.substituteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ViewSubstitutesActivity.class);
                // VS is non-null here because each bind shows this button only when VS is
                // non-empty.
                intent.putExtra("FIELD01", item.get("FIELD01").toString());
                intent.putExtra("VS", item.get("VS").toString());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Keeps the three views in step: added shows the delete button and label and hides add, not
     * added does the reverse.
     */
    private void showAdded(CartProductAdapter2.CartProductViewHolder viewHolder, boolean added) {
        viewHolder.addButton.setVisibility(added ? View.GONE : View.VISIBLE);
        viewHolder.deleteButton.setVisibility(added ? View.VISIBLE : View.GONE);
        viewHolder.alreadyAddedText.setVisibility(added ? View.VISIBLE : View.GONE);
    }
}
