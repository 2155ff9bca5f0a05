/*
 * Lists offer slabs from maps of strings: a from and to quantity, then bonus, discount and price.
 * Each of the last three is shown in its own layout only when it is present and not "0". Values
 * are parsed with Double.valueOf and formatted through AppUtils formats, so a non-numeric value
 * makes the bind throw.
 */
package com.beltavik.plusb2b.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class OfferAdapter extends RecyclerView.Adapter
{
    Context context;
    LayoutInflater inflater;
    ArrayList<HashMap<String, String>> items;

    public OfferAdapter(Context context, ArrayList<HashMap<String, String>> items)
    {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getItemCount()
    {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.adapter_offer_list, parent, false);
        return new OfferViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        OfferViewHolder offerHolder = (OfferViewHolder) holder;
        HashMap<String, String> item = items.get(position);

        // A missing quantity shows "-". Quantities use quantityFormat, while bonus, discount and
        // price use amountFormat.
        if (item.get("FromQty") == null)
        {
            offerHolder.fromQty.setText("-");
        } else
        {
            offerHolder.fromQty.setText(AppUtils.quantityFormat.format(Double.valueOf(item.get("FromQty"))));
        }
        if (item.get("ToQty") == null)
        {
            offerHolder.toQty.setText("-");
        } else
        {
            offerHolder.toQty.setText(AppUtils.quantityFormat.format(Double.valueOf(item.get("ToQty"))));
        }

        // The zero test is a string compare, so only exactly "0" hides the bonus; "0.0" or "0.00"
        // counts as a value and is shown.
        if (item.get("Bonus") == null || item.get("Bonus").equals("0"))
        {
            offerHolder.bonus.setText("-");
            // Each branch sets both text and visibility because holders are reused; a layout left
            // visible from an earlier bind would otherwise keep showing.
            offerHolder.bonusLayout.setVisibility(View.GONE);
        } else
        {
            offerHolder.bonus.setText(AppUtils.amountFormat.format(Double.valueOf(item.get("Bonus"))));
            offerHolder.bonusLayout.setVisibility(View.VISIBLE);
        }


        if (item.get("Discount") == null || item.get("Discount").equals("0"))
        {
            offerHolder.discount.setText("-");
            offerHolder.percentLayout.setVisibility(View.GONE);
        } else
        {
            // A discount of "12.5" shows as its amountFormat text followed by a percent sign.
            offerHolder.discount.setText(AppUtils.amountFormat.format(Double.valueOf(item.get("Discount"))) + "%");
            offerHolder.percentLayout.setVisibility(View.VISIBLE);
        }


        // AMT follows the same null-or-"0" rule and drives the price layout.
        if (item.get("AMT") == null || item.get("AMT").equals("0"))
        {
            offerHolder.price.setText("-");
            offerHolder.priceLayout.setVisibility(View.GONE);
        } else
        {
            offerHolder.price.setText(AppUtils.amountFormat.format(Double.valueOf(item.get("AMT"))));
            offerHolder.priceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the five value texts and the three layouts whose visibility hides absent offer parts.
     */
    public final class OfferViewHolder extends RecyclerView.ViewHolder
    {
        TextView fromQty;
        TextView toQty;
        TextView bonus;
        TextView discount;
        TextView price;
        LinearLayout bonusLayout;
        LinearLayout percentLayout;
        LinearLayout priceLayout;

        public OfferViewHolder(View itemView)
        {
            super(itemView);

            fromQty = itemView.findViewById(R.id.tvFromQTY);
            toQty = itemView.findViewById(R.id.tvToQTY);
            bonus = itemView.findViewById(R.id.tvBonus);
            discount = itemView.findViewById(R.id.tvDiscount);
            price = itemView.findViewById(R.id.tvPrice);
            bonusLayout = itemView.findViewById(R.id.llbonus);
            percentLayout = itemView.findViewById(R.id.llperc);
            priceLayout = itemView.findViewById(R.id.llprice);
        }
    }
}
