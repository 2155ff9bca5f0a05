/*
 * Shows category rows from a list of maps, each with its name from FIELD02 and an image from
 * ppif02 loaded through Glide, with the default icon as a thumbnail. Tapping a row's card opens
 * SubGCP_Activity and passes the three position strings, a product flag and the row's FIELD01 and
 * FIELD02. When product is "P", the current activity's intent is first stored in
 * SubGCP_Activity.returnIntent and the screen is started for a result with request code 1.
 * Otherwise it is started plainly. The context must be an AppCompatActivity for the "P" path.
 */
package com.beltavik.plusb2b.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.activities.SubGCP_Activity;
import com.beltavik.plusb2b.utils.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;

public final class CategoryAdapter extends RecyclerView.Adapter {
    ArrayList<HashMap<String, Object>> items;
    /**
     * The position strings and product are passed unchanged to SubGCP_Activity; product is
     * compared with "P" on each tap, so it must not be null.
     */
    String position2 = "";
    String position1 = "";
    String position3 = "";
    String product = "";
    LayoutInflater inflater;
    Context context;

    /**
     * Leaves product at its empty default, so taps from this adapter always take the plain
     * startActivity branch.
     */
    public CategoryAdapter(Context context, ArrayList<HashMap<String, Object>> items, String position1, String position2, String position3) {
        this.context = context;
        this.items = items;
        this.position1 = position1;
        this.position2 = position2;
        this.position3 = position3;
        inflater = LayoutInflater.from(context);
    }

    public CategoryAdapter(Context context, ArrayList<HashMap<String, Object>> items, String position1, String position2, String position3, String product) {
        this.context = context;
        this.items = items;
        this.position1 = position1;
        this.position2 = position2;
        this.position3 = position3;
        this.product = product;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // The row count follows the list given to the constructor, so callers that change that
        // list must notify the adapter.
        return items.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.gcp_list, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        final HashMap<String, Object> item = items.get(position);
        // A missing name shows a single space, which also overwrites any text left in a recycled
        // holder.
        if (item.get("FIELD02") == null) {
            categoryViewHolder.categoryName.setText(" ");
        } else {
            categoryViewHolder.categoryName.setText(item.get("FIELD02").toString());
        }

        // Built separately so the default icon is center-cropped, unlike the 600 by 600 full
        // request; both requests cache every variant on disk.
        RequestBuilder<Drawable> thumbnailRequest = Glide
                .with(this.context)
                .load(AppUtils.defIcon)
                .apply(new RequestOptions().centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL));
        // An empty ppif02 falls back to AppUtils.defIcon. ppif02 must not be null, since
        // toString is called on it. The image is overridden to 600 by 600.
        RequestBuilder<Drawable> fullRequest = Glide
                .with(this.context)
                .load(!item.get("ppif02").toString().isEmpty() ? String.valueOf(item.get("ppif02")) : AppUtils.defIcon)
                .apply(new RequestOptions().override(600, 600).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL));
        // The default-image request is shown as the thumbnail while fullRequest loads.
        fullRequest.thumbnail(thumbnailRequest).into(categoryViewHolder.categoryImage);


        categoryViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (product.equals("P")) {
                    // Saves the launching screen's intent in a static field before leaving, so
                    // SubGCP_Activity can reach it; the cast throws if the context is not an
                    // AppCompatActivity.
                    SubGCP_Activity.returnIntent = ((AppCompatActivity) context).getIntent();
                    Intent intent = new Intent(context, SubGCP_Activity.class);
                    intent.putExtra("position1", position1);
                    intent.putExtra("position2", position2);
                    intent.putExtra("position3", position3);
                    intent.putExtra("product", "P");
                    // FIELD01 must be present, since toString is called on it; a null FIELD02 is
                    // sent as a space, which matches the shown name.
                    intent.putExtra("FIELD01", item.get("FIELD01").toString());
                    intent.putExtra("FIELD02", item.get("FIELD02") == null ? " " : item.get("FIELD02").toString());
                    ((AppCompatActivity) context).startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(context, SubGCP_Activity.class);
                    intent.putExtra("position1", position1);
                    intent.putExtra("position2", position2);
                    intent.putExtra("position3", position3);
                    intent.putExtra("product", "");

                    intent.putExtra("FIELD01", item.get("FIELD01").toString());
                    intent.putExtra("FIELD02", item.get("FIELD02") == null ? " " : item.get("FIELD02").toString());
                    // Started without a request code, so in this branch no result comes back to
                    // this screen.
                    context.startActivity(intent);
                }
            }
        });
    }

    public final class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView categoryImage;
        TextView categoryName;
        CardView cardView;

        /**
         * Views are looked up once per holder and then reused for every row bound to it.
         */
        public CategoryViewHolder(View view) {
            super(view);

            categoryImage = view.findViewById(R.id.ivCategoryIMG);
            categoryName = view.findViewById(R.id.tvCategoryName);
            cardView = view.findViewById(R.id.mainLinear);
            // A TextView's marquee only scrolls while the view is selected, so long names can
            // scroll if the layout sets marquee ellipsizing.
            categoryName.setSelected(true);

        }

    }
}
