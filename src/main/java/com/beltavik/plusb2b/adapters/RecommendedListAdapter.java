/*
 * Binds home recommended-product maps to cards and lets a tap add the product to the local
 * ProductMaster table through DatabaseHelper. Each bind asks SearchFragment.getCartQuantity
 * whether the product already has a local line and shows either the add button or the added label.
 * The click handler writes the line and flips the same two views, so the card stays in step
 * without reloading the list.
 */
package com.beltavik.plusb2b.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.beltavik.plusb2b.R;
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
 * Home recommended products: image, name and price per card. Add writes the local ProductMaster
 * line as CategoryAddAdapter does; the search cart picks it up on its next load.
 */
public final class RecommendedListAdapter extends RecyclerView.Adapter {
    Context context;
    LayoutInflater inflater;
    /**
     * Rows are read by key: FIELD01 product code, FIELD02 name, FIELD64 price, FIELD07 quantity to
     * add, prdimg image URL and oos stock flag.
     */
    ArrayList<HashMap<String, String>> items;

    public RecommendedListAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_recommended_list, parent, false);
        return new RecommendedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RecommendedViewHolder viewHolder = (RecommendedViewHolder) holder;
        final HashMap<String, String> item = items.get(position);
        viewHolder.nameText.setText(item.get("FIELD02"));
        // FIELD64 must hold a number, since Double.valueOf throws on null or text. The "0.00" US
        // format turns "12.5" into "₹12.50".
        viewHolder.priceText.setText("\u20b9" + AppUtils.amountFormat.format(Double.valueOf(item.get("FIELD64"))));

        // The default icon, center-cropped, serves as the thumbnail shown while the full image
        // loads.
        RequestBuilder<Drawable> thumbnailRequest = Glide.with(context).load(AppUtils.defIcon)
                .apply(new RequestOptions().centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL));
        // A null or empty prdimg loads the default icon instead; the main image is resized to 600
        // by 600 and both requests are disk-cached.
        Glide.with(context).load(item.get("prdimg") != null && !item.get("prdimg").isEmpty() ? item.get("prdimg") : AppUtils.defIcon)
                .apply(new RequestOptions().override(600, 600).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL))
                .thumbnail(thumbnailRequest).into(viewHolder.productImage);

        // A product with an open local line is shown as already added.
        boolean added = !SearchFragment.getCartQuantity(item.get("FIELD01")).isEmpty();
        // Both views are set on every bind because holders are recycled and would otherwise keep
        // another product's state.
        viewHolder.addButton.setVisibility(added ? View.GONE : View.VISIBLE);
        viewHolder.alreadyAddedText.setVisibility(added ? View.VISIBLE : View.GONE);

        viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an "N" value lets the product be added; the quantity saved is FIELD07.
                if ("N".equals(item.get("oos"))) {
                    // A helper is opened per tap and closed right after the insert.
                    DatabaseHelper db = new DatabaseHelper(context);
                    // The row stores the code, and FIELD07 as FIELD28, with an empty VIEWSUBSITUDE
                    // and OSFLAG 'O'; on the next bind getCartQuantity is asked again for this
                    // code.
                    db.execute("insert into ProductMaster(FIELD01,FIELD28,VIEWSUBSITUDE,OSFLAG) Values (?,?,'','O')",
                            item.get("FIELD01"), item.get("FIELD07"));
                    db.close();
                    viewHolder.addButton.setVisibility(View.GONE);
                    viewHolder.alreadyAddedText.setVisibility(View.VISIBLE);
                } else {
                    // Any oos value other than "N", including a missing one, only shows the
                    // store's out-of-stock text.
                    Toast.makeText(context, AppUtils.oosText, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public final class RecommendedViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        TextView nameText;
        TextView priceText;
        TextView addButton;
        TextView alreadyAddedText;

        public RecommendedViewHolder(View view) {
            super(view);
            productImage = view.findViewById(R.id.ivProductIMG);
            nameText = view.findViewById(R.id.tvProductName);
            priceText = view.findViewById(R.id.tvPrice);
            addButton = view.findViewById(R.id.tvAdd);
            alreadyAddedText = view.findViewById(R.id.tvAlreadyAdded);
        }
    }
}
