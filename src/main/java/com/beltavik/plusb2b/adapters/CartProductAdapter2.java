/*
 * Binds product rows that can be added to the cart, showing name, packing, price, category, stock
 * and image for each map in items. Each bind compares the row's FIELD01 with every entry of the
 * shared AppUtils.cartItems list to decide between the add and delete controls and whether the
 * cart bar shows. Add marks the row's own map "A", appends that same map object to
 * AppUtils.cartItems and writes a local ProductMaster row. Delete marks it "D", drops the matching
 * list entry, calls AppUtils.removeCartItem with its FIELD01 and hides the cart bar once the list
 * is empty. The substitute control opens ViewSubstitutesActivity for the product.
 */
package com.beltavik.plusb2b.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.activities.ViewSubstitutesActivity;
import com.beltavik.plusb2b.utils.AppUtils;
import com.beltavik.plusb2b.utils.DatabaseHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows are built from product maps in items. AppUtils.cartItems holds the products in the cart, and
 * each entry's CACTION marks it "A" (added) or "D" (deleted). cartLayout is shown while the cart
 * has something in it.
 */
public final class CartProductAdapter2 extends RecyclerView.Adapter {
    LinearLayout cartLayout;
    Context context;
    ArrayList<HashMap<String, Object>> items;
    LayoutInflater inflater;

    public CartProductAdapter2(Context context, ArrayList<HashMap<String, Object>> items, LinearLayout cartLayout) {
        super();
        this.context = context;
        this.items = items;
        this.cartLayout = cartLayout;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returning the position gives every row its own view type, and RecyclerView pools recycled
     * holders by type, so a holder is only handed back for the same position rather than shared
     * between products.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType from getItemViewType is not used here; every position inflates the same
        // layout.
        View view = inflater.inflate(R.layout.adapter_subfilter_cart_prd_add_list, parent, false);
        return new CartProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CartProductViewHolder viewHolder = (CartProductViewHolder) holder;
        final HashMap hashMap = items.get(position);
        // These reads sit outside any try block, so each item map must carry SRate, FIELD02 and
        // AvailQty, with SRate and AvailQty holding numeric text; otherwise binding throws.
        String unitPrice = AppUtils.priceFormat.format(Double.valueOf(hashMap.get("SRate").toString()));
        viewHolder.nameText.setText(hashMap.get("FIELD02").toString());
        viewHolder.packingText.setText("Packing: " + hashMap.get("FIELD03"));
        viewHolder.priceText.setText(unitPrice + " Mrp");
        viewHolder.categoryText.setText("Category: " + hashMap.get("CatName"));
        // Kept final so the add listener can read it later. For example, an AvailQty of "0" or
        // "-2" gives the red not-available text, while "5" parses to 5.0 and shows "Quantity:
        // 5.0".
        final double availableQty = Double.valueOf(hashMap.get("AvailQty").toString());
        if (availableQty <= 0) {
            viewHolder.stockText.setText("Stock Not Avaialble");
            viewHolder.stockText.setTextColor(context.getResources().getColor(R.color.red_color));
        } else if (availableQty > 0) {
            viewHolder.stockText.setText("Quantity: " + availableQty);
            viewHolder.stockText.setTextColor(context.getResources().getColor(R.color.green));
        }

        // The image is loaded only for a non-empty prdimg; otherwise no Glide request starts and
        // the ImageView keeps its current drawable.
        if (hashMap.containsKey("prdimg") && !hashMap.get("prdimg").toString().isEmpty()) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(AppUtils.defIcon).apply(new RequestOptions().centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL));
            RequestBuilder<Drawable> filterRequest = Glide.with(context).load(String.valueOf(!hashMap.get("prdimg").toString().isEmpty() ? hashMap.get("prdimg") : AppUtils.defIcon)).apply(new RequestOptions().override(600, 600).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL));
            // The default icon request is attached as a thumbnail, so it shows until the 600 by
            // 600 product image arrives; both are cached on disk.
            filterRequest.thumbnail(requestBuilder);
            filterRequest.into(viewHolder.productImage);
        }


        // Button state comes only from cart entries with the same FIELD01. An added entry shows
        // the cart bar; a deleted one leaves it to the other products in the cart. Any exception,
        // such as an entry without CACTION, is caught and ignored, so the row stays as far as it
        // got.
        try {
            if (AppUtils.cartItems != null) {
                for (int j = 0; j < AppUtils.cartItems.size(); j++) {
                    HashMap map = AppUtils.cartItems.get(j);
                    // A match is made by equals on FIELD01, and each match overwrites the
                    // visibilities, so when several entries share an id the last one in the list
                    // decides the row's state.
                    if (hashMap.get("FIELD01").equals(map.get("FIELD01"))) {
                        if (map.get("CACTION").equals("A")) {
                            viewHolder.addButton.setVisibility(View.GONE);
                            viewHolder.deleteButton.setVisibility(View.VISIBLE);
                            viewHolder.alreadyAddedText.setVisibility(View.VISIBLE);
                            cartLayout.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.addButton.setVisibility(View.VISIBLE);
                            viewHolder.deleteButton.setVisibility(View.GONE);
                            viewHolder.alreadyAddedText.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                cartLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.getMessage();
        }

        viewHolder.addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // Zero or negative stock refuses the add with a toast and puts the row back
                    // into its add state without touching the cart list or the database.
                    if (availableQty <= 0) {
                        Toast.makeText(context, "Stock not Available", Toast.LENGTH_SHORT).show();
                        viewHolder.addButton.setVisibility(View.VISIBLE);
                        viewHolder.deleteButton.setVisibility(View.GONE);
                        viewHolder.alreadyAddedText.setVisibility(View.GONE);
                    } else {
                        viewHolder.addButton.setVisibility(View.GONE);
                        viewHolder.deleteButton.setVisibility(View.VISIBLE);
                        viewHolder.alreadyAddedText.setVisibility(View.VISIBLE);
                        cartLayout.setVisibility(View.VISIBLE);
                        // The map put into the cart list is the same object held in items, so the
                        // "A" mark is seen both by this adapter's rows and by anything reading
                        // AppUtils.cartItems.
                        hashMap.put("CACTION", "A");
                        AppUtils.cartItems.add(hashMap);
                        // The local cart row is written as the other add paths do. These rows carry
                        // no pack quantity, so one unit is saved.
                        DatabaseHelper db = new DatabaseHelper(context);
                        db.execute("insert into ProductMaster(FIELD01,FIELD28,VIEWSUBSITUDE,OSFLAG) Values (?,'1','','O')", String.valueOf(hashMap.get("FIELD01")));
                        db.close();
                    }
                } catch (Exception e) {
                    e.getMessage();
                    // Any failure in the add path, including the database insert, ends here and is
                    // only logged; the button visibilities already set above stay as they are.
                    Log.e("insert query", "onClick:  exception  insert" + e.getMessage());
                }
            }
        });

        // The row returns to its add state at once, before the cart list is searched for entries
        // with the same FIELD01.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                viewHolder.addButton.setVisibility(View.VISIBLE);
                viewHolder.deleteButton.setVisibility(View.GONE);
                viewHolder.alreadyAddedText.setVisibility(View.GONE);
                for (int j = 0; j < AppUtils.cartItems.size(); j++) {
                    HashMap map = AppUtils.cartItems.get(j);
                    if (hashMap.get("FIELD01").equals(map.get("FIELD01"))) {

                        // The row's own map is the one marked "D", while the entry taken out of
                        // the list is the one found at index j.
                        hashMap.put("CACTION", "D");

                        AppUtils.cartItems.remove(j);

                        AppUtils.removeCartItem(map.get("FIELD01").toString());
                        // The cart bar stays visible while any entry remains; when this removal
                        // leaves the list with size 0, the bar is hidden.
                        if (AppUtils.cartItems.size() > 0 && AppUtils.cartItems != null && AppUtils.cartItems.size() != 0) {
                            cartLayout.setVisibility(View.VISIBLE);
                        } else {
                            cartLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        viewHolder.substituteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ViewSubstitutesActivity.class);
                intent.putExtra("FIELD01", hashMap.get("FIELD01").toString());
                // Both extras are read with toString, so a row map without FIELD01 or VS throws
                // when this control is tapped.
                intent.putExtra("VS", hashMap.get("VS").toString());
                context.startActivity(intent);
            }
        });

    }

    /**
     * Views are looked up once by id when the holder is built; deleteButton and productImage are
     * ImageViews and the other controls are TextViews.
     */
    public static final class CartProductViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView categoryText;
        TextView stockText;
        TextView priceText;
        TextView packingText;
        TextView addButton;
        ImageView deleteButton;
        ImageView productImage;
        TextView alreadyAddedText;
        TextView substituteButton;


        public CartProductViewHolder(View view) {
            super(view);
            productImage = view.findViewById(R.id.ivProductIMG);
            nameText = view.findViewById(R.id.tvProductName);
            categoryText = view.findViewById(R.id.tvCategoryName);
            stockText = view.findViewById(R.id.tvStockAvaialbale);
            priceText = view.findViewById(R.id.tvUnitPrice);
            packingText = view.findViewById(R.id.tvPacking);
            addButton = view.findViewById(R.id.tvAdd);
            alreadyAddedText = view.findViewById(R.id.tvAlreadyAdded);
            deleteButton = view.findViewById(R.id.btndelete);
            substituteButton = view.findViewById(R.id.tvViewSubstitute);
        }
    }
}
