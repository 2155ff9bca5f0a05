/*
 * Shows a swipeable, zoomable full-screen gallery of the URLs in AppUtils.imageList, with a row of
 * indicator dots and a horizontal thumbnail strip kept in step with the pager. Both adapters are
 * built over that same shared list, so a page index and a thumbnail index always name the same
 * image. currentPosition is the shared state: the pager listener writes it while scrolling and on
 * selection, a thumbnail tap writes it and moves the pager, and ThumbnailAdapter reads it on every
 * bind to choose the highlighted border. Dots are created once in onCreate, one per page, and are
 * only recoloured afterwards.
 */
package com.beltavik.plusb2b.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.callbacks.StringCallback;
import com.beltavik.plusb2b.utils.AppUtils;
import com.beltavik.plusb2b.utils.TouchImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class FullImageActivity extends AppCompatActivity implements StringCallback {

    ViewPager viewPager;
    LinearLayout sliderDots;
    ImageView backButton;
    /**
     * currentPosition is read by ThumbnailAdapter during binding, so every write is followed by a
     * notifyDataSetChanged; pageCount is the length of dotViews.
     */
    int currentPosition, pageCount;
    /**
     * Stays empty until onCreate sizes it to the page count, which onPageSelected relies on when
     * it indexes by page position.
     */
    ImageView[] dotViews = new ImageView[0];
    ImagePagerAdapter imagePagerAdapter;
    private ImageView[] placeholderDots = new ImageView[0];
    RecyclerView recyclerThumbs;
    ThumbnailAdapter thumbnailAdapter;
    String imageUrl = "";
    ArrayList<String> imageUrls = new ArrayList<>();

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_image_view);

        // Without extras the field defaults above remain; the adapters below are fed from
        // AppUtils.imageList either way.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            imageUrls = bundle.getStringArrayList("imageList");
            imageUrl = bundle.getString("imgurl");
        }

        viewPager = findViewById(R.id.viewPager);
        sliderDots = findViewById(R.id.SliderDots);
        recyclerThumbs = findViewById(R.id.rvImage);
        backButton = findViewById(R.id.ivBAck);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerThumbs.setLayoutManager(linearLayoutManager);
        thumbnailAdapter = new ThumbnailAdapter(this, AppUtils.imageList);
        recyclerThumbs.setAdapter(thumbnailAdapter);
        // currentPosition still holds its default 0 here, so the strip starts at the first
        // thumbnail.
        recyclerThumbs.smoothScrollToPosition(currentPosition);
        thumbnailAdapter.notifyDataSetChanged();

        imagePagerAdapter = new ImagePagerAdapter(this, AppUtils.imageList);
        viewPager.setAdapter(imagePagerAdapter);

        // Taken from the pager's list, which is the thumbnail list too, so dots, pages and
        // thumbnails all have the same count.
        pageCount = imagePagerAdapter.urls.size();
        dotViews = new ImageView[pageCount];

        //Add dots
        for (int i = 0; i < pageCount; i++) {

            dotViews[i] = new ImageView(this);
            dotViews[i].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.non_active_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, 8 on each side, not density-scaled.
            params.setMargins(8, 0, 8, 0);

            sliderDots.addView(dotViews[i], params);

            // Runs on every pass, so dot 0 ends up active; with an empty list the loop body never
            // runs and index 0 is never touched.
            dotViews[0].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.active_dot));

        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires repeatedly during a drag with the left-most visible page,
                // so the thumbnail highlight follows the finger, and each call rebinds the whole
                // strip.
                currentPosition = position;
                thumbnailAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Clears every dot and then lights the selected one; position is always below
                // pageCount because pager and dots come from the same list.
                for (int i = 0; i < pageCount; i++) {
                    dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.non_active_dot));
                }
                dotViews[position].setImageDrawable(getResources().getDrawable(R.drawable.active_dot));
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


    }

    @Override
    public void onString(String str) {

        // Only logs the received string.
        Log.e("url", "imageClick: " + str);
    }

    /**
     * Builds one zoomable page per URL; the inflated layout itself is the page key, matched by
     * identity in isViewFromObject.
     */
    public final class ImagePagerAdapter extends PagerAdapter {
        private Context context;
        ArrayList<String> urls;
        private LayoutInflater inflater;
        /**
         * Reassigned on every instantiateItem, so it refers only to the most recently created
         * page, and the pager also creates neighbouring pages ahead of time.
         */
        private TouchImageView zoomImage;

        public ImagePagerAdapter(Context context, ArrayList<String> urls) {

            this.context = context;
            this.urls = urls;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.new_imge_list, view, false);
            assert imageLayout != null;
             zoomImage = imageLayout.findViewById(R.id.ivslideIMG);

            String url = urls.get(position);
            RequestBuilder<Drawable> placeholder = Glide.with(context)
                    .load(AppUtils.defIcon)
                    .apply(new RequestOptions().centerCrop()
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL));
            // An empty URL falls back to the default icon; a null entry would throw at isEmpty.
            if (url.isEmpty()) {
               url = AppUtils.defIcon;
            }
            RequestBuilder requestBuilder = Glide.with(context)
                    .load(url)
                    .apply(new RequestOptions()
                            .dontAnimate()
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL));
            requestBuilder.into(zoomImage);
            // MATRIX scaling lets TouchImageView apply its own zoom, limited here to between 1x
            // and 1.5x and reset for each newly created page.
            zoomImage.setScaleType(ImageView.ScaleType.MATRIX);
            zoomImage.setMinZoom((float) 1);
            zoomImage.setMaxZoom((float) 1.5);
            zoomImage.resetZoom();
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object obj) {
            ((ViewPager) view).removeView((View) obj);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }


    }

    /**
     * Renders the thumbnail strip and marks the one at currentPosition with a dark border, every
     * other one with a white border.
     */
    final class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {
        Context context;
        private ArrayList<String> urls;

        public ThumbnailAdapter(Context context, ArrayList<String> urls) {
            this.context = context;
            this.urls = urls;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return urls.size();
        }

        @Override
        public ThumbnailHolder onCreateViewHolder( ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.new_imge, parent, false);
            return new ThumbnailHolder(view);
        }

        @Override
        public void onBindViewHolder(ThumbnailHolder holder,  int position) {
            String url = urls.get(position);
            RequestBuilder<Drawable> placeholder = Glide.with(context)
                    .load(AppUtils.defIcon)
                    .apply(new RequestOptions().centerCrop()
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL));
            if (url.isEmpty()) {
                url = AppUtils.defIcon;
            }
            RequestBuilder requestBuilder = Glide.with(context)
                    .load(url)
                    .apply(new RequestOptions()
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL));
            requestBuilder.thumbnail(placeholder);
            requestBuilder.into(holder.thumbImage);

            if (position == currentPosition) {
                holder.thumbImage.setBackground(context.getResources().getDrawable(R.drawable.black_border_line));
            } else {
                holder.thumbImage.setBackground(context.getResources().getDrawable(R.drawable.white_border_square));

            }
        }

        @Override
        public long getItemId(int position) {
            currentPosition = position;
            return currentPosition;
        }

        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView thumbImage;

            public ThumbnailHolder(View view) {
                super(view);

                thumbImage = view.findViewById(R.id.ivPrescri_img);
                view.setOnClickListener(this);
            }


            @Override
            public void onClick(View view) {
                currentPosition = getAdapterPosition();

                // Moving the pager triggers onPageSelected, which recolours the dots, and the
                // rebind below moves the thumbnail highlight.
                viewPager.setCurrentItem(currentPosition);
                ThumbnailAdapter.this.notifyDataSetChanged();
            }
        }
    }
}
