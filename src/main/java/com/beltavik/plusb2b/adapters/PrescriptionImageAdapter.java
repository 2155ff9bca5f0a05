/*
 * Shows a list of prescription images, one row per Holder in images, each with a close control.
 * Rows with a non-empty value load that value through Glide, with the default icon as a thumbnail,
 * while null or empty values show a placeholder drawable. Nothing in the adapter changes images
 * itself: a close tap only passes the row's position to removeListener, which decides what to do
 * with it.
 */
package com.beltavik.plusb2b.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.callbacks.IntCallback;
import com.beltavik.plusb2b.model.Holder;
import com.beltavik.plusb2b.utils.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public final class PrescriptionImageAdapter extends RecyclerView.Adapter {
    Context context;
    private ArrayList<Holder> images;
    IntCallback removeListener;

    public PrescriptionImageAdapter(ArrayList<Holder> images, Context context, IntCallback removeListener) {
        super();
        this.context = context;
        this.images = images;
        this.removeListener = removeListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PrescriptionImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_prescrption_img_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PrescriptionImageViewHolder imageViewHolder = (PrescriptionImageViewHolder) holder;
        Holder image = images.get(position);
        Log.e("item", "onBindViewHolder: url_image" + image.value);
        // A null or empty value skips Glide entirely and sets the bundled placeholder resource
        // instead.
        if (image.value != null && !image.value.isEmpty()) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(AppUtils.defIcon).apply(new RequestOptions().centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL));

            // Integer.MIN_VALUE is Glide's original-size value, so the image is loaded at the
            // source's own dimensions rather than resized to the view.
            RequestBuilder<Drawable> filterRequest = Glide.with(context).load(!image.value.isEmpty() ? image.value : AppUtils.defIcon).apply(new RequestOptions().override(Integer.MIN_VALUE, Integer.MIN_VALUE).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL));

            // The default icon request serves as the thumbnail shown until the full image is
            // ready.
            filterRequest.thumbnail(requestBuilder);

            filterRequest.into(imageViewHolder.image);
        } else {
            imageViewHolder.image.setImageResource(R.drawable.icn_rx_placeholder);
        }
        imageViewHolder.closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // The index passed on is the position captured when this row was bound, taken as
                // an index into images.
                removeListener.onResult(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (images.size() < 0 && images == null) {
            return 0;
        }
        return images.size();
    }

    /**
     * Declared as an inner class, so each holder keeps a reference to its enclosing adapter.
     */
    public final class PrescriptionImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView closeButton;

        public PrescriptionImageViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.ivItemUploadImage);
            closeButton = view.findViewById(R.id.btnclose);
        }
    }
}
