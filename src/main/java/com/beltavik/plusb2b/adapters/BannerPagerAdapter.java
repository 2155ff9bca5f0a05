/*
 * Passes the URL list to SlidingImagesAdapter with mode "OfferImage" and a null last argument;
 * that class builds and fills the pages.
 */
package com.beltavik.plusb2b.adapters;

import android.content.Context;

import java.util.ArrayList;

/**
 * Home offer banner: one display-only page per image URL, the "OfferImage" mode of
 * SlidingImagesAdapter (public images come from there).
 */
public final class BannerPagerAdapter extends SlidingImagesAdapter {

    public BannerPagerAdapter(Context context, ArrayList<String> images) {
        super(context, images, "OfferImage", null);
    }
}
