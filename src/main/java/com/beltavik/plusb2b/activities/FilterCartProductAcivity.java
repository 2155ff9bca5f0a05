/*
 * Lists the products that belong to one chosen filter (category, generic or usage) and lets the
 * user narrow them by name. The intent carries a filter map under "Object", which supplies the
 * code (FIELD01) and the title (FIELD02), and a filter kind under "FilterName". The first load,
 * every pull-to-refresh and every search change start a new ProductLoadTask. That task builds SQL
 * for the filter kind, runs it through AppUtils.QueryTask, and copies each row into a map off the
 * main thread. Back on the main thread, it replaces the shared products list and binds a fresh
 * CartProductAdapter2. Tapping the cart bar sets SearchFragment.filterMode to "ALL" and returns
 * RESULT_OK, while back returns RESULT_CANCELED.
 */
package com.beltavik.plusb2b.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.adapters.CartProductAdapter2;
import com.beltavik.plusb2b.cart.SearchFragment;
import com.beltavik.plusb2b.utils.AppUtils;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class FilterCartProductAcivity extends AppCompatActivity {
    ImageView backButton;
    TextView headerTitle;
    /**
     * The filter row chosen by the caller; FIELD01 becomes catCode and FIELD02 becomes the header
     * title.
     */
    HashMap<String, String> selectedFilter;
    androidx.appcompat.widget.SearchView searchView;
    RecyclerView productList;
    CartProductAdapter2 productAdapter;
    /**
     * The one list handed to each new adapter; loads refill it in place instead of replacing the
     * reference.
     */
    ArrayList<HashMap<String, Object>> products = new ArrayList<>();
    ProgressDialog progressDialog;
    TextView proceedButton;
    LinearLayout cartLayout;
    SwipeRefreshLayout swipeRefresh;
    /**
     * filterName picks the switch branch in ProductLoadTask, where any unmatched kind falls to the
     * default branch; an empty name stops every load.
     */
    String filterName, catCode;
    /**
     * This stays 0 here, so SRate comes out as FIELD66 unchanged; at 12 it would be 100 +
     * 100*12/100 = 112 for a FIELD66 of 100.
     */
    double taxPercent = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The caller gets RESULT_CANCELED on back; only the cart tap returns RESULT_OK.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_cart_product_acivity);


        Bundle bundle = getIntent().getExtras();

        progressDialog = new ProgressDialog(this, R.style.Custom);

        if (bundle != null) {
            selectedFilter = (HashMap<String, String>) bundle.getSerializable("Object");
            filterName = bundle.getString("FilterName");
            catCode = selectedFilter.get("FIELD01");

            Log.e("FilterPActivity " + filterName, "onCreate: Category_FIELD01 = " + catCode);
        }

        backButton = findViewById(R.id.ivBack);
        headerTitle = findViewById(R.id.tvHeaderTitle);
        headerTitle.setText(selectedFilter.get("FIELD02"));
        searchView = findViewById(R.id.searchfilterPrdct);
        productList = findViewById(R.id.rvProduct);
        proceedButton = findViewById(R.id.btnProceed);
        cartLayout = findViewById(R.id.llGOTOCART);
        swipeRefresh = findViewById(R.id.swaplayout);

        // The first load passes an empty search, so the query gets no name condition.
        if (!filterName.equals(""))
            new ProductLoadTask().execute(filterName, catCode, "");

        swipeRefresh.setOnRefreshListener(() -> {
            if (!filterName.equals("")) {
                new ProductLoadTask().execute(filterName, catCode, "");
                // The swipe spinner is stopped at once, because the progress dialog shown by the
                // task stands in for it.
                swipeRefresh.setRefreshing(false);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (!filterName.equals("")) {
                    // An empty query reloads the full list for the filter instead of matching
                    // every name with '%%'.
                    if (query.equals("") || query.isEmpty())
                        new ProductLoadTask().execute(filterName, catCode, "");
                    else
                        new ProductLoadTask().execute(filterName, catCode, query);
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Every keystroke starts a full query; execute() queues tasks on AsyncTask's
                // serial executor, so they run in order and the last one's rows end up on screen.
                if (!filterName.equals("")) {
                    if (newText.equals("") || newText.isEmpty())
                        new ProductLoadTask().execute(filterName, catCode, "");
                    else
                        new ProductLoadTask().execute(filterName, catCode, newText);
                }

                // Returning false lets SearchView keep its default handling of text changes.
                return false;
            }
        });

        backButton.setOnClickListener(v -> {
            onBackPressed();
        });

        cartLayout.setOnClickListener(view -> {
            // filterMode is set before finish() so that SearchFragment sees "ALL" when control
            // returns to it.
            SearchFragment.filterMode = "ALL";
            setResult(RESULT_OK);
            finish();
            Log.e("Click", "onClick: click");
        });
    }


    public final class ProductLoadTask extends AsyncTask<String, Void, Void> {
        /**
         * Set by doInBackground when any step throws; onPostExecute then shows a toast and leaves
         * the current list unchanged.
         */
        boolean failed = false;
        // filled here in the background, then put into products on the main thread
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                String currentDate = AppUtils.dateFormat.format(new Date());

                String filterName = params[0];
                String catCode = params[1];
                String searchQuery = params[2];
                // Quotes are doubled so the search text stays inside the SQL string literal
                String searchKey = "AND  m21.Field02 like '%" + searchQuery.replace("'", "''") + "%' ";
                // Keeps products whose FIELD47 is empty or later than today, so a FIELD47 of today
                // or earlier drops the product.
                String dateFilter = "Where (ISNULL(FIELD47,'')='' OR Convert(date,FIELD47) > '" + currentDate + "')";
                // AvailQty is FIELD98 minus FIELD98T with nulls as 0 (50 and 8 give 42); OFFER
                // counts AKMEDM06 rows whose FIELD08 equals the FIELD01, FIELD11 or FIELD12 of the
                // RKACCM21 row with FIELD01 equal to catCode.
                String query = "select m21.FIELD01, m21.FIELD02,m21.FIELD03,m21.FIELD14,m21.FIELD66,m21.FIELD63,m21.FIELD22,m21.FIELD11,m21.FIELD12, " +
                        "ISNULL(m21.FIELD98,0) -  ISNULL(m21.FIELD98T,0) as AvailQty,m32.FIELD01 as CatCode, isnull(m32.FIELD02,'') as CatName," +
                        "isnull(m21.prdimg,'') as prdimg ,ISNULL(m21.FIELD66, 0) + Convert(numeric(14, 4), (ISNULL(FIELD66, 0) * " + taxPercent + ") / 100) as SRate,m21.FIELD43," +
                        "m21.FIELD41 as VS ," +
                        "(select count(*) cnt from AKMEDM06 m06 where m06.FIELD08 in (select FIELD01 from RKACCM21 where FIELD01 = '" + catCode + "') or " +
                        "m06.FIELD08 in (select FIELD11 from RKACCM21 where FIELD01 = '" + catCode + "') or " +
                        "m06.FIELD08 in (select FIELD12 from RKACCM21 where FIELD01 = '" + catCode + "')) as OFFER " +
                        " from RKACCM21 m21 Left Join rkaccm32 m32 on m32.FIELD01 = m21.FIELD12 " + dateFilter;

                switch (filterName) {
                    case "CATEGORY":

                        // With no code, the branch queries the rkaccm32 rows whose FIELD10 is 'C'
                        // instead of products.
                        if (catCode.equals("")) {
                            query = "select * from rkaccm32 where FIELD10 = 'C' ";
                        } else {
                            if (searchQuery.equals("")) {
                                // Products are limited to those whose FIELD12 equals the code and
                                // whose joined rkaccm32 row has FIELD10 'C'.
                                query = query + " AND m32.FIELD10 = 'C' AND m21.FIELD12 ='" + catCode + "' Order By m21.FIELD02";
                            } else {
                                query = query + " AND m32.FIELD10 = 'C' AND m21.FIELD12 ='" + catCode + "'" + searchKey + " Order By m21.FIELD02";
                            }

                        }

                        break;

                    case "GENERIC":
                        if (catCode.equals("")) {
                            // FIELD02 is built from four trimmed fields joined by single spaces,
                            // so "A", "B", "" and "D" give "A B  D", and the raw FIELD02 is kept
                            // as F02.
                            query = "select FIELD01,FIELD03,FIELD04,FIELD05,FIELD06,FIELD02 as F02, RTRIM(ISNULL(FIELD02, '')) + ' ' + RTRIM(ISNULL(FIELD03, '')) + ' ' + RTRIM(ISNULL(FIELD05, '')) + ' ' + RTRIM(ISNULL(FIELD06, '')) as FIELD02 from akmedm01";
                        } else {

                            if (searchQuery.equals("")) {

                                // Generic filtering matches the code against m21.FIELD41, the same
                                // column returned as VS.
                                query = query + " AND m21.FIELD41='" + catCode + "' Order By m21.FIELD02";
                            } else {

                                query = query + " AND m21.FIELD41='" + catCode + "'" + searchKey + "  Order By m21.FIELD02";
                            }
                        }

                        break;
                    case "USAGE":
                        if (catCode.equals("")) {
                            query = "select * from akmedm02";
                        } else {
                            if (searchQuery.equals("")) {
                                // Usage needs its own query because it joins akmedm01 on FIELD41
                                // and filters on m01.FIELD04; the select list matches the base
                                // query.
                                query = "select m21.FIELD01, m21.FIELD02,m21.FIELD03,m21.FIELD14,m21.FIELD66,m21.FIELD63,m21.FIELD22,m21.FIELD11,m21.FIELD12, " +
                                        "ISNULL(m21.FIELD98,0) -  ISNULL(m21.FIELD98T,0) as AvailQty,m32.FIELD01 as CatCode, isnull(m32.FIELD02,'') as CatName,isnull(m21.prdimg,'') as prdimg " +
                                        ",ISNULL(m21.FIELD66, 0) + Convert(numeric(14, 4), (ISNULL(FIELD66, 0) * " + taxPercent + ") / 100) as SRate,m21.FIELD43,m21.FIELD41 as VS ," +
                                        "(select count(*) cnt from AKMEDM06 m06 where m06.FIELD08 in (select FIELD01 from RKACCM21 where FIELD01 = '" + catCode + "') or " +
                                        "m06.FIELD08 in (select FIELD11 from RKACCM21 where FIELD01 = '" + catCode + "') or " +
                                        "m06.FIELD08 in (select FIELD12 from RKACCM21 where FIELD01 = '" + catCode + "')) as OFFER " +
                                        " from RKACCM21 m21 Left Join rkaccm32 m32 on m32.FIELD01 = m21.FIELD12 Left Join akmedm01 m01 on m01.FIELD01 = m21.FIELD41 " + dateFilter + " AND m01.FIELD04 ='" + catCode + "' Order By m21.FIELD02";

                            } else {
                                query = "select m21.FIELD01, m21.FIELD02,m21.FIELD03,m21.FIELD14,m21.FIELD66,m21.FIELD63,m21.FIELD22,m21.FIELD11,m21.FIELD12, " +
                                        "ISNULL(m21.FIELD98,0) -  ISNULL(m21.FIELD98T,0) as AvailQty,m32.FIELD01 as CatCode, isnull(m32.FIELD02,'') as CatName,isnull(m21.prdimg,'') as prdimg " +
                                        ",ISNULL(m21.FIELD66, 0) + Convert(numeric(14, 4), (ISNULL(FIELD66, 0) * " + taxPercent + ") / 100) as SRate,m21.FIELD43,m21.FIELD41 as VS ," +
                                        "(select count(*) cnt from AKMEDM06 m06 where m06.FIELD08 in (select FIELD01 from RKACCM21 where FIELD01 = '" + catCode + "') or " +
                                        "m06.FIELD08 in (select FIELD11 from RKACCM21 where FIELD01 = '" + catCode + "') or " +
                                        "m06.FIELD08 in (select FIELD12 from RKACCM21 where FIELD01 = '" + catCode + "')) as OFFER " +
                                        " from RKACCM21 m21 Left Join rkaccm32 m32 on m32.FIELD01 = m21.FIELD12 Left Join akmedm01 m01 on m01.FIELD01 = m21.FIELD41 " + dateFilter + " AND m01.FIELD04 ='" + catCode + "'" + searchKey + " Order By m21.FIELD02";
                            }
                        }
                        break;
                    default:
                        // Any other kind applies only the date filter and the name ordering, with
                        // no code or search condition.
                        query = query + " Order By m21.FIELD02";


                }
                AppUtils.QueryTask queryTask = new AppUtils.QueryTask();
                // The query runs on the thread pool, and get() holds this background thread until
                // the Statement is returned.
                Statement statement = queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query).get();

                ResultSet resultSet = statement.getResultSet();


                // first() returns false for an empty result, so rows stays empty and the shown
                // list is cleared.
                if (resultSet.first()) {
                    do {
                        // One map per row, keyed by column name; CACTION, FIELD81 and the three
                        // totals start at "" or "0" as the adapter's defaults.
                        HashMap<String, Object> product = new HashMap<>();

                        product.put("FIELD01", resultSet.getString("FIELD01"));
                        product.put("FIELD02", resultSet.getString("FIELD02"));
                        product.put("FIELD03", resultSet.getString("FIELD03"));
                        product.put("FIELD11", resultSet.getString("FIELD11"));
                        product.put("FIELD12", resultSet.getString("FIELD12"));
                        product.put("FIELD14", resultSet.getString("FIELD14"));
                        product.put("FIELD22", resultSet.getString("FIELD22"));
                        product.put("FIELD63", resultSet.getString("FIELD63"));
                        product.put("FIELD66", resultSet.getString("FIELD66"));
                        product.put("AvailQty", resultSet.getString("AvailQty"));

                        product.put("CatCode", resultSet.getString("CatCode"));
                        product.put("CatName", resultSet.getString("CatName"));
                        product.put("SRate", resultSet.getString("SRate"));

                        product.put("OFFER", resultSet.getString("OFFER"));
                        product.put("prdimg", resultSet.getString("prdimg"));
                        product.put("CACTION", "");
                        product.put("FIELD81", "0");
                        product.put("OrderTotalMrp", "0");
                        product.put("FinalTotalAmount", "0");
                        product.put("CartTotalQTY", "0");
                        product.put("VS", resultSet.getString("VS"));
                        product.put("FIELD43", resultSet.getString("FIELD43"));


                        rows.add(product);
                        // The loop moves with next() and stops once the cursor passes the last
                        // row.
                        resultSet.next();

                    } while (!resultSet.isAfterLast());
                }
                statement.close();


            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            // The dialog is closed before the failure check, so it goes away on both paths.
            progressDialog.cancel();
            progressDialog.dismiss();
            if (failed) {
                Toast.makeText(FilterCartProductAcivity.this, "Unable To Load Products", Toast.LENGTH_LONG).show();
                return;
            }
            // The list is cleared and refilled on the main thread only, where the adapter reads
            // it.
            products.clear();
            products.addAll(rows);

            // Each load makes a new layout manager and adapter, and cartLayout is passed so the
            // adapter can use the cart bar.
            if (products != null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(FilterCartProductAcivity.this, LinearLayoutManager.VERTICAL, false);
                productList.setLayoutManager(layoutManager);
                productAdapter = new CartProductAdapter2(FilterCartProductAcivity.this, products, cartLayout);
                productList.setAdapter(productAdapter);
            } else if (products == null || products.size() <= 0) {
                Log.e("subFilterProduct", "onPostExecute: list" + products.size());
            }
        }
    }
}
