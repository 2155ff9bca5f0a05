/*
 * Reads navigation codes and a mode from the intent extras, sets a caption, then loads rows from a
 * database on a background task and shows them either as a three-column grid of group or category
 * entries or as a vertical list of items. onCreate fills the position fields and the static
 * productType, then starts ProductLoadTask. loadProducts builds one SQL statement from those
 * fields, runs it through AppUtils.QueryTask and turns each row into a HashMap in products.
 * onPostExecute then picks the layout and adapter. products is written on the worker thread and is
 * read on the main thread only after the task finishes. productType is static, so it is shared
 * across instances and is cleared on back press in product mode.
 */
package com.beltavik.plusb2b.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.adapters.CategoryAddAdapter;
import com.beltavik.plusb2b.adapters.CategoryAdapter;
import com.beltavik.plusb2b.utils.AppUtils;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SubGCP_Activity extends AppCompatActivity {
    /**
     * Mode taken from the "product" extra, where "P" selects product mode. Being static, it keeps
     * its value after this activity closes unless onBackPressed clears it.
     */
    static String productType = "";
    public static Intent returnIntent;
    CategoryAdapter gcpAdapter;
    TextView shopByLabel;
    LinearLayout processLayout;
    RecyclerView productRecycler;
    CategoryAddAdapter adapter;
    ImageView backButton;
    TextView headerTitle;
    ProgressBar loadingBar;
    /**
     * The three navigation codes from the extras. Each is compared with "G", "C" or "P" to choose
     * the caption, the query and the layout.
     */
    String firstPosition = "";
    String secondPosition = "";
    String thirdPosition = "";
    /**
     * Code from the FIELD01 extra. Every query filters on it.
     */
    String selectedCode = "";
    String headerText = "";
    /**
     * Rows built by loadProducts. Whichever adapter onPostExecute creates is given this same list.
     */
    ArrayList<HashMap<String, Object>> products = new ArrayList<>();

    /**
     * Request 1 in product mode switches NavigationActivity to tab 5 and closes this screen.
     * Request 201 redraws the list adapter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (productType.equals("P")) {
                NavigationActivity.selectTab(5);
                finish();
            }
        } else if (requestCode == 201) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // In product mode the static mode is reset to "" so a later instance without extras does
        // not start in product mode.
        super.onBackPressed();
        if (productType.equals("P"))
            productType = "";
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_gcp_);

        loadingBar = findViewById(R.id.loading);
        loadingBar.setVisibility(View.VISIBLE);

        Bundle bundle = getIntent().getExtras();
        // Without extras, the position fields keep their empty defaults and productType keeps
        // whatever a previous instance left in it.
        if (bundle != null) {
            firstPosition = bundle.getString("position1");
            secondPosition = bundle.getString("position2");
            thirdPosition = bundle.getString("position3");
            selectedCode = bundle.getString("FIELD01");
            headerText = bundle.getString("FIELD02");
            productType = bundle.getString("product");
        }
        backButton = findViewById(R.id.ivBack);
        headerTitle = findViewById(R.id.tvHeaderTitle);
        headerTitle.setText(headerText);
        productRecycler = findViewById(R.id.rvGCP);
        shopByLabel = findViewById(R.id.tvGCP);
        processLayout = findViewById(R.id.llprocess);

        // Outside product mode the caption follows secondPosition. "G" and "C" prefer the
        // configured caption text and otherwise append " Group" or " Category" to the shop_by
        // string. Any other code shows the proceed row and the " Product" caption.
        if (!productType.equals("P")) {

            processLayout.setVisibility(View.GONE);

            if (secondPosition.equals("G")) {
                if (!AppUtils.grpCaption.isEmpty())
                    shopByLabel.setText(AppUtils.grpCaption);
                else {
                    shopByLabel.setText(getResources().getString(R.string.shop_by) + " Group");
                }

            } else if (secondPosition.equals("C")) {

                if (!AppUtils.catCaption.isEmpty())
                    shopByLabel.setText(AppUtils.catCaption);
                else {
                    shopByLabel.setText(getResources().getString(R.string.shop_by) + " Category");
                }
            } else {

                processLayout.setVisibility(View.VISIBLE);
                shopByLabel.setText(getResources().getString(R.string.shop_by) + " Product");
            }

        } else {

            processLayout.setVisibility(View.VISIBLE);
            shopByLabel.setText(getResources().getString(R.string.shop_by) + " Product");
        }

        // The proceed row is made clickable only when the shared cart holds at least one item. A
        // null cart counts as empty.
        if (AppUtils.cartItems != null && AppUtils.cartItems.size() > 0) {
            processLayout.setClickable(true);
        } else {
            processLayout.setClickable(false);
        }

        // Loading runs off the main thread. The recycler has no adapter until onPostExecute runs,
        // and the loading bar stays visible until then.
        new ProductLoadTask().execute(new String[]{productType});

        processLayout.setOnClickListener(new ProceedClickListener(this));
        backButton.setOnClickListener(new BackClickListener(this));
    }

    /**
     * Vertical list backed by CategoryAddAdapter over products. onPostExecute calls it for item
     * rows, and the adapter it creates is the one onResume and onActivityResult redraw.
     */
    public final void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        productRecycler.setLayoutManager(layoutManager);
        adapter = new CategoryAddAdapter(this, products);
        productRecycler.setAdapter(adapter);
    }

    @Override

    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    // Doubles single quotes so a value cannot end its SQL string literal
    static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Runs loadProducts on a worker thread, then builds the recycler on the main thread from the
     * filled products list.
     */
    public final class ProductLoadTask extends AsyncTask {
        /**
         * Builds one statement from the mode and the position fields, runs it, and maps each row
         * into products. Always returns null, and the result is only a signal that loading ended.
         */
        private Void loadProducts(String... type) {

            String stmt = "";
            // Clearing first keeps a repeated load from appending duplicate rows.
            products.clear();

            Date now = new Date();
            // This local shadows the static field and holds the value passed to execute.
            final String productType = type[0];
            AppUtils.dateFormat.format(now);
            // Outside product mode, secondPosition chooses the query. "G" lists M32 rows with
            // FIELD10 'G' whose codes appear in m21.field11 for items where field12 equals
            // selectedCode. "C" does the reverse with field12 and field11. "P" lists the M21 items
            // themselves.
            if (!productType.equals("P")) {
                switch (secondPosition) {
                    case "G":
                        stmt = "select m32.FIELD01,m32.FIELD02,m32.FIELD03,isnull(pluspi.ppif02,'') as ppif02 from M32 m32 " +
                                " left join SPI pluspi on pluspi.ppif01 = m32.FIELD01 " +
                                " and pluspi.ppif04='1' " +
                                " where m32.FIELD10 = 'G' and m32.custid = '" + escapeSql(AppUtils.custId) + "' and m32.field01 in (select distinct(field11) from m21 where field12 = '" + escapeSql(selectedCode) + "') order by m32.FIELD02";
                        break;
                    case "C":
                        stmt = "select m32.FIELD01,m32.FIELD02,m32.FIELD03,isnull(pluspi.ppif02,'') as ppif02 from M32 m32 " +
                                " left join SPI pluspi on pluspi.ppif01 = m32.FIELD01 " +
                                " and pluspi.ppif04='1' " +
                                " where m32.FIELD10 = 'C' and m32.custid = '" + escapeSql(AppUtils.custId) + "' and m32.field01 in (select distinct(field12) from m21 where field11 = '" + escapeSql(selectedCode) + "' ) order by m32.FIELD02";

                        break;
                    case "P":
                        // For item lists, firstPosition "G" filters items on FIELD11. Any other
                        // value filters them on FIELD12.
                        if (firstPosition.equals("G"))
                            stmt = "select isnull(spi.ppif02,'') as f02,m21.FIELD01, m21.FIELD02,m21.FIELD03,m21.FIELD07,isnull(m21.FIELD07,'1') as Packing," +
                                    "isnull(m21.FIELD28,1) as FIELD28,m21.FIELD14,m21.FIELD62,isnull(m21.FIELD64,0) as FIELD64,m21.FIELD63,m21.FIELD22,m21.FIELD11,m21.FIELD12, " +
                                    "ISNULL(m21.FIELD98,0)  as AvailQty,m32.FIELD01 as CatCode," +
                                    "isnull(FIELD06,'')as FIELD06, isnull(m32.FIELD02,'') as CatName,isnull(m21.prdimg,'') as prdimg " +
                                    ",ISNULL(m21.FIELD64, 0) + Convert(numeric(14, 4), (ISNULL(FIELD64, 0) * 0.0) / 100) as SRate," +
                                    "isnull(m21.prddesc,'') as prddesc,m21.DISCPER as DISCPER " +
                                    ",isnull(m21.GSTSLAB,'0.0%' ) as GSTSLAB " +
                                    ",isnull(m21.outofstock,'N') as oos from M21 m21 Left Join M32 m32 on m32.FIELD01 = m21.FIELD12 " +
                                    " left join (select PPIF01,PPIF02,[rno] = row_number() over ( partition by ppif01,ppif04 order by ppif01,ppif04) " +
                                    "  from SPI where PPIF04 = 1) spi on spi.ppif01 = m21.field01 " +
                                    "where m21.FIELD11='" + escapeSql(selectedCode) + "' and isnull(lonline,'Y') != 'N' order by m21.FIELD02";
                        else
                            stmt = "select  isnull(spi.ppif02,'') as f02,m21.FIELD01, m21.FIELD02,m21.FIELD03,m21.FIELD07,isnull(m21.FIELD07,'1') as Packing," +
                                    "isnull(m21.FIELD28,1) as FIELD28,m21.FIELD14,m21.FIELD62,isnull(m21.FIELD64,0) as FIELD64,m21.FIELD63,m21.FIELD22,m21.FIELD11,m21.FIELD12, " +
                                    "ISNULL(m21.FIELD98,0)  as AvailQty,m32.FIELD01 as CatCode," +
                                    "isnull(FIELD06,'') as FIELD06,isnull(m32.FIELD02,'') as CatName,isnull(m21.prdimg,'') as prdimg " +
                                    ",ISNULL(m21.FIELD64, 0) + Convert(numeric(14, 4), (ISNULL(FIELD64, 0) * 0.0) / 100) as SRate," +
                                    "isnull(m21.prddesc,'') as prddesc,m21.DISCPER as DISCPER, isnull(m21.GSTSLAB,'0.0%' ) as GSTSLAB " +
                                    " ,isnull(m21.outofstock,'N') as oos from M21 m21 Left Join M32 m32 on m32.FIELD01 = m21.FIELD12 " +
                                    " left join (select PPIF01,PPIF02,[rno] = row_number() over ( partition by ppif01,ppif04 order by ppif01,ppif04) " +
                                    "  from SPI where PPIF04 = 1) spi on spi.ppif01 = m21.field01 " +
                                    "where m21.FIELD12='" + escapeSql(selectedCode) + "' and isnull(lonline,'Y') != 'N' order by m21.FIELD02";
                        break;
                }
            } else if (thirdPosition.hashCode() == 80 && thirdPosition.equals("P")) {
                // In product mode, secondPosition plays the part that firstPosition plays at the
                // "P" case above: "G" filters on FIELD11, anything else on FIELD12.
                if (secondPosition.equals("G"))
                    stmt = "select isnull(spi.ppif02,'') as f02,m21.FIELD01, m21.FIELD02,m21.FIELD03,m21.FIELD07,isnull(m21.FIELD07,'1') as Packing," +
                            "isnull(m21.FIELD28,1) as FIELD28,m21.FIELD14,m21.FIELD62,isnull(m21.FIELD64,0) as FIELD64,m21.FIELD63,m21.FIELD22,m21.FIELD11,m21.FIELD12, " +
                            "ISNULL(m21.FIELD98,0)  as AvailQty,m32.FIELD01 as CatCode," +
                            "isnull(FIELD06,'')as FIELD06, isnull(m32.FIELD02,'') as CatName,isnull(m21.prdimg,'') as prdimg " +
                            ",ISNULL(m21.FIELD64, 0) + Convert(numeric(14, 4), (ISNULL(FIELD64, 0) * 0.0) / 100) as SRate," +
                            "isnull(m21.prddesc,'') as prddesc,m21.DISCPER as DISCPER " +
                            ",isnull(m21.GSTSLAB,'0.0%' ) as GSTSLAB " +
                            ",isnull(m21.outofstock,'N') as oos from M21 m21 Left Join M32 m32 on m32.FIELD01 = m21.FIELD12 " +
                            " left join (select PPIF01,PPIF02,[rno] = row_number() over ( partition by ppif01,ppif04 order by ppif01,ppif04) " +
                            "  from SPI where PPIF04 = 1) spi on spi.ppif01 = m21.field01 " +
                            "where m21.FIELD11='" + escapeSql(selectedCode) + "' and isnull(lonline,'Y') != 'N' order by m21.FIELD02";
                else
                    stmt = "select  isnull(spi.ppif02,'') as f02,m21.FIELD01, m21.FIELD02,m21.FIELD03,m21.FIELD07,isnull(m21.FIELD07,'1') as Packing," +
                            "isnull(m21.FIELD28,1) as FIELD28,m21.FIELD14,m21.FIELD62,isnull(m21.FIELD64,0) as FIELD64,m21.FIELD63,m21.FIELD22,m21.FIELD11,m21.FIELD12, " +
                            "ISNULL(m21.FIELD98,0)  as AvailQty,m32.FIELD01 as CatCode," +
                            "isnull(FIELD06,'') as FIELD06, isnull(m32.FIELD02,'') as CatName,isnull(m21.prdimg,'') as prdimg " +
                            ",ISNULL(m21.FIELD64, 0) + Convert(numeric(14, 4), (ISNULL(FIELD64, 0) * 0.0) / 100) as SRate," +
                            "isnull(m21.prddesc,'') as prddesc,m21.DISCPER as DISCPER, isnull(m21.GSTSLAB,'0.0%' ) as GSTSLAB " +
                            " ,isnull(m21.outofstock,'N') as oos from M21 m21 Left Join M32 m32 on m32.FIELD01 = m21.FIELD12 " +
                            " left join (select PPIF01,PPIF02,[rno] = row_number() over ( partition by ppif01,ppif04 order by ppif01,ppif04) " +
                            "  from SPI where PPIF04 = 1) spi on spi.ppif01 = m21.field01 " +
                            "where m21.FIELD12='" + escapeSql(selectedCode) + "' and isnull(lonline,'Y') != 'N' order by m21.FIELD02";
            }

            stmt = stmt + "";
            try {
                // get() blocks this worker thread until QueryTask returns the executed Statement.
                // Running it on the thread pool keeps it from waiting behind this task on the
                // serial executor.
                Statement st = (Statement) new AppUtils.QueryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{stmt}).get();
                ResultSet rs = st.getResultSet();
                // When the result has no rows, products stays empty and onPostExecute sets no
                // adapter.
                if (rs.first()) {
                    while (!rs.isAfterLast()) {
                        HashMap<String, Object> product = new HashMap<>();

                        // Reads the static mode, which holds the same value as the local
                        // productType passed to execute.
                        if (!SubGCP_Activity.productType.equals("P")) {
                            // Group and category rows need only the four columns selected by the
                            // "G" and "C" queries.
                            if (!secondPosition.equals("P")) {
                                product.put("FIELD01", rs.getString("FIELD01"));
                                product.put("FIELD02", rs.getString("FIELD02"));
                                product.put("FIELD03", rs.getString("FIELD03"));
                                product.put("ppif02", rs.getString("ppif02"));
                            } else {
                                product.put("FIELD01", rs.getString("FIELD01"));
                                product.put("FIELD02", rs.getString("FIELD02"));
                                product.put("FIELD03", rs.getString("FIELD03"));
                                product.put("FIELD06", rs.getString("FIELD06"));

                                // A packing of zero or less is replaced with 1 for both keys. For
                                // example, Packing "0" stores FIELD07 "1" and Packing "1". A
                                // non-numeric value throws here and ends the loop.
                                if (Double.valueOf(rs.getString("Packing").toString()) <= 0) {
                                    product.put("FIELD07", "1");
                                    product.put("Packing", "1");
                                } else {
                                    product.put("FIELD07", rs.getString("FIELD07"));
                                    product.put("Packing", rs.getString("Packing"));
                                }

                                // When cfEffect is "N" the pack size is forced to 1. Otherwise
                                // FIELD28 is used if positive, else the packing. For example,
                                // FIELD28 "0" with Packing "6" gives pack "6", and FIELD28 "12"
                                // gives "12".
                                if (AppUtils.cfEffect.equals("N")) {
                                    product.put("pack", "1");
                                } else {
                                    product.put("pack", Double.valueOf(rs.getString("FIELD28").toString()) <= 0 ? product.get("Packing") : rs.getString("FIELD28"));
                                }

                                // When allowOos is "Y", every item is marked in stock whatever the
                                // database flag says.
                                if (AppUtils.allowOos.equals("Y"))
                                    product.put("oos", "N");
                                else product.put("oos", rs.getString("oos"));

                                product.put("FIELD11", rs.getString("FIELD11"));
                                product.put("FIELD12", rs.getString("FIELD12"));
                                product.put("FIELD14", rs.getString("FIELD14"));
                                product.put("FIELD22", rs.getString("FIELD22"));
                                product.put("FIELD63", rs.getString("FIELD63"));
                                product.put("FIELD62", rs.getString("FIELD62"));
                                product.put("FIELD64", rs.getString("FIELD64"));
                                product.put("AvailQty", rs.getString("AvailQty"));
                                product.put("CatCode", rs.getString("CatCode"));
                                product.put("CatName", rs.getString("CatName"));
                                product.put("SRate", rs.getString("SRate"));
                                product.put("CACTION", "");
                                // CartTotalQTY and finalitem start from the raw FIELD07 column,
                                // not from the adjusted packing stored above.
                                product.put("CartTotalQTY", rs.getString("FIELD07"));
                                product.put("finalitem", rs.getString("FIELD07"));
                                product.put("FIELD81", "0");
                                product.put("OrderTotalMrp", "0");
                                product.put("FinalTotalAmount", rs.getString("SRate"));
                                product.put("FIELD81", "0");
                                product.put("position", "0");
                                product.put("MrpTotal", rs.getString("SRate"));
                                product.put("SaveAmount", "0.0");
                                product.put("ppif02", rs.getString("f02"));
                                product.put("prddesc", rs.getString("prddesc"));
                                product.put("CMPNAME", rs.getString("CatName"));


                                // A DISCPER above zero wins; otherwise the default discount
                                // applies and is also stored as "Discount", also for a NULL
                                // DISCPER. A NULL FIELD22 throws here and ends loading at this row.
                                Double discper = 0.0;
                                Double finalrate = Double.valueOf(rs.getString("FIELD22"));

                                if (rs.getDouble("DISCPER") > 0) {
                                    discper = Double.valueOf(rs.getString("DISCPER"));
                                } else {
                                    discper = Double.valueOf(AppUtils.offerDiscPerc);
                                    product.put("Discount", AppUtils.offerDiscPerc);
                                }

                                // Example: FIELD22 200 with DISCPER 10 gives 200 - 200*10/100 =
                                // 180. With DISCPER 0 and offerDiscPerc "5" it gives 190 and
                                // stores Discount "5".
                                if (discper > 0) {
                                    finalrate = finalrate - ((finalrate * discper) / 100);
                                }
                                product.put("FinalRate", finalrate.toString());
                                // This replaces the SRate value put under FinalTotalAmount above,
                                // so these rows leave loading with an empty total.
                                product.put("FinalTotalAmount","");
                                product.put("GSTSLAB", rs.getString("GSTSLAB"));
                            }
                        } else {
                            // Product mode maps the same keys as product rows above.
                            product.put("FIELD01", rs.getString("FIELD01"));
                            product.put("FIELD02", rs.getString("FIELD02"));
                            product.put("FIELD03", rs.getString("FIELD03"));
                            product.put("FIELD06", rs.getString("FIELD06"));

                            // Same packing rule as above: zero or less becomes "1" for FIELD07 and
                            // Packing.
                            if (Double.valueOf(rs.getString("Packing").toString()) <= 0) {
                                product.put("FIELD07", "1");
                                product.put("Packing", "1");
                            } else {
                                product.put("FIELD07", rs.getString("FIELD07"));
                                product.put("Packing", rs.getString("Packing"));
                            }

                            if (AppUtils.cfEffect.equals("N")) {
                                product.put("pack", "1");
                            } else {
                                product.put("pack", Double.valueOf(rs.getString("FIELD28").toString()) <= 0 ? product.get("Packing") : rs.getString("FIELD28"));
                            }

                            if (AppUtils.allowOos.equals("Y"))
                                product.put("oos", "N");
                            else product.put("oos", rs.getString("oos"));

                            product.put("FIELD11", rs.getString("FIELD11"));
                            product.put("FIELD12", rs.getString("FIELD12"));
                            product.put("FIELD14", rs.getString("FIELD14"));
                            product.put("FIELD22", rs.getString("FIELD22"));
                            product.put("FIELD63", rs.getString("FIELD63"));
                            product.put("FIELD62", rs.getString("FIELD62"));
                            product.put("FIELD64", rs.getString("FIELD64"));
                            product.put("AvailQty", rs.getString("AvailQty"));
                            product.put("CatCode", rs.getString("CatCode"));
                            product.put("CatName", rs.getString("CatName"));
                            product.put("SRate", rs.getString("SRate"));
                            product.put("CACTION", "");
                            product.put("CartTotalQTY", rs.getString("FIELD07"));
                            product.put("finalitem", rs.getString("FIELD07"));
                            product.put("FIELD81", "0");
                            product.put("OrderTotalMrp", "0");
                            product.put("FinalTotalAmount", rs.getString("SRate"));
                            product.put("FIELD81", "0");
                            product.put("position", "0");
                            product.put("MrpTotal", rs.getString("SRate"));
                            product.put("SaveAmount", "0.0");
                            product.put("ppif02", rs.getString("f02"));
                            product.put("prddesc", rs.getString("prddesc"));
                            product.put("CMPNAME", rs.getString("CatName"));

                            // Same discount rule as the other branch. For example, FIELD22 80 with
                            // DISCPER 0 and offerDiscPerc "0" leaves the rate at 80.0 and still
                            // stores Discount "0".
                            Double discper = 0.0;
                            Double finalrate = Double.valueOf(rs.getString("FIELD22"));

                            if (rs.getDouble("DISCPER") > 0) {
                                discper = Double.valueOf(rs.getString("DISCPER"));
                            } else {
                                discper = Double.valueOf(AppUtils.offerDiscPerc);
                                product.put("Discount", AppUtils.offerDiscPerc);
                            }
                            if (discper > 0) {
                                finalrate = finalrate - ((finalrate * discper) / 100);
                            }
                            product.put("FinalRate", finalrate.toString());
                            product.put("FinalTotalAmount","");

                            product.put("GSTSLAB", rs.getString("GSTSLAB"));
                        }

                        // The row is added only after every key is mapped, so a row that throws
                        // part-way is never added. next() moves toward the end that isAfterLast
                        // checks.
                        products.add(product);
                        rs.next();
                    }

                }
                st.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected final Object doInBackground(Object... objects) {
            // The varargs array is the String[] passed to execute, so the cast holds.
            return loadProducts((String[]) objects);
        }

        @Override
        protected final void onPostExecute(Object obj) {
            // Runs on the main thread after loading, so it may touch views and read products.
            loadingBar.setVisibility(View.GONE);
            productRecycler.setVisibility(View.VISIBLE);

            // With no rows the recycler is shown without an adapter, so the screen stays empty.
            if (products != null && products.size() > 0) {
                if (!productType.equals("P")) {
                    if (!secondPosition.equals("P")) {
                        // Group and category entries go into a three-column grid. CategoryAdapter
                        // receives the three position codes and "P".
                        GridLayoutManager layoutManager = new GridLayoutManager(SubGCP_Activity.this, 3);
                        productRecycler.setLayoutManager(layoutManager);
                        productRecycler.setNestedScrollingEnabled(false);
                        gcpAdapter = new CategoryAdapter(SubGCP_Activity.this, products, firstPosition, secondPosition, thirdPosition, "P");
                        productRecycler.setAdapter(gcpAdapter);
                    } else {
                        SubGCP_Activity.this.setupRecyclerView();
                    }
                } else {
                    SubGCP_Activity.this.setupRecyclerView();
                }
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }
    }
}
