/*
 * Builds the home screen of a shopping app and fills it from session values in AppUtils and from
 * database queries. onCreateView reads AppUtils to set the header, balance and section visibility,
 * derives the shop-by code letters, and starts a Timer that auto-advances the offer banner.
 * onActivityCreated then starts the recommended-product and offer loaders. Each of the three
 * AsyncTasks fills a shared list field in doInBackground through AppUtils.QueryTask and then binds
 * an adapter in onPostExecute. The static slideTimer outlives the view until cancelSlideTimer is
 * called.
 */
package com.beltavik.plusb2b.cart;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.activities.LedgerActivity;
import com.beltavik.plusb2b.activities.NavigationActivity;
import com.beltavik.plusb2b.activities.UploadPrescriptionActivity;
import com.beltavik.plusb2b.adapters.BannerPagerAdapter;
import com.beltavik.plusb2b.adapters.CategoryAdapter;
import com.beltavik.plusb2b.adapters.RecommendedListAdapter;
import com.beltavik.plusb2b.utils.AppUtils;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Views are looked up once in onCreateView; the loader tasks and listeners reuse those fields.
 */
public final class HomeFragment extends Fragment {
    BannerPagerAdapter offerAdapter;
    RecommendedListAdapter productAdapter;
    CategoryAdapter shopGroupAdapter;
    View rootView;
    ViewPager viewPager;
    /**
     * Static so the static cancelSlideTimer can reach it; it holds the Timer from the most recent
     * onCreateView.
     */
    static Timer slideTimer;
    TextView productSearchText,recommendText,offerText,balanceText,ledgerButton,headerTitle,historyButton,orderNowText,shopByText;
    /**
     * Stays null until OfferLoadTask builds one dot per banner; onPageSelected indexes into it by
     * page position.
     */
    ImageView[] dots = null;
    LinearLayout  sliderDots,offerLayout,recommendLayout,uploadPrescriptionLayout,withoutPrescriptionLayout,shopGroupLayout;
    CardView productSearchCard,prescriptionCard,ledgerCard;
    ImageView closeButton,backButton;
    /**
     * Set from the banner adapter's image count and used as the upper bound when resetting dots.
     */
    int bannerCount;
    /**
     * Both values are milliseconds for Timer.schedule: the first slide comes after 500 ms, then
     * one every 3000 ms.
     */
    final long initialDelay = 500;
    final long period = 3000;
    /**
     * Filled on a background thread by OfferLoadTask; the slide runnable uses its size to know
     * where to wrap.
     */
    ArrayList<String> offerImagePaths=new ArrayList<>();
    RecyclerView recommendRecycler,groupRecycler;
    /**
     * Each map is one row keyed by column name, as RecommendedListAdapter receives it.
     */
    ArrayList<HashMap<String,String>> recommendedProducts=new ArrayList<>();
    ArrayList<HashMap<String,Object>> shopGroups=new ArrayList<>();
    /**
     * Start as empty strings so the switches on groupType never see null; the three code letters
     * are passed on to CategoryAdapter.
     */
    String groupType="", codeFirst="", codeSecond="", codeThird="";
    char[] codeChars;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        prefs=getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        prefsEditor=prefs.edit();
        backButton=rootView.findViewById(R.id.ivBack);
        headerTitle=rootView.findViewById(R.id.tvHeaderTitle);
        historyButton=rootView.findViewById(R.id.btnhistory);
        historyButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        Log.e("fullname of user", "initilize: homescreen______"+AppUtils.fullName);
        headerTitle.setText(AppUtils.fullName);
        headerTitle.setAllCaps(true);
        ledgerCard=rootView.findViewById(R.id.cardLledger);
        viewPager = rootView.findViewById(R.id.viewPager);
        sliderDots = rootView.findViewById(R.id.SliderDots);
        productSearchCard=rootView.findViewById(R.id.cardPrdctSearch);
        productSearchText=rootView.findViewById(R.id.tvProductSearch);
        recommendText=rootView.findViewById(R.id.tvRecomnd);
        offerText=rootView.findViewById(R.id.tvOffer);
        balanceText=rootView.findViewById(R.id.tvAvailbaleBAL);
        ledgerButton=rootView.findViewById(R.id.btnLedger);
        recommendRecycler=rootView.findViewById(R.id.rvRecomandProduct);
        offerLayout=rootView.findViewById(R.id.offerview);
        recommendLayout=rootView.findViewById(R.id.llRecomd);
        orderNowText=rootView.findViewById(R.id.tvOrderNow);
        prescriptionCard=rootView.findViewById(R.id.llPriscrition);
        closeButton=rootView.findViewById(R.id.ivClose);
        withoutPrescriptionLayout=rootView.findViewById(R.id.llwithoutPrescription);
        uploadPrescriptionLayout=rootView.findViewById(R.id.lluploadPrescription);
        groupRecycler=rootView.findViewById(R.id.rvGCP);
        shopByText=rootView.findViewById(R.id.tvGCP);
        shopGroupLayout=rootView.findViewById(R.id.llGCP);
        // Only the exact value "N" hides the ledger card; any other value shows it.
        if(AppUtils.ledgerFlag.equals("N"))
            ledgerCard.setVisibility(View.GONE);
        else
            ledgerCard.setVisibility(View.VISIBLE);
        // A positive balance such as 1500 shows its formatted value followed by " CR", a negative
        // one such as -200 shows the formatted 200 followed by "DB", and zero shows "0.0".
        balanceText.setText(AppUtils.balance > 0 ? AppUtils.amountFormat.format(Math.abs(AppUtils.balance)) + " CR" :
                AppUtils.balance < 0 ? AppUtils.amountFormat.format(Math.abs(AppUtils.balance)) + "DB" : "0.0");
        // An empty caption keeps whatever text the layout already has.
        if(!AppUtils.recCaption.isEmpty())
            recommendText.setText(AppUtils.recCaption);
        if(AppUtils.recPrd.equals("Y"))
            recommendLayout.setVisibility(View.VISIBLE);
        else
            recommendLayout.setVisibility(View.GONE);
        // The shop-by section needs catPrd other than "N" and a non-empty stepStr code; otherwise
        // it stays hidden and no group query runs.
        if(AppUtils.catPrd.equals("N") || AppUtils.stepStr==null || AppUtils.stepStr.equals(""))
            shopGroupLayout.setVisibility(View.GONE);
        else
        {
            shopGroupLayout.setVisibility(View.VISIBLE);
            // The first character of the code picks group (G) or category (C) listing
            codeChars = AppUtils.stepStr.toCharArray();
            // Splits the code into letters: "GP" gives groupType "G", codeFirst "G", codeSecond
            // "P", and codeThird stays "". Any index from 2 upward copies the third letter into
            // codeThird.
            for (int i = 0; i < codeChars.length; i++) {
                groupType = String.valueOf(codeChars[0]);
                if(i == 0)
                    codeFirst=String.valueOf(codeChars[0]);
                else if(i == 1)
                    codeSecond=String.valueOf(codeChars[1]);
                else
                    codeThird=String.valueOf(codeChars[2]);
            }
            // A one-letter code such as "C" gets "P" as its second letter.
            if(!(groupType ==null || groupType.isEmpty()) && codeChars.length ==1)
                codeSecond="P";
            // "G" lists groups and "C" lists categories; any other first letter hides the section,
            // but the load task below is still started.
            switch (groupType)
            {
                case "G":
                    // A non-empty grpCaption replaces the default heading, which is the shop_by
                    // string followed by " Group".
                    if(!(AppUtils.grpCaption.isEmpty() ||AppUtils.grpCaption==null))
                        shopByText.setText(AppUtils.grpCaption);
                   else
                        shopByText.setText(getActivity().getResources().getString(R.string.shop_by) + " Group");
                    break;
                case "C":
                    if(!(AppUtils.catCaption.isEmpty() || AppUtils.catCaption==null))
                        shopByText.setText(AppUtils.catCaption);
                   else
                        shopByText.setText(getActivity().getResources().getString(R.string.shop_by) + " Category");
                    break;
                default:
                    shopGroupLayout.setVisibility(View.GONE);
                    break;


            }
           // Started only after groupType and the code letters are set, because the task reads
           // them.
           new ShopGroupLoadTask().execute();
        }
        // Created in onCreateView on the main thread, so work posted to it runs on the UI thread.
        // The Timer thread hands the page change over to it and never touches the ViewPager
        // itself.
        final Handler handler = new Handler();
        // Advances the offer banner, wrapping back to the first page
        final Runnable slideRunnable = new Runnable() {
            public void run() {
                // With 3 offers, page 1 moves to 2 and page 2 wraps to 0. Before offers load the
                // size is 0, so the test fails and page 0 is set.
                viewPager.setCurrentItem(viewPager.getCurrentItem()<offerImagePaths.size() - 1 ? viewPager.getCurrentItem()+1:0);
            }
        };
        // A new Timer is created each time the view is built; cancelSlideTimer is the only place
        // that cancels one.
        slideTimer=new Timer();
        slideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(slideRunnable);
            }
        }, initialDelay, period);
        // Hands navigation to the host activity's tab 5, the same tab the without-prescription
        // option opens.
        productSearchCard.setOnClickListener(view->{
            NavigationActivity.selectTab(5);
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(final int position) {

                // The fragment may already be detached when a page change arrives, and then
                // getActivity() returns null.
                if(getActivity() != null) {
                    ((AppCompatActivity) getActivity()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Every dot gets active_dot, then the selected page's dot gets
                            // non_active_dot, so exactly one dot differs.
                            for (int i = 0; i < bannerCount; i++) {
                                dots[i].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.active_dot));
                            }
                            dots[position].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.non_active_dot));
                        }
                    });

                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        ledgerButton.setOnClickListener(view->{
                Intent intent=new Intent(getActivity(), LedgerActivity.class);
                startActivity(intent);
        });
        // Order Now only reveals the prescription choice card; each of the three handlers below
        // hides it again before acting.
        orderNowText.setOnClickListener(view->{
             prescriptionCard.setVisibility(View.VISIBLE);
        });
        closeButton.setOnClickListener(view->{
            prescriptionCard.setVisibility(View.GONE);
        });
        uploadPrescriptionLayout.setOnClickListener(view->{
            prescriptionCard.setVisibility(View.GONE);
            Intent intent=new Intent(getActivity(), UploadPrescriptionActivity.class);
            startActivity(intent);
        });
        withoutPrescriptionLayout.setOnClickListener(view -> {
            prescriptionCard.setVisibility(View.GONE);
            NavigationActivity.selectTab(5);
        });
        // A null percentage shows "Discount 0.0 %". A value such as "10" shows "Discount" and
        // "10%" on two lines.
        offerText.setText(AppUtils.offerDiscPerc != null ? "Discount \n" + AppUtils.offerDiscPerc + "%" : "Discount 0.0 %");

        return rootView;
    }

    /**
     * onCreateView has already run by this point, so the loaders can rely on the view fields they
     * touch afterwards.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        Log.d("Constraints", "onActivityCreated");
        // The saved "number" is only logged; nothing else reads it.
        if (savedInstanceState != null) {
            int number = savedInstanceState.getInt("number");
            Log.d("Constraints", "saved variable number: " + number);
        }
        // The two loaders run independently, and each decides the visibility of its own section.
        new RecommendLoadTask().execute();
        new OfferLoadTask().execute();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Nulling the field after cancel makes repeated calls harmless and lets a later onCreateView
     * install a fresh Timer.
     */
    public static void cancelSlideTimer()
    {
        if (slideTimer!=null){
            slideTimer.cancel();
            slideTimer=null;

        }
    }

    /**
     * Loads the shop-by groups or categories for groupType and shows them in a three-column grid.
     */
    public final class ShopGroupLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            loadGroups();
            return null;
        }

        private void loadGroups() {
            // Cleared first so that running the task again does not duplicate rows.
            shopGroups.clear();
            // The formatted date is discarded; this query has no date filter.
            AppUtils.dateFormat.format(new Date());
            String query ="";

            // Both queries list M32 rows for the current custId, ordered by FIELD02. "G" keeps
            // FIELD10 'G' rows whose FIELD01 appears in m21.field11, and "C" keeps FIELD10 'C'
            // rows found in m21.field12. In both, m21 rows with lonline 'N' are excluded, and a
            // null lonline counts as 'Y'. The left join keeps rows without an SPI match, with
            // ppif02 as ''. Any other groupType leaves the query empty.
            switch (groupType) {
                case "G":
                    query = "select m32.FIELD01,m32.FIELD02,m32.FIELD03,isnull(pluspi.ppif02,'') as ppif02 from M32 m32 " +
                            " left join SPI pluspi on pluspi.ppif01 = m32.FIELD01 " +
                            " and pluspi.ppif04='1' " +
                            " where m32.FIELD10 = 'G' and m32.custid = '"+AppUtils.custId+"' and m32.field01 in (select distinct(field11) from m21 where isnull(lonline,'Y') != 'N') order by m32.FIELD02";

                    break;
                case "C":
                    query = "select m32.FIELD01,m32.FIELD02,m32.FIELD03,isnull(pluspi.ppif02,'') as ppif02 from M32 m32 " +
                            " left join SPI pluspi on pluspi.ppif01 = m32.FIELD01 " +
                            " and pluspi.ppif04='1' " +
                            " where m32.FIELD10 = 'C' and m32.custid = '"+AppUtils.custId+"' and m32.field01 in (select distinct(field12) from m21 where isnull(lonline,'Y') != 'N') order by m32.FIELD02";
                    break;

            }

            try {
                // get() blocks this background thread until QueryTask returns its Statement.
                // QueryTask goes to the thread pool because this task already occupies the default
                // serial AsyncTask executor, and waiting there for another serial task would never
                // finish.
                Statement st = new AppUtils.QueryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query).get();
                ResultSet rs = st.getResultSet();
                // first() returns false for an empty result, which leaves the list empty. The loop
                // advances with next() until isAfterLast.
                if (rs.first()) {
                    while (!rs.isAfterLast()) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("FIELD01", rs.getString("FIELD01"));
                        data.put("FIELD02", rs.getString("FIELD02"));
                        data.put("FIELD03", rs.getString("FIELD03"));
                        data.put("ppif02", rs.getString("ppif02"));
                        shopGroups.add(data);
                        rs.next();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread: a non-empty list shows the section, and an empty one hides
            // it, even if onCreateView had shown it.
            if (shopGroups != null && shopGroups.size() > 0) {
                shopGroupLayout.setVisibility(View.VISIBLE);
                // The query may finish after the fragment is detached; the adapter is then not
                // built, but the section stays visible.
                if(getActivity() != null)
                {
                    GridLayoutManager manager=new GridLayoutManager(getActivity(), 3);
                    groupRecycler.setLayoutManager(manager);
                    shopGroupAdapter=new CategoryAdapter(getActivity(),shopGroups,codeFirst,codeSecond,codeThird);
                    groupRecycler.setAdapter(shopGroupAdapter);
                }
            }
            else
            {
                shopGroupLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the recommended products into a horizontal list, which is hidden when nothing matches.
     */
    public final class RecommendLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            loadProducts();
            return null;
        }

        private void loadProducts() {
            recommendedProducts.clear();
            String dateString = AppUtils.dateFormat.format(new Date());
            String query ="";
            String filterCondition = "Where (ISNULL(FIELD47,'')='' OR Convert(date,FIELD47) > '" + dateString + "')";
            // Joins RECPRD to M21 on PrdCode and keeps entries whose EndDate is today or later,
            // dropping products with lonline 'N'. ISNULL supplies defaults: FIELD64 0, FIELD07 and
            // Packing '1', FIELD28 1, FIELD11 and FIELD12 '', oos 'N', AvailQty 0, and prdimg ''.
            query = "select m21.FIELD02,m21.FIELD62,ISNULL(m21.FIELD64, 0) as FIELD64,m21.FIELD01,isnull(pluspi.ppif02,'') as prdimg, isnull(m21.FIELD07,'1') as FIELD07," +
                    "isnull(FIELD28,1) as FIELD28,isnull(m21.FIELD07,'1') as Packing,isnull(m21.FIELD11,'') as FIELD11,isnull(m21.FIELD12,'') as FIELD12,isnull(m21.outofstock,'N') as oos," +
                    "ISNULL(m21.FIELD98,0)  as AvailQty from RECPRD rp " +
                    " left join SPI pluspi on pluspi.ppif01 = rp.prdcode" +
                    " and pluspi.ppif04='1'" +
                    " inner join M21 m21 on m21.FIELD01 = rp.PrdCode " +
                    " and isnull(lonline,'Y') != 'N' where rp.EndDate >= '"+dateString+"'";

            try {
                Statement st = new AppUtils.QueryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query).get();
                ResultSet rs = st.getResultSet();
                if (rs.first()) {
                    while (!rs.isAfterLast()) {
                        HashMap<String, String> productData = new HashMap<>();
                        productData.put("FIELD01", rs.getString("FIELD01"));
                        productData.put("FIELD02", rs.getString("FIELD02"));
                        productData.put("FIELD62", rs.getString("FIELD62"));
                        productData.put("FIELD64", rs.getString("FIELD64"));
                        // A packing of "0" or below is stored as "1" for both FIELD07 and packing,
                        // while "12" is kept. A non-numeric value throws, and the catch below ends
                        // the loop.
                        if (Double.valueOf(rs.getString("Packing").toString()) <= 0){
                            productData.put("FIELD07","1");
                            productData.put("packing","1");

                        }else {
                            productData.put("FIELD07", rs.getString("FIELD07"));
                            productData.put("packing", rs.getString("Packing"));

                        }
                        // When allowOos is "Y", every product is marked "N" whatever the oos
                        // column holds.
                        productData.put("oos", AppUtils.allowOos.equals("Y") ? "N" : rs.getString("oos"));
                        productData.put("FIELD11",rs.getString("FIELD11"));
                        productData.put("FIELD12",rs.getString("FIELD12"));
                        productData.put("prdimg", rs.getString("prdimg"));
                        productData.put("AvailQty",rs.getString("AvailQty"));
                        recommendedProducts.add(productData);
                        rs.next();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void result) {
            // An empty result hides the section even when recPrd is "Y".
            if (recommendedProducts != null && recommendedProducts.size() > 0) {
                recommendLayout.setVisibility(View.VISIBLE);
                if(getActivity() != null)
                {
                    LinearLayoutManager manager=new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
                    recommendRecycler.setLayoutManager(manager);
                    productAdapter=new RecommendedListAdapter(getActivity(),recommendedProducts);
                    recommendRecycler.setAdapter(productAdapter);
                }
            }
            else
            {
                recommendLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the image paths of offers still running, then builds the banner pager and its dot
     * indicator.
     */
    public final class OfferLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            loadOffers();
            return null;
        }

        private void loadOffers() {
            // Cleared on the background thread; the slide runnable reads the size on the UI
            // thread.
            offerImagePaths.clear();
            String dateString = AppUtils.dateFormat.format(new Date());
            // Keeps offers whose enddate is strictly after today's formatted date.
            String query = "select * from OFFER where enddate > '" + dateString + "'";
            try {
                Statement st = new AppUtils.QueryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query).get();
                ResultSet rs = st.getResultSet();
                if (rs.first()) {
                    while (!rs.isAfterLast()) {
                        // Only the ImagePath column is kept, one entry per offer row.
                        offerImagePaths.add(rs.getString("ImagePath"));
                        rs.next();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            if (offerImagePaths != null && offerImagePaths.size() > 0) {
                offerLayout.setVisibility(View.VISIBLE);
                if(getActivity() != null)
                {

                    // The adapter receives the same list object that the slide runnable measures.
                    offerAdapter = new BannerPagerAdapter(getActivity(), offerImagePaths);
                    viewPager.setAdapter(offerAdapter);

                    // bannerCount and dots are sized from the adapter's images, so onPageSelected
                    // can index dots up to bannerCount - 1.
                    bannerCount = offerAdapter.images.size();
                    dots = new ImageView[bannerCount];
                    for (int i = 0; i < bannerCount; i++) {
                        dots[i] = new ImageView(getActivity());
                        dots[i].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.active_dot));
                        // Each dot wraps its drawable and gets 8 pixels of margin on the left and
                        // right.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(8, 0, 8, 0);
                        sliderDots.addView(dots[i], params);
                        // Marks the first dot as the current page, matching page 0 shown at start.
                        dots[0].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.non_active_dot));
                    }
                }}
                else
            if (offerImagePaths == null || offerImagePaths.size() <= 0)
            {
                offerLayout.setVisibility(View.GONE);
            }


        }

    }

}
