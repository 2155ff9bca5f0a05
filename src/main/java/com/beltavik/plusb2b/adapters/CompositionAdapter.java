/*
 * Lists products whose fields are all strings, showing the name, category, unit price, packing and
 * stock, and keeps each row's add and remove controls in step with AppUtils.cartItems. Binding
 * scans the cart by FIELD01 to choose which buttons to show. The add listener records CACTION "A"
 * on the row map, inserts a ProductMaster row and runs CartLoadTask, waiting for it to finish. The
 * remove listener drops matching cart entries, marks the row "D" and calls
 * AppUtils.removeCartItem. The row maps are changed in place, so the caller's list sees these
 * marks.
 */
package com.beltavik.plusb2b.adapters;

import android.content.Context;
import android.os.AsyncTask;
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
import com.beltavik.plusb2b.cart.SearchFragment.CartLoadTask;
import com.beltavik.plusb2b.utils.AppUtils;
import com.beltavik.plusb2b.utils.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Binds product rows from string maps. The add and remove buttons read and change the shared
 * AppUtils.cartItems list and the local ProductMaster rows, and cartBar is shown or hidden to match
 * the cart.
 */
public final class CompositionAdapter extends RecyclerView.Adapter {
    /**
     * Each row must hold FIELD01, FIELD02, CATNAME, FinalRatetotal, Packing and AvailQty, since
     * binding calls toString, equals or Double.valueOf on them; FIELD11 and FIELD12 are read on
     * add.
     */
    ArrayList<HashMap<String, String>> items;
    LayoutInflater inflater;
    Context context;
    String titleOne ="";
    String titleTwo ="";
    /**
     * Shared by all rows: binding or adding in any row can show it, and a remove hides it only
     * when the cart list is empty.
     */
    LinearLayout cartBar;

    public CompositionAdapter(Context context, ArrayList<HashMap<String, String>> items, String titleOne, String titleTwo,LinearLayout cartBar) {
        this.context = context;
        this.items = items;
        this.titleOne =titleOne;
        this.titleTwo =titleTwo;
        this.cartBar =cartBar;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.compisition_list_item, parent, false);
        return new CompositionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final CompositionViewHolder holder = (CompositionViewHolder) viewHolder;
        final HashMap<String, String> item = items.get(position);

        holder.nameText.setText((item.get("FIELD02")).toString());
        holder.companyText.setText((item.get("CATNAME")).toString());
        // FinalRatetotal is parsed as a double and formatted by AppUtils.priceFormat; a
        // non-numeric value throws and stops the bind.
        holder.priceText.setText("Unit Price : " + AppUtils.priceFormat.format(Double.valueOf((item.get("FinalRatetotal")).toString())));
        holder.packingText.setText("Packing: " + item.get("Packing"));

        // Captured as final, so the add listener tests the stock as it was read at bind time. For
        // example, AvailQty "0" or "-2" gives the red Stock Not Avaialble text, while "5" gives a
        // green "Avail Qty: 5.0", because a double prints with a decimal.
        final double availQty = Double.valueOf(item.get("AvailQty"));
        if (availQty <= 0) {
            holder.totalText.setText("Stock Not Avaialble");
            holder.totalText.setTextColor(context.getResources().getColor(R.color.red_color));
        } else {
            holder.totalText.setText("Avail Qty: " + String.valueOf(availQty));
            holder.totalText.setTextColor(context.getResources().getColor(R.color.green));
        }

        // A recycled holder may still show another product's state, so the buttons start as not
        // in the cart. Every cart entry whose FIELD01 matches then sets the buttons, so the last
        // match in list order decides; an added one also shows cartBar.
        holder.addButton.setVisibility(View.VISIBLE);
        holder.deleteButton.setVisibility(View.GONE);
        holder.alreadyAddedText.setVisibility(View.GONE);
        try {
            // With no cart list the bar is hidden; with a list that has no match for this row, the
            // bar is left as earlier rows set it.
            if (AppUtils.cartItems!= null) {

                for (int j = 0; j < AppUtils.cartItems.size(); j++) {
                    HashMap<String, Object> cartItem = AppUtils.cartItems.get(j);
                    if (item.get("FIELD01").equals(cartItem.get("FIELD01"))) {
                        // An entry with CACTION "A" shows the row as added; any other action value
                        // puts the buttons back to the add state.
                        if (cartItem.get("CACTION").equals("A")) {
                            holder.addButton.setVisibility(View.GONE);
                            holder.deleteButton.setVisibility(View.VISIBLE);
                            holder.alreadyAddedText.setVisibility(View.VISIBLE);
                            cartBar.setVisibility(View.VISIBLE);
                        } else {
                            holder.addButton.setVisibility(View.VISIBLE);
                            holder.deleteButton.setVisibility(View.GONE);
                            holder.alreadyAddedText.setVisibility(View.GONE);
                        }
                    }
                }
            }else {
                cartBar.setVisibility(View.GONE);

            }
        }catch (Exception e) {
            // An exception during the scan, such as one from a null CACTION, is swallowed, and the
            // buttons keep the state set up to that point.
            e.getMessage();
        }
        //Cart Code
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Out-of-stock rows only show a toast; nothing is written to the cart or the
                // database.
                if (availQty <= 0) {
                    Toast.makeText(context, "Stock not Available", Toast.LENGTH_SHORT).show();
                } else {

                    holder.addButton.setVisibility(View.GONE);
                    holder.alreadyAddedText.setVisibility(View.VISIBLE);
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.alreadyAddedText.setVisibility(View.VISIBLE);
                    cartBar.setVisibility(View.VISIBLE);
                    // Marks the row's own map, which lives in the caller's list, as added.
                    item.put("CACTION", "A");
                    // The local cart row is written as CartProductAdapter2's Add writes it, so the
                    // Search tab's reload from ProductMaster keeps the substitute.
                    DatabaseHelper db = new DatabaseHelper(context);
                    db.execute("insert into ProductMaster(FIELD01,FIELD28,VIEWSUBSITUDE,OSFLAG) Values (?,'1','','O')", item.get("FIELD01"));
                    db.close();

                    // FIELD01 is wrapped in single quotes here, unlike the bound database
                    // parameter above; the six strings are passed to CartLoadTask in this order.
                    String[] cartArgs = {"'" + item.get("FIELD01") + "'", "", "", "A", item.get("FIELD11"), item.get("FIELD12")};
                    try {
                        // get() makes the click wait on the calling thread until the task ends;
                        // any failure is only logged, and the row keeps its added look.
                        new CartLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,cartArgs).get();
                    } catch (Exception e) {
                        Log.e("add cart exception", "AddToCart: " + e.getMessage());
                        e.printStackTrace();
                    }
                }

            }
        });


        //Remove button
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row goes back to the add state first, even when no cart entry matches it.
                holder.addButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.alreadyAddedText.setVisibility(View.GONE);

                for (int i = 0; i < AppUtils.cartItems.size(); i++) {
                    HashMap<String, Object> cartItem = AppUtils.cartItems.get(i);

                    if (item.get("FIELD01").equals(cartItem.get("FIELD01"))) {


                        item.put("CACTION", "D");
                        AppUtils.cartItems.remove(i);
                        AppUtils.removeCartItem(item.get("FIELD01"));
                        // The bar stays visible while any other product remains in the shared
                        // cart.
                        if (!(AppUtils.cartItems.size()>0) || AppUtils.cartItems == null || AppUtils.cartItems.size() == 0) {
                            cartBar.setVisibility(View.GONE);
                        } else {
                            cartBar.setVisibility(View.VISIBLE);
                        }
                    }
                }


            }
        });

    }

    /**
     * Holds the row's views, found once per inflated layout; the add control is a TextView, while
     * the remove control is an ImageView.
     */
    public final class CompositionViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, companyText, totalText, priceText,
                addButton, savedRupeeText, alreadyAddedText, packingText;
        ImageView deleteButton;

        public CompositionViewHolder(View view) {
            super(view);

            nameText = view.findViewById(R.id.tvTabName);
            companyText = view.findViewById(R.id.tvCompanyNAme);
            totalText = view.findViewById(R.id.tvTotalTab);
            priceText = view.findViewById(R.id.tvTabPriceAfterDisc);
            savedRupeeText = view.findViewById(R.id.tvTabSavedRupee);

            addButton = view.findViewById(R.id.tvAdd);
            alreadyAddedText = view.findViewById(R.id.tvAlreadyAdded);
            deleteButton = view.findViewById(R.id.btndelete);
            packingText = view.findViewById(R.id.tvPacking);

        }

    }
}
