/*
 * Pages through a list of image URLs, inflating one slidingimages_layout page per entry and
 * loading it with Glide, with the default icon as a thumbnail and an empty URL falling back to
 * that icon. instantiateItem adds each page to the container and returns the inflated view itself
 * as the page key. isViewFromObject then matches by identity and destroyItem removes that same
 * view. When imageType is "OfferImage" pages ignore taps; any other type reports the page's URL to
 * clickListener when the image is tapped.
 */
package com.beltavik.plusb2b.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.callbacks.StringCallback;
import com.beltavik.plusb2b.utils.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class SlidingImagesAdapter extends PagerAdapter {
    public ArrayList<String> images;
    ProgressBar progressBar;
    String imageType = "";
    StringCallback clickListener;
    private Context context;
    private LayoutInflater inflater;

    public SlidingImagesAdapter(Context context, ArrayList<String> images, String imageType, StringCallback clickListener) {
        this.context = context;
        this.images = images;
        this.imageType = imageType;
        progressBar = new ProgressBar(context);
        inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
    }

    @Override
    public final int getCount() {
        return images.size();
    }


    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final Object instantiateItem(ViewGroup view, int position) {
        View imageLayout = inflater.inflate(R.layout.slidingimages_layout, view, false);

        assert imageLayout != null;
        final ImageView imageView = imageLayout.findViewById(R.id.ivslideIMG);

        final String defaultImage_url = AppUtils.defIcon;

        String image_url = images.get(position);

        // imageType must be non-null, since equals is called on it; "OfferImage" is the only value
        // that leaves the page without a click listener.
        if (imageType.equals("OfferImage")) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(defaultImage_url).apply(new RequestOptions().centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL));
            // Integer.MIN_VALUE asks Glide for the original image size, and an empty URL loads the
            // default icon in place of the page image.
            RequestBuilder<Drawable> filterRequest = Glide.with(context).load(!image_url.toString().isEmpty() ? image_url : defaultImage_url).apply(new RequestOptions().override(Integer.MIN_VALUE, Integer.MIN_VALUE).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL));
            filterRequest.thumbnail(requestBuilder);
            filterRequest.into(imageView);

        } else {
            RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(defaultImage_url).apply(new RequestOptions().centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL));
            RequestBuilder<Drawable> filterRequest = Glide.with(context).load(!image_url.toString().isEmpty() ? image_url : defaultImage_url).apply(new RequestOptions().override(Integer.MIN_VALUE, Integer.MIN_VALUE).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL));
            filterRequest.thumbnail(requestBuilder);
            filterRequest.into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The raw entry from images is reported, so an empty entry is passed on as an
                    // empty string even though the default icon was shown.
                    clickListener.onString(image_url);
                }
            });
        }


        // The page has to be attached here because the pager adapter contract leaves adding views
        // to instantiateItem; returning the same view makes it the key that isViewFromObject
        // compares.
        view.addView(imageLayout, 0);

        return imageLayout;

    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because instantiateItem returns the inflated page view as its key.
        container.removeView((View) object);
    }


}
