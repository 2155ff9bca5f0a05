/*
 * Shows an order cart and a product search in one screen. The cart comes from open lines in the
 * local ProductMaster table, and each line's product details are fetched from the remote product
 * tables through AppUtils.QueryTask. Typing in the search box starts a background task chosen by
 * the static filterMode. "ALL" runs a product name search. "SPECIAL" lists products linked to a
 * scheme. Any other mode loads a sub-filter list, and picking an entry opens
 * FilterCartProductAcivity with request 110. AppUtils.cartItems is both the cart adapter's data
 * and the list CartLoadTask appends to, so callers clear it before a reload and notify the adapter
 * only after awaiting the task. Adapter callbacks add, remove and total lines. The go-to-cart
 * button copies qualifying lines to AppUtils.cartList.
 */
package com.beltavik.plusb2b.cart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.activities.FilterCartProductAcivity;
import com.beltavik.plusb2b.activities.NavigationActivity;
import com.beltavik.plusb2b.activities.ProductDescriptionActivity;
import com.beltavik.plusb2b.activities.SplashActivity;
import com.beltavik.plusb2b.adapters.CartProductAdapter;
import com.beltavik.plusb2b.adapters.SearchListAdapter;
import com.beltavik.plusb2b.adapters.SubFilterListAdapter;
import com.beltavik.plusb2b.callbacks.MapCallback;
import com.beltavik.plusb2b.callbacks.StringMapCallback;
import com.beltavik.plusb2b.callbacks.ValueCallback;
import com.beltavik.plusb2b.utils.AppUtils;
import com.beltavik.plusb2b.utils.DatabaseHelper;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Implements the click listener and three callback interfaces so the list adapters built below can
 * report item actions and totals back to this fragment.
 */
public final class SearchFragment extends Fragment implements View.OnClickListener, MapCallback, ValueCallback, StringMapCallback {
    /**
     * Static and public, so it outlives the fragment and can be changed from outside. Every query,
     * refresh and result handler compares it against "ALL", "SPECIAL" or another filter name
     * ("GENERIC", "USAGE", "CATEGORY") to decide what to load. Tapping the overlay resets it to
     * "ALL".
     */
    public static String filterMode = "ALL";
    /**
     * Concatenated as text into the SRate expression of the search and special queries. For
     * example, a rate of 50 with taxPercent 5 gives 50 + 50*5/100 = 52.5; at the default 0.0 SRate
     * equals the base rate.
     */
    static double taxPercent;
    LinearLayout processLayout;
    TextView goToCartButton;
    View rootView;
    SwipeRefreshLayout swipeRefresh;
    ImageView backButton;
    RecyclerView searchResultsView;
    SearchListAdapter searchAdapter;
    RecyclerView subFilterView;
    SubFilterListAdapter subFilterAdapter;
    ImageView searchCloseButton;
    /**
     * Backing list of the sub-filter adapter; its contents are replaced, not the list object, each
     * time FilterLoadTask finishes.
     */
    ArrayList<HashMap<String, String>> filterResults = new ArrayList<>();
    /**
     * One dialog shared by FilterLoadTask and SpecialProductsTask; only FilterLoadTask sets its
     * title and message.
     */
    ProgressDialog progressDialog;
    TextView totalAmountView;
    RecyclerView cartView;
    LinearLayout noOrderLayout;
    CartProductAdapter cartAdapter;
    /**
     * Backing list of the adapter that SpecialProductsTask puts into the search result view.
     */
    ArrayList<HashMap<String, Object>> specialProducts = new ArrayList<>();
    LinearLayout goToCartLayout;
    LinearLayout mainLayout;
    SearchView searchView;
    /**
     * Backing list of the product search adapter; refilled in SearchProductsTask.onPostExecute.
     */
    ArrayList<HashMap<String, Object>> searchResults = new ArrayList<>();
    ArrayList<HashMap<String, String>> pendingResults = new ArrayList<>();
    /**
     * Latest text from the search box, reused when the list is pulled to refresh; showCartView
     * resets it to empty.
     */
    String queryText = "";

    // Doubles single quotes so the value can be embedded in a quoted SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Reads the codes of open lines (OSFLAG 'O') from the local table, then loads their product
     * details into AppUtils.cartItems. With no open lines the no-order layout is shown and the
     * cart adapter is refreshed.
     */
    public void loadCart() {
        searchView.clearFocus();

        try {
            DatabaseHelper dh = new DatabaseHelper(getActivity());

            // Only the item codes are read here; full product details come from the remote query
            // in CartLoadTask.
            Cursor cart = dh.query("Select FIELD01 as FIELD01 from ProductMaster where OSFLAG ='O'");

            if (cart.moveToFirst()) {
                noOrderLayout.setVisibility(View.GONE);
                searchResultsView.setVisibility(View.GONE);
                subFilterView.setVisibility(View.GONE);
                cartView.setVisibility(View.VISIBLE);
                goToCartLayout.setVisibility(View.VISIBLE);
                // Starting with an empty literal lets every code be appended with a leading comma.
                // For example, codes A1 and B2 build '','A1','B2', which drops straight into the
                // IN(...) clause.
                String itemcode = "''";
                // The cursor already sits on the first row from moveToFirst, so it reads a code
                // and then advances, getCount times in all.
                for (int i = 0; i < cart.getCount(); i++) {

                    itemcode += ",'";
                    itemcode += escapeSql(cart.getString(cart.getColumnIndexOrThrow("FIELD01")));
                    itemcode += "'";
                    cart.moveToNext();
                }

                // get() blocks until the task has appended every line to AppUtils.cartItems, so
                // the adapter notified below sees the full list. loadCartItems reads only index 0,
                // the code list, and index 3, the action "A". A failure inside get() lands in the
                // catch below.
                new SearchFragment.CartLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{itemcode, "", "", "A", "", ""}).get();
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                cartView.setLayoutManager(layoutManager);
                cartAdapter.notifyDataSetChanged();
                searchView.clearFocus();
                // Resets the search box and overlays so the freshly loaded cart is what the user
                // sees.
                showCartView();
            } else {
                // AppUtils.cartItems is not cleared here. The refresh and resume paths clear it
                // before calling loadCart.
                noOrderLayout.setVisibility(View.VISIBLE);
                cartAdapter.notifyDataSetChanged();
            }
            cart.close();
            dh.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Quantity stored for an open order line in the local ProductMaster table
    public static String getCartQuantity(String item) {
        // Stays empty when no open line has this code. CartLoadTask treats empty as "use the
        // product's FIELD07 instead".
        String QTY = "";
        // Static so CartLoadTask, which holds no fragment, can call it from its background thread;
        // it opens the database with the context stored in SplashActivity.appContext.
        DatabaseHelper dh = new DatabaseHelper(SplashActivity.appContext);
        Cursor cart = dh.query("Select FIELD28 from ProductMaster where OSFLAG ='O' and FIELD01 = '" + escapeSql(item) + "'");
        if (cart.moveToFirst()) {
            QTY = cart.getString(cart.getColumnIndexOrThrow("FIELD28"));
        }
        cart.close();
        dh.close();
        return QTY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Finds every view and installs every listener once per view creation; the tasks and
        // callbacks below rely on these fields being set.
        rootView = inflater.inflate(R.layout.fragment_search_view, container, false);
        progressDialog = new ProgressDialog(getActivity());
        backButton = rootView.findViewById(R.id.ivBack);
        searchResultsView = rootView.findViewById(R.id.rvSearch);
        cartView = rootView.findViewById(R.id.rvCart);
        subFilterView = rootView.findViewById(R.id.rvSubFilter);
        goToCartLayout = rootView.findViewById(R.id.llGOTOCART);
        totalAmountView = rootView.findViewById(R.id.tvTotalAmount);
        goToCartButton = rootView.findViewById(R.id.btnGOCart);
        searchView = rootView.findViewById(R.id.searchPrdct);
        swipeRefresh = rootView.findViewById(R.id.swaplayout);
        noOrderLayout = rootView.findViewById(R.id.llNOORDER);
        searchCloseButton = rootView.findViewById(R.id.searchclose);
        processLayout = rootView.findViewById(R.id.llprocess);
        mainLayout = rootView.findViewById(R.id.llmain);
        backButton.setOnClickListener(this);
        goToCartButton.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        cartView.setLayoutManager(layoutManager);
        // The adapter is given AppUtils.cartItems itself, so adding or removing entries there and
        // then calling notifyDataSetChanged is how the cart list is updated.
        cartAdapter = new CartProductAdapter(getActivity(), AppUtils.cartItems, totalAmountView, this);
        cartView.setAdapter(cartAdapter);
        // Closing the search puts the cart back in front. Returning false lets the SearchView
        // carry out its own close handling too.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                searchView.clearFocus();
                searchResultsView.setVisibility(View.GONE);
                cartView.setVisibility(View.VISIBLE);
                goToCartLayout.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.VISIBLE);
                processLayout.setVisibility(View.GONE);
                return false;
            }
        });
        // Submit and text change follow the same filterMode dispatch. In "ALL" mode only queries
        // of three or more characters query the server.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                queryText = query;
                if (filterMode.equals("ALL")) {
                    searchResultsView.setVisibility(View.VISIBLE);
                    goToCartLayout.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);
                    processLayout.setVisibility(View.VISIBLE);
                    // In "ALL" mode a submit shorter than three characters still shows the overlay
                    // but starts no search, so the previous results remain.
                    if (!queryText.isEmpty() && queryText.length() > 2) {
                        searchCloseButton.setVisibility(View.VISIBLE);
                        new SearchProductsTask().execute(new String[]{queryText});
                    }

                } else {

                    // Outside "ALL" the task starts for any length, including an empty query,
                    // which for the sub-filters loads the whole list.
                    if (!queryText.isEmpty() && queryText.length() > 2)
                        searchCloseButton.setVisibility(View.VISIBLE);

                    if (filterMode.equals("SPECIAL")) {
                        new SpecialProductsTask().execute(new String[]{queryText});
                    } else {
                        new SearchFragment.FilterLoadTask().execute(new String[]{filterMode, queryText});
                    }
                }

                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                queryText = newText;

                if (filterMode.equals("ALL")) {
                    // Each change of three or more characters starts a new SearchProductsTask;
                    // nothing cancels the earlier ones, and each replaces the result list when it
                    // finishes.
                    if (!queryText.isEmpty() && queryText.length() > 2) {
                        searchCloseButton.setVisibility(View.VISIBLE);
                        searchResultsView.setVisibility(View.VISIBLE);
                        goToCartLayout.setVisibility(View.VISIBLE);
                        mainLayout.setVisibility(View.GONE);
                        processLayout.setVisibility(View.VISIBLE);

                        new SearchProductsTask().execute(new String[]{queryText});
                    } else {
                        // Below three characters only the result list is hidden; the overlay
                        // layouts are left as they are.
                        searchResultsView.setVisibility(View.GONE);
                    }
                } else {
                    if (!queryText.isEmpty() && queryText.length() > 2)
                        searchCloseButton.setVisibility(View.VISIBLE);

                    if (filterMode.equals("SPECIAL")) {
                        new SpecialProductsTask().execute(new String[]{queryText});
                    } else {
                        new SearchFragment.FilterLoadTask().execute(new String[]{filterMode, queryText});
                    }
                }
                // Returning true marks the text change as handled.
                return true;
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (filterMode.equals("ALL")) {
                    if (AppUtils.cartItems != null || AppUtils.cartItems.size() >= 0) {
                        // Cleared first because CartLoadTask appends to AppUtils.cartItems; a
                        // reload without clearing would list every line twice.
                        AppUtils.cartItems.clear();
                    }
                    loadCart();
                    // loadCart waits for its task, so the spinner stops after the cart is rebuilt.
                    // In the other modes the tasks run asynchronously and the spinner stops before
                    // their data arrives.
                    swipeRefresh.setRefreshing(false);
                } else {

                    if (filterMode.equals("SPECIAL")) {
                        new SpecialProductsTask().execute(new String[]{queryText});
                    } else {
                        new SearchFragment.FilterLoadTask().execute(new String[]{filterMode, queryText});
                    }
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
        // Not focusable at start, so the keyboard does not open as the fragment appears; a click
        // asks for focus explicitly.
        searchView.setFocusable(false);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                searchView.requestFocus();
            }
        });
        searchView.clearFocus();
        // Keeps the search field expanded instead of collapsing it to an icon.
        searchView.setIconifiedByDefault(false);
        searchCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns to the cart without changing filterMode, so the next query still uses
                // the current filter.
                showCartView();
                processLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
            }
        });
        // Unlike the close button, tapping the overlay also switches filterMode back to "ALL".
        processLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showCartView();
                filterMode = "ALL";
                processLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
            }
        });
        // Sets the static ProductDescriptionActivity.source to "Order" each time this view is
        // created.
        ProductDescriptionActivity.source = "Order";
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 110 is the request code used in onStringMap. The cart is reloaded only when the filter
        // activity returned RESULT_OK and the mode is "ALL".
        if (resultCode == Activity.RESULT_OK && requestCode == 110) {
            if (filterMode.equals("ALL")) {
                showCartView();
                loadCart();

            }
        }
    }

    @Override
    public void onValue(Double Value) {
        Log.d("PlusB2B1", String.valueOf(Value));
        totalAmountView.setVisibility(View.VISIBLE);
        totalAmountView.setText(AppUtils.amountFormat.format(Value));
    }

    @Override
    public void onMap(HashMap<String, Object> map) {
        try {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // The first parameter is the one code wrapped in quotes, for the IN clause. get()
            // waits so the adapter is notified after the line exists. If FIELD01 or CartTotalQTY
            // is missing from the map, toString throws and the catch below only logs it.
            new SearchFragment.CartLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"'" + escapeSql(map.get("FIELD01").toString()) + "'", map.get("CartTotalQTY").toString(), "", "A", String.valueOf(map.get("FIELD11")), String.valueOf(map.get("FIELD12"))}).get();
            noOrderLayout.setVisibility(View.GONE);
            cartAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            Log.e("add cart exception", "AddToCart: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onMapValue(HashMap<String, Object> map, int i) {
        if (filterMode.equals("ALL")) {
            DatabaseHelper dh = new DatabaseHelper(getActivity());
            dh.execute("delete from ProductMaster  where FIELD01='" + escapeSql(String.valueOf(map.get("FIELD01"))) + "'");
            dh.close();
            for (int s = 0; s < AppUtils.cartItems.size(); s++) {
                HashMap<String, Object> cartItem = AppUtils.cartItems.get(s);
                if (map.get("FIELD01").equals(cartItem.get("FIELD01"))) {
                    // The "D" action is written on the map passed in, not on the entry removed
                    // from the list.
                    map.put("CACTION", "D");
                    // Stepping s back re-examines the index the next element shifted into. For
                    // example, with codes [A, A, B] and A removed, index 0 is checked twice before
                    // B moves to index 0 and is kept.
                    AppUtils.cartItems.remove(s--);
                }
            }
            // With lines left the list is refreshed; with none the no-order layout appears in its
            // place.
            if (AppUtils.cartItems != null && AppUtils.cartItems.size() > 0) {
                noOrderLayout.setVisibility(View.GONE);
                cartAdapter.notifyDataSetChanged();
            } else {
                if (AppUtils.cartItems == null || AppUtils.cartItems.size() <= 0) {
                    noOrderLayout.setVisibility(View.VISIBLE);
                    cartAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onStringMap(HashMap<String, String> map, String s) {
        // The sub-filter adapter calls this with the picked row and the filter name. The search
        // view stops taking focus before the filter activity opens, and that activity's result
        // comes back to onActivityResult as request 110.
        searchView.setFocusable(false);
        Intent intent = new Intent(getActivity(), FilterCartProductAcivity.class);
        intent.putExtra("Object", map);
        intent.putExtra("FilterName", s);
        startActivityForResult(intent, 110);

    }

    /**
     * Clears the query without submitting it, hides the close button and the result list, and
     * brings the cart and main layout forward; filterMode is left unchanged.
     */
    public void showCartView() {
        searchCloseButton.setVisibility(View.GONE);
        queryText = "";
        searchView.setQuery("", false);
        searchView.clearFocus();
        goToCartLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.VISIBLE);
        processLayout.setVisibility(View.GONE);
        cartView.setVisibility(View.VISIBLE);
        searchResultsView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppUtils.cartItems != null || AppUtils.cartItems.size() > 0) {
            // Each resume rebuilds the cart from the local table, clearing first because loading
            // appends.
            AppUtils.cartItems.clear();
            loadCart();
        }
        totalAmountView.setText(totalAmountView.getText());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivBack) {
            // The back button switches the navigation to tab 0 through NavigationActivity's static
            // selectTab.
            NavigationActivity.selectTab(0);

        } else if (id == R.id.btnGOCart) {
            if (AppUtils.cartItems != null && AppUtils.cartItems.size() != 0) {
                if (AppUtils.cartItems.size() >= 0) {
                    // cartList is rebuilt from scratch on each press, so it holds only the lines
                    // that pass the test below.
                    AppUtils.cartList.clear();
                    for (HashMap<String, Object> cartItem : AppUtils.cartItems) {
                        // An empty quantity is tested first so Double.valueOf is never handed "".
                        // Only lines with a positive quantity and no "D" action reach cartList.
                        if (cartItem.get("CartTotalQTY").toString().isEmpty() || Double.valueOf(cartItem.get("CartTotalQTY").toString()) <= 0 || cartItem.get("CACTION").equals("D")) {
                        } else {
                            AppUtils.cartList.add(cartItem);
                            // Called inside the loop, so the tab switches only when at least one
                            // line qualifies, and again for each further line that does.
                            NavigationActivity.selectTab(3);
                        }
                    }
                }
            }
        }
    }


    /**
     * Runs a product name search on the server in the background. onPostExecute then swaps the
     * rows into searchResults and installs a fresh SearchListAdapter.
     */
    public final class SearchProductsTask extends AsyncTask {
        // Filled in the background; moved into searchResults, which the shown adapter reads, on
        // the UI thread
        ArrayList<HashMap<String, Object>> rows;

        private Void loadSearchResults(String... params) {
            String queryText = params[0];
            // Keeps products whose lonline is not 'N', with the text matched anywhere in the name,
            // because of the % on both sides.
            final String searchFilter = " where isnull(lonline,'Y') != 'N' and  m21.Field02 like '%" + escapeSql(queryText) + "%' ";
            ResultSet ResultSet;
            String todatedate = AppUtils.dateFormat.format(new Date());
            String dateFilter = "Where (ISNULL(FIELD47,'')='' OR Convert(date,FIELD47) > '" + todatedate + "')";
            try {

                // An empty query returns before the new list below, so the previous results stay
                // in the list.
                if (queryText.isEmpty())
                    return null;

                rows = new ArrayList<>();

                // SRate is FIELD64 plus taxPercent percent of it, cast to numeric(14,4). Packing
                // and FIELD28 fall back to 1 when null.
                String Query = "select m21.FIELD01,isnull(m21.FIELD07,'1') as FIELD07,isnull(FIELD28,1) as FIELD28, m21.FIELD02,m21.FIELD03,m21.FIELD14,m21.FIELD62,m21.FIELD63,isnull(m21.FIELD64,0) as FIELD64,m21.FIELD22,m21.FIELD11,m21.FIELD12, ISNULL(m21.FIELD98,0)  as AvailQty," +
                        "m32.FIELD01 as CatCode, isnull(m32.FIELD02,'') as CatName,isnull(m21.FIELD07,'1') as Packing ,isnull(m21.outofstock,'N') as oos," +
                        "ISNULL(m21.FIELD64, 0) + Convert(numeric(14, 4), (ISNULL(FIELD64, 0) * " + taxPercent + ") / 100) as SRate " +
                        "from M21 m21  Left Join M32 m32 on m32.FIELD01 = m21.FIELD12 " + searchFilter + "  Order By m21.FIELD02";
                AppUtils.QueryTask queryTask = new AppUtils.QueryTask();
                // The query runs on the pool executor and is awaited with get(). Its result is
                // the Statement whose result set holds the rows.
                AppUtils.QueryTask task = (AppUtils.QueryTask) queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{Query});
                // first() and isAfterLast() below require a scrollable JDBC result set.
                ResultSet = task.get().getResultSet();

                if (ResultSet.first()) {
                    while (!ResultSet.isAfterLast()) {
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("FIELD01", ResultSet.getString("FIELD01"));
                        hashMap.put("FIELD02", ResultSet.getString("FIELD02"));
                        hashMap.put("FIELD03", ResultSet.getString("FIELD03"));
                        // A packing of zero or less is stored as "1" in both FIELD07 and packing;
                        // for example, Packing "0" gives FIELD07 "1". Text that is not numeric
                        // throws, which ends the loop with the rows read so far.
                        double packing = Double.valueOf(ResultSet.getString("Packing").toString());
                        if (packing <= 0) {
                            hashMap.put("FIELD07", "1");
                            hashMap.put("packing", "1");
                        } else {
                            hashMap.put("FIELD07", ResultSet.getString("FIELD07"));
                            hashMap.put("packing", ResultSet.getString("Packing"));
                        }
                        // pack is "1" when cfEffect is "N"; otherwise it is FIELD28 when positive,
                        // else packing. For example, FIELD28 0 with packing 10 gives pack "10".
                        if (AppUtils.cfEffect.equals("N"))
                            hashMap.put("pack", "1");
                        else {
                            double pack = Double.valueOf(ResultSet.getString("FIELD28").toString());
                            if (pack <= 0) {
                                hashMap.put("pack", hashMap.get("packing"));
                            } else
                                hashMap.put("pack", ResultSet.getString("FIELD28"));
                        }

                        // With allowOos "Y" every row is marked in stock ("N"), whatever the
                        // database says.
                        if (AppUtils.allowOos.equals("Y"))
                            hashMap.put("oos", "N");
                        else
                            hashMap.put("oos", ResultSet.getString("oos"));
                        hashMap.put("FIELD11", ResultSet.getString("FIELD11"));
                        hashMap.put("FIELD12", ResultSet.getString("FIELD12"));
                        hashMap.put("FIELD14", ResultSet.getString("FIELD14"));
                        hashMap.put("FIELD22", ResultSet.getString("FIELD22"));
                        hashMap.put("FIELD63", ResultSet.getString("FIELD63"));
                        hashMap.put("FIELD62", ResultSet.getString("FIELD62"));
                        hashMap.put("FIELD64", ResultSet.getString("FIELD64"));
                        hashMap.put("AvailQty", ResultSet.getString("AvailQty"));
                        hashMap.put("CatCode", ResultSet.getString("CatCode"));
                        hashMap.put("CatName", ResultSet.getString("CatName"));
                        hashMap.put("SRate", ResultSet.getString("SRate"));
                        hashMap.put("CACTION", "");
                        // The starting quantity is the raw FIELD07 column, not the value corrected
                        // to "1" above.
                        hashMap.put("CartTotalQTY", ResultSet.getString("FIELD07"));
                        hashMap.put("FIELD81", "0");
                        rows.add(hashMap);


                        ResultSet.next();
                    }
                }
                // get() returns the same completed statement, which is closed once the rows are
                // copied.
                task.get().close();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object... objects) {

            // execute was given a String[], which arrives as the varargs array itself, so the cast
            // holds.
            return this.loadSearchResults((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object searchProductsTask) {
            // rows stays null when the query was empty, so the shown list is kept. After a failure
            // midway, the rows read so far replace it.
            if (rows != null) {
                searchResults.clear();
                searchResults.addAll(rows);
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            searchResultsView.setLayoutManager(layoutManager);
            // A new layout manager and adapter are installed on every completion, with this
            // fragment passed for both callback parameters.
            searchAdapter = new SearchListAdapter(getActivity(), searchResults, SearchFragment.this, SearchFragment.this);
            searchResultsView.setAdapter(searchAdapter);
        }

        @Override
        protected void onPreExecute() {
        }
    }

    // params[0]: quoted item codes for the IN clause, params[3]: cart action
    public static final class CartLoadTask extends AsyncTask {

        private static String loadCartItems(String... params) {
            try {
                String itemCode = params[0];
                String CACTION = params[3];
                String todatedate = AppUtils.dateFormat.format(new Date());
                String dateFilter = "Where (ISNULL(FIELD47,'')='' OR Convert(date,FIELD47) > '" + todatedate + "')";
                Double discountPercent = 0.00;
                Double specialDiscountPercent = 0.00;
                ResultSet ResultSet;
                // itemCode must already be a comma-separated list of quoted codes, such as the one
                // built in loadCart.
                String filter = "where m21.FIELD01 IN(" + itemCode + ") and isnull(lonline,'Y') != 'N'";
                // The tax term here is a literal 0.0, so SRate always equals FIELD64 for cart
                // lines.
                String Query = "select m21.FIELD01, m21.FIELD02,m21.FIELD03,isnull(m21.FIELD07,'1') as FIELD07,m21.FIELD14,m21.FIELD62,m21.FIELD63,m21.FIELD22,m21.FIELD11,m21.FIELD12, ISNULL(m21.FIELD98,0)  as AvailQty," +
                        "isnull(m21.FIELD07,'1') as Packing,isnull(m21.FIELD06,'') as FIELD06,isnull(m32.FIELD02,'')as CMPNAME," +
                        "m32.FIELD01 as CatCode,isnull(m21.FIELD28,1) as FIELD28,isnull(m32.FIELD02,'') as CatName,isnull(spi.ppif02,'') as prdimg ," +
                        "isnull(m21.prddesc,'') as prddesc,isnull(m21.outofstock,'N') as oos,ISNULL(m21.FIELD64, 0) as FIELD64," +
                        "ISNULL(m21.FIELD64, 0) + Convert(numeric(14, 4), (ISNULL(FIELD64, 0) * 0.0) / 100) as SRate  " +
                        ",m21.DISCPER as DISCPER  " +
                        "from M21 m21 Left Join M32 m32 on m32.FIELD01 = m21.FIELD12 " +
                        " left join spi on spi.ppif01 = m21.field01 and ppif04 = 1 " + filter;

                AppUtils.QueryTask queryTask = new AppUtils.QueryTask();
                AppUtils.QueryTask task = (AppUtils.QueryTask) queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{Query});
                ResultSet = task.get().getResultSet();

                if (ResultSet.first()) {
                    while (!ResultSet.isAfterLast()) {
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("FIELD01", ResultSet.getString("FIELD01"));
                        hashMap.put("FIELD02", ResultSet.getString("FIELD02"));
                        hashMap.put("FIELD03", ResultSet.getString("FIELD03"));
                        hashMap.put("CMPNAME", ResultSet.getString("CMPNAME"));
                        double packing = Double.valueOf(ResultSet.getString("Packing").toString());
                        if (packing <= 0) {
                            hashMap.put("FIELD07", "1");
                            hashMap.put("Packing", "1");
                        } else {
                            hashMap.put("FIELD07", ResultSet.getString("FIELD07"));
                            hashMap.put("Packing", ResultSet.getString("Packing"));
                        }
                        if (AppUtils.cfEffect.equals("N"))
                            hashMap.put("pack", "1");
                        else {
                            double pack = Double.valueOf(ResultSet.getString("FIELD28").toString());
                            if (pack <= 0) {
                                hashMap.put("pack", hashMap.get("Packing"));
                            } else
                                hashMap.put("pack", ResultSet.getString("FIELD28"));
                        }

                        if (AppUtils.allowOos.equals("Y"))
                            hashMap.put("oos", "N");
                        else
                            hashMap.put("oos", ResultSet.getString("oos"));
                        hashMap.put("FIELD06", ResultSet.getString("FIELD06"));
                        hashMap.put("FIELD11", ResultSet.getString("FIELD11"));
                        hashMap.put("FIELD12", ResultSet.getString("FIELD12"));
                        hashMap.put("FIELD14", ResultSet.getString("FIELD14"));
                        hashMap.put("FIELD22", ResultSet.getString("FIELD22"));
                        hashMap.put("FIELD63", ResultSet.getString("FIELD63"));
                        hashMap.put("FIELD62", ResultSet.getString("FIELD62"));
                        hashMap.put("AvailQty", ResultSet.getString("AvailQty"));
                        hashMap.put("CatCode", ResultSet.getString("CatCode"));
                        hashMap.put("CatName", ResultSet.getString("CatName"));
                        hashMap.put("SRate", ResultSet.getString("SRate"));
                        hashMap.put("prdimg", ResultSet.getString("prdimg"));
                        hashMap.put("OrderTotalMrp", "0");
                        hashMap.put("FinalTotalAmount", "0");
                        hashMap.put("FIELD81", "0");
                        hashMap.put("position", "0");
                        hashMap.put("MrpTotal", "0");
                        hashMap.put("SaveAmount", "0.0");
                        hashMap.put("MRP", ResultSet.getString("FIELD64"));
                        hashMap.put("FIELD64", ResultSet.getString("FIELD64"));
                        hashMap.put("prddesc", ResultSet.getString("prddesc"));
                        // The caller's action is kept; an empty one defaults to "A".
                        if (!CACTION.isEmpty())
                            hashMap.put("CACTION", CACTION);
                        else
                            hashMap.put("CACTION", "A");
                        // One local lookup per row. An open line's quantity overrides
                        // CartTotalQTY, FIELD07 and finalitem; for example, a local FIELD28 of "5"
                        // sets all three to "5".
                        String cartQuantity = SearchFragment.getCartQuantity(ResultSet.getString("FIELD01"));
                        if (!cartQuantity.isEmpty()) {
                            hashMap.put("CartTotalQTY", cartQuantity);
                            hashMap.put("FIELD07", cartQuantity);
                            hashMap.put("finalitem", cartQuantity);
                        } else {
                            hashMap.put("CartTotalQTY", ResultSet.getString("FIELD07"));
                            hashMap.put("finalitem", ResultSet.getString("FIELD07"));
                        }

                        // FIELD22 is the rate the discount is taken from; a null or non-numeric
                        // value throws and stops the load.
                        Double baseRate = Double.valueOf(ResultSet.getString("FIELD22").toString());
                        Double disc;

                        // Product discount wins; otherwise the default discount applies
                        if(ResultSet.getDouble("DISCPER") > 0)
                        {
                            disc = Double.valueOf(ResultSet.getString("DISCPER"));
                        }
                        else {
                            disc = Double.valueOf(AppUtils.offerDiscPerc);
                            hashMap.put("Discount", AppUtils.offerDiscPerc);
                        }

                        // For example, FIELD22 200 with DISCPER 10 takes off 20, giving FinalRate
                        // "180.0". The Discount key is set only when the default offer percentage
                        // was used.
                        if (disc > 0) {
                            double ddisc = baseRate * (disc) / 100;
                            baseRate = baseRate - ddisc;
                        }
                        hashMap.put("FinalRate", baseRate.toString());
                        // Appended from the worker thread; the list is only shown after callers
                        // have awaited the task.
                        AppUtils.cartItems.add(hashMap);
                        ResultSet.next();
                    }
                }
                task.get().close();
            } catch (Exception exception) {
                // Only logged. Lines added before the failure stay in AppUtils.cartItems, and the
                // caller's get() still returns normally.
                Log.e("cartException", "doInBackground: " + exception.getMessage());
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object... objects) {

            return loadCartItems((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object AddToCartTask) {

        }

        @Override
        protected void onPreExecute() {
        }
    }


    /**
     * Loads the entries of a sub-filter (GENERIC, USAGE or CATEGORY) into filterResults for the
     * sub-filter list; picking an entry goes to onStringMap.
     */
    public final class FilterLoadTask extends AsyncTask {
        ResultSet Result;
        // Filled in the background; moved into filterResults on the UI thread
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        private Void loadFilterItems(String... params) {
            try {
                String filterType = params[0];
                String searchText = params[1];
                String queryString = "";
                // Any other filterType leaves queryString empty; the query then fails and is only
                // printed.
                switch (filterType) {
                    case "GENERIC":
                        // Filter text is a prefix match, with % only at the end, unlike the
                        // contains match of the product search.
                        if (searchText.equals("")) {
                            queryString = "select * from AKMEDM01";
                        } else
                            queryString = " select * from AKMEDM01  where FIELD02 like '" + escapeSql(searchText) + "%'";
                        break;
                    case "USAGE":
                        if (searchText.equals("")) {
                            queryString = "select FIELD01,FIELD02 from AKMEDM02";
                        } else
                            queryString = " select FIELD01,FIELD02 from AKMEDM02  where FIELD02 like '" + escapeSql(searchText) + "%'";
                        break;
                    case "CATEGORY":
                        if (searchText.equals("")) {
                            // Without text only M32 rows with FIELD10 'C' are listed. With text
                            // every M32 row whose name starts with it is a candidate.
                            queryString = "select * from M32 where FIELD10 = 'C'";
                        } else
                            queryString = " select * from M32  where FIELD02 like '" + escapeSql(searchText) + "%'";
                        break;
                }

                AppUtils.QueryTask queryTask = new AppUtils.QueryTask();
                AppUtils.QueryTask task = (AppUtils.QueryTask) queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{queryString});
                Result = task.get().getResultSet();
                if (Result.first()) {
                    while (!Result.isAfterLast()) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("FIELD01", Result.getString("FIELD01"));
                        map.put("FIELD02", Result.getString("FIELD02"));
                        // Checks the static filterMode rather than the filterType parameter. In
                        // GENERIC mode three extra columns are copied under GENF keys.
                        if (filterMode.equals("GENERIC")) {
                            map.put("GENF03", Result.getString("FIELD03"));
                            map.put("GENF05", Result.getString("FIELD05"));
                            map.put("GENF06", Result.getString("FIELD06"));
                        }
                        rows.add(map);
                        Result.next();
                    }
                }
                task.get().close();
            } catch (Exception exception) {
                try {
                    exception.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;

        }

        @Override
        protected Object doInBackground(Object... objects) {

            return this.loadFilterItems((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object task) {
            // Closes the dialog opened in onPreExecute before the list is replaced.
            progressDialog.dismiss();
            filterResults.clear();
            filterResults.addAll(rows);
            if (filterResults != null || filterResults.size() >= 0) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                subFilterView.setLayoutManager(layoutManager);
                // The adapter gets the current filterMode and this fragment as the callback that
                // receives the picked row.
                subFilterAdapter = new SubFilterListAdapter(getActivity(), filterResults, filterMode, SearchFragment.this);
                subFilterView.setAdapter(subFilterAdapter);
            }
            searchView.clearFocus();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the query. It shows the sub-filter list and a dialog
            // that cannot be cancelled, and that dialog stays until onPostExecute.
            searchView.clearFocus();
            subFilterView.setVisibility(View.VISIBLE);
            progressDialog.setMessage("Loading...");
            progressDialog.setTitle(R.string.app_name);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Lists products that appear in at least one AKMEDM06 scheme and show them in the search
     * result overlay. Unlike the product search, it runs for any query length.
     */
    public final class SpecialProductsTask extends AsyncTask {
        // Filled in the background; moved into specialProducts on the UI thread
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();

        private String loadSpecialProducts(String... params) {
            try {
                String searText = params[0];
                String todatedate = AppUtils.dateFormat.format(new Date());
                // Here the date filter is part of the query: only products whose FIELD47 is empty
                // or later than today are kept.
                String dateFilter = "Where (ISNULL(FIELD47,'')='' OR Convert(date,FIELD47) > '" + todatedate + "')";
                String filter = " and m21.FIELD02 like '%" + escapeSql(searText) + "%'";
                // The grouped AKMEDM06 counts are joined on product code, FIELD11 or FIELD12, and
                // Scheme > 0 keeps only products with a match. AvailQty is FIELD98 minus FIELD98T,
                // and SRate adds taxPercent to FIELD66.
                String Query = "select m21.FIELD01, m21.FIELD02,m21.FIELD03,m21.FIELD14,m21.FIELD66,m21.FIELD63,m21.FIELD43,m21.FIELD41 as VS  ," +
                        "m21.FIELD22,m21.FIELD11,m21.FIELD12, ISNULL(m21.FIELD98,0) -  ISNULL(m21.FIELD98T,0) as AvailQty," +
                        "m32.FIELD01 as CatCode, isnull(m32.FIELD02,'') as CatName ,isnull(m21.prdimg,'') as prdimg ," +
                        "ISNULL(m21.FIELD66, 0) + Convert(numeric(14, 4), (ISNULL(FIELD66, 0) * " +
                        taxPercent + ") / 100) as SRate," +
                        "m06_2.Scheme from M21 m21 LEFT JOIN(SELECT FIELD08, COUNT(FIELD01) as Scheme FROM AKMEDM06 m06 GROUP BY FIELD08)" +
                        " m06_2 on m06_2.FIELD08 = m21.FIELD01 OR m06_2.FIELD08 = m21.FIELD11 OR m06_2.FIELD08 =  m21.FIELD12 " +
                        "Left Join M32 m32 on m32.FIELD01 = m21.FIELD12 " + dateFilter + " and m06_2.Scheme > 0";
                // The name filter starts with "and", so it can only follow the WHERE built above.
                // The ordering is appended last so it comes after any filter.
                if (!searText.equals("")) {
                    Query = Query + filter;
                }
                Query = Query + " order by m21.FIELD02";
                ResultSet resultSet;
                AppUtils.QueryTask queryTask = new AppUtils.QueryTask();
                AppUtils.QueryTask task = (AppUtils.QueryTask) queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{Query});
                resultSet = task.get().getResultSet();
                if (resultSet.first()) {
                    while (!resultSet.isAfterLast()) {
                        HashMap<String, Object> specialProductsMap = new HashMap<>();

                        specialProductsMap.put("FIELD01", resultSet.getString("FIELD01"));
                        specialProductsMap.put("FIELD02", resultSet.getString("FIELD02"));
                        specialProductsMap.put("FIELD03", resultSet.getString("FIELD03"));
                        specialProductsMap.put("FIELD11", resultSet.getString("FIELD11"));
                        specialProductsMap.put("FIELD12", resultSet.getString("FIELD12"));
                        specialProductsMap.put("FIELD14", resultSet.getString("FIELD14"));
                        specialProductsMap.put("FIELD22", resultSet.getString("FIELD22"));
                        specialProductsMap.put("FIELD63", resultSet.getString("FIELD63"));
                        specialProductsMap.put("FIELD66", resultSet.getString("FIELD66"));
                        specialProductsMap.put("AvailQty", resultSet.getString("AvailQty"));
                        specialProductsMap.put("CatCode", resultSet.getString("CatCode"));
                        specialProductsMap.put("CatName", resultSet.getString("CatName"));
                        specialProductsMap.put("SRate", resultSet.getString("SRate"));
                        specialProductsMap.put("prdimg", resultSet.getString("prdimg"));
                        specialProductsMap.put("VS", resultSet.getString("VS"));
                        specialProductsMap.put("FIELD43", resultSet.getString("FIELD43"));
                        specialProductsMap.put("OrderTotalMrp", "0");
                        specialProductsMap.put("FinalTotalAmount", "0");
                        specialProductsMap.put("FIELD81", "0");
                        specialProductsMap.put("CACTION", "");
                        specialProductsMap.put("CartTotalQTY", "0");

                        rows.add(specialProductsMap);
                        resultSet.next();
                    }
                }
                task.get().close();
            } catch (Exception ex) {
                progressDialog.cancel();
                progressDialog.dismiss();
                Log.e("cartException", "doInBackground: " + ex.getMessage());
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object... Object) {
            return this.loadSpecialProducts((String[]) Object);
        }

        @Override
        protected void onPostExecute(Object param) {
            // Closes the dialog shown in onPreExecute before the list is replaced.
            progressDialog.cancel();
            progressDialog.dismiss();
            specialProducts.clear();
            specialProducts.addAll(rows);

            // Special products are listed in the search result overlay, as the product search is.
            searchResultsView.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            processLayout.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            searchResultsView.setLayoutManager(layoutManager);
            // Reuses the search list adapter class, with specialProducts as its data and this
            // fragment as its callbacks.
            SearchListAdapter specialAdapter = new SearchListAdapter(getActivity(), specialProducts, SearchFragment.this, SearchFragment.this);
            searchResultsView.setAdapter(specialAdapter);

        }

        @Override
        protected void onPreExecute() {
            // The dialog's title and message are set only in FilterLoadTask.onPreExecute, so here
            // they show only after a filter load has run.
            progressDialog.show();
        }
    }
}
