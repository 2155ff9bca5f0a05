/*
 * Shows a list of product maps as cards in a RecyclerView and lets the user add each product to a
 * local ProductMaster table, change its quantity in steps of "Packing", or remove it. Each row's
 * HashMap is both its data and its mutable state: binding and every listener write derived totals
 * (CartTotalQTY, MrpTotal, SaveAmount, FinalTotalAmount, Tabtotal, finalitem) back into it.
 * Quantity changes pass through the quantity EditText: the step buttons only set its text, and the
 * TextWatcher recomputes the totals and writes FIELD28 to the database. The volatile flag
 * repeatingQtyChange is shared by the long-press repeater threads, the touch listeners and the
 * watcher. It pauses database writes while a step button is held, so only the value at release is
 * stored.
 */
package com.beltavik.plusb2b.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.activities.ProductDescriptionActivity;
import com.beltavik.plusb2b.cart.SearchFragment;
import com.beltavik.plusb2b.utils.AppUtils;
import com.beltavik.plusb2b.utils.DatabaseHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter over the caller's list of product maps; the constructor keeps the list reference itself,
 * so every map edited here is the same object the caller holds.
 */
public final class CategoryAddAdapter extends RecyclerView.Adapter {
    /**
     * Used for inflating, Glide, DatabaseHelper and starting activities; the click handlers cast
     * it to AppCompatActivity, so it must be one.
     */
    Context context;
    LayoutInflater inflater;

    ArrayList<HashMap<String, String>> stringRows = new ArrayList();
    /**
     * descriptionExpanded is a single adapter-wide flag, and the detail toggle of every row flips
     * this same value.
     */
    boolean loadingFlag = false, descriptionExpanded = false;
    /**
     * Volatile because the main thread writes it in onLongClick and onTouch while background
     * repeater threads read it in their loop; one flag serves both step buttons on all rows.
     */
    volatile boolean repeatingQtyChange = false;

    ArrayList<HashMap<String, Object>> items;


    /**
     * Stores the list as given; later changes to its maps show up on the next bind of each row.
     */
    public CategoryAddAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
        this.context = context;

        this.items = items;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Each position is its own view type, so RecyclerView only hands a recycled holder back to the
     * same position it was created for.
     */
    @Override
    public final int getItemViewType(int position) {
        return position;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // gives the row the parent's layout params.
        final View rowView = inflater.inflate(R.layout.category_add_list, parent, false);
        return new CategoryViewHolder(rowView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder productViewHolder, int position) {
        final CategoryViewHolder holder = (CategoryViewHolder) productViewHolder;

        // This map is captured by every listener below, so all of them read and write this row's
        // state directly.
        final HashMap<String, Object> map = items.get(position);
        // Opens the description screen with the whole map as the "ListObject" extra, using
        // startActivity with no result.
        holder.mainCard.setOnClickListener(new View.OnClickListener() {
                                               public void onClick(View view) {
                                                   Intent intent = new Intent(context, ProductDescriptionActivity.class);
                                                   intent.putExtra("ListObject", map);
                                                   ((AppCompatActivity) context).startActivity(intent);
                                               }
                                           }
        );
        // Request for the default icon, used only as a thumbnail shown while the real image loads.
        RequestBuilder<Drawable> mainImgReq = Glide.with(context).load(AppUtils.defIcon).apply(new RequestOptions().centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL));
        // Uses the URL in ppif02 when it is non-empty, otherwise the default icon; the image is
        // resized to 600 by 600 and cached on disk in both source and resized forms.
        RequestBuilder<Drawable> reqBuilder = Glide.with(context).load(!map.get("ppif02").toString().isEmpty() ? String.valueOf(map.get("ppif02")) : AppUtils.defIcon).apply(new RequestOptions().override(600, 600).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL));
        reqBuilder.thumbnail(mainImgReq);
        reqBuilder.into(holder.productImage);
        // An empty string means the product has no cart quantity; any other value replaces FIELD07
        // below.
        String CartQty = SearchFragment.getCartQuantity(map.get("FIELD01").toString());

        // After this line FIELD07 holds the cart quantity if there is one, or its previous value
        // otherwise.
        map.put("FIELD07", !CartQty.isEmpty() ? CartQty : map.get("FIELD07").toString());

        // Only the in-cart case changes these views here; the other case keeps whatever visibility
        // the row already had.
        if (!CartQty.isEmpty()) {
            holder.addButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.spinnerLayout.setVisibility(View.VISIBLE);
            holder.itemTotalLayout.setVisibility(View.VISIBLE);
        }

        // When lmrp is "Y" the struck-through MRP and the saving are shown; any other value hides
        // both.
        if (AppUtils.lmrp.equals("Y")) {
            holder.mrpText.setVisibility(View.VISIBLE);
            holder.discountText.setVisibility(View.VISIBLE);
        } else {
            holder.mrpText.setVisibility(View.GONE);
            holder.discountText.setVisibility(View.GONE);
        }

        if (map.containsKey("FIELD07")) {
            // Line totals: with FIELD22 50, FinalRate 40 and FIELD07 3, mrpTotal is 150 and
            // finalTotal is 120.
            Double mrpTotal = Double.valueOf(map.get("FIELD22").toString()) * Double.valueOf(map.get("FIELD07").toString());
            Double finalTotal = Double.valueOf(map.get("FinalRate").toString()) * Double.valueOf(map.get("FIELD07").toString());
            map.put("CartTotalQTY", map.get("FIELD07").toString());
            map.put("MrpTotal", String.valueOf(AppUtils.amountFormat.format(mrpTotal)));
            // SaveAmount is stored as a Double (30.0 in the example), while the other totals are
            // stored as formatted strings, so readers go through String.valueOf before parsing.
            map.put("SaveAmount", Double.valueOf(mrpTotal - finalTotal));
            map.put("FinalTotalAmount", String.valueOf(AppUtils.amountFormat.format(finalTotal)));
            // Tabtotal is the quantity the add and remove click handlers step from.
            map.put("Tabtotal", map.get("FIELD07").toString());
            map.put("finalitem", map.get("FIELD07").toString());


            for (int j = 0; j < this.items.size(); j++) {
                HashMap<String, Object> item = this.items.get(j);
                if (item.get("CACTION").equals("A")) {
                    Double.valueOf(item.get("FinalTotalAmount").toString()).doubleValue();
                }
            }
            // With cfEffect "Y" the row also shows finalitem, the quantity times "pack": FIELD07 3
            // and pack 12 give 36.0, since Double.toString keeps the decimal.
            if (AppUtils.cfEffect.equals("Y")) {

                holder.totalItemLayout.setVisibility(View.VISIBLE);
                if (map.get("pack").toString() != null && !map.get("pack").toString().isEmpty()) {

                    Double finaltotalitem = Double.valueOf(map.get("FIELD07").toString()) * Double.valueOf(map.get("pack").toString());
                    holder.finalItemText.setText(finaltotalitem.toString());
                    map.put("finalitem", finaltotalitem.toString());
                }
            } else {

                holder.totalItemLayout.setVisibility(View.GONE);
            }
        }
        // Decimal quantities are truncated for display, so "2.5" shows as 2.
        final int qty = (int) Double.valueOf(map.get("CartTotalQTY").toString()).doubleValue();
        // The watcher added below is not attached yet, so it does not react to this initial text.
        holder.quantityInput.setText(String.valueOf(qty));
        holder.finalPriceText.setText("₹" + AppUtils.amountFormat.format(Double.valueOf(map.get("FinalTotalAmount").toString())));

        // onTextChanged runs for typed input and for every setText made by the buttons, so it is
        // where the new quantity is priced and stored.
        holder.quantityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String qty = holder.quantityInput.getText().toString().trim();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                String Qty = String.valueOf(charSequence);

                // An empty field is ignored, so clearing the box leaves the map at its last
                // quantity.
                if (!Qty.isEmpty()) {
                    // While a step button is held the repeater's setText calls skip everything
                    // here; only the final step made on release, after the flag is cleared,
                    // reaches the database.
                    if (!repeatingQtyChange) {
                        // Values below one Packing are not stored: with Packing 6, typing 4 leaves
                        // the map at its previous quantity even though the field shows 4.
                        if (Double.valueOf(Qty) >= Double.valueOf(map.get("Packing").toString())) {
                            // Recomputes the same totals as binding, now from the typed value;
                            // with FIELD22 50, FinalRate 40 and 4 units that gives 200, 160 and a
                            // saving of 40.0.
                            map.put("CartTotalQTY", Qty);
                            Double MrpTotal = Double.valueOf(map.get("FIELD22").toString()) * Double.valueOf(Qty);
                            Double finalTotal = Double.valueOf(map.get("FinalRate").toString()) * Double.valueOf(Qty);
                            map.put("FIELD07", Qty);

                            map.put("MrpTotal", String.valueOf(AppUtils.amountFormat.format(MrpTotal)));
                            map.put("SaveAmount", Double.valueOf(MrpTotal - finalTotal));
                            map.put("FinalTotalAmount", String.valueOf(AppUtils.amountFormat.format(finalTotal)));
                            map.put("Tabtotal", Qty);
                            // "position" receives the quantity as a String here; the delete
                            // handler later stores a Character in the same key.
                            map.put("position", String.valueOf(Qty));

                            Log.e("qty", "qty: " + Qty + "," + map.get("Tabtotal").toString() + map.get("FIELD01").toString());

                            // Writes the new quantity into FIELD28 of the ProductMaster row with
                            // this FIELD01; single quotes in both values are doubled so each stays
                            // one SQL string literal. A helper is opened and closed for every
                            // accepted change.
                            DatabaseHelper db = new DatabaseHelper(context);
                            db.execute("Update ProductMaster  set FIELD28='" + map.get("Tabtotal").toString().replace("'", "''") + "'  Where FIELD01='" + map.get("FIELD01").toString().replace("'", "''") + "'");
                            db.close();


                            for (int j = 0; j < items.size(); j++) {
                                HashMap<String, Object> item = items.get(j);
                                if (item.get("CACTION").equals("A")) {
                                    Double.valueOf(item.get("FinalTotalAmount").toString()).doubleValue();
                                }
                            }


                            // The price shows the whole line total, not the unit rate.
                            holder.finalPriceText.setText("₹" + AppUtils.amountFormat.format(Double.valueOf(map.get("FinalTotalAmount").toString())));
                            // SaveAmount is a Double here, so String.valueOf turns it into text
                            // before it is parsed for formatting.
                            holder.discountText.setText("Save ₹" + AppUtils.amountFormat.format(Double.valueOf(String.valueOf(map.get("SaveAmount")))));

                            if (AppUtils.cfEffect.equals("Y")) {
                                Double rate = Double.valueOf(map.get("FinalRate").toString());
                                Double qty = Double.valueOf(Qty);

                                holder.totalItemLayout.setVisibility(View.VISIBLE);
                                if (map.get("pack").toString() != null && !map.get("pack").toString().isEmpty()) {

                                    // Same item count as at bind, from the new quantity: 4 units
                                    // with pack 12 give 48.0.
                                    Double finaltotalitem = qty * Double.valueOf(map.get("pack").toString());
                                    holder.finalItemText.setText(finaltotalitem.toString());
                                    map.put("finalitem", finaltotalitem.toString());

                                }
                            } else {

                                holder.totalItemLayout.setVisibility(View.GONE);
                            }
                        }

                    }
                }
            }
        });

        // Selecting all on tap lets a typed number replace the old quantity instead of being
        // appended.
        holder.quantityInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.quantityInput.selectAll();
            }
        });

        // Returns true for every IME action except NEXT, so the system's default handling runs
        // only for NEXT, which moves focus on.
        holder.quantityInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean handled = false;

                if (i != EditorInfo.IME_ACTION_NEXT) {
                    handled = true;
                }
                return handled;
            }
        });

        holder.quantityInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Also selects all when focus arrives by keyboard navigation, where no click
                // fires.
                if (hasFocus) {
                    holder.quantityInput.selectAll();
                }
            }
        });

        // Computed once per bind; the delete handler compares it to "0.00" to decide whether the
        // row shows a saving after removal.
        final String formattedRate = String.valueOf(AppUtils.amountFormat.format(Double.valueOf(String.valueOf(map.get("FinalRate")))));


        holder.packingText.setText(map.get("GSTSLAB").toString());
        holder.companyName.setText("Category: " + map.get("CatName").toString());
        holder.productName.setText(String.valueOf(map.get("FIELD02")));

        // The unit rate is shown as stored, unlike the other amounts, which go through
        // amountFormat.
        holder.rateText.setText("₹" + map.get("FinalRate").toString());

        // Runs a background thread that adds one Packing every 500 ms until the touch listener
        // sees ACTION_UP or ACTION_CANCEL. View changes are posted to the button because views may
        // only be touched on the main thread.
        holder.addQtyButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Set before the thread starts, so the loop condition holds on its first check and
                // the watcher stops writing from now on.
                repeatingQtyChange = true;

                final ImageView imageView = (ImageView) view;

                // Keeps raising the quantity every 500 ms while the button is held
                Runnable repeater = new Runnable() {
                    @Override
                    public void run() {
                        // Each pass sleeps first, so the first repeated step comes 500 ms after
                        // the long press fires; the thread ends on the first check after release.
                        while (repeatingQtyChange) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // The step runs on the main thread through the button's queue, since
                            // views may only be changed there.
                            imageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A step that arrives after release is dropped.
                                    if (!repeatingQtyChange)
                                        return;
                                    // Steps from the value shown in the field, not from the map,
                                    // because the map is not updated while the button is held.
                                    int qty = (int) Double.valueOf(holder.quantityInput.getText().toString()).doubleValue();
                                    qty += AppUtils.toInt(map.get("Packing").toString());
                                    // This setText reaches the watcher with the flag still true,
                                    // so it changes the display only.
                                    holder.quantityInput.setText(String.valueOf(AppUtils.qtyFormat.format(qty)));
                                    if (AppUtils.cfEffect.equals("Y")) {

                                        holder.totalItemLayout.setVisibility(View.VISIBLE);
                                        if (map.get("pack").toString() != null && !map.get("pack").toString().isEmpty()) {


                                            // Item count for the stepped value: 18 units with pack
                                            // 10 give 180.0.
                                            Double finaltotalitem = qty * Double.valueOf(map.get("pack").toString());
                                            holder.finalItemText.setText(finaltotalitem.toString());
                                            map.put("finalitem", finaltotalitem.toString());

                                        }
                                    } else {

                                        holder.totalItemLayout.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }
                };

                // Returning true consumes the long press, so release gives only the touch
                // listener's last step and no click on top.
                new Thread(repeater).start();
                return true;
            }
        });

        // Returning false lets the button's long-click and click handling still see every event.
        holder.addQtyButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The flag check makes a plain tap do nothing here and leaves the step to the
                // click listener; only the release that ends a long press acts.
                if ((motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) && repeatingQtyChange) {
                    // Cleared before the last step so that the setText below passes the watcher's
                    // check and is priced and written to the database: if held steps raised 6 to
                    // 18 with Packing 6, release makes it 24 and only 24 is stored.
                    repeatingQtyChange = false;
                    int qty = (int) Double.valueOf(holder.quantityInput.getText().toString()).doubleValue();
                    qty += AppUtils.toInt(map.get("Packing").toString());
                    holder.quantityInput.setText(String.valueOf(AppUtils.qtyFormat.format(qty)));
                    if (AppUtils.cfEffect.equals("Y")) {

                        holder.totalItemLayout.setVisibility(View.VISIBLE);
                        if (map.get("pack").toString() != null && !map.get("pack").toString().isEmpty()) {


                            Double finaltotalitem = qty * Double.valueOf(map.get("pack").toString());
                            holder.finalItemText.setText(finaltotalitem.toString());
                            map.put("finalitem", finaltotalitem.toString());

                        }
                    } else {

                        holder.totalItemLayout.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });

        // Same repeat pattern as the add button, but each step lowers the quantity.
        holder.removeQtyButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                repeatingQtyChange = true;

                final ImageView imageView = (ImageView) view;

                // Keeps lowering the quantity every 500 ms while the button is held
                Runnable repeater = new Runnable() {
                    @Override
                    public void run() {
                        while (repeatingQtyChange) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            imageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!repeatingQtyChange)
                                        return;
                                    int qty = (int) Double.valueOf(holder.quantityInput.getText().toString()).doubleValue();
                                    // Floors at one Packing: with Packing 6, 8 becomes max(2, 6) =
                                    // 6, and at 6 it stays 6 on every further step.
                                    qty = Math.max(qty - AppUtils.toInt(map.get("Packing").toString()), AppUtils.toInt(map.get("Packing").toString()));
                                    holder.quantityInput.setText(String.valueOf(AppUtils.qtyFormat.format(qty)));
                                    if (AppUtils.cfEffect.equals("Y")) {

                                        holder.totalItemLayout.setVisibility(View.VISIBLE);
                                        if (map.get("pack").toString() != null && !map.get("pack").toString().isEmpty()) {


                                            Double finaltotalitem = qty * Double.valueOf(map.get("pack").toString());
                                            holder.finalItemText.setText(finaltotalitem.toString());
                                            map.put("finalitem", finaltotalitem.toString());

                                        }
                                    } else {

                                        holder.totalItemLayout.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }
                };

                new Thread(repeater).start();
                return true;
            }
        });

        holder.removeQtyButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The release step of a held remove button, again floored at one Packing and the
                // only one of its steps the watcher stores.
                if ((motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) && repeatingQtyChange) {
                    repeatingQtyChange = false;
                    int qty = (int) Double.valueOf(holder.quantityInput.getText().toString()).doubleValue();
                    qty = Math.max(qty - AppUtils.toInt(map.get("Packing").toString()), AppUtils.toInt(map.get("Packing").toString()));
                    holder.quantityInput.setText(String.valueOf(AppUtils.qtyFormat.format(qty)));
                    if (AppUtils.cfEffect.equals("Y")) {

                        holder.totalItemLayout.setVisibility(View.VISIBLE);
                        if (map.get("pack").toString() != null && !map.get("pack").toString().isEmpty()) {


                            Double finaltotalitem = qty * Double.valueOf(map.get("pack").toString());
                            holder.finalItemText.setText(finaltotalitem.toString());
                            map.put("finalitem", finaltotalitem.toString());

                        }
                    } else {

                        holder.totalItemLayout.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });

        // A single tap steps from Tabtotal, the last quantity the watcher accepted, rather than
        // from the field's text: Tabtotal 12 with Packing 6 gives 18, and the setText makes the
        // watcher store 18.
        holder.addQtyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int qty = (int) Double.valueOf(map.get("Tabtotal").toString()).doubleValue();
                qty += AppUtils.toInt(map.get("Packing").toString());
                holder.quantityInput.setText(String.valueOf(AppUtils.qtyFormat.format(qty)));
                if (AppUtils.cfEffect.equals("Y")) {

                    holder.totalItemLayout.setVisibility(View.VISIBLE);
                    if (map.get("pack").toString() != null && !map.get("pack").toString().isEmpty()) {


                        Double finaltotalitem = qty * Double.valueOf(map.get("pack").toString());
                        holder.finalItemText.setText(finaltotalitem.toString());
                        map.put("finalitem", finaltotalitem.toString());

                    }
                } else {

                    holder.totalItemLayout.setVisibility(View.GONE);
                }
            }
        });

        holder.removeQtyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps from Tabtotal, so a typed value under one Packing, which the watcher
                // rejected, is not the base here.
                int currentQty = (int) Double.valueOf(map.get("Tabtotal").toString()).doubleValue();
                // Removing never goes below one Packing. With Packing 6, 12 or 8 becomes 6, and
                // at 6 nothing happens; only the delete button takes the product out.
                if (currentQty > AppUtils.toInt(map.get("Packing").toString())) {
                    currentQty = Math.max(currentQty - AppUtils.toInt(map.get("Packing").toString()), AppUtils.toInt(map.get("Packing").toString()));
                    // The new text goes through the watcher, which prices and stores it.
                    holder.quantityInput.setText(String.valueOf(AppUtils.qtyFormat.format(currentQty)));
                    if (AppUtils.cfEffect.equals("Y")) {

                        holder.totalItemLayout.setVisibility(View.VISIBLE);
                        if (map.get("pack").toString() != null && !map.get("pack").toString().isEmpty()) {


                            Double finaltotalitem = currentQty * Double.valueOf(map.get("pack").toString());
                            holder.finalItemText.setText(finaltotalitem.toString());
                            map.put("finalitem", finaltotalitem.toString());

                        }
                    } else {

                        holder.totalItemLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Adds the product only when "oos" is "N"; any other value leaves the row as it is and
        // shows AppUtils.oosText.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (map.get("oos").equals("N")) {
                    // These views change before the insert is tried, so they stay changed if the
                    // insert throws.
                    holder.addButton.setVisibility(View.GONE);
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.spinnerLayout.setVisibility(View.VISIBLE);
                    try {
                        DatabaseHelper db = new DatabaseHelper(context);
                        // Inserts a ProductMaster row with FIELD01, the current FIELD07 as
                        // FIELD28, an empty VIEWSUBSITUDE and OSFLAG 'O'; single quotes in values
                        // are doubled as in the update above.
                        db.execute("insert into ProductMaster(FIELD01,FIELD28,VIEWSUBSITUDE,OSFLAG) Values ('"
                                + String.valueOf(map.get("FIELD01")).replace("'", "''") + "','"
                                + String.valueOf(map.get("FIELD07")).replace("'", "''") + "','','O')");
                        db.close();
                        // Marks the row as added; the delete handler sets "D" and the loops below
                        // read this key.
                        map.put("CACTION", "A");
                        // This setText runs the watcher, which, when the value is at least one
                        // Packing and no button is held, recomputes the totals and updates FIELD28
                        // of the row just inserted.
                        holder.quantityInput.setText(String.valueOf(AppUtils.qtyFormat.format(Double.valueOf(String.valueOf(map.get("FIELD07"))))));
                        for (int j = 0; j < items.size(); j++) {
                            HashMap<String, Object> item = items.get(j);
                            if (item.get("CACTION").equals("A")) {
                                Double.valueOf(item.get("FinalTotalAmount").toString()).doubleValue();
                                // Each pass that meets an item marked "A" (this row now is) sets
                                // this row's SaveAmount to MrpTotal minus FinalTotalAmount, for
                                // example 150 - 120 = 30.
                                double saveAmount = Double.valueOf(String.valueOf(map.get("MrpTotal")))
                                        - Double.valueOf(String.valueOf(map.get("FinalTotalAmount")));
                                map.put("SaveAmount", saveAmount);
                            }
                            // Runs on every pass, so it shows whatever SaveAmount holds after the
                            // last pass.
                            holder.discountText.setText("Save ₹" + AppUtils.amountFormat.format(Double.valueOf(String.valueOf(map.get("SaveAmount")))));
                        }
                        holder.itemTotalLayout.setVisibility(View.VISIBLE);
                        if (AppUtils.cfEffect.equals("Y")) {

                            holder.totalItemLayout.setVisibility(View.VISIBLE);
                            if (map.get("pack").toString() != null && !map.get("pack").toString().isEmpty()) {

                                Double finaltotalitem = Double.valueOf(String.valueOf(map.get("FIELD07"))) * Double.valueOf(map.get("pack").toString());
                                holder.finalItemText.setText(finaltotalitem.toString());
                                map.put("finalitem", finaltotalitem.toString());
                            }
                        } else {

                            holder.totalItemLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.getMessage();
                        Log.e("insert query", "onClick:  exception  insert" + e.getMessage());
                    }
                    // Returning here keeps the out-of-stock toast for the case where "oos" is not
                    // "N".
                    return;
                }
                Toast.makeText(context, AppUtils.oosText, Toast.LENGTH_LONG).show();
            }
        });


        // Removes the product from ProductMaster and resets the map to a single, not-added unit;
        // the quantity field's text is left unchanged, so the watcher does not run.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.addButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.spinnerLayout.setVisibility(View.GONE);
                DatabaseHelper db = new DatabaseHelper(context);
                db.execute("delete from ProductMaster  where FIELD01='" + String.valueOf(map.get("FIELD01")).replace("'", "''") + "'");
                db.close();
                // Stored as a Character, while the watcher stores a String in this key.
                map.put("position", '0');
                map.put("CACTION", "D");
                // FIELD07 goes back to one Packing, which a later add inserts as its starting
                // quantity.
                map.put("FIELD07", map.get("Packing"));
                // Totals go back to single-unit amounts: FinalTotalAmount from FIELD22 and
                // MrpTotal from FIELD64.
                map.put("FinalTotalAmount", String.valueOf(AppUtils.amountFormat.format(Double.valueOf(String.valueOf(map.get("FIELD22"))))));
                map.put("MrpTotal", String.valueOf(AppUtils.amountFormat.format(Double.valueOf(String.valueOf(map.get("FIELD64"))))));


                for (int j = 0; j < items.size(); j++) {
                    HashMap<String, Object> item = items.get(j);
                    if (item.get("CACTION").equals("A")) {
                        Double.valueOf(item.get("FinalTotalAmount").toString()).doubleValue();
                    }
                }
                // A formatted rate of "0.00" gives no saving; otherwise it is FIELD64 minus
                // FinalRate, for example 60 - 40 = 20.0.
                if (!formattedRate.equals("0.00")) {
                    map.put("SaveAmount", Double.valueOf(Double.valueOf(String.valueOf(map.get("FIELD64"))).doubleValue() - Double.valueOf(String.valueOf(map.get("FinalRate"))).doubleValue()));
                } else {
                    map.put("SaveAmount", Double.valueOf(0.0d));
                }

                // Shows the single-unit FIELD22 price, matching the reset FinalTotalAmount.
                holder.finalPriceText.setText("₹" + AppUtils.amountFormat.format(Double.valueOf(String.valueOf(map.get("FIELD22")))));
                holder.discountText.setText("Save ₹" + AppUtils.amountFormat.format(Double.valueOf(String.valueOf(map.get("SaveAmount")))));

                // INVISIBLE keeps the space of the total row, unlike the GONE used elsewhere.
                holder.itemTotalLayout.setVisibility(View.INVISIBLE);

            }
        });

        // setPaintFlags replaces all paint flags, so strike-through is the only flag left on this
        // text.
        holder.mrpText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // The MRP label always shows the single-unit FIELD64 value, whatever the quantity.
        holder.mrpText.setText("₹" + AppUtils.amountFormat.format(Double.valueOf(String.valueOf(map.get("FIELD64")))));

        // Starts the description screen with request code 102 so the activity gets a result; taps
        // that land on the card are taken by the card's own listener above, which starts it
        // without one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ProductDescriptionActivity.class);
                intent.putExtra("ListObject", map);
                ((AppCompatActivity) context).startActivityForResult(intent, 102);
            }
        });


        // The expand toggle is shown only for a non-empty "prddesc"; otherwise the whole detail
        // area is hidden.
        if (!map.get("prddesc").toString().isEmpty()) {
            holder.orderDetailLayout.setVisibility(View.VISIBLE);

            holder.orderDetailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is read from the adapter-wide flag, so a row's first tap may
                    // collapse instead of expand if another row last set it.
                    if (!descriptionExpanded) {
                        holder.expandArrow.setVisibility(View.GONE);
                        holder.collapseArrow.setVisibility(View.VISIBLE);
                        holder.descCard.setVisibility(View.VISIBLE);
                        descriptionExpanded = true;
                    } else {
                        holder.expandArrow.setVisibility(View.VISIBLE);
                        holder.collapseArrow.setVisibility(View.GONE);
                        holder.descCard.setVisibility(View.GONE);
                        descriptionExpanded = false;
                    }

                    // The description text is set only when expanding.
                    if (descriptionExpanded)
                        holder.descriptionText.setText(map.get("prddesc").toString());
                }
            });

        } else {
            holder.orderDetailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the row's views once so each bind can use them without another findViewById.
     */
    public final class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage,
                deleteButton,
                removeQtyButton,
                addQtyButton,
                expandArrow,
                collapseArrow;

        TextView companyName,
                productName,
                finalPriceText,
                mrpText,
                discountText,
                addButton,
                packingText,
                descriptionText,
                rateText,
                finalItemText;
        CardView mainCard,
                descCard;
        EditText quantityInput;
        LinearLayout spinnerLayout,
                orderDetailLayout,
                itemTotalLayout,
                totalItemLayout;

        /**
         * Looks each view up once per holder; the casts assume the types used in the row layout.
         */
        public CategoryViewHolder(View view) {
            super(view);
            mainCard = (CardView) view.findViewById(R.id.mainLinear);
            productImage = (ImageView) view.findViewById(R.id.ivProductIMG);
            companyName = (TextView) view.findViewById(R.id.tvTabCmpanyName);
            productName = (TextView) view.findViewById(R.id.tvTabName);
            finalPriceText = (TextView) view.findViewById(R.id.tvFinalMRP);
            mrpText = (TextView) view.findViewById(R.id.tvMRP);
            discountText = (TextView) view.findViewById(R.id.tvDiscountTab);
            addButton = (TextView) view.findViewById(R.id.tvAdd);
            deleteButton = (ImageView) view.findViewById(R.id.btndelete);
            spinnerLayout = (LinearLayout) view.findViewById(R.id.llSpinner);
            quantityInput = (EditText) view.findViewById(R.id.tvQty);


            removeQtyButton = (ImageView) view.findViewById(R.id.ivRemoveQty);
            addQtyButton = (ImageView) view.findViewById(R.id.ivAddQty);
            packingText = (TextView) view.findViewById(R.id.tvPacking);
            descCard = (CardView) view.findViewById(R.id.laydesc);
            descriptionText = (TextView) view.findViewById(R.id.tvdescrption);
            orderDetailLayout = (LinearLayout) view.findViewById(R.id.llOrderDetail);
            expandArrow = (ImageView) view.findViewById(R.id.ivDownArraow);
            collapseArrow = (ImageView) view.findViewById(R.id.ivUpArraow);
            rateText = (TextView) view.findViewById(R.id.tvRate);
            itemTotalLayout = (LinearLayout) view.findViewById(R.id.layitmtotal);
            totalItemLayout = (LinearLayout) view.findViewById(R.id.lltotitem);
            finalItemText = (TextView) view.findViewById(R.id.tvFinalitem);


            // Starts with the text selected and the cursor hidden; tapping or focusing selects the
            // whole quantity again through the listeners set in each bind.
            quantityInput.selectAll();
            quantityInput.setCursorVisible(false);
        }
    }
}
