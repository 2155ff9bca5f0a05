/*
 * Shows the product lines of one voucher or order, each map holding ProName, FIELD07, FIELD06 and
 * FIELD08 as filled by the product tasks. The list is held by reference and is the one created for
 * that click, so each expanded panel keeps its own lines. FIELD07 goes to the unit price, FIELD06
 * to the quantity and FIELD08 to the net price, and the bonus column always shows "-".
 */
package com.beltavik.plusb2b.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class ProductDetailAdapter extends RecyclerView.Adapter
{
    Context context;
    LayoutInflater inflater;
    ArrayList<HashMap<String, String>> items;

    public ProductDetailAdapter(Context context, ArrayList<HashMap<String, String>> items)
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
        View view = inflater.inflate(R.layout.adapter_order_product_detail, parent, false);
        return new ProductDetailViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ProductDetailViewHolder productHolder = (ProductDetailViewHolder) holder;
        HashMap<String, String> item = items.get(position);
        productHolder.productName.setText(item.get("ProName"));
        // Each numeric field must be a number string, since Double.valueOf throws on null or text.
        // For example, "45" becomes 45.0 before formatting.
        productHolder.unitPrice.setText("" + AppUtils.amountFormat.format(Double.valueOf(item.get("FIELD07"))));
        productHolder.totalQty.setText("" + AppUtils.quantityFormat.format(Double.valueOf(item.get("FIELD06"))));
        productHolder.bonus.setText("-");
        productHolder.netPrice.setText("" + AppUtils.priceFormat.format(Double.valueOf(item.get("FIELD08"))));
    }

    /**
     * Holds the five text views of one product line.
     */
    public final class ProductDetailViewHolder extends RecyclerView.ViewHolder
    {
        TextView productName;
        TextView unitPrice;
        TextView totalQty;
        TextView bonus;
        TextView netPrice;

        public ProductDetailViewHolder(View itemView)
        {
            super(itemView);
            productName = itemView.findViewById(R.id.tvProductName);
            unitPrice = itemView.findViewById(R.id.tvUnitPrice);
            totalQty = itemView.findViewById(R.id.tvTotalQty);
            bonus = itemView.findViewById(R.id.tvBonus);
            netPrice = itemView.findViewById(R.id.tvNetPrice);
        }
    }
}
