/*
 * Binds cart rows, each a HashMap of product fields, to cards with quantity controls. A bind hides
 * rows marked deleted and derives MRP, final and saving totals from the quantity and rates. It
 * then sums the active rows into a cart total for the callback and attaches per-row listeners.
 * Those listeners change only the quantity field text; the text watcher then stores the value in
 * the map and the database and recomputes the totals. The add and remove buttons share the
 * isLongPressing flag, which a long click sets and the touch listener clears on release.
 */
package com.beltavik.plusb2b.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.callbacks.ValueCallback;
import com.beltavik.plusb2b.utils.AppUtils;
import com.beltavik.plusb2b.utils.DatabaseHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.HashMap;

public final class CartProductAdapter extends RecyclerView.Adapter {
    private boolean isPending = false;

    private int spanCount = 2;
    /**
     * Cart total label, made visible by each bind of a visible row and rewritten by the text
     * watcher and the delete listener.
     */
    TextView totalView;
    private final int normalType = 1;
    private final int zeroType = 0;

    Context context;
    /**
     * Rows shared with the caller and changed in place by the bind and the listeners; each needs
     * CACTION, where "A" marks active and "D" deleted.
     */
    public ArrayList<HashMap<String, Object>> items;
    /**
     * "FinalCart" disables editing of the quantity field; any other value leaves it editable.
     */
    String mode = "";

    /**
     * Receives each recomputed cart total through onValue and, on delete, the changed row and its
     * position through onMapValue.
     */
    ValueCallback listener;


    LayoutInflater inflater;
    /**
     * Left unset here; the text watcher and delete listener each assign a new helper, run one
     * statement and close it.
     */
    DatabaseHelper dbHelper;

    public CartProductAdapter(Context context, ArrayList<HashMap<String, Object>> items, TextView totalView,ValueCallback listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.totalView = totalView;
        inflater = LayoutInflater.from(context);
        notifyDataSetChanged();
    }

    public CartProductAdapter(Context context, ArrayList<HashMap<String, Object>> items,TextView totalView, String mode, ValueCallback listener) {
        this.context = context;
        this.items = items;
        this.totalView=totalView;
        this.listener = listener;
        this.mode = mode;
        inflater = LayoutInflater.from(context);
        notifyDataSetChanged();
    }

    /**
     * Shared by every row. The long-click listeners set it, the touch listeners clear it on
     * release or cancel, and the repeat threads and the text watcher read it.
     */
    volatile boolean isLongPressing = false;

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView reuses a holder only for the same
        // position.
        return position;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_cart_product_list, parent, false);
        return new CartViewHolder(v);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder h, final int position) {

        final CartViewHolder holder = (CartViewHolder) h;

        final HashMap item = items.get(position);

        // Rows marked "D" stay in the list but their view is hidden; CACTION must be present,
        // since equals is called on it.
        if (item.get("CACTION").equals("D")) {
            holder.itemView.setVisibility(View.GONE);
        } else {


            holder.cardItem.setOnClickListener(new ProductOpenClickListener(this, item));
            totalView.setVisibility(View.VISIBLE);
            if (item.get("CACTION").equals("A")) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }

            if (AppUtils.lmrp.equals("Y")) {
                holder.mrpPrice.setVisibility(View.VISIBLE);
                holder.discountView.setVisibility(View.VISIBLE);
            } else {
                holder.mrpPrice.setVisibility(View.GONE);
                holder.discountView.setVisibility(View.GONE);
            }


            // Totals are derived only when FIELD07 holds a quantity. For FIELD22 100, FinalRate 80
            // and FIELD07 12, MrpTotal formats 1200, FinalTotalAmount 960 and SaveAmount 240.
            // CartTotalQTY, Tabtotal and finalitem all take the quantity.
            if (item.containsKey("FIELD07")) {
                double mrpTotal = Double.valueOf(item.get("FIELD22").toString()) * Double.valueOf(item.get("FIELD07").toString());
                double finalTotal = Double.valueOf(item.get("FinalRate").toString()) * Double.valueOf(item.get("FIELD07").toString());

                double save = mrpTotal - finalTotal;
                item.put("CartTotalQTY", item.get("FIELD07").toString());
                item.put("MrpTotal", String.valueOf(AppUtils.amountFormat.format(mrpTotal)));
                item.put("SaveAmount", save);
                item.put("FinalTotalAmount", String.valueOf(AppUtils.amountFormat.format(finalTotal)));
                item.put("Tabtotal", item.get("FIELD07").toString());
                item.put("finalitem", item.get("FIELD07").toString());

                double memberCartTotal = 0.0d;
                // Sums FinalTotalAmount over every row marked "A", so each such row must already
                // carry that value as a number string.
                for (int k = 0; k < items.size(); k++) {
                    HashMap subitems = items.get(k);
                    if (subitems.get("CACTION").equals("A")) {
                        memberCartTotal = (memberCartTotal + Double.valueOf(subitems.get("FinalTotalAmount").toString()));
                    }
                }
                // The sum is formatted with amountFormat and parsed back, so the callback receives
                // the value as amountFormat prints it.
                listener.onValue(Double.valueOf(AppUtils.amountFormat.format(memberCartTotal)));
            }
            if (!(item.get("FIELD06").toString() == null || item.get("FIELD06").toString().isEmpty())) {
                holder.packingView.setText("Packing: " + item.get("FIELD06").toString());

            }

            // With cfEffect "Y" the row total is FIELD07 times pack, replacing the quantity stored
            // in finalitem above; without pack the layout shows but its text is left as it was.
            if (AppUtils.cfEffect.equals("Y")) {
                holder.itemTotalLayout.setVisibility(View.VISIBLE);
                if (!(item.get("pack") == null || item.get("pack").toString().isEmpty())) {
                    Double subtotal = Double.valueOf(item.get("FIELD07").toString()) * Double.valueOf(item.get("pack").toString());
                    holder.finalItemView.setText(subtotal.toString());
                    item.put("finalitem", subtotal.toString());
                }
            } else {
                holder.itemTotalLayout.setVisibility(View.GONE);
            }

            holder.productName.setText(item.get("FIELD02").toString());
            holder.companyName.setText(item.get("CMPNAME").toString());
            holder.mrpPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // The struck-through price shows FIELD64 per unit, while the savings label shows
            // SaveAmount.
            holder.mrpPrice.setText("₹"+AppUtils.amountFormat.format(Double.valueOf(item.get("FIELD64").toString())) );
            holder.finalPrice.setText("₹" + AppUtils.amountFormat.format(Double.valueOf(item.get("FinalTotalAmount").toString())));
            holder.discountView.setText("Save  ₹" + AppUtils.amountFormat.format(Double.valueOf(item.get("SaveAmount").toString())));
            holder.quantityEdit.setEnabled(!mode.equals("FinalCart"));
            // An empty prdimg falls back to the default icon.
            String imageUrl= !item.get("prdimg").toString().isEmpty()?item.get("prdimg").toString():AppUtils.defIcon;


            // The default icon serves as a thumbnail while the product image, requested at 600 by
            // 600, loads; both use the disk cache for all sizes.
            RequestBuilder<Drawable> thumbnailRequest = Glide.with(context).load(AppUtils.defIcon).
                    apply(new RequestOptions().centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL));


            RequestBuilder<Drawable> HQFullImageRequest = Glide.with(context).load(String.valueOf(imageUrl)).
                    apply(new RequestOptions().override(600, 600).
                            dontAnimate().
                            diskCacheStrategy(DiskCacheStrategy.ALL));
            HQFullImageRequest.thumbnail(thumbnailRequest);
            HQFullImageRequest.into(holder.productImage);

            // CartTotalQTY is parsed as a double and truncated, so "12.0" shows as 12; it must
            // already be set, as above from FIELD07 or by the text watcher.
            final int quantity = (int) Double.valueOf(item.get("CartTotalQTY").toString()).doubleValue();

            // This text is set before this bind adds its watcher below, so this bind's own watcher
            // is not triggered by it.
            holder.quantityEdit.setText(String.valueOf(quantity));
            // Clicking or focusing selects the whole quantity, so typing replaces it.
            holder.quantityEdit.setOnClickListener(new SelectAllClickListener(this, holder));


            holder.quantityEdit.setOnEditorActionListener(new EditorActionListener(this));


            holder.quantityEdit.setOnFocusChangeListener(new FocusSelectAllListener(this, holder));
            holder.quantityEdit.addTextChangedListener(new QuantityTextWatcher(this, holder, item));

            // The long click starts the repeating steps and consumes the press, so no click
            // follows; the touch listener below ends the repeat on release.
            holder.addQtyButton.setOnLongClickListener(new AddQtyLongClickListener(this, holder, item));

            holder.addQtyButton.setOnTouchListener(new AddQtyTouchListener(this, holder, item));

            // A plain tap adds one step from the stored Tabtotal.
            holder.addQtyButton.setOnClickListener(new AddQtyClickListener(this, item, holder));

            holder.removeQtyButton.setOnLongClickListener(new RemoveQtyLongClickListener(this, holder, item));

            holder.removeQtyButton.setOnTouchListener(new RemoveQtyTouchListener(this, holder, item));

            // Removal uses the same three-part wiring, and its steps never go below one Packing.
            holder.removeQtyButton.setOnClickListener(new RemoveQtyClickListener(this, item, holder));

            // The delete listener keeps the position bound here and hands it to the callback.
            holder.deleteButton.setOnClickListener(new DeleteClickListener(this, item, holder, position));
            holder.priceView.setText("₹" + item.get("FinalRate").toString());
        }
    }

    /**
     * Holds the row's views, looked up once per inflated layout.
     */
    public final class CartViewHolder extends RecyclerView.ViewHolder {


        ImageView productImage, deleteButton, addQtyButton, removeQtyButton;
        EditText quantityEdit;
        TextView productName,mrpPrice, discountView, finalPrice,finalItemView, companyName,packingView,priceView;
        CardView cardItem;
        LinearLayout searchCard,itemTotalLayout;

        public CartViewHolder(View v) {
            super(v);
            cardItem = (CardView) v.findViewById(R.id.LayItemClick);
            productImage = (ImageView) v.findViewById(R.id.ivProductIMG);
            deleteButton = (ImageView) v.findViewById(R.id.btndelete);
            productName = (TextView) v.findViewById(R.id.tvProductName);

            mrpPrice = (TextView) v.findViewById(R.id.tvMrpPrice);
            discountView = (TextView) v.findViewById(R.id.tvDiscount);
            finalPrice = (TextView) v.findViewById(R.id.tvFinalPrice);

            quantityEdit = (EditText) v.findViewById(R.id.tvQty);
            addQtyButton = (ImageView) v.findViewById(R.id.ivAddQty);
            removeQtyButton = (ImageView) v.findViewById(R.id.ivRemoveQty);
            companyName = (TextView) v.findViewById(R.id.tabcmp_name);
            packingView=(TextView)v.findViewById(R.id.tvPacking);
            searchCard = (LinearLayout) v.findViewById(R.id.cardPrdctSearch);
            itemTotalLayout=(LinearLayout)v.findViewById(R.id.lltotitem);
            finalItemView=(TextView)v.findViewById(R.id.tvFinalitem);

            // The cursor is hidden; select-all on click and focus marks the text instead.
            quantityEdit.setCursorVisible(false);
            priceView = (TextView) v.findViewById(R.id.tvPrice);

        }

    }

}
